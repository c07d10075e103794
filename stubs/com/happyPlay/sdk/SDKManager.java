// Stand-in for the game's SDK framework (com.happyPlay.sdk) that loads this plug-in, which can't
// be had here. It holds the game's main activity and the exit-game listener.
package com.happyPlay.sdk;

import android.app.Activity;
import android.app.Application;

public class SDKManager {
    public interface ExitGameListener {
        void onExitGame();
    }

    private static final SDKManager instance = new SDKManager();

    private Activity mainActivity;
    private ExitGameListener exitGameListener;

    public static SDKManager getInstance() {
        return instance;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public Application getMainApplication() {
        return mainActivity.getApplication();
    }

    public void setExitGameListener(ExitGameListener listener) {
        exitGameListener = listener;
    }

    /** The host's request to leave the game: the channel's listener decides, when one is set. */
    public void requestExit() {
        if (exitGameListener != null) {
            exitGameListener.onExitGame();
        } else {
            exitGame();
        }
    }

    public void exitGame() {
        mainActivity.finish();
    }
}
