/*
 * A full-screen page built in code. open starts it with the launch bundle as extras, and onCreate
 * adds a PlayerFragment to a generated root layout and binds it through CloudAppClient with a null
 * second argument.
 */
package com.zallevan.client.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zallevan.client.api.CloudAppClient;
import com.cylara.acsdk.widget.PlayerFragment;

/**
 * The SDK's own player page, opened for a fast launch without a custom player. It shows the
 * stream in a PlayerFragment bound to the player.
 */
public class AcsPlayerActivity extends Activity {

    /** Opens the page with the launch bundle. */
    public static void open(Bundle bundle) {
        Context context = com.cylara.utils.ContextHolder.getContext();
        Intent intent = new Intent(context, AcsPlayerActivity.class).putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The fragment transaction needs a container id; generateViewId gives one that won't
        // collide with ids in resources.
        root.setId(android.view.View.generateViewId());
        setContentView(root);
        PlayerFragment fragment = new PlayerFragment();
        // commitNow adds the fragment at once, so it is attached before bindFragment is given it.
        getFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        CloudAppClient.bindFragment(fragment, null);
    }
}
