/*
 * Robolectric tests, built on JobTestBase, cover the account flows and the root screen's tabs.
 * These include launch and saved-credential auto-login, tab switching, and the login gate on My
 * and messages. They also cover login, registration and recovery with their input checks, plus the
 * My page and logout. Each test drives screens by clicks and typed text, and polls the main looper
 * with waitFor until asynchronous replies land. It then checks started intents, toasts, server.db
 * and the cache-dir files aaa and bbb, which hold the saved name and password.
 */
package com.melvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.data.service.DataRequest;
import com.lorrolia.xts.R;
import com.melvitix.data.CommonDataManager;
import com.melvitix.login.LaunchActivity;
import com.melvitix.login.LoginActivity;
import com.melvitix.login.RecoveryActivity;
import com.melvitix.login.RegistActivity;
import com.melvitix.msg.MessageActivity;
import com.melvitix.my.MyChangePsdActiviry;
import com.melvitix.my.MyCouponActivity;
import com.melvitix.my.MyEditActivity;
import com.melvitix.my.MyLikedActivity;
import com.melvitix.my.MyLiveActivity;
import com.melvitix.my.MyOrderActivity;
import com.melvitix.root.ActivityFragment;
import com.melvitix.root.BestFragment;
import com.melvitix.root.CircleFragment;
import com.melvitix.root.MyFragment;
import com.melvitix.root.RootActivity;
import com.melvitix.search.SearchActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test begins with a new server and no logged-in user, as JobTestBase sets up before each
 * test.
 */
public class AccountAndTabsTest extends JobTestBase {

	@Test
	public void launchOpensRootOnBestTabWithCategory1Articles() throws Exception {
		// LaunchActivity starts RootActivity by itself, so the first started intent is
		// RootActivity's, and the root screen is then built from that same intent.
		Intent next = nextStarted(start(LaunchActivity.class));
		assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
		RootActivity root = start(RootActivity.class, next);
		// Articles arrive asynchronously, so the check waits for the first Best page to have rows;
		// the ten titles are category 1's first page.
		waitFor(() -> bestPage(root, 0) != null && rowCount(bestPage(root, 0)) > 0);
		assertEquals(Arrays.asList("新生入学指南", "宿舍生活小贴士", "选课攻略", "图书馆使用说明", "校园卡办理流程",
				"社团招新一览", "奖学金申请须知", "军训注意事项", "校园交通指南", "食堂美食推荐"), rows(bestPage(root, 0), R.id.title));
	}

	@Test
	public void launchLogsInWithSavedNameAndPassword() throws Exception {
		// The credentials are written before the launch screen starts, so its auto-login finds
		// them and logs in as bob.
		write("aaa", "bob");
		write("bbb", "bob123");
		start(LaunchActivity.class);
		waitFor(() -> CommonDataManager.getInstance().isLogined());
		assertEquals("bob", CommonDataManager.getInstance().getCurUser().name);
	}

	@Test
	public void launchButtonOpensRootAndFinishes() throws Exception {
		LaunchActivity launch = start(LaunchActivity.class);
		assertNotNull(nextStarted(launch)); // the launch screen's own start of RootActivity
		// nextStarted pops intents in order, so the launch screen's own intent is taken first and
		// the button's intent comes next.
		launch.findViewById(R.id.button1).performClick();
		assertEquals(RootActivity.class.getName(), nextStarted(launch).getComponent().getClassName());
		assertTrue(launch.isFinishing());
	}

