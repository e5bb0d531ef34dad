/*
 * Runs moderator actions on discussions and comments: banning a poster, deleting a topic or
 * comment, and moving a topic to another board. It also builds the option lists for the "more"
 * menu. Each show method opens a confirmation or choice dialog, and its confirm click shows a
 * progress dialog and hands a network Runnable to ThreadPoolManager. The Runnable posts a result
 * message back to the one Handler created in the constructor, which dismisses the progress dialog
 * and either notifies the listener or shows a toast. The fields mProgressDialog and banForDays are
 * shared by the dialog callbacks, the worker and the Handler, so the Handler relies on whatever
 * the last started action stored there.
 */
package com.melmevel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.melmevel.activity.CreateTopicActivity;
import com.melmevel.activity.DiscussionPostActivity;
import com.melmevel.api.DiscussionProvider;
import com.melmevel.api.UserProfileProvider;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Comment;
import com.melmevel.model.Discussion;
import com.melmevel.model.DiscussionMoreButtonTypes;
import com.melmevel.model.DiscussionMoreButtons;
import com.melmevel.model.UserRank;
import com.melmevel.news.malaysia.R;
import com.melmevel.threading.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class DiscussionAdminActionsUtils {
	@SuppressWarnings("unused")
	private static final String TAG = "DiscussionUtils";

	/**
	 * Message codes for the Handler's switch; each worker sends one of them to route its result to
	 * the matching branch.
	 */
	private static final int MESSAGE_DELETE_DISCUSSION_COMPLETE = 11;
	private static final int MESSAGE_DELETE_COMMENT_COMPLETE = 12;
	private static final int MESSAGE_BAN_USER_COMPLETE = 13;
	private static final int MESSAGE_MOVE_BOARD_COMPLETE = 14;

	/**
	 * Replaced by every action that starts a request and dismissed by the Handler branch that
	 * receives that request's result.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Built with the no-argument Handler constructor, so it delivers messages on the looper of the
	 * thread that constructs this object; create the object on the UI thread so toasts, dialog
	 * dismissal and listener calls run there.
	 */
	private Handler mHandler;
	private Context mContext;
	/**
	 * Ban length sent to the server and read again by the Handler to pick the toast: 1 means one
	 * day, -1 means forever.
	 */
	private int banForDays;
	private DiscussionAdminActionListener mListener;

	/**
	 * Called on the Handler's thread, and only after the server call reported success.
	 */
	public interface DiscussionAdminActionListener {
		public void onDeletedDiscussion(String discussionId);

		public void onDeletedComment(String commentId);

		public void onMoveBoard(String discussionId);
	}

	public DiscussionAdminActionsUtils(final Context context, DiscussionAdminActionListener listener) {
		mContext = context;
		mListener = listener;
		// The message obj carries the outcome. For deletes and moves a non-empty id means success
		// and an empty string means failure; for bans it is a Boolean. A null obj only dismisses
		// the progress dialog, with no toast.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					String str;
					switch (msg.what) {
					case MESSAGE_MOVE_BOARD_COMPLETE:
						mProgressDialog.dismiss();
						if (msg.obj != null) {
							str = (String) msg.obj;
							if (str.length() > 0) {
								// Here str is the target board id, so the success toast formats
								// the id into the string resource; the moved discussion's id comes
								// from the message's data bundle filled by the worker.
								Toast.makeText(context,String.format(mContext.getString(R.string.discussion_move_board_success), str),Toast.LENGTH_LONG).show();
								mListener.onMoveBoard(msg.getData().getString("discussionId"));
							} else {
								Toast.makeText(context, R.string.error_other_app, Toast.LENGTH_LONG).show();
							}
						}
						break;
					case MESSAGE_BAN_USER_COMPLETE:
						mProgressDialog.dismiss();
						if (msg.obj != null) {
							boolean result = (Boolean) msg.obj;
							if (result) {
								// Any value other than 1, such as the -1 from the second choice,
								// gives the forever toast.
								if (banForDays == 1)
									Toast.makeText(context, R.string.discussion_report_ban_1_day_success,Toast.LENGTH_LONG).show();
								else
									Toast.makeText(context, R.string.discussion_report_ban_forever_success,Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, R.string.error_other_app, Toast.LENGTH_LONG).show();
							}
						}
						break;
					// On success the deleted discussion id goes straight to the listener, with no
					// toast.
					case MESSAGE_DELETE_DISCUSSION_COMPLETE:
						mProgressDialog.dismiss();
						if (msg.obj != null) {
							str = (String) msg.obj;
							if (str.length() > 0) {
								mListener.onDeletedDiscussion(str);
							} else {
								Toast.makeText(context, R.string.error_other_app, Toast.LENGTH_LONG).show();
							}
						}
						break;
					case MESSAGE_DELETE_COMMENT_COMPLETE:
						mProgressDialog.dismiss();
						if (msg.obj != null) {
							str = (String) msg.obj;
							if (str.length() > 0) {
								mListener.onDeletedComment(str);
							} else {
								Toast.makeText(context, R.string.error_other_app, Toast.LENGTH_LONG).show();
							}
						}
						break;
					}
				}
			}
		};
	}

	/**
	 * Shows a single-choice list from the ban_user_days array and bans userId on board once the
	 * user confirms.
	 */
	public void showBanUser(final String userId, final String board) {
		// matches the preselected first item (1 day)
		banForDays = 1;
		// Choice clicks only update banForDays: index 0 sets 1 day and index 1 sets -1, and any
		// other index leaves the value as it was. The request is sent by the positive button,
		// which uses the last value chosen.
		new android.support.v7.app.AlertDialog.Builder(mContext).setSingleChoiceItems(R.array.ban_user_days, 0, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					banForDays = 1; // 1 Day
				} else if (which == 1) {
					banForDays = -1; // forever
				}
			}
		}).setPositiveButton(R.string.section_onboard_confirm, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(mContext.getString(R.string.loading));
				mProgressDialog.show();

				Runnable runnable = new Runnable() {
					public void run() {
						try {
							UserProfileProvider userProfileProvider = new UserProfileProvider();
							// banForDays is read on the worker thread when the task runs, not
							// captured at click time.
							boolean result = userProfileProvider.banUser(userId, board, banForDays);
							// The boolean is autoboxed into obj, and the Handler casts it back to
							// Boolean.
							Message msg = mHandler.obtainMessage(MESSAGE_BAN_USER_COMPLETE, result);
							mHandler.sendMessage(msg);
						} catch (Exception ex) {
							// Any exception is reported as a failed ban, so the progress dialog is
							// still dismissed and the error toast shown.
							ex.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_BAN_USER_COMPLETE, false));
						}
					}
				};
				ThreadPoolManager.startApiRequestTask(runnable);
			}
		}).setNegativeButton(R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setTitle(R.string.discussion_report_ban_user).show();
	}

	public void showDeleteDiscussion(final String discussionId) {
		new AlertDialog.Builder(mContext).setMessage(R.string.discussion_report_remove_confirmation).setPositiveButton(R.string.section_onboard_confirm, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The confirm dialog is dismissed first, so only the progress dialog stays on
				// screen while the request runs.
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(mContext.getString(R.string.discussion_report_removing));
				mProgressDialog.show();

				Runnable runnable = new Runnable() {
					public void run() {
						try {
							String email = UserAccount.getInstance(mContext).getUserEmail();
							String userId = UserAccount.getInstance(mContext).getUserId();
							DiscussionProvider discussionProvider = new DiscussionProvider(mContext);
							// The signed-in user's email and id are read on the worker thread and
							// sent with the request.
							boolean result = discussionProvider.deleteDiscussion(discussionId, email, userId);
							Message msg;
							if (result) {
								// The id itself is the success signal: the Handler treats any
								// non-empty string as success and passes it to
								// onDeletedDiscussion.
								msg = mHandler.obtainMessage(MESSAGE_DELETE_DISCUSSION_COMPLETE, discussionId);
							} else {
								msg = mHandler.obtainMessage(MESSAGE_DELETE_DISCUSSION_COMPLETE, "");
							}
							mHandler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
							// An exception is folded into the same empty-string failure, which
							// gives the generic error toast.
							mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DELETE_DISCUSSION_COMPLETE, ""));
						}
					}
				};
				ThreadPoolManager.startApiRequestTask(runnable);
			}
		}).setNegativeButton(R.string.no, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Same flow as showDeleteDiscussion, but both ids are sent to the server and only commentId is
	 * reported back.
	 */
	public void showDeleteComment(final String discussionId, final String commentId) {
		// delete comment
		new AlertDialog.Builder(mContext).setMessage(R.string.discussion_report_remove_confirmation).setPositiveButton(R.string.section_onboard_confirm, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(mContext.getString(R.string.discussion_report_removing));
				mProgressDialog.show();

				Runnable runnable = new Runnable() {
					public void run() {
						try {
							DiscussionProvider discussionProvider = new DiscussionProvider(mContext);
							String email = UserAccount.getInstance(mContext).getUserEmail();
							String userId = UserAccount.getInstance(mContext).getUserId();
							boolean result = discussionProvider.deleteComment(discussionId, commentId, email, userId);
							Message msg;
							if (result) {
								// On success the comment id reaches onDeletedComment; an empty
								// string makes the Handler show the error toast.
								msg = mHandler.obtainMessage(MESSAGE_DELETE_COMMENT_COMPLETE, commentId);
							} else {
								msg = mHandler.obtainMessage(MESSAGE_DELETE_COMMENT_COMPLETE, "");
							}
							mHandler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_DELETE_COMMENT_COMPLETE, ""));
						}
					}
				};
				ThreadPoolManager.startApiRequestTask(runnable);
			}
		}).setNegativeButton(R.string.no, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Lists every board of the current channel language, pinned boards first, and moves
	 * discussionId to the board tapped; there is no separate confirm step.
	 */
	public void showMoveBoard(final String discussionId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		List<String> pinnedBoardIds = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getPinnedBoards();
		List<String> boardIds = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoards();

		// Names are built in the same order as allBoardIds, so the tapped row index selects the
		// matching id. For example, pinned [a, b] and boards [c] give three rows, and tapping row
		// 2 selects c. An id present in both lists appears twice.
		List<String> allBoardIds = new ArrayList<String>();
		allBoardIds.addAll(pinnedBoardIds);
		allBoardIds.addAll(boardIds);
		final List<String> finalBoardIds = allBoardIds;

		CharSequence[] boardNames = new CharSequence[allBoardIds.size()];
		for (int i = 0; i < allBoardIds.size(); i++) {
			boardNames[i] = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getBoardName(allBoardIds.get(i));
		}

		builder.setItems(boardNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				final String boardId = finalBoardIds.get(item);
				dialog.dismiss();
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(mContext.getString(R.string.discussion_report_removing));
				mProgressDialog.show();
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							DiscussionProvider discussionProvider = new DiscussionProvider();
							boolean result = discussionProvider.moveBoard(discussionId, boardId);

							Message msg;
							if (result) {
								// The board id travels as obj, and the Handler formats it into the
								// success toast.
								msg = mHandler.obtainMessage(MESSAGE_MOVE_BOARD_COMPLETE, boardId);
								// getData creates the bundle if the message has none; the Handler
								// reads "discussionId" back to call onMoveBoard.
								msg.getData().putString("discussionId", discussionId);
							} else {
								msg = mHandler.obtainMessage(MESSAGE_DELETE_COMMENT_COMPLETE, "");
							}
							mHandler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
							// An empty string in the move-board branch produces the error toast.
							mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_MOVE_BOARD_COMPLETE, ""));
						}
					}
				};
				ThreadPoolManager.startApiRequestTask(runnable);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens CreateTopicActivity in edit mode with the whole Discussion as an extra, which the
	 * putExtra overload accepts only because Discussion is Serializable or Parcelable.
	 */
	public void showEditDiscussion(Context context, Discussion discussion) {
		Intent intent = new Intent(context, CreateTopicActivity.class);
		intent.putExtra("discussion", discussion);
		intent.putExtra("is_edit_mode", true);
		context.startActivity(intent);
	}

	/**
	 * Passes only the ids and the comment body, not the objects; 1234 is the request code the
	 * calling activity's onActivityResult receives.
	 */
	public void showEditComment(Activity activity, Discussion discussion, Comment comment) {
		Intent intent = new Intent(activity, DiscussionPostActivity.class);
		intent.putExtra("EXTRA_REFERRER", "edit");
		intent.putExtra("discussionId", discussion.id);
		intent.putExtra("commentId", comment.id);
		intent.putExtra("isEdit", true);
		intent.putExtra("commentText", comment.body);
		activity.startActivityForResult(intent, 1234);
	}

	/**
	 * Builds labels and types as two parallel lists, so index i of the returned labels matches
	 * index i of the types; Report is always first.
	 */
	public static DiscussionMoreButtons getMoreButtons(Context context, Discussion discussion) {
		UserRank userRank = UserRank.getUserRank(UserAccount.getInstance().getUserRank());
		List<String> moreOptions = new ArrayList<String>();
		List<DiscussionMoreButtonTypes> moreButtonTypes = new ArrayList<DiscussionMoreButtonTypes>();
		moreOptions.add(context.getString(R.string.report));
		moreButtonTypes.add(DiscussionMoreButtonTypes.Report);
		// Example: a user who may remove and ban on this board gets Report, Move board, Edit,
		// Delete and Ban user. A plain user who wrote the topic gets Report and Edit, and anyone
		// else gets only Report.
		if (userRank.canRemoveTopic(discussion.board)) {
			moreOptions.add(context.getString(R.string.discussion_more_button_move_board));
			moreOptions.add(context.getString(R.string.edit));
			moreOptions.add(context.getString(R.string.discussion_more_button_delete));
			moreButtonTypes.add(DiscussionMoreButtonTypes.MoveBoard);
			moreButtonTypes.add(DiscussionMoreButtonTypes.Edit);
			moreButtonTypes.add(DiscussionMoreButtonTypes.Delete);
		} else {
			// A null author id never matches, so non-moderators get no Edit on a topic without an
			// author id.
			if (discussion.author.id != null && discussion.author.id.equals(UserAccount.getInstance().getUserId())) {
				moreOptions.add(context.getString(R.string.edit));
				moreButtonTypes.add(DiscussionMoreButtonTypes.Edit);
			}
		}
		if (userRank.canBanUser(discussion.board) && discussion.author.id != null) {
			moreOptions.add(context.getString(R.string.discussion_report_ban_user));
			moreButtonTypes.add(DiscussionMoreButtonTypes.BanUser);
		}

		// toArray with a correctly sized array fills that array in list order and returns it.
		CharSequence[] optionsCharSequence = moreOptions.toArray(new CharSequence[moreOptions.size()]);
		return new DiscussionMoreButtons(optionsCharSequence, moreButtonTypes);
	}

	/**
	 * Comment variant: same layout without Move board, and the Edit fallback checks the comment's
	 * author instead of the topic's.
	 */
	public static DiscussionMoreButtons getMoreButtons(Context context, Discussion discussion, Comment comment) {
		UserRank userRank = UserRank.getUserRank(UserAccount.getInstance().getUserRank());
		List<String> moreOptions = new ArrayList<String>();
		List<DiscussionMoreButtonTypes> moreButtonTypes = new ArrayList<DiscussionMoreButtonTypes>();
		moreOptions.add(context.getString(R.string.report));
		moreButtonTypes.add(DiscussionMoreButtonTypes.Report);
		if (userRank.canRemoveTopic(discussion.board)) {
			moreOptions.add(context.getString(R.string.edit));
			moreOptions.add(context.getString(R.string.discussion_more_button_delete));
			moreButtonTypes.add(DiscussionMoreButtonTypes.Edit);
			moreButtonTypes.add(DiscussionMoreButtonTypes.Delete);
		} else {
			if (comment.author.id != null && comment.author.id.equals(UserAccount.getInstance().getUserId())) {
				moreOptions.add(context.getString(R.string.edit));
				moreButtonTypes.add(DiscussionMoreButtonTypes.Edit);
			}
		}
		if (userRank.canBanUser(discussion.board) && discussion.author.id != null) {
			moreOptions.add(context.getString(R.string.discussion_report_ban_user));
			moreButtonTypes.add(DiscussionMoreButtonTypes.BanUser);
		}
		CharSequence[] optionsCharSequence = moreOptions.toArray(new CharSequence[moreOptions.size()]);
		return new DiscussionMoreButtons(optionsCharSequence, moreButtonTypes);
	}
}
