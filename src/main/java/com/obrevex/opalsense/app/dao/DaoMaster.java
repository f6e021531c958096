package com.obrevex.opalsense.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoMaster extends h.a.a.b_2 {

    /** Change SQL per schema version; the index is the version the statement brings the database to. */
    public static final String[] indexSqlStatements = {"",
            "",
            "",
            "CREATE INDEX `IDX_TRIP_START_DATE_TIME` ON `TRIP` (\n\t`START_DATE_TIME`\n);",
            "CREATE INDEX `IDX_TRIP_DATE_TIME` ON `TRIP` (\n\t`DATE_TIME`\n);",
            "CREATE INDEX `IDX_TRIP_CARD_ID_TRANSACTION_NUMBER` ON `TRIP` (\n\t`CARD_ID`,\n\t`TRANSACTION_NUMBER`\n);",
            "CREATE INDEX `IDX_TRIP_CARD_ID_START_DATE_TIME` ON `TRIP` (\n\t`CARD_ID`,\n\t`START_DATE_TIME`\n);",
            "CREATE INDEX `IDX_TRIP_CARD_ID_DATE_TIME` ON `TRIP` (\n\t`CARD_ID`,\n\t`DATE_TIME`\n);"
            };

    /**
     * The version is the array length minus one, so with 8 entries it is 7. Bump the version by
     * appending a statement. Index 0 only pads, because versions start at 1.
     */
    public static final int SCHEMA_VERSION = indexSqlStatements.length - 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(h.a.a.h.a_2 db, boolean ifNotExists) {
        // Card is created before Trip. dropAllTables uses the same order.
        CardDao.createTable(db, ifNotExists);
        TripDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(h.a.a.h.a_2 db, boolean ifExists) {
        CardDao.dropTable(db, ifExists);
        TripDao.dropTable(db, ifExists);
    }
    
    public static class OpenHelper extends h.a.a.h.b_2 {
        private static final h.b.b_2 logger = h.b.c_2.e("OpenHelper");

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void d(h.a.a.h.a_2 db) {
            logger.h("Creating tables for schema version " + SCHEMA_VERSION);
            DaoMaster.createAllTables(db, false);
            executeMigrations(db, 0, SCHEMA_VERSION, true);
        }

        @Override
        public void q(h.a.a.h.a_2 db, int oldVersion, int newVersion) {
            logger.h("Upgrade tables from schema version " + oldVersion + " to " + newVersion);
            executeMigrations(db, oldVersion, newVersion, false);
        }

        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            logger.h("Downgrade tables by dropping - from schema version " + oldVersion + " to " + newVersion);
            h.a.a.h.a_2 db = u(database);
            dropAllTables(db, true);
            d(db);
        }

        /**
         * Runs the change SQL of every version after oldVersion up to newVersion;
         * on a brand new database, statements marked not to run there are skipped.
         */
        private void executeMigrations(h.a.a.h.a_2 db, final int oldVersion, final int newVersion, final boolean brandNewDB) {
            int newScriptPosition = oldVersion;
            // The pre-increment skips the oldVersion entry itself. A newVersion beyond the array's
            // last index throws ArrayIndexOutOfBoundsException.
            while (++newScriptPosition <= newVersion) {
                String sql = indexSqlStatements[newScriptPosition];
                // Empty entries are skipped. Statements containing the marker text run only on
                // upgrades, not on a brand new database.
                if (!TextUtils.isEmpty(sql) && (!brandNewDB || !sql.contains("/* DON'T RUN ON BRAND NEW */"))) {
                    logger.e("Executing change SQL " + newScriptPosition + ": " + sql);
                    db.d(sql);
                }
            }
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new h.a.a.h.d_2(db));
    }

    public DaoMaster(h.a.a.h.a_2 db) {
        super(db, SCHEMA_VERSION);
        // Both DAO classes must be registered here, because DaoSession looks each one up in the
        // config map when it is built.
        a(CardDao.class);
        a(TripDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(a, h.a.a.i.d_2.Session, b);
    }

}
