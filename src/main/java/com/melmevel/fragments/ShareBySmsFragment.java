/*
 * Builds the invite screen: a toolbar with a search box, a label of picked names and a list of
 * contacts loaded on a pool thread and shown on the UI thread. Subclasses change the screen
 * through the package-private hooks getTitle, closeListener, loadContacts and send, which
 * onCreateView and the send button call. The send button checks selectedItems, tracks an optional
 * event and calls send, which here opens the SMS app with all numbers and the invite text and then
 * closes the activity. getShareUrl picks the link, and the Facebook screen uses it too.
 */
package com.melmevel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevel.EumakhApplication;
import com.melmevel.activity.ShareFriendsActivity;
import com.melmevel.adapters.ShareFriendsAdapter;
import com.melmevel.api.TrackingProvider;
import com.melmevel.model.Feed;
import com.melmevel.model.ShareFriendItem;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone contacts; the picked ones get an SMS carrying the invite link. ShareByEmailFragment
 * shows the e-mail contacts on the same screen.
 */
public class ShareBySmsFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener {
    ShareFriendsAdapter listAdapter;
    /**
     * Must be non-empty for the send button to call send.
     */
    List<ShareFriendItem> selectedItems = new ArrayList<>();
    /**
     * Joined with commas into the label by updateFriendLabel.
     */
    List<String> friendLabels = new ArrayList<>();
    /**
     * The search menu item; its action view is a SearchView whose queries filter the list.
     */
    MenuItem mSearchView;
    private TextView mFriendLabel;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_friends, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.share_toolbar);
        // getTitle and closeListener are called while the view is built, so overrides must not
        // need the view.
        toolbar.setTitle(getTitle());
        toolbar.inflateMenu(R.menu.share_friends_menu);
        mSearchView = toolbar.getMenu().findItem(R.id.menu_search);
        ((SearchView) mSearchView.getActionView()).setOnQueryTextListener(this);
        mFriendLabel = (TextView) view.findViewById(R.id.share_friend_label);
        mListView = (ListView) view.findViewById(R.id.share_friend_list);
        mListView.setOnItemClickListener(new ShareBySmsFragmentFriendClickListener(this));
        view.findViewById(R.id.share_close).setOnClickListener(closeListener());
        view.findViewById(R.id.share_send).setOnClickListener(this);

        // Captured on the UI thread so the result can be posted back to it.
        final Activity activity = getActivity();
        ThreadPoolManager.startApiRequestTask(() -> {
            // Runs the overridable loadContacts off the UI thread.
            final List<ShareFriendItem> contacts = loadContacts();
            activity.runOnUiThread(() -> showFriends(contacts));
        });
        return view;
    }

    int getTitle() {
        return R.string.invite_title_sms;
    }

    View.OnClickListener closeListener() {
        return new ShareBySmsFragmentCloseClickListener(this);
    }

    /** Runs off the UI thread. */
    List<ShareFriendItem> loadContacts() {
        List<ShareFriendItem> contacts = new ArrayList<>();
        // Phone rows come sorted by display name, and a contact with several numbers gives one
        // item per number.
        Cursor cursor = EumakhApplication.getContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_ID, Phone.NUMBER},
                null, null, Phone.DISPLAY_NAME);
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ShareFriendItem item = new ShareFriendItem();
                // Column indexes follow the projection order: contact id, name, photo id, number.
                item.setId(cursor.getString(0));
                item.setName(cursor.getString(1));
                item.setPhotoId(cursor.getLong(2));
                item.setPhotoType("type_uri");
                item.setPhoneNumber(cursor.getString(3));
                contacts.add(item);
            }
            cursor.close();
        }
        return contacts;
    }

    private void showFriends(List<ShareFriendItem> contacts) {
        // The load may finish after the fragment left; then nothing is shown.
        if (!isAdded()) {
            return;
        }
        // The adapter's filter and selection read the application's contact list.
        EumakhApplication.getApplication(getActivity()).setContactList(contacts);
        listAdapter = new ShareFriendsAdapter(getActivity(), contacts);
        mListView.setAdapter(listAdapter);
    }

    void updateFriendLabel() {
        mFriendLabel.setText(TextUtils.join(", ", friendLabels));
        mFriendLabel.setVisibility(friendLabels.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void refreshFriends() {
        // Needs the contacts to have loaded, since listAdapter is set in showFriends.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // Typing before the contacts load is ignored; returning true marks the query as handled.
        if (listAdapter != null) {
            listAdapter.getFilter().filter(text);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Submitting filters the same way as typing.
        return onQueryTextChange(text);
    }

    /** The send button. */
    @Override
    public void onClick(View view) {
        if (selectedItems.isEmpty()) {
            Toast.makeText(getActivity(), R.string.invite_pick_friend, Toast.LENGTH_SHORT).show();
            return;
        }
        // Tracked only when the launching activity passed an event name.
        String trackEvent = getArgument(ShareFriendsActivity.FRAGMENT_ARGS_TRACK_EVENT);
        if (trackEvent != null) {
            TrackingProvider.track(trackEvent);
        }
        send(selectedItems);
    }

    void send(List<ShareFriendItem> friends) {
        List<String> numbers = new ArrayList<>();
        for (ShareFriendItem friend : friends) {
            numbers.add(friend.getPhoneNumber());
        }
        // Numbers are joined with semicolons into one smsto URI, e.g. two numbers A and B give
        // smsto:A;B.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)));
        // The message text embeds the share url under the sms_body extra.
        sms.putExtra("sms_body", getString(R.string.invite_message, getShareUrl(this)));
        startActivity(sms);
        // The activity closes right after handing off to the SMS app.
        getActivity().finish();
    }

    String getArgument(String key) {
        // Returns null when there are no arguments or the key is absent.
        return getArguments() == null ? null : getArguments().getString(key);
    }

    /** The given share url, else the source feed's url, else the short invite url. */
    static String getShareUrl(Fragment fragment) {
        // Bundle.EMPTY lets the lookups below run without a null check; they return null then.
        Bundle args = fragment.getArguments() == null ? Bundle.EMPTY : fragment.getArguments();
        String url = args.getString(ShareFriendsActivity.FRAGMENT_ARGS_SHARE_URL);
        Feed source = (Feed) args.getSerializable(ShareFriendsActivity.FRAGMENT_ARGS_SOURCE);
        if (url == null && source != null) {
            url = source.getUrl();
        }
        // E.g. with no share url but a source feed, the feed's url is used; with neither, or a
        // feed whose url is null, the short url string is used.
        return url != null ? url : fragment.getString(R.string.invite_short_url);
    }
}
