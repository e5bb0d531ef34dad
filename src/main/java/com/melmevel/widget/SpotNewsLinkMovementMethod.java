/*
 * Handles taps on a TextView's spanned text. On finger-up it maps the touch point to a character
 * offset, runs the first ClickableImageSpan there, or else opens the first URLSpan there through
 * openLink with a VIEW intent. Every other event goes to LinkMovementMethod.
 */
package com.melmevel.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for discussion bodies: a tap on a ClickableImageSpan runs its onClick and a tap on
 * a link opens it with the given context.
 */
public class SpotNewsLinkMovementMethod extends LinkMovementMethod {
    private final Context mContext;

    public SpotNewsLinkMovementMethod(Context context) {
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (event.getAction() == MotionEvent.ACTION_UP && layout != null) {
            // Touch coordinates are relative to the view, so padding is taken off and scroll added
            // to reach layout coordinates: x 50, left padding 10 and scrollX 0 give 40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

            // Image spans are checked before links, so an image that also carries a URLSpan runs
            // its own onClick.
            ClickableImageSpan[] images = buffer.getSpans(offset, offset, ClickableImageSpan.class);
            if (images.length > 0) {
                images[0].onClick(widget);
                return true;
            }
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                openLink(links[0].getURL());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an Activity needs NEW_TASK to start an activity, or startActivity
        // throws.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
