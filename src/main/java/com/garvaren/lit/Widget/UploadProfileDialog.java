/*
 * Shows an untitled dialog, which cannot be cancelled, asking the user to upload a profile
 * picture. Dismissing records in preferences that the prompt was handled and closes the dialog.
 * Uploading asks for storage read permission on Android 6.0 and later when it is not yet granted,
 * and otherwise opens the gallery picker, leaving the dialog open.
 */
package com.garvaren.lit.Widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.ImagePicker;
import com.garvaren.lit.Utility.PreferenceHelper;

public class UploadProfileDialog extends Dialog {
    private TextView uploadView;
    private TextView dismissView;

    public UploadProfileDialog(final Activity activity) {
        super(activity);

        // requestFeature must run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upload_profile);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both cancel paths off, back presses and outside taps do nothing; only the two
        // buttons act.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        uploadView = (TextView) findViewById(R.id.textViewUpload);
        dismissView = (TextView) findViewById(R.id.textViewDismiss);

        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.setProfilePictureShown(activity, false);
                dismiss();
            }
        });
        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The result arrives in the activity's permission callback under request code
                    // 214; the gallery is not opened from here in that case.
                    activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 214);
                } else {
                    ImagePicker.openGalleryPicker(activity, 0);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
