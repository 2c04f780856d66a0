/*
 * Checks that the home screen builds its tabs from reciters already saved in the database, with no
 * site served. Five reciters with four tags are saved and the app starts at Av_Splash. The test
 * then checks the tab titles, the tab shown first, each tab's count and names, and that each of
 * the three menu items opens its screen.
 */
package com.valvirex.quranin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.valvirex.quranin.db.Reciter;
import com.valvirex.quranin.utils.AppVars;
import com.valvirex.quranin.utils.ReciterDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Saves a reciter whose url is built from its id, such as /quran/2/ for id 2; is_bookmarked is
	 * left unset.
	 */
	static void save(int id, String name, String tag) {
		Reciter reciter = new Reciter();
		reciter.setReciter_id(id);
		reciter.setName(name);
		reciter.setUrl("/quran/" + id + "/");
		reciter.setTag(tag);
		ReciterDBHelper.save(reciter);
	}

	@Test
	public void homeOpensFromTheDatabaseWithFourTabsAndItsMenu() {
		save(0, "Abdul Basit", AppVars.TAG_RECITATION);
		save(1, "Ali Jaber", AppVars.TAG_TARAWEHS);
		save(2, "Warsh Reader", AppVars.TAG_NONHAFSH);
		save(3, "English Reader", AppVars.TAG_WITHTRANS);
		save(4, "Hudhaify", AppVars.TAG_RECITATION);

		Host.start(Av_Splash.class, null);
		Av_Home home = Host.next(Av_Home.class);

		ViewPager pager = (ViewPager) home.findViewById(R.id.activity_home_pager);
		// Home opens on the Taraweehs tab, at index 1, not the first one.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Recitations", pager.getAdapter().getPageTitle(0));
		assertEquals("Taraweehs", pager.getAdapter().getPageTitle(1));
		assertEquals("Non Hafsh", pager.getAdapter().getPageTitle(2));
		assertEquals("With Translation", pager.getAdapter().getPageTitle(3));
		// Tab 0 gathers both reciters saved with TAG_RECITATION, so its count reads 2, while each
		// other tag has one reciter.
		assertEquals("2 Reciters, Abdul Basit, Hudhaify", StartApp.tab(home, 0));
		assertEquals("1 Recitations, Ali Jaber", StartApp.tab(home, 1));
		assertEquals("1 Reciters, Warsh Reader", StartApp.tab(home, 2));
		assertEquals("1 Recitations, English Reader", StartApp.tab(home, 3));

		// The menu is clicked on the same home instance each time; each click must start the
		// screen named for it.
		shadowOf(home).clickMenuItem(R.id.menu_download);
		Host.next(Av_Download.class);
		shadowOf(home).clickMenuItem(R.id.menu_collections);
		Host.next(Av_Collections.class);
		shadowOf(home).clickMenuItem(R.id.menu_bookmarked);
		Host.next(Av_Bookmarked.class);
	}
}
