/*
 * Stand-in for Crashlytics Answers' com.crashlytics.android.answers.SignUpEvent (not served).
 */
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent {

    public SignUpEvent() {
        super("signUp");
    }

    public SignUpEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }
}
