/*
 * Arranges the first five images, at most, of a JSON array of entries with width, height and url
 * into a square collage. The first image's shape decides the layout: a wide first image gives two
 * stacked boxes that each hold a row of images, otherwise two side-by-side columns. loadImages
 * splits the images between the boxes. addImageBox sizes each box and its images to the feed item
 * width with 10-pixel gaps and starts each image load.
 */
package com.melmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.SizeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImageCollageView
 * Arranges up to 5 images as a collage
 */
public class ImageCollageView extends LinearLayout {

    /**
     * The direction images run in inside a box; the view itself is set to the crossing direction.
     */
    private static final int IMG_ARRANGE_ORIENTATION_HORIZONTAL = 0;
    private static final int IMG_ARRANGE_ORIENTATION_VERTICAL   = 1;
    private static final int IMG_GAP = 10; // 10 pixels

    private Context context;

    public ImageCollageView(Context context) {
        this(context, null);
    }

    public ImageCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Clears earlier children so the view can be reused. An empty array throws a JSONException at
     * getJSONObject(0), as does a first entry missing width or height.
     */
    public void loadImages(JSONArray images) throws JSONException {
        this.removeAllViews();
        int imgSize = images.length();
        imgSize = imgSize > 5 ? 5 : imgSize;
        int orientation;
        JSONObject firstImg = images.getJSONObject(0);
        // Equal sides count as portrait and give columns.
        if (firstImg.getInt("width") > firstImg.getInt("height")) {
            setOrientation(VERTICAL);
            orientation = IMG_ARRANGE_ORIENTATION_HORIZONTAL;
        } else {
            setOrientation(HORIZONTAL);
            orientation = IMG_ARRANGE_ORIENTATION_VERTICAL;
        }

        // Box contents by count: 5 gives 2+3, 4 gives 1+3, 3 gives 1+2, 2 gives 1+1, and 1 gives a
        // single box with the whole side. With two boxes both get the same thickness, so a lone
        // first image gets as much room as the rest together.
        switch (imgSize) {
            case 5:
                addImageBox(orientation, 2, images, 0, 1);
                addImageBox(orientation, 2, images, 2, 4);
                break;
            case 4:
                addImageBox(orientation, 2, images, 0, 0);
                addImageBox(orientation, 2, images, 1, 3);
                break;
            case 3:
                addImageBox(orientation, 2, images, 0, 0);
                addImageBox(orientation, 2, images, 1, 2);
                break;
            case 2:
                addImageBox(orientation, 2, images, 0, 0);
                addImageBox(orientation, 2, images, 1, 1);
                break;
            case 1:
                addImageBox(orientation, 1, images, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     *
     * @param numBoxes - rows or columns (depends on orientation)
     * @param start - images start index to add
     * @param end - images end index to add
     */
    private void addImageBox(int orientation, int numBoxes, JSONArray images, int start, int end) {

        // start and end are inclusive, so 2 to 4 gives three images.
        int numImages = end - start + 1;
        // Both arrangements fill a square whose side is the feed item width.
        int collageSize = (int)SizeUtils.getFeedItemWidth(context);
        LinearLayout llOuter = new LinearLayout(context);
        LayoutParams outerLayoutParams = null;
        int imgWidth = 0, imgHeight = 0, gapWidth = 0, gapHeight = 0,
                boxGapWidth = 0, boxGapHeight = 0;

        // height or width for each box
        int boxHeightWidth = (collageSize - (IMG_GAP * (numBoxes - 1))) / numBoxes;

        // boxHeightWidth shares the side between the boxes and the gaps between them: with a side
        // of 1000 and two boxes, (1000 - 10) / 2 = 495. With one box it is the whole side.
        switch (orientation){

            case IMG_ARRANGE_ORIENTATION_HORIZONTAL:
                outerLayoutParams = new LayoutParams(collageSize, boxHeightWidth);
                llOuter.setOrientation(HORIZONTAL);
                // The images split the box length the same way: three images in 1000 give (1000 -
                // 20) / 3 = 326 each, so integer division loses 2 pixels.
                imgWidth = (collageSize - (IMG_GAP * (numImages - 1))) / numImages;
                imgHeight = boxHeightWidth;
                gapWidth = IMG_GAP;
                gapHeight = imgHeight;
                // The gap between boxes spans the full width and is 10 pixels tall.
                boxGapWidth = collageSize;
                boxGapHeight = IMG_GAP;
                break;

            case IMG_ARRANGE_ORIENTATION_VERTICAL:
                outerLayoutParams = new LayoutParams(boxHeightWidth, collageSize);
                llOuter.setOrientation(VERTICAL);
                imgWidth = boxHeightWidth;
                // The same split runs along the column height.
                imgHeight = ((collageSize) - (IMG_GAP * (numImages - 1))) / numImages;
                gapWidth = imgWidth;
                gapHeight = IMG_GAP;
                boxGapWidth = IMG_GAP;
                boxGapHeight = collageSize;
                break;

        }

        llOuter.setLayoutParams(outerLayoutParams);

        for (int i=0; i<numImages; i++) {

            LayoutParams imgParams = new LayoutParams(
                    imgWidth,
                    imgHeight
            );

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            llOuter.addView(imageView, imgParams);

            // add inner gap after every image but the last
            if (i != numImages - 1) {
                LinearLayout llGap = new LinearLayout(context);
                llOuter.addView(llGap, new LayoutParams(gapWidth, gapHeight));
            }

            // Image i of this box is entry start + i of the array. An entry without a url is
            // logged, and its ImageView stays empty but keeps its place in the layout.
            int imgIndex = i + start;
            try {
                String url = images.getJSONObject(imgIndex).getString("url");
                ImageUtils.getInstance().loadImage(context, imageView, url, 1, ImageView.ScaleType.CENTER_CROP);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // add outer gap if not first box
        if (this.getChildCount() > 0) {
            // Only a box added after another gets a gap in front. This depends on removeAllViews
            // in loadImages, so a reused view does not begin with a gap.
            LinearLayout llOuterGap = new LinearLayout(context);
            this.addView(llOuterGap, new LayoutParams(boxGapWidth, boxGapHeight));
        }

        // The box goes in after its gap, so the order stays box, gap, box.
        this.addView(llOuter);
    }

}
