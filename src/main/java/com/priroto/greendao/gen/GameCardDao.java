/*
 * Carries the GAME_CARD table name and a single key property, id, stored in the _id column; being
 * abstract with a protected constructor, it cannot be instantiated itself.
 */
package com.priroto.greendao.gen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The schema of the table "GAME_CARD", which the reward store's sessions are configured with; nothing
 * reads or writes its rows.
 */
public abstract class GameCardDao extends AbstractDao<Object, Long> {

    public static final String TABLENAME = "GAME_CARD";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    protected GameCardDao(DaoConfig config) {
        super(config);
    }
}
