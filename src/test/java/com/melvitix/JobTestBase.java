package com.melvitix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.ModelUser;
import com.data.service.DataRequest;
import com.data.service.DataService;
import com.lorrolia.xts.R;
import com.melvitix.data.CommonDataManager;
import com.melvitix.root.RootActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.LearnhubServer;

/** Runs the app under Robolectric against a fresh stand-in server for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	/**
	 * Started anew before each test and stopped after it.
	 */
	protected LearnhubServer server;

	@Before
	public void startServer() throws Exception {
		server = LearnhubServer.start();
		// Both base URLs point at the test server, so every request goes there.
		DataService.baseURL = server.url();
		DataService.baseURL2 = server.url();
		// CommonDataManager is a singleton that outlives a test, so each test starts logged out.
		CommonDataManager.getInstance().logout();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs what the app posted to the main looper until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// There is a 10-second deadline. Background threads need real time, hence the 20 ms sleep
		// between checks.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle() runs tasks posted to the main looper, such as replies posted by worker
			// threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Logs in the way LaunchActivity's auto-login does: the session cookie and the current user. */
	protected void login(String name, String password) throws Exception {
		// A failure is ignored here and surfaces as the waitFor timeout below.
		new DataRequest().startLoadRequest(new DataRequest.onDataRequestCallBack() {
			public void onRequestSucceed(boolean isRefresh, JSONObject obj) {
				CommonDataManager.getInstance().setCurUser(new ModelUser(obj));
			}

			public void onRequestFailed(boolean isRefresh, int httpCode, int errorCode, String msg) {
			}
		}, false, DataService.login(name, password));
		waitFor(() -> CommonDataManager.getInstance().isLogined());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void setText(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/** The text of view id in each data row of the list, as the list draws it. */
	protected static List<String> rows(ListView list, int id) {
		List<String> result = new ArrayList<String>();
		// Starting at the header count skips the pull header.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			result.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return result;
	}

	protected static int rowCount(ListView list) {
		// A list with no adapter yet counts as empty.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	protected static void clickRow(ListView list, int position) {
		// The position is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Gives a reply that a request might bring (or one that should not have been sent) the time to arrive. */
	protected static void settle() throws Exception {
		long end = System.currentTimeMillis() + 500;
		// The main looper keeps running during the 500 ms wait.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Page i of the Best tab, or null while it is not built (support-v4 wraps a page's view). */
	protected static ListView bestPage(RootActivity root, int i) {
		ViewPager pager = (ViewPager) root.findViewById(R.id.vPager);
		if (pager == null || pager.getAdapter() == null) {
			return null;
		}
		View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
		return page == null ? null : (ListView) ((ViewGroup) page).getChildAt(0);
	}

	protected static int backgroundRes(View view) {
		// This only works for backgrounds loaded from a resource id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
