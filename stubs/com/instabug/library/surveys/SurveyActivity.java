// Stand-in for Instabug's survey screen (the Instabug SDK is not served): shows the survey's title and questions;
// Done marks the cached survey answered, so it is not shown again.
package com.instabug.library.surveys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.instabug.library.R;
import com.instabug.library.surveys.cache.SurveysCacheManager;
import com.instabug.library.surveys.models.Survey;

public class SurveyActivity extends Activity {

    public static final String EXTRA_SURVEY = "survey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Survey survey = (Survey) getIntent().getSerializableExtra(EXTRA_SURVEY);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText(survey.getTitle());
        title.setTextSize(20);
        layout.addView(title);
        for (String question : survey.getQuestions()) {
            TextView questionView = new TextView(this);
            questionView.setText(question);
            layout.addView(questionView);
        }
        Button done = new Button(this);
        done.setText(R.string.instabug_str_survey_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Survey cached = SurveysCacheManager.getCache().get(survey.getId());
                if (cached != null) {
                    cached.setAnswered(true);
                }
                finish();
            }
        });
        layout.addView(done);
        setContentView(layout);
    }
}
