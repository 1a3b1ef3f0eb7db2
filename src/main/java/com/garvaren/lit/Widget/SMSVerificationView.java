/*
 * Collects a 4-digit numeric code by laying a transparent EditText over a row of four digit boxes.
 * Each edit redraws the boxes from the input text, and when the text reaches four characters the
 * listener receives the code. The caller then calls showError or showSuccess to recolour all
 * boxes; showSuccess also hides the keyboard and disables input. Every constructor runs initViews
 * before setupViews, because setupViews configures the views that initViews creates.
 */
package com.garvaren.lit.Widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;

import java.util.ArrayList;

public class SMSVerificationView extends RelativeLayout {
    private Context context;
    private LinearLayout codeContainer;
    /**
     * The four boxes in display order. Index i shows the i-th typed character.
     */
    private ArrayList<TextView> digitViews;
    private EditText input;
    private OnCodeEnteredListener listener;

    /**
     * Receives the whole code each time the input holds exactly four characters.
     */
    public interface OnCodeEnteredListener {
        void onCodeEntered(String code);
    }
    /**
     * Set this before a code can be completed, because afterTextChanged calls the listener
     * directly.
     */
    public void setOnCodeEnteredListener(OnCodeEnteredListener listener) {
        this.listener = listener;
    }

    public SMSVerificationView(Context context) {
        super(context);
        this.context = context;
        initViews();
        setupViews();
    }

    public SMSVerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        setupViews();
    }

    public SMSVerificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        setupViews();
    }

    private void initViews() {
        codeContainer = new LinearLayout(context);
        digitViews = new ArrayList<>();
        input = new EditText(context);
        // codeContainer is added first, so input, added second, is drawn on top and receives the
        // touches.
        addView(codeContainer);
        addView(input);
    }

    private void setupViews() {
        codeContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 4 with weight 1 per box splits the row into four equal widths.
        codeContainer.setWeightSum(4);

        LinearLayout.LayoutParams digitLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        int marginSize = (int)getResources().getDimension(R.dimen.regular_margin_small);
        // One params object is shared by all four boxes, so they all get the same side margins.
        digitLayoutParams.setMargins(marginSize, 0, marginSize, 0);

        for (int i = 0; i < 4; i++) {
            TextView digitView = new TextView(context);
            digitView.setTypeface(digitView.getTypeface(), Typeface.BOLD);
            digitView.setBackground(context.getResources().getDrawable(R.drawable.ic_sms_background_grey));
            digitView.setLayoutParams(digitLayoutParams);
            digitView.setGravity(Gravity.CENTER);
            digitViews.add(digitView);
            codeContainer.addView(digitView);
        }

        // The transparent, cursorless input sits over the digit boxes and receives the typed code
        LayoutParams inputLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(inputLayoutParams);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setTextColor(ContextCompat.getColor(context, R.color.transparent));
        // The four-character limit keeps updateDigits from indexing past the last box.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        input.setBackground(null);
        input.setCursorVisible(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateDigits(editable.toString());
                // Fires on every edit that leaves exactly four characters. Deleting and retyping
                // the last digit therefore sends the code again.
                if (editable.toString().length() == 4) {
                    listener.onCodeEntered(editable.toString());
                }
            }
        });
    }

    /**
     * First resets every box to empty, dark grey text and a grey background. Then it fills the
     * first code.length() boxes on black backgrounds. For example, "12" fills boxes 0 and 1 and
     * leaves 2 and 3 empty. The reset restores a box after a backspace and clears any error or
     * success colours.
     */
    private void updateDigits(String code) {
        for (TextView digit: digitViews) {
            digit.setText("");
            digit.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
            digit.setBackground(context.getResources().getDrawable(R.drawable.ic_sms_background_grey));
        }
        for (int i = 0; i < code.length(); i++) {
            digitViews.get(i).setText(String.valueOf(code.charAt(i)));
            digitViews.get(i).setBackground(context.getResources().getDrawable(R.drawable.ic_sms_background_black));
        }
    }

    /**
     * Recolours the boxes only. The input stays enabled, and the next edit resets the colours
     * through updateDigits.
     */
    public void showError() {
        for (TextView digit: digitViews) {
            digit.setTextColor(ContextCompat.getColor(context, R.color.pink));
            digit.setBackground(context.getResources().getDrawable(R.drawable.ic_sms_background_red));
        }
    }

    public void showSuccess() {
        for (TextView digit: digitViews) {
            digit.setTextColor(ContextCompat.getColor(context, R.color.green));
            digit.setBackground(context.getResources().getDrawable(R.drawable.ic_sms_background_green));
        }
        // Hides the keyboard, then disables the input so that no later edit can trigger the
        // listener again.
        hideKeyboard(context, this);
        disableInput();
    }

    private void hideKeyboard(Context context, View view) {
        android.view.inputmethod.InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token to close the soft keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void disableInput() {
        input.setEnabled(false);
    }
}
