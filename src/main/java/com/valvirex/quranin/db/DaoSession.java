/*
 * A greenDAO session owning one DAO for Surah rows and one for Reciter rows on a single SQLite
 * database. Each DAO works from this session's own copy of the shared configuration and identity
 * scope.
 */
package com.valvirex.quranin.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig surahDaoConfig;
    private final DaoConfig reciterDaoConfig;

    private final SurahDao surahDao;
    private final ReciterDao reciterDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity cache, not shared with other sessions built
        // from the same map. The map must hold an entry for both DAO classes.
        surahDaoConfig = daoConfigMap.get(SurahDao.class).clone();
        surahDaoConfig.initIdentityScope(type);

        reciterDaoConfig = daoConfigMap.get(ReciterDao.class).clone();
        reciterDaoConfig.initIdentityScope(type);

        surahDao = new SurahDao(surahDaoConfig, this);
        reciterDao = new ReciterDao(reciterDaoConfig, this);

        registerDao(Surah.class, surahDao);
        registerDao(Reciter.class, reciterDao);
    }
    
    /**
     * Empties both identity caches, so later loads read rows from the database instead of
     * returning objects cached earlier.
     */
    public void clear() {
        surahDaoConfig.getIdentityScope().clear();
        reciterDaoConfig.getIdentityScope().clear();
    }

    public SurahDao getSurahDao() {
        return surahDao;
    }

    public ReciterDao getReciterDao() {
        return reciterDao;
    }

}
