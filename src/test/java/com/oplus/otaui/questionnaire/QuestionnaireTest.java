/*
 * Walks the questionnaire through its three screens in Robolectric, building each next activity
 * from the intent the previous one started. At each step it first checks the guard: without
 * consent or without a score, nothing is started. The feedback screen must finish with RESULT_OK,
 * and the answer is read back from StatisticsReporter's recent events, whose last entry holds the
 * event name at index 1 and the details at index 2.
 */
package com.oplus.otaui.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.oplus.ota.R;
import com.oplus.ota.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import reporter.StatisticsReporter;

/** The questionnaire: entry (consent) -> impression score 1-5 -> free text; the answer is reported. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    @Test
    public void answerGoesFromEntryThroughScoreToTheReport() {
        StartTest.startService();
        Intent start = new Intent("oplus.intent.action.START_OTA_QUESTIONNAIRE")
                .setClass(RuntimeEnvironment.getApplication(), QuestionnaireEntryActivity.class);
        QuestionnaireEntryActivity entry = Robolectric.buildActivity(QuestionnaireEntryActivity.class, start).setup().get();
        entry.findViewById(R.id.questionnaire_participate).performClick();
        // Participating before the consent box is checked starts nothing.
        assertNull("no consent, no questionnaire", shadowOf(entry).getNextStartedActivity());
        ((CheckBox) entry.findViewById(R.id.questionnaire_checkbox)).setChecked(true);
        entry.findViewById(R.id.questionnaire_participate).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(QuestionnaireImpressionActivity.class.getName(), next.getComponent().getClassName());

        QuestionnaireImpressionActivity impression = Robolectric.buildActivity(QuestionnaireImpressionActivity.class, next).setup().get();
        impression.findViewById(R.id.impression_next).performClick();
        assertNull("no score, no next step", shadowOf(impression).getNextStartedActivity());
        // Picking the fourth option must send 4 as the impression_score extra; the 0 given as a
        // default would only come back if the extra were missing.
        impression.findViewById(R.id.impression_4).performClick();
        impression.findViewById(R.id.impression_next).performClick();
        Intent feedbackIntent = shadowOf(impression).getNextStartedActivity();
        assertEquals(4, feedbackIntent.getIntExtra("impression_score", 0));

        QuestionnaireFeedbackActivity feedback = Robolectric.buildActivity(QuestionnaireFeedbackActivity.class, feedbackIntent).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("smooth update");
        feedback.findViewById(R.id.questionnaire_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        assertTrue(feedback.isFinishing());
        List<String[]> events = StatisticsReporter.recentEvents();
        // The last recorded event is the one the submit just reported, and its details must carry
        // both the score and the typed text.
        String[] last = events.get(events.size() - 1);
        assertEquals("questionnaire_feedback", last[1]);
        assertTrue(last[2], last[2].contains("4") && last[2].contains("smooth update"));

        // "Don't join" on the entry screen closes it.
        QuestionnaireEntryActivity later = Robolectric.buildActivity(QuestionnaireEntryActivity.class, start).setup().get();
        later.findViewById(R.id.questionnaire_reject).performClick();
        assertTrue(later.isFinishing());
    }
}
