package com.obrevex.opalsense.app.dao;

import java.util.Map;

/**
 * Session holding the DAOs.
 *
 * @see h.a.a.c_2
 */
public class DaoSession extends h.a.a.c_2 {

    private final h.a.a.j.a_2 cardDaoConfig;
    private final h.a.a.j.a_2 tripDaoConfig;

    private final CardDao cardDao;
    private final TripDao tripDao;

    public DaoSession(h.a.a.h.a_2 db, h.a.a.i.d_2 identityScopeType, Map<Class<? extends h.a.a.a_2<?, ?>>,
            h.a.a.j.a_2> daoConfigMap) {
        super(db);

        // If CardDao.class is missing from daoConfigMap, get returns null and the clone call
        // throws a NullPointerException.
        cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
        cardDaoConfig.c(identityScopeType);

        // The same rule applies to the TripDao entry.
        tripDaoConfig = daoConfigMap.get(TripDao.class).clone();
        tripDaoConfig.c(identityScopeType);

        cardDao = new CardDao(cardDaoConfig, this);
        tripDao = new TripDao(tripDaoConfig, this);

        f(Card.class, cardDao);
        f(Trip.class, tripDao);
    }

    public CardDao getCardDao() {
        return cardDao;
    }

    public TripDao getTripDao() {
        return tripDao;
    }

}
