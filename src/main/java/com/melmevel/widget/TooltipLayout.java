/*
 * Displays a tooltip made of a title, a description and an optional action button, all from an
 * inflated layout. setupTooltipLayout() fills the text and connects the button to a callback.
 */
package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.news.malaysia.R;

public class TooltipLayout extends LinearLayout {
    private TextView mTooltipTitle, mTooltipDesc;
    private TextView mTooltipBtn;
    private View contextView;

    public TooltipLayout(Context context) {
        this(context, null);
    }

    public TooltipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable layout consumes the touches it receives, so taps on the tooltip do not fall
        // through to views behind it.
        setClickable(true);

        // With attachToRoot set, inflate returns this layout itself, so the children are found in
        // it.
        contextView = LayoutInflater.from(context).inflate(R.layout.tooltip, this, true);
        mTooltipTitle = (TextView) contextView.findViewById(R.id.tooltip_title);
        mTooltipDesc = (TextView) contextView.findViewById(R.id.tooltip_desc);
        mTooltipBtn = (TextView) contextView.findViewById(R.id.tooltip_action_btn);
    }

    public void setupTooltipLayout(String title, String desc,
                                   String actionBtnText, final TooltipButtonListener listener) {
        mTooltipTitle.setText(title);
        mTooltipDesc.setText(desc);

        // With a null listener the button's text and click handler are left as they were, from the
        // layout or an earlier call.
        if (listener != null) {
            mTooltipBtn.setText(actionBtnText);
            mTooltipBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction();
                }
            });
        }
    }

    /**
     * Only calls the parent method and adds no behaviour.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public interface TooltipButtonListener {
        void onAction();
    }
}
