/*
 * Maps CategoryInfo entities to the CATEGORY_INFO SQLite table for greenDAO. createTable and
 * dropTable manage the schema; bindValues writes an entity into an insert or update statement;
 * readKey and readEntity rebuild one from a cursor row. All of these share one column order (id,
 * category id, JSON text, channel list id), matching the ordinals in Properties, so a column
 * change has to be made in every method. After an insert, the generated row id is written back
 * into the entity.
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
 * DAO for table "CATEGORY_INFO".
 */
public class CategoryInfoDao extends AbstractDao<CategoryInfo, Long> {

    /**
     * Same name that createTable and dropTable put in quotes.
     */
    public static final String TABLENAME = "CATEGORY_INFO";

    /**
     * Properties of entity CategoryInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in a row and must match the offsets used in
         * readKey and readEntity; only id is flagged as primary key.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property categoryIdProperty = new Property(1, long.class, "categoryId", false, "CATEGORY_ID");
        public final static Property categoryJsonProperty = new Property(2, String.class, "categoryJson", false, "CATEGORY_JSON");
        /**
         * A nullable Long, matching the column created without NOT NULL.
         */
        public final static Property channelListInfoIdProperty = new Property(3, Long.class, "channelListInfoId", false, "CHANNEL_LIST_INFO_ID");
    }


    public CategoryInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, createTable can run against a database that already has the table
        // without raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CATEGORY_ID is UNIQUE, so a plain insert of a second row with the same categoryId is
        // rejected by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CATEGORY_ID\" INTEGER NOT NULL UNIQUE ," + // 1: categoryId
                "\"CATEGORY_JSON\" TEXT NOT NULL ," + // 2: categoryJson
                "\"CHANNEL_LIST_INFO_ID\" INTEGER);"); // 3: channelListInfoId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CategoryInfo entity) {
        // Statements are reused, and clearing first stops a previous entity's id or parent id from
        // staying bound when this entity's value is null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left as NULL so that AUTOINCREMENT assigns a new key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCategoryId());
        // categoryJson must not be null: the column is NOT NULL.
        stmt.bindString(3, entity.getCategoryJson());

        Long parentId = entity.getChannelListInfoId();
        if (parentId != null) {
            stmt.bindLong(4, parentId);
        }
    }

    /**
     * Same binding for Android's own SQLiteStatement; both overloads must stay identical in their
     * order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CategoryInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCategoryId());
        stmt.bindString(3, entity.getCategoryJson());

        Long parentId = entity.getChannelListInfoId();
        if (parentId != null) {
            stmt.bindLong(4, parentId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 0 the key is
        // column 0, and with offset 4 it is column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CategoryInfo readEntity(Cursor cursor, int offset) {
        // categoryJson is read with no null check, relying on the column's NOT NULL constraint.
        CategoryInfo entity = new CategoryInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // categoryId
                cursor.getString(offset + 2), // categoryJson
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // channelListInfoId
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CategoryInfo entity, int offset) {
        // Fills an existing instance in place, using the same offsets as the constructor path
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.getLong(offset + 1));
        entity.setCategoryJson(cursor.getString(offset + 2));
        entity.setChannelListInfoId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(CategoryInfo entity, long rowId) {
        // The rowId returned by the insert becomes the entity's id, so hasKey is true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CategoryInfo entity) {
        // A null entity yields a null key here instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CategoryInfo entity) {
        // Expects a non-null entity; the result is true once the entity has been inserted or
        // loaded.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO update calls on these entities.
        return true;
    }

}
