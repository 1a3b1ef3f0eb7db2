/*
 * Decides where the app goes at start-up. Each resume checks connectivity, then requests the
 * server's /version endpoint off the main thread. A 200 leads to the stored-credential check,
 * while 400 or 426 lays a force-upgrade overlay over the splash. With no stored id token the user
 * goes to LaunchActivity; with one, the token is checked with Auth0 in the background while
 * routing already moves on. Server trouble is signalled through EventBus FlagEvents, received
 * between onResume and onPause, which show or dismiss a server-down dialog; a ToggleEvent restarts
 * either the flow or the app.
 */
package com.garvaren.lit.View;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.UserProfile;
import com.google.android.gms.common.api.GoogleApiClient;
import com.instabug.library.InstabugTrackingDelegate;
import com.garvaren.lit.App;
import com.garvaren.lit.Api.ApiUtils;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.Analytics;
import com.garvaren.lit.Utility.AppUpgradeHelper;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.ConnectivityHelper;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.LogoutHelper;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.NetworkUtils;
import com.garvaren.lit.Utility.PermissionChecker;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.Login.LoginActivity;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.dialog.ServerDownDialog;
import com.garvaren.lit.event.AuthFailedEvent;
import com.garvaren.lit.event.BaseEvent;
import com.garvaren.lit.event.FlagEvent;
import com.garvaren.lit.event.ToggleEvent;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifDrawable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Force-upgrade view added by showForceUpgradeOverlay; it is kept so onResume can remove it
     * before the version check runs again.
     */
    private View upgradeOverlay;
    /**
     * Created on the first server-down FlagEvent and reused afterwards, so repeated failures show
     * the same dialog instance.
     */
    private ServerDownDialog serverDownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("SplashActivity", "onCreate");
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("SplashActivity", "onResume");

        // Removing any earlier overlay means each return to this screen starts from a bare splash;
        // if the server still answers 400 or 426, a new overlay is added.
        if (upgradeOverlay != null) {
            ((RelativeLayout) findViewById(R.id.background)).removeView(upgradeOverlay);
        }
        startAuthFlow();
        // The version response is delivered later through the main-thread scheduler, so this
        // subscriber is already registered by the time that response posts its FlagEvent.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("SplashActivity", "onPause");
        // Pairs with the registration in onResume, so FlagEvents and ToggleEvents posted while
        // this screen is paused do not reach it.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("SplashActivity", "onDestroy");
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        // Only ToggleEvent is acted on. A true flag re-initialises the session and runs the whole
        // auth flow again; a false flag restarts the app.
        if (event instanceof ToggleEvent) {
            if (((ToggleEvent)event).getFlag()) {
                App.initSession();
                startAuthFlow();
            } else {
                App.restart(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same touch forwarding as LaunchActivity, gated on ServerConfig.enabled.
        if (ServerConfig.enabled) {
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startAuthFlow() {
        if (ConnectivityHelper.isOnline(this)) {
            checkServerVersion();
        } else {
            // When offline, the app restarts through App.restart instead of checking the version.
            App.restart(this);
        }
    }

    private void checkCredentials() {
        // An absent id token sends the user to LaunchActivity with a cross-fade, and the splash
        // finishes.
        if (AuthApi.getCredentials(this).getIdToken() == null) {
            Logger.info("SplashActivity", "no credential found");
            startActivity(new Intent(this, LaunchActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            // verifyStoredCredential only starts the token check, so routeToNextScreen runs
            // straight after it. A failure reported later arrives as the sticky AuthFailedEvent.
            verifyStoredCredential();
            routeToNextScreen();
        }
    }

    private void verifyStoredCredential() {
        // A new Auth0 client is built from the ServerConfig client id and domain on each call.
        com.auth0.android.Auth0 auth0 = new com.auth0.android.Auth0(ServerConfig.auth0ClientId, ServerConfig.auth0Domain);

        // The stored id token is sent to Auth0. On success the returned credentials replace the
        // stored ones and an upgrade check runs. On failure the logout is logged and
        // AuthFailedEvent is posted sticky, since the splash has routed on by then.
        new com.auth0.android.authentication.AuthenticationAPIClient(auth0).tokenInfo(AuthApi.getCredentials(this).getIdToken())
            .start(new com.auth0.android.callback.BaseCallback<UserProfile, AuthenticationException>() {
                @Override
                public void onSuccess(UserProfile credentials) {
                    Logger.info("SplashActivity", "credential verified");
                    DataHandler.getInstance().setCredentials(SplashActivity.this, credentials);
                    AppUpgradeHelper.upgradeIfNeeded(SplashActivity.this);
                }

                @Override
                public void onFailure(AuthenticationException e) {
                    Logger.info("SplashActivity", "credential expired");
                    // The logout reason joins the error description, code and toString, and is
                    // logged with the user id loaded by AccountManager.
                    Analytics.logLogout("Auth0 Fail: " + e.getDescription() + ", " + e.getCode() + ", " + e.toString(),
                            AccountManager.getInstance().loadUserId(SplashActivity.this));
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new AuthFailedEvent());
                }
            });
    }

    /**
     * Routes like LaunchActivity, but also forwards launch data onto the MainActivity intent:
     * push-notification extras and any intent data URI.
     */
    private void routeToNextScreen() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            //No internet
            LogoutHelper.logout(this, false);
        } else {
            if (PermissionChecker.hasPermissions(this)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // Only when is_push_notification is true are notification_type (default -1) and
                // the flag itself copied; user_id and user_ids are copied only if present.
                if (this.getIntent().getBooleanExtra("is_push_notification", false)) {

                    if (this.getIntent().getStringExtra("user_id") != null) {
                        intent.putExtra("user_id", this.getIntent().getStringExtra("user_id"));
                    } if (this.getIntent().getStringArrayListExtra("user_ids") != null) {
                        intent.putExtra("user_ids", this.getIntent().getStringArrayListExtra("user_ids"));
                    }
                    intent.putExtra("notification_type", this.getIntent().getIntExtra("notification_type", -1));
                    intent.putExtra("is_push_notification", this.getIntent().getBooleanExtra("is_push_notification", false));
                } if (this.getIntent().getData() != null) {
                    intent.putExtra("qrcode_id", this.getIntent().getData().toString());
                }

                this.startActivity(intent);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("is_logged_in", true);

                this.startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                this.finish();
            }
        }
    }

    private void checkServerVersion() {
        // The /version request runs on the io scheduler, and the response is handled on the
        // Android main thread. An IOException reaches onError, which shows the server-down dialog;
        // the check runs again on the next resume or when the connection comes back.
        Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber subscriber) {
                fetchVersion(subscriber);
            }

            // A fresh OkHttpClient with body-level logging is built for each check; execute()
            // blocks the io-scheduler thread until the response arrives.
            public void fetchVersion(Subscriber<? super Response> subscriber) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .build();

                try {
                    Response response = client.newCall(new Request.Builder()
                            .url(ApiUtils.BASE_URL + "/version")
                            .addHeader("User-Agent", ApiUtils.getUserAgent(SplashActivity.this))
                            .get()
                            .build()).execute();
                    // A completed call emits exactly one response and then completes; an
                    // IOException from the call goes to onError instead.
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                org.greenrobot.eventbus.EventBus.getDefault().post(new FlagEvent(true));
            }

            @Override
            public void onNext(Response response) {
                // Only 200 moves on to the credential check, and only 400 or 426 add the overlay.
                // Any other code leaves the splash as it is. For example, a 503 matches no case,
                // so only the server-down dialog triggered below appears.
                switch (response.code()) {
                    case 200: //success
                        SplashActivity.this.checkCredentials();
                        break;
                    case 400:
                    case 426:
                        SplashActivity.this.showForceUpgradeOverlay();
                        break;
                    default:
                        break;
                }
                // Status codes of 500 and above are also passed to onError as an IOException, which
                // shows the server-down dialog; any other code dismisses it.
                if (response.code() >= 500) {
                    this.onError(new IOException(response.toString()));
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FlagEvent(false));
                }
            }
        });
    }

    private void showForceUpgradeOverlay() {
        // The overlay is inflated without a parent, then added to the root RelativeLayout at full
        // width and height so it covers the splash.
        upgradeOverlay = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.overlay_forceupgrade, null);
        ((RelativeLayout)findViewById(R.id.background)).addView(upgradeOverlay,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        ImageView animationView = (ImageView) upgradeOverlay.findViewById(R.id.animation);
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.animation_force_upgrade);
            // The GIF repeats up to 60000 times rather than stopping after one run.
            gifDrawable.setLoopCount(60000);
            animationView.setBackground(gifDrawable);
        } catch (IOException ignore) {}
        upgradeOverlay.findViewById(R.id.textUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("SplashActivity", "market://details?id=" + getApplicationContext().getPackageName());
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                startActivity(intent);
            }
        });
        // With a click listener attached, taps on the overlay background are consumed and only
        // logged, so they do not reach the splash views underneath.
        upgradeOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("SplashActivity", "addVersionUpgradeOverlay, Background");
            }
        });
    }

    @Subscribe
    public void onServerDownEvent(final FlagEvent flagEvent) {
        // runOnUiThread moves the dialog calls to the main thread whichever thread posted the
        // event; on the main thread it runs immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // True shows the dialog, creating it on first use; false dismisses it only if it
                // was ever created.
                if (flagEvent.getFlag()) {
                    if (serverDownDialog == null) {
                        serverDownDialog = new ServerDownDialog(SplashActivity.this);
                    }
                    serverDownDialog.show();
                } else {
                    if (serverDownDialog != null) {
                        serverDownDialog.dismiss();
                    }
                }
            }
        });
    }
}
