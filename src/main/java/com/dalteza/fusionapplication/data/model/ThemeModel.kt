/*
 * Holds one app style sheet as a flat set of read-only fields and derives from it the names the
 * views read. The constructor takes values that are already typed: strings for styles, fonts,
 * icons and actions, Float for sizes and spacings, and mostly nullable Int for colours, plus a few
 * non-null colours, flags and the large header logo. The class body then copies each raw value
 * into one or more view-facing fields, some with fallbacks, in declaration order. resolveColor is
 * a separate helper that turns a colour string into an Int colour or null, the same shape as the
 * nullable colour parameters.
 */
package com.dalteza.fusionapplication.data.model

import android.graphics.Color

/**
 * The app's parsed style sheet, built by ThemeModelResponseData.toStyleSheetWithMapper: text
 * styles and names as received, sizes as Float, colours as Int (null when the payload had none).
 */
class ThemeModel(
    @JvmField val mLogoSmall: String?,
    @JvmField val mLabelTextStyle: String?,
    @JvmField val mCardTitleTextStyle: String?,
    @JvmField val mFontName: String?,
    @JvmField val mFormLabelTextStyle: String?,
    @JvmField val mFormInputTextStyle: String?,
    @JvmField val mLayoutTabsTextStyle: String?,
    @JvmField val mBigButtonTextStyle: String?,
    @JvmField val mSmallButtonTextStyle: String?,
    @JvmField val mBottomNavHomeName: String?,
    @JvmField val mBottomNavHomeIcon: String?,
    @JvmField val mBottomNavMenuName: String?,
    @JvmField val mBottomNavMenuIcon: String?,
    @JvmField val mBottomNavConciergeName: String?,
    @JvmField val mBottomNavConciergeIcon: String?,
    @JvmField val mBottomNavCustomName1: String?,
    @JvmField val mBottomNavCustomIcon1: String?,
    @JvmField val mBottomNavCustomAction1: String?,
    @JvmField val mBottomNavCustomName2: String?,
    @JvmField val mBottomNavCustomIcon2: String?,
    @JvmField val mBottomNavCustomAction2: String?,
    @JvmField val mAccordianTitleTextStyle: String?,
    @JvmField val mAccordianItemTextStyle: String?,
    @JvmField val mMenuTextStyle: String?,
    @JvmField val mBannerTextStyle: String?,
    @JvmField val mHeaderTextStyle: String?,
    @JvmField val mBigFontTextStyle: String?,
    @JvmField val mFabHomeTextStyle: String?,
    @JvmField val mFabHomeText: String?,
    @JvmField val mFabSplashImage: String?,
    @JvmField val mFabSmallFontTextStyle: String?,
    @JvmField val mWalkthroughBodyTextTransform: String?,
    @JvmField val mWalkthroughBodyTextWeight: String?,
    @JvmField val mWalkthroughBodyTextAlignment: String?,
    @JvmField val mWalkthroughTitleTextWeight: String?,
    @JvmField val mWalkthroughTitleTextTransform: String?,
    @JvmField val mWalkthroughTitleTextAlignment: String?,
    @JvmField val mWalkthroughRegisterButtonWeight: String?,
    @JvmField val mWalkthroughRegisterButtonTransform: String?,
    @JvmField val mWalkthroughSkipTransform: String?,
    @JvmField val mWalkthroughTextStyle: String?,
    @JvmField val mHomeBannerTitleStyle: String?,
    @JvmField val mHomeQuickLinkTextStyle: String?,
    @JvmField val mHomeSectionTitleStyle: String?,
    @JvmField val mHomeSectionItemTypeTextStyle: String?,
    @JvmField val _mLogoLargeHeader: String,
    @JvmField val _mMobilePositive: Int?,
    @JvmField val _mMobileNegative: Int?,
    @JvmField val _mMobileDark: Int,
    @JvmField val _mMobileLight: Int,
    @JvmField val _stylesheet_app_background_color: Int?,
    @JvmField val _stylesheet_font_size_app_title: Float,
    @JvmField val _stylesheet_font_size_message_header: Float,
    @JvmField val _stylesheet_font_size_message_text: Float,
    @JvmField val _stylesheet_content_font_colour: Int?,
    @JvmField val _stylesheet_font_size_label: Float,
    @JvmField val _stylesheet_font_color_label_tenant: Int?,
    @JvmField val _stylesheet_font_color_label_building: Int?,
    @JvmField val _stylesheet_font_color_label_generic: Int?,
    @JvmField val _stylesheet_background_color_tenant: Int?,
    @JvmField val _stylesheet_background_color_building: Int?,
    @JvmField val _stylesheet_background_color_generic: Int?,
    @JvmField val _stylesheet_label_border_radius: Float,
    @JvmField val _stylesheet_label_letter_spacing: Float,
    @JvmField val _stylesheet_font_size_card_title: Float,
    @JvmField val _stylesheet_font_size_card_subtitle: Float,
    @JvmField val _stylesheet_font_size_card_text: Float,
    @JvmField val _stylesheet_card_image_height: Float,
    @JvmField val _stylesheet_border_radius_card: Float,
    @JvmField val _stylesheet_border_width_card: Float,
    @JvmField val _stylesheet_border_color_card: Int?,
    @JvmField val _stylesheet_card_padding: Float,
    @JvmField val _stylesheet_card_title_letter_spacing: Float,
    @JvmField val _stylesheet_card_subtitle_letter_spacing: Float,
    @JvmField val _stylesheet_button_small_font_size: Float,
    @JvmField val _stylesheet_button_small_border_radius: Float,
    @JvmField val _stylesheet_button_small_color: Int?,
    @JvmField val _stylesheet_button_small_text_color: Int?,
    @JvmField val _stylesheet_button_small_padding: Float,
    @JvmField val _stylesheet_button_small_letter_spacing: Float,
    @JvmField val _stylesheet_button_big_font_size: Float,
    @JvmField val _stylesheet_button_big_border_radius: Float,
    @JvmField val _stylesheet_button_big_color: Int?,
    @JvmField val _stylesheet_button_big_text_color: Int?,
    @JvmField val _stylesheet_button_big_padding: Float,
    @JvmField val _stylesheet_button_big_letter_spacing: Float,
    @JvmField val _stylesheet_app_container_margin_top: Float,
    @JvmField val _stylesheet_app_container_margin_bottom: Float,
    @JvmField val _stylesheet_app_container_margin_side: Float,
    @JvmField val _stylesheet_font_color_notification: Int?,
    @JvmField val _stylesheet_background_color_notification: Int?,
    @JvmField val _stylesheet_font_size_notification: Float,
    @JvmField val _stylesheet_font_size_menu: Float,
    @JvmField val _stylesheet_icon_size_menu: Float,
    @JvmField val _main_app_menu_text_color: Int?,
    @JvmField val _footer_appmenu_icon_color: Int?,
    @JvmField val _footer_appmenu_text_color: Int?,
    @JvmField val _accordian_container_border_radius: Float,
    @JvmField val _accordian_container_border_width: Float,
    @JvmField val _accordian_container_border_color: Int?,
    @JvmField val _accordian_title_letter_spacing: Float,
    @JvmField val _accordian_header_height: Float,
    @JvmField val _accordian_item_letter_spacing: Float,
    @JvmField val _accordian_padding: Float,
    @JvmField val _border_radius_accordian: Float,
    @JvmField val _stylesheet_font_size_accordian: Float,
    @JvmField val _stylesheet_font_size_accordian_item: Float,
    @JvmField val _building_info_banner_image_height: Float,
    @JvmField val _building_directory_logo_height: Float,
    @JvmField val _menu_background_color_1: Int?,
    @JvmField val _menu_background_color_2: Int?,
    @JvmField val _menu_letter_spacing: Float,
    @JvmField val _menu_border_width: Float,
    @JvmField val _menu_border_color: Int?,
    @JvmField val _menu_icon_colour: Int?,
    @JvmField val _bottom_menu_background_color: Int?,
    @JvmField val _stylesheet_font_size_banner: Float,
    @JvmField val _banner_letter_spacing: Float,
    @JvmField val _banner_border_width: Float,
    @JvmField val _banner_border_radius: Float,
    @JvmField val _banner_image_height: Float,
    @JvmField val _banner_height: Float,
    @JvmField val _banner_width_percent: Float,
    @JvmField val _banner_side_padding: Float,
    @JvmField val _banner_border_color: Int?,
    @JvmField val _banner_background_color: Int?,
    @JvmField val _banner_text_color: Int?,
    @JvmField val _form_label_font_size: Float,
    @JvmField val _form_label_font_color: Int?,
    @JvmField val _form_label_letter_spacing: Float,
    @JvmField val _form_input_font_size: Float,
    @JvmField val _form_input_letter_spacing: Float,
    @JvmField val _form_input_border_radius: Float,
    @JvmField val _form_input_background_color: Int,
    @JvmField val _form_input_border_width: Float,
    @JvmField val _form_input_font_color: Int?,
    @JvmField val _toggle_height: Float,
    @JvmField val _toggle_on_color: Int?,
    @JvmField val _toggle_off_color: Int?,
    @JvmField val _stylesheet_font_size_tsr_big: Float,
    @JvmField val _stylesheet_font_size_tsr_small: Float,
    @JvmField val _stylesheet_font_size_registration_big: Float,
    @JvmField val _stylesheet_font_size_registration_input: Float,
    @JvmField val _stylesheet_font_size_registration_small: Float,
    @JvmField val _stylesheet_header_background: Int?,
    @JvmField val _stylesheet_header_element: Int?,
    @JvmField val _stylesheet_header_is_light: Boolean,
    @JvmField val _stylesheet_font_size_header: Float,
    @JvmField val _header_letter_spacing: Float,
    @JvmField val _stylesheet_fab_font_size_small: Float,
    @JvmField val _stylesheet_fab_font_size_big: Float,
    @JvmField val _stylesheet_fab_letter_spacing_small: Float,
    @JvmField val _stylesheet_fab_letter_spacing_big: Float,
    @JvmField val _stylesheet_fab_home_font_size: Float,
    @JvmField val _stylesheet_fab_home_font_color: Int?,
    @JvmField val _stylesheet_fab_home_font_size_small: Float,
    @JvmField val _stylesheet_fab_home_letter_spacing: Float,
    @JvmField val _stylesheet_fab_control_dimension: Float,
    @JvmField val _stylesheet_fab_menu_image_dimension: Float,
    @JvmField val _stylesheet_fab_menu_image_border_width: Float,
    @JvmField val _stylesheet_fab_menu_image_border_radius: Float,
    @JvmField val _stylesheet_fab_menu_image_border_color: Int?,
    @JvmField val _stylesheet_checkbox_on_color: Int?,
    @JvmField val _stylesheet_checkbox_off_color: Int?,
    @JvmField val _stylesheet_checkbox_border_width: Float,
    @JvmField val _stylesheet_checkbox_border_color: Int?,
    @JvmField val _stylesheet_radio_on_color: Int?,
    @JvmField val _stylesheet_radio_off_color: Int?,
    @JvmField val _stylesheet_radio_circle_width: Float,
    @JvmField val _stylesheet_radio_circle_color: Int?,
    @JvmField val _stylesheet_list_font_size: Float,
    @JvmField val _stylesheet_list_seperator_line_color: Int?,
    @JvmField val _stylesheet_list_height: Float,
    @JvmField val _stylesheet_walkthrough_body_text_size: Float,
    @JvmField val _stylesheet_walkthrough_body_text_color: Int?,
    @JvmField val _stylesheet_walkthrough_body_text_margin_top: Float,
    @JvmField val _stylesheet_walkthrough_icon_display: Boolean,
    @JvmField val _stylesheet_walkthrough_skip_display: Boolean,
    @JvmField val _stylesheet_walkthrough_skip_size: Float,
    @JvmField val _stylesheet_walkthrough_skip_color: Int?,
    @JvmField val _stylesheet_walkthrough_title_text_size: Float,
    @JvmField val _stylesheet_walkthrough_title_text_color: Int?,
    @JvmField val _stylesheet_walkthrough_title_text_margin_top: Float,
    @JvmField val _stylesheet_walkthrough_register_button_color: Int?,
    @JvmField val _stylesheet_walkthrough_register_button_text_color: Int?,
    @JvmField val _stylesheet_walkthrough_register_button_text_size: Float,
    @JvmField val _stylesheet_registration_top_color: Int?,
    @JvmField val _stylesheet_registration_bottom_color: Int?,
    @JvmField val _stylesheet_registration_text_color: Int?,
    @JvmField val _stylesheet_redeem_button_color: Int?,
    @JvmField val _footerImageHome: String?,
    @JvmField val _footerImageItem1: String?,
    @JvmField val _footerImageItem2: String?,
    @JvmField val _footerImageMenu: String?,
    @JvmField val _banner_header_title_size: Float,
    @JvmField val _banner_header_title_color: Int?,
    @JvmField val _action_sheet_title_size: Float,
    @JvmField val _action_sheet_title_color: Int?,
    @JvmField val _banner_title_size: Float,
    @JvmField val _banner_title_color: Int?,
    @JvmField val _banner_subtitle_size: Float,
    @JvmField val _banner_subtitle_color: Int?,
    @JvmField val _progress_bar_background_color: Int?,
    @JvmField val _progress_bar_inactive_color: Int?,
    @JvmField val _progress_bar_active_color: Int?,
    @JvmField val _stylesheet_home_banner_title_size: Float,
    @JvmField val _stylesheet_home_banner_text_size: Float,
    @JvmField val _stylesheet_home_quick_link_text_size: Float,
    @JvmField val _stylesheet_home_quick_link_text_color: Int?,
    @JvmField val _stylesheet_home_section_title_size: Float,
    @JvmField val _stylesheet_home_section_title_color: Int?,
    @JvmField val _stylesheet_home_section_item_type_text_size: Float,
    @JvmField val _stylesheet_home_section_item_title_text_size: Float,
    @JvmField val _stylesheet_home_section_item_title_text_color: Int?,
    @JvmField val _stylesheet_home_section_item_date_text_size: Float,
    @JvmField val _stylesheet_home_card_item_corner_radius: Float,
    @JvmField val _stylesheet_home_section_view_all_color: Int?,
    @JvmField val _stylesheet_home_section_item_view_all_text_size: Float,
    @JvmField val _stylesheet_quick_link_icon_color: Int?,
) {
    // The names the views read, each taken from the style-sheet value it stands for. Text cases
    // are the text style strings ("normal", "uppercase" ...), empty when the payload had none.
    // The accent, primary and progress colours fall back to the theme's dark colour.
    @JvmField val accentColor: Int = _mMobilePositive ?: _mMobileDark
    // Unlike accentColor, these take the positive colour with no fallback, so they stay null when
    // the payload had none. For example, with _mMobilePositive null and _mMobileDark 0xFF202020,
    // accentColor is 0xFF202020 while highlightColor and linkColor are null.
    @JvmField val highlightColor: Int? = _mMobilePositive
    @JvmField val linkColor: Int? = _mMobilePositive
    // The negative button, alert text and error text share the negative colour, and none of them
    // falls back, so all three are null together when the payload had no negative colour.
    @JvmField val negativeButtonColor: Int? = _mMobileNegative
    @JvmField val alertTextColor: Int? = _mMobileNegative
    @JvmField val errorTextColor: Int? = _mMobileNegative
    // The raw positive colour, with no fallback; a caller that needs a colour in every case reads
    // accentColor instead.
    @JvmField val iconTintColor: Int? = _mMobilePositive
    // Three names for the app background colour; they always hold the same value.
    @JvmField val backgroundColor: Int? = _stylesheet_app_background_color
    @JvmField val outerLayoutBackgroundColor: Int? = _stylesheet_app_background_color
    @JvmField val outerLayoutColor: Int? = _stylesheet_app_background_color
    // With _stylesheet_header_background 0xFF0055AA this is 0xFF0055AA whatever the dark colour
    // is; with the header background null it equals _mMobileDark.
    @JvmField val primaryColor: Int = _stylesheet_header_background ?: _mMobileDark
    // The same header background, but without the fallback, so it can be null where primaryColor
    // is not.
    @JvmField val barColor: Int? = _stylesheet_header_background
    // The header element colour is used here as the tint and again as selectedTextColor further
    // down.
    @JvmField val tintColor: Int? = _stylesheet_header_element
    // The content font colour, exposed under two names.
    @JvmField val textColor: Int? = _stylesheet_content_font_colour
    @JvmField val defaultColor: Int? = _stylesheet_content_font_colour
    // Each button colour is copied as it is and stays nullable; none of them falls back to the
    // accent colour.
    @JvmField val redeemButtonColor: Int? = _stylesheet_redeem_button_color
    @JvmField val smallButtonColor: Int? = _stylesheet_button_small_color
    @JvmField val smallButtonTextColor: Int? = _stylesheet_button_small_text_color
    @JvmField val bigButtonColor: Int? = _stylesheet_button_big_color
    @JvmField val bigButtonTextColor: Int? = _stylesheet_button_big_text_color
    @JvmField val registerButtonColor: Int? = _stylesheet_walkthrough_register_button_color
    // bannerBackground and bannerColor are two names for the banner background colour.
    @JvmField val bannerBackground: Int? = _banner_background_color
    @JvmField val bannerColor: Int? = _banner_background_color
    @JvmField val bannerBorderColor: Int? = _banner_border_color
    @JvmField val accordionBorderColor: Int? = _accordian_container_border_color
    // borderColor and cardBorderColor both read the card border colour, not the banner or
    // accordion border.
    @JvmField val borderColor: Int? = _stylesheet_border_color_card
    @JvmField val cardBorderColor: Int? = _stylesheet_border_color_card
    // The checkbox on colour also serves as the generic buttonColor; checked, unchecked and stroke
    // take the checkbox on, off and border colours.
    @JvmField val buttonColor: Int? = _stylesheet_checkbox_on_color
    @JvmField val checkedColor: Int? = _stylesheet_checkbox_on_color
    @JvmField val uncheckedColor: Int? = _stylesheet_checkbox_off_color
    @JvmField val strokeColor: Int? = _stylesheet_checkbox_border_color
    // Disabled controls use the progress bar's inactive colour, the same value as pollResultColor.
    @JvmField val disabledColor: Int? = _progress_bar_inactive_color
    // The FAB home font colour is reused for underlined text.
    @JvmField val fabTextColor: Int? = _stylesheet_fab_home_font_color
    @JvmField val underlinedTextColor: Int? = _stylesheet_fab_home_font_color
    // All three form-input background names are non-null Int because their constructor parameter
    // is non-null, so readers need no null check.
    @JvmField val formInputBackgroundColor: Int = _form_input_background_color
    @JvmField val inputBackgroundColor: Int = _form_input_background_color
    @JvmField val spinnerBackgroundColor: Int = _form_input_background_color
    @JvmField val formInputTextColor: Int? = _form_input_font_color
    @JvmField val inputTextColor: Int? = _form_input_font_color
    // The grid takes the first menu background colour; the second menu colour has no view-facing
    // name in this class.
    @JvmField val gridColor: Int? = _menu_background_color_1
    @JvmField val gridBorderColor: Int? = _menu_border_color
    // Poll results reuse the progress bar colours: pollResultColor takes the inactive colour and
    // pollResultSelectedColor the active one.
    @JvmField val pollResultBackgroundColor: Int? = _progress_bar_background_color
    @JvmField val pollResultColor: Int? = _progress_bar_inactive_color
    @JvmField val pollResultSelectedColor: Int? = _progress_bar_active_color
    // A two-step fallback: the active progress colour, else accentColor, which is itself the
    // positive colour, else the dark one. With _progress_bar_active_color and _mMobilePositive
    // both null and _mMobileDark 0xFF333333, progressColor is 0xFF333333. accentColor is declared
    // earlier in the class body, so it already holds its value when this line runs.
    @JvmField val progressColor: Int = _progress_bar_active_color ?: accentColor
    // The radio names map onto the radio style values: the border takes the circle colour, the
    // checked fill the on colour and the tint the off colour.
    @JvmField val radioBorderColor: Int? = _stylesheet_radio_circle_color
    @JvmField val radioCheckedFillColor: Int? = _stylesheet_radio_on_color
    @JvmField val radioTintColor: Int? = _stylesheet_radio_off_color
    // registrationColor and registrationTagBorderColor both read the registration text colour,
    // while the checked and tag colours take the top and bottom colours.
    @JvmField val registrationColor: Int? = _stylesheet_registration_text_color
    @JvmField val registrationCheckedColor: Int? = _stylesheet_registration_top_color
    @JvmField val registrationTagColor: Int? = _stylesheet_registration_bottom_color
    @JvmField val registrationTagBorderColor: Int? = _stylesheet_registration_text_color
    // Sizes and spacings are copied unchanged; nothing in this class converts units.
    @JvmField val bannerHeight: Float = _banner_height
    @JvmField val bannerBorderWidth: Float = _banner_border_width
    @JvmField val bannerCornerRadius: Float = _banner_border_radius
    @JvmField val bannerSideMargin: Float = _banner_side_padding
    // The banner's top margin takes the app container's top margin, not a banner value.
    @JvmField val bannerTopMargin: Float = _stylesheet_app_container_margin_top
    @JvmField val accordionBorderWidth: Float = _accordian_container_border_width
    // Both accordion margins are the single accordion padding value.
    @JvmField val accordionBottomMargin: Float = _accordian_padding
    @JvmField val accordionMargin: Float = _accordian_padding
    @JvmField val accordionRadius: Float = _accordian_container_border_radius
    @JvmField val bigButtonLetterSpacing: Float = _stylesheet_button_big_letter_spacing
    @JvmField val bigButtonPadding: Float = _stylesheet_button_big_padding
    @JvmField val bigButtonRadius: Float = _stylesheet_button_big_border_radius
    @JvmField val bigButtonTextSize: Float = _stylesheet_button_big_font_size
    @JvmField val smallButtonLetterSpacing: Float = _stylesheet_button_small_letter_spacing
    @JvmField val smallButtonPadding: Float = _stylesheet_button_small_padding
    @JvmField val smallButtonRadius: Float = _stylesheet_button_small_border_radius
    @JvmField val smallButtonTextSize: Float = _stylesheet_button_small_font_size
    @JvmField val registerButtonTextSize: Float = _stylesheet_walkthrough_register_button_text_size
    // bigTextSize, smallTextSize and labelSmallTextSize come from the FAB font sizes, so a change
    // to those payload values resizes these texts as well.
    @JvmField val bigTextSize: Float = _stylesheet_fab_font_size_big
    @JvmField val smallTextSize: Float = _stylesheet_fab_font_size_small
    @JvmField val labelSmallTextSize: Float = _stylesheet_fab_font_size_small
    // Takes the small FAB letter spacing; the big one has no view-facing name here.
    @JvmField val fabLetterSpacing: Float = _stylesheet_fab_letter_spacing_small
    @JvmField val homeLetterSpacing: Float = _stylesheet_fab_home_letter_spacing
    @JvmField val homeTextSize: Float = _stylesheet_fab_home_font_size
    @JvmField val cardBorderWidth: Float = _stylesheet_border_width_card
    @JvmField val cardRadius: Float = _stylesheet_border_radius_card
    @JvmField val cardTextSize: Float = _stylesheet_font_size_card_text
    @JvmField val homeCardRadius: Float = _stylesheet_home_card_item_corner_radius
    // The checkbox border width, paired with strokeColor above.
    @JvmField val strokeWidth: Float = _stylesheet_checkbox_border_width
    @JvmField val radioBorderWidth: Float = _stylesheet_radio_circle_width
    // checkboxLetterSpacing and labelLetterSpacing hold the same label letter spacing.
    @JvmField val checkboxLetterSpacing: Float = _stylesheet_label_letter_spacing
    @JvmField val labelLetterSpacing: Float = _stylesheet_label_letter_spacing
    @JvmField val labelTextSize: Float = _stylesheet_font_size_label
    @JvmField val itemTextSize: Float = _stylesheet_font_size_accordian_item
    @JvmField val listTextSize: Float = _stylesheet_list_font_size
    // The container margins feed three groups of names: container padding, form card margins and
    // the list card bottom margin, which all change together.
    @JvmField val containerTopPadding: Float = _stylesheet_app_container_margin_top
    @JvmField val containerBottomPadding: Float = _stylesheet_app_container_margin_bottom
    @JvmField val containerHorizontalPadding: Float = _stylesheet_app_container_margin_side
    @JvmField val formCardTopMargin: Float = _stylesheet_app_container_margin_top
    @JvmField val formCardBottomMargin: Float = _stylesheet_app_container_margin_bottom
    @JvmField val formCardSideMargin: Float = _stylesheet_app_container_margin_side
    @JvmField val listCardBottomMargin: Float = _stylesheet_app_container_margin_bottom
    // One card padding value drives the default padding, the module and vertical spacing and all
    // of the inner layout margins below.
    @JvmField val defaultPadding: Float = _stylesheet_card_padding
    @JvmField val moduleSpacing: Float = _stylesheet_card_padding
    @JvmField val verticalSpacing: Float = _stylesheet_card_padding
    // Reads the label border radius, not a padding value.
    @JvmField val verticalInset: Float = _stylesheet_label_border_radius
    @JvmField val innerLayoutTopMargin: Float = _stylesheet_card_padding
    @JvmField val innerLayoutBottomMargin: Float = _stylesheet_card_padding
    @JvmField val innerLayoutHorizontalMargin: Float = _stylesheet_card_padding
    // The form input sizes appear under both a formInput prefix and an input prefix, and the
    // spinner reuses the input border width and radius.
    @JvmField val formInputLetterSpacing: Float = _form_input_letter_spacing
    @JvmField val formInputTextSize: Float = _form_input_font_size
    @JvmField val formLabelLetterSpacing: Float = _form_label_letter_spacing
    @JvmField val inputBorderWidth: Float = _form_input_border_width
    @JvmField val inputCornerRadius: Float = _form_input_border_radius
    @JvmField val inputLetterSpacing: Float = _form_input_letter_spacing
    @JvmField val inputTextSize: Float = _form_input_font_size
    @JvmField val spinnerBorderWidth: Float = _form_input_border_width
    @JvmField val spinnerCornerRadius: Float = _form_input_border_radius
    @JvmField val gridBorderWidth: Float = _menu_border_width
    // imageHeight is the building info banner image height, and imageListHeight is the card image
    // height.
    @JvmField val imageHeight: Float = _building_info_banner_image_height
    @JvmField val imageListHeight: Float = _stylesheet_card_image_height
    // headerHeight equals bannerHeight, and headerImageHeight takes the banner image height.
    @JvmField val headerHeight: Float = _banner_height
    @JvmField val headerImageHeight: Float = _banner_image_height
    // Shares the header element colour with tintColor.
    @JvmField val selectedTextColor: Int? = _stylesheet_header_element
    // Copies accentColor at construction, so it carries the same fallback to the dark colour;
    // pinDialogTheme below does the same.
    @JvmField val themeColor: Int = accentColor
    // The PIN dialog is tinted with the accent colour.
    @JvmField val pinDialogTheme: Int = accentColor
    // The accordion header's corner radius.
    @JvmField val cornerRadius: Float = _accordian_container_border_radius
    // Takes the registration input size; the big and small registration sizes have no view-facing
    // name here.
    @JvmField val registrationTextSize: Float = _stylesheet_font_size_registration_input
    // The big and small sizes are each copied from their own payload value.
    @JvmField val tsrBigTextSize: Float = _stylesheet_font_size_tsr_big
    @JvmField val tsrSmallTextSize: Float = _stylesheet_font_size_tsr_small
    // Each of these three cases comes from its own style: with mBigButtonTextStyle "uppercase",
    // bigButtonTextCase is "uppercase" whatever the small-button style holds.
    @JvmField val bigButtonTextCase: String = mBigButtonTextStyle ?: ""
    @JvmField val smallButtonTextCase: String = mSmallButtonTextStyle ?: ""
    @JvmField val bigTextCase: String = mBigFontTextStyle ?: ""
    @JvmField val homeTextCase: String = mFabHomeTextStyle ?: ""
    @JvmField val fabTextCase: String = mFabSmallFontTextStyle ?: ""
    // checkboxTextCase and labelTextCase both come from the label text style.
    @JvmField val checkboxTextCase: String = mLabelTextStyle ?: ""
    @JvmField val labelTextCase: String = mLabelTextStyle ?: ""
    // Both input cases come from the form input style.
    @JvmField val formInputTextCase: String = mFormInputTextStyle ?: ""
    @JvmField val inputTextCase: String = mFormInputTextStyle ?: ""
    // Reads the form label style, not the label style used just above.
    @JvmField val textTransform: String = mFormLabelTextStyle ?: ""
    // The same label style as labelTextCase, but it keeps null, so a missing style can be told
    // apart from a given one.
    @JvmField val quirkLabelStyle: String? = mLabelTextStyle
    // Left nullable; no fallback is applied to the home text.
    @JvmField val homeText: String? = mFabHomeText
    // Non-null because the large header logo parameter is a non-null String.
    @JvmField val toolbarImageUrl: String = _mLogoLargeHeader
}

/**
 * Maps a colour string to a colour int: through the given mapper when there is one, else parsed
 * as "#RRGGBB"/"#AARRGGBB" (a missing or unparsable value gives null).
 */
fun ((String) -> Int?)?.resolveColor(value: String?): Int? {
    // Null, empty and blank strings return null before the mapper runs, so the mapper is never
    // called with them.
    if (value.isNullOrBlank()) return null
    // When a mapper is given, its result is returned as it is, even null, and the string is not
    // parsed; with no mapper this line does nothing.
    this?.let { return it(value) }
    // Color.parseColor reads "#FF0000" as opaque red, 0xFFFF0000, and "#80FF0000" as the same red
    // with alpha 0x80.
    return try {
        Color.parseColor(value)
    } catch (e: IllegalArgumentException) {
        // IllegalArgumentException also covers NumberFormatException, which parseColor throws on
        // bad hex digits such as "#GG0000", so both unknown formats and bad digits give null.
        null
    }
}
