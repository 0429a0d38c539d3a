/*
 * Holds one theme payload as raw JSON text and converts it into a typed ThemeModel. Gson fills the
 * fields through their SerializedName keys. parseFooterImages can then fill the footer image block
 * from a separate JSON string, but only if Gson left it null. For those images to reach the
 * result, that call must come before toStyleSheet or toStyleSheetWithMapper. The conversion sends
 * each raw string down one of a few paths: passed through unchanged, turned non-null by orEmpty,
 * resolved as a colour, parsed as a plain float, converted as a dimension, or read as a flag.
 * equals, hashCode and toString work on the raw text, not on converted values, so two instances
 * that convert to identical ThemeModels can still differ.
 */
package com.dalteza.fusionapplication.data.model

import android.content.Context
import android.graphics.Color

import com.dalteza.fusionapplication.utility.UiUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.dalteza.fusionapplication.data.model.ThemeModel


/**
 * Every property except footerImages is a private nullable String that starts as null. A key
 * missing from the payload therefore stays null and later takes the fallback of its conversion
 * path. Gson writes the fields by reflection through the SerializedName keys. Its string handling
 * also accepts JSON numbers and booleans, so a payload value of 12 or true is stored as the text
 * "12" or "true". In this class, only Gson and parseFooterImages ever write a field. An instance
 * therefore keeps whatever deserialization put in it, plus at most one footer image block added
 * later.
 */
class ThemeModelResponseData {
    /**
     * Passed straight to mLogoSmall with no check, so a missing key reaches ThemeModel as null.
     * Compare logoLargeHeader, which goes through orEmpty instead and is never null on the way
     * out.
     */
    @SerializedName("logo_small")
    private var logoSmall: String? = null

    /**
     * Filled either by Gson from a nested footerimages object or later by parseFooterImages from a
     * JSON string. Conversion reads four of its members into _footerImageHome, _footerImageItem1,
     * _footerImageItem2 and _footerImageMenu; when the whole block is null, all four are null. It
     * is the only non-string field, and its own equals, hashCode and toString take part in this
     * class's versions of those methods.
     */
    @SerializedName("footerimages")
    private var footerImages: ThemeModelResponseFooterImages? = null

    /**
     * This descriptor and the text-style fields that follow it up to smallButtonTextStyle are
     * copied to ThemeModel untouched. No parsing or validation happens here, so whatever text the
     * payload sends, or null, reaches the consumer as sent.
     */
    @SerializedName("stylesheet_label_text_style")
    private var labelTextStyle: String? = null

    @SerializedName("stylesheet_card_title_text_style")
    private var cardTitleTextStyle: String? = null

    /**
     * Passed through as mFontName. Nothing in this class checks that a font with this name exists
     * or maps it to a typeface; an unknown name travels on unchanged.
     */
    @SerializedName("stylesheet_font_name")
    private var fontName: String? = null

    @SerializedName("stylesheet_form_label_text_style")
    private var formLabelTextStyle: String? = null

    @SerializedName("stylesheet_form_input_text_style")
    private var formInputTextStyle: String? = null

    @SerializedName("stylesheet_layout_tabs_text_style")
    private var layoutTabsTextStyle: String? = null

    /**
     * The big and small button text styles are pure pass-through strings. Their font sizes, radii,
     * paddings and colours further down are converted separately and independently of these, so a
     * style string and a size can disagree without any error here.
     */
    @SerializedName("stylesheet_button_big_text_style")
    private var bigButtonTextStyle: String? = null

    @SerializedName("stylesheet_button_small_text_style")
    private var smallButtonTextStyle: String? = null

    /**
     * The twelve bottom navigation fields from here on are plain strings copied one to one into
     * the matching mBottomNav parameters. They cover a name and an icon for the home, menu and
     * concierge slots, plus a name, icon and action for each of the two custom slots.
     */
    @SerializedName("stylesheet_bottom_navigation_home_name")
    private var bottomNavHomeName: String? = null

    @SerializedName("stylesheet_bottom_navigation_home_icon")
    private var bottomNavHomeIcon: String? = null

    @SerializedName("stylesheet_bottom_navigation_menu_name")
    private var bottomNavMenuName: String? = null

    @SerializedName("stylesheet_bottom_navigation_menu_icon")
    private var bottomNavMenuIcon: String? = null

    @SerializedName("stylesheet_bottom_navigation_concierge_name")
    private var bottomNavConciergeName: String? = null

    @SerializedName("stylesheet_bottom_navigation_concierge_icon")
    private var bottomNavConciergeIcon: String? = null

    /**
     * The three parts of a custom slot are independent nullable values. A slot can arrive with a
     * name but no icon or action, and this class neither rejects nor completes it.
     */
    @SerializedName("stylesheet_bottom_navigation_custom_name_1")
    private var bottomNavCustomName1: String? = null

    @SerializedName("stylesheet_bottom_navigation_custom_icon_1")
    private var bottomNavCustomIcon1: String? = null

    /**
     * The action is kept as raw text. Nothing in this class interprets it, checks its format, or
     * relates it to the name and icon beside it.
     */
    @SerializedName("stylesheet_bottom_navigation_custom_action_1")
    private var bottomNavCustomAction1: String? = null

    @SerializedName("stylesheet_bottom_navigation_custom_name_2")
    private var bottomNavCustomName2: String? = null

    @SerializedName("stylesheet_bottom_navigation_custom_icon_2")
    private var bottomNavCustomIcon2: String? = null

    @SerializedName("stylesheet_bottom_navigation_custom_action_2")
    private var bottomNavCustomAction2: String? = null

    /**
     * The accordion title and item styles, plus the menu, banner and header styles below, follow
     * the same rule as the other style descriptors: copied as strings, with null kept as null.
     */
    @SerializedName("stylesheet_accordian_title_text_style")
    private var accordianTitleTextStyle: String? = null

    @SerializedName("stylesheet_accordian_item_text_style")
    private var accordianItemTextStyle: String? = null

    @SerializedName("stylesheet_menu_text_style")
    private var menuTextStyle: String? = null

    @SerializedName("stylesheet_banner_text_style")
    private var bannerTextStyle: String? = null

    @SerializedName("stylesheet_header_text_style")
    private var headerTextStyle: String? = null

    /**
     * Watch the name change on the way out. This value becomes mBigFontTextStyle, without the fab
     * prefix, while its small counterpart keeps the prefix as mFabSmallFontTextStyle. Search for
     * both names when tracing it through ThemeModel.
     */
    @SerializedName("stylesheet_fab_font_style_big_text_style")
    private var fabBigFontTextStyle: String? = null

    @SerializedName("stylesheet_fab_home_text_style")
    private var fabHomeTextStyle: String? = null

    /**
     * The floating-button home text and splash image are strings passed through as is. Only the
     * floating-button sizes, spacings, colours and image dimensions further down are converted.
     */
    @SerializedName("stylesheet_fab_home_text")
    private var fabHomeText: String? = null

    @SerializedName("stylesheet_fab_splash_image")
    private var fabSplashImage: String? = null

    @SerializedName("stylesheet_fab_font_style_small_text_style")
    private var fabSmallFontTextStyle: String? = null

    /**
     * The ten walkthrough transform, weight, alignment and text-style fields from here to
     * walkthroughTextStyle are passed as raw strings. The walkthrough sizes, colours, margins and
     * display flags further down are converted, so the same walkthrough element is described
     * partly by raw text and partly by parsed numbers.
     */
    @SerializedName("stylesheet_walkthrough_body_text_transform")
    private var walkthroughBodyTextTransform: String? = null

    @SerializedName("stylesheet_walkthrough_body_text_weight")
    private var walkthroughBodyTextWeight: String? = null

    @SerializedName("stylesheet_walkthrough_body_text_alignment")
    private var walkthroughBodyTextAlignment: String? = null

    @SerializedName("stylesheet_walkthrough_title_text_weight")
    private var walkthroughTitleTextWeight: String? = null

    @SerializedName("stylesheet_walkthrough_title_text_transform")
    private var walkthroughTitleTextTransform: String? = null

    @SerializedName("stylesheet_walkthrough_title_text_alignment")
    private var walkthroughTitleTextAlignment: String? = null

    @SerializedName("stylesheet_walkthrough_register_button_weight")
    private var walkthroughRegisterButtonWeight: String? = null

    @SerializedName("stylesheet_walkthrough_register_button_transform")
    private var walkthroughRegisterButtonTransform: String? = null

    @SerializedName("stylesheet_walkthrough_skip_transform")
    private var walkthroughSkipTransform: String? = null

    @SerializedName("stylesheet_walkthrough_text_style")
    private var walkthroughTextStyle: String? = null

    /**
     * The four home style descriptors here are pass-through strings. The home sizes and colours
     * near the end of the field list are the converted part of the same screen's styling.
     */
    @SerializedName("stylesheet_home_banner_title_style")
    private var homeBannerTitleStyle: String? = null

    @SerializedName("stylesheet_home_quick_link_text_style")
    private var homeQuickLinkTextStyle: String? = null

    @SerializedName("stylesheet_home_section_title_style")
    private var homeSectionTitleStyle: String? = null

    @SerializedName("stylesheet_home_section_item_type_text_style")
    private var homeSectionItemTypeTextStyle: String? = null

    /**
     * The only string passed through orEmpty, so ThemeModel never receives null for
     * _mLogoLargeHeader. A missing key and an explicit empty value become indistinguishable after
     * conversion, even though equals and hashCode still see them as different raw values.
     */
    @SerializedName("logo_large_header")
    private var logoLargeHeader: String? = null

    /**
     * Colour fields go through colorMapper.resolveColor, which returns a nullable Int, as the
     * elvis fallbacks elsewhere show. mobilePositive and mobileNegative get no fallback, so either
     * may reach ThemeModel as null when the key is missing or does not resolve.
     */
    @SerializedName("mobile_positive")
    private var mobilePositive: String? = null

    @SerializedName("mobile_negative")
    private var mobileNegative: String? = null

    /**
     * Resolution runs as a chain. First the resolved mobileLight is used; if that is null, the
     * resolved mobileDark; if that is null too, Color.WHITE. For example, with mobileLight missing
     * and mobileDark resolving to a colour D, _mMobileLight becomes D. With both missing, it
     * becomes Color.WHITE. In the fallback case mobileDark is resolved twice, here and for
     * _mMobileDark. A mapper that answered differently on the two calls could make light and dark
     * disagree.
     */
    @SerializedName("mobile_light")
    private var mobileLight: String? = null

    /**
     * Falls back to Color.WHITE alone, with no second choice. This value is also the second choice
     * for _mMobileLight, so changing how this key is handled also moves the light colour whenever
     * mobileLight is absent.
     */
    @SerializedName("mobile_dark")
    private var mobileDark: String? = null

    /**
     * Font sizes from here on go through parseFloatOrZero and never reach
     * UiUtils.convertDimension, whatever isRepeatedUse says. So "18" gives 18f and "18.5" gives
     * 18.5f, while "18px" or a missing key give 0f. A consumer therefore sees 0f both for an
     * explicit zero and for bad input.
     */
    @SerializedName("stylesheet_font_size_app_title")
    private var appTitleFontSize: String? = null

    @SerializedName("stylesheet_font_size_message_header")
    private var messageHeaderFontSize: String? = null

    @SerializedName("stylesheet_font_size_message_text")
    private var messageTextFontSize: String? = null

    /**
     * Resolved with no fallback, so the content font colour may be null in ThemeModel.
     */
    @SerializedName("stylesheet_content_font_colour")
    private var contentFontColour: String? = null

    /**
     * Plain float like the other font sizes. The label border radius just below is a dimension, so
     * label text size and label corner radius scale differently when isRepeatedUse is false.
     */
    @SerializedName("stylesheet_font_size_label")
    private var labelFontSize: String? = null

    /**
     * The tenant, building and generic label font colours and the three matching background
     * colours below are resolved independently, each with no fallback. A font colour can be set
     * while its background partner stays null, and neither borrows from the other.
     */
    @SerializedName("stylesheet_font_color_label_tenant")
    private var tenantLabelFontColor: String? = null

    @SerializedName("stylesheet_font_color_label_building")
    private var buildingLabelFontColor: String? = null

    @SerializedName("stylesheet_font_color_label_generic")
    private var genericLabelFontColor: String? = null

    @SerializedName("stylesheet_background_color_tenant")
    private var tenantBackgroundColor: String? = null

    @SerializedName("stylesheet_background_color_building")
    private var buildingBackgroundColor: String? = null

    @SerializedName("stylesheet_background_color_generic")
    private var genericBackgroundColor: String? = null

    /**
     * The first field sent through resolveDimension. With isRepeatedUse false, "8" becomes
     * UiUtils.convertDimension(8f, context); with it true, the result is 8f as sent. "0", a
     * missing key or unparsable text such as "8px" all stop at 0f before any conversion.
     */
    @SerializedName("stylesheet_label_border_radius")
    private var labelBorderRadius: String? = null

    /**
     * Letter spacings, this one included, use parseFloatOrZero. They stay in the payload's own
     * units even when isRepeatedUse is false, unlike the radii, paddings and heights beside them,
     * which are converted.
     */
    @SerializedName("stylesheet_label_letter_spacing")
    private var labelLetterSpacing: String? = null

    /**
     * The card title, subtitle and text sizes are three independent floats. A missing subtitle
     * size gives 0f and does not fall back to the title size.
     */
    @SerializedName("stylesheet_font_size_card_title")
    private var cardTitleFontSize: String? = null

    @SerializedName("stylesheet_font_size_card_subtitle")
    private var cardSubtitleFontSize: String? = null

    @SerializedName("stylesheet_font_size_card_text")
    private var cardTextFontSize: String? = null

    /**
     * Converted as a dimension, like the card border radius, border width and padding below. The
     * card border colour among them is a colour, and the two card letter spacings are plain
     * floats. So of the ten card fields here, four depend on the Context passed to
     * toStyleSheetWithMapper.
     */
    @SerializedName("stylesheet_card_image_height")
    private var cardImageHeight: String? = null

    @SerializedName("stylesheet_border_radius_card")
    private var cardBorderRadius: String? = null

