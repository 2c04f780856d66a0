/*
 * Application object that opens the local database and DAO session once at startup, creates the
 * download folder on external storage, and exposes itself through a static instance. It also holds
 * the lists shared by screens and tasks: reciter lists per section, and the running and failed
 * download tasks.
 */
package com.valvirex.quranin;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.valvirex.quranin.db.DaoMaster;
import com.valvirex.quranin.db.DaoSession;
import com.valvirex.quranin.db.Reciter;
import com.valvirex.quranin.db.ReciterDao;
import com.valvirex.quranin.db.SurahDao;
import com.valvirex.quranin.utils.Config;
import com.valvirex.quranin.utils.DownloaderTask;
import com.valvirex.quranin.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class QuranInApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance is non-null once the application has been created.
	 */
	private static QuranInApplication singleton;
	/**
	 * These four stay null until a retrieval task installs a parsed list.
	 */
	public ArrayList<Reciter> reciters;
	public ArrayList<Reciter> tarawehs;
	public ArrayList<Reciter> non_hafsh;
	public ArrayList<Reciter> with_trans;
	public ArrayList<DownloaderTask> runningDownload=new ArrayList<DownloaderTask>();
	public ArrayList<DownloaderTask> failedDownload=new ArrayList<DownloaderTask>();
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	
	ReciterDao reciterDao;
	SurahDao surahDao;
	public static QuranInApplication getInstance() {
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
	            "quranin-db", null);
		db=helper.getWritableDatabase();
		daoMaster=new DaoMaster(db);
		daoSession=daoMaster.newSession();
		reciterDao=daoSession.getReciterDao();
		surahDao=daoSession.getSurahDao();
		String dir=Environment.getExternalStorageDirectory()+"/"+Config.DOWNLOAD_DIR;
		File dirDir=new File(dir);
		// mkdir creates only the last folder, so it fails when the parent path is missing; the log
		// below prints the path followed by whether the folder now exists.
		if(!dirDir.exists()){
			dirDir.mkdir();
		}
		Utils.log(dir+String.valueOf(dirDir.exists()));
	}

	public ReciterDao getReciterDao() {
		return reciterDao;
	}

	public void setReciterDao(ReciterDao reciterDao) {
		this.reciterDao = reciterDao;
	}

	public SurahDao getSurahDao() {
		return surahDao;
	}

	public void setSurahDao(SurahDao surahDao) {
		this.surahDao = surahDao;
	}
}
