/*
 * Maps FavoriteDVBChannelInfo objects to rows of FAVORITE_DVBCHANNEL_INFO for greenDAO's
 * AbstractDao, which runs inserts, updates and loads through the overrides here. The column order
 * is fixed as id, serviceType, channelTvId, channelRdId, channelJson. The Properties ordinals, the
 * CREATE TABLE statement, the 1-based bind positions and the 0-based cursor offsets must all
 * follow that order. A null field is left unbound so it is stored as NULL, and reading turns NULL
 * back into null; serviceType is the exception, as it is NOT NULL.
 */
package com.example.ucast.local.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FAVORITE_DVBCHANNEL_INFO".
 */
public class FavoriteDVBChannelInfoDao extends AbstractDao<FavoriteDVBChannelInfo, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "FAVORITE_DVBCHANNEL_INFO";

    /**
     * Properties of entity FavoriteDVBChannelInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key, stored in the _id column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property serviceType = new Property(1, int.class, "serviceType", false, "SERVICE_TYPE");
        public final static Property channelTvId = new Property(2, Integer.class, "channelTvId", false, "CHANNEL_TV_ID");
        public final static Property channelRdId = new Property(3, Integer.class, "channelRdId", false, "CHANNEL_RD_ID");
        public final static Property channelJson = new Property(4, String.class, "channelJson", false, "CHANNEL_JSON");
    }


    public FavoriteDVBChannelInfoDao(DaoConfig config) {
        super(config);
    }

    public FavoriteDVBChannelInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, reopening an existing database leaves the table and its rows alone; with
        // false, a second create throws.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so a new favourite
        // never takes an old id.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_DVBCHANNEL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVICE_TYPE\" INTEGER NOT NULL ," + // 1: serviceType
                "\"CHANNEL_TV_ID\" INTEGER," + // 2: channelTvId
                "\"CHANNEL_RD_ID\" INTEGER," + // 3: channelRdId
                "\"CHANNEL_JSON\" TEXT);"); // 4: channelJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_DVBCHANNEL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteDVBChannelInfo entity) {
        // Needed because the statement is reused: a null field below is skipped, and without
        // clearing it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When id is null, _id stays unbound, so SQLite assigns the next AUTOINCREMENT value
            // on insert.
            stmt.bindLong(1, id);
        }
        // Bind positions are 1-based, one more than the column ordinal; serviceType is ordinal 1
        // and position 2.
        stmt.bindLong(2, entity.getServiceType());

        Integer channelTvId = entity.getChannelTvId();
        if (channelTvId != null) {
            stmt.bindLong(3, channelTvId);
        }

        Integer channelRdId = entity.getChannelRdId();
        if (channelRdId != null) {
            stmt.bindLong(4, channelRdId);
        }

        String channelJson = entity.getChannelJson();
        if (channelJson != null) {
            stmt.bindString(5, channelJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteDVBChannelInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getServiceType());

        Integer channelTvId = entity.getChannelTvId();
        if (channelTvId != null) {
            stmt.bindLong(3, channelTvId);
        }

        Integer channelRdId = entity.getChannelRdId();
        if (channelRdId != null) {
            stmt.bindLong(4, channelRdId);
        }

        String channelJson = entity.getChannelJson();
        if (channelJson != null) {
            stmt.bindString(5, channelJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so offset + 0 is _id; NULL
        // comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavoriteDVBChannelInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. The isNull checks keep absent values null
        // rather than the 0 the numeric cursor getters would return.
        FavoriteDVBChannelInfo entity = new FavoriteDVBChannelInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // serviceType
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // channelTvId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // channelRdId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // channelJson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoriteDVBChannelInfo entity, int offset) {
        // Overwrites every field of the given object, id included, from the row at offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServiceType(cursor.getInt(offset + 1));
        entity.setChannelTvId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setChannelRdId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setChannelJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(FavoriteDVBChannelInfo entity, long rowId) {
        // Copies the new row id into the entity, so hasKey becomes true and the object can be
        // updated or deleted by key. For example, the first insert into an empty table gives rowId
        // 1, and getId() then returns 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavoriteDVBChannelInfo entity) {
        // A null entity yields a null key instead of throwing, unlike hasKey.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoriteDVBChannelInfo entity) {
        // Throws NullPointerException on a null entity; a null id is how an unsaved object is told
        // apart.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao update and refresh instances in place.
        return true;
    }

}
