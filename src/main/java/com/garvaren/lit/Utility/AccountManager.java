/*
 * Keeps the signed-in account state in one shared instance. Login passes the email and password to
 * AuthApi, then fetches the profile, stores it, and tells the caller through
 * ProfileLoadedListener. The user id, username and nickname are kept both in fields and in the
 * app's private SharedPreferences, and each load method refreshes its field from storage. init or
 * resume supplies the context that getUserId reads; login supplies the activity and dialog that
 * the callbacks use for UI work. setLoggedIn(true) walks the linked identities to update Facebook
 * and SMS state and the display name, then posts a LoggedInEvent, while avatar and nickname
 * changes post UpdateEvents.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.auth0.android.authentication.AuthenticationException;
import com.google.gson.JsonObject;
import com.garvaren.lit.Api.ApiService;
import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.App;
import com.garvaren.lit.R;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Widget.LoadingDialog;
import com.garvaren.lit.event.LoggedInEvent;
import com.garvaren.lit.event.UpdateEvents;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// singleton
public class AccountManager {

    /**
     * Callback passed to login, run on the UI thread after the fetched profile has been stored and
     * the dialog hidden.
     */
    public interface ProfileLoadedListener
    {
        public void onProfileLoaded();
    }

    /**
     * Shared instance; reset nulls it, so the next getInstance builds a fresh object with every
     * field at its default.
     */
    private static AccountManager instance = null;
    /**
     * Changed only through setLoggedIn and reset; hasPasswordLogin is set by syncProviders when a
     * "Username-Password-Authentication" identity is found.
     */
    private boolean loggedIn = false;
    private boolean hasPasswordLogin = false;
    private String userId;
    private String username;
    private String nickname;
    /**
     * Used by getUserId and replaced on each init or resume call.
     */
    private Context context;
    /**
     * Set by login and used by the callbacks and by showToast, showLoading and hideLoading to
     * reach the UI thread; while it is null, those calls show nothing.
     */
    private Activity activity;
    /**
     * Stays empty until syncProviders meets a password identity.
     */
    private String displayName = "";
    private ProfileLoadedListener profileLoadedListener;
    private LoadingDialog loadingDialog;

    private AccountManager() {
    }

    /**
     * Synchronized so two threads calling at once cannot each build their own instance.
     */
    public static synchronized AccountManager getInstance() {
        if (null == instance) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Stores the context first, then rebuilds the current user from saved preferences, then
     * restores Facebook and SMS state.
     */
    public void init(Context context){
        System.out.println("Resume&Pause Debug, AccountManager, init");
        this.context = context;
        restoreSession(context);

        FacebookManager.getInstance().restoreLoginState(context);
        SmsAccountManager.getInstance().restoreSmsState(context);
    }

    public void resume(Context context){
        System.out.println("Resume&Pause Debug, AccountManager, resume");
        this.context = context;
    }

    /**
     * Only the two flags are cleared on this object; any caller still holding this reference keeps
     * its other fields, while getInstance returns a new object.
     */
    public void reset(){
        loggedIn = false;
        hasPasswordLogin = false;
        instance = null;
    }

    /**
     * Stores the activity, listener and dialog for the callbacks, shows the dialog, then starts
     * the sign-in; the result arrives in loginCallback and then profileCallback.
     */
    public void login(final String email, final String password, Activity activity, ProfileLoadedListener listener, LoadingDialog loadingDialog){
        this.activity = activity;
        profileLoadedListener = listener;
        this.loadingDialog = loadingDialog;
        showLoading();
        AuthApi.logIn(email, password, loginCallback);
    }

    /**
     * An empty stored id, which is the default when nothing was saved, leaves the current user
     * untouched.
     */
    public void restoreSession(Context context)
    {
        String storedId = loadUserId(context);

        if(storedId.length() > 0)
        {
            // loadUserId is read a second time here and returns the same value as storedId.
            DataHandler.getInstance().setCurrentUser(new UserModel(loadUserId(context), loadUsername(context), loadNickname(context)));
        }
    }

    /**
     * Each field is saved only when it is non-null and non-empty, so a blank value never erases a
     * stored one; the profile becomes the current user even if some of its fields were skipped.
     */
    public void saveProfile(Context context, UserModel profile)
    {
        if(profile != null)
        {
            if(profile.getId() != null && profile.getId().length() > 0)
                saveUserId(context, profile.getId());
            if(profile.getUsername() != null && profile.getUsername().length() > 0)
                saveUsername(context, profile.getUsername());
            if(profile.getNickname() != null && profile.getNickname().length() > 0)
                saveNickname(context, profile.getNickname());
            DataHandler.getInstance().setCurrentUser(profile);
        }
    }

    /**
     * apply writes the preference in the background, while the field updates at once.
     */
    public void saveUserId(Context context, String id)
    {
        if(context != null && id != null && !id.isEmpty())
        {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
            prefs.edit().putString("user_id", id).apply();
            userId = id;
        }
    }

    /**
     * Returns "" when no id was saved, and overwrites the cached field with whatever is stored.
     */
    public String loadUserId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        return userId;
    }

    /**
     * Same read as loadUserId, but it uses the stored context and returns "" when neither init nor
     * resume has run.
     */
    public String getUserId()
    {
        if(context == null)
            return "";
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        return userId;
    }

    /**
     * Unlike saveUserId, this writes null or empty values too; saveProfile filters those out
     * before calling.
     */
    private void saveUsername(Context context, String username)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        prefs.edit().putString("username", username).apply();
        this.username = username;
    }

    private String loadUsername(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        return username;
    }

    private void saveNickname(Context context, String nickname)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        prefs.edit().putString("nickname", nickname).apply();
        this.nickname = nickname;
    }

    private String loadNickname(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        nickname = prefs.getString("nickname", "");
        return nickname;
    }

    /**
     * On success, the UI thread saves the credentials, fetches the profile and refreshes the
     * token. On failure, the error is shown and the dialog hidden. A success that arrives with no
     * activity set does nothing.
     */
    private com.auth0.android.callback.BaseCallback loginCallback = new com.auth0.android.callback.BaseCallback<com.auth0.android.result.Credentials, AuthenticationException>() {
        @Override
        public void onSuccess(final com.auth0.android.result.Credentials credentials) {
            Logger.info("AccountManager", "mLoginCallBack, onSuccess");
            if(activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AuthApi.saveCredentials(activity, credentials);
                        // The fetch uses the credentials read back after the save above, so these
                        // two calls must stay in this order.
                        AuthApi.fetchUserInfo(AuthApi.getCredentials(activity), profileCallback);
                        AuthApi.refreshToken(activity);
                    }
                });
                // Logged right away on the callback's thread, not inside the Runnable.
                Analytics.logLogin();
            }
        }

        @Override
        public void onFailure(AuthenticationException error) {
            error.printStackTrace();
            Logger.info("AccountManager", "mLoginCallBack, onFailure: " + error.getDescription());
            showToast(error.getDescription());
            hideLoading();
        }
    };

    /**
     * Finishes the login: stores the profile, hides the dialog, then calls the listener, so the
     * listener sees the profile already saved.
     */
    private com.auth0.android.callback.BaseCallback profileCallback = new com.auth0.android.callback.BaseCallback<com.auth0.android.result.UserProfile,AuthenticationException>(){

        @Override
        public void onSuccess(final com.auth0.android.result.UserProfile profile) {
            Logger.info("AccountManager", "mLoginProfileCallBack, onSuccess: "+profile);
            if(activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataHandler.getInstance().setCredentials(activity, profile);
                        AuthApi.saveUserProfile(activity, profile);
                        hideLoading();
                        if(profileLoadedListener != null)
                            profileLoadedListener.onProfileLoaded();
                    }
                });
            }
        }

        // The listener is not called on failure; only the toast and the dialog dismissal happen.
        @Override
        public void onFailure(AuthenticationException error) {
            Logger.info("AccountManager", "mLoginProfileCallBack, onFailure: "+error.getDescription());
            showToast(error.getDescription());
            hideLoading();
        }
    };

    public boolean hasPasswordLogin()
    {
        return hasPasswordLogin;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    /**
     * Only true syncs the providers and posts LoggedInEvent; false just clears the flag.
     */
    public void setLoggedIn(boolean value)
    {
        loggedIn = value;
        if(loggedIn)
        {
            syncProviders();
            EventBus.getDefault().post(new LoggedInEvent());
        }
    }

    /**
     * Walks the linked identities in order, and results depend on that order. A Facebook identity
     * at index 0 sets usernameExists, so a later password identity takes its display name from the
     * "nickname" entry of its own map. If the password identity comes first, credentials.getNickname() is
     * used instead.
     */
    public void syncProviders()
    {
        // Nothing changes when no credentials are held.
        com.auth0.android.result.UserProfile credentials = DataHandler.getInstance().getCredentials();
        if(credentials != null)
        {
            boolean usernameExists = false;
            for(int i=0;i<credentials.getIdentities().size();i++)
            {
                com.auth0.android.result.UserIdentity identity = credentials.getIdentities().get(i);
                // Connection names are compared exactly; identities with any other connection are
                // skipped.
                if(identity.getConnection().equals("Username-Password-Authentication"))
                {
                    hasPasswordLogin = true;
                    if(usernameExists)
                    {
                        if(identity.getProfileInfo() != null && identity.getProfileInfo().containsKey("nickname"))
                        {
                            displayName = identity.getProfileInfo().get("nickname").toString();
                        }
                    }
                    else
                    {
                        displayName = credentials.getNickname();
                    }
                }
                else if(identity.getConnection().equals("facebook"))
                {
                    FacebookManager.getInstance().setLoggedIn(true);
                    PreferenceHelper.setFacebookConnected(App.getAppContext());
                    // Only the first identity supplies the Facebook user id from credentials.getName().
                    // Later Facebook identities use their "name" entry.
                    if(i == 0)
                    {
                        FacebookManager.getInstance().setUserId(credentials.getName());
                        FacebookManager.getInstance().setUserEmail(identity.getId());
                        usernameExists = true;
                    }
                    else
                    {
                        if(identity.getProfileInfo() != null && identity.getProfileInfo().containsKey("name"))
                            FacebookManager.getInstance().setUserId(identity.getProfileInfo().get("name").toString());
                    }
                }
                else if(identity.getConnection().equals("sms"))
                {
                    // An SMS identity marks the SMS account as created; the phone number is set
                    // only when its map has a "phone_number" entry.
                    SmsAccountManager.getInstance().setSmsCreated(true);
                    PreferenceHelper.setSmsCreated(App.getAppContext());
                    if(identity.getProfileInfo() != null && identity.getProfileInfo().containsKey("phone_number"))
                        SmsAccountManager.getInstance().setPhoneNumber(identity.getProfileInfo().get("phone_number").toString());
                }
            }

        }
    }

    /**
     * Re-encodes the image as JPEG in the cache directory, then posts it as the multipart
     * "picture" field through a client built for this call. A failed decode returns early with a
     * toast; network failures are only printed.
     */
    public void uploadAvatar(File file, final Activity activity)
    {
        // recompress as JPEG
        int quality = 30;
        // Example: a file of 1,500,000 bytes is over 1,000,000, so quality drops from 30 to 20; a
        // file of exactly 1,000,000 bytes keeps 30.
        if(file.length() > 1 * 1000 * 1000) // if greater than 1 mb, compress a little more
        {
            quality = quality - 10;
        }
        // The cached copy keeps the input's file name, so a later upload of a file with the same
        // name overwrites it.
        File outputFile = new File(activity.getCacheDir() + File.separator + file.getName());
        try {
            // decodeFile returns null when the image can't be decoded, which makes compress throw
            // the NullPointerException handled below.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Sorry, file not readable.", Toast.LENGTH_LONG).show();
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Sorry, file not readable.", Toast.LENGTH_LONG).show();
            return;
        }

        // image part
        RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), outputFile);
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("picture", outputFile.getName(), imageBody);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Full bodies are logged only in debuggable builds; otherwise the interceptor's default
        // level logs nothing.
        if (((App) activity.getApplicationContext()).isDebuggable()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        // adds the bearer token to every request
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The token is read when each request is sent, not when the client is
                        // built.
                        String authCode = AuthApi.getIdToken(activity);
                        Request original = chain.request();

                        Request.Builder builder = original.newBuilder()
                                .header("Authorization", "Bearer " + authCode);

                        // Rebuilt with the same method and body, so only the Authorization header
                        // changes.
                        Request request = builder.method(original.method(), original.body()).build();

                        return chain.proceed(request);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okClient)
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        // The request runs on the IO thread and the callbacks on the main thread, which lets them
        // show toasts.
        apiService.uploadAvatar(imagePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<retrofit2.Response<Void>>() {
                    @Override
                    public void onCompleted() {
                        Toast.makeText(activity, activity.getResources().getString(R.string.upload_success), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures, including the HttpException thrown in onNext, are only
                        // printed; the user sees no message.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(retrofit2.Response<Void> res) {
                        // An error status fails the upload like a failed request, so no success
                        // toast shows. Listeners are told to update only when the response carries
                        // a Location header.
                        if(!res.isSuccessful())
                            throw new retrofit2.HttpException(res);
                        if(res.headers().get("Location") != null)
                        {
                            EventBus.getDefault().post(new UpdateEvents());
                        }
                    }
                });
    }

    /**
     * Sends the new nickname to AuthApi and to the app server, and sets it on the in-memory
     * current user. The server result is ignored, and the local change and UpdateEvents post
     * happen at once without waiting for it.
     */
    public void changeNickname(String newName, final Activity activity)
    {
        // getUserId returns "" when no context has been set, and that value is passed on as is.
        AuthApi.updateAuth0Nickname(activity, AccountManager.getInstance().getUserId(), newName);

        JsonObject json = new JsonObject();
        json.addProperty("nickname", newName);
        ApiService apiService = ApiUtils.getPlainApiService(activity);
        apiService.changeNickname(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) { }

                    @Override
                    public void onNext(Void aVoid) { }
                });

        // Saved preferences and the cached nickname field are not updated here, so restoreSession
        // would bring back the stored name.
        if(DataHandler.getInstance().getCurrentUser() != null)
        {
            DataHandler.getInstance().getCurrentUser().setNickname(newName);
            EventBus.getDefault().post(new UpdateEvents());
        }
    }

    /**
     * Without an activity from login, the message is dropped.
     */
    private void showToast(final String message)
    {
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The dialog is created on the UI thread the first time it is needed, when login was given
     * none.
     */
    private void showLoading()
    {
        if(activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(loadingDialog == null)
                        loadingDialog = new LoadingDialog(activity);
                    loadingDialog.show();
                }
            });
        }
    }

    /**
     * Does nothing when no activity or no dialog is set.
     */
    private void hideLoading()
    {
        if(activity != null && loadingDialog != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
        }
    }
}
