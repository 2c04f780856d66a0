/*
 * Shows the reciters stored as bookmarked and lets the user toggle each one's bookmark or open its
 * surah list. The dataLoader runnable starts an AsyncTask that reads the rows from ReciterDBHelper
 * off the UI thread. onPostExecute then replaces bookmarkedItems, updates the subtitle and
 * preloader, and refreshes ListReciterAdapter, which reads bookmarkedItems by position on every
 * call. A bookmark tap writes the changed Reciter back through ReciterDBHelper.save, and a row tap
 * starts Av_ListSurah with that reciter's url, id and name.
 */
package com.valvirex.quranin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvirex.quranin.customui.CustomTextView;
import com.valvirex.quranin.customui.PreloaderView;
import com.valvirex.quranin.db.Reciter;
import com.valvirex.quranin.utils.ReciterDBHelper;

import java.util.ArrayList;

public class Av_Bookmarked extends SherlockActivity {
	private ArrayList<Reciter> bookmarkedItems = new ArrayList<Reciter>();
	// Read off the UI thread, then swapped into bookmarkedItems on it.
	private ArrayList<Reciter> loadedItems;
	PullToRefreshListView lv;
	PreloaderView preloaderView;
	TextView tvSubtitle;
	ListReciterAdapter listAdapter;
	/**
	 * Set to the newest instance in onCreate, so getInstance returns null until an onCreate has
	 * run.
	 */
	public static Av_Bookmarked singleton;

	public static Av_Bookmarked getInstance() {
		return singleton;
	}

	// RUNNABLES
	Runnable dataLoader = new Runnable() {

		@Override
		public void run() {
			final AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					// The spinner shows only while no rows are displayed, so running dataLoader
					// again with rows on screen leaves them visible until the new list arrives.
					if (bookmarkedItems.size() == 0) {
						preloaderView.startProgress();
					}
				}

				@Override
				protected Void doInBackground(Void... params) {
					// The list object is replaced in onPostExecute rather than filled, so the
					// adapter sees the new rows only because it reads the field on every call.
					loadedItems = ReciterDBHelper.getBookmarkedReciters();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					bookmarkedItems = loadedItems;
					// With nothing bookmarked, the subtitle is hidden and the preloader shows the
					// empty message in place of the list.
					if (bookmarkedItems.size() == 0) {
						tvSubtitle.setVisibility(View.GONE);
						preloaderView.showEmpty(
								"There are no favorited recitation yet.", "",
								false, null, 0);
					} else {
						// getCount reads the field just replaced, so it gives the loaded row
						// count, for example 3 rows gives "3 Favorited Items".
						tvSubtitle.setText(listAdapter.getCount()
								+ " Favorited Items");
						preloaderView.stopProgress();
					}

					// Called after the swap so the list redraws from the new bookmarkedItems.
					listAdapter.notifyDataSetChanged();
				}
			};
			mTask.execute();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		singleton = this;
		setContentView(R.layout.screen_reciters);

		initView();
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

	public void initView() {

		preloaderView = (PreloaderView) findViewById(R.id.vPreloader);
		lv = (PullToRefreshListView) findViewById(R.id.lvReciters);
		tvSubtitle = (TextView) findViewById(R.id.subtitle);
		tvSubtitle.setTypeface(CustomTextView.getInstance(
				getApplicationContext()).getRobotoBold());

		listAdapter = new ListReciterAdapter();
		lv.setAdapter(listAdapter);
		
		// Runs on the UI thread and only starts the task, so it has to come after listAdapter,
		// tvSubtitle and preloaderView are set, because onPreExecute and onPostExecute use them.
		dataLoader.run();
	}

	class ListReciterAdapter extends BaseAdapter {

		public ListReciterAdapter() {
		}

		@Override
		public int getCount() {
			return bookmarkedItems.size();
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

			// A fresh row is inflated on every call; convertView is not reused.
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.item_list_reciter, null);

			TextView tvReciter = (TextView) v.findViewById(R.id.tvReciter);
			tvReciter.setText(bookmarkedItems.get(position).getName());

			final ImageView btnBookmark = (ImageView) v
					.findViewById(R.id.btnBookmark);

			// Only the value 1 shows the selected icon; any other value shows the plain one.
			if (bookmarkedItems.get(position).getIs_bookmarked() == 1)
				btnBookmark.setImageResource(R.drawable.button_bookmark_selected);
			else
				btnBookmark.setImageResource(R.drawable.button_bookmark);

			btnBookmark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the flag: 0 becomes 1, and any other value becomes 0. The row stays
					// in this list; only its icon and stored flag change.
					if (bookmarkedItems.get(position).getIs_bookmarked() == 0) { // Add to Bookmark
						bookmarkedItems.get(position).setIs_bookmarked(1);
						btnBookmark
								.setImageResource(R.drawable.button_bookmark_selected);
						Toast.makeText(
								getApplicationContext(),
								bookmarkedItems.get(position).getName()
										+ " has been added to favorites",
								Toast.LENGTH_SHORT).show();
					} else { // Remove from Bookmark
						bookmarkedItems.get(position).setIs_bookmarked(0);
						btnBookmark
								.setImageResource(R.drawable.button_bookmark);
						Toast.makeText(
								getApplicationContext(),
								bookmarkedItems.get(position).getName()
										+ " has been removed from favorites",
								Toast.LENGTH_SHORT).show();
					}
					// Saves the reciter after either branch, so the stored flag matches the icon
					// just set.
					ReciterDBHelper.save(bookmarkedItems.get(position));
				}
			});

			RelativeLayout itemView = (RelativeLayout) v
					.findViewById(R.id.itemView);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent ii = new Intent(getApplicationContext(),
							Av_ListSurah.class);
					ii.putExtra("reciter_url", bookmarkedItems.get(position)
							.getUrl());
					ii.putExtra("reciter_id", bookmarkedItems.get(position)
							.getReciter_id());
					ii.putExtra("reciter_name", bookmarkedItems.get(position)
							.getName());
					startActivity(ii);
				}
			});
			return v;
		}
	}
}
