/*
 * SQLiteOpenHelper for the reward store at schema version 1. It builds the greenDAO prize table
 * and seeds it the first time the database file is created.
 */
package app.main.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priroto.greendao.gen.TurnRewardDao;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Opens the local reward store. On creation it makes the prize table with one row for each prize the
 * turntable can land on, 0 (no prize) included, each with no pieces yet.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * The array index becomes the prize's rewardId, so order matters: index 0 is the no-prize
     * entry, and reordering changes which id each name gets.
     */
    private static final String[] PRIZE_NAMES = {
            "谢谢参与", "华为P30 pro", "iPad Air3", "小米平衡车", "200元红包", "20元红包", "5元红包", "10G流量"
    };

    public DbOpenHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // false means the create statement has no IF NOT EXISTS guard; onCreate runs only when the
        // database is new.
        TurnRewardDao.createTable(new StandardDatabase(db), false);
        for (int rewardId = 0; rewardId < PRIZE_NAMES.length; rewardId++) {
            ContentValues values = new ContentValues();
            values.put(TurnRewardDao.Properties.RewardId.columnName, rewardId);
            values.put(TurnRewardDao.Properties.Name.columnName, PRIZE_NAMES[rewardId]);
            values.put(TurnRewardDao.Properties.Count.columnName, 0);
            db.insert(TurnRewardDao.TABLENAME, null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
