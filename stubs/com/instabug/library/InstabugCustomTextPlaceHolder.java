// Stand-in for Instabug's InstabugCustomTextPlaceHolder (the Instabug SDK is not served): keys of texts an app may replace.
package com.instabug.library;

public class InstabugCustomTextPlaceHolder {

    public enum Key {
        CONVERSATION_TEXT_FIELD_HINT
    }
}
