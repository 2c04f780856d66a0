/*
 * Fetches the page at URL_STRING in the background, cleans its HTML into a tree and reads four
 * sections by fixed XPath: two reciter tables and two lists of links. Each entry becomes a Reciter
 * with a running id, tagged by section and saved through ReciterDBHelper. On the UI thread,
 * onPostExecute installs the new lists on the application object and makes the four list fragments
 * finish their refresh and reload. Create a new task for each run, as an AsyncTask instance
 * executes only once.
 */
package com.valvirex.quranin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.valvirex.quranin.db.Reciter;
import com.valvirex.quranin.utils.AppVars;
import com.valvirex.quranin.utils.ReciterDBHelper;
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

class RetrieveTask extends AsyncTask<String, Void, Void>{
	protected URL url;
	protected String word;
	boolean success;
	private URLConnection conn;
	/**
	 * The cleaned page tree; it stays null when the page could not be read on a first run.
	 */
	public TagNode root; 
	protected BufferedReader in;
	public static final String URL_STRING="http://quranicaudio.com/";
	
	/**
	 * Raw XPath matches for each section, kept as fields after the run.
	 */
	public Object[] reciterNodes;
	public Object[] tarawehNodes;
	public Object[] nonHafsNodes;
	public Object[] translationNodes;
	
	ArrayList<Map<String, String>> reciters = new ArrayList<Map<String,String>>();
	ArrayList<String> toWords = new ArrayList<String>();
	ArrayList<Map<String, String>> translations = new ArrayList<Map<String,String>>();
	ArrayList<Map<String, String>> nonHafs = new ArrayList<Map<String,String>>();
	ArrayList<Map<String, String>> tarawehs = new ArrayList<Map<String,String>>();
	// Parsed rows wait here and take the shared lists' place on the UI thread, in onPostExecute.
	// A list stays null, and the shown one stays, when its section matched nothing.
	ArrayList<Reciter> newReciters, newTarawehs, newNonHafsh, newWithTrans;
	private String fragment;
	private Context context;
	private static final String USER_AGENT = "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:23.0) Gecko/20100101 Firefox/23.0";

	
	/**
	 * Absolute paths from the cleaned body down to each section; the first two select table rows,
	 * while the last two select anchors directly, which is why their loops start at index 0 and
	 * read text and href from the node itself.
	 */
	static final String XPATH_RECITER = "/body/table/tbody/tr/td[2]/div[2]/div/div[2]/div[2]/table/tbody/tr";
	static final String XPATH_TARAWEHS = "/body/table/tbody/tr/td[2]/div[2]/div/div[2]/div[5]/table/tbody/tr";
	static final String XPATH_NONHAFS = "/body/table/tbody/tr/td[2]/div[2]/div/div[2]/div[8]/a";
	static final String XPATH_TRANSLATIONS = "/body/table/tbody/tr/td[2]/div[2]/div/div[2]/div[11]/a";
	
