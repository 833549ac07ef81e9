/*
 * Holds one DAO per entity for a single session over a shared database, each built on its own copy
 * of the master's DaoConfig, so identity caches belong to this session only. The constructor
 * clones and initializes the four configs, builds the DAOs on them, and registers each DAO under
 * its entity class. That registration lets the generic AbstractDaoSession methods route an entity
 * to the right DAO. clear empties the caches without touching stored rows.
 */
package com.example.ucast.local.table;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig categoryInfoDaoConfig;
    private final DaoConfig channelListInfoDaoConfig;
    private final DaoConfig favoriteDVBChannelInfoDaoConfig;
    private final DaoConfig historyDVBChannelInfoDaoConfig;

    private final CategoryInfoDao categoryInfoDao;
    private final ChannelListInfoDao channelListInfoDao;
    private final FavoriteDVBChannelInfoDao favoriteDVBChannelInfoDao;
    private final HistoryDVBChannelInfoDao historyDVBChannelInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up on the next line belongs to this session, and other
        // sessions from the same DaoMaster keep separate caches. get returns null for an
        // unregistered DAO class, and clone then throws NullPointerException.
        categoryInfoDaoConfig = daoConfigMap.get(CategoryInfoDao.class).clone();
        // Type None leaves the DAO without a cache; Session caches loaded entities by key.
        categoryInfoDaoConfig.initIdentityScope(type);

        channelListInfoDaoConfig = daoConfigMap.get(ChannelListInfoDao.class).clone();
        channelListInfoDaoConfig.initIdentityScope(type);

        favoriteDVBChannelInfoDaoConfig = daoConfigMap.get(FavoriteDVBChannelInfoDao.class).clone();
        favoriteDVBChannelInfoDaoConfig.initIdentityScope(type);

        historyDVBChannelInfoDaoConfig = daoConfigMap.get(HistoryDVBChannelInfoDao.class).clone();
        historyDVBChannelInfoDaoConfig.initIdentityScope(type);

        categoryInfoDao = new CategoryInfoDao(categoryInfoDaoConfig, this);
        channelListInfoDao = new ChannelListInfoDao(channelListInfoDaoConfig, this);
        favoriteDVBChannelInfoDao = new FavoriteDVBChannelInfoDao(favoriteDVBChannelInfoDaoConfig, this);
        historyDVBChannelInfoDao = new HistoryDVBChannelInfoDao(historyDVBChannelInfoDaoConfig, this);

        // Maps the entity class to its DAO, so that a call such as insert(entity) on the session
        // reaches the right table.
        registerDao(CategoryInfo.class, categoryInfoDao);
        registerDao(ChannelListInfo.class, channelListInfoDao);
        registerDao(FavoriteDVBChannelInfo.class, favoriteDVBChannelInfoDao);
        registerDao(HistoryDVBChannelInfo.class, historyDVBChannelInfoDao);
    }

    public void clear() {
        // Drops only cached objects: entities already handed out stay usable, and later loads read
        // fresh from the database.
        categoryInfoDaoConfig.clearIdentityScope();
        channelListInfoDaoConfig.clearIdentityScope();
        favoriteDVBChannelInfoDaoConfig.clearIdentityScope();
        historyDVBChannelInfoDaoConfig.clearIdentityScope();
    }

    public CategoryInfoDao getCategoryInfoDao() {
        return categoryInfoDao;
    }

    public ChannelListInfoDao getChannelListInfoDao() {
        return channelListInfoDao;
    }

    public FavoriteDVBChannelInfoDao getFavoriteDVBChannelInfoDao() {
        return favoriteDVBChannelInfoDao;
    }

    public HistoryDVBChannelInfoDao getHistoryDVBChannelInfoDao() {
        return historyDVBChannelInfoDao;
    }

}
