/*
 * Asks a yes-or-no question in a dialog that back press and outside taps cannot close, using two
 * text views as buttons. Each button passes the room given at construction to the Listener and
 * then closes the dialog.
 */
package com.garvaren.lit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.R;

public class PauseAppDialog extends Dialog implements View.OnClickListener {

  private Listener listener;
  private RoomModel room;
  private TextView positiveButton;
  private TextView negativeButton;

  public PauseAppDialog(Context context, Listener listener, RoomModel room) {
    super(context);

    // Show the dialog without a title
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // The user cannot dismiss the dialog.
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    // Content is set after requestFeature, as the window requires; both button ids must exist in
    // this layout or the lookups below return null.
    setContentView(R.layout.dialog_pauseapp);

    this.listener = listener;
    this.room = room;

    positiveButton = (TextView) findViewById(R.id.tvPositive);
    negativeButton = (TextView) findViewById(R.id.tvNegative);

    positiveButton.setOnClickListener(this);
    negativeButton.setOnClickListener(this);

  }

  @Override
  public void onClick(View view) {
    // The listener runs before dismiss, and clicks from any other view are ignored.
    switch (view.getId()) {
      case R.id.tvPositive:
        // positive
        listener.onPositive(room);
        dismiss();
        break;

      case R.id.tvNegative:
        // negative
        listener.onNegative(room);
        dismiss();
        break;
    }
  }

  public interface Listener {
    void onPositive(RoomModel room);

    void onNegative(RoomModel room);
  }
}
