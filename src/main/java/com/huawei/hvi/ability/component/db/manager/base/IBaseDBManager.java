package com.huawei.hvi.ability.component.db.manager.base;

import com.huawei.hvi.ability.component.db.DatabaseCallback;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 数据库经常使用的一套方法
 *
 * @param <T> 泛型
 */
@Deprecated
public interface IBaseDBManager<T> {
    /**
     * 取消异步任务，关闭数据库连接
     */
    void unSubscriber();

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    void setDatabaseCallback(DatabaseCallback callback);

    /**
     * 查询所有
     *
     * @param operationType 操作类型
     */
    void queryAll(String operationType);

    /**
     * 查询
     *
     * @param conditions    查询条件
     * @param operationType 操作类型
     */
    void queryByCondition(List<WhereCondition> conditions, String operationType);

    /**
     * 查询
     *
     * @param conditions    查询条件
     * @param limit         查询结果总数限制
     * @param operationType 操作类型
     */
    void queryByCondition(List<WhereCondition> conditions, int limit, String operationType);

    /**
     * 插入或更新数据库
     *
     * @param data          存储对象
     * @param operationType 操作类型
     */
    void insertOrUpdate(T data, String operationType);

    /**
     * 清空
     *
     * @param operationType 操作类型
     */
    void deleteAll(String operationType);

    /**
     * 根据条件删除
     *
     * @param conditions    查询条件
     * @param operationType 操作类型
     */
    void deleteByCondition(List<WhereCondition> conditions, String operationType);
}
