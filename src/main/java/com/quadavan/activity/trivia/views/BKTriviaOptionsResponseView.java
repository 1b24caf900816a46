/*
 * Builds the screen for one trivia question inside a nested scroll view: an optional image, the
 * question text, and the options list. The scroll view is made from attributes read from an XML
 * resource. The options list uses a two-column grid for image-answer types and one column
 * otherwise, with BKTriviaOptionsResponseAdapter handling selection and scoring. The constructor
 * builds everything, so refresh and reset reach the adapter once the view exists.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.survey.BKSurveyDimens;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activity.trivia.TriviaQuestionType;
import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.activity.trivia.pojos.TriviaOptionImage;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;

public class BKTriviaOptionsResponseView extends LinearLayout {
    private final TriviaOptionImage question;

    private final OptionSelectedCallback callback;
    private final BKSurveyDimens surveyStyle;
    private final TriviaConfig trivia;
    private final ActivityConfig config;
    /**
     * Set in createRecyclerView; refresh and reset do nothing while it is null.
     */
    private BKTriviaOptionsResponseAdapter adapter;

    public BKTriviaOptionsResponseView(Context context, TriviaOptionImage question, OptionSelectedCallback callback, TriviaConfig trivia, ActivityConfig config) {
        super(context);
        this.question = question;

        this.callback = callback;
        surveyStyle = new BKSurveyDimens(context);
        this.trivia = trivia;
        this.config = config;
        // If the attributes cannot be read this is null, and the scroll view is built without
        // attributes.
        AttributeSet attrs = getAttributeSet();
        NestedScrollView nestedScrollView = new NestedScrollView(getContext(), attrs);
        // The scroll view has read the attributes, so the parser behind them is closed.
        if (attrs instanceof XmlResourceParser) {
            ((XmlResourceParser) attrs).close();
        }
        nestedScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nestedScrollView.setNestedScrollingEnabled(true);
        nestedScrollView.addView(createContentLayout());
        addView(nestedScrollView);
    }

    /**
     * next leaves the document start and nextTag moves to the root element, so the attribute set
     * holds that element's attributes. On success the parser stays open for the caller to close;
     * on failure it is closed here.
     */
    private AttributeSet getAttributeSet() {
        XmlResourceParser parser = null;
        try {
            parser = getResources().getXml(R.xml.custom_trivia_nested_scroll_view);
            parser.next();
            parser.nextTag();
            return Xml.asAttributeSet(parser);
        } catch (Exception e) {
            e.printStackTrace();
            if (parser != null) {
                parser.close();
            }
            return null;
        }
    }


    public ImageView createImageView() {
        Context context = getContext();
        // The height is 100 dp, converted to pixels, while the margins passed to setMargins are
        // raw pixels.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DensityUtils.dpToPx(100, context));
        imageParams.setMargins(20, 0, 20, 10);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(imageParams);
        // The path is the trivia's image folder plus the question's image name. loadImage uses the
        // remote URL when no file exists there.
        loadImage(imageView, trivia.getImagesPath() + File.separator + question.getImageName());
        return imageView;
    }


    public TextView createQuestionView() {
        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int space = (int) DensityUtils.dpToPx(5, getContext());
        questionParams.setMargins(space, 0, space, 0);
        // This local shadows the question field, so the field is reached through this.question
        // below.
        TextViewOpenSansRegular question = new TextViewOpenSansRegular(getContext());

        question.setGravity(Gravity.CENTER);
        BKSurveyDimens styles = new BKSurveyDimens(getContext());
        question.setTextSize(styles.getTextSize());
        question.setTextColor(Color.parseColor("#000000"));
        question.setTypeface(Typeface.DEFAULT);
        question.setMovementMethod(new ScrollingMovementMethod());
        question.setLayoutParams(questionParams);
        // Applied after the defaults above, so any text size or color set by the preferences takes
        // their place.
        if (QuadaVanCore.getInstance().uiPrefs != null) {
            QuadaVanCore.getInstance().uiPrefs.setPreferencesForTextView(question, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        question.setText(this.question.getQuestionText());
        return question;
    }


    public LinearLayout createContentLayout() {
        LinearLayout parentContent = new LinearLayout(getContext());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentContent.setOrientation(LinearLayout.VERTICAL);
        parentContent.setFocusableInTouchMode(true);
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout headerContent = new LinearLayout(getContext());
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int questionType = question.getQuestionType().getValue();
        // The two image-question types place the image above the question text.
        if ((questionType == TriviaQuestionType.Q_IMAGE_BASED_QUESTION.getValue()) || (questionType == TriviaQuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER.getValue())) {
            headerContent.addView(createImageView());
            headerContent.addView(createQuestionView());
        } else {
            headerContent.addView(createQuestionView());
        }
        parentContent.addView(headerContent);
        parentContent.addView(createRecyclerView());
        parentContent.setLayoutParams(contentParams);
        return parentContent;
    }


    public View createRecyclerView() {
        Context context = getContext();
        RecyclerView optionsRecyclerList = new RecyclerView(context);
        int questionType = question.getQuestionType().getValue();
        if ((questionType == TriviaQuestionType.Q_ANSWER_CONTAINS_IMAGE.getValue()) || (questionType == TriviaQuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER.getValue())) {
            // Image answers are laid out two per row.
            int spanCount = 2;
            optionsRecyclerList.setLayoutManager(new GridLayoutManager(context, spanCount));
        } else {
            optionsRecyclerList.setLayoutManager(new LinearLayoutManager(context));
        }
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Resources resources = context.getResources();

        // The bottom margin is the action button height plus 40 px, which leaves that much space
        // below the last option.
        int space = 40;
        recyclerParams.setMargins(0, 0, 0,
                (int) resources.getDimension(R.dimen.bk_action_button_height) + space);
        optionsRecyclerList.setLayoutParams(recyclerParams);
        // The adapter shares the question object with this view, so refresh and reset show the
        // changes the adapter makes to it.
        adapter = new BKTriviaOptionsResponseAdapter(question, callback, trivia, config);
        optionsRecyclerList.setAdapter(adapter);

        // Large layouts add the survey style's horizontal padding on both sides.
        if (trivia.isLargeLayout()) {
            int surveyPadding = surveyStyle.getHorizontalPadding();
            optionsRecyclerList.setPadding(surveyPadding, 0, surveyPadding, 0);
        }
        return optionsRecyclerList;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void reset() {
        if (adapter != null) {
            adapter.resetAnswers();
        }
    }

    private void loadImage(ImageView imageView, String path) {

        boolean isDownloaded = new File(path).exists();
        if (isDownloaded) {
            DensityUtils.loadImage(getContext(), "file://" + path, imageView);
        } else {
            DensityUtils.loadImage(getContext(), question.getImageUrl(), imageView);
        }
    }


}