    @SerializedName("stylesheet_border_width_card")
    private var cardBorderWidth: String? = null

    /**
     * No fallback, so a card border width can be set while its colour arrives as null.
     */
    @SerializedName("stylesheet_border_color_card")
    private var cardBorderColor: String? = null

    /**
     * A single padding value for the card, converted like the other card dimensions. With
     * isRepeatedUse false, "12" becomes UiUtils.convertDimension(12f, context).
     */
    @SerializedName("stylesheet_card_padding")
    private var cardPadding: String? = null

    /**
     * The title and subtitle letter spacings are plain floats, each defaulting to 0f on its own.
     */
    @SerializedName("stylesheet_card_title_letter_spacing")
    private var cardTitleLetterSpacing: String? = null

    @SerializedName("stylesheet_card_subtitle_letter_spacing")
    private var cardSubtitleLetterSpacing: String? = null

    /**
     * Small-button fields split three ways. Font size and letter spacing go through
     * parseFloatOrZero, border radius and padding through resolveDimension, and fill and text
     * colour through resolveColor. The big-button block below uses the same split, so putting a
     * new button property on its sibling's path keeps the two blocks consistent.
     */
    @SerializedName("stylesheet_button_small_font_size")
    private var smallButtonFontSize: String? = null

    @SerializedName("stylesheet_button_small_border_radius")
    private var smallButtonBorderRadius: String? = null

    /**
     * Neither the small-button fill nor its text colour has a fallback; an unresolved value
     * reaches ThemeModel as null.
     */
    @SerializedName("stylesheet_button_small_color")
    private var smallButtonColor: String? = null

    @SerializedName("stylesheet_button_small_text_color")
    private var smallButtonTextColor: String? = null

    @SerializedName("stylesheet_button_small_padding")
    private var smallButtonPadding: String? = null

    @SerializedName("stylesheet_button_small_letter_spacing")
    private var smallButtonLetterSpacing: String? = null

    /**
     * Mirrors the small-button block field for field and path for path. None of the button colours
     * falls back, and both button paddings use a single value each.
     */
    @SerializedName("stylesheet_button_big_font_size")
    private var bigButtonFontSize: String? = null

    @SerializedName("stylesheet_button_big_border_radius")
    private var bigButtonBorderRadius: String? = null

    @SerializedName("stylesheet_button_big_color")
    private var bigButtonColor: String? = null

    @SerializedName("stylesheet_button_big_text_color")
    private var bigButtonTextColor: String? = null

    @SerializedName("stylesheet_button_big_padding")
    private var bigButtonPadding: String? = null

    @SerializedName("stylesheet_button_big_letter_spacing")
    private var bigButtonLetterSpacing: String? = null

    /**
     * All three app container margins are dimensions. With isRepeatedUse true, a top margin of
     * "24" stays 24f; with it false, it becomes UiUtils.convertDimension(24f, context). One side
     * value serves both left and right edges.
     */
    @SerializedName("stylesheet_app_container_margin_top")
    private var appContainerMarginTop: String? = null

    @SerializedName("stylesheet_app_container_margin_bottom")
    private var appContainerMarginBottom: String? = null

    @SerializedName("stylesheet_app_container_margin_side")
    private var appContainerMarginSide: String? = null

    /**
     * The notification font and background colours are resolved separately with no fallback. The
     * notification font size below is a plain float.
     */
    @SerializedName("stylesheet_font_color_notification")
    private var notificationFontColor: String? = null

    @SerializedName("stylesheet_background_color_notification")
    private var notificationBackgroundColor: String? = null

    @SerializedName("stylesheet_font_size_notification")
    private var notificationFontSize: String? = null

    /**
     * Plain float, while the menu icon size right after it is a dimension. The two therefore scale
     * differently when isRepeatedUse is false.
     */
    @SerializedName("stylesheet_font_size_menu")
    private var menuFontSize: String? = null

    /**
     * Converted as a dimension. Zero, missing or unparsable input gives 0f without touching
     * UiUtils.
     */
    @SerializedName("stylesheet_icon_size_menu")
    private var menuIconSize: String? = null

    /**
     * Goes to _main_app_menu_text_color. That parameter drops the stylesheet prefix and uses a
     * different spelling of colour, so a search for the JSON key will not find the ThemeModel
     * side.
     */
    @SerializedName("stylesheet_main_appmenu_text_colour")
    private var mainAppMenuTextColour: String? = null

    /**
     * The footer app menu icon and text colours are independent and have no fallback. They end up
     * in _footer_appmenu_icon_color and _footer_appmenu_text_color.
     */
    @SerializedName("stylesheet_footer_appmenu_icon_color")
    private var footerAppMenuIconColor: String? = null

    @SerializedName("stylesheet_footer_appmenu_text_color")
    private var footerAppMenuTextColor: String? = null

    /**
     * The accordion container border radius and width are dimensions, and its border colour is
     * resolved as a colour. These three are separate from accordianBorderRadius further down,
     * which has a key of its own.
     */
    @SerializedName("stylesheet_accordian_container_border_radius")
    private var accordianContainerBorderRadius: String? = null

    @SerializedName("stylesheet_accordian_container_border_width")
    private var accordianContainerBorderWidth: String? = null

    @SerializedName("stylesheet_accordian_container_border_color")
    private var accordianContainerBorderColor: String? = null

    /**
     * Plain float, like the accordion item letter spacing below. Only the header height, the
     * padding and the two radii in the accordion group are converted.
     */
    @SerializedName("stylesheet_accordian_title_letter_spacing")
    private var accordianTitleLetterSpacing: String? = null

    /**
     * Converted as a dimension. A missing key gives 0f, and ThemeModel receives that 0f with no
     * default height supplied here.
     */
    @SerializedName("stylesheet_accordian_header_height")
    private var accordianHeaderHeight: String? = null

    @SerializedName("stylesheet_accordian_item_letter_spacing")
    private var accordianItemLetterSpacing: String? = null

    /**
     * The accordion padding and accordianBorderRadius are both dimensions. accordianBorderRadius
     * goes to _border_radius_accordian, which is a different parameter from
     * _accordian_container_border_radius, and the two values are never reconciled.
     */
    @SerializedName("stylesheet_accordian_padding")
    private var accordianPadding: String? = null

    @SerializedName("stylesheet_border_radius_accordian")
    private var accordianBorderRadius: String? = null

    /**
     * The accordion title and item font sizes are plain floats with no link between them.
     */
    @SerializedName("stylesheet_font_size_accordian")
    private var accordianFontSize: String? = null

    @SerializedName("stylesheet_font_size_accordian_item")
    private var accordianItemFontSize: String? = null

    /**
     * The building info banner image height and the directory logo height are both dimensions,
     * each 0f when missing.
     */
    @SerializedName("stylesheet_building_info_banner_image_height")
    private var buildingInfoBannerImageHeight: String? = null

    @SerializedName("stylesheet_building_directory_logo_height")
    private var buildingDirectoryLogoHeight: String? = null

    /**
     * The two menu background colours are resolved separately. Neither falls back to the other, so
     * one can be null while the other is set.
     */
    @SerializedName("stylesheet_menu_background_color_1")
    private var menuBackgroundColor1: String? = null

    @SerializedName("stylesheet_menu_background_color_2")
    private var menuBackgroundColor2: String? = null

    /**
     * Plain float. The menu border width below is the only converted menu measurement apart from
     * the icon size.
     */
    @SerializedName("stylesheet_menu_letter_spacing")
    private var menuLetterSpacing: String? = null

    @SerializedName("stylesheet_menu_border_width")
    private var menuBorderWidth: String? = null

    /**
     * The menu border colour and icon colour are independent and have no fallback. The bottom menu
     * background after them is also resolved with no default.
     */
    @SerializedName("stylesheet_menu_border_color")
    private var menuBorderColor: String? = null

    @SerializedName("stylesheet_menu_icon_colour")
    private var menuIconColour: String? = null

    @SerializedName("stylesheet_bottom_menu_background_color")
    private var bottomMenuBackgroundColor: String? = null

    /**
     * The banner font size and letter spacing are plain floats. The banner border width, border
     * radius, image height, height and side padding that follow are all dimensions.
     */
    @SerializedName("stylesheet_font_size_banner")
    private var bannerFontSize: String? = null

    @SerializedName("stylesheet_banner_letter_spacing")
    private var bannerLetterSpacing: String? = null

    /**
     * Converted as a dimension like the other banner measurements. The banner width percent is the
     * exception in this group.
     */
    @SerializedName("stylesheet_banner_border_width")
    private var bannerBorderWidth: String? = null

    @SerializedName("stylesheet_banner_border_radius")
    private var bannerBorderRadius: String? = null

    @SerializedName("stylesheet_banner_image_height")
    private var bannerImageHeight: String? = null

    @SerializedName("stylesheet_banner_height")
    private var bannerHeight: String? = null

    /**
     * Goes through parseFloatOrZero, so "90" reaches ThemeModel as 90f and is never adjusted by
     * the Context. A missing or unparsable value gives 0f, the same as an explicit "0".
     */
    @SerializedName("stylesheet_banner_width_percent")
    private var bannerWidthPercent: String? = null

    /**
     * Converted as a dimension. With isRepeatedUse false, "16" becomes
     * UiUtils.convertDimension(16f, context).
     */
    @SerializedName("stylesheet_banner_side_padding")
    private var bannerSidePadding: String? = null

    /**
     * The banner border, background and text colours are resolved independently, with no fallback
     * for any of them.
     */
    @SerializedName("stylesheet_banner_border_color")
    private var bannerBorderColor: String? = null

    @SerializedName("stylesheet_banner_background_color")
    private var bannerBackgroundColor: String? = null

    @SerializedName("stylesheet_banner_text_color")
    private var bannerTextColor: String? = null

    /**
     * The form label font size and letter spacing are plain floats, and the form label font colour
     * between them is resolved with no fallback.
     */
    @SerializedName("stylesheet_form_label_font_size")
    private var formLabelFontSize: String? = null

    @SerializedName("stylesheet_form_label_font_color")
    private var formLabelFontColor: String? = null

    @SerializedName("stylesheet_form_label_letter_spacing")
    private var formLabelLetterSpacing: String? = null

    /**
     * The input font size and letter spacing are plain floats. The input border radius and border
     * width are dimensions.
     */
    @SerializedName("stylesheet_form_input_font_size")
    private var formInputFontSize: String? = null

    @SerializedName("stylesheet_form_input_letter_spacing")
    private var formInputLetterSpacing: String? = null

    @SerializedName("stylesheet_form_input_border_radius")
    private var formInputBorderRadius: String? = null

    /**
     * The only form colour with a fallback. When resolveColor gives null,
     * _form_input_background_color becomes Color.WHITE, whereas the input font colour below can
     * still be null.
     */
    @SerializedName("stylesheet_form_input_background_color")
    private var formInputBackgroundColor: String? = null

    /**
     * Converted as a dimension. Zero or missing input gives 0f, and the border colour is not part
     * of this block.
     */
    @SerializedName("stylesheet_form_input_border_width")
    private var formInputBorderWidth: String? = null

    /**
     * No fallback, so a white background from the fallback above can be paired with a null font
     * colour.
     */
    @SerializedName("stylesheet_form_input_font_color")
    private var formInputFontColor: String? = null

    /**
     * The toggle height is a dimension. The on and off colours below are resolved independently
     * and have no fallback.
     */
    @SerializedName("stylesheet_toggle_height")
    private var toggleHeight: String? = null

    @SerializedName("stylesheet_toggle_on_color")
    private var toggleOnColor: String? = null

    @SerializedName("stylesheet_toggle_off_color")
    private var toggleOffColor: String? = null

    /**
     * The five tsr and registration font sizes from here on are plain floats, each defaulting to
     * 0f on its own.
     */
    @SerializedName("stylesheet_font_size_tsr_big")
    private var tsrBigFontSize: String? = null

    @SerializedName("stylesheet_font_size_tsr_small")
    private var tsrSmallFontSize: String? = null

    @SerializedName("stylesheet_font_size_registration_big")
    private var registrationBigFontSize: String? = null

    @SerializedName("stylesheet_font_size_registration_input")
    private var registrationInputFontSize: String? = null

    @SerializedName("stylesheet_font_size_registration_small")
    private var registrationSmallFontSize: String? = null

    /**
     * Resolved with no fallback, so _stylesheet_app_background_color can be null.
     */
    @SerializedName("stylesheet_app_background_color")
    private var appBackgroundColor: String? = null

    /**
     * Goes to _stylesheet_header_background, and headerElementColour goes to
     * _stylesheet_header_element. The ThemeModel names differ from the JSON keys, which helps when
     * tracing either side.
     */
    @SerializedName("stylesheet_header_colour")
    private var headerColour: String? = null

    @SerializedName("stylesheet_header_element_colour")
    private var headerElementColour: String? = null

    /**
     * Read with parseBooleanOrDefault and a default of false. Only a missing key uses the default.
     * Any present value counts as true only when it reads "true" in any letter case, so "True"
     * gives true while "1" or "yes" give false.
     */
    @SerializedName("stylesheet_header_is_light")
    private var headerIsLight: String? = null

    /**
     * The header font size and letter spacing are both plain floats, each 0f when missing.
     */
    @SerializedName("stylesheet_font_size_header")
    private var headerFontSize: String? = null

    @SerializedName("stylesheet_header_letter_spacing")
    private var headerLetterSpacing: String? = null

    /**
     * The four floating-button font sizes and letter spacings from here on are plain floats and
     * are never converted through the Context.
     */
    @SerializedName("stylesheet_fab_font_size_small")
    private var fabSmallFontSize: String? = null

    @SerializedName("stylesheet_fab_font_size_big")
    private var fabBigFontSize: String? = null

    @SerializedName("stylesheet_fab_letter_spacing_small")
    private var fabSmallLetterSpacing: String? = null

    @SerializedName("stylesheet_fab_letter_spacing_big")
    private var fabBigLetterSpacing: String? = null

