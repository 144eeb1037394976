// Stand-in for the cloud-game SDK's loading look (com.sq.sdk.cloudgame, a closed SDK).
package com.sq.sdk.cloudgame;

import android.view.View;

public class LoadingUIConfig {
    public View startLoadingView;
}
