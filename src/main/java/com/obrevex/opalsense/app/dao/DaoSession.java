/*
 * Holds one CardDao and one TripDao bound to the same database, each built from a copy of the
 * config the master registered for it.
 */
package com.obrevex.opalsense.app.dao;

import java.util.Map;

/**
 * Session holding the DAOs.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig cardDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig tripDaoConfig;

    private final CardDao cardDao;
    private final TripDao tripDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType identityScopeType, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>,
            org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set up next is not
        // shared with other sessions. If CardDao was never registered, get returns null and the
        // clone call throws NullPointerException.
        cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
        cardDaoConfig.initIdentityScope(identityScopeType);

        tripDaoConfig = daoConfigMap.get(TripDao.class).clone();
        tripDaoConfig.initIdentityScope(identityScopeType);

        cardDao = new CardDao(cardDaoConfig, this);
        tripDao = new TripDao(tripDaoConfig, this);

        registerDao(Card.class, cardDao);
        registerDao(Trip.class, tripDao);
    }

    public CardDao getCardDao() {
        return cardDao;
    }

    public TripDao getTripDao() {
        return tripDao;
    }

}