    /**
     * The floating-button home font size, small font size and letter spacing are plain floats. The
     * home font colour among them is resolved with no fallback.
     */
    @SerializedName("stylesheet_fab_home_font_size")
    private var fabHomeFontSize: String? = null

    @SerializedName("stylesheet_fab_home_font_color")
    private var fabHomeFontColor: String? = null

    @SerializedName("stylesheet_fab_home_font_size_small")
    private var fabHomeSmallFontSize: String? = null

    @SerializedName("stylesheet_fab_home_letter_spacing")
    private var fabHomeLetterSpacing: String? = null

    /**
     * Despite the word dimension in its key, this value goes through parseFloatOrZero, not
     * resolveDimension. "56" therefore reaches ThemeModel as 56f whether isRepeatedUse is true or
     * false.
     */
    @SerializedName("stylesheet_fab_control_dimension")
    private var fabControlDimension: String? = null

    /**
     * The floating-button menu image dimension, border width and border radius are converted as
     * dimensions. The image border colour after them is a plain colour lookup.
     */
    @SerializedName("stylesheet_fab_menu_image_dimension")
    private var fabMenuImageDimension: String? = null

    @SerializedName("stylesheet_fab_menu_image_border_width")
    private var fabMenuImageBorderWidth: String? = null

    @SerializedName("stylesheet_fab_menu_image_border_radius")
    private var fabMenuImageBorderRadius: String? = null

    @SerializedName("stylesheet_fab_menu_image_border_color")
    private var fabMenuImageBorderColor: String? = null

    /**
     * The checkbox on, off and border colours are resolved independently, and the checkbox border
     * width is a dimension. The radio block below follows the same pattern, with its circle width
     * as its only dimension.
     */
    @SerializedName("stylesheet_checkbox_on_color")
    private var checkboxOnColor: String? = null

    @SerializedName("stylesheet_checkbox_off_color")
    private var checkboxOffColor: String? = null

    @SerializedName("stylesheet_checkbox_border_width")
    private var checkboxBorderWidth: String? = null

    @SerializedName("stylesheet_checkbox_border_color")
    private var checkboxBorderColor: String? = null

    /**
     * Neither the radio on colour nor the off colour falls back to the other, or to the checkbox
     * colours above.
     */
    @SerializedName("stylesheet_radio_on_color")
    private var radioOnColor: String? = null

    @SerializedName("stylesheet_radio_off_color")
    private var radioOffColor: String? = null

    @SerializedName("stylesheet_radio_circle_width")
    private var radioCircleWidth: String? = null

    @SerializedName("stylesheet_radio_circle_color")
    private var radioCircleColor: String? = null

    /**
     * The list font size is a plain float, the separator colour has no fallback, and the list
     * height is a dimension.
     */
    @SerializedName("stylesheet_list_font_size")
    private var listFontSize: String? = null

    @SerializedName("stylesheet_list_seperator_line_color")
    private var listSeparatorLineColor: String? = null

    @SerializedName("stylesheet_list_height")
    private var listHeight: String? = null

    /**
     * The walkthrough body text size is a float, the colour has no fallback, and the top margin is
     * a dimension. The title fields below use the same three paths.
     */
    @SerializedName("stylesheet_walkthrough_body_text_size")
    private var walkthroughBodyTextSize: String? = null

    @SerializedName("stylesheet_walkthrough_body_text_color")
    private var walkthroughBodyTextColor: String? = null

    @SerializedName("stylesheet_walkthrough_body_text_margin_top")
    private var walkthroughBodyTextMarginTop: String? = null

    /**
     * Read with parseBooleanOrDefault and a default of true, so a missing key gives true. Any
     * present value follows the case-insensitive "true" test, so "false", "0" and even "yes" give
     * false.
     */
    @SerializedName("stylesheet_walkthrough_icon_display")
    private var walkthroughIconDisplay: String? = null

    /**
     * Same rule as the icon flag above: absent means true, and only text equal to "true" ignoring
     * case stays true once the key is present.
     */
    @SerializedName("stylesheet_walkthrough_skip_display")
    private var walkthroughSkipDisplay: String? = null

    /**
     * The skip size is a plain float and the skip colour is resolved with no fallback.
     */
    @SerializedName("stylesheet_walkthrough_skip_size")
    private var walkthroughSkipSize: String? = null

    @SerializedName("stylesheet_walkthrough_skip_color")
    private var walkthroughSkipColor: String? = null

    /**
     * The title text size is a float, its colour is a colour lookup, and its top margin is a
     * dimension. This mirrors the body text fields above.
     */
    @SerializedName("stylesheet_walkthrough_title_text_size")
    private var walkthroughTitleTextSize: String? = null

    @SerializedName("stylesheet_walkthrough_title_text_color")
    private var walkthroughTitleTextColor: String? = null

    @SerializedName("stylesheet_walkthrough_title_text_margin_top")
    private var walkthroughTitleTextMarginTop: String? = null

    /**
     * The register button colour and text colour are resolved independently. The register button
     * text size is a plain float.
     */
    @SerializedName("stylesheet_walkthrough_register_button_color")
    private var walkthroughRegisterButtonColor: String? = null

    @SerializedName("stylesheet_walkthrough_register_button_text_color")
    private var walkthroughRegisterButtonTextColor: String? = null

    @SerializedName("stylesheet_walkthrough_register_button_text_size")
    private var walkthroughRegisterButtonTextSize: String? = null

    /**
     * The registration top, bottom and text colours and the redeem button colour are four
     * independent lookups. None of them falls back to another.
     */
    @SerializedName("stylesheet_registration_top_color")
    private var registrationTopColor: String? = null

    @SerializedName("stylesheet_registration_bottom_color")
    private var registrationBottomColor: String? = null

    @SerializedName("stylesheet_registration_text_color")
    private var registrationTextColor: String? = null

    @SerializedName("stylesheet_redeem_button_color")
    private var redeemButtonColor: String? = null

    /**
     * The four size and colour pairs from here on, for banner header title, action sheet title,
     * banner title and banner subtitle, each pair a plain-float size with a colour that has no
     * fallback.
     */
    @SerializedName("stylesheet_banner_header_title_size")
    private var bannerHeaderTitleSize: String? = null

    @SerializedName("stylesheet_banner_header_title_color")
    private var bannerHeaderTitleColor: String? = null

    @SerializedName("stylesheet_action_sheet_title_size")
    private var actionSheetTitleSize: String? = null

    @SerializedName("stylesheet_action_sheet_title_color")
    private var actionSheetTitleColor: String? = null

    @SerializedName("stylesheet_banner_title_size")
    private var bannerTitleSize: String? = null

    @SerializedName("stylesheet_banner_title_color")
    private var bannerTitleColor: String? = null

    @SerializedName("stylesheet_banner_subtitle_size")
    private var bannerSubtitleSize: String? = null

    @SerializedName("stylesheet_banner_subtitle_color")
    private var bannerSubtitleColor: String? = null

    /**
     * The three progress bar colours are resolved independently. An inactive colour is not derived
     * from the background or active colour when missing.
     */
    @SerializedName("stylesheet_progress_bar_background_color")
    private var progressBarBackgroundColor: String? = null

    @SerializedName("stylesheet_progress_bar_inactive_color")
    private var progressBarInactiveColor: String? = null

    @SerializedName("stylesheet_progress_bar_active_color")
    private var progressBarActiveColor: String? = null

    /**
     * The home banner title and text sizes are plain floats, with no link to the banner sizes
     * above.
     */
    @SerializedName("stylesheet_home_banner_title_size")
    private var homeBannerTitleSize: String? = null

    @SerializedName("stylesheet_home_banner_text_size")
    private var homeBannerTextSize: String? = null

    /**
     * The quick link text size is a float and its colour is a separate lookup. It is distinct from
     * quickLinkColour at the end, which feeds the icon colour.
     */
    @SerializedName("stylesheet_home_quick_link_text_size")
    private var homeQuickLinkTextSize: String? = null

    @SerializedName("stylesheet_home_quick_link_text_color")
    private var homeQuickLinkTextColor: String? = null

    /**
     * The home section title size and colour follow the usual float and colour paths.
     */
    @SerializedName("stylesheet_home_section_title_size")
    private var homeSectionTitleSize: String? = null

    @SerializedName("stylesheet_home_section_title_color")
    private var homeSectionTitleColor: String? = null

    /**
     * The section item type, title and date text sizes are plain floats, and the item title colour
     * is resolved with no fallback.
     */
    @SerializedName("stylesheet_home_section_item_type_text_size")
    private var homeSectionItemTypeTextSize: String? = null

    @SerializedName("stylesheet_home_section_item_title_text_size")
    private var homeSectionItemTitleTextSize: String? = null

    @SerializedName("stylesheet_home_section_item_title_text_color")
    private var homeSectionItemTitleTextColor: String? = null

    @SerializedName("stylesheet_home_section_item_date_text_size")
    private var homeSectionItemDateTextSize: String? = null

    /**
     * The only home field converted as a dimension. With isRepeatedUse false, "10" becomes
     * UiUtils.convertDimension(10f, context).
     */
    @SerializedName("stylesheet_home_card_item_corner_radius")
    private var homeCardItemCornerRadius: String? = null

    /**
     * The view all colour is resolved with no fallback. The view all text size below is a plain
     * float.
     */
    @SerializedName("stylesheet_home_section_view_all_color")
    private var homeSectionViewAllColor: String? = null

    @SerializedName("stylesheet_home_section_item_view_all_text_size")
    private var homeSectionItemViewAllTextSize: String? = null

    /**
     * Goes to _stylesheet_quick_link_icon_color. The word icon appears only on the ThemeModel
     * side, not in the JSON key.
     */
    @SerializedName("stylesheet_quicklink_colour")
    private var quickLinkColour: String? = null

    /**
     * The default applies only when value is null; a present value never looks at default. For
     * example, (null, true) gives true, ("TRUE", false) gives true, and ("no", true) gives false.
     */
    private fun parseBooleanOrDefault(value: String?, default: Boolean): Boolean {
        return value?.toBoolean() ?: default
    }

    /**
     * Folds three cases into 0f: null, text that is not a number, and an actual zero. Callers
     * cannot tell them apart. For example, "12.5" gives 12.5f, "1e1" gives 10f, and "12,5" gives
     * 0f.
     */
    private fun parseFloatOrZero(value: String?): Float {
        return value?.toFloatOrNull() ?: 0f
    }

    // Missing, unparsable or zero values give 0; otherwise the value is converted unless the raw value is requested.
    private fun resolveDimension(
        context: Context,
        shouldResize: Boolean,
        value: String?
    ): Float {
        // Parsing and the zero test share one expression. toFloatOrNull yields null for bad text,
        // takeIf yields null for 0f, and the elvis return exits early. As a result,
        // UiUtils.convertDimension only ever receives a non-zero number.
        val parsed = (value?.toFloatOrNull() ?: 0f).takeIf { it != 0f } ?: return 0f
        // toStyleSheetWithMapper passes isRepeatedUse here, so a true value hands back the
        // payload's own numbers; for example, "12" gives 12f.
        return if (shouldResize) {
            parsed
        } else {
            // Whatever UiUtils.convertDimension returns for this float and Context is stored as
            // is. This class adds no rounding or clamping.
            UiUtils.convertDimension(parsed, context)
        }
    }

    /**
     * Sets footerImages from a JSON string only while the field is still null, so a block already
     * set by Gson or by an earlier call wins. A null argument leaves the field unchanged. Each
     * call that does parse creates a new Gson instance, and a JSON syntax error thrown by fromJson
     * is not caught here.
     */
    fun parseFooterImages(stringFooterImage: String?) {
        // The elvis keeps the first non-null block. Call this before either conversion method:
        // they read footerImages once while building the ThemeModel, and an already built
        // ThemeModel does not see a later fill.
        footerImages = footerImages ?: stringFooterImage?.let {
            // Inside the let block, stringFooterImage and it refer to the same non-null string, so
            // parsing either gives the same result.
            Gson().fromJson(stringFooterImage, ThemeModelResponseFooterImages::class.java)
        }
    }

    /**
     * Runs the same conversion with colorMapper set to null. Every colour then goes through
     * resolveColor on a null mapper, and what comes back in that case is decided by resolveColor,
     * not here.
     */
    fun toStyleSheet(context: Context, isRepeatedUse: Boolean): ThemeModel {
        return toStyleSheetWithMapper(context, isRepeatedUse, null)
    }

