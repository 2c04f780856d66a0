/*
 * Checks the launch flow against a served folder of reciter files. The first start scrapes four
 * categories into the database, numbering reciters from 0 in category order. A later start with
 * the site stopped rebuilds the tabs from the database. A category left empty makes the next start
 * scrape again. A site that can't be reached leaves the splash open with a toast. The last test
 * calls getDataFromServer directly with the site stopped and checks the app's four lists and the
 * database against a bundled catalogue.
 */
package com.valvirex.quranin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.valvirex.quranin.db.Reciter;
import com.valvirex.quranin.utils.ReciterDBHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Renders each reciter as its id, a space, its name and a semicolon, so one string checks both
	 * order and numbering; an empty list gives an empty string.
	 */
	static String names(List<Reciter> reciters) {
		StringBuilder names = new StringBuilder();
		for (Reciter reciter : reciters)
			names.append(reciter.getReciter_id()).append(' ').append(reciter.getName()).append(';');
		return names.toString();
	}

	@Test
	public void firstStartScrapesTheSiteAndALaterStartReadsTheDatabase() throws Exception {
		Host.serve("recitations/A1/001 Al-Fatihah.mp3", "recitations/A2/001 Al-Fatihah.mp3", "recitations/A3/001 Al-Fatihah.mp3",
				"tarawehs/T1/001 Al-Fatihah.mp3", "tarawehs/T2/001 Al-Fatihah.mp3", "tarawehs/T3/001 Al-Fatihah.mp3",
				"non_hafs/N1/001 Al-Fatihah.mp3", "with_translations/W1/001 Al-Fatihah.mp3", "with_translations/W2/001 Al-Fatihah.mp3");
		Av_Home home = Host.home();
		assertEquals("3 Reciters, A1, A2, A3", StartApp.tab(home, 0));
		// Two reciters a table row: the taraweh rows' separator cells give none.
		assertEquals("0 A1;1 A2;2 A3;", names(ReciterDBHelper.getRecitations()));
		// Ids run on across categories in scrape order: the three recitations take 0 to 2, so the
		// first taraweh is 3.
		assertEquals("3 T1;4 T2;5 T3;", names(ReciterDBHelper.getTaraweehs()));
		assertEquals("6 N1;", names(ReciterDBHelper.getNonHafsh()));
		assertEquals("7 W1;8 W2;", names(ReciterDBHelper.getWithTranslations()));
		// The stored url is the page's relative link, not a full address.
		assertEquals("/quran/tarawehs/T2/", ReciterDBHelper.getTaraweehs().get(1).getUrl());

		Host.site.stop();
		// With the site stopped, these tabs can only come from what the first start stored.
		home = Host.home();
		assertEquals("3 Recitations, T1, T2, T3", StartApp.tab(home, 1));
		assertEquals("2 Recitations, W1, W2", StartApp.tab(home, 3));
	}

	@Test
	public void aStartWithOneCategoryEmptyScrapesAgainWithoutDuplicates() throws Exception {
		Host.serve("recitations/A1/001 Al-Fatihah.mp3", "tarawehs/T1/001 Al-Fatihah.mp3", "non_hafs/N1/001 Al-Fatihah.mp3");
		Host.home();
		// The first start finds with_translations empty, so this second start scrapes again; the
		// reciters must still be three with ids 0 to 2, not six.
		Av_Home home = Host.home();
		assertEquals("1 Recitations, T1", StartApp.tab(home, 1));
		assertEquals("0 A1;1 T1;2 N1;", names(ReciterDBHelper.getReciters()));
	}

	@Test
	public void anUnreachableSiteKeepsTheSplash() throws Exception {
		Host.serve();
		Host.site.stop();
		Av_Splash splash = Host.start(Av_Splash.class, null);
		Host.until(() -> Host.toast() != null);
		assertEquals("Cannot retrieve data. Please check your network connection.", Host.toast());
		assertFalse(splash.isFinishing());
		// No activity was started, so Av_Home never opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theBundledCatalogueFillsTheListsAndTheDatabase() throws Exception {
		Host.serve();
		Host.site.stop();
		Av_Splash splash = Host.start(Av_Splash.class, null);
		splash.getDataFromServer();
		QuranInApplication app = QuranInApplication.getInstance();
		assertEquals("0 Abdul Basit;1 Mishary Alafasy;2 Saad al-Ghamdi;", names(app.reciters));
		assertEquals("3 Ali Jaber;4 Abdullah Basfar;", names(app.tarawehs));
		assertEquals("5 Warsh Reading;6 Qalun Reading;", names(app.non_hafsh));
		assertEquals("7 Sahih International English;8 Urdu Translation;", names(app.with_trans));
		assertEquals(names(app.with_trans), names(ReciterDBHelper.getWithTranslations()));
		assertEquals(9, ReciterDBHelper.getReciters().size());
	}
}
