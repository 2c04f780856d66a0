/*
 * Downloads one surah's mp3 on a worker thread into a reciter-named folder inside the download
 * directory on external storage. onPreExecute takes a partial wake lock and opens a notification,
 * and doInBackground calls startDownload up to five times. onPostExecute or onCancelled then shows
 * a toast, records failures and releases the lock. CURRENT_DOWNLOAD_STATUS and downloadProgress
 * are set on the worker and read in those callbacks to pick the outcome. Every status change is
 * broadcast with the audio id and percent.
 */
package com.valvirex.quranin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.valvirex.quranin.QuranInApplication;
import com.valvirex.quranin.db.Surah;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class DownloaderTask extends AsyncTask<Void, Void, Void>{

	PowerManager pm;
	PowerManager.WakeLock wl;
	
	
	/* necessary params */
	public String downloadUrl;
	private File outFile;
	private String idAudio;
	private String namaAudio;
	private String namaPlaylist;
	private int downloadProgress;
	private Activity parentActivity;	
	private String playlistDirName;
	private String fileName;
	private Surah surah;
	
	/**
	 * The last Config code set by startDownload. onPostExecute switches on it, so only FINISH,
	 * ERROR or a storage code gives the user a result message.
	 */
	private int CURRENT_DOWNLOAD_STATUS;
	
	public final static int DOWNLOAD_BUFFER_SIZE = 4096;
	/**
	 * The wait before the next attempt. It starts between 2000 and 2999 and doubles after each
	 * failed attempt.
	 */
	private long backoff;
    private static final int BACKOFF_MILLI_SECONDS = 2000; //here for 2sec  
    private static final Random random = new Random();  
    private static final int MAX_ATTEMPTS = 5; 
	
    NotificationHelper notifHelper;
    
	/**
	 * The surah name and reciter name must be non-null, since length() is called on both.
	 */
	public DownloaderTask(Activity inParentActivity, Surah surah, String inDownloadUrl) {
		parentActivity = inParentActivity;
		setAudio(surah);
		idAudio = String.valueOf(surah.getSurah_id());
		namaAudio = surah.getName();
		namaPlaylist = surah.getReciter_name();
		downloadUrl = inDownloadUrl;
		
		playlistDirName = namaPlaylist;
		// Names over 130 characters are cut to their first 127. Names of 128 to 130 characters are
		// kept whole.
		if (playlistDirName.length() > 130)
			playlistDirName = playlistDirName.substring(0, 127);
		// Quotes, caret, asterisk and both slashes are stripped so the reciter name is one folder
		// name. A name such as ".." still passes here and is caught by isInsideDir.
		playlistDirName = playlistDirName.replace("\"", "");
		playlistDirName = playlistDirName.replace("'", "");
		playlistDirName = playlistDirName.replace("^", "");
		playlistDirName = playlistDirName.replace("*", "");
		playlistDirName = playlistDirName.replace("/", "");
		playlistDirName = playlistDirName.replace("\\", "");
		
		fileName = namaAudio;
		if (fileName.length() > 130)
			fileName = fileName.substring(0, 127);
		fileName = fileName.replace("/", "");
		fileName = fileName.replace("\\", "");
		
		QuranInApplication.getInstance().runningDownload.add(this);
	}
	
	/**
	 * The partial lock keeps the CPU running while the screen is off. It is released at the end of
	 * onPostExecute or onCancelled.
	 */
	@Override
		protected void onPreExecute() {
		  super.onPreExecute();

	      pm = (PowerManager) parentActivity.getSystemService(Context.POWER_SERVICE);
	      wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	                               getClass().getName());
	      wl.acquire();
	      
	      notifHelper = new NotificationHelper(idAudio, namaAudio, parentActivity);
			
	      notifHelper.createNotification();
			CURRENT_DOWNLOAD_STATUS = Config.MESSAGE_DOWNLOAD_ONPREPARE;
			publishResult(idAudio, 0, CURRENT_DOWNLOAD_STATUS);
		}

	@Override
	protected Void doInBackground(Void... params) {
		// For example, if nextInt gives 500, the waits are 2500, 5000, 10000 and 20000 before
		// attempts two to five.
		backoff = random.nextInt(1000) + BACKOFF_MILLI_SECONDS;
		
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(AppVars.TAG, "Attempt #" + i + " to download");
            // true stops the loop, whether the attempt succeeded, failed for good or was
            // cancelled. Only a retryable I/O error returns false.
            boolean success = startDownload(i);

            if (success) {
            	Log.d(AppVars.TAG, "SUCCESS");
                return null;
            }
		}
		return null;
	}
	
	
	/**
	 * AsyncTask calls this instead of onPostExecute once the task is cancelled. It therefore
	 * repeats that cleanup: it closes the notification, leaves the running list and releases the
	 * wake lock.
	 */
	@Override
		protected void onCancelled() {
			super.onCancelled();
			
			Toast.makeText(parentActivity, "Download " + namaAudio + " canceled.", Toast.LENGTH_SHORT).show();
			
			notifHelper.complete();
			String targetPath = Environment.getExternalStorageDirectory() + "/" + Config.DOWNLOAD_DIR;
			File targetDir = new File(targetPath);
			if (!targetDir.exists())
				targetDir.mkdir();
			// outFile is set only after the path checks pass, so a cancel that comes before that
			// deletes nothing.
			if (outFile != null)
				outFile.delete(); //deleting not downloaded complete
			QuranInApplication.getInstance().runningDownload.remove(this);
			
			CURRENT_DOWNLOAD_STATUS =  Config.MESSAGE_DOWNLOAD_FINISH;
			publishResult(idAudio, getDownloadProgress(), CURRENT_DOWNLOAD_STATUS);
			wl.release();
		}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		QuranInApplication.getInstance().runningDownload.remove(this);
		
		// ONPREPARE and ONPROGRESS match no case, for example when the worker was interrupted
		// during a backoff sleep. Then no toast is shown, but the notification is still closed.
		switch (CURRENT_DOWNLOAD_STATUS){
			case Config.MESSAGE_DOWNLOAD_FINISH:{
				// With a known size, a stream that ends early stays under 100 and counts as
				// failed. For example, 3,000,000 of 4,000,000 bytes gives 75.
				if (getDownloadProgress() == 100){
					Toast.makeText(parentActivity, "Download " + namaAudio + " finished.", Toast.LENGTH_LONG).show();
				}else{
					
					Toast.makeText(parentActivity, "Download " + namaAudio + " failed.", Toast.LENGTH_LONG).show();
					// Failures are matched by audio id, so a surah that fails again is not added
					// twice and the earlier task stays listed.
					boolean exist = false;
					for (int i = 0; i < QuranInApplication.getInstance().failedDownload.size(); i++)
					{
						String tempID = QuranInApplication.getInstance().failedDownload.get(i).idAudio;
						if (idAudio.equals(tempID)){
							exist = true;
						}
					}
					if (!exist){
						QuranInApplication.getInstance().failedDownload.add(this);
					}
					
					if (outFile != null)
						outFile.delete(); //deleting not downloaded complete
					
				}
				break;			
			}
			case Config.MESSAGE_DOWNLOAD_STORAGE_UNAVAILABLE:{
				Toast.makeText(parentActivity, "Storage not available", Toast.LENGTH_SHORT).show();
				break;		
			}
			case Config.MESSAGE_DOWNLOAD_STORAGE_UNLOADABLE:{
				Toast.makeText(parentActivity, "Can't download audio, storage is not sufficient", Toast.LENGTH_SHORT).show();
				break;	
			}
			case Config.MESSAGE_DOWNLOAD_ERROR:{
				if (!this.isCancelled()){
					Toast.makeText(parentActivity, "Download " + namaAudio + " failed. Try again later.", Toast.LENGTH_LONG).show();
					boolean exist = false;
					for (int i = 0; i < QuranInApplication.getInstance().failedDownload.size(); i++)
					{
						String tempID = QuranInApplication.getInstance().failedDownload.get(i).idAudio;
						if (idAudio.equals(tempID)){
							exist = true;
						}
					}
					if (!exist){
						QuranInApplication.getInstance().failedDownload.add(this);
					}
					
					if (outFile != null)
						outFile.delete(); //deleting not downloaded complete
				}
				break;
			}
		};
				
		notifHelper.complete();
		publishResult(idAudio, getDownloadProgress(), CURRENT_DOWNLOAD_STATUS);
		wl.release();
	}
	
	/**
	 * One attempt: it reads the size, checks storage and the target path, then copies the body to
	 * the mp3 file in 4096-byte chunks and broadcasts progress after each chunk. It returns false
	 * only after an IOException on an attempt before the fifth whose backoff sleep completed,
	 * which tells doInBackground to retry.
	 */
	public boolean startDownload(int attempt) {
		Log.d(AppVars.TAG, "download started: "+downloadUrl);
		HttpURLConnection conn = null;
		FileOutputStream fout = null;
		try{
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			
			// This is -1 when the server sends no length. The call also opens the connection
			// before the body is read.
			long fileSize = conn.getContentLength();
			
			/* checking for storage for downloading */
			StorageHelper storageCheck = new StorageHelper();
			if (storageCheck.isStorageLoadable((int) fileSize)){
				Log.d(AppVars.TAG, "Download can be performed");
				
				File baseDir = new File(Environment.getExternalStorageDirectory() + "/" + Config.DOWNLOAD_DIR);
				String targetPath = Environment.getExternalStorageDirectory() + "/" + Config.DOWNLOAD_DIR + "/" + playlistDirName;
				File targetDir = new File(targetPath);
				File targetFile = new File(targetDir + "/" + fileName + ".mp3");
				// Paths are compared after canonical resolution, so a reciter name of ".." that
				// points at the storage root is refused with ERROR and no retry.
				if (!isInsideDir(baseDir, targetDir) || !isInsideDir(baseDir, targetFile)){
					Log.d(AppVars.TAG, "invalid target path");
					CURRENT_DOWNLOAD_STATUS = Config.MESSAGE_DOWNLOAD_ERROR;
					publishResult(idAudio, 0, CURRENT_DOWNLOAD_STATUS);
					return true;
				}
				if (!targetDir.exists()){
					// mkdir makes only the reciter folder. If the download directory itself is
					// missing, opening the file then throws an IOException, which is retried.
					targetDir.mkdir();
				}
				
				if (targetDir.exists()) {
					Utils.log("exis:" + targetDir);
				}
				
				outFile = targetFile;
				
				Utils.log("DSAdasda");
				
				BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
				fout = new FileOutputStream(outFile);
				BufferedOutputStream bout = new BufferedOutputStream(fout, DOWNLOAD_BUFFER_SIZE);
				
				byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
				int len = 0;
				int currentBytes = 0;
				int percent;
				
				// Cancellation is checked before each read, so a cancel stops the copy at the next
				// chunk.
				while(!isCancelled() && ((len = in.read(buffer, 0, buffer.length)) >= 0)) {
					Log.d(AppVars.TAG, buffer.length+"---len");
					bout.write(buffer, 0, len);
					currentBytes += len;
					
					// Counts bytes, so a file under 1 KB also reaches 100. For 2,000,000 of
					// 4,000,000 bytes that gives 50. With no size sent (-1) it stays 0 until the end.
					percent = fileSize > 0 ? (int) ((currentBytes * 100L) / fileSize) : 0;
					setDownloadProgress(percent);
											
					if (!isCancelled()){
						CURRENT_DOWNLOAD_STATUS = Config.MESSAGE_DOWNLOAD_ONPROGRESS;
						// One broadcast per chunk. A 4,000,000-byte file read in full 4096-byte
						// chunks sends 977 of them.
						publishResult(idAudio, getDownloadProgress(), CURRENT_DOWNLOAD_STATUS);
					}
				}
				
				bout.close();
				fout.close();
				in.close();
				
				
				// A cancelled attempt returns true without setting FINISH, so doInBackground stops
				// and onCancelled does the cleanup.
				if (isCancelled()){
					Log.d(AppVars.TAG, "canceled");
					return true; //terminating download attempt
				}else{
					Log.d(AppVars.TAG, "finished"+getDownloadProgress());
					// FINISH is set whatever the percent. onPostExecute decides success by
					// checking for 100, which a download of unknown size reaches at its end.
					if (fileSize < 0)
						setDownloadProgress(100);
					CURRENT_DOWNLOAD_STATUS = Config.MESSAGE_DOWNLOAD_FINISH;
				}	
				publishResult(idAudio, getDownloadProgress(), CURRENT_DOWNLOAD_STATUS);
			}else{
	        	CURRENT_DOWNLOAD_STATUS = Config.MESSAGE_DOWNLOAD_STORAGE_UNLOADABLE;
	        	Log.d(AppVars.TAG, "STORAGE ONLOADABLE");
	        	publishResult(idAudio, getDownloadProgress(), CURRENT_DOWNLOAD_STATUS);
	        }
			return true;	
		}catch (MalformedURLException e){
			Log.d(AppVars.TAG, "error"+getDownloadProgress() +" "+e.getMessage());
			// A malformed URL would fail the same way on every attempt, so it ends the task with
			// ERROR at once.
			CURRENT_DOWNLOAD_STATUS = Config.MESSAGE_DOWNLOAD_ERROR;
            publishResult(idAudio, 0, CURRENT_DOWNLOAD_STATUS);
			return true;
	    } catch (IOException e) {
	        Log.d(AppVars.TAG, "Failed to download on attempt "+attempt, e);
	        if (attempt == MAX_ATTEMPTS){
	        	Log.d(AppVars.TAG, "ioexcp"+getDownloadProgress() +" "+e.getMessage());
	        	CURRENT_DOWNLOAD_STATUS = Config.MESSAGE_DOWNLOAD_ERROR;
	            publishResult(idAudio, 0, CURRENT_DOWNLOAD_STATUS);
	        	return true;
	        }
	        try {
                Log.d(AppVars.TAG, "Sleeping for " + backoff + " ms before retry");
                Thread.sleep(backoff);
            } catch (InterruptedException e1) {
            	Log.d(AppVars.TAG, "Thread interrupted: abort remaining retries!");
                // Restores the interrupt flag and stops retrying. The status is left as it was, so
                // onPostExecute may find no matching case.
                Thread.currentThread().interrupt();
                return true;
            }
	        // exponential backoff before the next attempt
	        backoff *= 2;
	        
	    } catch (Exception e) {
	    	Log.d(AppVars.TAG, "errorexcp"+getDownloadProgress() +" "+e.getMessage());
	    	CURRENT_DOWNLOAD_STATUS = Config.MESSAGE_DOWNLOAD_ERROR;
            publishResult(idAudio, 0, CURRENT_DOWNLOAD_STATUS);
	        return true;
	    } finally {
	    	// Closed on every path, so an attempt that fails mid-download leaves no open file or
	    	// connection behind.
	    	if (conn != null)
	    		conn.disconnect();
	    	if (fout != null)
	    		try {
	    			fout.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    }
		
		return false;
	}
	
	/**
	 * Canonical paths resolve "..", "." and symbolic links first. The separator in the prefix
	 * keeps a sibling such as /sdcard/quranin2 from passing for /sdcard/quranin, and the base
	 * folder itself is refused.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return !filePath.equals(basePath) && filePath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Sent as an ordinary broadcast through the activity, so any receiver registered for the
	 * download action gets the id, percent and status.
	 */
	private void publishResult(String id, int percent, int result) {
		 Intent intent = new Intent(Config.INTENT_FILTER_DOWNLOAD);
	     intent.putExtra(Config.KEY_ID_AUDIO, id);
	     intent.putExtra(Config.KEY_DOWNLOAD_PERCENT, percent);
	     intent.putExtra(Config.KEY_DOWNLOAD_RESULT, result);
	     parentActivity.sendBroadcast(intent);
	  }

	public Surah getSurah() {
		return surah;
	}

	public String getIdAudio() {
		return idAudio;
	}

	public void setIdAudio(String idAudio) {
		this.idAudio = idAudio;
	}
	public void setAudio(Surah surah) {
		this.surah = surah;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}
}
