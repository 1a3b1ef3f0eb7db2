/*
 * Stand-in for OpenTok's com.opentok.android.Subscriber (OpenTok is native and not served).
 */
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    public Subscriber(Context context, Stream stream) {
        super(context, stream);
    }
}