    /**
     * Builds a new ThemeModel on every call from the current raw fields; nothing is cached, so two
     * calls with different arguments give independent results. isRepeatedUse is only forwarded to
     * resolveDimension, where true skips UiUtils.convertDimension, and context is used only by
     * that conversion. Color.WHITE fallbacks exist only for _mMobileDark, _mMobileLight and
     * _form_input_background_color; every other colour can come back null.
     */
    fun toStyleSheetWithMapper(
        context: Context,
        isRepeatedUse: Boolean,
        colorMapper: ((String) -> Int?)?
    ): ThemeModel {
        // Arguments are named, so their order here does not matter to ThemeModel's signature, but
        // they are evaluated in the order written. resolveColor runs once per colour argument,
        // except mobileDark, which is resolved a second time when mobileLight resolves to null.
        return ThemeModel(
            mLogoSmall = logoSmall,
            mLabelTextStyle = labelTextStyle,
            mCardTitleTextStyle = cardTitleTextStyle,
            mFontName = fontName,
            mFormLabelTextStyle = formLabelTextStyle,
            mFormInputTextStyle = formInputTextStyle,
            mLayoutTabsTextStyle = layoutTabsTextStyle,
            mBigButtonTextStyle = bigButtonTextStyle,
            mSmallButtonTextStyle = smallButtonTextStyle,
            mBottomNavHomeName = bottomNavHomeName,
            mBottomNavHomeIcon = bottomNavHomeIcon,
            mBottomNavMenuName = bottomNavMenuName,
            mBottomNavMenuIcon = bottomNavMenuIcon,
            mBottomNavConciergeName = bottomNavConciergeName,
            mBottomNavConciergeIcon = bottomNavConciergeIcon,
            mBottomNavCustomName1 = bottomNavCustomName1,
            mBottomNavCustomIcon1 = bottomNavCustomIcon1,
            mBottomNavCustomAction1 = bottomNavCustomAction1,
            mBottomNavCustomName2 = bottomNavCustomName2,
            mBottomNavCustomIcon2 = bottomNavCustomIcon2,
            mBottomNavCustomAction2 = bottomNavCustomAction2,
            mAccordianTitleTextStyle = accordianTitleTextStyle,
            mAccordianItemTextStyle = accordianItemTextStyle,
            mMenuTextStyle = menuTextStyle,
            mBannerTextStyle = bannerTextStyle,
            mHeaderTextStyle = headerTextStyle,
            mBigFontTextStyle = fabBigFontTextStyle,
            mFabHomeTextStyle = fabHomeTextStyle,
            mFabHomeText = fabHomeText,
            mFabSplashImage = fabSplashImage,
            mFabSmallFontTextStyle = fabSmallFontTextStyle,
            mWalkthroughBodyTextTransform = walkthroughBodyTextTransform,
            mWalkthroughBodyTextWeight = walkthroughBodyTextWeight,
            mWalkthroughBodyTextAlignment = walkthroughBodyTextAlignment,
            mWalkthroughTitleTextWeight = walkthroughTitleTextWeight,
            mWalkthroughTitleTextTransform = walkthroughTitleTextTransform,
            mWalkthroughTitleTextAlignment = walkthroughTitleTextAlignment,
            mWalkthroughRegisterButtonWeight = walkthroughRegisterButtonWeight,
            mWalkthroughRegisterButtonTransform = walkthroughRegisterButtonTransform,
            mWalkthroughSkipTransform = walkthroughSkipTransform,
            mWalkthroughTextStyle = walkthroughTextStyle,
            mHomeBannerTitleStyle = homeBannerTitleStyle,
            mHomeQuickLinkTextStyle = homeQuickLinkTextStyle,
            mHomeSectionTitleStyle = homeSectionTitleStyle,
            mHomeSectionItemTypeTextStyle = homeSectionItemTypeTextStyle,
            _mLogoLargeHeader = orEmpty(logoLargeHeader),
            _mMobilePositive = colorMapper.resolveColor(mobilePositive),
            _mMobileNegative = colorMapper.resolveColor(mobileNegative),
            _mMobileDark = colorMapper.resolveColor(mobileDark) ?: Color.WHITE,
            _mMobileLight = (colorMapper.resolveColor(mobileLight) ?: colorMapper.resolveColor(mobileDark))
                ?: Color.WHITE,
            _stylesheet_app_background_color = colorMapper.resolveColor(appBackgroundColor),
            _stylesheet_font_size_app_title = parseFloatOrZero(appTitleFontSize),
            _stylesheet_font_size_message_header = parseFloatOrZero(messageHeaderFontSize),
            _stylesheet_font_size_message_text = parseFloatOrZero(messageTextFontSize),
            _stylesheet_content_font_colour = colorMapper.resolveColor(contentFontColour),
            _stylesheet_font_size_label = parseFloatOrZero(labelFontSize),
            _stylesheet_font_color_label_tenant = colorMapper.resolveColor(tenantLabelFontColor),
            _stylesheet_font_color_label_building = colorMapper.resolveColor(buildingLabelFontColor),
            _stylesheet_font_color_label_generic = colorMapper.resolveColor(genericLabelFontColor),
            _stylesheet_background_color_tenant = colorMapper.resolveColor(tenantBackgroundColor),
            _stylesheet_background_color_building = colorMapper.resolveColor(buildingBackgroundColor),
            _stylesheet_background_color_generic = colorMapper.resolveColor(genericBackgroundColor),
            _stylesheet_label_border_radius = resolveDimension(
                context,
                isRepeatedUse,
                labelBorderRadius
            ),
            _stylesheet_label_letter_spacing = parseFloatOrZero(labelLetterSpacing),
            _stylesheet_font_size_card_title = parseFloatOrZero(cardTitleFontSize),
            _stylesheet_font_size_card_subtitle = parseFloatOrZero(cardSubtitleFontSize),
            _stylesheet_font_size_card_text = parseFloatOrZero(cardTextFontSize),
            _stylesheet_card_image_height = resolveDimension(
                context, isRepeatedUse, cardImageHeight
            ),
            _stylesheet_border_radius_card = resolveDimension(
                context,
                isRepeatedUse,
                cardBorderRadius
            ),
            _stylesheet_border_width_card = resolveDimension(
                context,
                isRepeatedUse,
                cardBorderWidth
            ),
            _stylesheet_border_color_card = colorMapper.resolveColor(cardBorderColor),
            _stylesheet_card_padding = resolveDimension(
                context,
                isRepeatedUse,
                cardPadding
            ),
            _stylesheet_card_title_letter_spacing = parseFloatOrZero(cardTitleLetterSpacing),
            _stylesheet_card_subtitle_letter_spacing = parseFloatOrZero(
                cardSubtitleLetterSpacing
            ),
            _stylesheet_button_small_font_size = parseFloatOrZero(smallButtonFontSize),
            _stylesheet_button_small_border_radius = resolveDimension(
                context,
                isRepeatedUse,
                smallButtonBorderRadius
            ),
            _stylesheet_button_small_color = colorMapper.resolveColor(smallButtonColor),
            _stylesheet_button_small_text_color = colorMapper.resolveColor(smallButtonTextColor),
            _stylesheet_button_small_padding = resolveDimension(
                context,
                isRepeatedUse,
                smallButtonPadding
            ),
            _stylesheet_button_small_letter_spacing = parseFloatOrZero(smallButtonLetterSpacing),
            _stylesheet_button_big_font_size = parseFloatOrZero(bigButtonFontSize),
            _stylesheet_button_big_border_radius = resolveDimension(
                context,
                isRepeatedUse,
                bigButtonBorderRadius
            ),
            _stylesheet_button_big_color = colorMapper.resolveColor(bigButtonColor),
            _stylesheet_button_big_text_color = colorMapper.resolveColor(bigButtonTextColor),
            _stylesheet_button_big_padding = resolveDimension(
                context,
                isRepeatedUse,
                bigButtonPadding
            ),
            _stylesheet_button_big_letter_spacing = parseFloatOrZero(bigButtonLetterSpacing),
            _stylesheet_app_container_margin_top = resolveDimension(
                context,
                isRepeatedUse,
                appContainerMarginTop
            ),
            _stylesheet_app_container_margin_bottom = resolveDimension(
                context,
                isRepeatedUse,
                appContainerMarginBottom
            ),
            _stylesheet_app_container_margin_side = resolveDimension(
                context,
                isRepeatedUse,
                appContainerMarginSide
            ),
            _stylesheet_font_color_notification = colorMapper.resolveColor(notificationFontColor),
            _stylesheet_background_color_notification = colorMapper.resolveColor(
                notificationBackgroundColor
            ),
            _stylesheet_font_size_notification = parseFloatOrZero(notificationFontSize),
            _stylesheet_font_size_menu = parseFloatOrZero(menuFontSize),
            _stylesheet_icon_size_menu = resolveDimension(
                context,
                isRepeatedUse,
                menuIconSize
            ),
            _main_app_menu_text_color = colorMapper.resolveColor(mainAppMenuTextColour),
            _footer_appmenu_icon_color = colorMapper.resolveColor(footerAppMenuIconColor),
            _footer_appmenu_text_color = colorMapper.resolveColor(footerAppMenuTextColor),
            _accordian_container_border_radius = resolveDimension(
                context,
                isRepeatedUse,
                accordianContainerBorderRadius
            ),
            _accordian_container_border_width = resolveDimension(
                context,
                isRepeatedUse,
                accordianContainerBorderWidth
            ),
            _accordian_container_border_color = colorMapper.resolveColor(accordianContainerBorderColor),
            _accordian_title_letter_spacing = parseFloatOrZero(accordianTitleLetterSpacing),
            _accordian_header_height = resolveDimension(
                context,
                isRepeatedUse,
                accordianHeaderHeight
            ),
            _accordian_item_letter_spacing = parseFloatOrZero(
                accordianItemLetterSpacing
            ),
            _accordian_padding = resolveDimension(
                context,
                isRepeatedUse,
                accordianPadding
            ),
            _border_radius_accordian = resolveDimension(
                context,
                isRepeatedUse,
                accordianBorderRadius
            ),
            _stylesheet_font_size_accordian = parseFloatOrZero(accordianFontSize),
            _stylesheet_font_size_accordian_item = parseFloatOrZero(accordianItemFontSize),
            _building_info_banner_image_height = resolveDimension(
                context,
                isRepeatedUse,
                buildingInfoBannerImageHeight
            ),
            _building_directory_logo_height = resolveDimension(
                context,
                isRepeatedUse,
                buildingDirectoryLogoHeight
            ),
            _menu_background_color_1 = colorMapper.resolveColor(menuBackgroundColor1),
            _menu_background_color_2 = colorMapper.resolveColor(menuBackgroundColor2),
            _menu_letter_spacing = parseFloatOrZero(menuLetterSpacing),
            _menu_border_width = resolveDimension(context, isRepeatedUse, menuBorderWidth),
            _menu_border_color = colorMapper.resolveColor(menuBorderColor),
            _menu_icon_colour = colorMapper.resolveColor(menuIconColour),
            _bottom_menu_background_color = colorMapper.resolveColor(bottomMenuBackgroundColor),
            _stylesheet_font_size_banner = parseFloatOrZero(bannerFontSize),
            _banner_letter_spacing = parseFloatOrZero(bannerLetterSpacing),
            _banner_border_width = resolveDimension(context, isRepeatedUse, bannerBorderWidth),
            _banner_border_radius = resolveDimension(
                context,
                isRepeatedUse,
                bannerBorderRadius
            ),
            _banner_image_height = resolveDimension(
                context,
                isRepeatedUse,
                bannerImageHeight
            ),
            _banner_height = resolveDimension(context, isRepeatedUse, bannerHeight),
            _banner_width_percent = parseFloatOrZero(bannerWidthPercent),
            _banner_side_padding = resolveDimension(context, isRepeatedUse, bannerSidePadding),
            _banner_border_color = colorMapper.resolveColor(bannerBorderColor),
            _banner_background_color = colorMapper.resolveColor(bannerBackgroundColor),
            _banner_text_color = colorMapper.resolveColor(bannerTextColor),
            _form_label_font_size = parseFloatOrZero(formLabelFontSize),
            _form_label_font_color = colorMapper.resolveColor(formLabelFontColor),
            _form_label_letter_spacing = parseFloatOrZero(formLabelLetterSpacing),
            _form_input_font_size = parseFloatOrZero(formInputFontSize),
            _form_input_letter_spacing = parseFloatOrZero(formInputLetterSpacing),
            _form_input_border_radius = resolveDimension(
                context,
                isRepeatedUse,
                formInputBorderRadius
            ),
            _form_input_background_color = colorMapper.resolveColor(formInputBackgroundColor) ?: Color.WHITE,
            _form_input_border_width = resolveDimension(
                context,
                isRepeatedUse,
                formInputBorderWidth
            ),
            _form_input_font_color = colorMapper.resolveColor(formInputFontColor),
            _toggle_height = resolveDimension(context, isRepeatedUse, toggleHeight),
            _toggle_on_color = colorMapper.resolveColor(toggleOnColor),
            _toggle_off_color = colorMapper.resolveColor(toggleOffColor),
            _stylesheet_font_size_tsr_big = parseFloatOrZero(tsrBigFontSize),
            _stylesheet_font_size_tsr_small = parseFloatOrZero(tsrSmallFontSize),
            _stylesheet_font_size_registration_big = parseFloatOrZero(registrationBigFontSize),
            _stylesheet_font_size_registration_input = parseFloatOrZero(
                registrationInputFontSize
            ),
            _stylesheet_font_size_registration_small = parseFloatOrZero(
                registrationSmallFontSize
            ),
            _stylesheet_header_background = colorMapper.resolveColor(headerColour),
            _stylesheet_header_element = colorMapper.resolveColor(headerElementColour),
            _stylesheet_header_is_light = parseBooleanOrDefault(headerIsLight, false),
            _stylesheet_font_size_header = parseFloatOrZero(headerFontSize),
            _header_letter_spacing = parseFloatOrZero(headerLetterSpacing),
            _stylesheet_fab_font_size_small = parseFloatOrZero(fabSmallFontSize),
            _stylesheet_fab_font_size_big = parseFloatOrZero(fabBigFontSize),
            _stylesheet_fab_letter_spacing_small = parseFloatOrZero(fabSmallLetterSpacing),
            _stylesheet_fab_letter_spacing_big = parseFloatOrZero(fabBigLetterSpacing),
            _stylesheet_fab_home_font_size = parseFloatOrZero(fabHomeFontSize),
            _stylesheet_fab_home_font_color = colorMapper.resolveColor(fabHomeFontColor),
            _stylesheet_fab_home_font_size_small = parseFloatOrZero(fabHomeSmallFontSize),
            _stylesheet_fab_home_letter_spacing = parseFloatOrZero(fabHomeLetterSpacing),
            _stylesheet_fab_control_dimension = parseFloatOrZero(fabControlDimension),
            _stylesheet_fab_menu_image_dimension = resolveDimension(
                context,
                isRepeatedUse,
                fabMenuImageDimension
            ),
            _stylesheet_fab_menu_image_border_width = resolveDimension(
                context,
                isRepeatedUse,
                fabMenuImageBorderWidth
            ),
            _stylesheet_fab_menu_image_border_radius = resolveDimension(
                context,
                isRepeatedUse,
                fabMenuImageBorderRadius
            ),
            _stylesheet_fab_menu_image_border_color = colorMapper.resolveColor(fabMenuImageBorderColor),
            _stylesheet_checkbox_on_color = colorMapper.resolveColor(checkboxOnColor),
            _stylesheet_checkbox_off_color = colorMapper.resolveColor(checkboxOffColor),
            _stylesheet_checkbox_border_width = resolveDimension(
                context,
                isRepeatedUse,
                checkboxBorderWidth
            ),
            _stylesheet_checkbox_border_color = colorMapper.resolveColor(checkboxBorderColor),
            _stylesheet_radio_on_color = colorMapper.resolveColor(radioOnColor),
            _stylesheet_radio_off_color = colorMapper.resolveColor(radioOffColor),
            _stylesheet_radio_circle_width = resolveDimension(
                context,
                isRepeatedUse,
                radioCircleWidth
            ),
            _stylesheet_radio_circle_color = colorMapper.resolveColor(radioCircleColor),
            _stylesheet_list_font_size = parseFloatOrZero(listFontSize),
            _stylesheet_list_seperator_line_color = colorMapper.resolveColor(listSeparatorLineColor),
            _stylesheet_list_height = resolveDimension(context, isRepeatedUse, listHeight),
            _stylesheet_walkthrough_body_text_size = parseFloatOrZero(walkthroughBodyTextSize),
            _stylesheet_walkthrough_body_text_color = colorMapper.resolveColor(walkthroughBodyTextColor),
            _stylesheet_walkthrough_body_text_margin_top = resolveDimension(
                context,
                isRepeatedUse,
                walkthroughBodyTextMarginTop
            ),
            _stylesheet_walkthrough_icon_display = parseBooleanOrDefault(
                walkthroughIconDisplay,
                true
            ),
            _stylesheet_walkthrough_skip_display = parseBooleanOrDefault(
                walkthroughSkipDisplay,
                true
            ),
            _stylesheet_walkthrough_skip_size = parseFloatOrZero(walkthroughSkipSize),
            _stylesheet_walkthrough_skip_color = colorMapper.resolveColor(walkthroughSkipColor),
            _stylesheet_walkthrough_title_text_size = parseFloatOrZero(walkthroughTitleTextSize),
            _stylesheet_walkthrough_title_text_color = colorMapper.resolveColor(walkthroughTitleTextColor),
            _stylesheet_walkthrough_title_text_margin_top = resolveDimension(
                context,
                isRepeatedUse,
                walkthroughTitleTextMarginTop
            ),
            _stylesheet_walkthrough_register_button_color = colorMapper.resolveColor(
                walkthroughRegisterButtonColor
            ),
            _stylesheet_walkthrough_register_button_text_color = colorMapper.resolveColor(
                walkthroughRegisterButtonTextColor
            ),
            _stylesheet_walkthrough_register_button_text_size = parseFloatOrZero(
                walkthroughRegisterButtonTextSize
            ),
            _stylesheet_registration_top_color = colorMapper.resolveColor(registrationTopColor),
            _stylesheet_registration_bottom_color = colorMapper.resolveColor(registrationBottomColor),
            _stylesheet_registration_text_color = colorMapper.resolveColor(registrationTextColor),
            _stylesheet_redeem_button_color = colorMapper.resolveColor(redeemButtonColor),
            _footerImageHome = footerImages?.footer_image_home,
            _footerImageItem1 = footerImages?.footer_image_item1,
            _footerImageItem2 = footerImages?.footer_image_item2,
            _footerImageMenu = footerImages?.footer_image_menu,
            _banner_header_title_size = parseFloatOrZero(bannerHeaderTitleSize),
            _banner_header_title_color = colorMapper.resolveColor(bannerHeaderTitleColor),
            _action_sheet_title_size = parseFloatOrZero(actionSheetTitleSize),
            _action_sheet_title_color = colorMapper.resolveColor(actionSheetTitleColor),
            _banner_title_size = parseFloatOrZero(bannerTitleSize),
            _banner_title_color = colorMapper.resolveColor(bannerTitleColor),
            _banner_subtitle_size = parseFloatOrZero(bannerSubtitleSize),
            _banner_subtitle_color = colorMapper.resolveColor(bannerSubtitleColor),
            _progress_bar_background_color = colorMapper.resolveColor(progressBarBackgroundColor),
            _progress_bar_inactive_color = colorMapper.resolveColor(progressBarInactiveColor),
            _progress_bar_active_color = colorMapper.resolveColor(progressBarActiveColor),
            _stylesheet_home_banner_title_size = parseFloatOrZero(homeBannerTitleSize),
            _stylesheet_home_banner_text_size = parseFloatOrZero(homeBannerTextSize),
            _stylesheet_home_quick_link_text_size = parseFloatOrZero(homeQuickLinkTextSize),
            _stylesheet_home_quick_link_text_color = colorMapper.resolveColor(homeQuickLinkTextColor),
            _stylesheet_home_section_title_size = parseFloatOrZero(homeSectionTitleSize),
            _stylesheet_home_section_title_color = colorMapper.resolveColor(homeSectionTitleColor),
            _stylesheet_home_section_item_type_text_size = parseFloatOrZero(
                homeSectionItemTypeTextSize
            ),
            _stylesheet_home_section_item_title_text_size = parseFloatOrZero(
                homeSectionItemTitleTextSize
            ),
            _stylesheet_home_section_item_title_text_color = colorMapper.resolveColor(
                homeSectionItemTitleTextColor
            ),
            _stylesheet_home_section_item_date_text_size = parseFloatOrZero(
                homeSectionItemDateTextSize
            ),
            _stylesheet_home_card_item_corner_radius = resolveDimension(
                context,
                isRepeatedUse,
                homeCardItemCornerRadius
            ),
            _stylesheet_home_section_view_all_color = colorMapper.resolveColor(homeSectionViewAllColor),
            _stylesheet_home_section_item_view_all_text_size = parseFloatOrZero(
                homeSectionItemViewAllTextSize
            ),
            _stylesheet_quick_link_icon_color = colorMapper.resolveColor(quickLinkColour),
        )
    }

