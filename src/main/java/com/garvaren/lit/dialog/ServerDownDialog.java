/*
 * Shows a modal error dialog with no title, a transparent background and a looping GIF; back press
 * and outside taps do not close it, so only code can dismiss it.
 */
package com.garvaren.lit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.garvaren.lit.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class ServerDownDialog extends Dialog {
  private ImageView animationView;

  public ServerDownDialog(Context context) {
    super(context);

    // Show the dialog without a title
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    // Window features must be requested before content is set, so requestFeature comes first.
    setContentView(R.layout.dialog_serverdown);

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // The user cannot dismiss the dialog.
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    animationView = (ImageView) findViewById(R.id.animation);
    // If the GIF cannot be read, the exception is swallowed and no animation is shown.
    try {
      GifDrawable gifFromResource = new GifDrawable(context.getResources(), R.drawable.error_animation);
      gifFromResource.setLoopCount(60000);
      animationView.setBackground(gifFromResource);
    } catch (IOException e) {

    }

  }
}
