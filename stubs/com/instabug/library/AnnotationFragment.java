// Stand-in for Instabug's AnnotationFragment (the Instabug SDK is not served): shows the picked picture under the
// chat's title. Drawing on it is not stood in for.
package com.instabug.library;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AnnotationFragment extends Fragment {

    public static AnnotationFragment newInstance(Uri imageUri, String title, int annotationType) {
        AnnotationFragment fragment = new AnnotationFragment();
        Bundle args = new Bundle();
        args.putParcelable("image_uri", imageUri);
        args.putString("title", title);
        args.putInt("annotation_type", annotationType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        TextView title = new TextView(getActivity());
        title.setTextColor(Color.WHITE);
        title.setText(getArguments().getString("title"));
        layout.addView(title);
        ImageView image = new ImageView(getActivity());
        image.setImageURI((Uri) getArguments().getParcelable("image_uri"));
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }
}
