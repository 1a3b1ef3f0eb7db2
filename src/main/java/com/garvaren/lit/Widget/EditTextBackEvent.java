/*
 * Text field that reports the Back key to a listener before the input method handles it, passing
 * the field and its current text. The listener runs only on the key's release and only if one was
 * set.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.garvaren.lit.listener.EditTextBackListener;

public class EditTextBackEvent extends EditText {
	private EditTextBackListener imeBackListener;

	public EditTextBackEvent(Context context) {
		super(context);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null){
			imeBackListener.onEditTextBack(this, getText().toString());
		}

		// The event is then sent on through dispatchKeyEvent whether or not a listener ran, and
		// that result is returned.
		return super.dispatchKeyEvent(event);
	}

	public void setOnEditTextImeBackListener(EditTextBackListener listener) {
	    imeBackListener = listener;
	}
}
