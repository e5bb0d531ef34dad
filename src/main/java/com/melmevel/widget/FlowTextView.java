/*
 * A feed item view with an image, a title and a description, inflated from its own layout.
 * setContents takes the item's height and chooses a path by the image's visibility. With the image
 * shown, it sizes the image to a 4:3 box from that height and shifts the title to the right past
 * it. With the image hidden, it renders the title and description as HTML and waits until the
 * title is laid out. It then trims the description to the lines that fit below the title and fires
 * the callback. The read and unread states change only the two text colours.
 */
package com.melmevel.widget;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;

/**
 * Placed image in the left and texts in right of image
 * When place a image, texts wrap around the image
 *
 */
public class FlowTextView extends LinearLayout {

    private Context context;
    private ImageView imageView;
    private TextView titleText;
    private TextView descText;

    public FlowTextView(Context context) {
        this(context, null);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.flow_text_view, this);

        imageView = (ImageView) findViewById(R.id.image);
        titleText = (TextView) findViewById(R.id.title_text);
        descText  = (TextView) findViewById(R.id.desc_text);
    }

    /**
     * The null checks cover a layout without these ids; setItemUnRead does the same.
     */
    public void setItemRead() {
        if (titleText != null)
            titleText.setTextColor(context.getResources().getColor(R.color.feed_text_main_read));
        if (descText != null)
            descText.setTextColor(context.getResources().getColor(R.color.feed_text_main_read));
    }

    public void setItemUnRead() {
        if (titleText != null)
            titleText.setTextColor(context.getResources().getColor(R.color.feed_text_main));
        if (descText != null)
            descText.setTextColor(context.getResources().getColor(R.color.feed_text_main));
    }

    /**
     * Set contents to show the view
     */
    public void setContents(final int viewHeight,
                            final String title,
                            final String desc,
                            final LoadContentsCallback callback) {

        // image view is not in use
        if (imageView.getVisibility() == View.GONE) {
            setContentWithoutImage(viewHeight, title, desc, callback);
        } else {

            // The image side is 90% of the view height less the vertical padding at top and
            // bottom. For example, with a height of 200 and padding of 10: 200*9/10 = 180, minus
            // 20 gives 160. Integer math multiplies before it divides, so 9/10 is never truncated
            // to zero.
            int imageHeight = (viewHeight * 9/10) - (context.getResources().getDimensionPixelOffset(R.dimen.feed_item_padding_vertical)*2);
            boolean showLandscape = SettingsUtils.getInstance().checkOrientation();

            // in landscape orientation, use full height instead of 90%
            if (showLandscape) {
                // With the same numbers this gives 180.
                imageHeight = viewHeight - (context.getResources().getDimensionPixelOffset(R.dimen.feed_item_padding_vertical) * 2);
            }

            // The computed side becomes the width and the height is cut to three quarters: 160
            // wide gives 120 high.
            int imageWidth = imageHeight;
            imageHeight = imageHeight * 3/4; // image ratio is 4:3 (w:h)

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            imageView.setLayoutParams(lp);

            // The title starts after the image width plus a medium margin, so it sits beside the
            // image; the description keeps its existing layout params.
            int margin_left = imageWidth;
            margin_left += context.getResources().getDimensionPixelOffset(R.dimen.margin_medium);

            if (title != null) {
                FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(margin_left, 0, 0, 0);
                titleText.setLayoutParams(llp);
                titleText.setText(title);
            }

            // In this branch the texts are set as plain strings and the callback is not called.
            if (desc != null) {
                descText.setText(desc);
            }
        }
    }

    /**
     * The title is parsed as HTML first so that its height is known after the next layout pass.
     */
    private void setContentWithoutImage(final int viewHeight, final String title, final String desc, final LoadContentsCallback callback) {

        if (title != null) {
            Spanned spanned = Html.fromHtml(title);
            titleText.setText(spanned);
        }

        // The title height is valid only after layout, so the rest waits for the next global
        // layout. The listener removes itself at once so it runs only once;
        // removeGlobalOnLayoutListener is the older name of the same call.
        ViewTreeObserver vto = titleText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = titleText.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                // The space left for the description is the view height minus the title height
                // minus a medium margin, e.g. 200 - 60 - 16 = 124. If it is negative, the
                // description is not set and the callback is not called.
                int descMinHeight = viewHeight - titleText.getHeight();
                descMinHeight -= context.getResources().getDimensionPixelOffset(R.dimen.margin_medium);

                // can hold desc text
                if (descMinHeight >=0) {
                    if (desc != null) {
                        Spanned spanned = Html.fromHtml(desc);
                        descText.setText(spanned);
                    }

                    // adjust desc text, text might exceed the desc max height
                    int linesCanHold = (int)Math.floor(descMinHeight/descText.getLineHeight());
                    // Both values are ints, so linesCanHold is a whole-line count, e.g. 124 / 40 =
                    // 3. Zero lines clears the description.
                    if (linesCanHold < 1) {
                        descText.setText("");
                    } else if (descText.getLineCount() > linesCanHold) {
                        // getLineEnd gives the character index just after the last line that fits.
                        // Three characters are cut from there to make room for the ellipsis, never
                        // going below index 0. For example, if the third line ends at 150, the
                        // text becomes the first 147 characters plus "...".
                        int endIndex = descText.getLayout().getLineEnd(linesCanHold-1);
                        // Joining with a string gives plain text, so the styling spans from the
                        // first HTML parse do not carry into the re-parse.
                        String fixedText = descText.getText().subSequence(0, Math.max(0, endIndex -3)) + "...";
                        Spanned spanned;
                        if (fixedText != null) {
                            spanned = Html.fromHtml(fixedText);
                            descText.setText(spanned);
                        }
                    }

                    // Reached only when the description space is non-negative, after any trimming.
                    if (callback != null) {
                        callback.callback();
                    }

                }

            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * A hidden image sends the next setContents call down the text-only path.
     */
    public void hideImage() {
        imageView.setVisibility(View.GONE);
    }

    public void showImage() {
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the image and texts
     */
    public void clearContent() {
        imageView.setImageDrawable(null);
        titleText.setText("");
        descText.setText("");
    }

    /**
     * Notified once the text-only path has placed and trimmed the description.
     */
    public static abstract class LoadContentsCallback {
        public abstract void callback();
    }

}
