/*
 * Stand-in for Crashlytics Answers' com.crashlytics.android.answers.InviteEvent (not served).
 */
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent {

    public InviteEvent() {
        super("invite");
    }

    public InviteEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }
}
