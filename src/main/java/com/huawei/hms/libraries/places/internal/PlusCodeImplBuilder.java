/*
 * Collects the two plus-code strings through chained setters and passes them to a new PlusCodeImpl
 * when build is called.
 */
package com.huawei.hms.libraries.places.internal;

import com.huawei.hms.libraries.places.api.model.PlusCode;

public class PlusCodeImplBuilder extends PlusCode.Builder {
    private String compoundCode;
    private String globalCod;

    @Override
    public PlusCode.Builder setCompoundCode(String compoundCode) {
        this.compoundCode = compoundCode;
        return this;
    }

    @Override
    public PlusCode.Builder setGlobalCode(String globalCode) {
        this.globalCod = globalCode;
        return this;
    }

    @Override
    public PlusCode build() {
        // Each call creates a new instance from the current values. A field that was never set is
        // passed as null, and the builder can be reused afterwards.
        return new PlusCodeImpl(compoundCode, globalCod);
    }
}
