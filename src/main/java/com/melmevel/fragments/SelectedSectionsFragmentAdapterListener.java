/*
 * Handles actions from the list of subscribed sections. An unsubscribe request opens a
 * confirmation dialog with cancel and unsubscribe buttons. Opening a section starts the section
 * screen with that section, a subscribed flag and a referrer.
 */
package com.melmevel.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melmevel.activity.SectionActivity;
import com.melmevel.adapters.SelectedSectionsAdapter;
import com.melmevel.model.FeedSection;
import com.melmevel.news.malaysia.R;

class SelectedSectionsFragmentAdapterListener implements SelectedSectionsAdapter.SelectedSectionsListener {
    final SelectedSectionsFragment fragment;

    SelectedSectionsFragmentAdapterListener(final SelectedSectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUnsub(final FeedSection feedSection) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        View view = View.inflate(fragment.getContext(), R.layout.sections_unsub_dialog, null);
        builder.setView(view);
        // The shown dialog is passed to both button listeners so either one can dismiss it. The
        // unsubscribe listener also gets the section it must remove.
        AlertDialog dialog = builder.show();
        TextView cancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView unsub = (TextView) view.findViewById(R.id.tvUnsub);

        cancel.setOnClickListener(new SelectedSectionsFragmentCancelClickListener(this, dialog));

        unsub.setOnClickListener(new SelectedSectionsFragmentUnsubClickListener(this, feedSection, dialog));
    }

    @Override
    public void onOpenSection(FeedSection feedSection) {
        Intent intent = new Intent(fragment.getActivity(), SectionActivity.class);
        intent.putExtra("EXTRA_FEED_SECTION", feedSection);
        // The flag is set to true because the section comes from the user's own subscribed list.
        // The referrer names this entry point.
        intent.putExtra("EXTRA_SUBSCRIBE_FLAG", true);
        intent.putExtra("EXTRA_REFERRER", "Open section from my sections");
        fragment.getActivity().startActivity(intent);
    }
}