    /**
     * Compares all 216 raw fields one by one, with footerImages compared through its own equals,
     * and stops at the first difference. Because it compares text, "12" and "12.0" count as
     * different even though both convert to 12f. A field Gson left null also differs from one
     * holding any string.
     */
    override fun equals(other: Any?): Boolean {
        // Same reference means equal, without walking the fields.
        if (this === other) return true
        // A null argument or any other type fails this check and returns false before any field is
        // read.
        if (other !is ThemeModelResponseData) return false
        // Kotlin's == on nullable strings treats two nulls as equal, and a null as unequal to any
        // string.
        if (logoSmall != other.logoSmall) return false
        // The result here depends on ThemeModelResponseFooterImages.equals. A block filled later
        // by parseFooterImages changes the outcome of this comparison for the same instance.
        if (footerImages != other.footerImages) return false
        if (labelTextStyle != other.labelTextStyle) return false
        if (cardTitleTextStyle != other.cardTitleTextStyle) return false
        if (fontName != other.fontName) return false
        if (formLabelTextStyle != other.formLabelTextStyle) return false
        if (formInputTextStyle != other.formInputTextStyle) return false
        if (layoutTabsTextStyle != other.layoutTabsTextStyle) return false
        if (bigButtonTextStyle != other.bigButtonTextStyle) return false
        if (smallButtonTextStyle != other.smallButtonTextStyle) return false
        if (bottomNavHomeName != other.bottomNavHomeName) return false
        if (bottomNavHomeIcon != other.bottomNavHomeIcon) return false
        if (bottomNavMenuName != other.bottomNavMenuName) return false
        if (bottomNavMenuIcon != other.bottomNavMenuIcon) return false
        if (bottomNavConciergeName != other.bottomNavConciergeName) return false
        if (bottomNavConciergeIcon != other.bottomNavConciergeIcon) return false
        if (bottomNavCustomName1 != other.bottomNavCustomName1) return false
        if (bottomNavCustomIcon1 != other.bottomNavCustomIcon1) return false
        if (bottomNavCustomAction1 != other.bottomNavCustomAction1) return false
        if (bottomNavCustomName2 != other.bottomNavCustomName2) return false
        if (bottomNavCustomIcon2 != other.bottomNavCustomIcon2) return false
        if (bottomNavCustomAction2 != other.bottomNavCustomAction2) return false
        if (accordianTitleTextStyle != other.accordianTitleTextStyle) return false
        if (accordianItemTextStyle != other.accordianItemTextStyle) return false
        if (menuTextStyle != other.menuTextStyle) return false
        if (bannerTextStyle != other.bannerTextStyle) return false
        if (headerTextStyle != other.headerTextStyle) return false
        if (fabBigFontTextStyle != other.fabBigFontTextStyle) return false
        if (fabHomeTextStyle != other.fabHomeTextStyle) return false
        if (fabHomeText != other.fabHomeText) return false
        if (fabSplashImage != other.fabSplashImage) return false
        if (fabSmallFontTextStyle != other.fabSmallFontTextStyle) return false
        if (walkthroughBodyTextTransform != other.walkthroughBodyTextTransform) return false
        if (walkthroughBodyTextWeight != other.walkthroughBodyTextWeight) return false
        if (walkthroughBodyTextAlignment != other.walkthroughBodyTextAlignment) return false
        if (walkthroughTitleTextWeight != other.walkthroughTitleTextWeight) return false
        if (walkthroughTitleTextTransform != other.walkthroughTitleTextTransform) return false
        if (walkthroughTitleTextAlignment != other.walkthroughTitleTextAlignment) return false
        if (walkthroughRegisterButtonWeight != other.walkthroughRegisterButtonWeight) return false
        if (walkthroughRegisterButtonTransform != other.walkthroughRegisterButtonTransform) return false
        if (walkthroughSkipTransform != other.walkthroughSkipTransform) return false
        if (walkthroughTextStyle != other.walkthroughTextStyle) return false
        if (homeBannerTitleStyle != other.homeBannerTitleStyle) return false
        if (homeQuickLinkTextStyle != other.homeQuickLinkTextStyle) return false
        if (homeSectionTitleStyle != other.homeSectionTitleStyle) return false
        if (homeSectionItemTypeTextStyle != other.homeSectionItemTypeTextStyle) return false
        // Compared raw, so a null here and an explicit empty value are unequal, even though
        // orEmpty makes them the same in ThemeModel.
        if (logoLargeHeader != other.logoLargeHeader) return false
        if (mobilePositive != other.mobilePositive) return false
        if (mobileNegative != other.mobileNegative) return false
        // Compared on its own. A payload with mobileLight missing and one with mobileLight equal
        // to its mobileDark are unequal, even though their converted light colours come out the
        // same.
        if (mobileLight != other.mobileLight) return false
        if (mobileDark != other.mobileDark) return false
        // Two payloads sending "14" and "14.0" are unequal here, as are "abc" and a missing key,
        // though each pair converts to the same float.
        if (appTitleFontSize != other.appTitleFontSize) return false
        if (messageHeaderFontSize != other.messageHeaderFontSize) return false
        if (messageTextFontSize != other.messageTextFontSize) return false
        if (contentFontColour != other.contentFontColour) return false
        if (labelFontSize != other.labelFontSize) return false
        if (tenantLabelFontColor != other.tenantLabelFontColor) return false
        if (buildingLabelFontColor != other.buildingLabelFontColor) return false
        if (genericLabelFontColor != other.genericLabelFontColor) return false
        if (tenantBackgroundColor != other.tenantBackgroundColor) return false
        if (buildingBackgroundColor != other.buildingBackgroundColor) return false
        if (genericBackgroundColor != other.genericBackgroundColor) return false
        // Equality ignores isRepeatedUse and Context, which only matter during conversion. Equal
        // instances can still yield different dimension values when converted with different
        // arguments.
        if (labelBorderRadius != other.labelBorderRadius) return false
        if (labelLetterSpacing != other.labelLetterSpacing) return false
        if (cardTitleFontSize != other.cardTitleFontSize) return false
        if (cardSubtitleFontSize != other.cardSubtitleFontSize) return false
        if (cardTextFontSize != other.cardTextFontSize) return false
        if (cardImageHeight != other.cardImageHeight) return false
        if (cardBorderRadius != other.cardBorderRadius) return false
        if (cardBorderWidth != other.cardBorderWidth) return false
        if (cardBorderColor != other.cardBorderColor) return false
        if (cardPadding != other.cardPadding) return false
        if (cardTitleLetterSpacing != other.cardTitleLetterSpacing) return false
        if (cardSubtitleLetterSpacing != other.cardSubtitleLetterSpacing) return false
        if (smallButtonFontSize != other.smallButtonFontSize) return false
        if (smallButtonBorderRadius != other.smallButtonBorderRadius) return false
        if (smallButtonColor != other.smallButtonColor) return false
        if (smallButtonTextColor != other.smallButtonTextColor) return false
        if (smallButtonPadding != other.smallButtonPadding) return false
        if (smallButtonLetterSpacing != other.smallButtonLetterSpacing) return false
        if (bigButtonFontSize != other.bigButtonFontSize) return false
        if (bigButtonBorderRadius != other.bigButtonBorderRadius) return false
        if (bigButtonColor != other.bigButtonColor) return false
        if (bigButtonTextColor != other.bigButtonTextColor) return false
        if (bigButtonPadding != other.bigButtonPadding) return false
        if (bigButtonLetterSpacing != other.bigButtonLetterSpacing) return false
        if (appContainerMarginTop != other.appContainerMarginTop) return false
        if (appContainerMarginBottom != other.appContainerMarginBottom) return false
        if (appContainerMarginSide != other.appContainerMarginSide) return false
        if (notificationFontColor != other.notificationFontColor) return false
        if (notificationBackgroundColor != other.notificationBackgroundColor) return false
        if (notificationFontSize != other.notificationFontSize) return false
        if (menuFontSize != other.menuFontSize) return false
        if (menuIconSize != other.menuIconSize) return false
        if (mainAppMenuTextColour != other.mainAppMenuTextColour) return false
        if (footerAppMenuIconColor != other.footerAppMenuIconColor) return false
        if (footerAppMenuTextColor != other.footerAppMenuTextColor) return false
        if (accordianContainerBorderRadius != other.accordianContainerBorderRadius) return false
        if (accordianContainerBorderWidth != other.accordianContainerBorderWidth) return false
        if (accordianContainerBorderColor != other.accordianContainerBorderColor) return false
        if (accordianTitleLetterSpacing != other.accordianTitleLetterSpacing) return false
        if (accordianHeaderHeight != other.accordianHeaderHeight) return false
        if (accordianItemLetterSpacing != other.accordianItemLetterSpacing) return false
        if (accordianPadding != other.accordianPadding) return false
        if (accordianBorderRadius != other.accordianBorderRadius) return false
        if (accordianFontSize != other.accordianFontSize) return false
        if (accordianItemFontSize != other.accordianItemFontSize) return false
        if (buildingInfoBannerImageHeight != other.buildingInfoBannerImageHeight) return false
        if (buildingDirectoryLogoHeight != other.buildingDirectoryLogoHeight) return false
        if (menuBackgroundColor1 != other.menuBackgroundColor1) return false
        if (menuBackgroundColor2 != other.menuBackgroundColor2) return false
        if (menuLetterSpacing != other.menuLetterSpacing) return false
        if (menuBorderWidth != other.menuBorderWidth) return false
        if (menuBorderColor != other.menuBorderColor) return false
        if (menuIconColour != other.menuIconColour) return false
        if (bottomMenuBackgroundColor != other.bottomMenuBackgroundColor) return false
        if (bannerFontSize != other.bannerFontSize) return false
        if (bannerLetterSpacing != other.bannerLetterSpacing) return false
        if (bannerBorderWidth != other.bannerBorderWidth) return false
        if (bannerBorderRadius != other.bannerBorderRadius) return false
        if (bannerImageHeight != other.bannerImageHeight) return false
        if (bannerHeight != other.bannerHeight) return false
        if (bannerWidthPercent != other.bannerWidthPercent) return false
        if (bannerSidePadding != other.bannerSidePadding) return false
        if (bannerBorderColor != other.bannerBorderColor) return false
        if (bannerBackgroundColor != other.bannerBackgroundColor) return false
        if (bannerTextColor != other.bannerTextColor) return false
        if (formLabelFontSize != other.formLabelFontSize) return false
        if (formLabelFontColor != other.formLabelFontColor) return false
        if (formLabelLetterSpacing != other.formLabelLetterSpacing) return false
        if (formInputFontSize != other.formInputFontSize) return false
        if (formInputLetterSpacing != other.formInputLetterSpacing) return false
        if (formInputBorderRadius != other.formInputBorderRadius) return false
        // A missing colour and one that resolveColor maps to null are unequal here, though both
        // become Color.WHITE on conversion.
        if (formInputBackgroundColor != other.formInputBackgroundColor) return false
        if (formInputBorderWidth != other.formInputBorderWidth) return false
        if (formInputFontColor != other.formInputFontColor) return false
        if (toggleHeight != other.toggleHeight) return false
        if (toggleOnColor != other.toggleOnColor) return false
        if (toggleOffColor != other.toggleOffColor) return false
        if (tsrBigFontSize != other.tsrBigFontSize) return false
        if (tsrSmallFontSize != other.tsrSmallFontSize) return false
        if (registrationBigFontSize != other.registrationBigFontSize) return false
        if (registrationInputFontSize != other.registrationInputFontSize) return false
        if (registrationSmallFontSize != other.registrationSmallFontSize) return false
        if (appBackgroundColor != other.appBackgroundColor) return false
        if (headerColour != other.headerColour) return false
        if (headerElementColour != other.headerElementColour) return false
        // Raw comparison, so "true" and "TRUE" are unequal here although parseBooleanOrDefault
        // reads both as true.
        if (headerIsLight != other.headerIsLight) return false
        if (headerFontSize != other.headerFontSize) return false
        if (headerLetterSpacing != other.headerLetterSpacing) return false
        if (fabSmallFontSize != other.fabSmallFontSize) return false
        if (fabBigFontSize != other.fabBigFontSize) return false
        if (fabSmallLetterSpacing != other.fabSmallLetterSpacing) return false
        if (fabBigLetterSpacing != other.fabBigLetterSpacing) return false
        if (fabHomeFontSize != other.fabHomeFontSize) return false
        if (fabHomeFontColor != other.fabHomeFontColor) return false
        if (fabHomeSmallFontSize != other.fabHomeSmallFontSize) return false
        if (fabHomeLetterSpacing != other.fabHomeLetterSpacing) return false
        if (fabControlDimension != other.fabControlDimension) return false
        if (fabMenuImageDimension != other.fabMenuImageDimension) return false
        if (fabMenuImageBorderWidth != other.fabMenuImageBorderWidth) return false
        if (fabMenuImageBorderRadius != other.fabMenuImageBorderRadius) return false
        if (fabMenuImageBorderColor != other.fabMenuImageBorderColor) return false
        if (checkboxOnColor != other.checkboxOnColor) return false
        if (checkboxOffColor != other.checkboxOffColor) return false
        if (checkboxBorderWidth != other.checkboxBorderWidth) return false
        if (checkboxBorderColor != other.checkboxBorderColor) return false
        if (radioOnColor != other.radioOnColor) return false
        if (radioOffColor != other.radioOffColor) return false
        if (radioCircleWidth != other.radioCircleWidth) return false
        if (radioCircleColor != other.radioCircleColor) return false
        if (listFontSize != other.listFontSize) return false
        if (listSeparatorLineColor != other.listSeparatorLineColor) return false
        if (listHeight != other.listHeight) return false
        if (walkthroughBodyTextSize != other.walkthroughBodyTextSize) return false
        if (walkthroughBodyTextColor != other.walkthroughBodyTextColor) return false
        if (walkthroughBodyTextMarginTop != other.walkthroughBodyTextMarginTop) return false
        // A missing key and an explicit "true" differ here, yet both convert to true.
        if (walkthroughIconDisplay != other.walkthroughIconDisplay) return false
        if (walkthroughSkipDisplay != other.walkthroughSkipDisplay) return false
        if (walkthroughSkipSize != other.walkthroughSkipSize) return false
        if (walkthroughSkipColor != other.walkthroughSkipColor) return false
        if (walkthroughTitleTextSize != other.walkthroughTitleTextSize) return false
        if (walkthroughTitleTextColor != other.walkthroughTitleTextColor) return false
        if (walkthroughTitleTextMarginTop != other.walkthroughTitleTextMarginTop) return false
        if (walkthroughRegisterButtonColor != other.walkthroughRegisterButtonColor) return false
        if (walkthroughRegisterButtonTextColor != other.walkthroughRegisterButtonTextColor) return false
        if (walkthroughRegisterButtonTextSize != other.walkthroughRegisterButtonTextSize) return false
        if (registrationTopColor != other.registrationTopColor) return false
        if (registrationBottomColor != other.registrationBottomColor) return false
        if (registrationTextColor != other.registrationTextColor) return false
        if (redeemButtonColor != other.redeemButtonColor) return false
        if (bannerHeaderTitleSize != other.bannerHeaderTitleSize) return false
        if (bannerHeaderTitleColor != other.bannerHeaderTitleColor) return false
        if (actionSheetTitleSize != other.actionSheetTitleSize) return false
        if (actionSheetTitleColor != other.actionSheetTitleColor) return false
        if (bannerTitleSize != other.bannerTitleSize) return false
        if (bannerTitleColor != other.bannerTitleColor) return false
        if (bannerSubtitleSize != other.bannerSubtitleSize) return false
        if (bannerSubtitleColor != other.bannerSubtitleColor) return false
        if (progressBarBackgroundColor != other.progressBarBackgroundColor) return false
        if (progressBarInactiveColor != other.progressBarInactiveColor) return false
        if (progressBarActiveColor != other.progressBarActiveColor) return false
        if (homeBannerTitleSize != other.homeBannerTitleSize) return false
        if (homeBannerTextSize != other.homeBannerTextSize) return false
        if (homeQuickLinkTextSize != other.homeQuickLinkTextSize) return false
        if (homeQuickLinkTextColor != other.homeQuickLinkTextColor) return false
        if (homeSectionTitleSize != other.homeSectionTitleSize) return false
        if (homeSectionTitleColor != other.homeSectionTitleColor) return false
        if (homeSectionItemTypeTextSize != other.homeSectionItemTypeTextSize) return false
        if (homeSectionItemTitleTextSize != other.homeSectionItemTitleTextSize) return false
        if (homeSectionItemTitleTextColor != other.homeSectionItemTitleTextColor) return false
        if (homeSectionItemDateTextSize != other.homeSectionItemDateTextSize) return false
        if (homeCardItemCornerRadius != other.homeCardItemCornerRadius) return false
        if (homeSectionViewAllColor != other.homeSectionViewAllColor) return false
        if (homeSectionItemViewAllTextSize != other.homeSectionItemViewAllTextSize) return false
        // The final check. Reaching the return below means every one of the 216 fields matched.
        if (quickLinkColour != other.quickLinkColour) return false
        return true
    }

