/*
 * Singleton that recognises scanned QR text containing the API root URL, resolves the rest of the
 * text as a short code through the API, and shows the matching user's profile card. It also keeps
 * the user's own QR code string in memory and in the app's shared preferences under "my_qr_code".
 * processQrCode does nothing until an activity has been set through setActivity or attachActivity.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.Widget.ProfileCard;

import rx.schedulers.Schedulers;

public class QrCodeManager {
    private MainActivity activity;
    private String qrCode = "";

    private static QrCodeManager instance;

    public static synchronized QrCodeManager getInstance() {
        if (instance == null) {
            instance = new QrCodeManager();
        }

        return instance;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Unlike setActivity, this also reloads the cached QR code from preferences.
     */
    public void attachActivity(MainActivity activity) {
        this.activity = activity;
        loadQrCode(this.activity);
    }

    /**
     * Matches the API root URL anywhere in the scanned text, not only as a prefix.
     */
    public boolean isQrCode(String rawResult) {
        if (rawResult.contains(ServerConfig.apiRootUrl)) {
            return true;
        }

        return false;
    }

    /**
     * Skipped while a profile card is already showing. The short code is the scanned text with the
     * API root URL removed; the request runs on the io scheduler and the result arrives on the
     * main thread. Errors are ignored, so a failed lookup shows nothing.
     */
    public void processQrCode(final String rawResult) {
        //lookup user id and show profile card
        if (!ProfileCard.getInstance().isVisible() && activity != null) {
            ApiUtils.getPlainApiService(activity).processShortCodeForQRCode(rawResult.replace(ServerConfig.apiRootUrl, "")).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<UserModel>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(UserModel user) {
                    showProfileForUser(user.getId());
                }
            });
        }
    }

    /**
     * For the signed-in user's own id, the current user object is shown instead of the cached
     * copy. When no local user exists, a UserModel is built with the QR_CODE update type, but no
     * card is shown here.
     */
    private void showProfileForUser(String id) {
        UserModel user = DataHandler.getInstance().getUser(id);
        if (id.equals(AccountManager.getInstance().getUserId())) {
            user = DataHandler.getInstance().getCurrentUser();
        }

        if (user != null) {
            ProfileCard.getInstance().show(activity, user);
        } else {
            user = new UserModel(id, UserManager.UserUpdateType.QR_CODE);
        }
    }

    /**
     * Null or empty input is ignored. Otherwise both the in-memory value and preferences are
     * updated, the latter through apply, which writes in the background.
     */
    public void saveQrCode(Context context, String qrCode) {
        if (context == null || qrCode == null || qrCode.length() == 0) return;

        this.qrCode = qrCode;
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("my_qr_code", qrCode).apply();
    }

    private void loadQrCode(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        // Yields "" when no code was ever saved.
        qrCode = sharedPref.getString("my_qr_code", "");
    }

    public String getQrCode() {
        return qrCode;
    }
}
