/*
 * Maps Surah objects to rows of the SURAH table for greenDAO's AbstractDao. bindValues fills
 * statement indexes 1 to 8 from the entity's getters, and readEntity fills a new or given Surah
 * from cursor columns offset plus 0 to 7. The key methods keep the Long _id in step after inserts.
 * The Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets
 * describe the same layout, so a change to one must be made in all of them.
 */
package com.valvirex.quranin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SURAH. Columns follow the field order of Surah; id is the primary key.
 */
public class SurahDao extends AbstractDao<Surah, Long> {

    public static final String TABLENAME = "SURAH";

    /**
     * Properties of entity Surah, read by DaoConfig and used in queries.
     */
    public static class Properties {
        /**
         * Only Id carries the primary-key flag; it maps to the _id column at ordinal 0. SURAH_ID,
         * RECITER_ID and NUMBER are nullable Integers, and the rest are Strings.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Surah_id = new Property(1, Integer.class, "surah_id", false, "SURAH_ID");
        public final static Property Reciter_id = new Property(2, Integer.class, "reciter_id", false, "RECITER_ID");
        public final static Property Reciter_name = new Property(3, String.class, "reciter_name", false, "RECITER_NAME");
        public final static Property Number = new Property(4, Integer.class, "number", false, "NUMBER");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Download_url = new Property(6, String.class, "download_url", false, "DOWNLOAD_URL");
        public final static Property Listen_url = new Property(7, String.class, "listen_url", false, "LISTEN_URL");
    }

    public SurahDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'SURAH', so
        // running it on a database that already has the table changes nothing.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'SURAH' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'SURAH_ID' INTEGER," +
                "'RECITER_ID' INTEGER," +
                "'RECITER_NAME' TEXT," +
                "'NUMBER' INTEGER," +
                "'NAME' TEXT," +
                "'DOWNLOAD_URL' TEXT," +
                "'LISTEN_URL' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SURAH'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Surah entity) {
        // A null field is simply not bound. Clearing first makes such a field NULL rather than a
        // value left from the last entity bound on this reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // An unbound _id lets SQLite choose the rowid on insert; a set id inserts or replaces
            // that row.
            stmt.bindLong(1, id);
        }
        Integer surah_id = entity.getSurah_id();
        if (surah_id != null) {
            stmt.bindLong(2, surah_id);
        }
        Integer reciter_id = entity.getReciter_id();
        if (reciter_id != null) {
            stmt.bindLong(3, reciter_id);
        }
        String reciter_name = entity.getReciter_name();
        if (reciter_name != null) {
            stmt.bindString(4, reciter_name);
        }
        Integer number = entity.getNumber();
        if (number != null) {
            stmt.bindLong(5, number);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(7, download_url);
        }
        String listen_url = entity.getListen_url();
        if (listen_url != null) {
            stmt.bindString(8, listen_url);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Surah readEntity(Cursor cursor, int offset) {
        Surah entity = new Surah();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Surah entity, int offset) {
        // The offset lets a query whose row holds other columns first read this entity from
        // further along the row. With offset 0, LISTEN_URL is read at index 7; with offset 3, at
        // index 10.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // isNull is checked before each getInt or getString so that a NULL column gives a null
        // field, not 0 or an empty value.
        entity.setSurah_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setReciter_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setReciter_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNumber(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDownload_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setListen_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(Surah entity, long rowId) {
        // Called after an insert with SQLite's rowid, which also becomes the entity's id so later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Surah entity) {
        // A null entity gives a null key instead of throwing.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO refresh and update an entity object that is already loaded.
        return true;
    }
}
