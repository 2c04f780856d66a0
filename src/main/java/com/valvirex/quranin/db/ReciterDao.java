/*
 * Maps Reciter objects to rows of the RECITER table for greenDAO's AbstractDao. bindValues writes
 * the fields into a statement at indexes 1 to 6, readEntity reads them back at offset plus 0 to 5,
 * and readKey, getKey and updateKeyAfterInsert handle the Long _id key. The ordinals in
 * Properties, the CREATE TABLE column order, the bind indexes and the cursor offsets must all
 * agree, so adding a column means changing all four.
 */
package com.valvirex.quranin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table RECITER. Columns follow the field order of Reciter; id is the primary key.
 */
public class ReciterDao extends AbstractDao<Reciter, Long> {

    public static final String TABLENAME = "RECITER";

    /**
     * Properties of entity Reciter, read by DaoConfig and used in queries.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make _id the primary key. The other properties are plain
         * columns at ordinals 1 to 5, in the same order as the table.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Reciter_id = new Property(1, Integer.class, "reciter_id", false, "RECITER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Tag = new Property(3, String.class, "tag", false, "TAG");
        public final static Property Is_bookmarked = new Property(4, Integer.class, "is_bookmarked", false, "IS_BOOKMARKED");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
    }

    public ReciterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Because _id is INTEGER PRIMARY KEY, SQLite fills it with the rowid when an insert leaves
        // index 1 unbound, as happens for a Reciter whose id is null.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'RECITER' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'RECITER_ID' INTEGER," +
                "'NAME' TEXT," +
                "'TAG' TEXT," +
                "'IS_BOOKMARKED' INTEGER," +
                "'URL' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECITER'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Reciter entity) {
        // The statement is reused for each entity, and a null field skips its bind. Without
        // clearing first, such a field would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer reciter_id = entity.getReciter_id();
        if (reciter_id != null) {
            stmt.bindLong(2, reciter_id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(4, tag);
        }
        // getIs_bookmarked reports an unset flag as 0, so it is always stored.
        stmt.bindLong(5, entity.getIs_bookmarked());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Reciter readEntity(Cursor cursor, int offset) {
        Reciter entity = new Reciter();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Reciter entity, int offset) {
        // Each column is tested with isNull first, since getInt and getLong cannot report NULL. A
        // null field therefore comes back as null, not 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReciter_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTag(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIs_bookmarked(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Reciter entity, long rowId) {
        // Puts SQLite's new rowid on the entity, so after inserting a Reciter with a null id,
        // getId returns the key it got, for example 1 in an empty table.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Reciter entity) {
        // A null entity gives a null key rather than an exception.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
