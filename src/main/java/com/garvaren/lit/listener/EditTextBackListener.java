/*
 * Single callback that receives an EditTextBackEvent widget together with a text string.
 */
package com.garvaren.lit.listener;

import com.garvaren.lit.Widget.EditTextBackEvent;

public interface EditTextBackListener {
    void onEditTextBack(EditTextBackEvent editText, String text);
}
