/*
 * Fetches the current user's notifications over Retrofit and shows them in a refreshable list.
 * Every response is turned into a list, even when unusable, and passed to showNotifications. That
 * method merges each item's read flag with the one stored in Realm, hands the item back to Realm,
 * updates the adapter and the empty view, and reports the unread count to a hosting FeedActivity.
 * The refresh and adapter listeners are built with this fragment.
 */
package com.melmevel.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmevel.activity.FeedActivity;
import com.melmevel.adapters.FeedPagerAdapter;
import com.melmevel.adapters.NotificationAdapter;
import com.melmevel.api.NotificationProvider;
import com.melmevel.api.ResponseObject;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.NotificationItem;
import com.melmevel.model.Notifications;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ReviewModuleUtils;
import com.melmevel.utils.UserAccount;
import com.melmevel.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's in-app notifications from the server, kept in Realm so that opened ones stay read.
 */
public class NotificationFragment extends Fragment {

    /**
     * These views are assigned in onCreateView, and showNotifications uses them, so it must not
     * run before the view exists.
     */
    private NotificationAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EmptyLayout mEmptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_fragment, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new NotificationAdapter(getContext(), new NotificationFragmentAdapterListener(this));
        recyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new NotificationFragmentRefreshListener(this));

        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        mEmptyLayout.setupEmptyLayout(EmptyLayout.EMPTY_TYPE_NOTIFICATION, null);

        // The first load starts as soon as the view is built; the list fills later, from the
        // Retrofit callback.
        getNotifications();
        return view;
    }

    /**
     * Any outcome becomes a non-null list: a non-2xx status, a null body, a null result or null
     * items give an empty list, as does a network failure.
     */
    void getNotifications() {
        new NotificationProvider().getNotifications(UserAccount.getInstance().getUserId(),
                new Callback<ResponseObject<Notifications>>() {
                    @Override
                    public void onResponse(Call<ResponseObject<Notifications>> call, Response<ResponseObject<Notifications>> response) {
                        // For example, an HTTP 500 gives isSuccessful() false, so notifications is
                        // null and an empty list is shown with an unread count of 0.
                        Notifications notifications = response.isSuccessful() && response.body() != null ? response.body().result : null;
                        showNotifications(notifications != null && notifications.items != null
                                ? notifications.items : new ArrayList<NotificationItem>());
                    }

                    @Override
                    public void onFailure(Call<ResponseObject<Notifications>> call, Throwable t) {
                        showNotifications(new ArrayList<NotificationItem>());
                    }
                });
    }

    private void showNotifications(List<NotificationItem> items) {
        // The spinner is stopped first, whatever the list holds.
        mSwipeRefreshLayout.setRefreshing(false);
        int unread = 0;
        for (NotificationItem item : items) {
            // A notification opened here stays read whatever the server says.
            item.read = item.read || RealmHandler.getNotificationRead(item.datetime);
            // Each item goes to Realm only after its read flag has been merged.
            RealmHandler.addNotification(item);
            // Unread items are counted after the merge. For example, with three items where the
            // server marks one read and another was opened here, unread is 1.
            if (!item.read) {
                unread++;
            }
        }
        mAdapter.setNotificationItems(items);
        mEmptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // A null or other host fails the instanceof check, so the count is reported only to a
        // FeedActivity.
        if (getActivity() instanceof FeedActivity) {
            ((FeedActivity) getActivity()).setNotificationCount(unread, FeedPagerAdapter.TAB_NOTIFICATIONS_INDEX);
        }
    }

    void openPlaystore() {
        ReviewModuleUtils.goToPlayStore(getContext());
    }
}
