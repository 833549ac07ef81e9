/*
 * Maps ChannelListInfo entities to the CHANNEL_LIST_INFO SQLite table for greenDAO. Every column
 * except _id is NOT NULL, and the boolean isNoMoreChannel is stored as an integer 0 or 1. The bind
 * and read methods share one column order (id, category id, JSON version, JSON text, no-more
 * flag), matching the ordinals in Properties, so all of them must change together. After an
 * insert, the generated row id is written back into the entity.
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
 * DAO for table "CHANNEL_LIST_INFO".
 */
public class ChannelListInfoDao extends AbstractDao<ChannelListInfo, Long> {

    /**
     * Same name that createTable and dropTable put in quotes.
     */
    public static final String TABLENAME = "CHANNEL_LIST_INFO";

    /**
     * Properties of entity ChannelListInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in a row and must match the offsets used in
         * readEntity.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property categoryIdProperty = new Property(1, long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property channelListJsonVersionProperty = new Property(2, int.class, "channelListJsonVersion", false, "CHANNEL_LIST_JSON_VERSION");
        public final static Property channelListJsonProperty = new Property(3, String.class, "channelListJson", false, "CHANNEL_LIST_JSON");
        /**
         * Declared boolean, but the column is INTEGER; bindValues and readEntity convert between
         * the two.
         */
        public final static Property isNoMoreChannelProperty = new Property(4, boolean.class, "isNoMoreChannel", false, "IS_NO_MORE_CHANNEL");
    }


    public ChannelListInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, createTable can run against an existing table without error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Unlike CATEGORY_INFO, CATEGORY_ID is not UNIQUE here, so several rows may share one
        // category id.
        db.execSQL("CREATE TABLE " + constraint + "\"CHANNEL_LIST_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CATEGORY_ID\" INTEGER NOT NULL ," + // 1: categoryId
                "\"CHANNEL_LIST_JSON_VERSION\" INTEGER NOT NULL ," + // 2: channelListJsonVersion
                "\"CHANNEL_LIST_JSON\" TEXT NOT NULL ," + // 3: channelListJson
                "\"IS_NO_MORE_CHANNEL\" INTEGER NOT NULL );"); // 4: isNoMoreChannel
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHANNEL_LIST_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChannelListInfo entity) {
        // Clearing first keeps a previous entity's id from staying bound when this entity's id is
        // null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL so that AUTOINCREMENT picks the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCategoryId());
        // The int version is widened to long for binding and read back with getInt.
        stmt.bindLong(3, entity.getChannelListJsonVersion());
        // channelListJson must be non-null, because the column is NOT NULL.
        stmt.bindString(4, entity.getChannelListJson());
        // true is stored as 1 and false as 0.
        stmt.bindLong(5, entity.getIsNoMoreChannel() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChannelListInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCategoryId());
        stmt.bindLong(3, entity.getChannelListJsonVersion());
        stmt.bindString(4, entity.getChannelListJson());
        stmt.bindLong(5, entity.getIsNoMoreChannel() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor; the key sits at offset
        // + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ChannelListInfo readEntity(Cursor cursor, int offset) {
        ChannelListInfo entity = new ChannelListInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // categoryId
                cursor.getInt(offset + 2), // channelListJsonVersion
                cursor.getString(offset + 3), // channelListJson
                cursor.getShort(offset + 4) != 0 // isNoMoreChannel
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ChannelListInfo entity, int offset) {
        // Fills an existing instance in place with the same conversions as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.getLong(offset + 1));
        entity.setChannelListJsonVersion(cursor.getInt(offset + 2));
        entity.setChannelListJson(cursor.getString(offset + 3));
        entity.setIsNoMoreChannel(cursor.getShort(offset + 4) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(ChannelListInfo entity, long rowId) {
        // The new rowId becomes the id, so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ChannelListInfo entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChannelListInfo entity) {
        // Expects a non-null entity; the result is true after an insert or load.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO update calls on these entities.
        return true;
    }

}
