/*
 * Lists downloaded recitations as expandable groups, one group for each folder under the download
 * directory on external storage, with its .mp3 files as children. The AsyncTask clears the static
 * collections list and starts the spinner. It then runs retrieveData in the background, which
 * fills scanned. onPostExecute moves scanned into collections, the same list object that
 * AdapterKoleksi holds, and then either hides the spinner or shows the empty message. Tapping a
 * child starts Av_Player with the group and child positions as extras, and those positions index
 * into collections.
 */
package com.valvirex.quranin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valvirex.quranin.customui.CustomTextView;
import com.valvirex.quranin.customui.PreloaderView;
import com.valvirex.quranin.utils.AppVars;
import com.valvirex.quranin.utils.Audio;
import com.valvirex.quranin.utils.Config;
import com.valvirex.quranin.utils.PlaylistDirectory;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Av_Collections extends SherlockActivity {

	AdapterKoleksi adapter;

	File file, fileAudio;
	/**
	 * Static, so it outlives this activity and is shared by every instance. The adapter holds this
	 * same list object, so adding to it and calling notifyDataSetChanged is enough to refresh the
	 * view.
	 */
	public static ArrayList<PlaylistDirectory> collections = new ArrayList<PlaylistDirectory>();
	// The scan fills this off the UI thread, and onPostExecute moves it into collections.
	ArrayList<PlaylistDirectory> scanned = new ArrayList<PlaylistDirectory>();
	ExpandableListView listView;
	private PreloaderView preloaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_koleksi);
		
		preloaderView = (PreloaderView) findViewById(R.id.vPreloader);
		listView = (ExpandableListView) findViewById(R.id.screen_koleksi_listView);
		// The constructor stores the reference it is given, so the adapter and collections stay
		// the same list.
		adapter = new AdapterKoleksi(getApplicationContext(), collections);
		listView.setAdapter(adapter);

		final AsyncTask<Void, Void, Void> loadAudioTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Cleared on the UI thread before each scan, so creating the activity again does
				// not append the folders a second time.
				collections.clear();
				preloaderView.startProgress();
			}

			@Override
			protected Void doInBackground(Void... params) {
				retrieveData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Filled on the UI thread, after the background scan is done.
				collections.addAll(scanned);
				adapter.notifyDataSetChanged();
				
				// The group count reads collections, which holds the scanned folders by this point.
				if (adapter.getGroupCount() > 0) {
					preloaderView.stopProgress();
				} else {
					preloaderView.showEmpty("There are no downloaded audio", "", false, null, 0);
				}
			}
		};
		loadAudioTask.execute();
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

	void retrieveData() {
		File sdCard = Environment.getExternalStorageDirectory();
		// The scan root is the external storage directory joined with Config.DOWNLOAD_DIR.
		file = new File(sdCard + "/" + Config.DOWNLOAD_DIR);
		Log.d(AppVars.TAG, sdCard + "/" + Config.DOWNLOAD_DIR);

		if (file.exists()) {
			File[] files = file.listFiles();
			// listFiles() returns null when the path is not a readable directory
			if (files != null) {
				// Every entry in the download directory is tried as a playlist. For a plain file,
				// listFiles gives null, so listAudio stays empty and the entry is dropped at the
				// size check below.
				for (int i = 0; i < files.length; i++) {
					PlaylistDirectory Playlist = new PlaylistDirectory();
					Playlist.setJudulPlaylist(files[i].getName());
					Playlist.setLokasiPlaylist(files[i].getPath());
					ArrayList<Audio> listAudio = new ArrayList<Audio>();
					fileAudio = new File(files[i].getPath());
					if (fileAudio.exists()) {
						File[] fileAudios = fileAudio.listFiles();
						if (fileAudios != null) {
							for (int j = 0; j < fileAudios.length; j++) {
								Audio a = new Audio();
								a.setName(fileAudios[j].getName());
								// Bytes are turned into megabytes by dividing by 1048576.0 and
								// formatting with at most two decimals, for example 3670016 bytes
								// gives 3.5, shown as "3.5 MB", and 5242880 bytes gives 5.0, shown
								// as "5 MB".
								DecimalFormat df = new DecimalFormat("#.##");
								a.setFilesize(df.format(fileAudios[j].length()
										/ 1048576.0)
										+ " MB");
								a.setFilepath(fileAudios[j].getAbsolutePath());
								// The size is worked out for every entry, but only names ending
								// exactly in ".mp3" or ".MP3" are kept. A mixed case such as
								// ".Mp3" is skipped.
								if (fileAudios[j].getName().endsWith(".mp3")
										|| fileAudios[j].getName().endsWith(".MP3")) {
									listAudio.add(a);
								}
							}
							// Counts the .mp3 files added above, not every entry in the folder.
							Playlist.setJumlahAudio(listAudio.size() + " Audio");
						}
					}
					// Folders without an .mp3 never become groups, so every group the adapter sees
					// has at least one child.
					if (listAudio.size() > 0) {
						Playlist.setListAudio(listAudio);
						scanned.add(Playlist);
					}
				}
			}
		} else {
			if (!file.exists()) {
				new File(sdCard + "/" + Config.DOWNLOAD_DIR);
			}

		}

		// Registered at the end of each scan. The group and child positions are sent as
		// playlist_index and audio_index.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parentView, View childView,
					int groupPos, int childPos, long childId) {
				Intent ii = new Intent(getApplicationContext(), Av_Player.class);
				ii.putExtra("playlist_index", groupPos);
				ii.putExtra("audio_index", childPos);
				startActivity(ii);
				// Returning false reports the click as not handled by this listener.
				return false;
			}
		});
	}

	public class AdapterKoleksi extends BaseExpandableListAdapter {
		Context context;
		public ArrayList<PlaylistDirectory> listFiles = new ArrayList<PlaylistDirectory>();
		public ExpandableListView list;

		public AdapterKoleksi(Context c,
				ArrayList<PlaylistDirectory> listFiles) {
			this.context = c;
			this.listFiles = listFiles;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Throws when either position is out of range for the current collections contents.
			return this.listFiles.get(groupPosition).getListAudio().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this.listFiles.get(groupPosition).getListAudio().size();
		}

		class ChildHolder {
			public TextView audioName, audioSize;
			public ImageView audioThumb;
			public LinearLayout childRoot;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, final boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildHolder childHolder;

			// Views are inflated and looked up once for each new row. Recycled rows take their
			// ChildHolder from the view's tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_koleksi_child, null);

				childHolder = new ChildHolder();
				childHolder.childRoot = (LinearLayout) convertView
						.findViewById(R.id.list_item_koleksi_child_rootView);
				childHolder.audioName = (TextView) convertView
						.findViewById(R.id.list_item_koleksi_child_text1);
				childHolder.audioSize = (TextView) convertView
						.findViewById(R.id.list_item_koleksi_child_text2);

				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
				// Stops any animation left over from the row's earlier position before it is
				// rebound.
				childHolder.childRoot.clearAnimation();
			}

			childHolder.audioName.setTypeface(CustomTextView.getInstance(
					context).getRobotoNormal());
			childHolder.audioSize.setTypeface(CustomTextView.getInstance(
					context).getRobotoNormal());

			childHolder.audioName
					.setText((listFiles.get(groupPosition).getListAudio()
							.get(childPosition)).getName());

			childHolder.audioSize
					.setText(listFiles.get(groupPosition).getListAudio()
							.get(childPosition).getFilesize());

			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.listFiles.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.listFiles.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		class GroupHolder {
			public RelativeLayout parentRoot;
			public TextView folderName, audioNumb;
			public ImageView playlistThumb;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup groupParent) {
			GroupHolder groupViewHolder;

			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_group_koleksi, null);

				groupViewHolder = new GroupHolder();

				groupViewHolder.parentRoot = (RelativeLayout) convertView
						.findViewById(R.id.list_item_koleksi_group_rootView);
				groupViewHolder.folderName = (TextView) convertView
						.findViewById(R.id.list_item_koleksi_group_text1);
				groupViewHolder.audioNumb = (TextView) convertView
						.findViewById(R.id.list_item_koleksi_group_text2);
				groupViewHolder.playlistThumb = (ImageView) convertView
						.findViewById(R.id.list_item_koleksi_group_image);

				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupHolder) convertView.getTag();
			}

			// The group title is the folder name, and the second line is the count string set
			// during the scan, such as "4 Audio".
			groupViewHolder.folderName.setText(listFiles.get(groupPosition)
					.getJudulPlaylist());
			groupViewHolder.audioNumb.setText(listFiles.get(groupPosition)
					.getJumlahAudio());

			// Load images
			groupViewHolder.playlistThumb.setImageDrawable(context
					.getResources().getDrawable(R.drawable.bg_dialog1));

			groupViewHolder
					.folderName
					.setTypeface(CustomTextView.getInstance(context)
							.getRobotoBold());

			groupViewHolder.audioNumb.setTypeface(CustomTextView.getInstance(
					context).getRobotoNormal());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Opens the file in an external app through ACTION_VIEW, with the MIME type looked up from the
	 * extension. If no app can handle it, the exception is caught and nothing happens.
	 */
	private void openFile(String filePath, String extension) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(filePath);

		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension(extension);

		intent.setDataAndType(Uri.fromFile(file), type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}
	}
}