	@Test
	public void toolbarSwitchesTabsAndMyNeedsLogin() throws Exception {
		RootActivity root = start(RootActivity.class);
		root.findViewById(R.id.toolbar_activity).performClick();
		waitFor(() -> tab(root) instanceof ActivityFragment);
		// imageOf gives the resource a toolbar icon was created from; the chosen tab shows its _h
		// drawable and the other tabs show their plain one.
		assertEquals(R.drawable.toolbar_activity_h, imageOf(root, R.id.toolbar_activity));
		assertEquals(R.drawable.toolbar_best, imageOf(root, R.id.toolbar_best));
		root.findViewById(R.id.toolbar_circle).performClick();
		waitFor(() -> tab(root) instanceof CircleFragment);
		assertEquals(R.drawable.toolbar_circle_h, imageOf(root, R.id.toolbar_circle));

		root.findViewById(R.id.toolbar_my).performClick();
		// With no user, My does not switch tabs. It opens LoginActivity tagged with the My source
		// and leaves Circle shown.
		Intent login = nextStarted(root);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(LoginActivity.LOGINSOURCE_MY, login.getStringExtra(LoginActivity.LOGINSOURCE_KEY));
		assertTrue(tab(root) instanceof CircleFragment);

		// After logging in through the helper, the same click switches to My without starting any
		// activity, which the null at the end confirms.
		login("alice", "alice123");
		root.findViewById(R.id.toolbar_my).performClick();
		waitFor(() -> tab(root) instanceof MyFragment);
		assertEquals("alice", text(tab(root).getView(), R.id.username));
		assertNull(nextStarted(root));
	}

