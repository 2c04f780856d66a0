/*
 * Static greenDAO access to the surah table through the application's SurahDao. insert stores a
 * copy of a surah, clear deletes all rows, and getListSurah returns the rows whose Reciter_id
 * matches, logging the count. Results come back as an ArrayList, empty when nothing matches.
 */
package com.valvirex.quranin.utils;

import com.valvirex.quranin.QuranInApplication;
import com.valvirex.quranin.db.Surah;
import com.valvirex.quranin.db.SurahDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;

public class SurahDBHelper {
		
	
	/**
	 * Save a copy of the surah into database
	 */
	public static void insert(Surah __surah) {
		SurahDao surahDao = QuranInApplication.getInstance()
				.getSurahDao();
		// Copies seven fields into a fresh Surah and leaves its id unset, so the caller's object
		// is not passed to the DAO.
		Surah surah = new Surah();
		surah.setSurah_id(__surah.getSurah_id());
		surah.setName(__surah.getName());
		surah.setNumber(__surah.getNumber());
		surah.setDownload_url(__surah.getDownload_url());
		surah.setListen_url(__surah.getListen_url());
		surah.setReciter_id(__surah.getReciter_id());
		surah.setReciter_name(__surah.getReciter_name());
		
		surahDao.insertOrReplace(surah);

		// The logged id is read back from the copy after the insert.
		Utils.log("saving " + __surah.getName() + " into db " + surah.getId());
	}
	
	/**
	 * Clear up surahs
	 */
	public static void clear() {
		SurahDao surahDao = QuranInApplication.getInstance()
				.getSurahDao();
		surahDao.deleteAll();
	}

	public static ArrayList<Surah> getListSurah(int reciterID) {
		
		Utils.log("get from database.." + reciterID);
		SurahDao surahDao = QuranInApplication.getInstance()
				.getSurahDao();
		QueryBuilder<Surah> qb = surahDao.queryBuilder();
		// Only surahs stored with this exact reciter id are returned.
		qb.where(SurahDao.Properties.Reciter_id.eq(reciterID));
		
		ArrayList<Surah> surahList = (ArrayList<Surah>) qb.list();
		Utils.log(surahList.size() + "==");
		return surahList;
	}
	
}
