/*
 * Stand-in for the hvi SDK's generated greenDAO session (com.huawei.hvi.ability.component.db.dao
 * .DaoSession): the DAO classes come from the database config instead of being generated in.
 */

package com.huawei.hvi.ability.component.db.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A session over one database with a DAO for each configured DAO class, found by its simple name.
 */
public class DaoSession extends AbstractDaoSession {
    private final Map<String, AbstractDao<?, ?>> daosByName = new HashMap<>();

    private final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigs = new HashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DaoSession(Database db, IdentityScopeType type,
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        for (Map.Entry<Class<? extends AbstractDao<?, ?>>, DaoConfig> entry : daoConfigMap.entrySet()) {
            DaoConfig config = entry.getValue().clone();
            config.initIdentityScope(type);
            daoConfigs.put(entry.getKey(), config);
            try {
                AbstractDao dao = entry.getKey().getConstructor(DaoConfig.class, DaoSession.class)
                    .newInstance(config, this);
                registerDao(entityClassOf(entry.getKey()), dao);
                daosByName.put(entry.getKey().getSimpleName(), dao);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can not create " + entry.getKey(), e);
            }
        }
    }

    /**
     * The DAO of that simple class name, or null.
     */
    public AbstractDao<?, ?> getDao(String daoName) {
        return daosByName.get(daoName);
    }

    public void clear() {
        for (DaoConfig config : daoConfigs.values()) {
            config.clearIdentityScope();
        }
    }

    private static Class<?> entityClassOf(Class<?> daoClass) {
        Type type = daoClass.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type entity = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (entity instanceof Class) {
                return (Class<?>) entity;
            }
        }
        throw new IllegalStateException("no entity type for " + daoClass);
    }
}
