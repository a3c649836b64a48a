/*
 * Builders for requests on entity resource package records. They extend
 * EntitiesExtensionBaseBuilder and fill its inherited fields. Every builder here fixes the data
 * type to "t_entities_res_datas" and the args to "local". Each concrete builder sets its own
 * method string and puts "res_id" and sometimes "domain" into mKeys. Register and update builders
 * also set a value and version on the shared mIdsDataValues. Query builders wrap
 * getBuilder().build() in a query operation, and the others wrap it in a modify operation.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import com.huawei.hiai.pdk.dataservice.kv.EntitiesExtensionBaseBuilder;

/**
 * 扩展算子构造器
 */
public class EntitiesResPackagesBuilder {
    /**
     * 公共构造器
     */
    private abstract static class AbsCommonBuilder extends EntitiesExtensionBaseBuilder {
        @Override
        protected void setArgs() {
            // Shared by every builder in this file through the common base.
            mArgs = "local";
        }

        @Override
        protected void setDataType() {
            // Every builder here targets the same data type, so all of them work on the same set
            // of records.
            mDataType = "t_entities_res_datas";
        }
    }

    /**
     * 查询构造器
     */
    private abstract static class CommonQueryBuilder extends AbsCommonBuilder {
        public EntitiesResPackagesOperation.EntitiesResPackagesQueryOperation build() {
            // Wraps whatever the base builder has built from the inherited keys, metadata and
            // values, so the setters must be called before build.
            return new EntitiesResPackagesOperation.EntitiesResPackagesQueryOperation(getBuilder().build());
        }
    }

    /**
     * 修改构造器
     */
    private abstract static class CommonModifyBuilder extends AbsCommonBuilder {
        public EntitiesResPackagesOperation.EntitiesResPackagesModifyOperation build() {
            // Same as the query case, but returns a modify operation used by the register,
            // unregister, update and delete builders.
            return new EntitiesResPackagesOperation.EntitiesResPackagesModifyOperation(getBuilder().build());
        }
    }

    /**
     * 获取实体资源安装包本地信息扩展算子
     */
    public static class LocalQueryBuilder extends CommonQueryBuilder {
        public LocalQueryBuilder setResId(String resId) {
            // The resource id is stored under the key "res_id". Every builder in this file uses
            // that same key.
            mKeys.put("res_id", resId);
            return this;
        }

        public LocalQueryBuilder setCallingUid(String pid) {
            // The argument named pid is passed unchanged to the metadata builder's setCallingUid.
            mIdsEntitiesMetadataBuilder.setCallingUid(pid);
            return this;
        }

        @Override
        protected void setMethod() {
            mMethod = "ids_kv_local_query";
        }
    }

    /**
     * 实体资源安装包注册扩展算子
     */
    public static class LocalRegisterBuilder extends CommonModifyBuilder {

        public LocalRegisterBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }

        public LocalRegisterBuilder setDomain(String domain) {
            mKeys.put("domain", domain);
            return this;
        }

        public LocalRegisterBuilder setValue(String value, int version) {
            // Value and version go onto the single inherited mIdsDataValues object. A second call
            // replaces both.
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(version);
            return this;
        }

        public LocalRegisterBuilder setCallingUid(String pid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(pid);
            return this;
        }

        @Override
        protected void setMethod() {
            // Uses the same method string as LocalUpdateBuilder, so a register request and an
            // update request differ only in which builder made them.
            mMethod = "ids_kv_local_update";
        }
    }

    /**
     * 注销实体资源安装包扩展算子
     */
    public static class LocalUnRegisterBuilder extends CommonModifyBuilder {
        public LocalUnRegisterBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }

        public LocalUnRegisterBuilder setCallingUid(String pid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(pid);
            return this;
        }

        @Override
        protected void setMethod() {
            // Uses the same method string as LocalDeleteBuilder.
            mMethod = "ids_kv_local_delete";
        }
    }

    /**
     * 更新实体资源安装包扩展算子
     */
    public static class LocalUpdateBuilder extends CommonModifyBuilder {

        public LocalUpdateBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }

        public LocalUpdateBuilder setDomain(String domain) {
            mKeys.put("domain", domain);
            return this;
        }

        public LocalUpdateBuilder setValue(String value, int version) {
            mIdsDataValues.setValue(value);
            mIdsDataValues.setDataVersion(version);
            return this;
        }

        public LocalUpdateBuilder setCallingUid(String pid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(pid);
            return this;
        }

        @Override
        protected void setMethod() {
            // Same method string as LocalRegisterBuilder.
            mMethod = "ids_kv_local_update";
        }
    }

    /**
     * 删除实体资源安装包扩展算子
     */
    public static class LocalDeleteBuilder extends CommonModifyBuilder {
        public LocalDeleteBuilder setResId(String resId) {
            mKeys.put("res_id", resId);
            return this;
        }

        public LocalDeleteBuilder setCallingUid(String pid) {
            mIdsEntitiesMetadataBuilder.setCallingUid(pid);
            return this;
        }

        @Override
        protected void setMethod() {
            // Same method string as LocalUnRegisterBuilder.
            mMethod = "ids_kv_local_delete";
        }
    }

}
