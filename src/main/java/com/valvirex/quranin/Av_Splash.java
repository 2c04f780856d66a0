/*
 * Shows the splash layout while making sure the four reciter lists on the application object are
 * filled before the home screen opens. onCreate checks the database first. When any of the four
 * lists comes back empty, RetrieveTask downloads a web page off the main thread and picks rows out
 * of it with XPath. It turns each row into a Reciter that is added to the matching shared list and
 * saved, and on success it starts Av_Home and finishes this activity. getDataFromServer is a
 * separate path that fills the same lists and the database from a bundled JSON asset.
 */
package com.valvirex.quranin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valvirex.quranin.db.Reciter;
import com.valvirex.quranin.utils.AppVars;
import com.valvirex.quranin.utils.ReciterDBHelper;
import com.valvirex.quranin.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * simple activity (with single layout to display splash screen)
 */
@SuppressLint("NewApi")
public class Av_Splash extends Activity {
	/**
	 * Holds each line from the asset while reading, then the whole joined JSON text; the loop's
	 * final read leaves it null until the join overwrites it.
	 */
	private String txt_json_reciter = "";

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_splash);
		// The database reads run synchronously on the main thread; only the network fallback moves
		// work to a background thread.
		getDataFromDatabase();
	}

	/**
	 * get data (arraylist of object) from database
	 */
	public void getDataFromDatabase() {
		// The four lists live on the application object so the fragments can read them. They are
		// set straight to the database results below.
		QuranInApplication.getInstance().reciters = ReciterDBHelper.getRecitations();
		QuranInApplication.getInstance().tarawehs = ReciterDBHelper.getTaraweehs();
		QuranInApplication.getInstance().non_hafsh = ReciterDBHelper.getNonHafsh();
		QuranInApplication.getInstance().with_trans = ReciterDBHelper.getWithTranslations();
		// One empty category is enough to trigger a fetch even when the other three loaded; for
		// example counts of 40, 10, 0 and 5 still go to the network.
		if ((QuranInApplication.getInstance().reciters.size() == 0) || (QuranInApplication.getInstance().tarawehs.size() == 0) || (QuranInApplication.getInstance().non_hafsh.size() == 0) || (QuranInApplication.getInstance().with_trans.size() == 0)) {
			Utils.log("not exist in db. get from server");
			RetrieveTask dataload = new RetrieveTask();
			// From API 11 a plain execute() runs tasks one after another on one shared thread, so
			// the thread pool executor is named to run in parallel; older versions use execute().
			if (Build.VERSION.SDK_INT >= 11)
				dataload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] {});
			else {
				dataload.execute(new String[] { "" });
			}
		} else {
			Utils.log("exist in db");
			// All four lists are non-empty, so the splash goes straight to the home screen and
			// finish() takes it off the back stack.
			startActivity(new Intent(getApplicationContext(), Av_Home.class));
			finish();
		}
	}

	/**
	 * get data (arraylist of object) from the bundled json asset file
	 */
	public void getDataFromServer () {
		try {
			try {
				StringBuilder buf = new StringBuilder();
				InputStream json = getAssets().open("reciters.json");
				BufferedReader in =
						new BufferedReader(new InputStreamReader(json));
				// readLine strips line endings, so the JSON is joined into one line; JSON needs no
				// whitespace between tokens, so parsing is unaffected.
				while ((txt_json_reciter = in.readLine()) != null) {
					buf.append(txt_json_reciter);
				}

				txt_json_reciter = buf.toString();
				in.close();
				// parse json
				JSONObject jsonObjectData = new JSONObject(txt_json_reciter);

				// parse reciters
				JSONArray jsonArrayReciters = jsonObjectData.optJSONArray("reciters");
				// Each category list is cleared before filling, so its entries replace what the
				// database load put there rather than adding to it.
				QuranInApplication.getInstance().reciters.clear();
				for (int i = 0; i < jsonArrayReciters.length(); i++) {
					JSONObject jsonObjectReciter = jsonArrayReciters.getJSONObject(i);
					Reciter reciter = new Reciter();
					// Ids run on across categories: reciters take 0 to n-1, and each later
					// category starts after the combined counts of the arrays parsed before it.
					reciter.setReciter_id(i);
					reciter.setName(jsonObjectReciter.optString("name"));
					reciter.setUrl(jsonObjectReciter.optString("url"));
					reciter.setTag(AppVars.TAG_RECITATION);
					reciter.setIs_bookmarked(0);
					QuranInApplication.getInstance().reciters.add(reciter);
					// Each entry is saved as soon as it is built, so an exception partway through
					// leaves the earlier entries in both the list and the database.
					ReciterDBHelper.save(reciter);
				}

				// parse tarawehs
				JSONArray jsonArrayTarawehs = jsonObjectData.optJSONArray("tarawehs");
				QuranInApplication.getInstance().tarawehs.clear();
				for (int i = 0; i < jsonArrayTarawehs.length(); i++) {
					JSONObject jsonObjectTaraweh = jsonArrayTarawehs.getJSONObject(i);
					Reciter reciter = new Reciter();
					reciter.setReciter_id(jsonArrayReciters.length() + i);
					reciter.setName(jsonObjectTaraweh.optString("name"));
					reciter.setUrl(jsonObjectTaraweh.optString("url"));
					reciter.setTag(AppVars.TAG_TARAWEHS);
					reciter.setIs_bookmarked(0);
					QuranInApplication.getInstance().tarawehs.add(reciter);
					ReciterDBHelper.save(reciter);
				}

				// parse non_hafs
				JSONArray jsonArrayNonHafsh = jsonObjectData.optJSONArray("non_hafs");
				QuranInApplication.getInstance().non_hafsh.clear();
				for (int i = 0; i < jsonArrayNonHafsh.length(); i++) {
					JSONObject jsonObjectNonHafsh = jsonArrayNonHafsh.getJSONObject(i);
					Reciter reciter = new Reciter();
					// Example: with 3 reciters and 2 tarawehs, the first non_hafs entry gets id 3
					// + 2 + 0 = 5.
					reciter.setReciter_id(jsonArrayReciters.length() + jsonArrayTarawehs.length() + i);
					reciter.setName(jsonObjectNonHafsh.optString("name"));
					reciter.setUrl(jsonObjectNonHafsh.optString("url"));
					reciter.setTag(AppVars.TAG_NONHAFSH);
					reciter.setIs_bookmarked(0);
					QuranInApplication.getInstance().non_hafsh.add(reciter);
					ReciterDBHelper.save(reciter);
				}

				// parse with_translations
				JSONArray jsonArrayWithTrans = jsonObjectData.optJSONArray("with_translations");
				QuranInApplication.getInstance().with_trans.clear();
				for (int i = 0; i < jsonArrayWithTrans.length(); i++) {
					JSONObject jsonObjectWithTrans = jsonArrayWithTrans.getJSONObject(i);
					Reciter reciter = new Reciter();
					reciter.setReciter_id(jsonArrayReciters.length() + jsonArrayTarawehs.length() + jsonArrayNonHafsh.length() + i);
					reciter.setName(jsonObjectWithTrans.optString("name"));
					reciter.setUrl(jsonObjectWithTrans.optString("url"));
					reciter.setTag(AppVars.TAG_WITHTRANS);
					reciter.setIs_bookmarked(0);
					QuranInApplication.getInstance().with_trans.add(reciter);
					ReciterDBHelper.save(reciter);
				}
			} catch (IOException e) {
				// A missing or unreadable asset is only printed; the lists keep whatever was added
				// before the failure.
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			Log.d(AppVars.TAG, e1.getMessage());
			e1.printStackTrace();
		} catch (Exception e) {
			Log.d(AppVars.TAG, e.getMessage());
		}
	}

	/**
	 * get data (arraylist of object) from server
	 */
	class RetrieveTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Sent as the User-Agent request header before connecting.
		 */
		private static final String USER_AGENT = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:23.0) Gecko/20100101 Firefox/23.0";
		/**
		 * The single page that is downloaded; all four XPath expressions below are evaluated
		 * against its cleaned tree.
		 */
		public static final String URL_STRING = "http://quranicaudio.com/";
		protected BufferedReader in;
		protected String word;
		private URLConnection conn;
		protected URL url;
		/**
		 * Cleaned tree of the whole page; a failed download or a null tree makes doInBackground
		 * return false.
		 */
		public TagNode root;
		public Object[] reciterNodes;
		public Object[] tarawehNodes;
		public Object[] nonHafsNodes;
		public Object[] translationNodes;
		/**
		 * The reciter and taraweh paths select table rows whose cells each hold a link, while the
		 * non-hafs and translation paths select the a elements themselves.
		 */
		static final String XPATH_RECITER = "/body/table/tbody/tr/td[2]/div[2]/div/div[2]/div[2]/table/tbody/tr";
		static final String XPATH_TARAWEHS = "/body/table/tbody/tr/td[2]/div[2]/div/div[2]/div[5]/table/tbody/tr";
		static final String XPATH_NONHAFS = "/body/table/tbody/tr/td[2]/div[2]/div/div[2]/div[8]/a";
		static final String XPATH_TRANSLATIONS = "/body/table/tbody/tr/td[2]/div[2]/div/div[2]/div[11]/a";
		ArrayList<Map<String, String>> reciters = new ArrayList<Map<String, String>>();
		ArrayList<String> toWords = new ArrayList<String>();
		ArrayList<Map<String, String>> translations = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> nonHafs = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> tarawehs = new ArrayList<Map<String, String>>();
		/**
		 * One counter numbers every Reciter in the order it is created, across all four
		 * categories, so ids stay unique within a run; it starts at 0 for each new task object.
		 */
		private int idIncrementer = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(final String... strings) {
			reciters.clear();
			toWords.clear();
			tarawehs.clear();
			translations.clear();
			nonHafs.clear();
			HtmlCleaner htmlCleaner = new HtmlCleaner();

			CleanerProperties props = htmlCleaner.getProperties();
			// Comments are dropped and unicode entities are turned into characters, so getText()
			// yields readable names.
			props.setAllowHtmlInsideAttributes(false);
			props.setAllowMultiWordAttributes(true);
			props.setRecognizeUnicodeChars(true);
			props.setOmitComments(true);

			Log.d(AppVars.TAG, "URLSTRING : " + URL_STRING);
			try {
				url = new URL(URL_STRING);
			} catch (MalformedURLException e) {

				e.printStackTrace();
				return false;
			}

			try {
				conn = url.openConnection();

				conn.setRequestProperty("User-Agent", USER_AGENT);
				conn.connect();
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
			try {
				// The response is parsed straight from the connection stream; a read failure
				// returns false, so onPostExecute shows the network toast.
				root = htmlCleaner.clean(conn.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			if (root == null) {
				return false;
			}
			try {
				// Each call returns an array of matches, which is empty when the page no longer
				// has an element at that path.
				reciterNodes = root.evaluateXPath(XPATH_RECITER);
				tarawehNodes = root.evaluateXPath(XPATH_TARAWEHS);
				nonHafsNodes = root.evaluateXPath(XPATH_NONHAFS);
				translationNodes = root.evaluateXPath(XPATH_TRANSLATIONS);

			} catch (XPatherException e) {

				e.printStackTrace();
			}
			if (reciterNodes.length > 0) {
				// A fetch also runs when only one category is empty, so each list and the stored
				// reciters are replaced, not added to.
				QuranInApplication.getInstance().reciters.clear();
				// ReciterDBHelper.clear() runs only here, so when no reciter rows match,
				// previously stored entries stay and entries from the other categories are saved
				// alongside them.
				ReciterDBHelper.clear();
				// Starts at 1, so the first matched row is never stored. A row's first cell
				// becomes a reciter, and a second cell, when present, becomes another with the
				// next id; for example a two-cell row at counter 4 yields ids 4 and 5.
				for (int i = 1; i < reciterNodes.length; i++) {
					TagNode tagNode = (TagNode) reciterNodes[i];
					List<TagNode> childs = tagNode.getChildTagList();
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", childs.get(0).getText().toString());
					// name is the cell's text and url is the href of the cell's first child
					// element.
					map.put("url",
							childs.get(0).getChildTagList().get(0)
									.getAttributeByName("href"));
					Reciter reciter = new Reciter();
					reciter.setReciter_id(idIncrementer);
					reciter.setName(childs.get(0).getText().toString());
					reciter.setUrl(childs.get(0).getChildTagList().get(0)
							.getAttributeByName("href"));
					reciter.setTag(AppVars.TAG_RECITATION);
					reciter.setIs_bookmarked(0);
					QuranInApplication.getInstance().reciters.add(reciter);
					ReciterDBHelper.save(reciter);
					idIncrementer++;
					if (childs.size() > 1) {
						Utils.log("subchild");
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("name", childs.get(1).getText().toString());
						map1.put(
								"url",
								childs.get(1).getChildTagList().get(0)
										.getAttributeByName("href"));
						Reciter sub_reciter = new Reciter();
						sub_reciter.setReciter_id(idIncrementer);
						sub_reciter.setName(childs.get(1).getText().toString());
						sub_reciter.setUrl(childs.get(1).getChildTagList()
								.get(0).getAttributeByName("href"));
						sub_reciter.setTag(AppVars.TAG_RECITATION);
						sub_reciter.setIs_bookmarked(0);
						QuranInApplication.getInstance().reciters.add(
								sub_reciter);
						ReciterDBHelper.save(sub_reciter);
						idIncrementer++;
					}
				}
			}
			if (tarawehNodes.length > 0) {
				QuranInApplication.getInstance().tarawehs.clear();
				// Again the first matched row is skipped. Only the first and third cells become
				// Reciters and the second is read into a map but not stored, so a three-cell row
				// at counter 10 yields ids 10 and 11.
				for (int i = 1; i < tarawehNodes.length; i++) {
					TagNode tagNode = (TagNode) tarawehNodes[i];
					List<TagNode> childs = tagNode.getChildTagList();
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", childs.get(0).getText().toString());
					map.put("url",
							childs.get(0).getChildTagList().get(0)
									.getAttributeByName("href"));
					Reciter reciter = new Reciter();
					reciter.setReciter_id(idIncrementer);
					reciter.setName(childs.get(0).getText().toString());
					reciter.setUrl(childs.get(0).getChildTagList().get(0)
							.getAttributeByName("href"));
					reciter.setTag(AppVars.TAG_TARAWEHS);
					reciter.setIs_bookmarked(0);
					QuranInApplication.getInstance().tarawehs.add(reciter);
					ReciterDBHelper.save(reciter);
					idIncrementer++;
					if (childs.size() > 1) {
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("name", childs.get(1).getText().toString());
						map1.put(
								"url",
								childs.get(1).getChildTagList().get(0)
										.getAttributeByName("href"));
						if (childs.size() > 2) {
							Map<String, String> map2 = new HashMap<String, String>();
							map2.put("name", childs.get(2).getText().toString());
							map2.put(
									"url",
									childs.get(2).getChildTagList().get(0)
											.getAttributeByName("href"));
							Reciter sub_reciter = new Reciter();
							sub_reciter.setReciter_id(idIncrementer);
							sub_reciter.setName(childs.get(2).getText()
									.toString());
							sub_reciter.setUrl(childs.get(2).getChildTagList()
									.get(0).getAttributeByName("href"));
							sub_reciter.setTag(AppVars.TAG_TARAWEHS);
							sub_reciter.setIs_bookmarked(0);
							QuranInApplication.getInstance().tarawehs.add(
									sub_reciter);
							ReciterDBHelper.save(sub_reciter);
							idIncrementer++;
						}

					}
				}
				// This block and the translations block sit inside the taraweh check, so they run
				// only when at least one taraweh row matched.
				if (nonHafsNodes.length > 0) {
					QuranInApplication.getInstance().non_hafsh.clear();
					// Every match from index 0 is a link: its text becomes the name and its href
					// the url.
					for (int i = 0; i < nonHafsNodes.length; i++) {
						TagNode tagNode = (TagNode) nonHafsNodes[i];
						String col1 = tagNode.getText().toString();
						Log.d(AppVars.TAG, "col1 : " + col1);
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", col1);
						map.put("url", tagNode.getAttributeByName("href"));
						Reciter reciter = new Reciter();
						reciter.setReciter_id(idIncrementer);
						reciter.setName(col1);
						reciter.setUrl(tagNode.getAttributeByName("href"));
						reciter.setTag(AppVars.TAG_NONHAFSH);
						reciter.setIs_bookmarked(0);
						QuranInApplication.getInstance().non_hafsh.add(reciter);
						ReciterDBHelper.save(reciter);
						idIncrementer++;
					}
				}
				if (translationNodes.length > 0) {
					QuranInApplication.getInstance().with_trans.clear();
					for (int i = 0; i < translationNodes.length; i++) {
						TagNode tagNode = (TagNode) translationNodes[i];
						String col1 = tagNode.getText().toString();
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", col1);
						map.put("url", tagNode.getAttributeByName("href"));
						Reciter reciter = new Reciter();
						reciter.setReciter_id(idIncrementer);
						reciter.setName(col1);
						reciter.setUrl(tagNode.getAttributeByName("href"));
						reciter.setTag(AppVars.TAG_WITHTRANS);
						reciter.setIs_bookmarked(0);
						QuranInApplication.getInstance().with_trans.add(reciter);
						ReciterDBHelper.save(reciter);
						idIncrementer++;
					}
				}
			}

			// Returns true once the page was read, even when no XPath matched and no list changed.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On false the splash stays open with a toast and the shown code makes no retry; on
			// true the home screen opens and the splash finishes.
			if (result) {
				startActivity(new Intent(getApplicationContext(), Av_Home.class));
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Cannot retrieve data. Please check your network connection.",
						Toast.LENGTH_LONG).show();
			}
		}

	}
}
