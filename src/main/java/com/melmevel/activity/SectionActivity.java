/*
 * Hosts the news feed for one section, passed in the launching intent, and lets the user subscribe
 * to it or unsubscribe from it from the toolbar menu. onCreate reads the extras, builds the
 * toolbar and centred title, and puts a NewsFeedFragment keyed by the section id into the
 * container. A menu click changes the stored selected and unselected section lists, saves them
 * through SectionDataHelper, and posts a SectionSubscriptionEvent. Because this activity is
 * registered on the default EventBus from onCreate until onDestroy, it receives its own event,
 * flips isSubscribe and redraws the menu buttons.
 */
package com.melmevel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevel.api.TrackingProvider;
import com.melmevel.data.SectionDataHelper;
import com.melmevel.events.SectionSubscriptionEvent;
import com.melmevel.fragments.NewsFeedFragment;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;
import com.segment.analytics.Properties;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SectionActivity extends BaseSwipeBackActivity {
    private static final String TAG = SectionActivity.class.getSimpleName();

    public static final String EXTRA_FEED_SECTION = "EXTRA_FEED_SECTION";
    public static final String EXTRA_SUBSCRIBE_FLAG = "EXTRA_SUBSCRIBE_FLAG";
    public static final String EXTRA_REFERRER = "EXTRA_REFERRER";

    /**
     * Same object as the activity; used for resources and toasts, including inside the dialog
     * listeners.
     */
    private Context context;
    /**
     * Optional referrer extra, sent with every tracking event here; it is null when the launching
     * intent did not supply it.
     */
    private String referrer;
    private Toolbar mToolbar;
    private FeedSection currFeedSection;
    private SectionDataHelper mSectionDataHelper;
    /**
     * Whether the section is currently subscribed. It starts from the intent flag and is inverted
     * on each SectionSubscriptionEvent, so it stays correct only if each change posts exactly one
     * event.
     */
    private boolean isSubscribe;
    /**
     * The first menu passed to onCreateOptionsMenu; updateMenuIcon reads its items, so the menu
     * must exist before that method runs.
     */
    private Menu menu;

    public NewsFeedFragment mNewsFeedFragment;

    /**
     * Creates a fresh fragment on each call and also stores it in the public field. The argument,
     * such as a section id, is passed under the "feed_item_type" key.
     */
    public NewsFeedFragment getNewsFeedFragment(String mParam1) {
        mNewsFeedFragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putString("feed_item_type", mParam1);
        mNewsFeedFragment.setArguments(args);
        return mNewsFeedFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_activity);
        // Registering here and unregistering in onDestroy limits event delivery to the activity's
        // lifetime.
        EventBus.getDefault().register(SectionActivity.this);
        context = SectionActivity.this;
        mSectionDataHelper = SectionDataHelper.getInstance();

        overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);

        if (getIntent() != null) {
            currFeedSection = (FeedSection) getIntent().getSerializableExtra(EXTRA_FEED_SECTION);
            isSubscribe = getIntent().getBooleanExtra(EXTRA_SUBSCRIBE_FLAG, false);
            referrer = getIntent().getStringExtra(EXTRA_REFERRER);
        }

        // setupComponent must run first: it installs the toolbar as the support action bar, which
        // setupActionBar then reads.
        setupComponent();
        setupActionBar();

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a fresh start. Adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            if (findViewById(R.id.fragment_container) != null) {
                mNewsFeedFragment = getNewsFeedFragment(currFeedSection.getId());
                // commitAllowingStateLoss does not throw if the activity state has already been
                // saved; the transaction may then be lost.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mNewsFeedFragment).commitAllowingStateLoss();
            }
        }

        Properties props = new Properties();
        props.put("referrer", referrer);
        TrackingProvider.track("Shown Section Page", props);
    }

    private void setupComponent() {
        mToolbar = (Toolbar) findViewById(R.id.section_toolbar);
        mToolbar.setNavigationIcon(R.mipmap.action__back);
        setSupportActionBar(mToolbar);
        setupSwipeBackLayout();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any failure while building the centred title view is caught and the custom view is
        // turned off. Because the default title is already hidden, the bar then shows no section
        // name.
        try {
            LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View customActionBarView = inflater.inflate(R.layout.actionbar_section, null);

            TextView mSectionName = (TextView) customActionBarView.findViewById(R.id.section_name);
            mSectionName.setText(currFeedSection.getName());

            final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            getSupportActionBar().setCustomView(customActionBarView, layoutParams);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        } catch (Exception e) {
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }

        getSupportActionBar().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only the first menu object is kept; later calls still inflate into the menu they are
        // given.
        if (this.menu == null)
            this.menu = menu;
        getMenuInflater().inflate(R.menu.section_menu, menu);
        updateMenuIcon();
        return true;
    }

    /**
     * Force-subscribed sections hide both buttons, so they cannot be changed here. Otherwise
     * exactly one button shows: subscribe when isSubscribe is false, unsubscribe when it is true.
     * The click listeners are set again on every call.
     */
    private void updateMenuIcon() {
        MenuItem subscribeBtn = menu.findItem(R.id.menu_subscribe);
        MenuItem unsubscribeBtn = menu.findItem(R.id.menu_unsubscribe);

        if (currFeedSection.isForceSubscribe()) {
            subscribeBtn.setVisible(false);
            unsubscribeBtn.setVisible(false);
        } else {

            subscribeBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    subscribeSection(currFeedSection);
                    return true;
                }
            });
            unsubscribeBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    unsubscribeSection(currFeedSection);
                    return true;
                }
            });

            if (!isSubscribe) {
                subscribeBtn.setVisible(true);
                unsubscribeBtn.setVisible(false);
            } else {
                subscribeBtn.setVisible(false);
                unsubscribeBtn.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(SectionActivity.this);
    }

    @Subscribe
    public void onEvent(SectionSubscriptionEvent event) {
        // The event's payload is not read; each event simply inverts the flag. For example, true
        // after an unsubscribe becomes false, and the subscribe button reappears.
        isSubscribe = !isSubscribe;
        updateMenuIcon();
    }

    private void subscribeSection(FeedSection feedSection) {
        String toastText = String.format(context.getResources().getString(R.string.subscribe_toast), feedSection.getName());
        Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
        toast.show();
        List<FeedSection> selectedSections = mSectionDataHelper.getSelectedSections();
        List<FeedSection> unselectedSections = mSectionDataHelper.getUnselectedSections();
        // The section is added to the selected list only if contains finds no equal entry. Removal
        // from the unselected list below matches by id instead.
        if (!selectedSections.contains(feedSection))
            selectedSections.add(feedSection);
        for (FeedSection section : unselectedSections) {
            if (feedSection != null && feedSection.getId().equals(section.getId())) {
                unselectedSections.remove(section);
                // Breaking right after the remove is required, because continuing the for-each
                // over a list changed in this way would throw ConcurrentModificationException.
                break;
            }
        }

        Properties props = new Properties();
        props.put("referrer", referrer);
        props.put("sectionId", feedSection.getId());
        props.put("action", "subscribe");
        TrackingProvider.track("Changed Section", props);

        // Both lists are saved together so they stay complementary. The event is posted
        // afterwards; it reaches onEvent here, which flips the buttons.
        mSectionDataHelper.saveSelectedToPref(selectedSections, unselectedSections);
        EventBus.getDefault().post(new SectionSubscriptionEvent(true));
    }

    /**
     * Opens a confirm dialog instead of acting at once. Cancel only closes it, while the
     * unsubscribe button mirrors subscribeSection in the other direction and then closes the
     * dialog.
     */
    private void unsubscribeSection(final FeedSection feedSection) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.sections_unsub_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        TextView cancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView unsub = (TextView) view.findViewById(R.id.tvUnsub);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        unsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toastText = String.format(context.getResources().getString(R.string.unsubscribe_toast), feedSection.getName());
                Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
                toast.show();
                List<FeedSection> selectedSections = mSectionDataHelper.getSelectedSections();
                List<FeedSection> unselectedSections = mSectionDataHelper.getUnselectedSections();
                if (!unselectedSections.contains(feedSection))
                    unselectedSections.add(feedSection);
                // Removal matches by id, and the break right after the remove keeps the for-each
                // from failing on the next iteration.
                for (FeedSection section : selectedSections) {
                    if (feedSection != null && feedSection.getId().equals(section.getId())) {
                        selectedSections.remove(section);
                        break;
                    }
                }

                Properties props = new Properties();
                props.put("referrer", referrer);
                props.put("sectionId", feedSection.getId());
                props.put("action", "unsubscribe");
                TrackingProvider.track("Changed Section", props);

                mSectionDataHelper.saveSelectedToPref(selectedSections, unselectedSections);
                EventBus.getDefault().post(new SectionSubscriptionEvent(true));
                dialog.dismiss();
            }
        });
    }

}
