/*
 * Takes quiz q1 through the quiz activity against the local backend. responses reads the answer
 * count from the backend's quiz endpoint before and after. page finds the view of the visible
 * question fragment, and answer and click act on it, idling the main looper so paging settles. The
 * test checks when Next is enabled, that answers survive going back, the score and rating text,
 * the count rising by one, and that sharing opens a dialog.
 */
package com.melmevel.invite;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melmevel.activity.QuizActivity;
import com.melmevel.news.malaysia.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import localbackend.LocalBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Set inside the test; page reads its fragments, so page must not be called before it is
     * assigned.
     */
    private QuizActivity activity;

    @Before
    public void setUp() {
        LocalBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    private static int responses() throws Exception {
        // The \A delimiter makes Scanner return the whole response body as one token.
        try (InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.api_endpoint) + "quiz/q1").openStream()) {
            return new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getInt("responses_count");
        }
    }

    /**
     * Returns the first fragment that is visible to the user and has a view, or null while none is
     * laid out; the first wait in the test relies on that null.
     */
    private View page() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private void answer(int index) {
        RecyclerView answers = page().findViewById(R.id.quiz_answers);
        // Rows 0 and 1 are the header's spacers.
        answers.findViewHolderForAdapterPosition(index + 2).itemView.findViewById(R.id.llCardView).performClick();
    }

    private void click(int id) {
        page().findViewById(id).performClick();
        // Idling lets the pager switch pages before the next call to page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takeQuizSendAnswersAndShare() throws Exception {
        int before = responses();
        activity = Robolectric.buildActivity(QuizActivity.class,
                new Intent().putExtra(QuizActivity.EXTRA_QUIZ_ID, "q1")).setup().get();
        InviteTest.waitFor(() -> page() != null);

        assertFalse(page().findViewById(R.id.quiz_next).isEnabled());
        answer(0);
        assertTrue(page().findViewById(R.id.quiz_next).isEnabled());
        click(R.id.quiz_next);
        answer(0);
        // Goes back to question 1 after choosing the first answer of question 2.
        click(R.id.quiz_previous);
        // The first answer stays chosen, and answered questions take no other answer.
        TextView question = page().findViewById(R.id.quiz_question);
        assertEquals("1. What is the capital of Malaysia?", question.getText().toString());
        // Clicks a different answer on the already answered first question, which must leave its
        // choice unchanged.
        answer(1);
        click(R.id.quiz_next);
        // The second question is already answered, so two clicks reach the third.
        click(R.id.quiz_next);
        answer(0);
        click(R.id.quiz_next);

        // Two right answers of three: the quiz's scoring for 2.
        assertEquals("2 / 3", ((TextView) page().findViewById(R.id.quiz_score)).getText().toString());
        assertEquals("Not bad at all.", ((TextView) page().findViewById(R.id.quiz_rating)).getText().toString());
        // responses throws checked exceptions that a BooleanSupplier cannot, so they are wrapped
        // to stop the wait with the cause.
        InviteTest.waitFor(() -> {
            try {
                return responses() == before + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        click(R.id.quiz_share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(share);
        assertTrue(share.isShowing());
    }
}
