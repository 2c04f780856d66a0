/*
 * Checks a reciter's surah list and the playback of a surah. The first opening scrapes the
 * reciter's page and stores the surahs, and a reopening with the site stopped reads them back.
 * Surah ids of different reciters must not clash. A failed load shows the failed panel, and its
 * retry loads again. Both the listen button and the row itself open Av_Listen, which plays the
 * surah's audio url and ends the player when destroyed.
 */
package com.valvirex.quranin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.valvirex.quranin.utils.SurahDBHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SurahTest {

	/**
	 * One reciter with two surahs in recitations and one reciter in each other category; Abdul
	 * Basit, the only recitation, gets reciter id 0.
	 */
	static final String[] SITE = { "recitations/Abdul Basit/001 Al-Fatihah.mp3", "recitations/Abdul Basit/112 Al-Ikhlas.mp3",
			"tarawehs/T1/001 Al-Fatihah.mp3", "non_hafs/N1/001 Al-Fatihah.mp3", "with_translations/W1/001 Al-Fatihah.mp3" };

	@Test
	public void surahsAreScrapedOnceThenReadFromTheDatabase() throws Exception {
		Host.serve(SITE);
		Av_Home home = Host.home();
		Av_ListSurah surahs = Host.surahs(home, "2 Surah");
		ListView list = (ListView) surahs.findViewById(R.id.list);
		// The number comes from the page's number cell, parsed without its leading zeros, so 001
		// shows as 1.
		assertEquals("[1] Al-Fatihah", Host.text(Host.row(list, 0), R.id.text));
		assertEquals("[112] Al-Ikhlas", Host.text(Host.row(list, 1), R.id.text));
		assertEquals("Al-Ikhlas", SurahDBHelper.getListSurah(0).get(1).getName());
		// surah ids are the reciter id followed by the row
		assertEquals(2, (int) SurahDBHelper.getListSurah(0).get(1).getSurah_id());

		Host.site.stop();
		// The site is down, so the same rows prove the surahs were read from the database.
		surahs = Host.surahs(home, "2 Surah");
		assertEquals("[112] Al-Ikhlas", Host.text(Host.row((ListView) surahs.findViewById(R.id.list), 1), R.id.text));
	}

	@Test
	public void surahIdsOfTwoRecitersStayApart() throws Exception {
		// Reciter 1 (A02) has eleven surahs and reciter 11 (A12) one.
		List<String> site = new ArrayList<String>();
		for (int i = 1; i <= 12; i++)
			site.add(String.format("recitations/A%02d/001 Al-Fatihah.mp3", i));
		// Ten more files, 002 to 011, give A02 eleven surahs; A12 keeps one.
		for (int i = 2; i <= 11; i++)
			site.add(String.format("recitations/A02/%03d Al-Fatihah.mp3", i));
		Host.serve(site.toArray(new String[0]));
		Av_Home home = Host.home();
		Host.surahs(home, 1, "11 Surah");
		Host.surahs(home, 11, "1 Surah");
		// By the reciter-then-row rule, row 11 of reciter 1 and row 1 of reciter 11 would both
		// read 111, so this checks that the ids are kept apart.
		assertNotEquals(SurahDBHelper.getListSurah(1).get(10).getSurah_id(), SurahDBHelper.getListSurah(11).get(0).getSurah_id());
	}

	@Test
	public void anUnreachableSiteShowsTheFailedPanelAndItsRetryLoadsAgain() throws Exception {
		Host.serve(SITE);
		Av_Home home = Host.home();
		Host.site.stop();
		Av_ListSurah surahs = Host.surahs(home, "2 Surah");
		assertEquals(surahs.getString(R.string.connection_failed), Host.text(surahs.findViewById(R.id.vPreloader), R.id.tvFailedConnection));

		// Restarting points the proxy at the new port, so the retry can reach the site.
		Host.site.start();
		surahs.findViewById(R.id.btnRetry).performClick();
		// Waits until the subtitle counts both surahs, that is, until the retry's load has
		// finished.
		Host.until(() -> Host.text(surahs.findViewById(android.R.id.content), R.id.subtitle).equals("2 Surah"));
		assertEquals(View.GONE, surahs.findViewById(R.id.preloaderView).getVisibility());
	}

	@Test
	public void aSurahRowPlaysItsListenUrl() throws Exception {
		Host.serve(SITE);
		Av_ListSurah surahs = Host.surahs(Host.home(), "2 Surah");
		View row = Host.row((ListView) surahs.findViewById(R.id.list), 1);
		row.findViewById(R.id.btnListen).performClick();
		// Each getNextStartedActivity call takes the next intent off the queue, so the two clicks
		// give two separate intents.
		Intent byButton = shadowOf(surahs).getNextStartedActivity();
		row.findViewById(R.id.item).performClick();
		Intent intent = shadowOf(surahs).getNextStartedActivity();
		assertEquals(Av_Listen.class.getName(), intent.getComponent().getClassName());
		assertEquals(intent.getExtras().toString(), byButton.getExtras().toString());

		String url = "http://quranicaudio.com/audio/recitations/Abdul%20Basit/112%20Al-Ikhlas.mp3";
		// The shadow player only prepares sources it has media info for: this gives the encoded
		// url a 60-second duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<Av_Listen> controller = Robolectric.buildActivity(Av_Listen.class, intent).setup();
		Av_Listen listen = controller.get();
		Host.until(() -> listen.player.isPlaying());
		assertEquals("Al-Ikhlas", Host.text(listen.findViewById(android.R.id.content), R.id.text));
		assertEquals("Abdul Basit", Host.text(listen.findViewById(android.R.id.content), R.id.subtitle));
		controller.destroy();
		// Destroying the activity must release the player, leaving it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(listen.player).getState());
	}
}
