package com.huawei.hvi.ability.component.db.manager.base.config;

import com.google.gson.annotations.SerializedName;
import com.huawei.hvi.ability.component.json.JsonBean;

import java.util.List;

/**
 * A database definition read from a JSON config file: name, version, whether it is encrypted and
 * its DAO classes.
 */
@Deprecated
public class DbConfig extends JsonBean {
    @SerializedName("name")
    private String name;

    @SerializedName("version")
    private int version;

    @SerializedName("encrypted")
    private boolean encrypted;

    @SerializedName("daoClassList")
    private List<DaoClass> daoClassList;

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public List<DaoClass> getDaoClassList() {
        return daoClassList;
    }
}
