/*
 * Declares only the table name and its _id key column, mapped as the long property id; the class
 * is abstract with a protected constructor, so it exists only through a subclass.
 */
package com.priroto.greendao.gen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The schema of the table "CARD_THEME", which the reward store's sessions are configured with; nothing
 * reads or writes its rows.
 */
public abstract class CardThemeDao extends AbstractDao<Object, Long> {

    public static final String TABLENAME = "CARD_THEME";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    protected CardThemeDao(DaoConfig config) {
        super(config);
    }
}
