/*
 * Robolectric tests of the reciter tabs, served from a site of five reciters across four sections.
 * The tests cover three things: bookmarking a reciter and finding it in Av_Bookmarked after home
 * starts again, the message shown when nothing is bookmarked, and pull-to-refresh. A refresh
 * either reloads every tab from the site or, with the site stopped, shows a toast and keeps the
 * lists. The pull helper sends touch events, so the list's own gesture handling starts the
 * refresh.
 */
package com.valvirex.quranin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvirex.quranin.utils.ReciterDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ReciterTabsTest {

	/**
	 * The tarawehs section has two reciters, T1 and T2, so row 1 of tab 1 is T2; each other
	 * section has one reciter.
	 */
	static final String[] SITE = { "recitations/A1/001 Al-Fatihah.mp3", "tarawehs/T1/001 Al-Fatihah.mp3", "tarawehs/T2/001 Al-Fatihah.mp3",
			"non_hafs/N1/001 Al-Fatihah.mp3", "with_translations/W1/001 Al-Fatihah.mp3" };

	/**
	 * Returns the drawable resource the bookmark image was made from, to tell the plain star from
	 * the selected one.
	 */
	static int star(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.btnBookmark)).getDrawable()).getCreatedFromResId();
	}

	/** A finger pulls the list down from its top. */
	static void pull(View list) {
		// Presses at y 10, moves down 20 px per event with times 20 ms apart to y 400, then lifts
		// at 500 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 400; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	@Test
	public void aBookmarkShowsInBookmarkedAfterANewStartAndCanBeUndone() throws Exception {
		Host.serve(SITE);
		Av_Home home = Host.home();
		// Row 1 of tab 1 is T2.
		View row = Host.row(Host.tab(home, 1), 1);
		assertEquals(R.drawable.button_bookmark, star(row));
		row.findViewById(R.id.btnBookmark).performClick();
		assertEquals(R.drawable.button_bookmark_selected, star(row));
		assertEquals("T2 has been added to favorites", Host.toast());

		// Home is started again, so Av_Bookmarked has to find the bookmark in what was stored.
		home = Host.home();
		shadowOf(home).clickMenuItem(R.id.menu_bookmarked);
		Av_Bookmarked bookmarked = Host.next(Av_Bookmarked.class);
		Host.until(() -> Host.text(bookmarked.findViewById(android.R.id.content), R.id.subtitle).equals("1 Favorited Items"));
		ListView list = ((PullToRefreshListView) bookmarked.findViewById(R.id.lvReciters)).getRefreshableView();
		row = Host.row(list, 0);
		assertEquals("T2", Host.text(row, R.id.tvReciter));
		row.findViewById(R.id.itemView).performClick();
		Intent surahs = shadowOf(bookmarked).getNextStartedActivity();
		assertEquals(Av_ListSurah.class.getName(), surahs.getComponent().getClassName());
		// The intent carries the reciter's url path and its reciter_id, 2 for T2.
		assertEquals("/quran/tarawehs/T2/", surahs.getStringExtra("reciter_url"));
		assertEquals(2, surahs.getIntExtra("reciter_id", -1));

		// Clicking the star again in the bookmarked list removes the bookmark from the database as
		// well.
		row.findViewById(R.id.btnBookmark).performClick();
		assertEquals("T2 has been removed from favorites", Host.toast());
		assertTrue(ReciterDBHelper.getBookmarkedReciters().isEmpty());
	}

	@Test
	public void bookmarkedSaysWhenThereAreNone() throws Exception {
		Host.serve(SITE);
		shadowOf(Host.home()).clickMenuItem(R.id.menu_bookmarked);
		Av_Bookmarked bookmarked = Host.next(Av_Bookmarked.class);
		View content = bookmarked.findViewById(android.R.id.content);
		Host.until(() -> Host.text(content, R.id.tvFailedConnection).equals("There are no favorited recitation yet."));
		assertEquals(View.VISIBLE, content.findViewById(R.id.vFailedConnection).getVisibility());
		assertEquals(View.GONE, content.findViewById(R.id.subtitle).getVisibility());
	}

	@Test
	public void aPullReadsTheSiteAgainIntoEveryTab() throws Exception {
		Host.serve(SITE);
		Av_Home home = Host.home();
		// These files are added after home has loaded, so they show only if the pull reads the
		// site again.
		Host.addFile("tarawehs/T3/001 Al-Fatihah.mp3", 3000);
		Host.addFile("with_translations/W0/001 Al-Fatihah.mp3", 3000);
		// Host.tab gives the inner ListView; two getParent calls reach the PullToRefreshListView
		// that handles the pull.
		PullToRefreshListView tab = (PullToRefreshListView) Host.tab(home, 1).getParent().getParent();
		pull(tab);
		// The refresh must have started from the touch events alone.
		assertTrue(tab.isRefreshing());
		Host.until(() -> !tab.isRefreshing());
		// Each list is refilled, not appended to, and its count follows; so does the database.
		String[] tabs = { "1 Reciters, A1", "3 Recitations, T1, T2, T3", "1 Reciters, N1", "2 Recitations, W0, W1" };
		for (int i = 0; i < 4; i++)
			assertEquals(tabs[i], StartApp.tab(home, i));
		// With the site stopped, a new home must still show the refreshed lists, so they come from
		// what the refresh saved.
		Host.site.stop();
		home = Host.home();
		for (int i = 0; i < 4; i++)
			assertEquals(tabs[i], StartApp.tab(home, i));
	}

	@Test
	public void aPullWithTheSiteGoneSaysSoAndCompletes() throws Exception {
		Host.serve(SITE);
		Av_Home home = Host.home();
		// Stopping the site after home has loaded makes the pull fail while the tabs still hold
		// their first contents.
		Host.site.stop();
		PullToRefreshListView tab = (PullToRefreshListView) Host.tab(home, 0).getParent().getParent();
		pull(tab);
		Host.until(() -> Host.toast() != null);
		assertEquals("Failed to get retrieve data. Please try again later.", Host.toast());
		assertFalse(tab.isRefreshing());
		// The failed pull leaves tab 0 as it was before.
		assertEquals("1 Reciters, A1", StartApp.tab(home, 0));
	}
}
