/*
 * Maps HistoryDVBChannelInfo objects to rows of HISTORY_DVBCHANNEL_INFO with four columns: id,
 * channelTvId, channelRdId, channelJson. AbstractDao calls bindValues when writing and readKey and
 * readEntity when loading. The Properties ordinals, the CREATE TABLE column order, the 1-based
 * bind positions and the 0-based cursor offsets must therefore stay aligned. Every column except
 * _id is nullable, and a null field is left unbound so it is stored as NULL.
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
 * DAO for table "HISTORY_DVBCHANNEL_INFO".
 */
public class HistoryDVBChannelInfoDao extends AbstractDao<HistoryDVBChannelInfo, Long> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "HISTORY_DVBCHANNEL_INFO";

    /**
     * Properties of entity HistoryDVBChannelInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag; with no serviceType column, the later ordinals sit
         * one lower than in the favourite table.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property channelTvId = new Property(1, Integer.class, "channelTvId", false, "CHANNEL_TV_ID");
        public final static Property channelRdId = new Property(2, Integer.class, "channelRdId", false, "CHANNEL_RD_ID");
        public final static Property channelJson = new Property(3, String.class, "channelJson", false, "CHANNEL_JSON");
    }


    public HistoryDVBChannelInfoDao(DaoConfig config) {
        super(config);
    }

    public HistoryDVBChannelInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column here is NOT NULL, so a row whose fields other than _id are all null is
        // accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_DVBCHANNEL_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHANNEL_TV_ID\" INTEGER," + // 1: channelTvId
                "\"CHANNEL_RD_ID\" INTEGER," + // 2: channelRdId
                "\"CHANNEL_JSON\" TEXT);"); // 3: channelJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_DVBCHANNEL_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryDVBChannelInfo entity) {
        // Clears values left from the previous entity, so skipped null fields store NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer channelTvId = entity.getChannelTvId();
        if (channelTvId != null) {
            // Position 2 is column ordinal 1. channelTvId is at position 2 here but at position 3
            // in the favourite DAO, so bind code cannot be copied between the two.
            stmt.bindLong(2, channelTvId);
        }

        Integer channelRdId = entity.getChannelRdId();
        if (channelRdId != null) {
            stmt.bindLong(3, channelRdId);
        }

        String channelJson = entity.getChannelJson();
        if (channelJson != null) {
            stmt.bindString(4, channelJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryDVBChannelInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer channelTvId = entity.getChannelTvId();
        if (channelTvId != null) {
            stmt.bindLong(2, channelTvId);
        }

        Integer channelRdId = entity.getChannelRdId();
        if (channelRdId != null) {
            stmt.bindLong(3, channelRdId);
        }

        String channelJson = entity.getChannelJson();
        if (channelJson != null) {
            stmt.bindString(4, channelJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0, returning null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HistoryDVBChannelInfo readEntity(Cursor cursor, int offset) {
        // Offsets are 0-based from offset: id at +0, channelTvId at +1, channelRdId at +2,
        // channelJson at +3.
        HistoryDVBChannelInfo entity = new HistoryDVBChannelInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // channelTvId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // channelRdId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // channelJson
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HistoryDVBChannelInfo entity, int offset) {
        // Overwrites all fields of the given object, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChannelTvId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setChannelRdId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setChannelJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(HistoryDVBChannelInfo entity, long rowId) {
        // For example, the first insert into an empty table returns rowId 1, and that value
        // becomes the entity's id; AUTOINCREMENT never hands the number out again after its row is
        // deleted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HistoryDVBChannelInfo entity) {
        // Tolerates a null entity and returns null for it.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HistoryDVBChannelInfo entity) {
        // A null id marks an object with no stored row yet; a null entity throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows AbstractDao to write loaded rows back into existing objects.
        return true;
    }

}
