/*
 * Runs a quiz. The quiz is fetched by id on a pool thread and then handed, on the UI thread, to a
 * QuizPagerAdapter behind a pager that cannot be swiped. Page moves arrive as ViewPagerEvent on
 * the default EventBus, and completion arrives as QuizCompleteEvent, which is tracked with the
 * score. getQuiz exposes the loaded quiz.
 */
package com.melmevel.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.melmevel.adapters.QuizPagerAdapter;
import com.melmevel.api.QuizProvider;
import com.melmevel.api.TrackingProvider;
import com.melmevel.events.QuizCompleteEvent;
import com.melmevel.events.ViewPagerEvent;
import com.melmevel.model.Quiz;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.widget.CustomViewPager;
import com.segment.analytics.Properties;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Loads the quiz named by EXTRA_QUIZ_ID and pages through its questions, then the result.
 */
public class QuizActivity extends BaseActivity {
    public static final String EXTRA_QUIZ_ID = "quizId";

    private CustomViewPager mViewPager;
    private QuizPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_activity);
        mViewPager = (CustomViewPager) findViewById(R.id.quiz_pager);
        // Pages change only through the previous and next buttons.
        mViewPager.setPagingEnabled(false);
        // Stays registered until onDestroy.
        EventBus.getDefault().register(this);

        final String quizId = getIntent().getStringExtra(EXTRA_QUIZ_ID);
        // The network call runs off the main thread; its result, null included, goes back through
        // runOnUiThread to showQuiz.
        ThreadPoolManager.startApiRequestTask(() -> {
            final Quiz quiz = new QuizProvider().getQuiz(quizId);
            runOnUiThread(() -> showQuiz(quiz));
        });
    }

    private void showQuiz(Quiz quiz) {
        // The fetch can finish after the user has left; a finishing screen is not updated.
        if (isFinishing()) {
            return;
        }
        // A missing quiz leaves nothing to page through, so the screen shows a toast and closes.
        if (quiz == null) {
            Toast.makeText(this, R.string.network_connection_problem, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        getSupportActionBar().setTitle(quiz.title);
        mAdapter = new QuizPagerAdapter(getSupportFragmentManager());
        // The adapter counts the quiz's questions, so it gets the quiz before the pager.
        mAdapter.setQuiz(quiz);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * mAdapter is null until showQuiz has run, so this is only valid after the quiz is shown.
     */
    public Quiz getQuiz() {
        return mAdapter.getQuiz();
    }

    @Subscribe
    public void onEvent(ViewPagerEvent event) {
        // direction is added to the current index: page 2 with direction -1 moves to page 1,
        // scrolling smoothly.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + event.direction, true);
    }

    @Subscribe
    public void onEvent(QuizCompleteEvent event) {
        Properties properties = new Properties();
        properties.put("quizId", event.quiz.id);
        properties.put("score", event.quiz.score);
        TrackingProvider.track("Completed Quiz", properties);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
