/*
 * Lazily created singleton holding one MixpanelAPI; getInstance is synchronized so only one
 * instance is made, and getMixpanel returns null until init has been called with the application.
 */
package com.garvaren.lit.Utility;

import android.app.Application;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class MixpanelManager {

    private static MixpanelManager instance = null;

    private MixpanelAPI mixpanel;

    private MixpanelManager() {};

    public static synchronized MixpanelManager getInstance() {
        if (instance == null) {
            instance = new MixpanelManager();
        }
        return instance;
    }

    public void init(Application app) {
        mixpanel = MixpanelAPI.getInstance(app, ServerConfig.mixpanelToken);
    }

    public MixpanelAPI getMixpanel() {
        return mixpanel;
    }
}
