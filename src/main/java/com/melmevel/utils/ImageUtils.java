/*
 * Wraps Glide requests for the app's image views and handles picked and downloaded image files. A
 * lazily created singleton serves the view loads. Most of them go through request, which maps
 * sizeType to a placeholder and a target size. The circle loaders decode to a Bitmap and show it
 * as a circular RoundedBitmapDrawable. compressImage shrinks a content Uri into a JPEG in the
 * cache directory. The download helpers block on Glide's disk cache, and getPrivateImageFile
 * copies the result into files/images.
 */
package com.melmevel.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.melmevel.EumakhApplication;
import com.melmevel.news.malaysia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image loading through Glide. sizeType 0 is an avatar (the default avatar shows while loading
 * and on failure), 3 a full-size image for zooming; others are sized to their view.
 */
public class ImageUtils {

    private static final int SIZE_AVATAR = 0;
    private static final int SIZE_FULL = 3;

    private static ImageUtils instance;

    /**
     * Creates the shared instance on first use; ImageUtils keeps no per-instance state.
     */
    public static ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * sizeType 0 shows default_avatar_image while loading and on error. sizeType 3 shows the
     * background colour and loads at the original pixel size instead of the view's size. Any other
     * value, such as 1, shows the colour and lets Glide size the image to the view. Only avatars
     * get an error image.
     */
    private DrawableRequestBuilder<String> request(Context context, String url, int sizeType) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (sizeType == SIZE_AVATAR) {
            return request.placeholder(R.mipmap.default_avatar_image).error(R.mipmap.default_avatar_image);
        }
        request = request.placeholder(R.color.spot_feed_image_default_bg);
        return sizeType == SIZE_FULL ? request.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) : request;
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public void loadImage(Context context, ImageView imageView, String url, ColorDrawable placeholder) {
        // The same drawable serves as placeholder and error image, so a failed load leaves the
        // colour in place.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void loadImage(Context context, ImageView imageView, String url, int sizeType, ImageView.ScaleType scaleType) {
        // The scale type is set before the load, so the placeholder is shown with it too.
        imageView.setScaleType(scaleType);
        request(context, url, sizeType).into(imageView);
    }

    public void loadImage(Context context, ImageView imageView, String url, int sizeType, Priority priority) {
        request(context, url, sizeType).priority(priority).into(imageView);
    }

    /**
     * With shouldFuzz a low-resolution copy shows first, until the full image is ready.
     */
    public void loadImage(Context context, ImageView imageView, String url, int sizeType, boolean shouldFuzz, Priority priority) {
        // thumbnail(0.1f) has Glide load a copy at a tenth of the size alongside the full request
        // and show it until the full image arrives.
        DrawableRequestBuilder<String> request = request(context, url, sizeType).priority(priority);
        (shouldFuzz ? request.thumbnail(0.1f) : request).into(imageView);
    }

    public void loadImage(Context context, ImageView imageView, String url, Priority priority, ImageView.ScaleType scaleType, RequestListener listener) {
        imageView.setScaleType(scaleType);
        // Bypasses request, so there is no placeholder; the listener sees whether the load
        // succeeded or failed.
        Glide.with(context).load(url).priority(priority).listener(listener).into(imageView);
    }

    public void loadCircleImage(Context context, ImageView imageView, String url, int sizeType) {
        circle(Glide.with(context).load(url).asBitmap(), imageView);
    }

    public void loadCircleImage(ImageView imageView, String url, int sizeType, Priority priority) {
        circle(Glide.with(imageView.getContext()).load(url).asBitmap().priority(priority), imageView);
    }

    public void loadCircleImage(ImageView imageView, byte[] photo, Priority priority) {
        circle(Glide.with(imageView.getContext()).load(photo).asBitmap().priority(priority), imageView);
    }

    /**
     * Every circle load shows the default avatar while loading and on failure. setResource is
     * overridden so the centre-cropped bitmap is wrapped in a circular drawable before it reaches
     * the view.
     */
    private void circle(BitmapRequestBuilder<?, Bitmap> request, final ImageView imageView) {
        request.placeholder(R.mipmap.default_avatar_image).error(R.mipmap.default_avatar_image).centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                        drawable.setCircular(true);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * Decodes the image, shrinks it to fit maxWidth x maxHeight and saves it as a JPEG in the
     * cache; null when it can't be read.
     */
    public File compressImage(Uri uri, int maxWidth, int maxHeight) {
        Context context = EumakhApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; decode returns no bitmap while
            // inJustDecodeBounds is set.
            options.inJustDecodeBounds = true;
            decode(resolver, uri, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving still leaves both sides at least the
            // maximum, so the decoded image never falls below the target. Example: 4000x3000 into
            // 1000x1000. At 1, the halves are 2000 and 1500, so it becomes 2. At 2, 4000/4 = 1000
            // fits but 3000/4 = 750 does not, so it stops at 2 and decodes 2000x1500.
            while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(resolver, uri, options);
            if (bitmap == null) {
                return null;
            }
            // Exact scaling after sampling; the scale is capped at 1, so small images are never
            // enlarged. In the example, 2000x1500 gets min(0.5, 0.667) = 0.5 and becomes 1000x750.
            float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each pass opens a fresh stream, because the previous pass has consumed its stream.
     */
    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Downloads the image into Glide's disk cache; blocks, so it runs off the main thread.
     */
    public boolean preloadImage(String url) throws Exception {
        // get() waits for the download. A null file gives false, and a failed download surfaces as
        // an exception to the caller.
        return Glide.with(EumakhApplication.getContext()).load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get() != null;
    }

    /**
     * The image at url as a file in the app's own storage, or null when it can't be downloaded.
     * Blocks, so it runs off the main thread.
     */
    public static File getPrivateImageFile(Context context, String url) {
        try {
            File source = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            File dir = new File(context.getFilesDir(), "images");
            dir.mkdirs();
            // Named by the MD5 of the url, so the same url always maps to the same file and a
            // later download replaces it.
            File file = new File(dir, DecodeUtils.MD5(url) + ".jpg");
            InputStream in = new FileInputStream(source);
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
