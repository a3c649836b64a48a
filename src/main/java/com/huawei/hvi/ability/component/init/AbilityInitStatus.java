/*
 * Records, one flag per step, which framework init steps have already run, so that a step can be
 * checked before it is run again or relied on.
 */
package com.huawei.hvi.ability.component.init;

/**
 * Which HVIAbilitySDK init steps have run.
 */
final class AbilityInitStatus {
    /**
     * Every flag is volatile so a step marked on one thread is seen on others. Each starts false
     * and is only ever set to true; no method here resets a flag.
     */
    private volatile boolean contextInit;

    private volatile boolean networkInit;

    private volatile boolean loggerInit;

    private volatile boolean thirdLoggerInit;

    private volatile boolean aesEncrypterInit;

    private volatile boolean dbConfInit;

    private volatile boolean restClientInit;

    /**
     * Marks the step done; calling it again has no further effect.
     */
    void triggerContextInit() {
        contextInit = true;
    }

    boolean isContextInit() {
        return contextInit;
    }

    void triggerNetworkInit() {
        networkInit = true;
    }

    boolean isNetworkInit() {
        return networkInit;
    }

    void triggerLoggerInit() {
        loggerInit = true;
    }

    boolean isLoggerInit() {
        return loggerInit;
    }

    void triggerThirdLoggerInit() {
        thirdLoggerInit = true;
    }

    boolean isThirdLoggerInit() {
        return thirdLoggerInit;
    }

    void triggerAESEncrypterInit() {
        aesEncrypterInit = true;
    }

    boolean isAESEncrypterInit() {
        return aesEncrypterInit;
    }

    void triggerDBConfInit() {
        dbConfInit = true;
    }

    boolean isDBConfInit() {
        return dbConfInit;
    }

    void triggerRestClientInit() {
        restClientInit = true;
    }

    boolean isRestClientInit() {
        return restClientInit;
    }
}
