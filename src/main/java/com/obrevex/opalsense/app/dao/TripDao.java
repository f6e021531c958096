/*
 * Maps Trip objects to rows of the TRIP table for greenDAO. It creates and drops the table, binds
 * an entity's fields to statement parameters, and builds or refills entities from cursor rows. The
 * Properties ordinals, the column order in createTable, the parameter numbers in both bindValues
 * methods and the cursor offsets in both readEntity methods describe one layout and must change
 * together. After an insert, updateKeyAfterInsert stores the new rowid as the entity's id. getKey,
 * hasKey and readKey let the base class identify entities by that id.
 */
package com.obrevex.opalsense.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.Property;

import java.util.Date;

/**
 * DAO for table "TRIP".
*/
public class TripDao extends org.greenrobot.greendao.AbstractDao<Trip, Long> {

    /**
     * The same name appears in createTable, in dropTable and in DaoMaster's index statements.
     */
    public static final String TABLENAME = "TRIP";

    /**
     * Properties of entity Trip.
     */
    public static class Properties {
        /**
         * The first argument is the zero-based column position. readEntity reads column offset + N, and
         * both binders use N + 1 as the one-based parameter index. For example, CardId (16) is
         * read at offset + 16 and bound as parameter 17.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The boolean marks the primary key. Only Id passes true, and its column is _id rather
         * than ID.
         */
        public final static Property StartTransactionNumber = new Property(1, Integer.class, "startTransactionNumber", false, "START_TRANSACTION_NUMBER");
        /**
         * Declared with int.class, not Integer.class, which matches the NOT NULL column and the
         * unconditional bind of parameter 3.
         */
        public final static Property TransactionNumber = new Property(2, int.class, "transactionNumber", false, "TRANSACTION_NUMBER");
        public final static Property ModeOfTransport = new Property(3, String.class, "modeOfTransport", false, "MODE_OF_TRANSPORT");
        /**
         * Declared as java.util.Date though the column is INTEGER; the DAO converts with getTime
         * and new Date(long).
         */
        public final static Property StartDateTime = new Property(4, java.util.Date.class, "startDateTime", false, "START_DATE_TIME");
        public final static Property DateTime = new Property(5, java.util.Date.class, "dateTime", false, "DATE_TIME");
        public final static Property ArriveAt = new Property(6, String.class, "arriveAt", false, "ARRIVE_AT");
        public final static Property DepartFrom = new Property(7, String.class, "departFrom", false, "DEPART_FROM");
        public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
        public final static Property Journey = new Property(9, Integer.class, "journey", false, "JOURNEY");
        public final static Property FareType = new Property(10, String.class, "fareType", false, "FARE_TYPE");
        public final static Property Fare = new Property(11, Integer.class, "fare", false, "FARE");
        public final static Property Discount = new Property(12, Integer.class, "discount", false, "DISCOUNT");
        public final static Property FareApplied = new Property(13, Integer.class, "fareApplied", false, "FARE_APPLIED");
        public final static Property NoTapOn = new Property(14, Boolean.class, "noTapOn", false, "NO_TAP_ON");
        public final static Property NoTapOff = new Property(15, Boolean.class, "noTapOff", false, "NO_TAP_OFF");
        /**
         * This is the last ordinal, 16, so the table has 17 columns and each statement has 17
         * parameters.
         */
        public final static Property CardId = new Property(16, long.class, "cardId", false, "CARD_ID");
    }

    /**
     * Kept so that attachEntity can attach this session to every entity it handles.
     */
    private DaoSession daoSession;

