/*
 * Shows one offer's detail screen, runs its redeem flow, and reports the outcome in a PIN dialog.
 * The offer and title arrive in the argument bundle built by newInstance and are read in onCreate.
 * onCreate also wires a presenter to an interactor backed by the repository. onViewCreated binds
 * the views and the redeem button. A tap validates the custom fields and hands the offer to the
 * presenter, which either opens the PIN dialog or redeems at once. Results come back through
 * showSuccessMessage or showErrorMessage, which reuse the shared dialog field.
 */
package com.dalteza.fusionapplication.feature.offers.details;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aberdeenstandard.bcnfira.R;
import com.dalteza.fusionapplication.common.base.CbreFragment;
import com.dalteza.fusionapplication.customview.CustomImageView;
import com.dalteza.fusionapplication.customview.CustomTextView;
import com.dalteza.fusionapplication.customview.ExternalLinksView;
import com.dalteza.fusionapplication.customview.FooterButton;
import com.dalteza.fusionapplication.customview.customfields.CustomFieldsContainer;
import com.dalteza.fusionapplication.data.model.ExternalLinksFieldsModel;
import com.dalteza.fusionapplication.data.repository.OffersRepository;
import com.dalteza.fusionapplication.feature.offers.OffersModel;
import com.dalteza.fusionapplication.utility.ViewUtils;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.UiUtils;
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker;
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory;
import com.dalteza.fusionapplication.utility.analytics.model.EventName;
import com.dalteza.fusionapplication.utility.analytics.model.EventParameter;

import java.util.Objects;

import kotlin.Pair;

import dialog.PinDialog;

