/*
 * Holds a compound code and a global code, set once by the package-private constructor and
 * returned unchanged by the getters.
 */
package com.huawei.hms.libraries.places.internal;

import com.huawei.hms.libraries.places.api.model.PlusCode;

public class PlusCodeImpl extends PlusCode {
    private String compoundCode;
    private String globalCod;

    /**
     * The constructor is package-private, so outside code obtains instances through the builder.
     */
    PlusCodeImpl(String compoundCode, String globalCod) {
        this.compoundCode = compoundCode;
        this.globalCod = globalCod;
    }

    @Override
    public String getCompoundCode() {
        return this.compoundCode;
    }

    @Override
    public String getGlobalCode() {
        return this.globalCod;
    }
}
