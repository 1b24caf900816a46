/*
 * Supplies the rating activity's views to BKActivityLayout. loadActivityData stores the RatingData
 * from the config, and the create methods then read it to choose sizes and anchoring. While
 * ratingData is null, the inner, description and bottom layouts take the app-store branch, but the
 * header takes the calculateSize width. The UI preferences on the QuadaVanCore singleton override
 * the default colors and images; when they are absent, each builder only logs an error and keeps
 * its defaults.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.survey.SurveyActivityData;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceUtils;

/**
 * Builds the rating dialog in one of two layouts chosen by isAppStore(). The in-app prompt is a
 * rounded, animated card sized by calculateSize(). The app-store prompt is a plain panel sized by
 * getScreenDimension(), with the description pinned between the header and the bottom bar.
 */
public class BKRatingActivityLayout extends BKActivityLayout {

    /**
     * This is null until loadActivityData runs. Every builder checks it for null before reading
     * flags.
     */
    private RatingData ratingData;

    public BKRatingActivityLayout(Context contxt) {
        super(contxt);
    }

    public BKRatingActivityLayout(final Context contxt, BKActivityTypes activityType,
                                  SurveyActivityData activityData, ActivityConfig config) {
        super(contxt, activityType, activityData, config);
    }

    @Override
    protected void loadActivityData(ActivityConfig config) {
        ratingData = config.getRatingData();
    }


