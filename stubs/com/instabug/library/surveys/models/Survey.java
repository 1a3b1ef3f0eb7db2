// Stand-in for Instabug's surveys.models.Survey (the Instabug SDK is not served): a survey as the stand-in server
// sends it: {"id": 1, "title": "...", "questions": ["...", ...], "min_version_code": 0}.
package com.instabug.library.surveys.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Survey implements Serializable {

    private long id;
    private String title;
    private final List<String> questions = new ArrayList<>();
    private int minVersionCode;
    private boolean answered;

    public static Survey fromJson(JSONObject json) throws JSONException {
        Survey survey = new Survey();
        survey.id = json.getLong("id");
        survey.title = json.getString("title");
        JSONArray questions = json.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            survey.questions.add(questions.getString(i));
        }
        survey.minVersionCode = json.optInt("min_version_code", 0);
        return survey;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getQuestions() {
        return questions;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
