/*
 * Builds ApiService implementations on OkHttp clients and handles replies that affect the whole
 * app. getApiService and getPlainApiService each create their service once and keep it in a static
 * field; the first uses the shared disk cache and the second uses none. getApiServiceWithTimeouts
 * builds a fresh service with five-minute read and write timeouts on every call. Each client adds
 * an interceptor that attaches the bearer id token and User-Agent to every request, and the first
 * two also pass each response through handleUnauthorized and postBadGatewayEvent.
 */
package com.garvaren.lit.Api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garvaren.lit.App;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Analytics;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.AuthApi;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.LogoutHelper;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.event.FlagEvent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;

public class ApiUtils {
    /**
     * Read from ServerConfig once, when this class is initialized.
     */
    public static final String BASE_URL = ServerConfig.apiUrl;
    private static ApiService plainApiService;

    private static ApiService apiService;
    private static Cache httpCache;
    private static OkHttpClient.Builder clientBuilder;
    /**
     * Set to true on the first handled 401 and never reset by this class, so later 401 replies do
     * not log out again.
     */
    public static boolean loggedOut = false;

    /*
    * Creates the small on-disk HTTP cache; returns null if it can't be created.
    * */
    public static Cache createHttpCache() {
        Cache httpCache = null;
        try {
            // getDir creates the private directory if it is absent; any exception leaves the cache
            // null, and OkHttp treats a null cache as no caching.
            File httpCacheDirectory = App.getAppContext().getDir("service_api_cache", Context.MODE_PRIVATE);
            int cacheSize = 1024; // 1 Kb
            httpCache = new Cache(httpCacheDirectory, cacheSize);
        } catch (Exception e) {
            Logger.error("ApiUtils", "Couldn't create http cache because of IO problem: " + e);
        }
        return httpCache;
    }

    public static ApiService getApiService(final Context context) {
        // A failed creation stays null, so the next call tries again.
        if (httpCache == null) {
            httpCache = createHttpCache();
        }
        if (clientBuilder == null) {
            clientBuilder = new OkHttpClient.Builder();
            clientBuilder.cache(httpCache);
        }

        // Logging of full bodies is added only when the App reports itself debuggable; the cast
        // requires the application context to be an App.
        if (context != null && context.getApplicationContext() != null && ((App) context.getApplicationContext()).isDebuggable()) {
            okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
            logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(logging);
        }
        clientBuilder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        // The token is read again for each request, so a refreshed token is used
                        // without rebuilding the client.
                        String idToken = AuthApi.getIdToken(context);
                        Request httpRequest = chain.request().newBuilder()
                                .addHeader("Authorization", "Bearer " +
                                        idToken
                                )
                                .addHeader("User-Agent", getUserAgent(context))
                                .method(chain.request().method(), chain.request().body())
                                .build();
                        System.out.println("HEADER UserAgent: " + getUserAgent(context));
                        Response response = chain.proceed(httpRequest);
                        // Runs after the reply arrives; both checks leave the response unchanged,
                        // and it is still returned to the caller.
                        handleUnauthorized(context, response);
                        postBadGatewayEvent(context, response);
                        return response;
                    }
                })
                .build();

        // Created only on the first call, so the returned service keeps the client, and the
        // context captured by its interceptor, from that call.
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(clientBuilder.build())
                    .build().create(ApiService.class);
        }
        return apiService;
    }


    /*
    * Like getApiService(), but with its own client and without the HTTP cache.
    * */
    public static ApiService getPlainApiService(final Context context) {
        // A fresh builder on each call with no cache set; it is only used while plainApiService is
        // still null.
        OkHttpClient.Builder clientBuilderPlain = new OkHttpClient.Builder();
        if (context != null && context.getApplicationContext() != null && ((App) context.getApplicationContext()).isDebuggable()) {
            okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
            logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            clientBuilderPlain.addInterceptor(logging);
        }
        clientBuilderPlain.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        String idToken = AuthApi.getIdToken(context);
                        Request httpRequest = chain.request().newBuilder()
                                .addHeader("Authorization", "Bearer " +
                                        idToken
                                )
                                .addHeader("User-Agent", getUserAgent(context))
                                .method(chain.request().method(), chain.request().body())
                                .build();
                        System.out.println("HEADER UserAgent: " + getUserAgent(context));
                        Response response = chain.proceed(httpRequest);
                        handleUnauthorized(context, response);
                        postBadGatewayEvent(context, response);
                        return response;
                    }
                })
                .build();
        if (plainApiService == null) {
            plainApiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(clientBuilderPlain.build())
                    .build().create(ApiService.class);
        }
        return plainApiService;
    }

    public static ApiService getApiServiceWithTimeouts(final Context context) {
        OkHttpClient.Builder writeTimeOutBuilder = new OkHttpClient.Builder();
        if (context != null && context.getApplicationContext() != null && ((App) context.getApplicationContext()).isDebuggable()) {
            okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
            logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
            writeTimeOutBuilder.addInterceptor(logging);
        }
        // Allows five minutes for each socket read and write instead of OkHttp's ten-second
        // default; this interceptor only adds headers, so 401 and 502 replies are not handled for
        // this client.
        writeTimeOutBuilder.readTimeout(5, TimeUnit.MINUTES).writeTimeout(5, TimeUnit.MINUTES).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                String idToken = AuthApi.getIdToken(context);
                Request httpRequest = chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " +
                                idToken
                        )
                        .addHeader("User-Agent", getUserAgent(context))
                        .method(chain.request().method(), chain.request().body())
                        .build();

                return chain.proceed(httpRequest);
            }
        })
        .build();

        // Not cached: each call builds a new client and Retrofit instance.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(writeTimeOutBuilder.build())
                .build().create(ApiService.class);
    }


    /**
     * Builds the User-Agent from the installed package; for example, versionName 2.0 and
     * versionCode 20 on API 28 give lit/2.0 (com.garvaren.lit; 20; Android 28). The fixed string
     * is kept only if the lookup throws NameNotFoundException.
     */
    public static String getUserAgent(Context context) {
        String userAgent = "lit/1.3.15";

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            userAgent = String.format("%s%s (%s; %s; %s)",
                    "lit/",
                    info.versionName,
                    context.getApplicationContext().getPackageName(),
                    String.valueOf(info.versionCode),
                    "Android " + String.valueOf(android.os.Build.VERSION.SDK_INT)
            );
        } catch (PackageManager.NameNotFoundException e) {
        }
        return userAgent;
    }

    // Logs the user out once when the server rejects the token.
    private static void handleUnauthorized(final Context context, Response response) {
        // All three must hold: status 401, no logout yet, and ServerConfig.enabled; loggedOut is
        // set first so later 401 replies skip these steps.
        if (response.code() == 401 && !loggedOut  && ServerConfig.enabled) {
            loggedOut = true;
            Analytics.logLogout("401 Logout, "+response.body().toString(), AccountManager.getInstance().loadUserId(context));
            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
            // Stores the logout flag in the app preferences with apply(), which writes to disk
            // asynchronously.
            preferences.edit().putBoolean(LogoutHelper.logoutFlagKey, true).apply();
            IntercomHelper.track401Logout(context, response);
            // The reply arrives on an OkHttp thread; the logout resets what the UI thread is using.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LogoutHelper.logout(context, true);
                }
            });
        }
    }

    private static void postBadGatewayEvent(Context context, Response response) {
        // Posts a FlagEvent for every response that passes through, carrying true only for status
        // 502, so subscribers also learn when replies are no longer 502.
        org.greenrobot.eventbus.EventBus.getDefault().post(new FlagEvent(response.code() == 502));
    }


}
