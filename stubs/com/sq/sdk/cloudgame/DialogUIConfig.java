// Stand-in for the cloud-game SDK's dialog look (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

public class DialogUIConfig {
    public int customizeDialogXmlId;
    public String titleAlert;
    public String cancelColor;
    public AlertTextDefine alertTextDefine;

    public static class AlertTextDefine {
        public String[] btn_exit;
    }
}
