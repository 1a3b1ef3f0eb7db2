// Stand-in for Instabug's TextPlaceholders (the Instabug SDK is not served): looks up an app-replaced text.
package com.instabug.library.util;

import com.instabug.library.InstabugCustomTextPlaceHolder;

public class TextPlaceholders {

    // The app replaces no Instabug texts, so the SDK's own text is used.
    public static String getText(InstabugCustomTextPlaceHolder.Key key, String defaultText) {
        return defaultText;
    }
}
