package com.instabug.library.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garvaren.lit.StandIn;
import com.google.gson.JsonParser;
import com.instabug.library.Instabug;
import com.instabug.library.surveys.cache.SurveysCacheManager;
import com.instabug.library.surveys.models.Survey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;


// When a session starts (Instabug.Builder.build()), SurveyManager fetches the stand-in server's /instabug/surveys
// and shows the first valid survey over the current activity.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyManagerTest {

    /**
     * Survey 1 sets min_version_code to 99 and survey 2 sets none; the test expects survey 2 to be
     * the one shown.
     */
    private static final String SURVEYS = "[{\"id\": 1, \"title\": \"For the next version\", \"questions\": [\"?\"], \"min_version_code\": 99},"
            + " {\"id\": 2, \"title\": \"How is Lit?\", \"questions\": [\"Would you recommend Lit to a friend?\"]}]";

    @After
    public void tearDown() {
        // Removes index 1 before index 0: removing 0 first would shift the other survey down and
        // leave index 1 out of range.
        StandInServer.getStore().surveys().remove(1);
        StandInServer.getStore().surveys().remove(0);
    }

    @Test
    public void theFirstValidSurveyIsShownWhenASessionStarts() throws Exception {
        StandIn.start();
        StandInServer.getStore().surveys().addAll(new JsonParser().parse(SURVEYS).getAsJsonArray());

        Application application = RuntimeEnvironment.getApplication();
        new Instabug.Builder(application, "token").build();
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();

        Intent shown = null;
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, idling the main looper before each check so work posted by
        // the fetch can run.
        while (shown == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(current).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(shown);
        assertEquals(SurveyActivity.class.getName(), shown.getComponent().getClassName());
        // The survey travels as a Serializable extra, and its id comes back as a Long, so it is
        // compared with Long.valueOf(2).
        Survey survey = (Survey) shown.getSerializableExtra(SurveyActivity.EXTRA_SURVEY);
        assertEquals(Long.valueOf(2), survey.getId());

        SurveyActivity surveyScreen = Robolectric.buildActivity(SurveyActivity.class, shown).setup().get();
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) surveyScreen.findViewById(android.R.id.content)).getChildAt(0);
        // The layout is the first child of the content frame; its last child is the one clicked,
        // and the checks below expect that click to mark the survey answered and finish the
        // screen.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        assertTrue(SurveysCacheManager.getCache().get(2L).isAnswered());
        assertTrue(surveyScreen.isFinishing());
    }
}
