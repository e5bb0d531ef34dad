/*
 * Shows one QuizQuestion, taken from the arguments, with its zero-based position shown as a
 * one-based number. The answers list is set up with a QuizAnswerAdapter, and two global-layout
 * listeners are registered on the question view's tree. The previous button is hidden on the first
 * question. The next button's enabled state and colour follow the question's answered flag at
 * creation time. The listeners are given this fragment and use its package-visible fields.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.adapters.QuizAnswerAdapter;
import com.melmevel.model.QuizQuestion;
import com.melmevel.news.malaysia.R;

/**
 * One quiz question: its answers in a list between the question header and the previous/next
 * footer. Next is enabled once the question is answered.
 */
public class QuizFragment extends Fragment {
    private static final String ARGS_QUESTION = "question";
    private static final String ARGS_POSITION = "position";

    /**
     * These fields are assigned in onCreateView and are null before it runs.
     */
    QuizQuestion mQuestion;
    QuizAnswerAdapter mAdapter;
    TextView mNext;
    TextView mQuestionText;

    /**
     * position is zero-based.
     */
    public static QuizFragment newInstance(QuizQuestion question, int position) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_QUESTION, question);
        args.putInt(ARGS_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);
        mQuestion = (QuizQuestion) getArguments().getSerializable(ARGS_QUESTION);
        int position = getArguments().getInt(ARGS_POSITION);

        mQuestionText = (TextView) view.findViewById(R.id.quiz_question);
        // The number shown is position plus one, so position 0 is shown as question 1.
        mQuestionText.setText(getString(R.string.quiz_question, position + 1, mQuestion.title));
        mAdapter = new QuizAnswerAdapter(getActivity(), mQuestion, new QuizFragmentAnswerListener(this));
        RecyclerView answers = (RecyclerView) view.findViewById(R.id.quiz_answers);
        answers.setLayoutManager(new LinearLayoutManager(getActivity()));
        answers.setAdapter(mAdapter);

        // The spacer rows take the heights of the header and footer laid over the list.
        LinearLayout footer = (LinearLayout) view.findViewById(R.id.quiz_footer);
        // Both listeners are registered on the same observer, which reports layout passes of the
        // whole view tree, not only of the question text.
        ViewTreeObserver observer = mQuestionText.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new QuizFragmentHeaderLayoutListener(this));
        observer.addOnGlobalLayoutListener(new QuizFragmentFooterLayoutListener(this, footer));

        View previous = view.findViewById(R.id.quiz_previous);
        // INVISIBLE rather than GONE keeps the button's space, so the footer does not shift on the
        // first question.
        previous.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        previous.setOnClickListener(new QuizFragmentPreviousClickListener(this));
        mNext = (TextView) view.findViewById(R.id.quiz_next);
        mNext.setOnClickListener(new QuizFragmentNextClickListener(this));
        // The button follows the stored answered flag, so returning to an answered question finds
        // next already enabled.
        mNext.setEnabled(mQuestion.answered);
        // The text colour is picked from the same flag, so it matches the enabled state.
        mNext.setTextColor(getResources().getColor(mQuestion.answered ? R.color.btn_dark_stroke : R.color.feed_text_meta));
        return view;
    }
}
