/*
 * Builds and versions the SQLite schema for the card and trip tables, and hands out DAO sessions.
 * The open helper creates both tables on a new database and then replays every change statement up
 * to SCHEMA_VERSION. An upgrade replays only the statements after the stored version, and a
 * downgrade drops and recreates everything. The constructors register both DAO classes, so each
 * session made later can clone a config for each.
 */
package com.obrevex.opalsense.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {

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
     * Derived from the array, so appending a statement raises the version. With eight entries
     * (three empty, five index statements) it is 7.
     */
    public static final int SCHEMA_VERSION = indexSqlStatements.length - 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        CardDao.createTable(db, ifNotExists);
        TripDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        CardDao.dropTable(db, ifExists);
        TripDao.dropTable(db, ifExists);
    }
    
    public static class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("OpenHelper");

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            logger.info("Creating tables for schema version " + SCHEMA_VERSION);
            // Both tables are absent here, on a fresh database and also after onDowngrade has
            // dropped them, so plain CREATE TABLE is used.
            DaoMaster.createAllTables(db, false);
            // Starting from 0 replays every change statement, so a new database gets the same
            // indexes (versions 3 to 7) as one reached by upgrading.
            executeMigrations(db, 0, SCHEMA_VERSION, true);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            logger.info("Upgrade tables from schema version " + oldVersion + " to " + newVersion);
            // Example: going from version 4 to 7 runs statements 5, 6 and 7, adding the three
            // CARD_ID indexes, while the indexes from 3 and 4 already exist.
            executeMigrations(db, oldVersion, newVersion, false);
        }

        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            logger.info("Downgrade tables by dropping - from schema version " + oldVersion + " to " + newVersion);
            org.greenrobot.greendao.database.Database db = wrap(database);
            // ifExists true tolerates a missing table. All stored cards and trips are discarded,
            // and onCreate then builds the current schema.
            dropAllTables(db, true);
            onCreate(db);
        }

        /**
         * Runs the change SQL of every version after oldVersion up to newVersion;
         * on a brand new database, statements marked not to run there are skipped.
         */
        private void executeMigrations(org.greenrobot.greendao.database.Database db, final int oldVersion, final int newVersion, final boolean brandNewDB) {
            int newScriptPosition = oldVersion;
            // The pre-increment starts at oldVersion + 1 and includes newVersion. newVersion must
            // not exceed SCHEMA_VERSION, the array's last index.
            while (++newScriptPosition <= newVersion) {
                String sql = indexSqlStatements[newScriptPosition];
                // Empty entries, such as versions 1 and 2, are skipped. The marker text is only
                // checked when brandNewDB is true.
                if (!TextUtils.isEmpty(sql) && (!brandNewDB || !sql.contains("/* DON'T RUN ON BRAND NEW */"))) {
                    logger.debug("Executing change SQL " + newScriptPosition + ": " + sql);
                    db.execSQL(sql);
                }
            }
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new org.greenrobot.greendao.database.StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills the daoConfigMap that every DaoSession clones from. A DAO class not
        // registered here has no config for a session to use.
        registerDaoClass(CardDao.class);
        registerDaoClass(TripDao.class);
    }

    public DaoSession newSession() {
        // Uses the Session identity scope; the overload below lets the caller pick another
        // IdentityScopeType.
        return new DaoSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
