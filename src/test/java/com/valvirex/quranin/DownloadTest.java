/*
 * Robolectric tests of downloading one surah. Each test serves the SurahTest site, opens the first
 * reciter's surah list, clicks the first row's download button and waits on the main looper. The
 * tests check four things: the saved bytes, notification and broadcasts of a normal download; the
 * whole copy of a small file; that the download screen unregisters its receiver; and that a failed
 * download can be started again from that screen.
 */
package com.valvirex.quranin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.valvirex.quranin.utils.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/** Each test has its own storage folder. */
	static File saved() {
		// Where a finished Al-Fatihah download by Abdul Basit is expected on the external storage.
		return new File(Environment.getExternalStorageDirectory(), "quranin/Abdul Basit/Al-Fatihah.mp3");
	}

	static Av_ListSurah surahs() throws Exception {
		Host.serve(SurahTest.SITE);
		// Returns once the list's subtitle reads 2 Surah or its failure view shows.
		return Host.surahs(Host.home(), "2 Surah");
	}

	static void download(Av_ListSurah surahs) {
		Host.row((ListView) surahs.findViewById(R.id.list), 0).findViewById(R.id.btnDownload).performClick();
	}

	@Test
	public void theDownloadButtonSavesTheFileWithItsNotificationAndBroadcasts() throws Exception {
		Av_ListSurah surahs = surahs();
		List<String> broadcasts = new ArrayList<String>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Records each broadcast as result:percent, using 0 or -1 when an extra is
				// missing, so the order can be asserted later.
				broadcasts.add(intent.getIntExtra(Config.KEY_DOWNLOAD_RESULT, 0) + ":" + intent.getIntExtra(Config.KEY_DOWNLOAD_PERCENT, -1));
			}
		}, new IntentFilter(Config.INTENT_FILTER_DOWNLOAD));
		download(surahs);
		// Runs looper tasks one at a time rather than until idle, so the test stops while the
		// download is still listed as running and its notification is still up.
		Host.step(() -> !QuranInApplication.getInstance().runningDownload.isEmpty());
		NotificationManager notifications = (NotificationManager) surahs.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(Av_Download.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// A redrawn row keeps showing the running download, and shows the other surah's idle button
		// once reused for it.
		ListView list = (ListView) surahs.findViewById(R.id.list);
		View row = Host.row(list, 0);
		assertEquals("Downloading...", Host.text(row, R.id.btnDownload));
		// Passing row as convertView makes the adapter reuse it for the second surah, whose button
		// must be reset to Download.
		assertEquals("Download", Host.text(list.getAdapter().getView(1 + list.getHeaderViewsCount(), row, list), R.id.btnDownload));

		Host.until(() -> "Download Al-Fatihah finished.".equals(Host.toast()));
		// The saved file must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(Host.data, "recitations/Abdul Basit/001 Al-Fatihah.mp3").toPath()), Files.readAllBytes(saved().toPath()));
		// The notification is gone once the download finishes.
		assertEquals(0, shadowOf(notifications).size());
		// The first broadcast is 1002 at 0 percent, a 1001 at 100 percent comes along the way, and
		// the last is 1000 at 100 percent.
		assertEquals("1002:0", broadcasts.get(0));
		assertTrue(broadcasts.toString(), broadcasts.contains("1001:100"));
		assertEquals("1000:100", broadcasts.get(broadcasts.size() - 1));
	}

	@Test
	public void aFileUnderOneKilobyteDownloadsWhole() throws Exception {
		Av_ListSurah surahs = surahs();
		// Overwrites the served file with 500 bytes after the list has loaded, so the download
		// gets a body under one kilobyte.
		Host.addFile("recitations/Abdul Basit/001 Al-Fatihah.mp3", 500);
		download(surahs);
		Host.until(() -> Host.toast() != null);
		assertEquals("Download Al-Fatihah finished.", Host.toast());
		// All 500 bytes must be saved.
		assertEquals(500, saved().length());
	}

	@Test
	public void theDownloadScreenReleasesItsReceiverWhenClosed() throws Exception {
		Host.serve(SurahTest.SITE);
		shadowOf(Host.home()).clickMenuItem(R.id.menu_download);
		ActivityController<Av_Download> screen = Robolectric.buildActivity(Av_Download.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// Exactly one receiver filters for the download action while the screen is up, and none
		// after it is destroyed.
		assertEquals(1, receivers());
		screen.pause().stop().destroy();
		assertEquals(0, receivers());
	}

	static int receivers() {
		// Counts registered receivers whose filter has the download action, whichever component
		// registered them.
		int count = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (receiver.getIntentFilter().hasAction(Config.INTENT_FILTER_DOWNLOAD))
				count++;
		return count;
	}

	@Test
	public void aFailedDownloadIsRedownloadedFromTheDownloadScreen() throws Exception {
		Av_ListSurah surahs = surahs();
		File file = new File(Host.data, "recitations/Abdul Basit/001 Al-Fatihah.mp3");
		byte[] bytes = Files.readAllBytes(file.toPath());
		// With the served file deleted, every attempt fails; its bytes are kept to put back later.
		file.delete();
		download(surahs);
		// Five attempts, with a pause that doubles from two seconds between them.
		Host.until(() -> "Download Al-Fatihah failed. Try again later.".equals(Host.toast()));
		// The failure is kept in the application's failed list, which the download screen shows.
		assertEquals(1, QuranInApplication.getInstance().failedDownload.size());

		shadowOf(Av_Home.getInstance()).clickMenuItem(R.id.menu_download);
		Host.next(Av_Download.class);
		View downloading = Fragment_Downloading.getInstance().getView();
		View failed = Fragment_FailedDownload.getInstance().getView();
		assertEquals("There are no downloads running.", Host.text(downloading, R.id.tvFailedConnection));
		assertEquals("Al-Fatihah", Host.text(failed, R.id.list_item_download_gagal_text1));

		// Restoring the file before the click lets the second download succeed.
		Files.write(file.toPath(), bytes);
		failed.findViewById(R.id.btn_redownload).performClick();
		// The click moves the entry at once: the failed list is empty and the downloading list
		// hides its preloader.
		assertEquals("There are no failed download.", Host.text(failed, R.id.tvFailedConnection));
		assertNull(failed.findViewById(R.id.list_item_download_gagal_text1));
		assertEquals(View.GONE, downloading.findViewById(R.id.vPreloader).getVisibility());
		// The looper waits, so the broadcasts queue up behind the written file. The row has the
		// surah's id (1) and its percent the id 1 + 1111; the start broadcast (1002) leaves the row.
		while (saved().length() != bytes.length)
			Thread.sleep(5);
		// Once the file reaches full length, a short pause gives the download's last broadcasts
		// time to be posted before the looper runs them.
		Thread.sleep(300);
		Host.step(() -> Host.text(downloading, 1112).equals("100%"));
		// The finished broadcast removes the surah's row from the downloading list.
		Host.until(() -> downloading.findViewById(1) == null);
		assertEquals("Download Al-Fatihah finished.", Host.toast());
	}
}
