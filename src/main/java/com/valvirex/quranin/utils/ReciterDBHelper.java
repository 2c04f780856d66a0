/*
 * Static greenDAO access to the reciter table, each call fetching the ReciterDao from the
 * application singleton. save inserts or overwrites one reciter, and clear deletes every row. The
 * query methods return all reciters, those whose Tag equals one category constant from AppVars, or
 * those whose Is_bookmarked is 1. Each logs the row count through Utils.log and returns the list,
 * which is empty rather than null when nothing matches.
 */
package com.valvirex.quranin.utils;

import com.valvirex.quranin.QuranInApplication;
import com.valvirex.quranin.db.Reciter;
import com.valvirex.quranin.db.ReciterDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;

public class ReciterDBHelper {
	
	/**
	 * Save a reciter into database
	 * 
	 * @param __reciter may be bookmarked or normal
	 */
	public static void save(Reciter __reciter) {
		ReciterDao reciterDao = QuranInApplication.getInstance()
				.getReciterDao();
		// insertOrReplace overwrites any existing row with the same key, so saving a reciter
		// again, for example after toggling its bookmark, updates it instead of adding a
		// duplicate.
		reciterDao.insertOrReplace(__reciter);

		Utils.log("saving " + __reciter.getReciter_id() + "-" + __reciter.getName() + " into db.>>>" + __reciter.getIs_bookmarked());
	}
	
	/**
	 * Clear up reciters db.
	 */
	public static void clear() {
		ReciterDao reciterDao = QuranInApplication.getInstance()
				.getReciterDao();
		// Removes every reciter row, bookmarked ones included.
		reciterDao.deleteAll();
	}
	
	public static ArrayList<Reciter> getReciters() {
		ReciterDao reciterDao = QuranInApplication.getInstance()
				.getReciterDao();
		QueryBuilder<Reciter> qb = reciterDao.queryBuilder();

		// No where clause, so every stored reciter is returned.
		ArrayList<Reciter> reciterList = (ArrayList<Reciter>) qb.list();
		Utils.log(reciterList.size() + "==");
		return reciterList;
	}
	
	public static ArrayList<Reciter> getRecitations() {
		ReciterDao reciterDao = QuranInApplication.getInstance()
				.getReciterDao();
		QueryBuilder<Reciter> qb = reciterDao.queryBuilder();
		// Exact match on the tag; a reciter is returned here only if its stored Tag equals
		// AppVars.TAG_RECITATION.
		qb.where(ReciterDao.Properties.Tag.eq(AppVars.TAG_RECITATION));
		ArrayList<Reciter> reciterList = (ArrayList<Reciter>) qb.list();
		Utils.log(reciterList.size() + "recitation");
		return reciterList;
	}
	
	public static ArrayList<Reciter> getTaraweehs() {
		ReciterDao reciterDao = QuranInApplication.getInstance()
				.getReciterDao();
		QueryBuilder<Reciter> qb = reciterDao.queryBuilder();
		qb.where(ReciterDao.Properties.Tag.eq(AppVars.TAG_TARAWEHS));
		ArrayList<Reciter> reciterList = (ArrayList<Reciter>) qb.list();
		Utils.log(reciterList.size() + "tarweh");
		return reciterList;
	}
	
	public static ArrayList<Reciter> getNonHafsh() {
		ReciterDao reciterDao = QuranInApplication.getInstance()
				.getReciterDao();
		QueryBuilder<Reciter> qb = reciterDao.queryBuilder();
		qb.where(ReciterDao.Properties.Tag.eq(AppVars.TAG_NONHAFSH));
		ArrayList<Reciter> reciterList = (ArrayList<Reciter>) qb.list();
		Utils.log(reciterList.size() + "nonhafsh");
		return reciterList;
	}
	
	public static ArrayList<Reciter> getWithTranslations() {
		ReciterDao reciterDao = QuranInApplication.getInstance()
				.getReciterDao();
		QueryBuilder<Reciter> qb = reciterDao.queryBuilder();
		qb.where(ReciterDao.Properties.Tag.eq(AppVars.TAG_WITHTRANS));
		ArrayList<Reciter> reciterList = (ArrayList<Reciter>) qb.list();
		Utils.log(reciterList.size() + "withtrans");
		return reciterList;
	}
	
	public static ArrayList<Reciter> getBookmarkedReciters() {
		ReciterDao reciterDao = QuranInApplication.getInstance()
				.getReciterDao();
		QueryBuilder<Reciter> qb = reciterDao.queryBuilder();
		// Bookmarked rows are those with Is_bookmarked equal to 1; any other value is excluded.
		qb.where(ReciterDao.Properties.Is_bookmarked.eq(1));
		ArrayList<Reciter> reciterList = (ArrayList<Reciter>) qb.list();
		Utils.log(reciterList.size() + "==");
		return reciterList;
	}
	
}
