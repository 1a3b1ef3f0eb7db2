/*
 * Lets an activity ask the user for an image. A bottom snackbar with a custom layout offers a
 * gallery choice and a cancel choice. The gallery choice fires a system pick intent, and its
 * result comes back to the activity under the caller's request code. The returned content uri can
 * then be turned into a file path through the media store. The static methods share no state, so
 * the activity's own result handling links picking to path lookup.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaren.lit.R;
import com.garvaren.lit.Widget.LitSnackbarLower;

public class ImagePicker {

    public static void showImageSourceSnackbar(final Activity activity, final int requestCode) {

        // The snackbar is anchored to the first child of the activity's content frame, so the
        // activity's layout must have a root view there.
        ViewGroup contentBody = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final LitSnackbarLower snackbar = LitSnackbarLower.make(contentBody, "", Snackbar.LENGTH_LONG, LitSnackbarLower.SnackbarPosition.BOTTOM, true);
        View snackView = snackbar.getView();

        LitSnackbarLower.SnackbarLayout snackbarLayout = (LitSnackbarLower.SnackbarLayout) snackView;
        // Padding is cleared, the background made transparent and the default message hidden, so
        // only the inflated choice layout below is visible.
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
        textView.setVisibility(View.INVISIBLE);


        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // The content body is passed only for layout params; it is not attached there because it
        // goes into the snackbar layout next.
        View snackbarView = mInflater.inflate(R.layout.snackbar_getimage, contentBody, false);

        // Index 0 puts the custom layout ahead of the snackbar's own children.
        snackbarLayout.addView(snackbarView, 0);

        LinearLayout cancelButton = (LinearLayout) snackbarView.findViewById(R.id.llCancel);
        LinearLayout galleryButton = (LinearLayout) snackbarView.findViewById(R.id.llGallery);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started before dismissing; its result arrives later through the
                // activity's onActivityResult with this request code.
                openGalleryPicker(activity, requestCode);
                snackbar.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });

        snackbar.show();
    }

    public static void openGalleryPicker(Activity activity, final int requestCode) {
        try {
            // Builds a pick intent over the media store's image content, narrowed to image MIME
            // types.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // With no app able to handle the pick, only a short toast appears and no result will
            // come back.
            Toast.makeText(activity, "error, no album application found", Toast.LENGTH_SHORT).show();
        }
    }

    // Returns the file path for the uri, or the fixed marker "xiaomi" when it can't be resolved
    public static String getImagePath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String column = MediaStore.Images.Media.DATA;
            String[] proj = {column};
            // Only the DATA column is requested; a null cursor or a missing column throws and
            // lands in the catch below.
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(column);
            // The moveToFirst result is not checked; on an empty cursor getString throws, which
            // also yields the marker.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception ex) {
            return "xiaomi";
        } finally {
            // Runs on both the return and the catch path, so the cursor is closed whichever value
            // is returned.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
