/*
 * Lets the user edit their profile. The avatar is shown from a file held by the controller, or
 * else from the current user's URL. Tapping the avatar opens an image source picker after a
 * storage permission check, and the save button validates the nickname length before handing it to
 * the controller. While resumed the page listens on the event bus and reloads the profile on each
 * UpdateEvents post. Most of this work waits for setListener, since loadProfile and saving call
 * the controller.
 */
package com.garvaren.lit.View.Settings;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.garvaren.lit.event.UpdateEvents;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.ImagePicker;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.ValidationHelper;
import com.garvaren.lit.Utility.ViewAnimations;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsProfileFragment extends Fragment {

    // BUTTERKNIFE VIEWS
    @BindView(R.id.imageViewProfile) CircleImageView mImageViewProfile;
    @BindView(R.id.editTextNickname) EditText mEditTextNickname;
    @BindView(R.id.textViewSave) TextView mTextViewSave;

    // DECLARATIONS
    private SettingsController listener;
    private Activity activity;

    public static SettingsProfileFragment newInstance() {
        Logger.info("SettingsProfileFragment", "newInstance");
        return new SettingsProfileFragment();
    }

    public void setListener(SettingsController listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SettingsProfileFragment", "onCreate");
        // Retained across configuration changes, which keeps the controller while the views are
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("SettingsProfileFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_settings_profile, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("SettingsProfileFragment", "onResume");

        // REGISTER EVENT BUS LISTENER
        EventBus.getDefault().register(this);

        // CLICK LISTENERS
        if (listener != null) {
            // Reloads on every resume, so changes made elsewhere while the page was paused are
            // picked up.
            loadProfile();

            // SAVE BUTTON CLICK
            mTextViewSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.trackClick(getActivity());

                    // SAVE NICKNAME
                    saveNickname(mEditTextNickname.getText().toString());
                }
            });

            // FADE IN THE SAVE BUTTON
            ViewAnimations.fadeIn(mTextViewSave, 300, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("SettingsProfileFragment", "onPause");

        // UNREGISTER FROM EVENT BUS
        EventBus.getDefault().unregister(this);

        // FADE OUT THE SAVE BUTTON
        ViewAnimations.fadeOut(mTextViewSave, 300, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("SettingsProfileFragment", "onDestroy");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info("SettingsProfileFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    // SHOW IMAGE PICKER SNACKBAR
    @OnClick(R.id.imageViewProfile)
    public void doModifyProfileImage(View view) {
        // The tap is tracked before any permission check, so taps that end in a permission request
        // are counted too.
        ClickTracker.trackClick(getActivity());
        // Devices on API 23 and later grant storage access at runtime; older ones hold it from
        // install, so the picker opens straight away.
        if (Build.VERSION.SDK_INT >= 23) {

            // ASK USER FOR STORAGE PERMISSION
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                // On this tap only the permission request is made; the picker is not opened in
                // this branch.
                requestPermissions(perms, 214);
            } else {
                ImagePicker.showImageSourceSnackbar(getActivity(), 0);
            }
        } else {
            ImagePicker.showImageSourceSnackbar(getActivity(), 0);
        }
    }

    // EVENTBUS USER PROFILE UPDATE
    @Subscribe
    public void updateMe(UpdateEvents userUpdateEvent) {

        // REFRESH DATA, as in onResume only once a listener is set
        if (listener != null) {
            // loadProfile dereferences the controller, so events that arrive before setListener
            // are ignored.
            loadProfile();
        }
    }

    /**
     * Code 0 passes, 20 shows the too-short message and 21 the too-long one; any other code is
     * ignored without feedback.
     */
    private void saveNickname(String nickname) {
        int errorCode = ValidationHelper.nameLengthError(nickname);
        if (errorCode == 0) {

            // TRACK NICKNAME CHANGED
            if (!nickname.equals(DataHandler.getInstance().getCurrentUser().getNickname())) {
                // The analytics event fires only when the nickname differs from the stored one;
                // saving an unchanged name still reaches the controller.
                IntercomHelper.settingsProfileNicknameChanged();
            }

            // SEND BACK TO ACTIVITY
            listener.setNickname(mEditTextNickname.getText().toString());
        } else if (errorCode == 20) {
            Toast.makeText(getActivity(), getString(R.string.error_nickname_short), Toast.LENGTH_LONG).show();
        } else if (errorCode == 21) {
            Toast.makeText(getActivity(), getString(R.string.error_nickname_long), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requires a non-null controller, because it reads the avatar file from it. Both branches show
     * the placeholder until Glide has the image.
     */
    public void loadProfile() {
        UserModel model = DataHandler.getInstance().getCurrentUser();

        // PREFER THE IMAGE HELD BY THE LISTENER
        if (listener.getAvatarFile() != null) {

            // The controller's file is preferred; the model's avatar URL is used only when the
            // controller has no file.
            Glide.with(getActivity())
                    .load(listener.getAvatarFile())
                    .placeholder(R.drawable.placeholder_userphoto)
                    .into(mImageViewProfile);

        } else {
            Glide.with(getActivity())
                    .load(model.getAvatarUrl())
                    .placeholder(R.drawable.placeholder_userphoto)
                    .into(mImageViewProfile);
        }

        // NICKNAME
        mEditTextNickname.setText(model.getNickname());
    }
}
