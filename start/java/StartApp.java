/*
 * Runs the app under Robolectric against a local server started here, which both DataService base
 * URLs point to. The main looper is idled after each activity launch so work posted during setup
 * runs before the next step reads its results. It then polls the first pager page's list until
 * rows beyond its headers arrive, and prints the tab label and each article title.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.data.model.ModelArticle;
import com.data.service.DataService;
import com.lorrolia.xts.R;
import com.melvitix.login.LaunchActivity;
import com.melvitix.root.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.LearnhubServer;

/**
 * The start command (mvn test -Pstart): runs the app the way its host here does, LaunchActivity
 * under Robolectric, against the stand-in server, follows it to RootActivity and prints what the
 * Best tab shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		LearnhubServer server = LearnhubServer.start();
		// Both base URLs are set before any activity starts, so every request made during launch
		// goes to the local server.
		DataService.baseURL = server.url();
		DataService.baseURL2 = server.url();

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Idling runs LaunchActivity's posted main-thread work, after which the activity it
		// started can be read from its shadow.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(launch).getNextStartedActivity();
		System.out.println("LaunchActivity started " + next.getComponent().getClassName());

		RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PagerAdapter pages = ((ViewPager) root.findViewById(R.id.vPager)).getAdapter();
		// Relies on the first pager item's view being a ViewGroup whose first child is the list.
		ListView list = (ListView) ((ViewGroup) ((FragmentStatePagerAdapter) pages).getItem(0).getView()).getChildAt(0);
		// Polls up to 500 times with 20 ms sleeps, about 10 seconds, until the adapter holds more
		// rows than headers; if it never fills, the loop just ends and no titles are printed.
		for (int i = 0; i < 500 && list.getAdapter().getCount() <= list.getHeaderViewsCount(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		ListAdapter rows = list.getAdapter();
		System.out.println("Best tab, " + ((android.widget.TextView) root.findViewById(R.id.best_new)).getText() + ":");
		// Starts after the header views so that only article rows are cast to ModelArticle.
		for (int i = list.getHeaderViewsCount(); i < rows.getCount(); i++) {
			System.out.println("  " + ((ModelArticle) rows.getItem(i)).title);
		}
		server.stop();
	}
}
