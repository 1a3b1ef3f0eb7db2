// Stand-in for Instabug's AttachmentsSheet (the Instabug SDK is not served): a bottom sheet of the four kinds of
// attachment; a tap closes the sheet and tells the listener.
package com.instabug.library;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AttachmentsSheet extends Fragment implements View.OnClickListener {

    private static final int[] LABELS = {R.string.instabug_str_attach_screenshot, R.string.instabug_str_attach_gallery,
            R.string.instabug_str_attach_audio, R.string.instabug_str_attach_video};
    private Listener listener;

    public static AttachmentsSheet newInstance(Listener listener) {
        AttachmentsSheet sheet = new AttachmentsSheet();
        sheet.listener = listener;
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sheet = new LinearLayout(getActivity());
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        for (int label : LABELS) {
            TextView option = new TextView(getActivity());
            option.setText(label);
            option.setPadding(48, 36, 48, 36);
            option.setTag(label);
            option.setOnClickListener(this);
            sheet.addView(option);
        }
        return sheet;
    }

    @Override
    public void onClick(View v) {
        getFragmentManager().popBackStack();
        int label = (Integer) v.getTag();
        if (label == R.string.instabug_str_attach_screenshot) {
            listener.onScreenshotRequested();
        } else if (label == R.string.instabug_str_attach_gallery) {
            listener.onGalleryRequested();
        } else if (label == R.string.instabug_str_attach_audio) {
            listener.onAudioRequested();
        } else {
            listener.onVideoRequested();
        }
    }

    public interface Listener {
        void onScreenshotRequested();

        void onGalleryRequested();

        void onAudioRequested();

        void onVideoRequested();
    }
}
