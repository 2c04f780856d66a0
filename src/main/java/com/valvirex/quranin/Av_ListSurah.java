/*
 * Shows one reciter's surahs in an expandable list and lets the user play or download each one.
 * The dataLoader runnable first reads the surahs from the local database on a background thread.
 * If none are stored, RetrieveTask fetches the reciter's page, cleans the HTML, picks table rows
 * by XPath, saves each parsed surah and appends it to the list. Every part shares the list_surah
 * field: the adapter, the row and button handlers and all the tasks index it by list position.
 * Listen and row taps open Av_Listen with the surah's extras, while Download runs DownloadTask,
 * which finds the surah's file link and hands it to DownloaderTask.
 */
package com.valvirex.quranin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.valvirex.quranin.customui.CustomTextView;
import com.valvirex.quranin.customui.PreloaderView;
import com.valvirex.quranin.db.Surah;
import com.valvirex.quranin.utils.AppVars;
import com.valvirex.quranin.utils.Config;
import com.valvirex.quranin.utils.DownloaderTask;
import com.valvirex.quranin.utils.SurahDBHelper;
import com.valvirex.quranin.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Av_ListSurah extends SherlockActivity {

	/**
	 * Set in onCreate to the most recently created instance, so getInstance returns null until the
	 * first onCreate has run.
	 */
	public static Av_ListSurah singleton;
	private ActionSlideExpandableListView list;

	ListSurahAdapter listAdapter;

	/**
	 * Backing data for the adapter and the click handlers, which all index it by list position.
	 * dataLoader replaces it with the database result, and RetrieveTask appends to it on the UI
	 * thread.
	 */
	ArrayList<Surah> list_surah = new ArrayList<Surah>();
	/**
	 * Defaults to 0 when the intent has no such extra. It is used for the database lookup and as
	 * the prefix of scraped surah ids.
	 */
	int reciter_id;
	String reciter_url, reciter_name;
	TextView tvSubtitle;

	PullToRefreshListView lv;

	public static Av_ListSurah getInstance() {
		return singleton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		singleton = this;

		reciter_name = getIntent().getStringExtra("reciter_name");
		reciter_id = getIntent().getIntExtra("reciter_id", 0);
		Utils.log("id_reciter:"+reciter_id);

		reciter_url = getIntent().getStringExtra("reciter_url");

		// Without a page path the remote list can't be fetched, so the screen is asked to close.
		if (reciter_url == null)
			finish();
		Utils.log(reciter_url);

		setContentView(R.layout.screen_surah);

		getSupportActionBar().setTitle(reciter_name);
		preloaderView = (PreloaderView) findViewById(R.id.vPreloader);
		tvSubtitle = (TextView) findViewById(R.id.subtitle);
		tvSubtitle.setTypeface(CustomTextView.getInstance(getApplicationContext()).getRobotoBold());

		list = (ActionSlideExpandableListView) findViewById(R.id.list);
		// Only the views with the two ids passed after the listener report clicks here. position
		// is the row index into list_surah.
		list.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {

			@Override
			public void onClick(View listView, View buttonview, int position) {
				if(buttonview.getId()==R.id.btnDownload)
				{
					DownloadTask getDownloadLinkTask = new DownloadTask(position,buttonview);
					// From API 11, plain execute() runs tasks one after another, so the thread
					// pool is requested explicitly. Older versions lack executeOnExecutor and use
					// execute().
					if (Build.VERSION.SDK_INT >= 11) {
						// The surah's stored download path is relative, so the host is prefixed to
						// get the page DownloadTask scrapes.
						getDownloadLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{"http://quranicaudio.com"+list_surah.get(position).getDownload_url()});
					} else {
						getDownloadLinkTask.execute(new String[]{"http://quranicaudio.com"+list_surah.get(position).getDownload_url()});
					}
				}
				else{
					// Any action other than Download, which means Listen, opens the player with
					// the same extras a row tap sends.
					Intent i = new Intent(getApplicationContext(), Av_Listen.class);
					i.putExtra("surah_index", position);
					i.putExtra("surah_name", list_surah.get(position).getName());
					i.putExtra("surah_number", list_surah.get(position).getNumber());
					i.putExtra("reciter_name", reciter_name);
					i.putExtra("surah_listen_url", list_surah.get(position).getListen_url());
					i.putExtra("surah_download_url", list_surah.get(position).getDownload_url());
					startActivity(i);
				}
			}
		}, R.id.btnDownload, R.id.btnListen);

		// Run directly on the UI thread, because AsyncTask must be created and started there. The
		// same runnable is the retry callback handed to failedConnection.
		dataLoader.run();
	}

	PreloaderView preloaderView;

	/**
	 * Two-stage load: local database first, then the remote page only when the database has
	 * nothing for this reciter.
	 */
	Runnable dataLoader=new Runnable() {
		@Override
		public void run() {
			Utils.log("sun.......");
			AsyncTask<Void, Void, Void> loaderTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					// The preloader covers the screen only when nothing is shown yet, so a reload
					// over an existing list doesn't hide it.
					if (list_surah.size() == 0) {
						preloaderView.startProgress();
					}
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Replaces the field with a new list. The adapter reads the field on every
					// call, so it sees the new list without being rebuilt.
					list_surah = SurahDBHelper.getListSurah(reciter_id);
					return null;
				}


				@Override
				protected void onPostExecute(Void result) {
					listAdapter = new ListSurahAdapter();
					// An empty result means this reciter was never cached. RetrieveTask scrapes
					// the page, stores each row and fills the list.
					if (list_surah.size() == 0) {
						Utils.log("not exist in db, get from server..");
						RetrieveTask task = new RetrieveTask(reciter_url);
						if (Build.VERSION.SDK_INT >= 11) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							task.execute();
						}

					} else {
						preloaderView.stopProgress();

						// For example, 114 stored surahs give the subtitle "114 Surah".
						tvSubtitle.setText(list_surah.size() + " Surah");
					}

					list.setAdapter(listAdapter);
				}
			};
			if (Build.VERSION.SDK_INT >= 11) {
				loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				loaderTask.execute();
			}
		}
	};

	/**
	 * Writes every surah currently in list_surah to the database off the UI thread.
	 */
	AsyncTask<Void, Void, Void> saveDBTask = new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < list_surah.size(); i++) {
				SurahDBHelper.insert(list_surah.get(i));
			}
			return null;
		}
	};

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

	/**
	 * Fetches the surah list as JSON from the app's API, which is given the page path in the url
	 * parameter. onSuccess appends the rows, then onFinish refreshes the list and saves it.
	 */
	private void getSurah(String url) {
		if (listAdapter.getCount() == 0)
			preloaderView.startProgress();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(AppVars.DEFAULT_TIMEOUT);
		String URL = AppVars.API_URL + "/scrap_reciter.php?url=" + url;
		Utils.log(URL);
		client.get(URL, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				listAdapter.notifyDataSetChanged();
				preloaderView.stopProgress();
				tvSubtitle.setText((list_surah.size()) + " Surah");

				if (Build.VERSION.SDK_INT >= 11) {
					saveDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					saveDBTask.execute();
				}


			}

			@Override
			public void onFailure(Throwable error, String content) {
				Utils.log("faol");
				// The failure view offers a retry that reruns dataLoader from the database step.
				preloaderView.failedConnection(getString(R.string.connection_failed), dataLoader);
			}

			@Override
			public void onSuccess(String response) {
				Utils.log(response);
				try {
					JSONArray json = new JSONArray(response);
					for(int i=0; i<json.length(); i++){
						JSONObject json_surah = json.optJSONObject(i);
						Surah surah = new Surah();
						// Here the id is only the array index, unlike the reciter-prefixed ids
						// RetrieveTask builds.
						surah.setSurah_id(i);
						surah.setNumber(json_surah.optInt("number"));
						surah.setName(json_surah.optString("name"));
						surah.setDownload_url(json_surah.optString("link"));
						surah.setListen_url(json_surah.optString("listen"));
						surah.setDownload_url(json_surah.optString("download"));
						surah.setReciter_id(reciter_id);
						surah.setReciter_name(reciter_name);

						list_surah.add(surah);
					}

				} catch (JSONException e) {
					Utils.log(e.getMessage() + "--");
					preloaderView.failedConnection(getString(R.string.connection_failed), dataLoader);
				} catch (Exception e) {
					Utils.log(e.getMessage() + "-bbbbbb-");
					preloaderView.failedConnection(getString(R.string.connection_failed), dataLoader);
				}
			}
		});

	}

	/**
	 * Scrapes the reciter's page in the background, turning each surah table row into a Surah that
	 * is stored at once and shown after the task ends.
	 */
	class RetrieveTask extends AsyncTask<Void, Void, Void> {

		static final String XPATH_DOWNLOAD_LINK = "/body/table/tbody/tr/td[2]/div[2]/div/div/table/tbody/tr/td/a";
		/**
		 * Selects the rows of the surah table. It depends on the page's exact nesting, and any
		 * layout change yields no rows and the failure path.
		 */
		static final String XPATH_SURAH = "/body/table/tbody/tr/td[2]/div[3]/div/div/center/table/tbody/tr";

		private static final String USER_AGENT = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:23.0) Gecko/20100101 Firefox/23.0";

		protected URL url;
		protected BufferedReader in;
		protected String word;
		private URLConnection conn;
		public String URL_STRING = "http://quranicaudio.com";

		public TagNode root;
		public Object[] surahNodes;
		ArrayList<Map<String, String>> surahs = new ArrayList<Map<String, String>>();
		ArrayList<String> surahNames = new ArrayList<String>();
		// Parsed rows wait here and reach list_surah on the UI thread, in onPostExecute.
		ArrayList<Surah> parsedSurahs = new ArrayList<Surah>();

		public RetrieveTask(String URL) {
			// reciter_url is appended to the host as is, so it must be a path relative to that
			// host.
			URL_STRING += URL;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (listAdapter.getCount() == 0)
				preloaderView.startProgress();

		}

		@Override
		protected Void doInBackground(Void... params) {
			HtmlCleaner htmlCleaner = new HtmlCleaner();

			CleanerProperties props = htmlCleaner.getProperties();
			props.setAllowHtmlInsideAttributes(false);
			props.setAllowMultiWordAttributes(true);
			props.setRecognizeUnicodeChars(true);
			props.setOmitComments(true);

			Log.d("quranic", "URLSTRING : " + URL_STRING);

			try {
				this.url = new URL(this.URL_STRING);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

			try {
				this.conn = url.openConnection();

				this.conn.setRequestProperty("User-Agent", USER_AGENT);
				conn.connect();

			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				root = htmlCleaner.clean(this.conn.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// root stays null when the fetch or the cleaning failed. Then no rows are parsed, and
			// onPostExecute sees an empty list and offers a retry.
			try {
				if (root != null)
					surahNodes = root.evaluateXPath(XPATH_SURAH);
			} catch (XPatherException e1) {
				e1.printStackTrace();
			}

			if (surahNodes != null && surahNodes.length > 0) {

				// the first row is the table header
				for (int i = 1; i < surahNodes.length; i++) {
					// Cells in order: number, name, a listen cell and a download cell. In each of
					// the last two, the second child tag holds the href.
					TagNode resultNode = (TagNode) surahNodes[i];
					List<TagNode> childs = resultNode.getChildTagList();

					// The map and surahNames collect the same row data as plain strings, next to
					// the Surah objects.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("no", childs.get(0).getText().toString());
					map.put("surah", childs.get(1).getText().toString());
					map.put("listen", childs.get(2).getChildTagList().get(1).getAttributeByName("href"));
					map.put("download", childs.get(3).getChildTagList().get(1).getAttributeByName("href"));
					surahs.add(map);
					surahNames.add(childs.get(1).getText().toString());

					Surah surah = new Surah();
					try {
						// surah id is the reciter id followed by the row index in three digits, so
						// reciter 1 row 11 and reciter 11 row 1 get different ids
						String idSurah = String.valueOf(reciter_id) + String.format("%03d", i);
						// For example, reciter 5 and row 12 give "5" + "012" = 5012. A reciter id
						// large enough that the joined digits exceed the int range makes parseInt
						// throw, and that row is skipped.
						surah.setSurah_id(Integer.parseInt(idSurah));
						// A number cell that isn't an integer throws here. The row is then neither
						// listed nor stored.
						surah.setNumber(Integer.parseInt(childs.get(0).getText().toString()));
						surah.setName(childs.get(1).getText().toString());
						surah.setListen_url(childs.get(2).getChildTagList().get(1).getAttributeByName("href"));
						surah.setDownload_url(childs.get(3).getChildTagList().get(1).getAttributeByName("href"));
						surah.setReciter_id(reciter_id);
						surah.setReciter_name(reciter_name);
						parsedSurahs.add(surah);
						// Stored from the background thread, so the next dataLoader run finds this
						// reciter in the database.
						SurahDBHelper.insert(surah);

					} catch (NumberFormatException e){
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the shared list changes only where the adapter reads it.
			list_surah.addAll(parsedSurahs);
			listAdapter.notifyDataSetChanged();
			// No rows means the fetch or the parsing failed. The retry reruns the whole
			// database-then-remote path.
			if (listAdapter.getCount() == 0)
				preloaderView.failedConnection(getString(R.string.connection_failed), dataLoader);
			else {
				preloaderView.stopProgress();

				tvSubtitle.setText(list_surah.size() + " Surah");
			}
		}
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				extras.getString(Config.KEY_ID_AUDIO);
			}
		}
	};

	/**
	 * Serves rows straight from list_surah. getItem and getItemId return placeholders, so callers
	 * must use positions with list_surah.
	 */
	class ListSurahAdapter extends BaseAdapter {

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
		public View getView(final int position, View view, ViewGroup parent) {
			View v = view;
			// A recycled row view is reused as is, and only a fresh one is inflated, without a
			// parent.
			if (v == null) {
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				v = inflater.inflate(R.layout.expandable_list_item, null);
			}

			TextView tvReciter = (TextView) v.findViewById(R.id.text);
			tvReciter.setText("[" + list_surah.get(position).getNumber() + "] " + list_surah.get(position).getName());
			Button btnDownload = (Button) v.findViewById(R.id.btnDownload);

			RelativeLayout item = (RelativeLayout) v.findViewById(R.id.item);
			// A tap on the row body opens the player with the same extras as the Listen action.
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), Av_Listen.class);
					i.putExtra("surah_index", position);
					i.putExtra("surah_name", list_surah.get(position).getName());
					i.putExtra("surah_number", list_surah.get(position).getNumber());
					i.putExtra("reciter_name", reciter_name);
					i.putExtra("surah_listen_url", list_surah.get(position).getListen_url());
					i.putExtra("surah_download_url", list_surah.get(position).getDownload_url());
					startActivity(i);

				}
			});

			// A recycled row may still show another surah's download, so the button starts idle.
			btnDownload.setText("Download");
			btnDownload.setBackgroundResource(R.drawable.button_grey);
			btnDownload.setClickable(true);
			// Marks the row busy when any running download's audio id equals this surah's id as
			// text. For example, id 5012 matches the audio id "5012".
			if( QuranInApplication.getInstance().runningDownload.size() > 0){
				for(int i=0;i<QuranInApplication.getInstance().runningDownload.size();i++){

					if ( String.valueOf(list_surah.get(position).getSurah_id()).equals(QuranInApplication.getInstance().runningDownload.get(i).getIdAudio())){
						btnDownload.setText("Downloading...");
						btnDownload.setBackgroundResource(R.drawable.button_white);
						btnDownload.setClickable(false);
					}

				}
			}

			return v;
		}

	}

	/**
	 * Fetches a surah's page, takes the href of the first node matching XPATH_DOWNLOAD_LINK and
	 * passes it to DownloaderTask.
	 */
	class DownloadTask extends AsyncTask<String, Void, String> {

		static final String XPATH_DOWNLOAD_LINK = "/body/table/tbody/tr/td[2]/div[2]/div/div/table/tbody/tr/td/a";
		int selectedItem;

		private static final String USER_AGENT = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:23.0) Gecko/20100101 Firefox/23.0";

		URL url;
		private URLConnection conn;

		public TagNode root;
		public Object[] linkNodes;

		Button selectedButton;

		/**
		 * The clicked view must be a Button, because it is cast here and restyled during the
		 * lookup.
		 */
		public DownloadTask(int item, View v) {
			selectedItem = item;
			selectedButton = (Button) v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Disabling the button during the lookup keeps a second tap from starting another task
			// for the same row.
			selectedButton.setText("Downloading...");
			selectedButton.setBackgroundResource(R.drawable.button_white);
			selectedButton.setClickable(false);

		}
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes background results
		 * visible to the UI-thread callback.
		 */
		boolean success;
		@Override
		protected String doInBackground(String... params) {
			String downloadUrl = null;
			HtmlCleaner htmlCleaner = new HtmlCleaner();

			CleanerProperties props = htmlCleaner.getProperties();
			props.setAllowHtmlInsideAttributes(false);
			props.setAllowMultiWordAttributes(true);
			props.setRecognizeUnicodeChars(true);
			props.setOmitComments(true);

			Log.d("quranic", "URLSTRING : " + params[0]);

			try {
				this.url = new URL(params[0]);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();

			}

			try {
				this.conn = url.openConnection();

				this.conn.setRequestProperty("User-Agent", USER_AGENT);
				conn.connect();
				root = htmlCleaner.clean(this.conn.getInputStream());
				linkNodes = root.evaluateXPath(XPATH_DOWNLOAD_LINK);
				// If nothing matches, indexing linkNodes[0] throws. The generic catch below turns
				// that into a failure.
				downloadUrl = ((TagNode) linkNodes[0]).getAttributeByName("href");
				Log.d("quranic", "DOWNLOAD FROM... " + downloadUrl);
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
			} catch (XPatherException e1) {
				success = false;
				e1.printStackTrace();
			}catch (Exception e){
				success = false;
			}

			// Null when any step failed or the matched link has no href.
			return downloadUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A successful lookup can still return null if the link element lacks an href. That
			// case gets its own message.
			if(success){
				if(result != null) {
					// selectedItem is read from list_surah when this runs, so the list must still
					// hold the clicked surah at that position.
					DownloaderTask goDownloadTask = new DownloaderTask(Av_ListSurah.this,
							list_surah.get(selectedItem), result);
					goDownloadTask.execute();
				}else{
					Toast.makeText(getApplicationContext(), "Failed to connect to server. Please check your network or try again", Toast.LENGTH_LONG).show();
				}

			}else{
				Toast.makeText(getApplicationContext(), "Failed to get retrieve data. Please try again later.", Toast.LENGTH_SHORT).show();
				// The button goes back to the same idle look the adapter gives rows that have no
				// running download.
				selectedButton.setText("Download");
				selectedButton.setBackgroundResource(R.drawable.button_grey);
				selectedButton.setClickable(true);
			}
		}


	}

}
