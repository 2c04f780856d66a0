/*
 * Lists the downloads held in QuranInApplication's runningDownload as rows in a LinearLayout and
 * keeps their percentages current from broadcasts. refresh builds one row per running task, giving
 * the row the surah id as its view id and its percent text that id plus PROGRESS_ID_OFFSET. A
 * BroadcastReceiver, registered while the view exists, uses those ids to update a row's percent on
 * progress messages and to remove the row on any finishing message, then asks
 * Fragment_FailedDownload to refresh. A static field exposes the latest instance, and
 * AdapterDownload can render list_surah entries as "[number] name" rows.
 */
package com.valvirex.quranin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvirex.quranin.customui.PreloaderView;
import com.valvirex.quranin.db.Surah;
import com.valvirex.quranin.utils.Config;
import com.valvirex.quranin.utils.DownloaderTask;

import java.util.ArrayList;

import org.json.JSONArray;

public class Fragment_Downloading extends SherlockFragment {

	/**
	 * Set to the fragment whose view was created most recently; null until then and not cleared in
	 * onDestroyView.
	 */
	public static Fragment_Downloading singleton;
	
	/**
	 * Returns that instance, or null if no view has been created yet.
	 */
	public static Fragment_Downloading getInstance() {
		return singleton;
	}
	
	
	private View view;
	LinearLayout vContainer;
	// progress text views get the surah id plus this offset as their view id
	private final static int PROGRESS_ID_OFFSET = 1111;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup c,
			Bundle savedInstanceState) {
		singleton = this;
		
		view = inflater.inflate(R.layout.screen_downloadprocess, c, false);
		
		initView(view);
		
		// Registered with the activity using the filter field; onDestroyView unregisters it from
		// the same activity.
		getActivity().registerReceiver(downloadReceiver, filter);
		
		return view;
	}

	/**
	 * The receiver registered with the view goes with it, so a recreated view doesn't add a second.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so it must stay paired with the register in onCreateView.
		getActivity().unregisterReceiver(downloadReceiver);
	}

	PreloaderView preloaderView;
	int page = 1;
	ProgressBar progressBarFooter;
	AdapterDownload adapter;
	PullToRefreshListView listView;
	ArrayList<Surah> list_surah = new ArrayList<Surah>();
	boolean loadingMore = false;
	boolean isFirstLoading = true;
	boolean isOnloading = false;
	Button btnRetry;
	View footerView;
	JSONArray jAr_tempat;
	TextView tvFooterView;
	TextView tvRetrieveStatus;
	
	private void initView(View view) {
		refresh();
	}
	
	/**
	 * Rebuilds the container from runningDownload. Existing rows are cleared only when at least
	 * one download is running, and the empty message is hidden; otherwise it is shown over them.
	 */
	public void refresh(){
		// Looks the views up from the view field, which onCreateView sets, so refresh needs the
		// view to have been created first.
		preloaderView = (PreloaderView) view.findViewById(R.id.vPreloader);
		
		vContainer = (LinearLayout) view.findViewById(R.id.screen_downloadprocess_itemContainer);
		
		if(QuranInApplication.getInstance().runningDownload.size() > 0){
		
			preloaderView.setVisibility(View.GONE);
			// Clears the old rows before rebuilding, so a task that is still running appears once
			// rather than twice.
			vContainer.removeAllViews();
			
			// Rows follow the order of runningDownload, one per task.
			for(int i=0; i < QuranInApplication.getInstance().runningDownload.size(); i++){
				DownloaderTask downloading = QuranInApplication.getInstance().runningDownload.get(i);
				View child = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_downloadprocess, null);
				// The row takes the surah id as its view id, so the receiver can remove it with
				// findViewById when the download finishes.
				child.setId(downloading.getSurah().getSurah_id());
				
				TextView tvNamaAudio = (TextView) child.findViewById(R.id.list_item_downloadprocess_text1);
				tvNamaAudio.setText(downloading.getSurah().getName());
				
				TextView tvProgress = (TextView) child.findViewById(R.id.list_item_downloadprocess_txtPercent);
				// Starts from the task's current percent, so a row built mid-download does not
				// show zero until the next broadcast.
				tvProgress.setText(downloading.getDownloadProgress()+"%");
				// Surah 36, for example, gets row id 36 and percent id 36 + 1111 = 1147, the id
				// the receiver looks up for progress.
				tvProgress.setId(downloading.getSurah().getSurah_id() + PROGRESS_ID_OFFSET);
				
				
				RelativeLayout itemView = (RelativeLayout) child.findViewById(R.id.list_item_downloadprocess_itemView);
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
				
				vContainer.addView(child);
			}
		
		}else{
			preloaderView.setVisibility(View.VISIBLE);
			// Shown over the container; rows from an earlier call are not removed on this path.
			preloaderView.showEmpty("There are no downloads running.", "", false, null, 0);
		}
		
		
	}
	
	
	
	/**
	 * Adapter over list_surah that draws each entry into the reciter row layout; its row-click
	 * listener does nothing.
	 */
	class AdapterDownload extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list_surah.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_reciter, null);
			}
			
			TextView tvReciter = (TextView) view.findViewById(R.id.tvReciter);
			// An entry numbered 2 with the name Al-Baqarah is shown as "[2] Al-Baqarah".
			tvReciter.setText("["+list_surah.get(position).getNumber() + "] "+list_surah.get(position).getName());
			
			
			RelativeLayout itemView = (RelativeLayout) view.findViewById(R.id.itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
					
			return view;
		}

	}
	
	/**
	 * Only broadcasts with the Config.INTENT_FILTER_DOWNLOAD action reach this receiver.
	 */
	IntentFilter filter = new IntentFilter(Config.INTENT_FILTER_DOWNLOAD);
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without extras are dropped.
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String id = extras.getString(Config.KEY_ID_AUDIO);
				// Bundle.getInt returns 0 for a missing key, so an absent percent or result code
				// reads as 0.
				int percent = extras.getInt(Config.KEY_DOWNLOAD_PERCENT);
				int resultCode = extras.getInt(Config.KEY_DOWNLOAD_RESULT);
				
				// A missing, empty or non-numeric audio id is ignored.
				if(id!=null && !id.equals("")){
					int surahId;
					try {
						// The id is trimmed before parsing, so " 7 " gives surah 7.
						surahId = Integer.parseInt(id.trim());
					} catch (NumberFormatException e) {
						return;
					}
					// ONPROGRESS is a progress update and ONPREPARE the start of a download; any
					// other result code ends that row.
					if (resultCode == Config.MESSAGE_DOWNLOAD_ONPROGRESS) {
						// Finds the percent text by surah id plus the offset; for a download with
						// no row this is null and the instanceof check skips it.
						View progressView = view.findViewById(surahId + PROGRESS_ID_OFFSET);
						if (progressView instanceof TextView) {
							TextView tvProgress = (TextView) progressView;
							tvProgress.setText(percent + "%");
							// Makes the percent text visible in case the row layout starts with it
							// hidden.
							tvProgress.setVisibility(View.VISIBLE);
						}
					}else if (resultCode != Config.MESSAGE_DOWNLOAD_ONPREPARE){
						View rem = view.findViewById(surahId);
						// Only a row that is a direct child of the container is removed, so
						// another view in the layout that shares the id is left alone.
						if (rem != null && rem.getParent() == vContainer) {
							vContainer.removeView(rem);
						}
						// Skipped when Fragment_FailedDownload.getInstance() returns null.
						if (Fragment_FailedDownload.getInstance() != null) {
							Fragment_FailedDownload.getInstance().refresh();
						}
					}
				}
			}
		}
	};
	
}
