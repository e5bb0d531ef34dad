/*
 * Shows a swipeable pager of zoomable images from a list of URLs passed in the intent. onCreate
 * reads the list and finishes at once if it is absent or empty. It then drops every URL ending in
 * ".gif", matched case-insensitively, and hands the remainder to TouchImageAdapter. The adapter
 * inflates one page per URL and loads its image into it. A single loading box is shared by all
 * pages: each new page shows it, and either load callback dismisses it.
 */
package com.melmevel.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmevel.EumakhApplication;
import com.melmevel.news.malaysia.R;
import com.melmevel.utils.ImageUtils;
import com.melmevel.widget.ExtendedViewPager;
import com.melmevel.widget.LoadingBox;
import com.melmevel.widget.TouchImageView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class MultiImageDetailActivity extends BaseActivity {

    /** Constant value : A passing key for the image Urls */
    public static final String ARGS_IMAGE_URLS = "args_image_urls";
    /**
     * Read from ARGS_IMAGE_URLS. The GIF filter below changes this list in place, and the adapter
     * then holds the same list.
     */
    private List<String> imageUrls;
    private LoadingBox mLoadingBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.zoom_out);
        setContentView(R.layout.multi_image_activity);
        // The adapter takes its image-loading context from the pager.

        mLoadingBox = (LoadingBox) findViewById(R.id.loading_box);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imageUrls = (List<String>) bundle.getSerializable(ARGS_IMAGE_URLS);
        }

        // With no usable list, the activity closes with the exit animation, and the return keeps
        // the pager from being set up.
        if(null == imageUrls || imageUrls.size() == 0) {
            onFinish();
            return;
        }

        //Remove GIF URL
        List<String> removeUrl = new ArrayList<>();
        // Matches are collected first and removed afterwards, because removing inside the for-each
        // would throw ConcurrentModificationException. Example: ["a.jpg", "b.GIF"] becomes
        // ["a.jpg"], since each URL is lowercased before the test. If every URL is a GIF, the
        // pager gets zero pages.
        for(String url : imageUrls) {
            if(url.toLowerCase().endsWith(".gif")) {
                removeUrl.add(url);
            }
        }
        imageUrls.removeAll(removeUrl);

        ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new TouchImageAdapter(imageUrls, mLoadingBox));
    }

    private void onFinish() {
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A static nested class, so it keeps no reference to the activity. It gets its inflater from
     * the application context.
     */
    static class TouchImageAdapter extends PagerAdapter {

        private LayoutInflater inflater = ((LayoutInflater) EumakhApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        private List<String> images;
        private LoadingBox mLoadingBox;

        public TouchImageAdapter(List<String> images, LoadingBox loadingBox) {
            this.images = images;
            this.mLoadingBox = loadingBox;
        }

        @Override
        public int getCount() {
            // One page per remaining URL.
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.multi_image_view, container, false);
            TouchImageView mImageView = (TouchImageView) imageLayout.findViewById(R.id.touchImageView);
            // ViewPager can create neighbouring pages ahead of time, so several loads may run at
            // once. The first one to finish dismisses the shared box.
            mLoadingBox.loading();
            ImageUtils.getInstance().loadImage(container.getContext(), mImageView, images.get(position), Priority.IMMEDIATE, ImageView.ScaleType.CENTER_INSIDE, new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    // Dismissing on failure as well keeps a broken URL from leaving the loading
                    // box up.
                    if (mLoadingBox != null) {
                        mLoadingBox.dismiss();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (mLoadingBox != null) {
                        mLoadingBox.dismiss();
                    }
                    return false;
                }
            });
            ((ViewPager) container).addView(imageLayout);
            // The inflated layout itself is the page key, which isViewFromObject compares by
            // identity.
            return imageLayout;
        }

        /**
         * Removes exactly the view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
