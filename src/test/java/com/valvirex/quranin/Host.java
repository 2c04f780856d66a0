package com.valvirex.quranin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.QuranicAudioSite;
import stubs.StartApp;

/**
 * The host's part of the tests: the stand-in site on a data folder that a test makes, a mounted
 * storage, starting screens as Android would, and running the main looper until work is done.
 */
class Host {

	static File data;
	static QuranicAudioSite site;

	/** Makes a data folder with the given "section/reciter/001 Name.mp3" files and serves it. */
	static void serve(String... files) throws IOException {
		data = Files.createTempDirectory("site").toFile();
		for (String file : files)
			addFile(file, 3000);
		site = new QuranicAudioSite(data);
		site.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void addFile(String path, int size) throws IOException {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++)
			bytes[i] = (byte) (i * 7 + path.length());
		Files.write(file.toPath(), bytes);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the app asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
		return start(screen, intent);
	}

	static void until(BooleanSupplier condition) {
		try {
			StartApp.until(condition);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app at its launcher screen and returns the home screen that it opens. */
	static Av_Home home() {
		start(Av_Splash.class, null);
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(Av_Home.class);
	}

	/** The list of a home tab. */
	static ListView tab(Av_Home home, int tab) {
		return ((PullToRefreshListView) StartApp.tabView(home, tab).findViewById(R.id.lvReciters)).getRefreshableView();
	}

	/** The row that a list shows at a position, past its header rows. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Runs the main looper's tasks one at a time until the condition holds. */
	static void step(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** Opens the surah list of the first reciter on the Recitations tab and waits for its rows. */
	static Av_ListSurah surahs(Av_Home home, String subtitle) {
		return surahs(home, 0, subtitle);
	}

	static Av_ListSurah surahs(Av_Home home, int reciter, String subtitle) {
		row(tab(home, 0), reciter).findViewById(R.id.itemView).performClick();
		Av_ListSurah surahs = next(Av_ListSurah.class);
		until(() -> text(surahs.findViewById(android.R.id.content), R.id.subtitle).equals(subtitle)
				|| surahs.findViewById(R.id.vFailedConnection).getVisibility() == View.VISIBLE);
		return surahs;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