    /**
     * The session goes both to the base class and to the field that attachEntity reads. DaoSession
     * builds one TripDao per session.
     */
    public TripDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Example: true yields CREATE TABLE IF NOT EXISTS "TRIP" (...), while false makes the
        // statement fail if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals, the binder parameter indexes
        // and the order readEntity reads columns.
        db.execSQL("CREATE TABLE " + constraint + "\"TRIP\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"START_TRANSACTION_NUMBER\" INTEGER," + // 1: startTransactionNumber
                "\"TRANSACTION_NUMBER\" INTEGER NOT NULL ," + // 2: transactionNumber
                "\"MODE_OF_TRANSPORT\" TEXT," + // 3: modeOfTransport
                "\"START_DATE_TIME\" INTEGER," + // 4: startDateTime
                "\"DATE_TIME\" INTEGER," + // 5: dateTime
                "\"ARRIVE_AT\" TEXT," + // 6: arriveAt
                "\"DEPART_FROM\" TEXT," + // 7: departFrom
                "\"DESCRIPTION\" TEXT," + // 8: description
                "\"JOURNEY\" INTEGER," + // 9: journey
                "\"FARE_TYPE\" TEXT," + // 10: fareType
                "\"FARE\" INTEGER," + // 11: fare
                "\"DISCOUNT\" INTEGER," + // 12: discount
                "\"FARE_APPLIED\" INTEGER," + // 13: fareApplied
                "\"NO_TAP_ON\" INTEGER," + // 14: noTapOn
                "\"NO_TAP_OFF\" INTEGER," + // 15: noTapOff
                "\"CARD_ID\" INTEGER NOT NULL );"); // 16: cardId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite report an error
        // instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRIP\"";
        db.execSQL(sql);
    }

    /**
     * This binds the same parameters as bindValues(SQLiteStatement, Trip), numbered ordinal + 1. Any
     * column change must be made in both methods, in createTable and in readEntity.
     */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, Trip entity) {
        // A null field binds nothing. Without clearing, a reused statement would keep the value a
        // previous entity bound there instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer startTransactionNumber = entity.getStartTransactionNumber();
        if (startTransactionNumber != null) {
            stmt.bindLong(2, startTransactionNumber);
        }
        // Bound unconditionally, because the int getter cannot return null and the column is NOT
        // NULL.
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String modeOfTransport = entity.getModeOfTransport();
        if (modeOfTransport != null) {
            stmt.bindString(4, modeOfTransport);
        }
 
        java.util.Date startDateTime = entity.getStartDateTime();
        if (startDateTime != null) {
            // Example: a Date 1000 ms after the epoch is bound as 1000.
            stmt.bindLong(5, startDateTime.getTime());
        }
 
        java.util.Date dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindLong(6, dateTime.getTime());
        }
 
        String arriveAt = entity.getArriveAt();
        if (arriveAt != null) {
            stmt.bindString(7, arriveAt);
        }
 
        String departFrom = entity.getDepartFrom();
        if (departFrom != null) {
            stmt.bindString(8, departFrom);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        Integer journey = entity.getJourney();
        if (journey != null) {
            // Integer values widen to long for bindLong, and readEntity narrows them back with
            // getInt.
            stmt.bindLong(10, journey);
        }
 
        String fareType = entity.getFareType();
        if (fareType != null) {
            stmt.bindString(11, fareType);
        }
 
        Integer fare = entity.getFare();
        if (fare != null) {
            stmt.bindLong(12, fare);
        }
 
        Integer discount = entity.getDiscount();
        if (discount != null) {
            stmt.bindLong(13, discount);
        }
 
        Integer fareApplied = entity.getFareApplied();
        if (fareApplied != null) {
            stmt.bindLong(14, fareApplied);
        }
 
        Boolean noTapOn = entity.getNoTapOn();
        if (noTapOn != null) {
            // Writing 1 or 0 matches the INTEGER column and the != 0 test that readEntity uses when
            // reading.
            stmt.bindLong(15, noTapOn ? 1L: 0L);
        }
 
        Boolean noTapOff = entity.getNoTapOff();
        if (noTapOff != null) {
            stmt.bindLong(16, noTapOff ? 1L: 0L);
        }
        // cardId is a primitive, so it is always bound. Parameter 17 is the last one, matching
        // ordinal 16.
        stmt.bindLong(17, entity.getCardId());
    }

    /**
     * Binds an entity into a platform SQLiteStatement, using the same numbering as the other bindValues.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Trip entity) {
        // Cleared for the same reason as in the DatabaseStatement version, since nullable fields
        // below also bind nothing when null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL. SQLite then assigns a rowid to the INTEGER PRIMARY
        // KEY, and updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer startTransactionNumber = entity.getStartTransactionNumber();
        if (startTransactionNumber != null) {
            stmt.bindLong(2, startTransactionNumber);
        }
        // Parameter numbers here must stay equal to those in the other bindValues; for example,
        // fareType is 11 in both.
        stmt.bindLong(3, entity.getTransactionNumber());
 
        String modeOfTransport = entity.getModeOfTransport();
        if (modeOfTransport != null) {
            stmt.bindString(4, modeOfTransport);
        }
 
        java.util.Date startDateTime = entity.getStartDateTime();
        if (startDateTime != null) {
            // Stored as milliseconds since the epoch, the value that readEntity turns back into a Date.
            stmt.bindLong(5, startDateTime.getTime());
        }
 
        java.util.Date dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindLong(6, dateTime.getTime());
        }
 
        String arriveAt = entity.getArriveAt();
        if (arriveAt != null) {
            stmt.bindString(7, arriveAt);
        }
 
        String departFrom = entity.getDepartFrom();
        if (departFrom != null) {
            stmt.bindString(8, departFrom);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
 
        Integer journey = entity.getJourney();
        if (journey != null) {
            stmt.bindLong(10, journey);
        }
 
        String fareType = entity.getFareType();
        if (fareType != null) {
            stmt.bindString(11, fareType);
        }
 
        Integer fare = entity.getFare();
        if (fare != null) {
            stmt.bindLong(12, fare);
        }
 
        Integer discount = entity.getDiscount();
        if (discount != null) {
            stmt.bindLong(13, discount);
        }
 
        Integer fareApplied = entity.getFareApplied();
        if (fareApplied != null) {
            stmt.bindLong(14, fareApplied);
        }
 
        Boolean noTapOn = entity.getNoTapOn();
        if (noTapOn != null) {
            // Example: noTapOn false binds 0, which readEntity reads back as false through
            // getShort(...) != 0.
            stmt.bindLong(15, noTapOn ? 1L: 0L);
        }
 
        Boolean noTapOff = entity.getNoTapOff();
        if (noTapOff != null) {
            stmt.bindLong(16, noTapOff ? 1L: 0L);
        }
        stmt.bindLong(17, entity.getCardId());
    }

    @Override
    protected final void attachEntity(Trip entity) {
        // The base attach runs first, then the entity receives the session. For Trip that hook
        // stores nothing.
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    @Override
    public Long getKey(Trip entity) {
        // A null entity gives a null key instead of throwing, and a trip that has not been
        // inserted also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Trip entity) {
        // Unlike getKey, this dereferences entity, so a null entity throws NullPointerException.
        // True means the trip already has an id, either set by the caller or from an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Trip readEntity(Cursor cursor, int offset) {
        // offset is the cursor column that holds _id, and every other column is read at a fixed
        // distance from it; for example, with offset 0, CARD_ID is column 16. Nullable columns are
        // checked with isNull so that NULL becomes null rather than 0 or an epoch Date. Values are
        // passed to the constructor by position.
        Trip entity = new Trip(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // startTransactionNumber
            cursor.getInt(offset + 2), // transactionNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // modeOfTransport
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startDateTime
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // dateTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // arriveAt
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // departFrom
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // journey
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fareType
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // fare
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // discount
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // fareApplied
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // noTapOn
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // noTapOff
            cursor.getLong(offset + 16) // cardId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Trip entity, int offset) {
        // Overwrites every field of an existing trip, id included, so no earlier value survives a
        // refresh. Column handling is identical to the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartTransactionNumber(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        // No isNull check, because TRANSACTION_NUMBER is NOT NULL and an int field could not hold
        // null anyway.
        entity.setTransactionNumber(cursor.getInt(offset + 2));
        entity.setModeOfTransport(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartDateTime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setArriveAt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDepartFrom(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setJourney(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFareType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFare(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDiscount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setFareApplied(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setNoTapOn(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setNoTapOff(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setCardId(cursor.getLong(offset + 16));
    }
    
    @Override
    protected final Long updateKeyAfterInsert(Trip entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY, SQLite uses it as the rowid. Setting it
        // keeps the entity and its row in step for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so an id can be found without building a Trip. A NULL _id
        // yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        
}
