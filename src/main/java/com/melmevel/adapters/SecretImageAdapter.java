/*
 * Shows the images of the secret_images array resource as cells and keeps one selected position.
 * The selected cell's cover is transparent and every other cell gets the spot_overlay colour. A
 * tap stores the position and resource id, has SecretImageFragment drop any custom image and
 * refresh its done button, and then redraws all cells. resetDefaultImage clears the selection, and
 * getSelectedImageResId returns -1 while nothing is chosen.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melmevel.fragments.SecretImageFragment;
import com.melmevel.news.malaysia.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SecretImageAdapter extends BaseAdapter {
    private TypedArray mImages;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * -1 means no image is selected; it is also the value restored by resetDefaultImage.
     */
    private int selectedImagePosition = -1;
    private int selectedImageResId = -1;

    public SecretImageAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The typed array is read once here and used for both the count and the resource ids of
        // each cell.
        mImages = mContext.getResources().obtainTypedArray(R.array.secret_images);
    }

    @Override
    public Object getItem(int position) {
        return mImages.getIndex(position);
    }

    @Override
    public int getCount() {
        return mImages.length();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        ImageView mImageView;
        View mImageCover;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new cell is inflated only when there is no recycled view; its holder is stored as the
        // tag so reused cells skip the findViewById lookups.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.secret_image_item, parent, false);
            holder = new ViewHolder();
            holder.mImageCover = convertView.findViewById(R.id.image_cover);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.image_item);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An entry that is not a resource gives -1, and such a cell is left without an image load
        // or a cover change.
        int resId = mImages.getResourceId(position, -1);
        if(resId != -1) {
            // The cover has to be set both ways, because a recycled cell may still carry the
            // previous cell's selected or unselected colour.
            if(selectedImagePosition == position) {
                holder.mImageCover.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            }
            else {
                holder.mImageCover.setBackgroundColor(mContext.getResources().getColor(R.color.spot_overlay));
            }

            // Loads the drawable centre-cropped with no fade, showing the default background
            // colour until it is ready.
            Glide.with(mContext)
                    .load(resId)
                    .placeholder(R.color.spot_feed_image_default_bg)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.mImageView);
        }

        // The listener is replaced on every getView so it captures the position the cell shows
        // now.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is recorded first, then the fragment, if one exists, clears its
                // custom image, and then notifyDataSetChanged redraws every cell so only the new
                // position loses the overlay.
                selectedImageResId = mImages.getResourceId(position, -1);
                selectedImagePosition = position;
                if(SecretImageFragment.getInstance() != null) {
                    SecretImageFragment.getInstance().clearCustomImage();
                    SecretImageFragment.getInstance().updateDoneButton();
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Clears the selection and redraws, which puts the overlay back on every cell.
     */
    public void resetDefaultImage(){
        this.selectedImageResId = -1;
        this.selectedImagePosition = -1;
        this.notifyDataSetChanged();
    }

    public int getSelectedImageResId() {
        return selectedImageResId;
    }
}
