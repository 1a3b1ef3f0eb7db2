/*
 * Stand-in for Play services vision's com.google.android.gms.vision.barcode.Barcode (Play services
 * are not served and not present here): one decoded code.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int DATA_MATRIX = 16;
    public static final int QR_CODE = 256;

    public String rawValue;
    public String displayValue;

    Barcode(String value) {
        rawValue = value;
        displayValue = value;
    }
}
