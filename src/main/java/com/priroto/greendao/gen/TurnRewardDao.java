/*
 * Maps RewardBean objects to TURN_REWARD rows for greenDAO. createTable builds the table, the
 * bindValues pair writes an entity into a statement, the readEntity pair builds or refreshes one
 * from a cursor row, and updateKeyAfterInsert stores the new row id. Column order must agree
 * everywhere: Properties ordinals 0..3, bind indexes 1..4 and cursor offsets offset..offset+3.
 */
package com.priroto.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.main.storage.db.RewardBean;

/** DAO for the table "TURN_REWARD": the turntable's prizes and the pieces drawn of each. */
public class TurnRewardDao extends AbstractDao<RewardBean, Long> {

    public static final String TABLENAME = "TURN_REWARD";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RewardId = new Property(1, int.class, "rewardId", false, "REWARD_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
    }

    public TurnRewardDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table. REWARD_ID is UNIQUE,
        // so inserting a second row with an existing rewardId fails with a constraint error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TURN_REWARD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"REWARD_ID\" INTEGER NOT NULL UNIQUE ," +
                "\"NAME\" TEXT," +
                "\"COUNT\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RewardBean entity) {
        // The statement is reused, so bindings are cleared first. A null id then binds NULL,
        // letting AUTOINCREMENT choose one, and a null name is stored as NULL rather than an
        // earlier entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRewardId());
        if (entity.getName() != null) {
            stmt.bindString(3, entity.getName());
        }
        stmt.bindLong(4, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RewardBean entity) {
        // This is the same binding for the platform statement type, and both overloads must stay
        // in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRewardId());
        if (entity.getName() != null) {
            stmt.bindString(3, entity.getName());
        }
        stmt.bindLong(4, entity.getCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public RewardBean readEntity(Cursor cursor, int offset) {
        // Cursor offsets are +0 id (null when NULL), +1 rewardId, +2 name and +3 count.
        return new RewardBean(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, RewardBean entity, int offset) {
        // This overload refreshes only id and count; the passed entity's rewardId and name stay as
        // they were.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setCount(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(RewardBean entity, long rowId) {
        // The row id from the insert becomes the entity's id, so hasKey turns true and later
        // updates target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RewardBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(RewardBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
