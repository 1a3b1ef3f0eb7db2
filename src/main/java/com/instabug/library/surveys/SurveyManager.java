/*
 * Coordinates when surveys are fetched and shown. On a session-start local broadcast it asks the
 * network manager to fetch surveys. The fetch callback merges the results with the in-memory
 * cache, stores them, waits a fixed delay and opens the first valid survey over the current
 * activity. One shared instance holds a weak reference to its first context and a validator built
 * from survey settings and the app's version name and code. start registers the broadcast receiver
 * and stop removes it; callers can also check for or show a survey on demand.
 */
package com.instabug.library.surveys;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugState;
import com.instabug.library.IntentFactory;
import com.instabug.library.internal.cache.memory.InMemoryCache;
import com.instabug.library.internal.device.DeviceInfoProvider;
import com.instabug.library.session.SessionStateReceiver;
import com.instabug.library.settings.SurveySettings;
import com.instabug.library.surveys.cache.SurveysCacheManager;
import com.instabug.library.surveys.models.Survey;
import com.instabug.library.surveys.network.SurveysNetworkManager;
import com.instabug.library.surveys.utils.SurveyFeatureChecker;
import com.instabug.library.surveys.utils.SurveyTimingChecker;
import com.instabug.library.surveys.utils.SurveysValidator;
import com.instabug.library.tracking.CurrentActivityTracker;
import com.instabug.library.util.InstabugSDKLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SurveyManager implements SessionStateReceiver.SessionStateListener, SurveysNetworkManager.Callbacks {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SurveyManager instance;
    private SessionStateReceiver sessionListener;
    /**
     * Weak so the manager does not keep the context alive; once it is cleared, session starts no
     * longer trigger a fetch.
     */
    private WeakReference<Context> contextRef;
    private SurveysNetworkManager network;
    private SurveysValidator repository;
    private LocalBroadcastManager broadcastManager;

    private SurveyManager(Context context) {
        contextRef = new WeakReference<>(context);
        // The manager passes itself as the callback, so results arrive through onSurveysFetched or
        // onFetchError.
        network = new SurveysNetworkManager(this);
        repository = new SurveysValidator(SurveySettings.getInstance(), DeviceInfoProvider.getAppVersionName(
                context), DeviceInfoProvider.getAppVersionCode(context)
        );
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    private static void createInstance(Context context) {
        instance = new SurveyManager(context);
    }

    public static SurveyManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the same instance whatever
        // context they pass.
        if (instance == null)
            createInstance(context);

        return instance;
    }

    public void start() {
        registerSessionListener();
    }

    public void stop() {
        unregisterSessionListener();
    }

    /**
     * Returns true once a valid survey is found and handed to showSurvey, even when no current
     * activity exists to open it. Unlike onSurveysFetched, it checks the feature flag instead of
     * the timing checker.
     */
    public boolean showAvailableSurvey() {
        boolean shown = false;
        try {
            if (Instabug.getState().equals(InstabugState.ENABLED)) {
                if (SurveyFeatureChecker.isFeatureEnabled()) {
                    if (SurveySettings.getInstance().shouldShowSurveys()) {
                        Survey surveyToShow = fetchNextSurvey();
                        if (surveyToShow != null) {
                            showSurvey(surveyToShow);
                            shown = true;
                        }
                    }
                }
            }
        } catch (ParseException e) {
            // A parse failure from the validator is logged and the method returns false.
            InstabugSDKLogger.e(SurveysNetworkManager.class.getAnnotations(), e.getMessage(), e);
        }

        return shown;
    }

    /**
     * Does not consult shouldShowSurveys, so it can return true while showAvailableSurvey shows
     * nothing.
     */
    public boolean isSurveyAvailable() {
        boolean available = false;
        try {
            if (Instabug.getState().equals(InstabugState.ENABLED))
                if (SurveyFeatureChecker.isFeatureEnabled())
                    available = repository.hasValidSurvey();
        } catch (ParseException e) {
            InstabugSDKLogger.e(SurveysNetworkManager.class.getAnnotations(), e.getMessage(), e);
        }

        return available;
    }

    @Override
    public void onSessionStateChanged(SessionStateReceiver.SessionState state) {
        InstabugSDKLogger.d(SurveysCacheManager.class,
                "Session state changed: " + state);
        // Only the Start state triggers a fetch; any other state is just logged.
        if (state.equals(SessionStateReceiver.SessionState.Start) && contextRef.get() != null) {
            try {
                network.fetchSurveys(contextRef.get());
            } catch (IOException | JSONException e) {
                InstabugSDKLogger.e(SurveysNetworkManager.class.getAnnotations(), e.getMessage(), e);
            }
        }
    }

    @Override
    public void onSurveysFetched(List<Survey> list) {
        // The whole cache is replaced by the merged list, so surveys the server no longer returns
        // drop out of the cache.
        replaceCachedSurveys(filterSurveys(list));
        try {
            // Blocks the calling thread for DELAY_BEFORE_SHOWING milliseconds. The SDK state is
            // read after the wait, so disabling the SDK during it prevents showing.
            Thread.sleep(SurveyTimingChecker.DELAY_BEFORE_SHOWING);
            if (Instabug.getState().equals(InstabugState.ENABLED)) {
                if (SurveyTimingChecker.canShowSurvey()) {
                    if (SurveySettings.getInstance().shouldShowSurveys()) {
                        Survey surveyToShow = fetchNextSurvey();
                        if (surveyToShow != null)
                            showSurvey(surveyToShow);
                    }
                }
            }
        } catch (ParseException | InterruptedException e) {
            InstabugSDKLogger.e(SurveysNetworkManager.class.getAnnotations(), e.getMessage(), e);
        }
    }

    @Override
    public void onFetchError(Throwable e) {
        InstabugSDKLogger.e(SurveysNetworkManager.class.getAnnotations(), e.getMessage(), e);
    }

    // Keeps the cached copy of surveys that were already answered, the fetched copy otherwise
    private List<Survey> filterSurveys(List<Survey> list) {
        // Example: if surveys 1 and 2 are fetched and 1 is cached and answered, the result is the
        // cached 1, with its answered state, followed by the fetched 2. Input order is kept.
        List<Survey> filteredSurveys = new ArrayList<>();
        for (Survey survey : list) {
            if (isCached(survey)) {
                if (isCachedAnswered(survey)) {
                    InMemoryCache<Long, Survey> cache = SurveysCacheManager.getCache();
                    if (cache != null)
                        filteredSurveys.add(cache.get(survey.getId()));
                } else
                    filteredSurveys.add(survey);
            } else
                filteredSurveys.add(survey);
        }
        return filteredSurveys;
    }

    private boolean isCached(Survey survey) {
        InMemoryCache<Long, Survey> cache = SurveysCacheManager.getCache();
        // A survey counts as cached only when its id maps to a non-null entry.
        return cache != null && cache.get(survey.getId()) != null;
    }

    private boolean isCachedAnswered(Survey survey) {
        InMemoryCache<Long, Survey> cache = SurveysCacheManager.getCache();
        // Called only after isCached returned true, so the entry for this id is expected to exist.
        return cache != null && cache.get(survey.getId()).isAnswered();
    }

    private void replaceCachedSurveys(List<Survey> list) {
        InMemoryCache<Long, Survey> cache = SurveysCacheManager.getCache();
        // Clearing before saving leaves only the given list in the cache.
        if (cache != null)
            cache.clear();
        SurveysCacheManager.saveSurveys(list);
    }

    private Survey fetchNextSurvey() throws ParseException {
        // Which survey comes next is decided entirely by the validator.
        return repository.getFirstValidSurvey();
    }

    private void showSurvey(Survey survey) {
        // When no activity is in the foreground, the survey is not shown and nothing is reported.
        Activity activity = CurrentActivityTracker.getInstance().getCurrentActivity();
        if (activity != null)
            activity.startActivity(IntentFactory.getSurveyIntent(
                    CurrentActivityTracker.getInstance().getCurrentActivity(),
                    survey
            ));
    }

    private void registerSessionListener() {
        // Each call creates a new receiver and overwrites the field, so start should be paired
        // with stop before it is called again.
        sessionListener = new SessionStateReceiver(this);
        // Listens only for local broadcasts whose action is "Session state changed".
        broadcastManager.registerReceiver(sessionListener, new IntentFilter("Session state changed"));
    }

    private void unregisterSessionListener() {
        // Expects a prior start; the field is cleared afterwards, so the next start creates a
        // fresh receiver.
        broadcastManager.unregisterReceiver(sessionListener);
        sessionListener = null;
    }
}
