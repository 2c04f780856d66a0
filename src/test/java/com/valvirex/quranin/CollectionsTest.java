/*
 * Robolectric tests of the collections screen. Files are written under quranin/ on the external
 * storage, the app is started through Host with the ReciterTabsTest site, and the screen is opened
 * from the home menu. The first test checks which folders become groups and how they read, then
 * plays one file through Av_Player and toggles pause. The second checks the message shown when no
 * folder holds audio.
 */
package com.valvirex.quranin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

	/**
	 * Writes size zero bytes at quranin/<path> on the external storage, creating the folders
	 * first, and returns the file.
	 */
	static File put(String path, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "quranin/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	static Av_Collections open() throws Exception {
		Host.serve(ReciterTabsTest.SITE);
		Av_Home home = Host.home();
		shadowOf(home).clickMenuItem(R.id.menu_collections);
		Av_Collections collections = Host.next(Av_Collections.class);
		// Waits until loading ends, with either the preloader gone or the failure view shown, so
		// both tests start from a settled screen.
		Host.until(() -> collections.findViewById(R.id.preloaderView).getVisibility() == View.GONE
				|| collections.findViewById(R.id.vFailedConnection).getVisibility() == View.VISIBLE);
		return collections;
	}

	@Test
	public void collectionsListsTheFoldersWithMp3FilesAndPlaysOne() throws Exception {
		// Two folders hold an audio file, one of them with an upper-case .MP3, and Papers holds
		// only a text file, so two groups are expected.
		File file = put("Reader One/001 Al-Fatihah.mp3", 1572864);
		put("Reader One/notes.txt", 10);
		put("Reader Two/112 Al-Ikhlas.MP3", 524288);
		put("Papers/readme.txt", 10);
		Av_Collections collections = open();
		ExpandableListView list = (ExpandableListView) collections.findViewById(R.id.screen_koleksi_listView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// The test does not rely on group order; it finds Reader One's index, and the other group
		// is then 1 - one.
		int one = Av_Collections.collections.get(0).getJudulPlaylist().equals("Reader One") ? 0 : 1;
		View group = adapter.getGroupView(one, false, null, list);
		assertEquals("Reader One", Host.text(group, R.id.list_item_koleksi_group_text1));
		assertEquals("1 Audio", Host.text(group, R.id.list_item_koleksi_group_text2));
		View child = adapter.getChildView(1 - one, 0, true, null, list);
		assertEquals("112 Al-Ikhlas.MP3", Host.text(child, R.id.list_item_koleksi_child_text1));
		// 524288 bytes is half of 1048576, so the size reads 0.5 MB.
		assertEquals("0.5 MB", Host.text(child, R.id.list_item_koleksi_child_text2));

		// Gives the shadow player a 60000 ms duration for this path, so preparing the file
		// succeeds and onPrepared can start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		list.expandGroup(one);
		list.performItemClick(adapter.getChildView(one, 0, true, null, list),
				list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(one, 0)), 0);
		Av_Player player = Host.next(Av_Player.class);
		// isPlaying turns true only after the asynchronous prepare has reached onPrepared, so the
		// test waits for it before reading the screen.
		Host.until(() -> player.player.isPlaying());
		assertEquals("001 Al-Fatihah.mp3", Host.text(player.findViewById(android.R.id.content), R.id.text));
		assertEquals("Reader One", Host.text(player.findViewById(android.R.id.content), R.id.subtitle));
		player.btnPlay.performClick();
		assertFalse(player.player.isPlaying());
		// The shadow state shows that the button called pause rather than stop.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.player).getState());
		player.btnPlay.performClick();
		assertTrue(player.player.isPlaying());
	}

	@Test
	public void collectionsSaysWhenNothingIsDownloaded() throws Exception {
		put("Papers/readme.txt", 10);
		Av_Collections collections = open();
		assertEquals("There are no downloaded audio", Host.text(collections.findViewById(R.id.vPreloader), R.id.tvFailedConnection));
	}
}