    /**
     * Folds the same 216 fields in the same order as equals, so equal instances hash equally. Each
     * step computes result = 31 * result + h, with h = 0 for null, and Int arithmetic wraps on
     * overflow. For example, if logoSmall hashes to 97 and footerImages is null, the second step
     * gives 31 * 97 + 0 = 3007. The fields are var, and parseFooterImages can change footerImages
     * afterwards, so an instance stored in a hash-based set before that call may no longer be
     * found.
     */
    override fun hashCode(): Int {
        // The first field seeds the result directly instead of starting from a constant, and a
        // null logoSmall seeds it with 0.
        var result = logoSmall?.hashCode() ?: 0
        // Depends on ThemeModelResponseFooterImages.hashCode, so a change to how that class hashes
        // changes every hash of this class as well.
        result = 31 * result + (footerImages?.hashCode() ?: 0)
        result = 31 * result + (labelTextStyle?.hashCode() ?: 0)
        result = 31 * result + (cardTitleTextStyle?.hashCode() ?: 0)
        result = 31 * result + (fontName?.hashCode() ?: 0)
        result = 31 * result + (formLabelTextStyle?.hashCode() ?: 0)
        result = 31 * result + (formInputTextStyle?.hashCode() ?: 0)
        result = 31 * result + (layoutTabsTextStyle?.hashCode() ?: 0)
        result = 31 * result + (bigButtonTextStyle?.hashCode() ?: 0)
        result = 31 * result + (smallButtonTextStyle?.hashCode() ?: 0)
        result = 31 * result + (bottomNavHomeName?.hashCode() ?: 0)
        result = 31 * result + (bottomNavHomeIcon?.hashCode() ?: 0)
        result = 31 * result + (bottomNavMenuName?.hashCode() ?: 0)
        result = 31 * result + (bottomNavMenuIcon?.hashCode() ?: 0)
        result = 31 * result + (bottomNavConciergeName?.hashCode() ?: 0)
        result = 31 * result + (bottomNavConciergeIcon?.hashCode() ?: 0)
        result = 31 * result + (bottomNavCustomName1?.hashCode() ?: 0)
        result = 31 * result + (bottomNavCustomIcon1?.hashCode() ?: 0)
        result = 31 * result + (bottomNavCustomAction1?.hashCode() ?: 0)
        result = 31 * result + (bottomNavCustomName2?.hashCode() ?: 0)
        result = 31 * result + (bottomNavCustomIcon2?.hashCode() ?: 0)
        result = 31 * result + (bottomNavCustomAction2?.hashCode() ?: 0)
        result = 31 * result + (accordianTitleTextStyle?.hashCode() ?: 0)
        result = 31 * result + (accordianItemTextStyle?.hashCode() ?: 0)
        result = 31 * result + (menuTextStyle?.hashCode() ?: 0)
        result = 31 * result + (bannerTextStyle?.hashCode() ?: 0)
        result = 31 * result + (headerTextStyle?.hashCode() ?: 0)
        result = 31 * result + (fabBigFontTextStyle?.hashCode() ?: 0)
        result = 31 * result + (fabHomeTextStyle?.hashCode() ?: 0)
        result = 31 * result + (fabHomeText?.hashCode() ?: 0)
        result = 31 * result + (fabSplashImage?.hashCode() ?: 0)
        result = 31 * result + (fabSmallFontTextStyle?.hashCode() ?: 0)
        result = 31 * result + (walkthroughBodyTextTransform?.hashCode() ?: 0)
        result = 31 * result + (walkthroughBodyTextWeight?.hashCode() ?: 0)
        result = 31 * result + (walkthroughBodyTextAlignment?.hashCode() ?: 0)
        result = 31 * result + (walkthroughTitleTextWeight?.hashCode() ?: 0)
        result = 31 * result + (walkthroughTitleTextTransform?.hashCode() ?: 0)
        result = 31 * result + (walkthroughTitleTextAlignment?.hashCode() ?: 0)
        result = 31 * result + (walkthroughRegisterButtonWeight?.hashCode() ?: 0)
        result = 31 * result + (walkthroughRegisterButtonTransform?.hashCode() ?: 0)
        result = 31 * result + (walkthroughSkipTransform?.hashCode() ?: 0)
        result = 31 * result + (walkthroughTextStyle?.hashCode() ?: 0)
        result = 31 * result + (homeBannerTitleStyle?.hashCode() ?: 0)
        result = 31 * result + (homeQuickLinkTextStyle?.hashCode() ?: 0)
        result = 31 * result + (homeSectionTitleStyle?.hashCode() ?: 0)
        result = 31 * result + (homeSectionItemTypeTextStyle?.hashCode() ?: 0)
        result = 31 * result + (logoLargeHeader?.hashCode() ?: 0)
        result = 31 * result + (mobilePositive?.hashCode() ?: 0)
        result = 31 * result + (mobileNegative?.hashCode() ?: 0)
        result = 31 * result + (mobileLight?.hashCode() ?: 0)
        result = 31 * result + (mobileDark?.hashCode() ?: 0)
        result = 31 * result + (appTitleFontSize?.hashCode() ?: 0)
        result = 31 * result + (messageHeaderFontSize?.hashCode() ?: 0)
        result = 31 * result + (messageTextFontSize?.hashCode() ?: 0)
        result = 31 * result + (contentFontColour?.hashCode() ?: 0)
        result = 31 * result + (labelFontSize?.hashCode() ?: 0)
        result = 31 * result + (tenantLabelFontColor?.hashCode() ?: 0)
        result = 31 * result + (buildingLabelFontColor?.hashCode() ?: 0)
        result = 31 * result + (genericLabelFontColor?.hashCode() ?: 0)
        result = 31 * result + (tenantBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (buildingBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (genericBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (labelBorderRadius?.hashCode() ?: 0)
        result = 31 * result + (labelLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (cardTitleFontSize?.hashCode() ?: 0)
        result = 31 * result + (cardSubtitleFontSize?.hashCode() ?: 0)
        result = 31 * result + (cardTextFontSize?.hashCode() ?: 0)
        result = 31 * result + (cardImageHeight?.hashCode() ?: 0)
        result = 31 * result + (cardBorderRadius?.hashCode() ?: 0)
        result = 31 * result + (cardBorderWidth?.hashCode() ?: 0)
        result = 31 * result + (cardBorderColor?.hashCode() ?: 0)
        result = 31 * result + (cardPadding?.hashCode() ?: 0)
        result = 31 * result + (cardTitleLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (cardSubtitleLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (smallButtonFontSize?.hashCode() ?: 0)
        result = 31 * result + (smallButtonBorderRadius?.hashCode() ?: 0)
        result = 31 * result + (smallButtonColor?.hashCode() ?: 0)
        result = 31 * result + (smallButtonTextColor?.hashCode() ?: 0)
        result = 31 * result + (smallButtonPadding?.hashCode() ?: 0)
        result = 31 * result + (smallButtonLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (bigButtonFontSize?.hashCode() ?: 0)
        result = 31 * result + (bigButtonBorderRadius?.hashCode() ?: 0)
        result = 31 * result + (bigButtonColor?.hashCode() ?: 0)
        result = 31 * result + (bigButtonTextColor?.hashCode() ?: 0)
        result = 31 * result + (bigButtonPadding?.hashCode() ?: 0)
        result = 31 * result + (bigButtonLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (appContainerMarginTop?.hashCode() ?: 0)
        result = 31 * result + (appContainerMarginBottom?.hashCode() ?: 0)
        result = 31 * result + (appContainerMarginSide?.hashCode() ?: 0)
        result = 31 * result + (notificationFontColor?.hashCode() ?: 0)
        result = 31 * result + (notificationBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (notificationFontSize?.hashCode() ?: 0)
        result = 31 * result + (menuFontSize?.hashCode() ?: 0)
        result = 31 * result + (menuIconSize?.hashCode() ?: 0)
        result = 31 * result + (mainAppMenuTextColour?.hashCode() ?: 0)
        result = 31 * result + (footerAppMenuIconColor?.hashCode() ?: 0)
        result = 31 * result + (footerAppMenuTextColor?.hashCode() ?: 0)
        result = 31 * result + (accordianContainerBorderRadius?.hashCode() ?: 0)
        result = 31 * result + (accordianContainerBorderWidth?.hashCode() ?: 0)
        result = 31 * result + (accordianContainerBorderColor?.hashCode() ?: 0)
        result = 31 * result + (accordianTitleLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (accordianHeaderHeight?.hashCode() ?: 0)
        result = 31 * result + (accordianItemLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (accordianPadding?.hashCode() ?: 0)
        result = 31 * result + (accordianBorderRadius?.hashCode() ?: 0)
        result = 31 * result + (accordianFontSize?.hashCode() ?: 0)
        result = 31 * result + (accordianItemFontSize?.hashCode() ?: 0)
        result = 31 * result + (buildingInfoBannerImageHeight?.hashCode() ?: 0)
        result = 31 * result + (buildingDirectoryLogoHeight?.hashCode() ?: 0)
        result = 31 * result + (menuBackgroundColor1?.hashCode() ?: 0)
        result = 31 * result + (menuBackgroundColor2?.hashCode() ?: 0)
        result = 31 * result + (menuLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (menuBorderWidth?.hashCode() ?: 0)
        result = 31 * result + (menuBorderColor?.hashCode() ?: 0)
        result = 31 * result + (menuIconColour?.hashCode() ?: 0)
        result = 31 * result + (bottomMenuBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (bannerFontSize?.hashCode() ?: 0)
        result = 31 * result + (bannerLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (bannerBorderWidth?.hashCode() ?: 0)
        result = 31 * result + (bannerBorderRadius?.hashCode() ?: 0)
        result = 31 * result + (bannerImageHeight?.hashCode() ?: 0)
        result = 31 * result + (bannerHeight?.hashCode() ?: 0)
        result = 31 * result + (bannerWidthPercent?.hashCode() ?: 0)
        result = 31 * result + (bannerSidePadding?.hashCode() ?: 0)
        result = 31 * result + (bannerBorderColor?.hashCode() ?: 0)
        result = 31 * result + (bannerBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (bannerTextColor?.hashCode() ?: 0)
        result = 31 * result + (formLabelFontSize?.hashCode() ?: 0)
        result = 31 * result + (formLabelFontColor?.hashCode() ?: 0)
        result = 31 * result + (formLabelLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (formInputFontSize?.hashCode() ?: 0)
        result = 31 * result + (formInputLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (formInputBorderRadius?.hashCode() ?: 0)
        result = 31 * result + (formInputBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (formInputBorderWidth?.hashCode() ?: 0)
        result = 31 * result + (formInputFontColor?.hashCode() ?: 0)
        result = 31 * result + (toggleHeight?.hashCode() ?: 0)
        result = 31 * result + (toggleOnColor?.hashCode() ?: 0)
        result = 31 * result + (toggleOffColor?.hashCode() ?: 0)
        result = 31 * result + (tsrBigFontSize?.hashCode() ?: 0)
        result = 31 * result + (tsrSmallFontSize?.hashCode() ?: 0)
        result = 31 * result + (registrationBigFontSize?.hashCode() ?: 0)
        result = 31 * result + (registrationInputFontSize?.hashCode() ?: 0)
        result = 31 * result + (registrationSmallFontSize?.hashCode() ?: 0)
        result = 31 * result + (appBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (headerColour?.hashCode() ?: 0)
        result = 31 * result + (headerElementColour?.hashCode() ?: 0)
        // Hashes the raw text, so "True" and "true" usually give different hashes, consistent with
        // equals treating them as different.
        result = 31 * result + (headerIsLight?.hashCode() ?: 0)
        result = 31 * result + (headerFontSize?.hashCode() ?: 0)
        result = 31 * result + (headerLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (fabSmallFontSize?.hashCode() ?: 0)
        result = 31 * result + (fabBigFontSize?.hashCode() ?: 0)
        result = 31 * result + (fabSmallLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (fabBigLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (fabHomeFontSize?.hashCode() ?: 0)
        result = 31 * result + (fabHomeFontColor?.hashCode() ?: 0)
        result = 31 * result + (fabHomeSmallFontSize?.hashCode() ?: 0)
        result = 31 * result + (fabHomeLetterSpacing?.hashCode() ?: 0)
        result = 31 * result + (fabControlDimension?.hashCode() ?: 0)
        result = 31 * result + (fabMenuImageDimension?.hashCode() ?: 0)
        result = 31 * result + (fabMenuImageBorderWidth?.hashCode() ?: 0)
        result = 31 * result + (fabMenuImageBorderRadius?.hashCode() ?: 0)
        result = 31 * result + (fabMenuImageBorderColor?.hashCode() ?: 0)
        result = 31 * result + (checkboxOnColor?.hashCode() ?: 0)
        result = 31 * result + (checkboxOffColor?.hashCode() ?: 0)
        result = 31 * result + (checkboxBorderWidth?.hashCode() ?: 0)
        result = 31 * result + (checkboxBorderColor?.hashCode() ?: 0)
        result = 31 * result + (radioOnColor?.hashCode() ?: 0)
        result = 31 * result + (radioOffColor?.hashCode() ?: 0)
        result = 31 * result + (radioCircleWidth?.hashCode() ?: 0)
        result = 31 * result + (radioCircleColor?.hashCode() ?: 0)
        result = 31 * result + (listFontSize?.hashCode() ?: 0)
        result = 31 * result + (listSeparatorLineColor?.hashCode() ?: 0)
        result = 31 * result + (listHeight?.hashCode() ?: 0)
        result = 31 * result + (walkthroughBodyTextSize?.hashCode() ?: 0)
        result = 31 * result + (walkthroughBodyTextColor?.hashCode() ?: 0)
        result = 31 * result + (walkthroughBodyTextMarginTop?.hashCode() ?: 0)
        result = 31 * result + (walkthroughIconDisplay?.hashCode() ?: 0)
        result = 31 * result + (walkthroughSkipDisplay?.hashCode() ?: 0)
        result = 31 * result + (walkthroughSkipSize?.hashCode() ?: 0)
        result = 31 * result + (walkthroughSkipColor?.hashCode() ?: 0)
        result = 31 * result + (walkthroughTitleTextSize?.hashCode() ?: 0)
        result = 31 * result + (walkthroughTitleTextColor?.hashCode() ?: 0)
        result = 31 * result + (walkthroughTitleTextMarginTop?.hashCode() ?: 0)
        result = 31 * result + (walkthroughRegisterButtonColor?.hashCode() ?: 0)
        result = 31 * result + (walkthroughRegisterButtonTextColor?.hashCode() ?: 0)
        result = 31 * result + (walkthroughRegisterButtonTextSize?.hashCode() ?: 0)
        result = 31 * result + (registrationTopColor?.hashCode() ?: 0)
        result = 31 * result + (registrationBottomColor?.hashCode() ?: 0)
        result = 31 * result + (registrationTextColor?.hashCode() ?: 0)
        result = 31 * result + (redeemButtonColor?.hashCode() ?: 0)
        result = 31 * result + (bannerHeaderTitleSize?.hashCode() ?: 0)
        result = 31 * result + (bannerHeaderTitleColor?.hashCode() ?: 0)
        result = 31 * result + (actionSheetTitleSize?.hashCode() ?: 0)
        result = 31 * result + (actionSheetTitleColor?.hashCode() ?: 0)
        result = 31 * result + (bannerTitleSize?.hashCode() ?: 0)
        result = 31 * result + (bannerTitleColor?.hashCode() ?: 0)
        result = 31 * result + (bannerSubtitleSize?.hashCode() ?: 0)
        result = 31 * result + (bannerSubtitleColor?.hashCode() ?: 0)
        result = 31 * result + (progressBarBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (progressBarInactiveColor?.hashCode() ?: 0)
        result = 31 * result + (progressBarActiveColor?.hashCode() ?: 0)
        result = 31 * result + (homeBannerTitleSize?.hashCode() ?: 0)
        result = 31 * result + (homeBannerTextSize?.hashCode() ?: 0)
        result = 31 * result + (homeQuickLinkTextSize?.hashCode() ?: 0)
        result = 31 * result + (homeQuickLinkTextColor?.hashCode() ?: 0)
        result = 31 * result + (homeSectionTitleSize?.hashCode() ?: 0)
        result = 31 * result + (homeSectionTitleColor?.hashCode() ?: 0)
        result = 31 * result + (homeSectionItemTypeTextSize?.hashCode() ?: 0)
        result = 31 * result + (homeSectionItemTitleTextSize?.hashCode() ?: 0)
        result = 31 * result + (homeSectionItemTitleTextColor?.hashCode() ?: 0)
        result = 31 * result + (homeSectionItemDateTextSize?.hashCode() ?: 0)
        result = 31 * result + (homeCardItemCornerRadius?.hashCode() ?: 0)
        result = 31 * result + (homeSectionViewAllColor?.hashCode() ?: 0)
        result = 31 * result + (homeSectionItemViewAllTextSize?.hashCode() ?: 0)
        result = 31 * result + (quickLinkColour?.hashCode() ?: 0)
        // The result can be negative after wrapping, which is valid for hashCode.
        return result
    }

    /**
     * Lists the raw strings, not converted values, and prints footerImages through its own
     * toString. The labels mix naming schemes. Some are JSON keys with the stylesheet prefix
     * dropped (label_text_style), some are full keys (stylesheet_fab_home_text), and some are
     * underscore names such as _stylesheet_header_background for headerColour. Searching log
     * output for a JSON key can therefore miss a field.
     */
    override fun toString(): String {
        // Built by concatenating constant pieces with string templates. A null field prints as the
        // word null, so a missing key and a literal null string look the same in the output.
        return "ThemeModelResponseData(" +
                "logoSmall=$logoSmall, " +
                "footerImages=$footerImages, " +
                "label_text_style=$labelTextStyle, " +
                "card_title_text_style=$cardTitleTextStyle, " +
                "stylesheet_font_name=$fontName, " +
                "form_label_text_style=$formLabelTextStyle, " +
                "form_input_text_style=$formInputTextStyle, " +
                "layout_tabs_text_style=$layoutTabsTextStyle, " +
                "button_big_text_style=$bigButtonTextStyle, " +
                "button_small_text_style=$smallButtonTextStyle, " +
                "bottom_navigation_home_name=$bottomNavHomeName, " +
                "bottom_navigation_home_icon=$bottomNavHomeIcon, " +
                "bottom_navigation_menu_name=$bottomNavMenuName, " +
                "bottom_navigation_menu_icon=$bottomNavMenuIcon, " +
                "bottom_navigation_concierge_name=$bottomNavConciergeName, " +
                "bottom_navigation_concierge_icon=$bottomNavConciergeIcon, " +
                "bottom_navigation_custom_name_1=$bottomNavCustomName1, " +
                "bottom_navigation_custom_icon_1=$bottomNavCustomIcon1, " +
                "bottom_navigation_custom_action_1=$bottomNavCustomAction1, " +
                "bottom_navigation_custom_name_2=$bottomNavCustomName2, " +
                "bottom_navigation_custom_icon_2=$bottomNavCustomIcon2, " +
                "bottom_navigation_custom_action_2=$bottomNavCustomAction2, " +
                "accordian_title_text_style=$accordianTitleTextStyle, " +
                "accordian_item_text_style=$accordianItemTextStyle, " +
                "menu_text_style=$menuTextStyle, " +
                "banner_text_style=$bannerTextStyle, " +
                "header_text_style=$headerTextStyle, " +
                "stylesheet_fab_font_style_big_text_style=$fabBigFontTextStyle, " +
                "stylesheet_fab_home_text_style=$fabHomeTextStyle, " +
                "stylesheet_fab_home_text=$fabHomeText, " +
                "stylesheet_fab_splash_image=$fabSplashImage, " +
                "stylesheet_fab_font_style_small_text_style=$fabSmallFontTextStyle, " +
                "stylesheet_walkthrough_body_text_transform=$walkthroughBodyTextTransform, " +
                "stylesheet_walkthrough_body_text_weight=$walkthroughBodyTextWeight, " +
                "stylesheet_walkthrough_body_text_alignment=$walkthroughBodyTextAlignment, " +
                "stylesheet_walkthrough_title_text_weight=$walkthroughTitleTextWeight, " +
                "stylesheet_walkthrough_title_text_transform=$walkthroughTitleTextTransform, " +
                "stylesheet_walkthrough_title_text_alignment=$walkthroughTitleTextAlignment, " +
                "stylesheet_walkthrough_register_button_weight=$walkthroughRegisterButtonWeight, " +
                "stylesheet_walkthrough_register_button_transform=$walkthroughRegisterButtonTransform, " +
                "stylesheet_walkthrough_skip_transform=$walkthroughSkipTransform, " +
                "stylesheet_walkthrough_text_style=$walkthroughTextStyle, " +
                "stylesheet_home_banner_title_style=$homeBannerTitleStyle, " +
                "stylesheet_home_quick_link_text_style=$homeQuickLinkTextStyle, " +
                "stylesheet_home_section_title_style=$homeSectionTitleStyle, " +
                "stylesheet_home_section_item_type_text_style=$homeSectionItemTypeTextStyle, " +
                "_logoLargeHeader=$logoLargeHeader, " +
                "_mobilePositive=$mobilePositive, " +
                "_mobileNegative=$mobileNegative, " +
                "_mobileLight=$mobileLight, " +
                "_mobileDark=$mobileDark, " +
                "_stylesheet_font_size_app_title=$appTitleFontSize, " +
                "_stylesheet_font_size_message_header=$messageHeaderFontSize, " +
                "_stylesheet_font_size_message_text=$messageTextFontSize, " +
                "_stylesheet_content_font_colour=$contentFontColour, " +
                "_stylesheet_font_size_label=$labelFontSize, " +
                "_stylesheet_font_color_label_tenant=$tenantLabelFontColor, " +
                "_stylesheet_font_color_label_building=$buildingLabelFontColor, " +
                "_font_color_label_generic=$genericLabelFontColor, " +
                "_background_color_tenant=$tenantBackgroundColor, " +
                "_background_color_building=$buildingBackgroundColor, " +
                "_background_color_generic=$genericBackgroundColor, " +
                "_stylesheet_label_border_radius=$labelBorderRadius, " +
                "_label_letter_spacing=$labelLetterSpacing, " +
                "_stylesheet_font_size_card_title=$cardTitleFontSize, " +
                "_stylesheet_font_size_card_subtitle=$cardSubtitleFontSize, " +
                "_stylesheet_font_size_card_text=$cardTextFontSize, " +
                "_stylesheet_card_image_height=$cardImageHeight, " +
                "_border_radius_card=$cardBorderRadius, " +
                "_border_width_card=$cardBorderWidth, " +
                "_border_color_card=$cardBorderColor, " +
                "_card_padding=$cardPadding, " +
                "_card_title_letter_spacing=$cardTitleLetterSpacing, " +
                "_card_subtitle_letter_spacing=$cardSubtitleLetterSpacing, " +
                "_stylesheet_button_small_font_size=$smallButtonFontSize, " +
                "_stylesheet_button_small_border_radius=$smallButtonBorderRadius, " +
                "_button_small_color=$smallButtonColor, " +
                "_button_small_text_color=$smallButtonTextColor, " +
                "_button_small_padding=$smallButtonPadding, " +
                "_button_small_letter_spacing=$smallButtonLetterSpacing, " +
                "_stylesheet_button_big_font_size=$bigButtonFontSize, " +
                "_stylesheet_button_big_border_radius=$bigButtonBorderRadius, " +
                "_button_big_color=$bigButtonColor, " +
                "_button_big_text_color=$bigButtonTextColor, " +
                "_button_big_padding=$bigButtonPadding, " +
                "_button_big_letter_spacing=$bigButtonLetterSpacing, " +
                "_stylesheet_app_container_margin_top=$appContainerMarginTop, " +
                "_stylesheet_app_container_margin_bottom=$appContainerMarginBottom, " +
                "_stylesheet_app_container_margin_side=$appContainerMarginSide, " +
                "_stylesheet_font_color_notification=$notificationFontColor, " +
                "_stylesheet_background_color_notification=$notificationBackgroundColor, " +
                "_stylesheet_font_size_notification=$notificationFontSize, " +
                "_stylesheet_font_size_menu=$menuFontSize, " +
                "_stylesheet_icon_size_menu=$menuIconSize, " +
                "_main_app_menu_text_color=$mainAppMenuTextColour, " +
                "_footer_appmenu_icon_color=$footerAppMenuIconColor, " +
                "_footer_appmenu_text_color=$footerAppMenuTextColor, " +
                "_accordian_container_border_radius=$accordianContainerBorderRadius, " +
                "_accordian_container_border_width=$accordianContainerBorderWidth, " +
                "_accordian_container_border_color=$accordianContainerBorderColor, " +
                "_accordian_title_letter_spacing=$accordianTitleLetterSpacing, " +
                "_accordian_header_height=$accordianHeaderHeight, " +
                "_accordian_item_letter_spacing=$accordianItemLetterSpacing, " +
                "_accordian_padding=$accordianPadding, " +
                "_border_radius_accordian=$accordianBorderRadius, " +
                "_stylesheet_font_size_accordian=$accordianFontSize, " +
                "_stylesheet_font_size_accordian_item=$accordianItemFontSize, " +
                "_building_info_banner_image_height=$buildingInfoBannerImageHeight, " +
                "_building_directory_logo_height=$buildingDirectoryLogoHeight, " +
                "_menu_background_color_1=$menuBackgroundColor1, " +
                "_menu_background_color_2=$menuBackgroundColor2, " +
                "_menu_letter_spacing=$menuLetterSpacing, " +
                "_menu_border_width=$menuBorderWidth, " +
                "_menu_border_color=$menuBorderColor, " +
                "_menu_icon_colour=$menuIconColour, " +
                "_bottom_menu_background_color=$bottomMenuBackgroundColor, " +
                "_stylesheet_font_size_banner=$bannerFontSize, " +
                "_banner_letter_spacing=$bannerLetterSpacing, " +
                "_banner_border_width=$bannerBorderWidth, " +
                "_banner_border_radius=$bannerBorderRadius, " +
                "_banner_image_height=$bannerImageHeight, " +
                "_banner_height=$bannerHeight, " +
                "_banner_width_percent=$bannerWidthPercent, " +
                "_banner_side_padding=$bannerSidePadding, " +
                "_banner_border_color=$bannerBorderColor, " +
                "_banner_background_color=$bannerBackgroundColor, " +
                "_banner_text_color=$bannerTextColor, " +
                "_form_label_font_size=$formLabelFontSize, " +
                "_form_label_font_color=$formLabelFontColor, " +
                "_form_label_letter_spacing=$formLabelLetterSpacing, " +
                "_form_input_font_size=$formInputFontSize, " +
                "_form_input_letter_spacing=$formInputLetterSpacing, " +
                "_form_input_border_radius=$formInputBorderRadius, " +
                "_form_input_background_color=$formInputBackgroundColor, " +
                "_form_input_border_width=$formInputBorderWidth, " +
                "_form_input_font_color=$formInputFontColor, " +
                "_toggle_height=$toggleHeight, " +
                "_toggle_on_color=$toggleOnColor, " +
                "_toggle_off_color=$toggleOffColor, " +
                "_stylesheet_font_size_tsr_big=$tsrBigFontSize, " +
                "_stylesheet_font_size_tsr_small=$tsrSmallFontSize, " +
                "_stylesheet_font_size_registration_big=$registrationBigFontSize, " +
                "_stylesheet_font_size_registration_input=$registrationInputFontSize, " +
                "_stylesheet_font_size_registration_small=$registrationSmallFontSize, " +
                "_app_background_color=$appBackgroundColor, " +
                "_stylesheet_header_background=$headerColour, " +
                "_stylesheet_header_element=$headerElementColour, " +
                "_stylesheet_header_is_light=$headerIsLight, " +
                "_stylesheet_font_size_header=$headerFontSize, " +
                "_header_letter_spacing=$headerLetterSpacing, " +
                "_stylesheet_fab_font_size_small=$fabSmallFontSize, " +
                "_stylesheet_fab_font_size_big=$fabBigFontSize, " +
                "_stylesheet_fab_letter_spacing_small=$fabSmallLetterSpacing, " +
                "_stylesheet_fab_letter_spacing_big=$fabBigLetterSpacing, " +
                "_stylesheet_fab_home_font_size=$fabHomeFontSize, " +
                "_stylesheet_fab_home_font_color=$fabHomeFontColor, " +
                "_stylesheet_fab_home_font_size_small=$fabHomeSmallFontSize, " +
                "_stylesheet_fab_home_letter_spacing=$fabHomeLetterSpacing, " +
                "_stylesheet_fab_control_dimension=$fabControlDimension, " +
                "_stylesheet_fab_menu_image_dimension=$fabMenuImageDimension, " +
                "_stylesheet_fab_menu_image_border_width=$fabMenuImageBorderWidth, " +
                "_stylesheet_fab_menu_image_border_radius=$fabMenuImageBorderRadius, " +
                "_stylesheet_fab_menu_image_border_color=$fabMenuImageBorderColor, " +
                "_stylesheet_checkbox_on_color=$checkboxOnColor, " +
                "_stylesheet_checkbox_off_color=$checkboxOffColor, " +
                "_stylesheet_checkbox_border_width=$checkboxBorderWidth, " +
                "_stylesheet_checkbox_border_color=$checkboxBorderColor, " +
                "_stylesheet_radio_on_color=$radioOnColor, " +
                "_stylesheet_radio_off_color=$radioOffColor, " +
                "_stylesheet_radio_circle_width=$radioCircleWidth, " +
                "_stylesheet_radio_circle_color=$radioCircleColor, " +
                "_stylesheet_list_font_size=$listFontSize, " +
                "_stylesheet_list_seperator_line_color=$listSeparatorLineColor, " +
                "_stylesheet_list_height=$listHeight, " +
                "_stylesheet_walkthrough_body_text_size=$walkthroughBodyTextSize, " +
                "_stylesheet_walkthrough_body_text_color=$walkthroughBodyTextColor, " +
                "_stylesheet_walkthrough_body_text_margin_top=$walkthroughBodyTextMarginTop, " +
                "_stylesheet_walkthrough_icon_display=$walkthroughIconDisplay, " +
                "_stylesheet_walkthrough_skip_display=$walkthroughSkipDisplay, " +
                "_stylesheet_walkthrough_skip_size=$walkthroughSkipSize, " +
                "_stylesheet_walkthrough_skip_color=$walkthroughSkipColor, " +
                "_stylesheet_walkthrough_title_text_size=$walkthroughTitleTextSize, " +
                "_stylesheet_walkthrough_title_text_color=$walkthroughTitleTextColor, " +
                "_stylesheet_walkthrough_title_text_margin_top=$walkthroughTitleTextMarginTop, " +
                "_stylesheet_walkthrough_register_button_color=$walkthroughRegisterButtonColor, " +
                "_stylesheet_walkthrough_register_button_text_color=$walkthroughRegisterButtonTextColor, " +
                "_stylesheet_walkthrough_register_button_text_size=$walkthroughRegisterButtonTextSize, " +
                "_stylesheet_registration_top_color=$registrationTopColor, " +
                "_stylesheet_registration_bottom_color=$registrationBottomColor, " +
                "_stylesheet_registration_text_color=$registrationTextColor, " +
                "_stylesheet_redeem_button_color=$redeemButtonColor, " +
                "_banner_header_title_size=$bannerHeaderTitleSize, " +
                "_banner_header_title_color=$bannerHeaderTitleColor, " +
                "_action_sheet_title_size=$actionSheetTitleSize, " +
                "_action_sheet_title_color=$actionSheetTitleColor, " +
                "_banner_title_size=$bannerTitleSize, " +
                "_banner_title_color=$bannerTitleColor, " +
                "_banner_subtitle_size=$bannerSubtitleSize, " +
                "_banner_subtitle_color=$bannerSubtitleColor, " +
                "_progress_bar_background_color=$progressBarBackgroundColor, " +
                "_progress_bar_inactive_color=$progressBarInactiveColor, " +
                "_progress_bar_active_color=$progressBarActiveColor, " +
                "_stylesheet_home_banner_title_size=$homeBannerTitleSize, " +
                "_stylesheet_home_banner_text_size=$homeBannerTextSize, " +
                "_stylesheet_home_quick_link_text_size=$homeQuickLinkTextSize, " +
                "_stylesheet_home_quick_link_text_color=$homeQuickLinkTextColor, " +
                "_stylesheet_home_section_title_size=$homeSectionTitleSize, " +
                "_stylesheet_home_section_title_color=$homeSectionTitleColor, " +
                "_stylesheet_home_section_item_type_text_size=$homeSectionItemTypeTextSize, " +
                "_stylesheet_home_section_item_title_text_size=$homeSectionItemTitleTextSize, " +
                "_stylesheet_home_section_item_title_text_color=$homeSectionItemTitleTextColor, " +
                "_stylesheet_home_section_item_date_text_size=$homeSectionItemDateTextSize, " +
                "_stylesheet_home_card_item_corner_radius=$homeCardItemCornerRadius, " +
                "_stylesheet_home_section_view_all_color=$homeSectionViewAllColor, " +
                "_stylesheet_home_section_item_view_all_text_size=$homeSectionItemViewAllTextSize, " +
                "_stylesheet_quick_link_icon_color=$quickLinkColour" +
                ")"
    }

    /**
     * Used only for logoLargeHeader. It returns any non-null string unchanged and replaces null
     * with an empty string.
     */
    private fun orEmpty(s: String?) = s ?: ""
}
