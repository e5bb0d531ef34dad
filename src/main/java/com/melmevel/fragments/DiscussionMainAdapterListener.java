/*
 * Turns item events from the discussion list adapter into actions on the owning
 * DiscussionMainFragment. Near the end of the list it asks for the next page. Likes and unlikes go
 * to DiscussionProvider along with an analytics event. The more button opens a dialog of actions
 * built from the discussion, and share passes analytics properties to ShareUtils. It reads the
 * fragment's adapter, refresh layout, filter and load-more flag directly, so those fields must be
 * set before the adapter reports events.
 */
package com.melmevel.fragments;

import android.support.v7.app.AlertDialog;

import com.melmevel.adapters.DiscussionAdapter;
import com.melmevel.api.DiscussionProvider;
import com.melmevel.api.ResponseObject;
import com.melmevel.api.TrackingProvider;
import com.melmevel.events.DiscussionEvents;
import com.melmevel.model.Discussion;
import com.melmevel.model.DiscussionMoreButtons;
import com.melmevel.utils.DiscussionAdminActionsUtils;
import com.melmevel.utils.ShareUtils;
import com.melmevel.utils.UserAccount;
import com.segment.analytics.Properties;

import retrofit2.Callback;

class DiscussionMainAdapterListener implements DiscussionAdapter.DiscussionAdapterListener {
    final DiscussionMainFragment fragment;

    DiscussionMainAdapterListener(DiscussionMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemPosition(int position) {
        // More items load when fewer than three remain after the reported position, no
        // pull-to-refresh is running, and mShowLoadMoreDiscussion is true. For example, with 20
        // items, position 18 triggers (20-18=2) but position 17 does not (3).
        if (fragment.mDiscussionAdapter.getItemCount() - position < 3 &&
                !fragment.mSwipeRefreshLayout.isRefreshing() &&
                fragment.mShowLoadMoreDiscussion) {
            fragment.loadMoreDiscussion();
        }
    }

    @Override
    public void onDiscussionLikedClicked(Discussion discussion, boolean like) {
        final Properties properties = new Properties();
        String referrer = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
        properties.put("referrer", referrer);
        properties.put("type", "feed");
        properties.put("discussionId", discussion.id);
        properties.put("boardId", discussion.board);

        // The sort property is added only for the popular and latest filters; any other filter, or
        // none, leaves it out.
        if (fragment.mDiscussionFilter != null && "popular".equals(fragment.mDiscussionFilter)) {
            properties.put("sort", "popular");
        } else if (fragment.mDiscussionFilter != null && "latest".equals(fragment.mDiscussionFilter)) {
            properties.put("sort", "latest");
        }
        DiscussionProvider discussionProvider = new DiscussionProvider(fragment.getContext());
        String email = UserAccount.getInstance(fragment.getContext()).getUserEmail();
        // Only a like passes a callback, whose handler reports a ban or a failed like; an unlike
        // is sent without one. In both branches the tracking event does not depend on the server's
        // reply.
        if (like) {

            Callback<ResponseObject<Void>> callback = new DiscussionLikeCallback(this);
            discussionProvider.likeDiscussion(discussion.id, email, callback);
            TrackingProvider.track("Liked Discussion Topic", properties);
        } else {
            discussionProvider.unlikeDiscussion(discussion.id, email);
            TrackingProvider.track("Unliked Discussion Topic", properties);
        }
    }

    @Override
    public void onMoreClicked(Discussion discussion) {
        // The button texts and their action types come together in DiscussionMoreButtons. The
        // click listener maps the tapped row index back to a type through this same object, so
        // both lists must stay in the same order.
        DiscussionMoreButtons more = DiscussionAdminActionsUtils.getMoreButtons(fragment.getContext(), discussion);

        AlertDialog.Builder moreDialog = new AlertDialog.Builder(fragment.getContext());
        moreDialog.setItems(more.buttonTexts, new DiscussionMoreClickListener(this, more, discussion));
        moreDialog.show();
    }

    @Override
    public void onShareClicked(Discussion discussion) {
        // Share sends the same referrer, type, board and discussion id properties as a like, but
        // never a sort.
        final Properties properties = new Properties();
        String referrer = DiscussionEvents.DiscussionPageChangedEvent.getReferrer();
        properties.put("referrer", referrer);
        properties.put("type", "feed");
        properties.put("boardId", discussion.board);
        properties.put("discussionId", discussion.id);

        ShareUtils.share(discussion, fragment.getActivity(), properties);
    }
}
