/*
 * Shows whether camera and microphone permissions are granted and lets the user request them. The
 * icons are set from checkSelfPermission when the view is created and again from the request
 * result. Once every reported permission is granted, the grant button becomes a done button with
 * an empty click handler. After a 420 ms delay the host is told to continue, through
 * continueToMain for LoginActivity or onPermissionsGranted for RegisterActivity.
 */
package com.garvaren.lit.View.Register;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.PermissionChecker;
import com.garvaren.lit.View.Login.LoginActivity;

public class PermissionFragment extends Fragment {

    /**
     * onCreateView builds its grantResults in this same order, so the two arrays stay parallel.
     */
    private static final String  permissions []= {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @BindView(R.id.imageview_permission_camera)
    ImageView mImageViewPermissionCamera;
    @BindView(R.id.imageview_permission_audio)
    ImageView mImageViewPermissionAudio;
    @BindView(R.id.button_permission_grant)
    Button mButtonPermissionGrant;

    private OnClickListener grantClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both permissions are requested whenever either one is missing. If both are already
            // granted, the tap does nothing.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);
            }
        }
    };

    /**
     * Replaces the grant listener once everything is granted, so further taps have no effect.
     */
    private OnClickListener doneClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_permission, container, false);
        ButterKnife.bind(this, view);

        // Retrieve and update the views
        int[] grantResults = new int[]{
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA),
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
        };

        // Set onclick listener
        mButtonPermissionGrant.setOnClickListener(grantClickListener);

        // Update permission views
        updatePermissionViews(permissions, grantResults);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, which Android reports when the request is interrupted, leaves the views
        // unchanged.
        if (grantResults.length > 0) {
            updatePermissionViews(permissions, grantResults);
            // Whether the toast appears is decided by PermissionChecker, not by the results array.
            if (!PermissionChecker.hasPermissions(getActivity())) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.error_permission_description), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void updatePermissionViews(String[] permission, int[] grantResults) {
        boolean allGranted = true;
        // permission and grantResults are read as parallel arrays. Only camera and audio entries
        // change an icon.
        for (int i = 0; i < grantResults.length; i++) {
            if (permission[i].equals(Manifest.permission.CAMERA)) {
                // Update camera ImageView
                int imageResId;
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    imageResId = R.drawable.ic_check_circle;
                } else {
                    imageResId = R.drawable.ic_camera_circle;
                    allGranted = false;
                }
                mImageViewPermissionCamera.setImageResource(imageResId);

            } else if (permission[i].equals(Manifest.permission.RECORD_AUDIO)) {
                // Update microphone ImageView
                int imageResId;
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    imageResId = R.drawable.ic_check_circle;
                } else {
                    imageResId = R.drawable.ic_mic_circle;
                    allGranted = false;
                }
                mImageViewPermissionAudio.setImageResource(imageResId);

            }
        }

        // allGranted starts true, and only a denied camera or audio entry clears it.
        if (allGranted) {
            mButtonPermissionGrant.setOnClickListener(doneClickListener);
            mButtonPermissionGrant.setText(R.string.done);

            // Runs 420 ms later on the UI thread's looper. By then the fragment may be detached,
            // which is why getActivity is checked for null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;
                    if (getActivity() instanceof LoginActivity) {
                        ((LoginActivity) getActivity()).continueToMain();
                    }
                    if (getActivity() instanceof RegisterActivity) {
                        ((RegisterActivity) getActivity()).onPermissionsGranted();
                    }
                }
            }, 420);
        }
    }

}
