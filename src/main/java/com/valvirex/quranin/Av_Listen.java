package com.valvirex.quranin;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valvirex.quranin.utils.Utils;

import java.io.IOException;

/**
 * Streams one surah from the site, with the extras that Av_ListSurah puts. One button plays and
 * pauses; the player is released when the screen closes.
 */
public class Av_Listen extends SherlockActivity {

	MediaPlayer player;
	Button btnPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_player);

		// Title, subtitle and data source of what this screen plays.
		String[] audio = getAudio();
		getSupportActionBar().setTitle(audio[0]);
		((TextView) findViewById(R.id.text)).setText(audio[0]);
		((TextView) findViewById(R.id.subtitle)).setText(audio[1]);
		btnPlay = (Button) findViewById(R.id.btnPlay);

		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				btnPlay.setText("Pause");
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
					btnPlay.setText("Play");
				} else {
					player.start();
					btnPlay.setText("Pause");
				}
			}
		});
		try {
			player.setDataSource(audio[2]);
			player.prepareAsync();
		} catch (IOException e) {
			Utils.log(e.getMessage());
		}
	}

	/**
	 * The stored listen url is a path, so the host is prefixed here.
	 */
	protected String[] getAudio() {
		return new String[] { getIntent().getStringExtra("surah_name"), getIntent().getStringExtra("reciter_name"),
				"http://quranicaudio.com" + getIntent().getStringExtra("surah_listen_url") };
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		player.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
