package com.garvaren.lit.Utility;

/**
 * Records an invitation share through Analytics.logInvite2.
 */
public class ShareTracker {

    public enum ShareChannel {
        SMS
    }

    public static void trackShare(ShareChannel channel) {
        Analytics.logInvite2(Analytics.InviteMethod.valueOf(channel.name()));
    }
}
