/*
 * Shows one feed item's image full-screen in a zoomable view, captioned with the item's summary or
 * title, with buttons to share the item or save the image. onCreate reads the Feed from the intent
 * extras, shows the loading box and asks ImageUtils to load the thumbnail URL. The success
 * callback dismisses the box. A download click checks the write-storage permission and either
 * downloads at once or waits for onRequestPermissionsResult under the same request code. Every
 * exit goes through onFinish, so the closing animation mirrors the opening one.
 */
package com.melmevel.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevel.api.TrackingProvider;
import com.melmevel.model.Feed;
import com.melmevel.news.malaysia.R;
import com.melmevel.resource.web.ImageDownloader;
import com.melmevel.utils.ImageUtils;
import com.melmevel.utils.PermissionUtils;
import com.melmevel.utils.ShareUtils;
import com.melmevel.widget.LoadingBox;
import com.melmevel.widget.TouchImageView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.splunk.mint.Mint;

public class ImageDetailActivity extends BaseActivity {

    /** Constant value : A passing key for the download image Url */
    public static final String ARGS_IMAGE_URL = "image_url";
    /** Constant value : A passing key to get the description for the image */
    public static final String ARGS_IMAGE_DESC = "image_desc";
    /** Constant value : A passing key for the news item */
    public static final String ARGS_NEWS_ITEM = "news_item";

    /**
     * Read from ARGS_NEWS_ITEM. It stays null when the intent carries no extras, so the click
     * handlers check it before use.
     */
    private Feed item;
    private TextView mTitleView;
    private ImageView mShareBtn, mDownloadBtn;
    private LoadingBox mLoadingBox;
    /**
     * Request code passed to PermissionUtils.checkPermission and matched again in
     * onRequestPermissionsResult, so both places depend on this one value.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; onFinish plays the mirrored pair, zoom_in and slide_out_bottom, on
        // exit.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.zoom_out);
        setContentView(R.layout.content_image_view);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            item = (Feed) bundle.getSerializable(ARGS_NEWS_ITEM);
        }

        TouchImageView mImageView = (TouchImageView) findViewById(R.id.touchImageView);
        mTitleView = (TextView) findViewById(R.id.news_title);
        mShareBtn = (ImageView) findViewById(R.id.btn_share);
        mDownloadBtn = (ImageView) findViewById(R.id.btn_download);
        mLoadingBox = (LoadingBox) findViewById(R.id.loading_box);

        // Shown before the load starts; only onResourceReady below dismisses it.
        mLoadingBox.loading();

        ImageUtils.getInstance().loadImage(this, mImageView, item.getThumbnailUrl(), Priority.IMMEDIATE, ImageView.ScaleType.CENTER_INSIDE, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                // Returning false leaves Glide's default error handling in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (mLoadingBox != null) {
                    mLoadingBox.dismiss();
                }
                // Returning false lets Glide go on to set the image on the target as usual.
                return false;
            }
        });

        // The download button appears only for a non-null, non-empty thumbnail URL; an empty
        // string "" hides it.
        if(null != item && null != item.getThumbnailUrl() && item.getThumbnailUrl().length() > 0) {
            mDownloadBtn.setVisibility(View.VISIBLE);
        } else {
            mDownloadBtn.setVisibility(View.GONE);
        }

        mDownloadBtn.setOnClickListener(btnDownloadImage);

        if (null != item && null != mTitleView) {
            // The summary wins over the title. An empty summary "" falls back to the title.
            if (item.getSummary() != null && item.getSummary().length() > 0) {
                mTitleView.setText(item.getSummary());
            } else {
                mTitleView.setText(item.getTitle());
            }
        }

        // Share is shown only if the caption ended up with text, so an item with neither a summary
        // nor a title gets no share button.
        if (null != mTitleView && mTitleView.getText().length() > 0) {
            mShareBtn.setVisibility(View.VISIBLE);
        } else {
            mShareBtn.setVisibility(View.GONE);
        }
        mShareBtn.setOnClickListener(btnShareListener);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE:
                // Only one permission is requested, so only the first result matters. An empty
                // array means the request was cancelled, and nothing is downloaded.
                if(grantResults.length > 0) {
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        downloadImage();
                    }
                }
                break;

            default:
                break;
        }
    }

    private View.OnClickListener btnShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (item != null) {
                share();
            }
        }
    };

    /**
     * Share news item
     */
    private void share() {
        ShareUtils.share(item, this, "Image detail view");
    }

    /**
     * Download image from server to local storage
     */
    private void downloadImage() {
        // The download runs only when external storage reports MEDIA_MOUNTED. In any other state
        // the method returns without a message.
        String state = Environment.getExternalStorageState();
        boolean isSDCardMounted = Environment.MEDIA_MOUNTED.equals(state);

        try {
            if (isSDCardMounted) {
                String imageUrl = item.getThumbnailUrl();
                // The catch covers only exceptions thrown here while starting the download task
                // and tracking the event; they are reported with a short toast.
                new ImageDownloader.DownloadImageToDisk(ImageDetailActivity.this).execute(imageUrl);
                TrackingProvider.track("Downloaded image");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(this, getResources().getString(R.string.download_image_error),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private View.OnClickListener btnDownloadImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (item != null) {
                // Make sure items is not null
                // Check external storage permission first
                boolean hasPermission = PermissionUtils.checkPermission(ImageDetailActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PERMISSION_WRITE_EXTERNAL_STORAGE, R.string.permission_write_external);
                // When this is false nothing happens here. The request code passed above is the
                // one onRequestPermissionsResult listens for, and a grant there calls
                // downloadImage.
                if (hasPermission) {
                    downloadImage();
                }
            }
        }
    };

    /**
     * Reloads the thumbnail after a configuration change, then picks the scale type by
     * orientation: CENTER_INSIDE in landscape, FIT_CENTER otherwise. Exceptions are logged and
     * printed instead of thrown, and the superclass call still runs afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            TouchImageView mImageView = (TouchImageView) findViewById(R.id.touchImageView);
            ImageUtils.getInstance().loadImage(this, mImageView, item.getThumbnailUrl(), 3, ImageView.ScaleType.FIT_CENTER);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } catch (Exception e) {
            Mint.logException(e);
            e.printStackTrace();
        }

        // save new activity config
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onFinish();
    }

    /**
     * For the back key, this finishes with the exit animation and then still passes the event to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared exit path. The transition is overridden right after finish, so the exit animation
     * replaces the default one.
     */
    private void onFinish() {
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.slide_out_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
