package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvirex.quranin.Av_Home;
import com.valvirex.quranin.Av_Splash;
import com.valvirex.quranin.R;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start command: serves stubs/sample with the stand-in site, has Robolectric
 * launch the launcher activity Av_Splash, and once it has opened Av_Home prints its four tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		new QuranicAudioSite(new File("stubs/sample")).start();
		Robolectric.buildActivity(Av_Splash.class).setup();
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Av_Home home = Robolectric.buildActivity(Av_Home.class, started[0]).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.activity_home_pager);
		for (int i = 0; i < 4; i++)
			System.out.println(pager.getAdapter().getPageTitle(i) + " - " + tab(home, i));
	}

	/** The view of a home tab's fragment, found by the tag that the pager gives it. */
	public static View tabView(Av_Home home, int tab) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.activity_home_pager);
		Fragment fragment = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab);
		return fragment.getView();
	}

	/** A tab's count subtitle, then the name in each of its rows. */
	public static String tab(Av_Home home, int tab) {
		View view = tabView(home, tab);
		ListView list = ((PullToRefreshListView) view.findViewById(R.id.lvReciters)).getRefreshableView();
		StringBuilder rows = new StringBuilder(((TextView) view.findViewById(R.id.subtitle)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The list's own header and footer rows are left out.
			if (list.getAdapter().getItemViewType(i) >= 0)
				rows.append(", ").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvReciter)).getText());
		}
		return rows.toString();
	}

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 90000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
