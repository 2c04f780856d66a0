/*
 * Shows the application's shared reciters list as a pull-to-refresh list, one row per entry, with
 * a bookmark toggle and a tap that opens Av_ListSurah for that entry. onCreateView stores the
 * instance in a static field, inflates the layout and calls initView, which wires the adapter and
 * refresh listener and then calls getReciters to draw the current data. The adapter reads
 * QuranInApplication's reciters list on every call, so that list is the only data source and
 * changes to it appear after notifyDataSetChanged. Bookmark taps change the shared entry in place
 * and persist it through ReciterDBHelper.
 */
package com.valvirex.quranin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvirex.quranin.customui.CustomTextView;
import com.valvirex.quranin.customui.PreloaderView;
import com.valvirex.quranin.utils.ReciterDBHelper;

@SuppressLint("NewApi")
public class Fm_Recitatation extends SherlockFragment{
	private View view;
	PreloaderView preloaderView;
	PullToRefreshListView lv;
	ListReciterAdapter listAdapter;
	TextView tvSubtitle;
	
	/**
	 * Holds the fragment whose view was created most recently; it is null until the first
	 * onCreateView and is not cleared here when the view goes away.
	 */
	public static Fm_Recitatation singleton;

	/**
	 * Returns that last created instance, or null if no view has been created yet, so code outside
	 * the fragment can reach it without holding a reference.
	 */
	public static Fm_Recitatation getInstance() {
		return singleton;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup c,
			Bundle savedInstanceState) {
		singleton = this;
		
		view = inflater.inflate(R.layout.screen_reciters, c, false);
		
		initView();
		
		return view;
	}

	public void initView() {
		preloaderView = (PreloaderView) view.findViewById(R.id.vPreloader);
		lv = (PullToRefreshListView) view.findViewById(R.id.lvReciters);
		
		tvSubtitle = (TextView) view.findViewById(R.id.subtitle);
		tvSubtitle.setTypeface(CustomTextView.getInstance(getActivity()).getRobotoBold());
		
		listAdapter = new ListReciterAdapter();
		lv.setAdapter(listAdapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull builds a new RetrieveTask with the key "recitation" and the
				// application context rather than the activity's.
				RetrieveTask retrieve = new RetrieveTask("recitation", getActivity().getApplicationContext());
				// From API 11 the task runs on the shared thread-pool executor, so it can run
				// alongside other AsyncTasks; older releases use execute with one empty-string
				// parameter.
				if (Build.VERSION.SDK_INT >= 11) {
					retrieve.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					retrieve.execute("");
				}
			}
		});
		
		// Draws whatever the shared list already holds; the refresh listener above only starts the
		// task and does not redraw.
		getReciters();
	}

	/**
	 * Redraws the rows, stops the preloader's progress and sets the subtitle from the adapter
	 * count, so a list of 12 entries shows "12 Reciters".
	 */
	void getReciters() {
		listAdapter.notifyDataSetChanged();
		preloaderView.stopProgress();
		tvSubtitle.setText(listAdapter.getCount()+" Reciters");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user each time its state is saved, after the base
		// class has written the bundle.
		setUserVisibleHint(true);
	}
	
	/**
	 * Rows find their entry by position in the shared list, not through getItem, which returns
	 * null, or getItemId, which is 0 for every row.
	 */
	class ListReciterAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return QuranInApplication.getInstance().reciters.size();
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
			View view;
			// A fresh row is inflated on every call and convertView is ignored, so nothing carries
			// over from a recycled row.
			view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_reciter, null);
			
			TextView tvReciter = (TextView) view.findViewById(R.id.tvReciter);
			tvReciter.setText(QuranInApplication.getInstance().reciters.get(position).getName());
			
			final ImageView btnBookmark = (ImageView) view.findViewById(R.id.btnBookmark);
			// Only the value 1 shows the selected icon; any other value shows the normal one.
			if(QuranInApplication.getInstance().reciters.get(position).getIs_bookmarked()==1){
				//selected
				btnBookmark.setImageResource(R.drawable.button_bookmark_selected);
			}else{
				//normal
				btnBookmark.setImageResource(R.drawable.button_bookmark);
			}
			btnBookmark.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 0 becomes 1 and any other value becomes 0, so a flag outside 0 and 1 is
					// reset to unbookmarked on the first tap.
					if(QuranInApplication.getInstance().reciters.get(position).getIs_bookmarked()==0){
						//bookmark
						QuranInApplication.getInstance().reciters.get(position).setIs_bookmarked(1);
						btnBookmark.setImageResource(R.drawable.button_bookmark_selected);
						
						Toast.makeText(getActivity(), QuranInApplication.getInstance().reciters.get(position).getName()+" has been added to favorites", Toast.LENGTH_SHORT).show();
					}else{
						//unbookmark
						QuranInApplication.getInstance().reciters.get(position).setIs_bookmarked(0);
						btnBookmark.setImageResource(R.drawable.button_bookmark);
						
						Toast.makeText(getActivity(), QuranInApplication.getInstance().reciters.get(position).getName()+" has been removed from favorites", Toast.LENGTH_SHORT).show();
					}
					
					// Saved after either branch, so the stored entry follows the in-memory flag
					// just set.
					ReciterDBHelper.save(QuranInApplication.getInstance().reciters.get(position));
					
				}
			});
			
			RelativeLayout itemView = (RelativeLayout) view.findViewById(R.id.itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hands the entry's url, id and name to Av_ListSurah under the reciter_url,
					// reciter_id and reciter_name keys.
					Intent i = new Intent(getActivity(), Av_ListSurah.class);
					i.putExtra("reciter_url", QuranInApplication.getInstance().reciters.get(position).getUrl());
					i.putExtra("reciter_id", QuranInApplication.getInstance().reciters.get(position).getReciter_id());
					i.putExtra("reciter_name", QuranInApplication.getInstance().reciters.get(position).getName());
					startActivity(i);					
				}
			});
			
			return view;
		}
		
	}
	
	

}
