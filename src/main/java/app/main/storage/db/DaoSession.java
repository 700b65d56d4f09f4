/*
 * greenDAO session that builds its single TurnRewardDao from a config map and registers it under
 * RewardBean, so generic session calls on RewardBean go to that DAO.
 */
package app.main.storage.db;

import com.priroto.greendao.gen.TurnRewardDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** A session on the reward store, with the DAO of its turntable prizes. */
public class DaoSession extends AbstractDaoSession {

    private final TurnRewardDao turnRewardDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so the identity scope set here belongs to this session only; a map
        // without TurnRewardDao's config throws here.
        DaoConfig turnRewardDaoConfig = daoConfigMap.get(TurnRewardDao.class).clone();
        turnRewardDaoConfig.initIdentityScope(type);
        turnRewardDao = new TurnRewardDao(turnRewardDaoConfig, this);
        registerDao(RewardBean.class, turnRewardDao);
    }

    public TurnRewardDao getTurnRewardDao() {
        return turnRewardDao;
    }
}