    @Override
    protected ImageButton createCloseButton() {

        closeButton = new ImageButton(context);
        closeButton.setContentDescription("closeButton");
        RelativeLayout.LayoutParams paramsCloseIcon = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsCloseIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsCloseIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // closeButtonLayout comes from the base class and must already exist when this runs, or
        // this call throws a NullPointerException.
        closeButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT );
        // The close button is styled with the ratings activity's skip-button customization. That
        // customization is applied after the default image and background, so its values win.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForImageButton(closeButton,
                    BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        closeButton.setLayoutParams(paramsCloseIcon);
        // A click on the button only forwards to activityListener. Closing the dialog is left to
        // whatever implements onCloseRequested.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityListener.onCloseRequested();
            }
        });
        return closeButton;
    }

    @Override
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setContentDescription("bottomLayout-Rat");
        // When ratingData is null, both the full-screen flag and the app-store flag are passed as
        // false.
        RelativeLayout.LayoutParams paramsBottomLayout = getBottomLayoutParams(ratingData != null && ratingData.isFullScreen(), ratingData!=null && ratingData.isAppStore());
        // In-app mode stacks the bottom bar under the description. Otherwise the bar is pinned to
        // the parent's bottom, and createDescriptionLayout places the description ABOVE it, so the
        // description fills the space between the header and the bar.
        if (ratingData != null && !ratingData.isAppStore()) {
            paramsBottomLayout.addRule(RelativeLayout.BELOW, R.id.ID_DESCRIPTION_LAYOUT);
        } else {
            paramsBottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
        bottomLayout.setLayoutParams(paramsBottomLayout);
        bottomLayout.setClipChildren(false);

        // bgColors starts at its default color and is replaced only when the preferences supply a
        // bottom color. Whichever color results is applied unconditionally below.
        BKUIPrefComponents.BKBGColors bgColors = new BKUIPrefComponents.BKBGColors();
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(
                    bgColors, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);

        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Rating activity - bottom bg color.");
        }
        bottomLayout.setBackgroundColor(bgColors.getColor());

        return bottomLayout;
    }

    @Override
    protected RelativeLayout createDescriptionLayout() {
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-Rat");
        RelativeLayout.LayoutParams paramsDescLayout;
        if (ratingData != null && !ratingData.isAppStore()) {
            paramsDescLayout = new RelativeLayout.LayoutParams(
                    calculateSize(true,context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsDescLayout.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);

        } else {
            paramsDescLayout = new RelativeLayout.LayoutParams(
                    getScreenDimension(true,context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsDescLayout.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
            // With both BELOW the header and ABOVE the bottom bar, RelativeLayout sizes this view
            // to the gap between them instead of to its content.
            paramsDescLayout.addRule(RelativeLayout.ABOVE, R.id.ID_BOTTOM_LAYOUT);

        }
        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        descriptionLayout.setLayoutParams(paramsDescLayout);

        return descriptionLayout;
    }

    @Override
    protected RelativeLayout createHeaderLayout() {
        headerLayout = new RelativeLayout(context);
        headerLayout.setContentDescription("headerLayout");
        RelativeLayout.LayoutParams paramsLayout;
        // In-app mode uses the same calculateSize width as the inner card, so the header spans the
        // card.
        if (ratingData != null && !ratingData.isAppStore()) {
            paramsLayout = new RelativeLayout.LayoutParams(calculateSize(true,context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

        } else if (ratingData != null && (ratingData.isAppStore())) {
            // The app-store header height is a share of the layout height. For example, with
            // getScreenDimension(false) = 1000 the header is 150 px in portrait and 130 px in
            // landscape. The int cast truncates.
            if( context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
                paramsLayout = new RelativeLayout.LayoutParams(getScreenDimension(true,context),
                        (int) (getScreenDimension(false,context) * 0.15));
            } else {
                paramsLayout = new RelativeLayout.LayoutParams(getScreenDimension(true,context),
                        (int) (getScreenDimension(false,context) * 0.13));
            }
        }else {
            paramsLayout = new RelativeLayout.LayoutParams(calculateSize(true,context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

        }
        // The header sits below the app logo even though createInnerLayout adds the header first.
        // RelativeLayout resolves sibling rules by id, not by the order in which views are added.
        paramsLayout.addRule(RelativeLayout.BELOW, R.id.ID_APP_LOGO_LAYOUT);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(paramsLayout);

        // The header color comes from the survey header color type under ACTIVITY_RATINGS.
        BKUIPrefComponents.BKBGColors headerBgColors = new BKUIPrefComponents.BKBGColors();
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForUIColor(
                    headerBgColors, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_SURVEY_HEADER_COLOR);

        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Rating activity - header bg color.");
        }
        headerLayout.setBackgroundColor(headerBgColors.getColor());

        return headerLayout;
    }

    @Override
    protected RelativeLayout createInnerLayout() {
        innerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsInnerLayout;
        // Only in-app mode gets rounded corners and the entry animation, and its width comes from
        // calculateSize() rather than getScreenDimension().
        if (ratingData != null && !ratingData.isAppStore()) {
            innerLayout = new RoundedRelativeLayout(context);
            paramsInnerLayout = new RelativeLayout.LayoutParams(calculateSize(true,context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            innerLayout.startAnimation(createEnterAnimation());
        } else {
            innerLayout = new RelativeLayout(context);
            paramsInnerLayout = new RelativeLayout.LayoutParams(getScreenDimension(true,context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        innerLayout.setContentDescription("innerLayout");
        innerLayout.setId(R.id.ID_INNER_LAYOUT);
        paramsInnerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerLayout.setLayoutParams(paramsInnerLayout);

        // Each create call also stores its view in the inherited field of the same name. The BELOW
        // and ABOVE rules between these siblings refer to the ids set inside those calls.
        innerLayout.addView(createHeaderLayout());
        innerLayout.addView(createAppLogoLayout());
        innerLayout.addView(createDescriptionLayout());
        innerLayout.addView(createBottomLayout());
        // Turning off clipping lets children, such as the close button, draw outside this layout's
        // bounds.
        innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);
        // White is set first so that the background-image preference, applied next, can replace
        // it. The preference call is told whether this is app-store mode, with null data counting
        // as app-store.
        innerLayout.setBackgroundColor(Color.WHITE);
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForRelativeLayout(innerLayout,
                    BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityRelativeLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE,
                    ratingData == null || ratingData.isAppStore());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        return innerLayout;
    }

    /**
     * Returns the bottom bar's share of the layout height. App-store mode outside portrait uses
     * 0.13; every other case uses 0.2. Full screen multiplies that by 1.6, giving 0.208 or 0.32.
     */
    @Override
    public double getBottomLayoutHeightPer() {
        double bottomLayoutHeightPer;
        if (activityType == BKActivityTypes.ACTIVITY_RATINGS && ratingData != null && ratingData.isAppStore() &&
                context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ) {
            bottomLayoutHeightPer = 0.13;
        } else {
            bottomLayoutHeightPer = 0.2;
        }

        if (ratingData != null && ratingData.isFullScreen()) {
            bottomLayoutHeightPer *= 1.6;
        }

        return bottomLayoutHeightPer;
    }

    /**
     * Returns a share of the default display's width or height in pixels. Device type 1 gets 80%
     * of the width or 35% of the height; other types get 60% of either. For example, a width of
     * 1080 gives 864 for device type 1 and 648 otherwise, with the int cast truncating.
     */
    public static int calculateSize(boolean isWidth, Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, the metrics keep their zero fields, so the result is 0.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        double size = 0;
        if (isWidth) {
            if(DeviceUtils.getDeviceType(context) == 1) {
                size = displayMetrics.widthPixels * 0.8;
            } else {
                size = displayMetrics.widthPixels * 0.6;
            }
        } else {
            if(DeviceUtils.getDeviceType(context) == 1) {
                size = displayMetrics.heightPixels * 0.35;
            } else {
                size = displayMetrics.heightPixels * 0.6;
            }
        }
        return (int) size;
    }
}
