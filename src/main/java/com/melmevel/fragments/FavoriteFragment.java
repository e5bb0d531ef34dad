/*
 * Lists the articles saved in Realm and opens a tapped one in ContentViewActivity. The adapter is
 * rebuilt in onResume rather than in onCreateView, so articles saved or removed on another screen
 * show up on return. The ListView shows the empty layout when the adapter has no items, and that
 * layout carries the same close action as the close button.
 */
package com.melmevel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmevel.activity.ContentViewActivity;
import com.melmevel.adapters.FavoriteAdapter;
import com.melmevel.data.RealmHandler;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved articles, newest first; the list is read again each time the screen comes back.
 */
public class FavoriteFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_fragment, container, false);
        view.findViewById(R.id.btnFavoriteClose).setOnClickListener(new FavoriteCloseClickListener(this));
        EmptyLayout empty = (EmptyLayout) view.findViewById(R.id.favoriteEmpty);
        // The empty layout gets its own close listener so the user can still leave when nothing is
        // saved.
        empty.setupEmptyLayout(EmptyLayout.EMPTY_TYPE_SAVE, new FavoriteCloseClickListener(this));
        mList = (ListView) view.findViewById(R.id.lvFavorites);
        mList.setEmptyView(empty);
        mList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null result is swapped for an empty list, so the empty view appears instead of the
        // adapter receiving null.
        List<Feed> saved = RealmHandler.getSavedArticles(null);
        mList.setAdapter(new FavoriteAdapter(getActivity(), saved != null ? saved : new ArrayList<Feed>()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read back through the adapter, so it is the Feed shown on the tapped row.
        Feed feed = (Feed) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), ContentViewActivity.class);
        // Besides the content id, the row position within the saved list is sent, with a launcher
        // type that marks the launch as coming from favorites.
        intent.putExtra(ContentViewActivity.EXTRA_LAUNCHER_TYPE, ContentViewActivity.CONTENT_LAUNCHER_TYPE_FAVORITES);
        intent.putExtra(ContentViewActivity.EXTRA_SELECTED_CONTENT_ID, feed.getContentId());
        intent.putExtra(ContentViewActivity.EXTRA_SELECTED_POSITION, position);
        startActivity(intent);
    }
}
