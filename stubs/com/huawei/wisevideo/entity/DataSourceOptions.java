/*
 * Stand-in for the video SDK's data source options (com.huawei.wisevideo.entity.DataSourceOptions).
 */

package com.huawei.wisevideo.entity;

/**
 * Scenario, protocol type and access token sent with a play-info request.
 */
public class DataSourceOptions {
    private int scenario;

    private int protocolType;

    private String accessToken;

    public int getScenario() {
        return scenario;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A token counts only when it is not empty.
     */
    public boolean isAccessTokenEffective() {
        return accessToken != null && !accessToken.isEmpty();
    }

    /**
     * Builds options.
     */
    public static class Builder {
        private final DataSourceOptions options = new DataSourceOptions();

        public Builder setScenario(int scenario) {
            options.scenario = scenario;
            return this;
        }

        public Builder setProtocolType(int protocolType) {
            options.protocolType = protocolType;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            options.accessToken = accessToken;
            return this;
        }

        public DataSourceOptions builder() {
            return options;
        }
    }
}
