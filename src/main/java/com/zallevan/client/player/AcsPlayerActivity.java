package com.zallevan.client.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's own player page, opened for a fast launch without a custom player.
 */
public class AcsPlayerActivity extends Activity {

    /** Opens the page with the launch bundle. */
    public static void StreamSdkQ(Bundle bundle) {
        Context context = com.cylara.utils.StreamSdkQ.StreamSdkQ();
        Intent intent = new Intent(context, AcsPlayerActivity.class).putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
