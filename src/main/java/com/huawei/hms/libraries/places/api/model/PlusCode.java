package com.huawei.hms.libraries.places.api.model;

import com.huawei.hms.libraries.places.internal.PlusCodeImplBuilder;

/**
 * Abstract location code value with a global code and a compound code, created through the chained
 * setters of the builder that builder() returns, a PlusCodeImplBuilder.
 */
public abstract class PlusCode {

    public static Builder builder(){
        return new PlusCodeImplBuilder();
    }

    public PlusCode(){

    }

    /**
     * the global code of location
     */
    public abstract String getGlobalCode();

    /**
     * the compound code of location
     */
    public abstract String getCompoundCode();

    public abstract static class Builder{
        public abstract Builder setGlobalCode(String globalCode);

        public abstract Builder setCompoundCode(String compoundCode);

        /**
         * Builder methods return the builder itself, so calls chain and end with build.
         */
        public abstract PlusCode build();
    }
}
