/*
 * Drives the lesson screens and the signed-in user's own screens under Robolectric against the
 * test HTTP server, and checks both what each screen shows and what it writes into server.db. A
 * typical test starts an Activity and waits through await or loaded until an asynchronous load
 * fills a ListView or shows a view. It then reads row texts, clicks, and inspects the next Intent
 * started, often starting that target Activity with the same intent to follow the chain one screen
 * further. Tests that need an account log in as alice first, and several read or change her record
 * in server.db directly.
 */
package com.melvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.data.adapter.AdapterLikedArticle;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.lorrolia.xts.R;
import com.melvitix.activity.ActivityDirectorDetail;
import com.melvitix.activity.LessonDetailActivity;
import com.melvitix.activity.LessonListActivity;
import com.melvitix.best.ArticleDetailActivity;
import com.melvitix.common.WebViewActivity;
import com.melvitix.data.CommonDataManager;
import com.melvitix.login.LoginActivity;
import com.melvitix.my.MyChangePsdActiviry;
import com.melvitix.my.MyCouponActivity;
import com.melvitix.my.MyEditActivity;
import com.melvitix.my.MyLikedActivity;
import com.melvitix.my.MyLiveActivity;
import com.melvitix.my.MyOrderActivity;
import com.melvitix.root.RootActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LessonAndMyTest extends JobTestBase {
	/** Polls until the call gives a non-null value. */
	private static <T> T await(Callable<T> call) throws Exception {
		// A lambda cannot assign a local, so the latest result goes into a holder. The value
		// returned is the one that made the predicate true, not the result of a fresh call.
		AtomicReference<T> value = new AtomicReference<>();
		waitFor(() -> {
			// call runs once per poll, so it may run many times before it gives a non-null value.
			value.set(call.call());
			return value.get() != null;
		});
		return value.get();
	}

	/** The first ListView under the view the call gives, once it has data rows. */
	private static ListView loaded(Callable<View> root) throws Exception {
		return await(() -> {
			// The root is asked for again on every poll because a pager fragment's view can still
			// be null at first. findList(null) gives null, since null is neither a ListView nor a
			// ViewGroup, so that case just keeps the poll going.
			ListView l = findList(root.call());
			return l != null && rowCount(l) > 0 ? l : null;
		});
	}

	/**
	 * Searches depth-first and returns the first ListView in pre-order. It never looks inside a
	 * ListView, and any view that is not a ViewGroup ends the search at once.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		// The instanceof test sits in the loop condition, so a leaf view ends the loop before the
		// cast is reached.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/**
	 * Searches the activity's whole window, so it finds the list wherever the layout puts it.
	 */
	private static ListView loaded(Activity a) throws Exception {
		return loaded(() -> a.getWindow().getDecorView());
	}

	/** Opens the Activity tab, then its page idx by the page's title. */
	private static ListView activityPage(int idx) throws Exception {
		RootActivity root = start(RootActivity.class);
		// Selects the Activity tab, and then waits for that tab's buttons to be inflated before
		// touching them.
		root.findViewById(R.id.toolbar_activity).performClick();
		waitFor(() -> root.findViewById(R.id.activity_all) != null);
		ViewPager pager = (ViewPager) root.findViewById(R.id.vPager);
		// A null pager adapter would break both the click handling and the getItem lookup below,
		// so that wait comes first.
		waitFor(() -> pager.getAdapter() != null);
		// Maps idx to a button: 0 is activity_all, 1 is activity_cat and 2 is activity_dire. Any
		// other idx throws ArrayIndexOutOfBoundsException.
		root.findViewById(new int[] { R.id.activity_all, R.id.activity_cat, R.id.activity_dire }[idx]).performClick();
		assertEquals(idx, pager.getCurrentItem());
		// The list is read from the view of the adapter's fragment for idx. loaded keeps polling
		// until that view exists and its ListView has rows.
		return loaded(() -> ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(idx).getView());
	}

	/**
	 * Builds the row with no convertView, so it gives the data bound to that position even when
	 * the row is off screen. position indexes the ListView's own adapter, header views included,
	 * which is why several tests find the first data row at 1.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Compares the target by class name and then checks one string extra. A missing extra gives
	 * null and fails unless value is null too.
	 */
	private static void assertStarts(Intent intent, Class<?> cls, String key, String value) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(key));
	}

	/** Starts WebViewActivity with the intent: what its WebView loaded (the HTML, or else the URL). */
	private static String webContent(Intent intent) {
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Actually starts the activity, so the WebView goes through the app's own loading code
		// before the shadow is read.
		WebView web = (WebView) start(WebViewActivity.class, intent).findViewById(R.id.webView);
		// A missing type extra reads as -1, which takes the URL branch. Only the HTML type reads
		// the data passed to loadDataWithBaseURL.
		return intent.getIntExtra(WebViewActivity.KEY_WEBVIEW_TYPE, -1) == WebViewActivity.WEBVIEW_TYPE_HTML
				? shadowOf(web).getLastLoadDataWithBaseURL().data : shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * Reads the live record rather than a copy taken at setup, so changes the app made through the
	 * server show up here.
	 */
	private JSONObject alice() throws Exception {
		return server.db.getJSONArray("users").getJSONObject(0);
	}

	private boolean aliceLikesLesson1() throws Exception {
		// Ids are compared as strings. optString gives "" for a missing field, so an incomplete
		// entry never matches.
		JSONArray a = server.db.getJSONArray("lessonLikes");
		for (int i = 0; i < a.length(); i++)
			if ("1".equals(a.getJSONObject(i).optString("uid")) && "1".equals(a.getJSONObject(i).optString("teamid"))) return true;
		return false;
	}

	/** The server's msg for a login through the app's DataRequest, "" when it succeeds. */
	private static String loginResult(String name, String password) throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		// Sends the login request straight through DataRequest, without the login screen, so only
		// the server's answer is tested.
		new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack() {
			public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
				// Success is stored as "" rather than left null, so that await stops on it too.
				result.set("");
			}

			public void onRequestFailed(boolean isRefresh, int httpCode, int errorCode, String msg) {
				result.set(msg);
			}
		}, false, DataService.login(name, password));
		return await(result::get);
	}

	private static String day(int offset, String format) {
		// Formats in the default time zone. The long literal keeps offset * ms in long arithmetic,
		// so day(-10, f) is exactly ten days of milliseconds before now.
		return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	@Test
	public void hotLessonsListAndOpenDetail() throws Exception {
		// Page 0 is the hot lesson list. In it, row 1 is the first lesson and clicking row 2 must
		// open lesson id "2".
		ListView list = activityPage(0);
		View first = row(list, 1);
		assertEquals(Arrays.asList("领导力提升训练营", "35人已参与", "¥1980"),
				Arrays.asList(text(first, R.id.title), text(first, R.id.join), text(first, R.id.price)));
		clickRow(list, 2);
		assertStarts(nextStarted((Activity) list.getContext()), LessonDetailActivity.class, LessonDetailActivity.LessonIDKey, "2");
	}

	@Test
	public void lessonCategoriesOpenTheirLessons() throws Exception {
		// Row 1 is the second category and carries category id "2". Starting LessonListActivity
		// with the intent the click produced must list exactly that category's four lessons.
		ListView list = activityPage(1);
		assertEquals(Arrays.asList("管理|Management", "金融|Finance", "营销|Marketing"), rows(list, R.id.title));
		clickRow(list, 1);
		Intent intent = nextStarted((Activity) list.getContext());
		assertStarts(intent, LessonListActivity.class, LessonListActivity.CATEGORYID_KEY, "2");
		assertEquals(Arrays.asList("个人理财入门", "财务报表分析", "价值投资实务", "企业融资与上市"),
				rows(loaded(start(LessonListActivity.class, intent)), R.id.title));
	}

	@Test
	public void directorsGroupedAndDetailOpens() throws Exception {
		ListView list = activityPage(2);
		// Directors come out ordered by initial letter. The header view is shown only on the first
		// row of each letter, so the second "Z" row hides it.
		assertEquals(Arrays.asList("安然", "白杨", "李明", "张伟", "赵敏"), rows(list, R.id.title));
		assertEquals(Arrays.asList("A", "B", "L", "Z", "Z"), rows(list, R.id.alpha));
		int[] shown = new int[5];
		for (int i = 0; i < 5; i++) shown[i] = row(list, i).findViewById(R.id.header).getVisibility();
		assertArrayEquals(new int[] { View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE }, shown);

		// Row 3 is 张伟, whose director id is "4".
		clickRow(list, 3);
		Intent intent = nextStarted((Activity) list.getContext());
		assertStarts(intent, ActivityDirectorDetail.class, ActivityDirectorDetail.DIRECTORID_KEY, "4");
		ActivityDirectorDetail detail = start(ActivityDirectorDetail.class, intent);
		ListView lessons = loaded(detail);
		// Row 0 of the detail list is the director's own row, which is why the titles start with
		// his name before his three lessons.
		assertEquals("战略管理顾问。", text(row(lessons, 0), R.id.content));
		assertEquals(Arrays.asList("张伟", "战略管理实战", "组织变革与创新", "销售谈判技巧"), rows(lessons, R.id.title));

		// The director part of that row opens his HTML detail page, and lesson row 2 opens lesson
		// "4".
		row(lessons, 0).findViewById(R.id.director).performClick();
		assertEquals("<p>张伟专注企业战略十五年。</p>", webContent(nextStarted(detail)));
		clickRow(lessons, 2);
		assertStarts(nextStarted(detail), LessonDetailActivity.class, LessonDetailActivity.LessonIDKey, "4");

		// An unknown id makes the server refuse, and the screen must show the server's message as
		// a toast.
		start(ActivityDirectorDetail.class, new Intent().putExtra(ActivityDirectorDetail.DIRECTORID_KEY, "99"));
		waitFor(() -> "讲师不存在".equals(toast()));
	}

	@Test
	public void lessonDetailShowsLikesSharesAndBuys() throws Exception {
		login("alice", "alice123");
		Intent open = new Intent().putExtra(LessonDetailActivity.LessonIDKey, "1");
		LessonDetailActivity a = start(LessonDetailActivity.class, open);
		waitFor(() -> a.findViewById(R.id.container).getVisibility() == View.VISIBLE);
		// Expected dates are computed from today in the screen's format, so the check holds on any
		// day. The lesson is expected to run from ten days before today to thirty days after,
		// leaving "30天".
		String[] shown = { "领导力提升训练营", "¥1980.00", "¥2980.00", day(-10, "yyyy年M月dd日") + " - " + day(30, "yyyy年M月dd日"),
				"30天", "清华大学经管学院", "安然", "北京", "管理学教授，研究组织行为。" };
		int[] views = { R.id.title, R.id.pricenew, R.id.priceold, R.id.time, R.id.left, R.id.organization, R.id.director,
				R.id.position, R.id.directorsummary };
		for (int i = 0; i < views.length; i++) assertEquals(shown[i], text(a.getWindow().getDecorView(), views[i]));

		// The background drawable shows the like state. Each click must flip both the drawable and
		// alice's entry in lessonLikes, and two clicks bring both back.
		assertEquals(R.drawable.btnlike, backgroundRes(a.findViewById(R.id.btnlike)));
		a.findViewById(R.id.btnlike).performClick();
		waitFor(() -> backgroundRes(a.findViewById(R.id.btnlike)) == R.drawable.btnliked);
		assertTrue(aliceLikesLesson1());
		a.findViewById(R.id.btnlike).performClick();
		waitFor(() -> backgroundRes(a.findViewById(R.id.btnlike)) == R.drawable.btnlike);
		assertFalse(aliceLikesLesson1());

		a.findViewById(R.id.btnshare).performClick();
		// Sharing goes through a chooser that wraps an ACTION_SEND intent. Its text must carry the
		// title and the lesson's page on the server.
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("领导力提升训练营") && shared.contains(server.url() + "lesson/1"));

		a.findViewById(R.id.lesson).performClick();
		assertEquals("<p>课程包括团队建设、激励与沟通。</p>", webContent(nextStarted(a)));

		// The order count is taken before buying, so the new order is expected at index orders,
		// the end of the array.
		int orders = server.db.getJSONArray("orders").length();
		a.findViewById(R.id.btnbuy).performClick();
		// Buying waits for the server to create the order before the pay page is started, so the
		// next intent has to be polled for.
		Intent pay = await(() -> nextStarted(a));
		JSONArray all = server.db.getJSONArray("orders");
		assertEquals(orders + 1, all.length());
		JSONObject order = all.getJSONObject(orders);
		// The new order belongs to user 1 and lesson 1 and starts unpaid. The pay page URL is
		// built from the new orderid.
		assertEquals("1 1 unpay", order.getString("uid") + " " + order.getString("teamid") + " " + order.getString("state"));
		assertEquals(server.url() + "pay/" + order.getString("orderid"), webContent(pay));

		// After logout, both buy and like must send the user to LoginActivity instead of calling
		// the server.
		CommonDataManager.getInstance().logout();
		LessonDetailActivity guest = start(LessonDetailActivity.class, open);
		waitFor(() -> guest.findViewById(R.id.container).getVisibility() == View.VISIBLE);
		guest.findViewById(R.id.btnbuy).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
		guest.findViewById(R.id.btnlike).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());

		start(LessonDetailActivity.class, new Intent().putExtra(LessonDetailActivity.LessonIDKey, "99"));
		waitFor(() -> "课程不存在".equals(toast()));
	}

	@Test
	public void likedArticlesAndLessons() throws Exception {
		login("alice", "alice123");
		MyLikedActivity a = start(MyLikedActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		// Waits for both pages to be attached, since the next lines index children 0 and 1.
		waitFor(() -> pager.getChildCount() == 2);
		// the pager holds both pages' lists; tell them apart by their adapters
		boolean firstIsArticles = ((HeaderViewListAdapter) ((ListView) pager.getChildAt(0)).getAdapter())
				.getWrappedAdapter() instanceof AdapterLikedArticle;
		ListView art = (ListView) pager.getChildAt(firstIsArticles ? 0 : 1), les = (ListView) pager.getChildAt(firstIsArticles ? 1 : 0);
		waitFor(() -> rowCount(art) > 0);
		assertEquals(Arrays.asList("宿舍生活小贴士"), rows(art, R.id.title));
		// Row 1 is the only liked article, which has id "2".
		clickRow(art, 1);
		assertStarts(nextStarted(a), ArticleDetailActivity.class, ArticleDetailActivity.ArticleIDKey, "2");

		// The lesson tab button must switch the pager to page 1 before that page's list is
		// checked.
		a.findViewById(R.id.lesson).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitFor(() -> rowCount(les) > 0);
		assertEquals(Arrays.asList("高效时间管理"), rows(les, R.id.title));
		clickRow(les, 1);
		assertStarts(nextStarted(a), LessonDetailActivity.class, LessonDetailActivity.LessonIDKey, "3");
	}

	@Test
	public void ordersPayAndOpenLessonOncePaid() throws Exception {
		login("alice", "alice123");
		MyOrderActivity a = start(MyOrderActivity.class);
		ListView list = loaded(a);
		// Both of alice's orders start unpaid, and clicking the first one opens its pay page,
		// order 1002.
		assertEquals(Arrays.asList("个人理财入门", "领导力提升训练营"), rows(list, R.id.title));
		assertEquals(Arrays.asList("未支付", "未支付"), rows(list, R.id.paystatus));
		clickRow(list, 1);
		assertEquals(server.url() + "pay/1002", webContent(nextStarted(a)));

		// The state changes only in server.db, so a new activity is started to load it again. Once
		// paid, the same row opens lesson "5" instead of the pay page.
		server.markPaid("1002");
		MyOrderActivity again = start(MyOrderActivity.class);
		list = loaded(again);
		assertEquals(Arrays.asList("已支付", "未支付"), rows(list, R.id.paystatus));
		clickRow(list, 1);
		assertStarts(nextStarted(again), LessonDetailActivity.class, LessonDetailActivity.LessonIDKey, "5");
	}

	@Test
	public void couponsWithAmountValidityAndExpiringCount() throws Exception {
		login("alice", "alice123");
		ListView list = loaded(start(MyCouponActivity.class));
		// Three rows are expected: row 1 is the "expiring soon" line and rows 2 and 3 are the
		// coupons.
		waitFor(() -> rowCount(list) == 3);
		assertEquals("有1张优惠券即将过期", text(row(list, 1), R.id.title));
		View first = row(list, 2);
		assertEquals("新人立减券", text(first, R.id.title));
		assertEquals("¥50", text(first, R.id.money));
		// The validity text joins two dates, both three days from today. A coupon within seven
		// days of expiry is counted in the row 1 notice.
		assertEquals("有效期：\n" + day(3, "yyyy.MM.dd") + "-" + day(3, "yyyy.MM.dd"), text(first, R.id.content));
		assertEquals("¥100", text(row(list, 3), R.id.money));
	}

	@Test
	public void livesShowStatusAndOpenVideo() throws Exception {
		login("alice", "alice123");
		MyLiveActivity a = start(MyLiveActivity.class);
		ListView list = loaded(a);
		// The single live is unpaid and not started, and clicking it opens its live page URL
		// rather than a video player.
		assertEquals(Arrays.asList("直播：领导力公开课"), rows(list, R.id.title));
		assertEquals(Arrays.asList("未支付"), rows(list, R.id.pay));
		assertEquals(Arrays.asList("未开始"), rows(list, R.id.time));
		clickRow(list, 1);
		assertEquals(server.url() + "live/2001", webContent(nextStarted(a)));
	}

	@Test
	public void changePasswordLogsInWithTheNewOne() throws Exception {
		login("alice", "alice123");
		MyChangePsdActiviry a = start(MyChangePsdActiviry.class);
		setText(a, R.id.psdold, "alice123");
		setText(a, R.id.psdnew, "s3cret");
		setText(a, R.id.psdagain, "s3cret");
		a.findViewById(R.id.submit).performClick();
		// The activity finishing marks success. The new password must then log in and the old one
		// must be refused by the server.
		waitFor(a::isFinishing);
		assertEquals("s3cret", alice().getString("password"));
		assertEquals("", loginResult("alice", "s3cret"));
		assertEquals("密码错误", loginResult("alice", "alice123"));
	}

	@Test
	public void changePasswordRefusals() throws Exception {
		login("alice", "alice123");
		MyChangePsdActiviry a = start(MyChangePsdActiviry.class);
		// old, new, again, the toast (the last: the server's msg)
		String[][] cases = { { "", "n1", "n1", "旧密码格式不正确" }, { "alice123", "", "", "新密码格式不正确" },
				{ "alice123", "n1", "n2", "两次密码不一致" }, { "wrong", "n1", "n1", "原密码错误" } };
		for (String[] c : cases) {
			setText(a, R.id.psdold, c[0]);
			setText(a, R.id.psdnew, c[1]);
			setText(a, R.id.psdagain, c[2]);
			a.findViewById(R.id.submit).performClick();
			// Each expected message differs from the one before, so a leftover toast from the
			// previous case cannot satisfy the wait.
			waitFor(() -> toast() != null && toast().contains(c[3]));
		}
		// After every refusal the screen stays open and the stored password is unchanged.
		assertFalse(a.isFinishing());
		assertEquals("alice123", alice().getString("password"));
	}

	@Test
	public void editProfileChangesServerAndScreen() throws Exception {
		login("alice", "alice123");
		MyEditActivity a = start(MyEditActivity.class);
		View screen = a.getWindow().getDecorView();
		waitFor(() -> a.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("alice", "女", "1990-5-20", "13800000001"), Arrays.asList(text(screen, R.id.name),
				text(screen, R.id.sex), text(screen, R.id.birthday), text(screen, R.id.mobile)));

		a.findViewById(R.id.sexbtn).performClick();
		// Item 0 of the sex dialog is 男, which the server stores as code "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> text(screen, R.id.sex).equals("男"));
		assertEquals("1", alice().getString("sex"));

		a.findViewById(R.id.mobilebtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("13900000009");
		// The negative button is the one this dialog saves with; the test expects the new number
		// on screen and in server.db.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> text(screen, R.id.mobile).equals("13900000009"));
		assertEquals("13900000009", alice().getString("mobile"));

		a.findViewById(R.id.birthdaybtn).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dialog).getView()).updateDate(2001, 1, 3);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> text(screen, R.id.birthday).equals("2001-2-3"));
		assertEquals("2001-2-3", alice().getString("birthday"));

		// Builds a real 8x8 PNG and registers it under a content Uri in the shadow
		// ContentResolver, so the picker result below resolves to readable bytes.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/picked/1");
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		a.findViewById(R.id.photobtn).performClick();
		Intent pick = nextStarted(a);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Feeds the picked Uri back as if the system picker returned it. The upload then stores
		// the image under alice's id "1".
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> server.db.getJSONObject("photos").has("1"));
		// The held bytes are compared with what the server serves at the user's image URL, not
		// with the PNG itself. The last check only needs them to decode as an 8-pixel-wide image.
		byte[] held = Base64.getDecoder().decode(server.db.getJSONObject("photos").getString("1"));
		try (InputStream in = new URL(CommonDataManager.getInstance().getCurUser().image).openStream()) {
			ByteArrayOutputStream served = new ByteArrayOutputStream();
			// Copies the stream one byte at a time until read gives -1.
			for (int b; (b = in.read()) != -1; ) {
				served.write(b);
			}
			assertArrayEquals(held, served.toByteArray());
		}
		Bitmap got = BitmapFactory.decodeByteArray(held, 0, held.length);
		assertEquals(8, got.getWidth());
	}
}
