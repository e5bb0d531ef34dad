/*
 * Lets a signed-in user post a new comment, post a reply to a comment, or edit a comment. onCreate
 * reads the ids and the mode from the intent. onClick sends the trimmed text through
 * DiscussionProvider on a pool thread. The result is posted back to the main thread, where
 * onPosted either hands it to the caller or re-enables the button after a failure.
 */
package com.melmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melmevel.api.DiscussionProvider;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.UserAccount;

import java.io.Serializable;

/**
 * Writes a comment on a topic, a reply to a comment (with "commentId"), or edits a comment
 * ("isEdit"). The posted Comment, or Reply, is returned under "result".
 */
public class DiscussionPostActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound to the main looper, so onPosted runs on the UI thread even though the request runs on
     * a pool thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EditText mBody;
    private View mPostButton;
    private String mDiscussionId;
    private String mCommentId;
    private boolean mIsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the account check fails, the screen closes before any layout is set; the check
        // receives the referrer extra.
        if (!UserAccount.getInstance(this).checkUserAccountValid(this, intent.getStringExtra("EXTRA_REFERRER"))) {
            finish();
            return;
        }
        setContentView(R.layout.discussion_post_activity);
        mDiscussionId = intent.getStringExtra("discussionId");
        mCommentId = intent.getStringExtra("commentId");
        mIsEdit = intent.getBooleanExtra("isEdit", false);
        if (getSupportActionBar() != null) {
            // The reply title needs a comment id and no edit flag; a new comment and an edit both
            // use the comment title.
            getSupportActionBar().setTitle(mCommentId != null && !mIsEdit ? R.string.discussion_reply_title : R.string.discussion_comment_title);
        }
        mBody = (EditText) findViewById(R.id.etComment);
        mBody.setText(intent.getStringExtra("commentText"));
        mPostButton = findViewById(R.id.btnPost);
        mPostButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Because the text is trimmed, input made only of whitespace counts as empty and is
        // rejected with an error on the field.
        final String body = mBody.getText().toString().trim();
        if (body.length() == 0) {
            mBody.setError(getString(R.string.discussion_comment_empty));
            return;
        }
        // The button stays disabled until the request returns, so further taps cannot send the
        // text again.
        mPostButton.setEnabled(false);
        final UserAccount account = UserAccount.getInstance(this);
        final DiscussionProvider provider = new DiscussionProvider(this);
        ThreadPoolManager.startApiRequestTask(new Runnable() {
            @Override
            public void run() {
                final Serializable result;
                // Edit is checked before reply: with isEdit set, mCommentId names the comment
                // being edited, not a parent comment.
                if (mIsEdit) {
                    result = provider.updateDiscussionComment(mDiscussionId, mCommentId, body, account.getUserEmail(), account.getUserId());
                } else if (mCommentId != null) {
                    result = provider.postDiscussionReply(mDiscussionId, mCommentId, body, null, null, account.getUserEmail(), account.getUserId());
                } else {
                    result = provider.postDiscussionComment(mDiscussionId, body, null, null, account.getUserEmail(), account.getUserId());
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPosted(result);
                    }
                });
            }
        });
    }

    private void onPosted(Serializable result) {
        // A null result counts as a failure: the button is enabled again for a retry, and the text
        // stays in the field.
        if (result == null) {
            mPostButton.setEnabled(true);
            Toast.makeText(this, R.string.error_other_app, Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
