/*
 * Shows one-off tutorial dialogs themed with TutorialTheme. A setup method stores the caller's
 * Context in a static field, asks a private builder to inflate and attach the layout for the given
 * type, and shows the dialog only if the builder returned one. The static Context is cleared in
 * finally. The content path also marks the matching tooltip as shown and sends a tracking event
 * carrying an offline property. Exceptions during setup are printed and swallowed, so they never
 * reach the caller.
 */
package com.melmevel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmevel.api.TrackingProvider;
import com.melmevel.news.malaysia.R;
import com.melmevel.widget.TooltipLayout;
import com.segment.analytics.Properties;

public class TutorialUtils {

    /**
     * Type codes for setupContentTutorial; any other value builds no view, so no dialog, tooltip
     * flag or event follows.
     */
    public static final int CONTENT_SHARE = 1;
    public static final int CONTENT_BOOKMARK = 2;
    public static final int CONTENT_ADD_SECTION = 3;
    /**
     * Event names sent through TrackingProvider when the matching content tutorial is shown.
     */
    public static final String CONTENT_SHARE_TUTORIAL = "Shown Content Share Tutorial";
    public static final String CONTENT_BOOKMARK_TUTORIAL = "Shown Content Save Article Tutorial";
    public static final String CONTENT_ADD_SECTION_TUTORIAL = "Shown Add Section Tutorial";

    /**
     * Shared only for the length of one setup call. It is set before the builder runs because the
     * builders read it instead of taking a parameter, and reset to null in finally so it does not
     * outlive the call.
     */
    private static Context context;

    /**
     * Same flow as setupContentTutorial but without tooltip flags or tracking; this dialog closes
     * on an outside touch.
     */
    public static void setupFeedTutorial(Context context, int type) {
        try {
            Dialog mTutorialDialog;

            Properties props = new Properties();
            props.put("offline", SettingsUtils.getInstance().checkNetworkConnected());

            TutorialUtils.context = context;

            mTutorialDialog = new Dialog(context, R.style.TutorialTheme);
            mTutorialDialog = feedTutorial(mTutorialDialog, type);

            if (mTutorialDialog != null) {
                mTutorialDialog.setCanceledOnTouchOutside(true);
                mTutorialDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TutorialUtils.context = null;
        }
    }

    private static Dialog feedTutorial(Dialog mTutorialDialog, int type) {
        View tutorialView = null;

        if (tutorialView != null) {
            mTutorialDialog.setContentView(tutorialView);
        } else {
            mTutorialDialog = null;
        }

        return mTutorialDialog;
    }

    public static void setupContentTutorial(Context context, int type) {
        try {
            Dialog mTutorialDialog;

            Properties props = new Properties();
            props.put("offline", SettingsUtils.getInstance().checkNetworkConnected());

            // Must be set before contentTutorial, which inflates views and reads strings through
            // this static field.
            TutorialUtils.context = context;

            mTutorialDialog = new Dialog(context, R.style.TutorialTheme);
            mTutorialDialog = contentTutorial(mTutorialDialog, type);

            if (mTutorialDialog != null) {
                // Each branch applies the same window animation, records its own tooltip key via
                // TooltipUtils as shown, then sends its event. These steps run only once the view
                // was built, so a failed inflate records nothing.
                switch (type) {
                    case CONTENT_SHARE:
                        mTutorialDialog.getWindow().getAttributes().windowAnimations = R.style.TutorialTheme_Animation;
                        TooltipUtils.setTooltipShowed("tooltip_content_share");
                        TrackingProvider.track(CONTENT_SHARE_TUTORIAL, props);
                        break;
                    case CONTENT_BOOKMARK:
                        mTutorialDialog.getWindow().getAttributes().windowAnimations = R.style.TutorialTheme_Animation;
                        TooltipUtils.setTooltipShowed("tooltip_content_bookmark");
                        TrackingProvider.track(CONTENT_BOOKMARK_TUTORIAL, props);
                        break;
                    case CONTENT_ADD_SECTION:
                        mTutorialDialog.getWindow().getAttributes().windowAnimations = R.style.TutorialTheme_Animation;
                        TooltipUtils.setTooltipShowed("tooltip_content_add_section");
                        TrackingProvider.track(CONTENT_ADD_SECTION_TUTORIAL, props);
                        break;
                }

                // Outside touches don't close it; the tooltip button's listener dismisses it.
                mTutorialDialog.setCanceledOnTouchOutside(false);
                mTutorialDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            TutorialUtils.context = null;
        }
    }

    /**
     * Inflates the layout for type, wires its TooltipLayout with title, description and button
     * text, and sets it as the dialog's content. Returns null for an unknown type, so the caller
     * shows nothing.
     */
    private static Dialog contentTutorial(Dialog mTutorialDialog, int type) {
        View tutorialView = null;
        // A final copy is needed because the anonymous listeners must capture an unchanging
        // variable, and mTutorialDialog is reassigned below.
        final Dialog dialog = mTutorialDialog;

        switch (type) {
            case CONTENT_SHARE:
                tutorialView = View.inflate(context, R.layout.tutorial_content_share, null);
                TooltipLayout tutorialShare = (TooltipLayout) tutorialView.findViewById(R.id.tutorial_share_layout);
                tutorialShare.setupTooltipLayout(
                        context.getResources().getString(R.string.tooltip_content_share_title),
                        context.getResources().getString(R.string.tooltip_content_share_desc),
                        context.getResources().getString(R.string.understand),
                        new TooltipLayout.TooltipButtonListener() {
                            @Override
                            public void onAction() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                break;
            case CONTENT_BOOKMARK:
                tutorialView = View.inflate(context, R.layout.tutorial_content_bookmark, null);
                TooltipLayout tutorialBookmark = (TooltipLayout) tutorialView.findViewById(R.id.tutorial_bookmark_layout);
                tutorialBookmark.setupTooltipLayout(
                        context.getResources().getString(R.string.tooltip_content_bookmark_title),
                        context.getResources().getString(R.string.tooltip_content_bookmark_desc),
                        context.getResources().getString(R.string.understand),
                        new TooltipLayout.TooltipButtonListener() {
                            @Override
                            public void onAction() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                break;
            case CONTENT_ADD_SECTION:
                tutorialView = View.inflate(context, R.layout.tutorial_content_add_section, null);

                // The value from SizeUtils becomes the indicator's top margin, setting its
                // vertical position before the dialog is shown.
                int marginTop = SizeUtils.getSectionPageYPosition(context);

                RelativeLayout indicator = (RelativeLayout) tutorialView.findViewById(R.id.indicator_add_section);
                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                mlp.setMargins(0, marginTop, 0, 0);
                indicator.setLayoutParams(mlp);

                TooltipLayout tutorialAddSection = (TooltipLayout) tutorialView.findViewById(R.id.tutorial_add_section_layout);
                tutorialAddSection.setupTooltipLayout(
                        context.getResources().getString(R.string.tooltip_feed_section_add_title),
                        context.getResources().getString(R.string.tooltip_feed_section_add_desc),
                        context.getResources().getString(R.string.okay),
                        new TooltipLayout.TooltipButtonListener() {
                            @Override
                            public void onAction() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                break;
        }

        if (tutorialView != null) {
            mTutorialDialog.setContentView(tutorialView);
        } else {
            mTutorialDialog = null;
        }

        return mTutorialDialog;
    }
}
