/*
 * Robolectric tests, built on JobTestBase, cover reading and messaging. They check the Best pages
 * per category with paging and the pull header, article detail with likes, sharing and comments,
 * search over articles and lessons, and private messages. Many expected values are read from
 * server.db through titles and hasItem, so the checks follow the server's data. Helpers find
 * search pages by adapter class and send the Enter key.
 */
package com.melvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.data.adapter.AdapterSearchArticle;
import com.data.adapter.AdapterSearchLesson;
import com.data.service.DataService;
import com.lorrolia.xts.R;
import com.melvitix.activity.LessonDetailActivity;
import com.melvitix.best.ArticleDetailActivity;
import com.melvitix.best.BestFilm;
import com.melvitix.best.BestVideo;
import com.melvitix.best.CommentListActivity;
import com.melvitix.data.CommonDataManager;
import com.melvitix.login.LoginActivity;
import com.melvitix.msg.MessageActivity;
import com.melvitix.msg.MessageDetailActivity;
import com.melvitix.root.BaseListFragment;
import com.melvitix.root.RootActivity;
import com.melvitix.search.SearchActivity;
import com.torrelor.ui.RefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticleSearchMessageTest extends JobTestBase {

	/** Titles of category catid's articles in the server's order. */
	private List<String> titles(String catid) {
		// Filters server.db articles by catid compared as text and keeps the server's order, which
		// is the order the lists are expected to show.
		List<String> out = new ArrayList<String>();
		JSONArray a = server.db.optJSONArray("articles");
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optString("catid").equals(catid)) out.add(a.optJSONObject(i).optString("title"));
		return out;
	}

	/** The search pager's page whose list adapter is of the given class. */
	private static ListView searchPage(Activity a, Class<?> adapterClass) {
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.vPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (!(pager.getChildAt(i) instanceof ListView)) continue;
			ListView list = (ListView) pager.getChildAt(i);
			ListAdapter ad = list.getAdapter();
			// A list with header views wraps its adapter in HeaderViewListAdapter, so the wrapped
			// adapter is what gets tested. A null result means the page is not attached yet, which
			// callers poll with waitFor.
			if (adapterClass.isInstance(ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad))
				return list;
		}
		return null;
	}

	private static void enter(Activity a) {
		// Only a key-down event is sent; the tests show that this alone submits both the search
		// box and the comment box.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Whether server.db's array holds an item with these key/value pairs. */
	private boolean hasItem(String array, String... kv) {
		JSONArray a = server.db.optJSONArray(array);
		for (int i = 0; i < a.length(); i++) {
			boolean all = true;
			// kv is a flat list of key and value pairs, so it must have even length, and values
			// are compared as optString text. An item counts only if every pair matches it; for
			// example, uid 1 and aid 1 must both match one favorite.
			for (int k = 0; k < kv.length; k += 2) all &= a.optJSONObject(i).optString(kv[k]).equals(kv[k + 1]);
			if (all) return true;
		}
		return false;
	}

	@Test
	public void articleFeedsListCategoriesPageAndOpenDetail() throws Exception {
		RootActivity root = start(RootActivity.class);
		// The first load gives exactly ten rows, which is category 1's first page.
		waitFor(() -> bestPage(root, 0) != null && rowCount(bestPage(root, 0)) == 10);
		ListView first = bestPage(root, 0);
		assertEquals(titles("1").subList(0, 10), rows(first, R.id.title));

		// the list asks its listener (the page) for more when scrolled near the end
		RefreshListView.RefreshListener pageOne = (RefreshListView.RefreshListener)
				((FragmentStatePagerAdapter) ((ViewPager) root.findViewById(R.id.vPager)).getAdapter()).getItem(0);
		// The page fragment is the list's refresh listener, so calling triggerLoadmore on it
		// directly has the same effect as scrolling near the end.
		assertTrue(pageOne.hasMoreData());
		pageOne.triggerLoadmore();
		// Thirteen rows after the second load means category 1's thirteen articles now all show,
		// in server order.
		waitFor(() -> rowCount(first) == 13);
		assertEquals(titles("1"), rows(first, R.id.title));

		// Row positions include the pull header at 0, so position 3 is the third article, which
		// the test expects to carry id 3.
		clickRow(first, 3);
		Intent detail = nextStarted(root);
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra(ArticleDetailActivity.ArticleIDKey));

		int[] tabs = { R.id.best_share, R.id.best_qa, R.id.best_book };
		String[] cats = { "7", "8", "9" };
		// Best tab button i selects pager page i + 1, whose list must hold all of categories 7, 8
		// and 9 in turn.
		for (int i = 0; i < 3; i++) {
			root.findViewById(tabs[i]).performClick();
			final int page = i + 1;
			waitFor(() -> bestPage(root, page) != null && rowCount(bestPage(root, page)) > 0);
			assertEquals(titles(cats[i]), rows(bestPage(root, page), R.id.title));
		}
	}

	@Test
	public void filmAndVideoPagesLoadTheirCategories() throws Exception {
		// BestFilm and BestVideo are hosted alone in a plain FragmentActivity, each added over
		// android.R.id.content one after the other.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BaseListFragment[] pages = { new BestFilm(), new BestVideo() };
		String[] cats = { "10", "11" };
		for (int i = 0; i < pages.length; i++) {
			BaseListFragment page = pages[i];
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
			// As in bestPage, the list is the first child of the page's view.
			waitFor(() -> page.getView() != null && rowCount((ListView) ((ViewGroup) page.getView()).getChildAt(0)) > 0);
			ListView list = (ListView) ((ViewGroup) page.getView()).getChildAt(0);
			assertEquals(titles(cats[i]), rows(list, R.id.title));
			// Both pages still report more data after their first load.
			assertTrue(page.hasMoreData());
		}
	}

	@Test
	public void pullHeaderIsResetWhenReleasedAwayFromTheTop() throws Exception {
		RootActivity root = start(RootActivity.class);
		waitFor(() -> bestPage(root, 0) != null && rowCount(bestPage(root, 0)) == 10);
		ListView list = bestPage(root, 0);
		// Scrolling to row 5 moves the list away from the top, so the pull below starts from a
		// scrolled list.
		list.setSelection(5);
		waitFor(() -> list.getFirstVisiblePosition() >= 1);
		// A down event at y 100 followed by a move to y 130 is a 30-pixel pull, after which the
		// header's top padding must read 10.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 130, 0));
		// HeaderViewListAdapter returns the header's own view for position 0, so this is the live
		// header and the later check sees its updated padding.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals(10, header.getPaddingTop());
		// Releasing while away from the top resets the padding to 0.
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 130, 0));
		assertEquals(0, header.getPaddingTop());
	}

	@Test
	public void articleDetailShowsContentLikesAndShares() throws Exception {
		login("alice", "alice123");
		ArticleDetailActivity a = start(ArticleDetailActivity.class,
				new Intent().putExtra(ArticleDetailActivity.ArticleIDKey, "1"));
		// A comment count of 3 shows the article's data has arrived, and the web view's loaded
		// HTML carries the article text.
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.comment).equals("3"));
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("欢迎新同学"));

		View like = a.findViewById(R.id.btnlike);
		// The like button's background shows its state: btnlike before and btnliked after a like.
		// Meanwhile server.db favorites gains and then loses the pair uid 1, aid 1, with alice
		// being user 1.
		assertEquals(R.drawable.btnlike, backgroundRes(like));
		like.performClick();
		waitFor(() -> "收藏成功".equals(toast()));
		assertEquals(R.drawable.btnliked, backgroundRes(like));
		assertTrue(hasItem("favorites", "uid", "1", "aid", "1"));

		like.performClick();
		waitFor(() -> "取消收藏成功".equals(toast()));
		assertEquals(R.drawable.btnlike, backgroundRes(like));
		assertFalse(hasItem("favorites", "uid", "1", "aid", "1"));

		a.findViewById(R.id.btnshare).performClick();
		// Share opens a chooser around an ACTION_SEND intent, with the title as subject and the
		// article's link under the server URL in the text, as ShareCenter.showShareView builds.
		Intent chooser = nextStarted(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("新生入学指南", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(server.url() + "article/1"));

		CommonDataManager.getInstance().logout();
		// With no user, liking opens the login screen instead of calling the server.
		like.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		ArticleDetailActivity missing = start(ArticleDetailActivity.class,
				new Intent().putExtra(ArticleDetailActivity.ArticleIDKey, "99"));
		settle(); // the server answers 文章不存在
		// With no article loaded, share starts nothing.
		missing.findViewById(R.id.btnshare).performClick();
		assertNull(nextStarted(missing));
	}

	@Test
	public void commentIsStoredAndListed() throws Exception {
		login("alice", "alice123");
		Intent intent = new Intent().putExtra(ArticleDetailActivity.ArticleIDKey, "1");
		ArticleDetailActivity a = start(ArticleDetailActivity.class, intent);
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.comment).equals("3"));
		// Pressing Enter in the comment box posts the comment, which the server stores for article
		// 1 under user 1.
		setText(a, R.id.commentbox, "写得真好");
		enter(a);
		waitFor(() -> "评论成功".equals(toast()));
		assertTrue(hasItem("comments", "aid", "1", "uid", "1", "message", "写得真好"));

		// Tapping the comment count opens CommentListActivity, which lists the three seeded
		// comments plus the new one.
		a.findViewById(R.id.comment).performClick();
		Intent next = nextStarted(a);
		assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
		CommentListActivity list = start(CommentListActivity.class, next);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> rowCount(lv) == 4);
		assertTrue(rows(lv, R.id.content).containsAll(Arrays.asList("写得真好", "很实用，谢谢分享！", "收藏了。")));
		// Builds the request for page 2 of article 1's comments without sending it, and checks
		// that page=2 is in its body.
		assertTrue(EntityUtils.toString(DataService.articleCommentList("1", 2).getEntity()).contains("page=2"));

		CommonDataManager.getInstance().logout();
		// A fresh screen shows a count of 4, so the server kept the comment. Without a user, Enter
		// then opens login instead of posting.
		ArticleDetailActivity b = start(ArticleDetailActivity.class, intent);
		waitFor(() -> text(b.getWindow().getDecorView(), R.id.comment).equals("4"));
		setText(b, R.id.commentbox, "匿名评论");
		enter(b);
		assertEquals(LoginActivity.class.getName(), nextStarted(b).getComponent().getClassName());
	}

	@Test
	public void searchListsArticlesAndLessons() throws Exception {
		SearchActivity s = start(SearchActivity.class);
		// Selecting the lesson tab makes the pager build both pages, which are then found by
		// adapter class rather than by position.
		s.findViewById(R.id.lesson).performClick();
		waitFor(() -> searchPage(s, AdapterSearchArticle.class) != null && searchPage(s, AdapterSearchLesson.class) != null);
		ListView articles = searchPage(s, AdapterSearchArticle.class), lessons = searchPage(s, AdapterSearchLesson.class);

		enter(s); // empty key
		settle();
		// An empty key leaves both lists empty.
		assertEquals(0, rowCount(articles));
		assertEquals(0, rowCount(lessons));

		setText(s, R.id.search, "管理");
		enter(s);
		// The key 管理 matches one article and three lessons.
		waitFor(() -> rowCount(articles) == 1 && rowCount(lessons) == 3);
		assertEquals(Arrays.asList("推荐书单：管理学经典"), rows(articles, R.id.title));
		assertEquals(Arrays.asList("战略管理实战", "高效时间管理", "客户关系管理"), rows(lessons, R.id.title));

		// Position 0 is the header, so position 1 is the only article (id 20) and position 2 is
		// the second lesson (id 3).
		clickRow(articles, 1);
		Intent article = nextStarted(s);
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("20", article.getStringExtra(ArticleDetailActivity.ArticleIDKey));
		clickRow(lessons, 2);
		Intent lesson = nextStarted(s);
		assertEquals(LessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("3", lesson.getStringExtra(LessonDetailActivity.LessonIDKey));

		setText(s, R.id.search, "营销");
		// The submit button searches just as Enter does. The waits compare whole lists, so they
		// pass only once the new results replace the earlier ones.
		s.findViewById(R.id.submit).performClick();
		waitFor(() -> rows(articles, R.id.title).equals(Arrays.asList("推荐书单：营销思维")));
		waitFor(() -> rows(lessons, R.id.title).equals(Arrays.asList("数字营销实战")));
	}

	@Test
	public void messagesListConversationAndSend() throws Exception {
		login("alice", "alice123");
		MessageActivity m = start(MessageActivity.class);
		ListView convs = (ListView) m.findViewById(R.id.list);
		// alice has one conversation, with bob, and its row shows the last message.
		waitFor(() -> rowCount(convs) == 1);
		assertEquals(Arrays.asList("bob"), rows(convs, R.id.name));
		assertEquals(Arrays.asList("太好了，到时候见！"), rows(convs, R.id.content));

		clickRow(convs, 0);
		Intent open = nextStarted(m);
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
		MessageDetailActivity d = start(MessageDetailActivity.class, open);
		ListView msgs = (ListView) d.findViewById(R.id.list);
		waitFor(() -> rowCount(msgs) == 3);
		assertEquals(Arrays.asList("你好 alice，周末的管理课你去吗？", "去的，我已经报名了。", "太好了，到时候见！"), rows(msgs, R.id.content));
		// Rows 0 and 2 are bob's and row 1 is alice's; the row view type follows the sender, so
		// the two types must differ and rows 0 and 2 must share one.
		int theirs = msgs.getAdapter().getItemViewType(0), mine = msgs.getAdapter().getItemViewType(1);
		assertNotEquals(theirs, mine);
		assertEquals(theirs, msgs.getAdapter().getItemViewType(2));

		setText(d, R.id.message, "周六见");
		// Sending appends the message to the list and stores it in server.db as from user 1 to
		// user 2.
		d.findViewById(R.id.btnsend).performClick();
		waitFor(() -> rowCount(msgs) == 4);
		assertTrue(hasItem("messages", "from", "1", "to", "2", "message", "周六见"));

		// A second screen built from the same intent rereads the messages from the server. The
		// sent message comes last and is drawn with alice's view type.
		MessageDetailActivity again = start(MessageDetailActivity.class, open);
		ListView reread = (ListView) again.findViewById(R.id.list);
		waitFor(() -> rowCount(reread) == 4);
		assertEquals("周六见", rows(reread, R.id.content).get(3));
		assertEquals(mine, reread.getAdapter().getItemViewType(3));

		CommonDataManager.getInstance().logout();
		RootActivity root = start(RootActivity.class);
		waitFor(() -> bestPage(root, 0) != null);
		// After logout, the root screen's message button opens login tagged with the message
		// source.
		root.findViewById(R.id.nav_message).performClick();
		Intent login = nextStarted(root);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(LoginActivity.LOGINSOURCE_MESSAGE, login.getStringExtra(LoginActivity.LOGINSOURCE_KEY));
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		login("alice", "alice123");
		// The screen is opened directly from its extras, with title bob and user id 2.
		MessageDetailActivity d = start(MessageDetailActivity.class, new Intent()
				.putExtra(MessageDetailActivity.KEY_TITLE, "bob").putExtra(MessageDetailActivity.KEY_USERID, "2"));
		ListView msgs = (ListView) d.findViewById(R.id.list);
		waitFor(() -> rowCount(msgs) == 3);
		// Tapping send with an empty field sends nothing: the rows and stored messages stay at 3
		// and no toast appears.
		d.findViewById(R.id.btnsend).performClick();
		settle();
		assertEquals(3, rowCount(msgs));
		assertEquals(3, server.db.getJSONArray("messages").length());
		assertNull(toast()); // the server would have answered 消息内容不能为空
	}
}
