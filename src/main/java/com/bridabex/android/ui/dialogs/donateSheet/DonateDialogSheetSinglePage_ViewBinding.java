/*
 * Connects DonateDialogSheetSinglePage to its donation layout with Butter Knife. The constructor
 * finds each required view in source and assigns 31 fields. These cover the amount chips, the
 * split sliders with their labels, the payment buttons, and the pre- and post-payment confirmation
 * groups. It also attaches debounced click listeners to eight views, which call the page's
 * handlers. unbind nulls every assigned field, detaches every listener, and must be called at most
 * once.
 */
package com.bridabex.android.ui.dialogs.donateSheet;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.chip.Chip;
import com.bridabex.android.R;
import com.bridabex.android.ui.view.ClearableEditText;

public final class DonateDialogSheetSinglePage_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, where null marks the binding as cleared.
   */
  private DonateDialogSheetSinglePage target;

  /**
   * These eight fields hold the clickable views only so unbind can remove their listeners. Views
   * that are only assigned to the page need no entry here.
   */
  private View showDistributionView;

  private View amount1View;

  private View amount5View;

  private View amount10View;

  private View manualCardView;

  private View googlePayView;

  private View prepaymentPayView;

  private View leaveNoteView;

  /**
   * Views are bound in the order below. A missing id or mismatched type throws
   * IllegalStateException with the description text, and fields assigned before the failure stay
   * set.
   */
  public DonateDialogSheetSinglePage_ViewBinding(final DonateDialogSheetSinglePage target,
      View source) {
    this.target = target;

    View view;
    target.podcastArt = Utils.findRequiredViewAsType(source, R.id.podcast_art, "field 'podcastArt'", ImageView.class);
    target.donationAmountGroup = Utils.findRequiredViewAsType(source, R.id.donate_amount_root, "field 'donationAmountGroup'", LinearLayout.class);
    // This view is both the showDistributionSliders field and the click source for
    // onShowDisributionSliders.
    view = Utils.findRequiredView(source, R.id.donate_show_distribution, "field 'showDistributionSliders' and method 'onShowDisributionSliders'");
    target.showDistributionSliders = Utils.castView(view, R.id.donate_show_distribution, "field 'showDistributionSliders'", Button.class);
    showDistributionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowDisributionSliders();
      }
    });
    // Each amount chip (donate_amount_1, donate_amount_5, donate_amount_10) gets its own listener
    // and handler rather than one shared listener.
    view = Utils.findRequiredView(source, R.id.donate_amount_1, "field 'donateAmount1' and method 'onDonationSet1'");
    target.donateAmount1 = Utils.castView(view, R.id.donate_amount_1, "field 'donateAmount1'", Chip.class);
    amount1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDonationSet1();
      }
    });
    view = Utils.findRequiredView(source, R.id.donate_amount_5, "field 'donateAmount5' and method 'onDonationSet5'");
    target.donateAmount5 = Utils.castView(view, R.id.donate_amount_5, "field 'donateAmount5'", Chip.class);
    amount5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDonationSet5();
      }
    });
    view = Utils.findRequiredView(source, R.id.donate_amount_10, "field 'donateAmount10' and method 'onDonationSet10'");
    target.donateAmount10 = Utils.castView(view, R.id.donate_amount_10, "field 'donateAmount10'", Chip.class);
    amount10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDonationSet10();
      }
    });
    // The other-amount chip, custom group and custom input are only assigned, and this binding
    // installs no listener on them.
    target.donateAmountOther = Utils.findRequiredViewAsType(source, R.id.donate_amount_other, "field 'donateAmountOther'", Chip.class);
    target.donateAmountOtherGroup = Utils.findRequiredViewAsType(source, R.id.donate_amount_custom_group, "field 'donateAmountOtherGroup'", LinearLayout.class);
    target.donateAmountOtherInput = Utils.findRequiredViewAsType(source, R.id.donate_amount_custom_input, "field 'donateAmountOtherInput'", ClearableEditText.class);
    // The distribution container, both seek bars with their value labels, and the total label are
    // plain fields, and this binding sets no slider change listeners.
    target.distributionSliders = Utils.findRequiredViewAsType(source, R.id.donate_distribution, "field 'distributionSliders'", RelativeLayout.class);
    target.podcastTitle = Utils.findRequiredViewAsType(source, R.id.donate_split_podcast_title, "field 'podcastTitle'", TextView.class);
    target.podcastSlider = Utils.findRequiredViewAsType(source, R.id.donate_split_podcast_seekbar, "field 'podcastSlider'", SeekBar.class);
    target.podcastValue = Utils.findRequiredViewAsType(source, R.id.donate_split_podcast_value, "field 'podcastValue'", TextView.class);
    target.rpSlider = Utils.findRequiredViewAsType(source, R.id.donate_split_rp_seekbar, "field 'rpSlider'", SeekBar.class);
    target.rpValue = Utils.findRequiredViewAsType(source, R.id.donate_split_rp_value, "field 'rpValue'", TextView.class);
    target.totalValue = Utils.findRequiredViewAsType(source, R.id.donate_total_value, "field 'totalValue'", TextView.class);
    // The manual-card and wallet buttons are separate click sources. donate_gpay must be an
    // ImageButton, not a Button, or castView throws.
    view = Utils.findRequiredView(source, R.id.donate_manual_card, "field 'donateCardPay' and method 'onEnterCard'");
    target.donateCardPay = Utils.castView(view, R.id.donate_manual_card, "field 'donateCardPay'", Button.class);
    manualCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEnterCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.donate_gpay, "field 'donateGooglePay' and method 'onGooglePay'");
    target.donateGooglePay = Utils.castView(view, R.id.donate_gpay, "field 'donateGooglePay'", ImageButton.class);
    googlePayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGooglePay();
      }
    });
    // The pre-payment confirmation group, its labels, card icon and card number are bound next,
    // and its pay button forwards to onMakePayment.
    target.prePaymentConfirmationGroup = Utils.findRequiredViewAsType(source, R.id.donate_prepayment_root, "field 'prePaymentConfirmationGroup'", LinearLayout.class);
    target.prePaymentConfirmationTitle = Utils.findRequiredViewAsType(source, R.id.donate_prepayment_podcast_title, "field 'prePaymentConfirmationTitle'", TextView.class);
    target.prePaymentConfirmationAmount = Utils.findRequiredViewAsType(source, R.id.donate_prepayment_podcast_amount, "field 'prePaymentConfirmationAmount'", TextView.class);
    target.prePaymentConfirmationRpAmount = Utils.findRequiredViewAsType(source, R.id.donate_prepayment_rp_amount, "field 'prePaymentConfirmationRpAmount'", TextView.class);
    target.prePaymentConfirmationTotal = Utils.findRequiredViewAsType(source, R.id.donate_prepayment_total, "field 'prePaymentConfirmationTotal'", TextView.class);
    target.prePaymentConfirmationCardIcon = Utils.findRequiredViewAsType(source, R.id.donate_prepayment_card_icon, "field 'prePaymentConfirmationCardIcon'", ImageView.class);
    target.prePaymentConfirmationCardNumber = Utils.findRequiredViewAsType(source, R.id.donate_prepayment_card_number, "field 'prePaymentConfirmationCardNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.donate_prepayment_pay, "field 'prePaymentConfirmationPay' and method 'onMakePayment'");
    target.prePaymentConfirmationPay = Utils.castView(view, R.id.donate_prepayment_pay, "field 'prePaymentConfirmationPay'", Button.class);
    prepaymentPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMakePayment();
      }
    });
    // The pre-payment group has its own spinner, separate from any other progress view.
    target.prePaymentBusySpinner = Utils.findRequiredViewAsType(source, R.id.donate_prepayment_progress, "field 'prePaymentBusySpinner'", ProgressBar.class);
    // The post-payment group, its receipt texts and the note label are assigned without listeners.
    target.postPaymentConfirmationGroup = Utils.findRequiredViewAsType(source, R.id.donate_postpayment_root, "field 'postPaymentConfirmationGroup'", LinearLayout.class);
    target.postPaymentThankYouText = Utils.findRequiredViewAsType(source, R.id.postpayment_thank_you_receipt, "field 'postPaymentThankYouText'", TextView.class);
    target.postPaymentCardText = Utils.findRequiredViewAsType(source, R.id.postpayment_donate_receipt_card, "field 'postPaymentCardText'", TextView.class);
    target.noteTextView = Utils.findRequiredViewAsType(source, R.id.note_text, "field 'noteTextView'", TextView.class);
    // leave_podcaster_note is bound to a method only, so no field on the page refers to it.
    view = Utils.findRequiredView(source, R.id.leave_podcaster_note, "method 'onLeavePodcasterNote'");
    leaveNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLeavePodcasterNote();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the page reachable for clearing its fields after this binding's
    // reference is nulled, and a second call throws.
    DonateDialogSheetSinglePage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each of the 31 fields lets the page drop its references to the layout's views.
    target.podcastArt = null;
    target.donationAmountGroup = null;
    target.showDistributionSliders = null;
    target.donateAmount1 = null;
    target.donateAmount5 = null;
    target.donateAmount10 = null;
    target.donateAmountOther = null;
    target.donateAmountOtherGroup = null;
    target.donateAmountOtherInput = null;
    target.distributionSliders = null;
    target.podcastTitle = null;
    target.podcastSlider = null;
    target.podcastValue = null;
    target.rpSlider = null;
    target.rpValue = null;
    target.totalValue = null;
    target.donateCardPay = null;
    target.donateGooglePay = null;
    target.prePaymentConfirmationGroup = null;
    target.prePaymentConfirmationTitle = null;
    target.prePaymentConfirmationAmount = null;
    target.prePaymentConfirmationRpAmount = null;
    target.prePaymentConfirmationTotal = null;
    target.prePaymentConfirmationCardIcon = null;
    target.prePaymentConfirmationCardNumber = null;
    target.prePaymentConfirmationPay = null;
    target.prePaymentBusySpinner = null;
    target.postPaymentConfirmationGroup = null;
    target.postPaymentThankYouText = null;
    target.postPaymentCardText = null;
    target.noteTextView = null;

    // These removals match the eight listeners set in the constructor, in the same order.
    showDistributionView.setOnClickListener(null);
    showDistributionView = null;
    amount1View.setOnClickListener(null);
    amount1View = null;
    amount5View.setOnClickListener(null);
    amount5View = null;
    amount10View.setOnClickListener(null);
    amount10View = null;
    manualCardView.setOnClickListener(null);
    manualCardView = null;
    googlePayView.setOnClickListener(null);
    googlePayView = null;
    prepaymentPayView.setOnClickListener(null);
    prepaymentPayView = null;
    leaveNoteView.setOnClickListener(null);
    leaveNoteView = null;
  }
}
