/*
 * Sends sign-up, login, invite, logout and token-refresh events to Crashlytics Answers, but only
 * when ServerConfig points at PRODUCTION or PRODUCTION_V2 and is enabled; in any other setting,
 * every method returns without logging. The enums supply the method label sent with sign-up and
 * invite events.
 */
package com.garvaren.lit.Utility;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;

public class Analytics {

    public enum SignUpMethod {
        /**
         * toString returns this label, which logSignUp sends as the method value.
         */
        REGULAR("Regular"),
        FACEBOOK("Facebook");

        private final String text;

        private SignUpMethod(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public enum InviteMethod {
        /**
         * toString returns this label, which logInvite sends as the method value.
         */
        SMS("SMS");

        private final String text;

        private InviteMethod(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static void logSignUp(SignUpMethod method)
    {
        // Each method repeats this same check, so changing which environments report means editing
        // all five.
        if((ServerConfig.environment == ServerConfig.Environment.PRODUCTION || ServerConfig.environment == ServerConfig.Environment.PRODUCTION_V2) && ServerConfig.enabled) {
            Answers.getInstance().logSignUp(new SignUpEvent().putMethod(method.toString()));
        }
    }

    public static void logLogin()
    {
        if((ServerConfig.environment == ServerConfig.Environment.PRODUCTION || ServerConfig.environment == ServerConfig.Environment.PRODUCTION_V2) && ServerConfig.enabled) {
            Answers.getInstance().logLogin(new LoginEvent());
        }
    }

    public static void logInvite(InviteMethod method)
    {
        if((ServerConfig.environment == ServerConfig.Environment.PRODUCTION || ServerConfig.environment == ServerConfig.Environment.PRODUCTION_V2) && ServerConfig.enabled) {
            Answers.getInstance().logInvite(new InviteEvent().putMethod(method.toString()));
        }
    }

    public static void logLogout(String reason, String id)
    {
        if((ServerConfig.environment == ServerConfig.Environment.PRODUCTION || ServerConfig.environment == ServerConfig.Environment.PRODUCTION_V2) && ServerConfig.enabled) {
            CustomEvent event = new CustomEvent("Logout Event");
            // reason must not be null, since toString is called on it.
            event.putCustomAttribute("Reason", reason.toString());
            event.putCustomAttribute("UserId", id);
            Answers.getInstance().logCustom(event);
        }
    }

    public static void logTokenRefresh(String id)
    {
        if((ServerConfig.environment == ServerConfig.Environment.PRODUCTION || ServerConfig.environment == ServerConfig.Environment.PRODUCTION_V2) && ServerConfig.enabled) {
            CustomEvent event = new CustomEvent("Refresh Token");
            // Seconds from TimeUtils.nowSeconds, sent with the user id.
            event.putCustomAttribute ("TimeStamp", TimeUtils.nowSeconds());
            event.putCustomAttribute("UserId", id);
            Answers.getInstance().logCustom(event);
        }
    }
}
