/*
 * Stand-in for Crashlytics Answers' com.crashlytics.android.answers.LoginEvent (not served).
 */
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent {

    public LoginEvent() {
        super("login");
    }
}
