/*
 * A platform Fragment that carries a stream's state. initialize sets static switches shared by
 * every instance. Each instance holds a player, a Callback and a FragmentListener that callers
 * attach. The player is stored as a plain Object and only handed back, so callers cast it to
 * whatever they bound. Pause and resume are forwarded to the listener after the framework's own
 * handling.
 */
package com.cylara.acsdk.widget;

import android.app.Fragment;

/**
 * The fragment a stream is shown in. It holds the bound player and the player's callback, and
 * tells its FragmentListener when it pauses and resumes.
 */
public class PlayerFragment extends Fragment {

    /** Hears the player's events by name with their data. */
    public interface Callback {
        void onPlayerEvent(String event, String data);
    }

    public interface FragmentListener {
        void onPause();

        void onResume();
    }

    /**
     * These are static, so initialize also changes them for fragments that already exist.
     */
    public static boolean hardwareDecode;
    public static boolean softwareFallback;
    public static boolean enableStretch;
    public static boolean keepScreenOn;
    public static boolean enableProgressBar;

    private Callback callback;
    private Object player;
    private FragmentListener fragmentListener;

    /** Settings shared by every player fragment. */
    public static void initialize(boolean hardware, boolean softFallback, boolean stretch,
                                  boolean screenOn, boolean progressBar) {
        hardwareDecode = hardware;
        softwareFallback = softFallback;
        enableStretch = stretch;
        keepScreenOn = screenOn;
        enableProgressBar = progressBar;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public void bindPlayer(Object player) {
        this.player = player;
    }

    public Object getPlayer() {
        return player;
    }

    public void setFragmentListener(FragmentListener listener) {
        fragmentListener = listener;
    }

    @Override
    public void onPause() {
        // The platform requires the super call. The listener hears onPause only after it, and
        // nothing is forwarded when no listener is set.
        super.onPause();
        if (fragmentListener != null) {
            fragmentListener.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentListener != null) {
            fragmentListener.onResume();
        }
    }
}
