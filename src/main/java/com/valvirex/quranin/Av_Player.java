/*
 * Shows a file from the shared Av_Collections.collections list on Av_Listen's screen. Only
 * getAudio changes: it returns the audio name as title, the playlist title as subtitle and the
 * file path as the player's source.
 */
package com.valvirex.quranin;

import com.valvirex.quranin.utils.Audio;
import com.valvirex.quranin.utils.PlaylistDirectory;

/**
 * Plays a downloaded file, picked by playlist_index and audio_index in Av_Collections.collections.
 */
public class Av_Player extends Av_Listen {

	@Override
	protected String[] getAudio() {
		PlaylistDirectory playlist = Av_Collections.collections.get(getIntent().getIntExtra("playlist_index", 0));
		Audio audio = playlist.getListAudio().get(getIntent().getIntExtra("audio_index", 0));
		return new String[] { audio.getName(), playlist.getJudulPlaylist(), audio.getFilepath() };
	}
}
