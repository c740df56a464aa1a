/*
 * Wires a FeedbackCardHolder to its feedback card layout. The constructor resolves twelve views
 * into the holder's fields and attaches debounced click listeners for the start, review, share,
 * email and survey actions, each calling the matching holder method. The survey button gets a
 * listener but no field, so surveyView is the only reference to it. unbind clears the fields, then
 * detaches every listener, then nulls target, which makes a second call throw
 * IllegalStateException.
 */
package com.bridabex.android.ui.main.home;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bridabex.android.R;

public class HomeAdapter$FeedbackCardHolder_ViewBinding<T extends HomeAdapter.FeedbackCardHolder> implements Unbinder {
    protected T target;

    private View startView;

    private View reviewView;

    private View shareView;

    private View emailView;

    private View surveyView;

    /**
     * Every view is required, so the constructor either binds all twelve fields or throws partway,
     * leaving the fields assigned before the failing lookup set.
     */
    public HomeAdapter$FeedbackCardHolder_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click target, and castView then checks that
        // this same view is a Button.
        view = Utils.findRequiredView(source, R.id.action_feedback_start, "field 'feedback' and method 'onStartClick'");
        target.feedback = Utils.castView(view, R.id.action_feedback_start, "field 'feedback'", Button.class);
        this.startView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStartClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_feedback_review, "field 'addReview' and method 'onReviewClick'");
        target.addReview = Utils.castView(view, R.id.action_feedback_review, "field 'addReview'", Button.class);
        this.reviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReviewClick();
            }
        });
        // The four step groups bound here are the panels whose visibility
        // FeedbackCardHolder.showStep switches.
        target.step1 = Utils.findRequiredViewAsType(source, R.id.action_group1, "field 'step1'", RelativeLayout.class);
        // Only the view is stored for the rating bar; its change listener is set by the holder's
        // own constructor after this binding returns.
        target.ratingStars = Utils.findRequiredViewAsType(source, R.id.action_feedback_rate, "field 'ratingStars'", RatingBar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.step2 = Utils.findRequiredViewAsType(source, R.id.action_group2, "field 'step2'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.action_feedback_share, "field 'share' and method 'onShareClick'");
        target.share = Utils.castView(view, R.id.action_feedback_share, "field 'share'", Button.class);
        this.shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
        target.step3Bad = Utils.findRequiredViewAsType(source, R.id.action_group3, "field 'step3Bad'", RelativeLayout.class);
        target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
        view = Utils.findRequiredView(source, R.id.action_feedback_email, "field 'emailUs' and method 'onEmailClick'");
        target.emailUs = Utils.castView(view, R.id.action_feedback_email, "field 'emailUs'", Button.class);
        this.emailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEmailClick();
            }
        });
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
        target.step3Good = Utils.findRequiredViewAsType(source, R.id.action_group4, "field 'step3Good'", RelativeLayout.class);
        // Survey has no field, so its view is kept only in surveyView for unbind.
        view = Utils.findRequiredView(source, R.id.action_feedback_survey, "method 'onSurveyClick'");
        this.surveyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSurveyClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.feedback = null;
        target.addReview = null;
        target.step1 = null;
        target.ratingStars = null;
        target.title = null;
        target.step2 = null;
        target.share = null;
        target.step3Bad = null;
        target.content = null;
        target.emailUs = null;
        target.root = null;
        target.step3Good = null;

        // Each anonymous listener captures target, so removing them stops the views from keeping
        // the holder reachable.
        startView.setOnClickListener(null);
        startView = null;
        reviewView.setOnClickListener(null);
        reviewView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        emailView.setOnClickListener(null);
        emailView = null;
        surveyView.setOnClickListener(null);
        surveyView = null;

        this.target = null;
    }
}
