/*
 * Lists the downloads held in the application's shared failed list and lets the user restart any
 * of them. onCreateView publishes the fragment through a static instance and calls refresh, which
 * clears the container and inflates one row per failed task, or shows an empty notice when there
 * are none. A row's button starts a new download task for the same surah and URL, drops the entry,
 * and redraws both this screen and the downloading screen.
 */
package com.valvirex.quranin;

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
import com.valvirex.quranin.utils.DownloaderTask;

import java.util.ArrayList;

import org.json.JSONArray;

public class Fragment_FailedDownload extends SherlockFragment {
	View footerView;
	TextView tvFooterView;
	ProgressBar progressBarFooter;
	PreloaderView preloaderView;
	TextView tvRetrieveStatus;
	Button btnRetry;
	LinearLayout vContainer;
	private View view;
	JSONArray jAr_tempat;
	/**
	 * Set on each onCreateView, so getInstance returns null until the view first exists and
	 * afterwards returns the latest instance.
	 */
	public static Fragment_FailedDownload singleton;
	PullToRefreshListView listView;
	AdapterDownload adapter;
	int page = 1;
	ArrayList<Surah> list_surah = new ArrayList<Surah>();
	boolean loadingMore=false;
	boolean isFirstLoading=true;
	boolean isOnloading=false;
	
	public static Fragment_FailedDownload getInstance(){
		return singleton;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		singleton=this;
		view = inflater.inflate(R.layout.screen_downloadprocess, container,
				false);
		initView(view);
        return view;
	}
	
	private void initView(View view) {
		preloaderView=(PreloaderView) view.findViewById(R.id.vPreloader);
		vContainer=(LinearLayout) view.findViewById(R.id.screen_downloadprocess_itemContainer);
		refresh();
	}
	
	/**
	 * Needs onCreateView to have run, since it uses the container and preloader found there;
	 * calling it repeatedly is harmless because the container is emptied before rows are added
	 * again.
	 */
	public void refresh(){
		vContainer.removeAllViews();
		if(QuranInApplication.getInstance().failedDownload.size()>0){
			preloaderView.setVisibility(View.GONE);
			for (int i = 0; i < QuranInApplication.getInstance().failedDownload.size(); i++) {
				final DownloaderTask failedDownload = QuranInApplication.getInstance().failedDownload.get(i);
				View child = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_downloadgagal, null);
				child.setId(failedDownload.getSurah().getSurah_id());
				TextView tvNamaAudio=(TextView)child.findViewById(R.id.list_item_download_gagal_text1);
				tvNamaAudio.setText(failedDownload.getSurah().getName());
				// Captured per row and valid only because every removal rebuilds the list: with
				// three failed entries, retrying the middle one leaves two rows indexed 0 and 1.
				final int index=i;
				Button btnRedownload=(Button)child.findViewById(R.id.btn_redownload);
				btnRedownload.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The retry is a fresh task built from the failed task's surah and
						// download URL; the failed task object itself is not executed again.
						DownloaderTask task=new DownloaderTask(getActivity(), failedDownload.getSurah(),failedDownload.downloadUrl);
						task.execute();
						// Order matters: remove the entry, rebuild this list so the remaining rows
						// get fresh indices, then update the downloading screen through its static
						// instance, once that screen has been created.
						QuranInApplication.getInstance().failedDownload.remove(index);
						refresh();
						if (Fragment_Downloading.getInstance() != null)
							Fragment_Downloading.getInstance().refresh();
					}
				});
				vContainer.addView(child);
			}
		}else{
			// With nothing failed, the preloader area shows an empty notice in place of rows.
			preloaderView.setVisibility(View.VISIBLE);
			preloaderView.showEmpty("There are no failed download.", "", false, null, 0);
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After the state is saved, the fragment is marked as visible to the user again.
        setUserVisibleHint(true);
    }
	
	/**
	 * Shows list_surah as "[number] name" rows, reusing a recycled row view when the list supplies
	 * one instead of inflating a new one.
	 */
	class AdapterDownload extends BaseAdapter {
		public AdapterDownload() {
		}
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
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_list_reciter, null);
			}

			TextView tvReciter = (TextView) view.findViewById(R.id.tvReciter);
			tvReciter.setText("[" + list_surah.get(position).getNumber() + "] "
					+ list_surah.get(position).getName());

			RelativeLayout itemView = (RelativeLayout) view
					.findViewById(R.id.itemView);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			return view;
		}
	}
}
