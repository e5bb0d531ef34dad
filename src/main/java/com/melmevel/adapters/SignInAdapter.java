/*
 * Supplies a two-page image carousel for the sign-in screen. For each page it inflates one layout
 * and takes the image from a resource array chosen by the current content language, falling back
 * to the English array. destroyItem and isViewFromObject both cast the page object to
 * RelativeLayout, so the root of sign_in_view must be one.
 */
package com.melmevel.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmevel.news.malaysia.R;
import com.melmevel.utils.SettingsUtils;

public class SignInAdapter extends PagerAdapter {
    /**
     * Fixed page count; each position indexes the chosen image array, so that array needs at least
     * two entries.
     */
    private static final int PAGE_COUNT = 2;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int[] mResources = {
    	R.mipmap.sign_in_image_en_1,
    	R.mipmap.sign_in_image_en_2
    };
    private int[] mTitle = {
    	R.string.sign_in_title_1,
    	R.string.sign_in_title_2,
    	R.string.sign_in_title_3
    };
    private int[] mDesc = {
    	R.string.sign_in_desc_1,
    	R.string.sign_in_desc_2,
    	R.string.sign_in_desc_3
    };
    
    public SignInAdapter(Context context) {
    	mContext = context;
    	mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
    	return PAGE_COUNT;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.sign_in_view, container, false);
        ImageView mSignInImageView = (ImageView) view.findViewById(R.id.sign_in_image);

        int signInImagesKey;
        try {
	        // The array name is "sign_in_image_" plus the current content language, so "en" gives
	        // sign_in_image_en. getIdentifier returns 0 for an unknown name rather than throwing,
	        // so the English fallback also applies when the lookup returns 0.
	        String resourceId = "sign_in_image_" + SettingsUtils.getInstance().getCurrentContentLanguage();
	        signInImagesKey = mContext.getResources().getIdentifier(resourceId, "array", mContext.getPackageName());
        } catch (Exception e) {
        	String resourceId = "sign_in_image_en";
	        signInImagesKey = mContext.getResources().getIdentifier(resourceId, "array", mContext.getPackageName());
        }
        // Covers a lookup that returned 0 without throwing, for example a language with no
        // matching array.
        if (signInImagesKey == 0) {
        	signInImagesKey = mContext.getResources().getIdentifier("sign_in_image_en", "array", mContext.getPackageName());
        }
        
        // getResourceId returns -1 when the array has no entry at this position; the TypedArray is
        // recycled right after, as the Resources API requires.
        TypedArray mySignInImages = mContext.getResources().obtainTypedArray(signInImagesKey);
        mySignInImages.getResourceId(position, -1);
        mSignInImageView.setImageResource(mySignInImages.getResourceId(position, -1));
        mySignInImages.recycle();
        
        // The page view must be added to the container here and the same object returned, so that
        // destroyItem and isViewFromObject see the matching view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
    	return view == ((RelativeLayout) object);
    }
}
