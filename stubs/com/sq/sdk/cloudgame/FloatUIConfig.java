// Stand-in for the cloud-game SDK's float menu look (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

public class FloatUIConfig {
    public int floatIconResId;
    public int[] floatBtnNetRTTImgResId;
    public boolean isAutoOpenFloatWindow;
    public boolean enableBlurBackground;
    public int floatMenuGravity;
    public int[] floatIconLocation;
    public int floatMenuLayoutResId;
    public String[] menuNetRTTColors;
    public IFloatUIEventListener floatUIEventListener;
    public int[] customizeViewIds;
}
