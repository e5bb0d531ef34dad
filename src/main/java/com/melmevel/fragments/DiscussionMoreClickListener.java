/*
 * Runs the action picked from a discussion's more dialog. The tapped row index is looked up in the
 * button types that were built together with the dialog's texts. Reporting asks for confirmation
 * in a second dialog. Edit, ban, delete and move are passed to the fragment's admin action helper
 * with the discussion's ids. The report dialog's confirm and cancel listeners reach the fragment
 * and the discussion through this object's fields.
 */
package com.melmevel.fragments;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.melmevel.model.Discussion;
import com.melmevel.model.DiscussionMoreButtonTypes;
import com.melmevel.model.DiscussionMoreButtons;
import com.melmevel.news.malaysia.R;

class DiscussionMoreClickListener implements DialogInterface.OnClickListener {
    final DiscussionMainAdapterListener adapterListener;
    final DiscussionMoreButtons discussionMoreButtons;
    final Discussion discussion;

    DiscussionMoreClickListener(DiscussionMainAdapterListener adapterListener, DiscussionMoreButtons more, Discussion discussion) {
        this.adapterListener = adapterListener;
        this.discussionMoreButtons = more;
        this.discussion = discussion;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The index is the row of buttonTexts that was tapped, so types must hold one entry per
        // text at the same index, or get throws.
        DiscussionMoreButtonTypes action = discussionMoreButtons.types.get(i);
        // A type that has no case here closes the dialog and does nothing else.
        switch(action) {
            case Report:

                // Nothing is reported until the user confirms. The positive button starts the
                // report request, and the negative button only dismisses.
                AlertDialog dialog = new AlertDialog.Builder(adapterListener.fragment.getContext())
                        .setTitle(R.string.discussion_report_discussion_title)
                        .setMessage(R.string.discussion_report_discussion_desc)
                        .setPositiveButton(R.string.discussion_report, new DiscussionReportClickListener(this))
                        .setNegativeButton(R.string.cancel, new DiscussionReportCancelListener(this))
                        .show();
                break;
            case Edit:
                adapterListener.fragment.discussionAdminActionsUtils.showEditDiscussion(adapterListener.fragment.getContext(), discussion);
                break;
            case BanUser:
                // The ban passes both the topic's author id and the topic's board to the helper.
                adapterListener.fragment.discussionAdminActionsUtils.showBanUser(discussion.author.id, discussion.board);
                break;
            case Delete:
                adapterListener.fragment.discussionAdminActionsUtils.showDeleteDiscussion(discussion.id);
                break;
            case MoveBoard:
                adapterListener.fragment.discussionAdminActionsUtils.showMoveBoard(discussion.id);
                break;
        }

    }
}
