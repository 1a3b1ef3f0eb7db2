/*
 * Turns a digit into one of ten colour variants. parseLastDigit pulls a digit out of a string, and
 * the four lookup methods map that digit to a colour, a stroke drawable, a filled indicator
 * drawable or a circular shadow drawable. Each lookup maps 0 through 9 to the matching numbered
 * resource. Any other value, including the -1 that parseLastDigit returns when it finds no digit,
 * maps to a black variant, so the same text gets matching resources from all four.
 */
package com.garvaren.lit.Utility;

import com.garvaren.lit.R;

public class IndicatorResources {
    /**
     * Scans backwards from the last character and returns the first one that parses as a digit, or
     * -1 if none does. Only indexes down to 2 are tried, so the first two characters are never
     * read, and text of length 2 or less returns -1 without looping. Null text throws. Examples:
     * "room7x" tries "x", then "7", giving 7, while "3ab" tries only "b" and returns -1.
     */
    public static int parseLastDigit(String text) {
        int digit = -1;
        for (int i=1; i < (text.length()-1); i++) {
            try {
                // substring(len - i, len - i + 1) is the single character i places from the end. A
                // non-digit raises NumberFormatException, which moves the scan on to the next
                // character.
                digit = Integer.parseInt(text.substring(text.length()-i, text.length()-i + 1));
                break;
            } catch (NumberFormatException e) {
                continue;
            }
        }
        return digit;
    }

    /**
     * Any index outside 0–9 falls through to R.color.black, so a -1 from parseLastDigit gives
     * black.
     */
    public static int getColorRes(int index) {
        int resId;
        switch (index) {
            case 1:
                resId = R.color.color_1;
                break;
            case 2:
                resId = R.color.color_2;
                break;
            case 3:
                resId = R.color.color_3;
                break;
            case 4:
                resId = R.color.color_4;
                break;
            case 5:
                resId = R.color.color_5;
                break;
            case 6:
                resId = R.color.color_6;
                break;
            case 7:
                resId = R.color.color_7;
                break;
            case 8:
                resId = R.color.color_8;
                break;
            case 9:
                resId = R.color.color_9;
                break;
            case 0:
                resId = R.color.color_0;
                break;
            default:
                resId = R.color.black;
                break;
        }

        return resId;
    }

    /**
     * Same digit mapping for the outlined drawables, falling back to indicator_black_stroke.
     */
    public static int getStrokeDrawableRes(int index) {
        int resId;
        switch (index) {
            case 1:
                resId = R.drawable.indicator_color_1_stroke;
                break;
            case 2:
                resId = R.drawable.indicator_color_2_stroke;
                break;
            case 3:
                resId = R.drawable.indicator_color_3_stroke;
                break;
            case 4:
                resId = R.drawable.indicator_color_4_stroke;
                break;
            case 5:
                resId = R.drawable.indicator_color_5_stroke;
                break;
            case 6:
                resId = R.drawable.indicator_color_6_stroke;
                break;
            case 7:
                resId = R.drawable.indicator_color_7_stroke;
                break;
            case 8:
                resId = R.drawable.indicator_color_8_stroke;
                break;
            case 9:
                resId = R.drawable.indicator_color_9_stroke;
                break;
            case 0:
                resId = R.drawable.indicator_color_0_stroke;
                break;
            default:
                resId = R.drawable.indicator_black_stroke;
                break;
        }

        return resId;
    }

    /**
     * Same digit mapping for the filled indicator drawables, falling back to indicator_black.
     */
    public static int getIndicatorDrawableRes(int index) {
        int resId;
        switch (index) {
            case 1:
                resId = R.drawable.indicator_color_1;
                break;
            case 2:
                resId = R.drawable.indicator_color_2;
                break;
            case 3:
                resId = R.drawable.indicator_color_3;
                break;
            case 4:
                resId = R.drawable.indicator_color_4;
                break;
            case 5:
                resId = R.drawable.indicator_color_5;
                break;
            case 6:
                resId = R.drawable.indicator_color_6;
                break;
            case 7:
                resId = R.drawable.indicator_color_7;
                break;
            case 8:
                resId = R.drawable.indicator_color_8;
                break;
            case 9:
                resId = R.drawable.indicator_color_9;
                break;
            case 0:
                resId = R.drawable.indicator_color_0;
                break;
            default:
                resId = R.drawable.indicator_black;
                break;
        }

        return resId;
    }

    /**
     * Same digit mapping for the circular shadow drawables, with the black shadow for any other
     * index.
     */
    public static int getCircularShadowDrawableRes(int index) {
        int resId;
        switch (index) {
            case 1:
                resId = R.drawable.indicator_color_circular_shadow_1;
                break;
            case 2:
                resId = R.drawable.indicator_color_circular_shadow_2;
                break;
            case 3:
                resId = R.drawable.indicator_color_circular_shadow_3;
                break;
            case 4:
                resId = R.drawable.indicator_color_circular_shadow_4;
                break;
            case 5:
                resId = R.drawable.indicator_color_circular_shadow_5;
                break;
            case 6:
                resId = R.drawable.indicator_color_circular_shadow_6;
                break;
            case 7:
                resId = R.drawable.indicator_color_circular_shadow_7;
                break;
            case 8:
                resId = R.drawable.indicator_color_circular_shadow_8;
                break;
            case 9:
                resId = R.drawable.indicator_color_circular_shadow_9;
                break;
            case 0:
                resId = R.drawable.indicator_color_circular_shadow_0;
                break;
            default:
                resId = R.drawable.indicator_color_circular_shadow_black;
                break;
        }

        return resId;
    }
}
