/*
 * Shows a non-cancelable dialog with no title, no dimming and a transparent window, whose only
 * content is a frame animation started as soon as the dialog is built.
 */
package com.garvaren.lit.Widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garvaren.lit.R;

public class LoadingDialog extends Dialog {

    private ImageView animationView;

    public LoadingDialog(Context context) {
        super(context);
        // The title feature must be requested before setContentView; requesting a window feature
        // after content is added throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_loading);


        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Neither back nor a touch outside closes it, so the caller must dismiss it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        animationView = (ImageView)findViewById(R.id.animation);

        animationView.setBackgroundResource(R.drawable.animation_loading_);
        // The cast requires the background drawable to be an AnimationDrawable; start runs its
        // frames at once.
        AnimationDrawable frameAnimation = (AnimationDrawable) animationView.getBackground();
        frameAnimation.start();
    }
}
