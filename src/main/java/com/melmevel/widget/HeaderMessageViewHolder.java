/*
 * A list header card with an optional image, title, message, action text, close button and
 * background. bind shows each part only when it gets a positive resource id or a true flag, and
 * hides it otherwise. It also hooks the close button and the whole card to an optional listener.
 * Each bind sets every part's visibility, the background and the card's click listener, so a
 * recycled holder shows only what the new call asks for.
 */
package com.melmevel.widget;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.news.malaysia.R;

public class HeaderMessageViewHolder extends RecyclerView.ViewHolder{

    private View mRoot;
    private ImageView mImage;
    private TextView mTitle;
    private TextView mMessage;
    private TextView mAction;
    private ImageView mClose;
    private LinearLayout mBackground;
    private Drawable mDefaultBackground;

    public HeaderMessageViewHolder(View itemView) {
        super(itemView);

        mRoot = itemView;
        mImage = (ImageView) itemView.findViewById(R.id.ivImage);
        mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        mMessage = (TextView) itemView.findViewById(R.id.tvBody);
        mAction = (TextView) itemView.findViewById(R.id.tvAction);
        mClose = (ImageView) itemView.findViewById(R.id.ivClose);
        mBackground = (LinearLayout) itemView.findViewById(R.id.llBackground);
        // The layout's own background is saved here so that bind can restore it after a call that
        // removed it.
        mDefaultBackground = mBackground.getBackground();
    }

    /**
     * Short form: no close button, the default background and no listener, so the card is not
     * clickable.
     */
    public void bind(@DrawableRes int imageRes,
                     @StringRes int titleRes,
                     @StringRes int messageRes,
                     @StringRes int actionRes){
        bind(imageRes, titleRes, messageRes, actionRes, false, true, null);
    }

    public void bind(@DrawableRes int imageRes,
                     @StringRes int titleRes,
                     @StringRes int messageRes,
                     @StringRes int actionRes,
                     boolean hasClose,
                     boolean hasBackground,
                     @Nullable final HeaderMessageViewHolderListener listener) {
        // Valid resource ids are positive, so 0 or any non-positive value marks the part as absent
        // and hides it with GONE.
        if (imageRes > 0) {
            mImage.setVisibility(View.VISIBLE);
            mImage.setImageResource(imageRes);
        } else {
            mImage.setVisibility(View.GONE);
        }

        if (titleRes > 0) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(titleRes);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        if (messageRes > 0) {
            mMessage.setVisibility(View.VISIBLE);
            mMessage.setText(messageRes);
        } else {
            mMessage.setVisibility(View.GONE);
        }

        // The action text gets no click listener of its own.
        if (actionRes > 0) {
            mAction.setVisibility(View.VISIBLE);
            mAction.setText(actionRes);
        } else {
            mAction.setVisibility(View.GONE);
        }

        if (hasClose) {
            mClose.setVisibility(View.VISIBLE);
            // A new click listener is set on each bind; with a null listener the button is shown
            // but a tap does nothing.
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseClicked();
                    }
                }
            });
        } else {
            mClose.setVisibility(View.GONE);
        }

        // The background is removed when not wanted and restored to the layout's original otherwise.
        if(!hasBackground){
            mBackground.setBackgroundResource(0);
        } else {
            // setBackgroundDrawable is the older name of setBackground; the saved drawable puts
            // back the layout's original look.
            mBackground.setBackgroundDrawable(mDefaultBackground);
        }

        // A null listener clears any click listener set by an earlier bind.
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClicked();
                }
            });
        } else {
            itemView.setOnClickListener(null);
        }
    }

    /**
     * onCloseClicked comes from the close button and onClicked from a tap on the card.
     */
    public interface HeaderMessageViewHolderListener {
        void onCloseClicked();
        void onClicked();
    }

}
