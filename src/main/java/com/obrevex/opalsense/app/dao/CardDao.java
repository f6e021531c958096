/*
 * Maps Card entities to and from rows of the CARD table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity into statement
 * positions 1 to 10, and readEntity reads cursor columns offset+0 to offset+9 back in the same
 * order. Properties names those same indexes for queries. The _id column is the key: a null id
 * stays unbound on insert so SQLite assigns one, which updateKeyAfterInsert writes back. Entities
 * handled by the base class get the DaoSession through attachEntity.
 */
package com.obrevex.opalsense.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CardDao extends AbstractDao<Card, Long> {

    public static final String TABLENAME = "CARD";

    /**
     * Kept so attachEntity can hand each entity a reference back to the session.
     */
    private DaoSession daoSession;

    public CardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table instead of
        // failing; every column except _id is NOT NULL, so an insert with any null field fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CARD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"NUMBER\" TEXT NOT NULL ," + // 2: number
                "\"OWNER\" TEXT NOT NULL ," + // 3: owner
                "\"BALANCE\" INTEGER NOT NULL ," + // 4: balance
                "\"LAST_UPDATE\" TEXT NOT NULL ," + // 5: lastUpdate
                "\"IS_ACTIVE\" INTEGER NOT NULL ," + // 6: isActive
                "\"USERNAME\" TEXT NOT NULL ," + // 7: username
                "\"CARD_INDEX\" INTEGER NOT NULL ," + // 8: cardIndex
                "\"CARD_TYPE\" TEXT NOT NULL );"); // 9: cardType
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void attachEntity(Card entity) {
        // The base class registers the entity first; the entity then receives the session.
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Card entity) {
        // Clearing first matters because statements are reused: a null id then leaves position 1
        // as NULL, so SQLite picks a new row id for the INTEGER PRIMARY KEY instead of reusing a
        // previous entity's id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Positions 2 to 10 follow the column order of createTable; Android's bindString rejects a
        // null value with IllegalArgumentException.
        stmt.bindString(2, entity.getSerialNumber());
        stmt.bindString(3, entity.getCardType());
        stmt.bindString(4, entity.getLabel());
        stmt.bindLong(5, entity.getBalance());
        stmt.bindString(6, entity.getNickname());
        // IS_ACTIVE stores 1 or 0; reading treats any nonzero value as true.
        stmt.bindLong(7, entity.isActive() ? 1L: 0L);
        stmt.bindString(8, entity.getStatus());
        stmt.bindLong(9, entity.getTripCount());
        stmt.bindString(10, entity.getNote());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Card entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSerialNumber());
        stmt.bindString(3, entity.getCardType());
        stmt.bindString(4, entity.getLabel());
        stmt.bindLong(5, entity.getBalance());
        stmt.bindString(6, entity.getNickname());
        stmt.bindLong(7, entity.isActive() ? 1L: 0L);
        stmt.bindString(8, entity.getStatus());
        stmt.bindLong(9, entity.getTripCount());
        stmt.bindString(10, entity.getNote());
    }

    @Override
    public Long getKey(Card entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Card entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements for these entities by key.
        return true;
    }

    @Override
    public Card readEntity(Cursor cursor, int offset) {
        // Offset lets Card columns start partway into a wider cursor: with offset 3, _id is read
        // from column 3 and CARD_TYPE from column 12. The order must match bindValues and
        // Properties.
        Card entity = new Card(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // name
                cursor.getString(offset + 2), // number
                cursor.getString(offset + 3), // owner
                cursor.getInt(offset + 4), // balance
                cursor.getString(offset + 5), // lastUpdate
                cursor.getShort(offset + 6) != 0, // isActive
                cursor.getString(offset + 7), // username
                cursor.getInt(offset + 8), // cardIndex
                cursor.getString(offset + 9) // cardType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Card entity, int offset) {
        // Overwrites every field of an existing object, including id, which becomes null when _id
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerialNumber(cursor.getString(offset + 1));
        entity.setCardType(cursor.getString(offset + 2));
        entity.setLabel(cursor.getString(offset + 3));
        entity.setBalance(cursor.getInt(offset + 4));
        entity.setNickname(cursor.getString(offset + 5));
        entity.setActive(cursor.getShort(offset + 6) != 0);
        entity.setStatus(cursor.getString(offset + 7));
        entity.setTripCount(cursor.getInt(offset + 8));
        entity.setNote(cursor.getString(offset + 9));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Card entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the SQLite row id equals _id, so storing it lets later
        // updates and deletes find the new row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * The first argument of each Property is the column index used in readEntity. Only Id is
     * flagged as primary key, under the column name _id.
     */
    public static class Properties {
        public final static Property Id = new Property(0, java.lang.Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Number = new Property(2, String.class, "number", false, "NUMBER");
        public final static Property Owner = new Property(3, String.class, "owner", false, "OWNER");
        public final static Property Balance = new Property(4, int.class, "balance", false, "BALANCE");
        public final static Property LastUpdate = new Property(5, String.class, "lastUpdate", false, "LAST_UPDATE");
        public final static Property IsActive = new Property(6, boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property Username = new Property(7, String.class, "username", false, "USERNAME");
        public final static Property CardIndex = new Property(8, int.class, "cardIndex", false, "CARD_INDEX");
        public final static Property CardType = new Property(9, String.class, "cardType", false, "CARD_TYPE");
    }

}
