// Stand-in for the cloud-game SDK's start settings (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

import java.util.List;

public class StartConfig {
    public String token;
    public String secretKey;
    public String pkgName;
    public String userId;
    public String userPhoneId;
    public int bindStatus;
    public String instanceId;
    public String deviceId;
    public List<String> deviceNameList;
    public long regionId;
    public String domainName;
    public FloatUIConfig floatUIConfig;
    public LoadingUIConfig loadingUIConfig;
    public DialogUIConfig dialogUIConfig;
    public int orientation;
    public String gameConfig;
    public ICloudSdkListener listener;

    @Override
    public String toString() {
        return "StartConfig{token=" + token + ", secretKey=" + secretKey + ", pkgName=" + pkgName
                + ", userId=" + userId + ", userPhoneId=" + userPhoneId + ", bindStatus=" + bindStatus
                + ", instanceId=" + instanceId + ", deviceId=" + deviceId + ", deviceNameList=" + deviceNameList
                + ", regionId=" + regionId + ", domainName=" + domainName + ", orientation=" + orientation
                + ", gameConfig=" + gameConfig + ", dialogTitle=" + dialogUIConfig.titleAlert
                + ", loadingView=" + loadingUIConfig.startLoadingView.getClass().getSimpleName() + "}";
    }

    public static class Builder {
        private final StartConfig config = new StartConfig();

        public Builder(String token, String secretKey) {
            config.token = token;
            config.secretKey = secretKey;
        }

        public Builder setPkgName(String value) {
            config.pkgName = value;
            return this;
        }

        public Builder setUserId(String value) {
            config.userId = value;
            return this;
        }

        public Builder setUserPhoneId(String value) {
            config.userPhoneId = value;
            return this;
        }

        public Builder setBindStatus(int value) {
            config.bindStatus = value;
            return this;
        }

        public Builder setInstanceId(String value) {
            config.instanceId = value;
            return this;
        }

        public Builder setDeviceId(String value) {
            config.deviceId = value;
            return this;
        }

        public Builder setDeviceNameList(List<String> value) {
            config.deviceNameList = value;
            return this;
        }

        public Builder setRegionId(long value) {
            config.regionId = value;
            return this;
        }

        public Builder setDomainName(String value) {
            config.domainName = value;
            return this;
        }

        public Builder customizeFloatUiConfig(FloatUIConfig value) {
            config.floatUIConfig = value;
            return this;
        }

        public Builder setLoadingUIConfig(LoadingUIConfig value) {
            config.loadingUIConfig = value;
            return this;
        }

        public Builder setDialogUIConfig(DialogUIConfig value) {
            config.dialogUIConfig = value;
            return this;
        }

        public Builder setOrientation(int value) {
            config.orientation = value;
            return this;
        }

        public Builder setGameConfig(String value) {
            config.gameConfig = value;
            return this;
        }

        public Builder setListener(ICloudSdkListener value) {
            config.listener = value;
            return this;
        }

        public StartConfig create() {
            return config;
        }
    }
}
