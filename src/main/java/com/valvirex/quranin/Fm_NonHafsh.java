/*
 * Fragment that lists the non_hafsh reciters held on the application object, with a count
 * subtitle, per-row bookmark toggling and opening of a reciter's surah list. onCreateView records
 * the instance in a static field, inflates the layout and calls initView. initView wires the
 * adapter and a pull-to-refresh handler, then refreshes the display through getReciters. The
 * adapter reads the shared list on every call, so code that changes that list and then calls
 * getReciters through getInstance updates both the rows and the count.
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

/**
 * fragment class to show list of non-hafsh list of reciters
 */
@SuppressLint("NewApi")
public class Fm_NonHafsh extends SherlockFragment {
	private View view;
	PullToRefreshListView lv;
	ListReciterAdapter listAdapter;
	PreloaderView preloaderView;
	TextView tvSubtitle;
	/**
	 * Holds the fragment whose view was created most recently; it is null until onCreateView first
	 * runs, so callers of getInstance must handle null.
	 */
	public static Fm_NonHafsh singleton = null;

	public static Fm_NonHafsh getInstance() {
		return singleton;
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		singleton = this;
		// attachToRoot is false because the container adds the returned view itself.
		view = inflater.inflate(R.layout.screen_reciters, container, false);
		initView();
		return view;
	}

	/**
	 * initiate all view elements and set data to display into listview
	 */
	public void initView() {
		preloaderView = (PreloaderView) view.findViewById(R.id.vPreloader);
		lv = (PullToRefreshListView) view.findViewById(R.id.lvReciters);
		tvSubtitle = (TextView) view.findViewById(R.id.subtitle);
		tvSubtitle.setTypeface(CustomTextView.getInstance(getActivity())
				.getRobotoBold());
		listAdapter = new ListReciterAdapter();
		lv.setAdapter(listAdapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Builds a task with the "recitation" key and the application context, run on the
				// thread pool from API 11 and with execute() before that.
				RetrieveTask dataload = new RetrieveTask(
						"recitation", getActivity()
								.getApplicationContext());
				if (Build.VERSION.SDK_INT >= 11)
					dataload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] {});
				else {
					dataload.execute(new String[] { "" });
				}
			}
		});
		getReciters();
	}

	/**
	 * refresh the listview with the non_hafs data and show the reciter count
	 */
	void getReciters() {
		// The adapter keeps no copy, so notifying it re-reads the current shared list; the
		// subtitle then shows its size, for example 12 entries gives "12 Reciters".
		listAdapter.notifyDataSetChanged();
		preloaderView.stopProgress();
		tvSubtitle.setText(listAdapter.getCount() + " Reciters");
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockFragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	/**
	 * custom adapter to binding data to listview
	 */
	class ListReciterAdapter extends BaseAdapter {

		public ListReciterAdapter() {
		}

		@Override
		public int getCount() {
			// The count comes from the shared list each time; ListView requires any change to that
			// list to be followed by notifyDataSetChanged on the main thread.
			return QuranInApplication.getInstance().non_hafsh.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so no view state
			// carries over between rows.
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_list_reciter, null);
			TextView tvReciter = (TextView) convertView
					.findViewById(R.id.tvReciter);
			tvReciter
					.setText(QuranInApplication.getInstance().non_hafsh.get(position).getName());

			final ImageView btnBookmark = (ImageView) convertView
					.findViewById(R.id.btnBookmark);
			// The icon reflects the item's stored bookmark flag of 0 or 1.
			if (QuranInApplication.getInstance().non_hafsh.get(position)
					.getIs_bookmarked() == 1) {
				btnBookmark.setImageResource(R.drawable.button_bookmark_selected);
			} else {
				btnBookmark.setImageResource(R.drawable.button_bookmark);
			}
			btnBookmark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the flag between 0 and 1 and updates the icon and toast to match; the
					// item is looked up by position at click time, so the change applies to
					// whatever item holds that position then.
					if (QuranInApplication.getInstance().non_hafsh.get(position).getIs_bookmarked() == 0) {
						QuranInApplication.getInstance().non_hafsh.get(position).setIs_bookmarked(1);
						btnBookmark
								.setImageResource(R.drawable.button_bookmark_selected);
						Toast.makeText(
								getActivity(),
								QuranInApplication.getInstance().non_hafsh.get(position).getName()
										+ " has been added to favorites", Toast.LENGTH_SHORT)
								.show();
					} else {
						QuranInApplication.getInstance().non_hafsh.get(position).setIs_bookmarked(0);
						btnBookmark.setImageResource(R.drawable.button_bookmark);
						Toast.makeText(
								getActivity(),
								QuranInApplication.getInstance().non_hafsh.get(position).getName()
										+ " has been removed from favorites", Toast.LENGTH_SHORT)
								.show();
					}
					// Saved after either branch so the database keeps the new flag for the next
					// load.
					ReciterDBHelper.save(QuranInApplication.getInstance().non_hafsh.get(position));
				
				}
			});
			RelativeLayout itemView = (RelativeLayout) convertView
					.findViewById(R.id.itemView);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							Av_ListSurah.class);
					// Av_ListSurah receives the url, id and name as extras under these keys.
					intent.putExtra("reciter_url", QuranInApplication.getInstance().non_hafsh.get(position)
							.getUrl());
					intent.putExtra("reciter_id", QuranInApplication.getInstance().non_hafsh.get(position).getReciter_id());
					intent.putExtra("reciter_name", QuranInApplication.getInstance().non_hafsh.get(position).getName());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
}
