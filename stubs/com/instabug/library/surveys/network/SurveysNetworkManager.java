// Stand-in for Instabug's SurveysNetworkManager (the Instabug SDK is not served): fetches the surveys from the
// stand-in server, GET {ServerConfig.apiUrl}/instabug/surveys (a JSON array of surveys), on OkHttp's thread.
package com.instabug.library.surveys.network;

import android.content.Context;

import com.garvaren.lit.Utility.ServerConfig;
import com.instabug.library.surveys.models.Survey;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SurveysNetworkManager {

    private static final OkHttpClient client = new OkHttpClient();
    private final Callbacks callbacks;

    public SurveysNetworkManager(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void fetchSurveys(Context context) throws IOException, JSONException {
        Request request = new Request.Builder().url(ServerConfig.apiUrl + "/instabug/surveys").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbacks.onFetchError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<Survey> surveys = new ArrayList<>();
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Fetching surveys failed with HTTP " + response.code());
                    }
                    JSONArray array = new JSONArray(response.body().string());
                    for (int i = 0; i < array.length(); i++) {
                        surveys.add(Survey.fromJson(array.getJSONObject(i)));
                    }
                } catch (IOException | JSONException e) {
                    callbacks.onFetchError(e);
                    return;
                } finally {
                    response.close();
                }
                callbacks.onSurveysFetched(surveys);
            }
        });
    }

    public interface Callbacks {
        void onSurveysFetched(List<Survey> surveys);

        void onFetchError(Throwable error);
    }
}
