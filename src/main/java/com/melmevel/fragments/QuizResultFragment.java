/*
 * Shows the score and rating of the quiz held by the hosting QuizActivity once this page becomes
 * visible. It then submits the answers on a pool thread, once per instance, and posts a
 * QuizCompleteEvent on the UI thread after the submit call returns. Visibility can be reported
 * before or after the view exists, so both onCreateView and setUserVisibleHint call showResult,
 * each guarded so the text views are assigned first. The share button passes the same quiz to
 * ShareUtils.
 */
package com.melmevel.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevel.activity.QuizActivity;
import com.melmevel.api.QuizProvider;
import com.melmevel.events.QuizCompleteEvent;
import com.melmevel.model.Quiz;
import com.melmevel.model.QuizResponse;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.ShareUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The last quiz page: shows the score and its rating once the page is reached, sends the answers
 * and lets the user share the quiz.
 */
public class QuizResultFragment extends Fragment implements View.OnClickListener {
    private TextView mScore;
    private TextView mRating;
    /**
     * Set on the first showResult, so the answers are sent only once per fragment instance even if
     * the page is shown again.
     */
    private boolean mSubmitted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_result, container, false);
        mScore = (TextView) view.findViewById(R.id.quiz_score);
        mRating = (TextView) view.findViewById(R.id.quiz_rating);
        view.findViewById(R.id.quiz_share).setOnClickListener(this);
        // Covers a page that is already visible when its view is built; the text views are
        // assigned just above, so showResult can use them.
        if (getUserVisibleHint()) {
            showResult();
        }
        return view;
    }

    /** The pager builds this page ahead of time, so the result is taken when it is shown. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mScore is null until onCreateView runs, so a hint that arrives before the view exists is
        // skipped and onCreateView shows the result instead.
        if (isVisibleToUser && mScore != null) {
            showResult();
        }
    }

    private void showResult() {
        // The host must be a QuizActivity, or the cast throws a ClassCastException.
        final Quiz quiz = ((QuizActivity) getActivity()).getQuiz();
        // Fills the quiz_score string with the score and the question count, e.g. 7 right out of
        // 10 questions passes 7 and 10.
        mScore.setText(getString(R.string.quiz_score, quiz.getScore(), quiz.questions.size()));
        mRating.setText(quiz.getScoreRating());
        if (!mSubmitted) {
            mSubmitted = true;
            // Captured on the UI thread, because getActivity() returns null once the fragment is
            // detached and the task may finish later.
            final Activity activity = getActivity();
            ThreadPoolManager.startApiRequestTask(() -> {
                new QuizProvider().submitQuizResponse(quiz.id, new QuizResponse(quiz));
                // Runs only after submitQuizResponse returns on the pool thread, and EventBus
                // subscribers get the event on the UI thread.
                activity.runOnUiThread(() -> EventBus.getDefault().post(new QuizCompleteEvent(quiz)));
            });
        }
    }

    /** The share button. */
    @Override
    public void onClick(View view) {
        ShareUtils.share(((QuizActivity) getActivity()).getQuiz(), getActivity(), this, "quiz result");
    }
}
