package com.garvaren.lit.Utility;

/**
 * Records an invitation share through Analytics.logInvite.
 */
public class ShareTracker {

    public enum ShareChannel {
        SMS
    }

    public static void trackShare(ShareChannel channel) {
        // valueOf goes by name, so each ShareChannel needs an InviteMethod of the same name, or an
        // IllegalArgumentException is thrown.
        Analytics.logInvite(Analytics.InviteMethod.valueOf(channel.name()));
    }
}
