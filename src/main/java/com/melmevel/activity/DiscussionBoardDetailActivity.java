/*
 * Shows one discussion board as tabbed pages of topics sorted by popular and latest, and lets the
 * user start a new topic from a floating button. The board id comes from the launching intent and
 * feeds the title, the pager adapter, the tracking events and the create-topic request. Creating a
 * topic is a round trip: the button starts CreateTopicActivity for a result under request code
 * 3982, and onActivityResult matches that code to show a congratulation dialog that can open the
 * new discussion.
 */
package com.melmevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevel.EumakhApplication;
import com.melmevel.adapters.DiscussionBoardDetailAdapter;
import com.melmevel.api.TrackingProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.PostDiscussionResult;
import com.melmevel.model.UserRank;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.FontUtils;
import com.melmevel.utils.UserAccount;
import com.segment.analytics.Properties;

public class DiscussionBoardDetailActivity extends BaseActivity {

    public static final String EXTRA_BOARD_ID = "boardId";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private FloatingActionButton mFab;
    /**
     * Set from the extra or the link in onCreate; it stays null if neither is given, and that null
     * then reaches the title lookup and the adapter.
     */
    private String mBoardId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_board_detail_activity);

        Intent intent = getIntent();

        if ( intent.hasExtra(EXTRA_BOARD_ID) ) {
            mBoardId = intent.getStringExtra(EXTRA_BOARD_ID);
        }
        // A link's last path segment overrides the extra when both are present; for example, a
        // link whose path ends in 42 sets the id to 42 whatever the extra held.
        Uri uri = intent.getData();
        if ( uri != null ) {
            mBoardId = uri.getLastPathSegment();
        }

        final ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            // The title is looked up by board id in the current channel's language data.
            String title = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardName(mBoardId);
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mTabLayout = (TabLayout) findViewById(R.id.discussion_tabs);
        mViewPager = (ViewPager) findViewById(R.id.discussion_pager);
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        final DiscussionBoardDetailAdapter mDiscussionHomePagerAdapter =
                new DiscussionBoardDetailAdapter(getSupportFragmentManager(), this, mBoardId);
        mViewPager.setAdapter(mDiscussionHomePagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Properties props = new Properties();
                String sort = "";
                String referrer = "board";
                // Tab order decides the tracked sort: page 0 is popular, page 1 is latest, and any
                // other page sends an empty sort.
                if ( position == 0 ) {
                    sort = "popular";
                } else if ( position == 1 ) {
                    sort = "latest";
                }
                props.put("sort",sort);
                props.put("referrer",referrer);
                props.put("boardId",mBoardId);
                TrackingProvider.track("Viewed Discussion Page",props);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tabs take their labels from the pager's adapter, which is already set at this point.
        mTabLayout.setupWithViewPager(mViewPager);

        FontUtils.changeTabsFont(DiscussionBoardDetailActivity.this, mTabLayout, EumakhApplication.getApplication(DiscussionBoardDetailActivity.this).getLatoBoldTypeface());
        // Opens on the popular tab.
        mViewPager.setCurrentItem(0);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSignIn = UserAccount.getInstance().checkUserLogin();
                if (isSignIn) {
                    // Calling equals on the BEGINNER value keeps a null rank from throwing, and
                    // the null check then rejects it, so beginners and users with no rank both get
                    // the dialog; for example, a null rank gives true && false, which is false.
                    if(!UserRank.BEGINNER.getValue().equals(UserAccount.getInstance().getUserRank())
                        && UserAccount.getInstance().getUserRank() != null) {
                        String sort = "";
                        // The current tab's sort is passed along with the board id, using the same
                        // mapping as the tracking listener: 0 is popular and 1 is latest.
                        if ( mViewPager.getCurrentItem() == 0 ) {
                            sort = "popular";
                        } else if ( mViewPager.getCurrentItem() == 1 ) {
                            sort = "latest";
                        }
                        Intent intent = new Intent(DiscussionBoardDetailActivity.this,CreateTopicActivity.class);
                        intent.putExtra("board_id",mBoardId);
                        intent.putExtra("board_sort",sort);
                        intent.putExtra("referrer","board");
                        // 3982 is the request code that onActivityResult checks to recognise this
                        // result.
                        startActivityForResult(intent, 3982);
                    } else {
                        showUnableToCreateTopicDialog();
                    }
                } else {
                    // Signed-out users go to sign-in with ARGS_SHOW_SIGN_IN_ONLY set and this
                    // button named as the referrer; no result is awaited here, so the topic screen
                    // is not opened automatically afterwards.
                    Intent intent = new Intent(DiscussionBoardDetailActivity.this,SignInActivity.class);
                    intent.putExtra("ARGS_SHOW_SIGN_IN_ONLY",true);
                    intent.putExtra("EXTRA_SIGN_IN_REFERRER", "discussion create topic button");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, not just Up.
        return true;
    }

    /**
     * Reuses the sign-in dialog layout, replacing its title, description and button label with the
     * beginner message; both the close icon and the button only dismiss the dialog.
     */
    public void showUnableToCreateTopicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        View view = View.inflate(this, R.layout.sign_in_dialog,  null);
        final ImageView close = (ImageView)view.findViewById(R.id.ivClose);
        final TextView btnSignIn = (TextView)view.findViewById(R.id.btnSignIn);
        TextView oopsTitle = (TextView)view.findViewById(R.id.oops_title);
        oopsTitle.setText(R.string.oops);
        TextView oopsDescription = (TextView)view.findViewById(R.id.oops_desc);
        oopsDescription.setText(R.string.oops_discussion_beginner);
        btnSignIn.setText(R.string.ok_got_it);
        builder.setView(view);
        // builder.show() creates, displays and returns the dialog, so the listeners below can
        // dismiss that same instance.
        final AlertDialog alertDialog = builder.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and any other request codes are ignored.
        if ( resultCode == Activity.RESULT_OK ) {
            switch ( requestCode ) {
                case 3982:
                    // The created topic comes back as a serialized PostDiscussionResult under the
                    // result key, and its id is what View Topic passes to
                    // DiscussionDetailActivity.
                    final PostDiscussionResult result = (PostDiscussionResult)data.getSerializableExtra("result");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View view = View.inflate(this, R.layout.discussion_congratulation_dialog,  null);
                    final ImageView close = (ImageView)view.findViewById(R.id.ivClose);
                    TextView viewTopic = (TextView)view.findViewById(R.id.tvViewTopic);
                    builder.setView(view);
                    final AlertDialog alertDialog = builder.show();
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    viewTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            Intent intent = new Intent(DiscussionBoardDetailActivity.this,DiscussionDetailActivity.class);
                            intent.putExtra("ARGS_DISCUSSION_ID",result.id);
                            startActivity(intent);
                        }
                    });
                    break;
            }
        }
    }
}
