// Stand-in for the cloud-game SDK's init settings (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

public class SdkConfig {
    public enum CloudEnv { SQC }

    public CloudEnv cloudEnv;
    public boolean supportH265;
    public boolean enableLog;
    public boolean permissionCheck;
    public CloudType cloudType;
    public String businessChannelCode;
    public ISdkInitListener sdkInitListener;

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder(CloudEnv env) {
            config.cloudEnv = env;
        }

        public Builder setSupportH265(boolean value) {
            config.supportH265 = value;
            return this;
        }

        public Builder setEnableLog(boolean value) {
            config.enableLog = value;
            return this;
        }

        public Builder setPermissionCheck(boolean value) {
            config.permissionCheck = value;
            return this;
        }

        public Builder setCloudType(CloudType value) {
            config.cloudType = value;
            return this;
        }

        public Builder setBusinessChannelCode(String value) {
            config.businessChannelCode = value;
            return this;
        }

        public Builder setSdkInitListener(ISdkInitListener value) {
            config.sdkInitListener = value;
            return this;
        }

        public SdkConfig create() {
            return config;
        }
    }
}