	/**
	 * Id for the next saved Reciter, shared by all four sections so ids run on across them; for
	 * example, three reciter rows of two cells each take ids 0 to 5 and the first taraweh entry
	 * gets 6.
	 */
	private int idIncrementer=0;
	
	
	public RetrieveTask(String _fragment,Context context) {
		this.fragment=_fragment;
		this.context=context;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		reciters.clear();
		toWords.clear();
		tarawehs.clear();
		translations.clear();
		nonHafs.clear();
		// The cleaner drops comments and turns character references into Unicode characters, so
		// node text read below is plain text.
		HtmlCleaner htmlCleaner = new HtmlCleaner();
		CleanerProperties props = htmlCleaner.getProperties();

		props.setAllowHtmlInsideAttributes(false);
		props.setAllowMultiWordAttributes(true);
		props.setRecognizeUnicodeChars(true);
		props.setOmitComments(true);
		String urlStr=URL_STRING;
		Log.d(AppVars.TAG, "URLSTRING : "+urlStr);
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		// If the page cannot be read, root stays null on a first run and the XPath step below
		// throws into the generic catch, so success ends false.
		try {
			conn = url.openConnection();
			conn.setRequestProperty("User-Agent", USER_AGENT);
			conn.connect();
		} catch (IOException e) {

			e.printStackTrace();
		}
			try {
				root = htmlCleaner.clean(conn.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		// All four queries run before any parsing, so an XPath failure aborts the run before any
		// list or stored row is touched.
		try {
			reciterNodes = root.evaluateXPath(XPATH_RECITER);
			tarawehNodes = root.evaluateXPath(XPATH_TARAWEHS);
			nonHafsNodes = root.evaluateXPath(XPATH_NONHAFS);
			translationNodes = root.evaluateXPath(XPATH_TRANSLATIONS);

			if(reciterNodes.length>0){
				// Replaced only when the table matched, so an empty match leaves the previous
				// reciters in place. The stored reciters go too, as every row is saved again below.
				newReciters = new ArrayList<Reciter>();
				ReciterDBHelper.clear();
				// the first row is skipped
				for(int index = 1 ; index < reciterNodes.length; index++) {
					// Each row's first cell holds the name and, in its first child tag, the link;
					// a second cell, when present, becomes a further reciter saved right after it.
					TagNode resultNode = (TagNode) reciterNodes[index];
					List<TagNode> childs = resultNode.getChildTagList();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", childs.get(0).getText().toString());
					map.put("url", childs.get(0).getChildTagList().get(0).getAttributeByName("href"));
					
					Reciter reciter=new Reciter();
					reciter.setReciter_id(idIncrementer);
					reciter.setName(childs.get(0).getText().toString());
					reciter.setUrl(childs.get(0).getChildTagList().get(0).getAttributeByName("href"));
					reciter.setTag(AppVars.TAG_RECITATION);
					newReciters.add(reciter);
					ReciterDBHelper.save(reciter);
					idIncrementer++;
					if(childs.size()>1){
						Utils.log("subchild");
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("name", childs.get(1).getText().toString());
						map2.put("url", childs.get(1).getChildTagList().get(0).getAttributeByName("href"));
						
						Reciter sub_reciter=new Reciter();
						sub_reciter.setReciter_id(idIncrementer);
						sub_reciter.setName(childs.get(1).getText().toString());
						sub_reciter.setUrl(childs.get(1).getChildTagList().get(0).getAttributeByName("href"));
						sub_reciter.setTag(AppVars.TAG_RECITATION);
						newReciters.add(sub_reciter);
						ReciterDBHelper.save(sub_reciter);
						idIncrementer++;
					}
				}
				
			}
			
			if(tarawehNodes.length>0){
				// Like the reciters above, each list is refilled rather than appended to.
				newTarawehs = new ArrayList<Reciter>();
				// Besides the first cell, only a third cell adds an entry, so a row of three cells
				// yields two tarawehs and a row of two yields one.
				for(int index = 1 ; index < tarawehNodes.length; index++) {
					TagNode resultNode = (TagNode) tarawehNodes[index];
					List<TagNode> childs = resultNode.getChildTagList();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", childs.get(0).getText().toString());
					map.put("url", childs.get(0).getChildTagList().get(0).getAttributeByName("href"));
					
					Reciter reciter=new Reciter();
					reciter.setReciter_id(idIncrementer);
					reciter.setName(childs.get(0).getText().toString());
					reciter.setUrl(childs.get(0).getChildTagList().get(0).getAttributeByName("href"));
					reciter.setTag(AppVars.TAG_TARAWEHS);
					newTarawehs.add(reciter);
					ReciterDBHelper.save(reciter);
					idIncrementer++;
					if(childs.size()>1){
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("name", childs.get(1).getText().toString());
						map2.put("url", childs.get(1).getChildTagList().get(0).getAttributeByName("href"));
						if(childs.size()>2){
							HashMap<String, String> map3 = new HashMap<String, String>();
							map3.put("name", childs.get(2).getText().toString());
							map3.put("url", childs.get(2).getChildTagList().get(0).getAttributeByName("href"));
							
							Reciter sub_reciter=new Reciter();
							sub_reciter.setReciter_id(idIncrementer);
							sub_reciter.setName(childs.get(2).getText().toString());
							sub_reciter.setUrl(childs.get(2).getChildTagList().get(0).getAttributeByName("href"));
							sub_reciter.setTag(AppVars.TAG_TARAWEHS);
							newTarawehs.add(sub_reciter);
							ReciterDBHelper.save(sub_reciter);
							idIncrementer++;
						}
					}
				}
				
				// Nested inside the taraweh branch, so the non-Hafs and translation links are
				// parsed only when the taraweh table matched.
				if(nonHafsNodes.length>0){
					newNonHafsh = new ArrayList<Reciter>();
					// Anchor text becomes the name and its href the URL; no entry is skipped here.
					for(int index = 0 ; index < nonHafsNodes.length; index++) {
						TagNode resultNode = (TagNode) nonHafsNodes[index];
						String col1 = resultNode.getText().toString();
						Log.d(AppVars.TAG, "col1 : "+col1);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", col1);
						map.put("url", resultNode.getAttributeByName("href"));
						
						Reciter reciter=new Reciter();
						reciter.setReciter_id(idIncrementer);
						reciter.setName(col1);
						reciter.setUrl(resultNode.getAttributeByName("href"));
						reciter.setTag(AppVars.TAG_NONHAFSH);
						newNonHafsh.add(reciter);
						ReciterDBHelper.save(reciter);
						idIncrementer++;
					}
				}
				
				// Same shape as the non-Hafs links, with each entry tagged TAG_WITHTRANS.
				if(translationNodes.length>0){
					newWithTrans = new ArrayList<Reciter>();
					for(int index = 0 ; index < translationNodes.length; index++) {
						TagNode resultNode = (TagNode) translationNodes[index];
						String col1 = resultNode.getText().toString();
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", col1);
						map.put("url", resultNode.getAttributeByName("href"));
						
						Reciter reciter=new Reciter();
						reciter.setReciter_id(idIncrementer);
						reciter.setName(col1);
						reciter.setUrl(resultNode.getAttributeByName("href"));
						reciter.setTag(AppVars.TAG_WITHTRANS);
						newWithTrans.add(reciter);
						ReciterDBHelper.save(reciter);
						idIncrementer++;
					}
				}
			}
			// Reached only when every section parsed without throwing.
			success=true;
		} catch (XPatherException e) {
			
			e.printStackTrace();
			success=false;
		}catch (Exception e) {
			success=false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread. The spinners are stopped and each list redrawn with its count
		// whether or not parsing succeeded, so each pull-to-refresh always completes.
		if(!success){
			Toast.makeText(context, "Failed to get retrieve data. Please try again later.", Toast.LENGTH_SHORT).show();
		}
		// A list built before an exception is still installed, so a failed run can replace one
		// section while the others keep their earlier data.
		if(newReciters!=null)
			QuranInApplication.getInstance().reciters=newReciters;
		if(newTarawehs!=null)
			QuranInApplication.getInstance().tarawehs=newTarawehs;
		if(newNonHafsh!=null)
			QuranInApplication.getInstance().non_hafsh=newNonHafsh;
		if(newWithTrans!=null)
			QuranInApplication.getInstance().with_trans=newWithTrans;
		// Assumes all four fragments have been created, as each static instance is used without a
		// null check.
		Fm_Recitatation.getInstance().lv.onRefreshComplete();
		Fm_Recitatation.getInstance().getReciters();
		
		Fm_Tarawehs.getInstance().lv.onRefreshComplete();
		Fm_Tarawehs.getInstance().getReciters();
		
		Fm_NonHafsh.getInstance().lv.onRefreshComplete();
		Fm_NonHafsh.getInstance().getReciters();
		
		Fm_WithTrans.getInstance().lv.onRefreshComplete();
		Fm_WithTrans.getInstance().getReciters();
	}
}
