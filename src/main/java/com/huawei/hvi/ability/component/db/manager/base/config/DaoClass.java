/*
 * Gson bean for one DAO entry of the database config JSON, mapping the name, daoPackageName,
 * beanPackageName and firstVersion keys onto fields. ConfigMgr and UpgradeHelper read it through
 * the getters.
 */
package com.huawei.hvi.ability.component.db.manager.base.config;

import com.google.gson.annotations.SerializedName;
import com.huawei.hvi.ability.component.json.JsonBean;

/**
 * DAO classes bean.
 */
@Deprecated
public class DaoClass extends JsonBean {
    /**
     * Dao's name
     */
    @SerializedName("name")
    private String name;

    /**
     * Dao's package name
     */
    @SerializedName("daoPackageName")
    private String packageName;

    /**
     * Dao's correspond bean package name
     */
    @SerializedName("beanPackageName")
    private String packageNameForBean;

    /**
     * Dao first appears in database version.
     */
    @SerializedName("firstVersion")
    private int firstVersion;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Holds a fully qualified DAO class name, not a package. ConfigMgr resolves it by reflection
     * and uses it as its map key, and UpgradeHelper resolves it again during upgrade.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * If the key is absent this stays 0, so UpgradeHelper treats the DAO as present in every old
     * version and migrates it.
     */
    public int getFirstVersion() {
        return firstVersion;
    }

    public void setFirstVersion(int firstVersion) {
        this.firstVersion = firstVersion;
    }

    public String getPackageNameForBean() {
        return packageNameForBean;
    }

    public void setPackageNameForBean(String packageNameForBean) {
        this.packageNameForBean = packageNameForBean;
    }

}