import app.format.ImageLoader;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class OfferDetailsFragment extends CbreFragment implements PinDialog.Listener {

  private String title;
  private OffersModel offersModel;
  /**
   * One dialog serves both PIN entry and the result message. It is replaced only when none exists
   * or the current one is not showing.
   */
  private PinDialog offersRedeemPinEntryDialog;
  private CustomFieldsContainer customFieldsContainer;
  private OfferDetailsPresenter presenter;
  private ScrollView scrollView;
  // Time of the last accepted tap on the redeem button, used to ignore rapid repeated taps
  private long mLastClickTime = 0;

  /**
   * For an offer without a PIN, no dialog is open when the result arrives, so this opens one to
   * carry the message and clears the loading shown by startRedeem. For PIN offers it does nothing,
   * and the open dialog stays in place.
   */
  private void initPinDialogForNoPinOffers() {
    if (!offersModel.hasPin) {
      displayRedeemPINDialog();
      hideLoading();
    }
  }

  /**
   * The offer goes in as a Serializable. Both keys must match the ones read back in onCreate.
   */
  public static OfferDetailsFragment newInstance(OffersModel offersModel, String title) {
    Bundle argBundle = new Bundle();
    argBundle.putString("title", title);
    argBundle.putSerializable("offers_model", offersModel);

    OfferDetailsFragment offerDetailsFragment = new OfferDetailsFragment();
    offerDetailsFragment.setArguments(argBundle);
    return offerDetailsFragment;
  }

  /**
   * Builds analytics parameters (origin, lowercased link type, offer id, resolved URL) and passes
   * them with the link to ViewUtils.openLink.
   */
  private void onExternalLinkPress(ExternalLinksFieldsModel linkModel) {
    String linkType = linkModel.getLinkType().toLowerCase();
    String linkPath = ViewUtils.getLinkUrl(linkModel);
    Bundle bundle = new Bundle();
    bundle.putString(EventParameter.NEW_ORIGIN.getKey(), EventCategory.OFFERS.getKey());
    bundle.putString(EventParameter.LINK_TYPE.getKey(), linkType);
    bundle.putString(EventParameter.OFFER_ID.getKey(), String.valueOf(offersModel.offerId));
    bundle.putString(EventParameter.LINK_URL.getKey(), linkPath);
    ViewUtils.openLink(getActivity(), linkModel, null, null, null, EventCategory.OFFERS.getKey(), String.valueOf(offersModel.offerId), bundle);
  }

  public void displayRedeemPINDialog() {
    // Prevents a second dialog from stacking on top of one that is already visible.
    if (offersRedeemPinEntryDialog == null || !offersRedeemPinEntryDialog.isShowing()) {
      ThemeModel themeModel = cbreConfig.getThemeModel();
      offersRedeemPinEntryDialog = new PinDialog(getActivity(), getStringFromResourceWrapper(R.string.offers_redeem_title), getStringFromResourceWrapper(R.string.offers_redeem_msg), getStringFromResourceWrapper(R.string.offers_redeem), getStringFromResourceWrapper(R.string.cancel), themeModel.pinDialogTheme, null);
      // Asks for the soft keyboard to appear with the dialog, so PIN entry can start at once.
      // requireNonNull throws if the dialog has no window.
      Objects.requireNonNull(offersRedeemPinEntryDialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      offersRedeemPinEntryDialog.show();
      // Once set, the dialog's button and dismiss callbacks arrive at this fragment.
      offersRedeemPinEntryDialog.setListener(this);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      title = args.getString("title");
      offersModel = (OffersModel) args.getSerializable("offers_model");
    }
    OfferRedeemInteractor interactor = new OfferRedeemInteractor(new OffersRepository());
    presenter = new OfferDetailsPresenter(this, interactor);
    // The offer id is sent as a string label of the tap event.
    AnalyticsTracker.trackEvent(getContext(), EventName.OFFERS_TAPPED.getKey(), EventCategory.OFFERS.getKey(), "" + offersModel.offerId);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_offers_details, container, false);
  }

  @Override
  public void onNegativeButtonClicked() {
    offersRedeemPinEntryDialog.dismiss();
  }

  @Override
  public void onPINSuccessDismissCallback() {
    offersRedeemPinEntryDialog.dismiss();
    // Closing the success message also leaves the details screen.
    onBackPressed();
  }

  @Override
  public void onPositiveButtonClicked(String enteredData) {
    // An empty PIN shows an error in the same dialog, and no request is sent.
    if (StringUtils.isNotEmpty(enteredData)) {

      // The custom fields are checked again before redeeming with the PIN. The first element tells
      // whether all fields are valid; the second is the offending view.
      Pair<Boolean, View> data = customFieldsContainer.validateFields();
      if (data.getFirst()) {
        UiUtils.runWithContext(getContext(), () -> {
          offersRedeemPinEntryDialog.hideKeyboard();
          // Both buttons stay disabled and progress shows while the request runs. showErrorMessage
          // turns them back on.
          offersRedeemPinEntryDialog.disablePositiveButton();
          offersRedeemPinEntryDialog.disableNegativeButton();
          offersRedeemPinEntryDialog.showProgress();
          // The presenter is called only from processFields' completion callback, with the PIN and
          // the collected field data.
          customFieldsContainer.processFields(getParentFragmentManager(), () -> presenter.redeemWithPin(offersModel.offerId, enteredData, customFieldsContainer.getData()));
        });
      } else {
        View view = data.getSecond();
        // The target is the field's offset inside the container plus the container's offset in the
        // scroll content. For example, a container top of 400 and a field top of 120 scroll to
        // 520.
        scrollView.scrollTo(0, customFieldsContainer.getTop() + view.getTop());
      }
    } else {
      showErrorMessage(getStringFromResourceWrapper(R.string.offers_enter_pin));
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    scrollView = view.findViewById(R.id.scroll_layout);
    CustomImageView imageView = view.findViewById(R.id.image);
    if (StringUtils.isNotEmpty(title)) {
      cbreToolbar.setTitle(title);
    }
    // Only the first slider image is shown, in the header image view.
    if (offersModel.images != null && StringUtils.hasItems(offersModel.images.images)) {
      ImageLoader.loadImage(imageView, offersModel.images.images.get(0).imageURL);
    }
    CustomTextView tvOffersTitle = view.findViewById(R.id.tv_offer_title);
    CustomTextView tvOffersSummary = view.findViewById(R.id.tv_offer_summary);
    CustomTextView tvOffersDetails = view.findViewById(R.id.tv_offer_details);
    CustomTextView tvOffersTerm = view.findViewById(R.id.tv_offer_term);
    FooterButton btnRedeem = view.findViewById(R.id.btn_redeem);
    ThemeModel themeModel = cbreConfig.getThemeModel();

    FrameLayout frameBanner = view.findViewById(R.id.frame_banner);
    // The banner height is overridden only for a positive theme value; otherwise the layout height
    // stays. The cast drops fractions, so 180.7 becomes 180.
    if (themeModel.bannerHeight > 0) {
      frameBanner.getLayoutParams().height = (int) themeModel.bannerHeight;
    }

    customFieldsContainer = view.findViewById(R.id.customFieldsContainer);
    // With no custom fields, the container is hidden and never receives fields.
    if (StringUtils.hasItems(offersModel.customFields)) {
      customFieldsContainer.setFields(getParentFragmentManager(), offersModel.customFields);
      customFieldsContainer.setVisibility(View.VISIBLE);
    } else {
      customFieldsContainer.setVisibility(View.GONE);
    }
    tvOffersTitle.setText(offersModel.offerTitle);
    tvOffersSummary.setText(offersModel.offerSummary);
    tvOffersDetails.setText(offersModel.offerDetails);
    tvOffersTerm.setText(offersModel.offerTerms);
    // A non-redeemable offer can still show its button if displayRedeemButton is true, but the
    // button is disabled.
    if (!offersModel.redeemable) {
      btnRedeem.setEnabled(false);
    }
    btnRedeem.setVisibility(offersModel.displayRedeemButton ? View.VISIBLE : View.GONE);
    btnRedeem.setOnClickListener(v -> {
      // Ignore taps that follow the previous one within 500 ms
      if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
        return;
      }
      // This is updated only for accepted taps. Taps at 1000, 1300 and 1600 ms elapsed are
      // therefore accepted, ignored, then accepted, since 1600 − 1000 = 600.
      mLastClickTime = SystemClock.elapsedRealtime();

      Pair<Boolean, View> data = customFieldsContainer.validateFields();
      if (data.getFirst()) {
        UiUtils.runWithContext(getContext(), () -> {
          // After processing, the presenter gets the offer id, the PIN flag and the collected
          // field data, and chooses the path.
          customFieldsContainer.processFields(getParentFragmentManager(), () -> presenter.startRedeem(offersModel.offerId, offersModel.hasPin, customFieldsContainer.getData()));
        });
      } else {
        View invalidField = data.getSecond();
        scrollView.scrollTo(0, customFieldsContainer.getTop() + invalidField.getTop());
      }
    });

    ExternalLinksView externalLinksView = view.findViewById(R.id.externalLinksView);
    // The links view is hidden when there are no links, but setLinks is still called.
    externalLinksView.setVisibility(StringUtils.hasItems(offersModel.externalLinks.getLinks()) ? View.VISIBLE : View.GONE);
    externalLinksView.setLinks(offersModel.externalLinks, linkModel -> {
        onExternalLinkPress(linkModel);
    });
  }

  /**
   * First opens a dialog for offers without a PIN. It then stops the progress, shows the message
   * and re-enables both buttons, so the user can retry or cancel.
   */
  public void showErrorMessage(String message) {
    initPinDialogForNoPinOffers();
    offersRedeemPinEntryDialog.hideProgress();
    offersRedeemPinEntryDialog.showError(message);
    offersRedeemPinEntryDialog.enablePositiveButton();
    offersRedeemPinEntryDialog.enableNegativeButton();
  }


  /**
   * Shows the redeemed title, the server message and a dismiss label, then records an
   * OFFERS_REDEEMED analytics event with the offer id.
   */
  public void showSuccessMessage(String message) {
    initPinDialogForNoPinOffers();
    offersRedeemPinEntryDialog.hideProgress();
    offersRedeemPinEntryDialog.showSuccess(getStringFromResourceWrapper(R.string.offers_offer_redeemed), message, getStringFromResourceWrapper(R.string.dismiss_button_text));
    AnalyticsTracker.trackEvent(getContext(), EventName.OFFERS_REDEEMED.getKey(), EventCategory.OFFERS.getKey(), "" + offersModel.offerId);
  }

}