	@Test
	public void circleTabSearchAndMessageButtons() throws Exception {
		RootActivity root = start(RootActivity.class);
		root.findViewById(R.id.toolbar_circle).performClick();
		// Waits for the Circle page's view, so the clicks below run against a built page.
		waitFor(() -> tab(root) instanceof CircleFragment && tab(root).getView() != null);
		root.findViewById(R.id.nav_search).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted(root).getComponent().getClassName());
		// Search needs no login but messages do. The first message click opens login tagged with
		// the message source; the second, after login, opens MessageActivity.
		root.findViewById(R.id.nav_message).performClick();
		Intent login = nextStarted(root);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(LoginActivity.LOGINSOURCE_MESSAGE, login.getStringExtra(LoginActivity.LOGINSOURCE_KEY));
		login("alice", "alice123");
		root.findViewById(R.id.nav_message).performClick();
		assertEquals(MessageActivity.class.getName(), nextStarted(root).getComponent().getClassName());
	}

	@Test
	public void loginFromMySetsUserClosesAndSavesCredentials() throws Exception {
		// With the My source, the login screen finishes itself after a successful login.
		LoginActivity login = start(LoginActivity.class,
				new Intent().putExtra(LoginActivity.LOGINSOURCE_KEY, LoginActivity.LOGINSOURCE_MY));
		setText(login, R.id.username, "alice");
		setText(login, R.id.password, "alice123");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> CommonDataManager.getInstance().isLogined());
		assertEquals("alice", CommonDataManager.getInstance().getCurUser().name);
		assertTrue(login.isFinishing());
		// A successful login saves the name to aaa and the password to bbb in the app's cache dir.
		assertEquals("alice", read("aaa"));
		assertEquals("alice123", read("bbb"));
	}

	@Test
	public void loginChecks() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// Both empty-field checks run locally and show a toast without sending a request.
		login.findViewById(R.id.loginButton).performClick();
		assertEquals("用户名不能为空", toast());
		setText(login, R.id.username, "alice");
		login.findViewById(R.id.loginButton).performClick();
		assertEquals("密码不能为空", toast());
		settle(); // a request, had one been sent, would answer with a toast of its own
		// Only the two check toasts appeared and no session cookie was stored, so neither click
		// reached the server.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(CommonDataManager.getInstance().isLogined());
		assertTrue(DataRequest.getSharedCookie().isEmpty());

		setText(login, R.id.password, "wrong");
		// A wrong password is sent to the server, whose refusal comes back as a toast while the
		// screen stays open.
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(CommonDataManager.getInstance().isLogined());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerCreatesAccountThatCanLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// The register button opens RegistActivity, which is then built from the intent the login
		// screen started.
		login.findViewById(R.id.registButton).performClick();
		Intent next = nextStarted(login);
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		RegistActivity regist = start(RegistActivity.class, next);
		fillRegist(regist, "dave", "dave123", "dave123", "dave@example.com");
		regist.findViewById(R.id.submit).performClick();
		waitFor(regist::isFinishing);
		assertEquals("注册成功", toast());
		// user reads the stored record from server.db, showing the server kept the email and
		// password as entered.
		assertEquals("dave@example.com", user("dave").getString("email"));
		assertEquals("dave123", user("dave").getString("password"));

		// The login screen started before registering is still usable, and the new account logs in
		// from it.
		setText(login, R.id.username, "dave");
		setText(login, R.id.password, "dave123");
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> CommonDataManager.getInstance().isLogined());
		assertEquals("dave", CommonDataManager.getInstance().getCurUser().name);
	}

	@Test
	public void registerChecks() throws Exception {
		RegistActivity regist = start(RegistActivity.class);
		// Each row holds name, first password, second password, email and the expected toast.
		// Every row breaks exactly one rule, so each click expects a single toast. In the second
		// row both passwords are empty, and since they match, only the empty-password rule fails.
		String[][] cases = { { "", "p1", "p1", "e@x.com", "用户名不能为空" }, { "dave", "", "", "e@x.com", "密码不能为空" },
				{ "dave", "p1", "p2", "e@x.com", "两次密码不一致" }, { "dave", "p1", "p1", "", "邮箱不能为空" } };
		for (String[] c : cases) {
			// fillRegist sets all four fields every time, so no value from an earlier row carries
			// over.
			fillRegist(regist, c[0], c[1], c[2], c[3]);
			regist.findViewById(R.id.submit).performClick();
			assertEquals(c[4], toast());
		}
		settle();
		// One toast per row and an unchanged count of three users show that no case sent a
		// registration.
		assertEquals(cases.length, ShadowToast.shownToastCount());
		assertEquals(3, server.db.getJSONArray("users").length());
		assertFalse(regist.isFinishing());
	}

	@Test
	public void recoverySendsMailForKnownEmailOnly() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// The recovery button opens RecoveryActivity; the same intent then builds two separate
		// screens, one per email.
		login.findViewById(R.id.recoveryButton).performClick();
		Intent next = nextStarted(login);
		assertEquals(RecoveryActivity.class.getName(), next.getComponent().getClassName());

		RecoveryActivity unknown = start(RecoveryActivity.class, next);
		setText(unknown, R.id.email, "nobody@example.com");
		setText(unknown, R.id.username, "nobody");
		unknown.findViewById(R.id.submit).performClick();
		// An email the server does not know yields its not-registered toast and keeps the screen
		// open.
		waitFor(() -> "该邮箱未注册".equals(toast()));
		assertFalse(unknown.isFinishing());

		RecoveryActivity known = start(RecoveryActivity.class, next);
		setText(known, R.id.email, "alice@example.com");
		setText(known, R.id.username, "alice");
		known.findViewById(R.id.submit).performClick();
		// A registered email makes the screen finish and shows the mail-sent toast.
		waitFor(known::isFinishing);
		assertEquals("邮件已发送到邮箱", toast());
	}

	@Test
	public void recoveryChecks() throws Exception {
		RecoveryActivity recovery = start(RecoveryActivity.class);
		setText(recovery, R.id.username, "alice");
		// The email is checked while the username is filled, then the username while the email is
		// filled; each empty field gives its own toast.
		recovery.findViewById(R.id.submit).performClick();
		assertEquals("邮箱不能为空", toast());
		setText(recovery, R.id.email, "alice@example.com");
		setText(recovery, R.id.username, "");
		recovery.findViewById(R.id.submit).performClick();
		assertEquals("用户名不能为空", toast());
		settle();
		// Exactly two toasts after settling mean neither click sent a request.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(recovery.isFinishing());
		// black_button closes the screen without any request.
		recovery.findViewById(R.id.black_button).performClick();
		assertTrue(recovery.isFinishing());
	}

	@Test
	public void myPageShowsServerDataAndOpensEachEntry() throws Exception {
		login("alice", "alice123");
		user("alice").put("score", "150").put("money", "40.25"); // changed after login: shown only if My reloads
		RootActivity root = start(RootActivity.class);
		root.findViewById(R.id.toolbar_my).performClick();
		// Waiting for a score of 150 proves the My page fetched the user again rather than showing
		// the copy stored at login.
		waitFor(() -> tab(root) instanceof MyFragment && "150".equals(text(tab(root).getView(), R.id.score)));
		assertEquals("alice", text(tab(root).getView(), R.id.username));
		assertEquals("40.25", text(tab(root).getView(), R.id.money));
		ImageView photo = (ImageView) tab(root).getView().findViewById(R.id.photo);
		// The avatar arrives asynchronously, so the wait ends only once the photo holds a decoded
		// bitmap.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);

		// entries[i] must open screens[i]; each click's intent is popped before the next click.
		int[] entries = { R.id.liked, R.id.order, R.id.coupon, R.id.live, R.id.changepsd, R.id.editprofile };
		Class<?>[] screens = { MyLikedActivity.class, MyOrderActivity.class, MyCouponActivity.class,
				MyLiveActivity.class, MyChangePsdActiviry.class, MyEditActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tab(root).getView().findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(root).getComponent().getClassName());
		}
	}

	@Test
	public void logoutCancelKeepsUserConfirmClearsIt() throws Exception {
		login("alice", "alice123");
		RootActivity root = start(RootActivity.class);
		// The saved credentials are written after login, so the confirmed logout can be seen
		// overwriting them.
		write("aaa", "alice");
		write("bbb", "alice123");
		root.findViewById(R.id.toolbar_my).performClick();
		waitFor(() -> tab(root) instanceof MyFragment);

		tab(root).getView().findViewById(R.id.logout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels, so the user and the My tab both stay.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("alice", CommonDataManager.getInstance().getCurUser().name);
		assertTrue(tab(root) instanceof MyFragment);

		tab(root).getView().findViewById(R.id.logout).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Confirming clears the user, returns to the Best tab with its _h icon, and overwrites
		// both files with 111.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> tab(root) instanceof BestFragment);
		assertNull(CommonDataManager.getInstance().getCurUser());
		assertEquals("111", read("aaa"));
		assertEquals("111", read("bbb"));
		assertEquals(R.drawable.toolbar_best_h, imageOf(root, R.id.toolbar_best));
	}

	/**
	 * The fragment in rootContainer is the tab currently shown.
	 */
	private static Fragment tab(RootActivity root) {
		return root.getSupportFragmentManager().findFragmentById(R.id.rootContainer);
	}

	private static int imageOf(Activity activity, int id) {
		// Robolectric's drawable shadow records the resource id the drawable came from, which
		// callers compare with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sets all four registration fields, so callers overwrite every field each time.
	 */
	private static void fillRegist(Activity regist, String name, String psd1, String psd2, String email) {
		setText(regist, R.id.username, name);
		setText(regist, R.id.password1, psd1);
		setText(regist, R.id.password2, psd2);
		setText(regist, R.id.email, email);
	}

	/**
	 * Searches server.db users by name in a linear pass. A missing user throws AssertionError, so
	 * the test fails naming the user instead of hitting a null.
	 */
	private JSONObject user(String name) throws Exception {
		JSONArray users = server.db.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (name.equals(users.getJSONObject(i).getString("name"))) {
				return users.getJSONObject(i);
			}
		}
		throw new AssertionError("no user " + name);
	}

	private static File cacheFile(String name) {
		// Points into the app's cache dir, where the app keeps aaa and bbb.
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	private static void write(String file, String value) throws Exception {
		// Replaces the whole file with the value encoded as UTF-8.
		Files.write(cacheFile(file).toPath(), value.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(cacheFile(file).toPath()), StandardCharsets.UTF_8);
	}
}
