/*
 * Holds one int constant per field name, for other code to read by name. Most fields get their
 * value in the declaration, so they are compile-time constants that the compiler copies into any
 * class that reads them. The twelve fields assigned in the static block at the end are blank
 * finals, so reads of those go through this class at run time and trigger its initialization. The
 * values rise in declaration order, mostly in steps of one, with jumps between name groups.
 */
package app.resources;

public final class DimenRes {

	/**
	 * Because it is declared with an initializer, this is a constant variable. Callers compiled
	 * against it hold 2131165845 directly, and a changed value reaches them only when they are
	 * recompiled.
	 */
	public static final int abc_action_bar_content_inset_material = 2131165845;

	public static final int abc_action_bar_content_inset_with_nav = 2131165846;

	public static final int abc_action_bar_default_height_material = 2131165847;

	public static final int abc_action_bar_default_padding_end_material = 2131165848;

	public static final int abc_action_bar_default_padding_start_material = 2131165849;

	public static final int abc_action_bar_elevation_material = 2131165850;

	public static final int abc_action_bar_icon_vertical_padding_material = 2131165851;

	public static final int abc_action_bar_overflow_padding_end_material = 2131165852;

	public static final int abc_action_bar_overflow_padding_start_material = 2131165853;

	/**
	 * This field has no initializer; the static block assigns it 2131165854, filling the gap
	 * between 2131165853 above and 2131165856 below. It is not a constant expression, so unlike
	 * its initialized neighbours it cannot serve as a switch case label or an annotation value.
	 */
	public static final int abc_action_bar_stacked_max_height;

	/**
	 * The static block gives this field 2131165855, one above the previous field and one below the
	 * next declared value.
	 */
	public static final int abc_action_bar_stacked_tab_max_width;

	public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165856;

	public static final int abc_action_bar_subtitle_top_margin_material = 2131165857;

	public static final int abc_action_button_min_height_material = 2131165858;

	public static final int abc_action_button_min_width_material = 2131165859;

	public static final int abc_action_button_min_width_overflow_material = 2131165860;

	public static final int abc_alert_dialog_button_bar_height = 2131165861;

	public static final int abc_alert_dialog_button_dimen = 2131165862;

	public static final int abc_button_inset_horizontal_material = 2131165863;

	public static final int abc_button_inset_vertical_material = 2131165864;

	public static final int abc_button_padding_horizontal_material = 2131165865;

	public static final int abc_button_padding_vertical_material = 2131165866;

	/**
	 * This field and the next get 2131165867 and 2131165868 in the static block. Together they
	 * fill the slot between 2131165866 and 2131165869.
	 */
	public static final int abc_cascading_menus_min_smallest_width;

	public static final int abc_config_prefDialogWidth;

	public static final int abc_control_corner_material = 2131165869;

	public static final int abc_control_inset_material = 2131165870;

	public static final int abc_control_padding_material = 2131165871;

	public static final int abc_dialog_corner_radius_material = 2131165872;

	public static final int abc_dialog_fixed_height_major = 2131165873;

	public static final int abc_dialog_fixed_height_minor = 2131165874;

	public static final int abc_dialog_fixed_width_major = 2131165875;

	public static final int abc_dialog_fixed_width_minor = 2131165876;

	public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165877;

	public static final int abc_dialog_list_padding_top_no_title = 2131165878;

	public static final int abc_dialog_min_width_major = 2131165879;

	public static final int abc_dialog_min_width_minor = 2131165880;

	public static final int abc_dialog_padding_material = 2131165881;

	public static final int abc_dialog_padding_top_material = 2131165882;

	public static final int abc_dialog_title_divider_material = 2131165883;

	public static final int abc_disabled_alpha_material_dark = 2131165884;

	public static final int abc_disabled_alpha_material_light = 2131165885;

	/**
	 * This field and the next are set to 2131165886 and 2131165887 in the static block. The
	 * declared 2131165888 below continues the run.
	 */
	public static final int abc_dropdownitem_icon_width;

	public static final int abc_dropdownitem_text_padding_left;

	public static final int abc_dropdownitem_text_padding_right = 2131165888;

	public static final int abc_edit_text_inset_bottom_material = 2131165889;

	public static final int abc_edit_text_inset_horizontal_material = 2131165890;

	public static final int abc_edit_text_inset_top_material = 2131165891;

	public static final int abc_floating_window_z = 2131165892;

	public static final int abc_list_item_height_large_material = 2131165893;

	public static final int abc_list_item_height_material = 2131165894;

	public static final int abc_list_item_height_small_material = 2131165895;

	public static final int abc_list_item_padding_horizontal_material = 2131165896;

	public static final int abc_panel_menu_list_width = 2131165897;

	public static final int abc_progress_bar_height_material = 2131165898;

	/**
	 * This field and the next take 2131165899 and 2131165900 from the static block, between the
	 * declared 2131165898 and 2131165901.
	 */
	public static final int abc_search_view_preferred_height;

	public static final int abc_search_view_preferred_width;

	public static final int abc_seekbar_track_background_height_material = 2131165901;

	public static final int abc_seekbar_track_progress_height_material = 2131165902;

	public static final int abc_select_dialog_padding_start_material = 2131165903;

	public static final int abc_switch_padding = 2131165904;

	public static final int abc_text_size_body_1_material = 2131165905;

	public static final int abc_text_size_body_2_material = 2131165906;

	public static final int abc_text_size_button_material = 2131165907;

	public static final int abc_text_size_caption_material = 2131165908;

	public static final int abc_text_size_display_1_material = 2131165909;

	public static final int abc_text_size_display_2_material = 2131165910;

	public static final int abc_text_size_display_3_material = 2131165911;

	public static final int abc_text_size_display_4_material = 2131165912;

	public static final int abc_text_size_headline_material = 2131165913;

	public static final int abc_text_size_large_material = 2131165914;

	public static final int abc_text_size_medium_material = 2131165915;

	public static final int abc_text_size_menu_header_material = 2131165916;

	public static final int abc_text_size_menu_material = 2131165917;

	public static final int abc_text_size_small_material = 2131165918;

	public static final int abc_text_size_subhead_material = 2131165919;

	public static final int abc_text_size_subtitle_material_toolbar = 2131165920;

	public static final int abc_text_size_title_material = 2131165921;

	public static final int abc_text_size_title_material_toolbar = 2131165922;

	/**
	 * The values jump here from 2131165922 to 2131165966. A value therefore cannot be derived from
	 * its position or from the previous field once the name group changes.
	 */
	public static final int compat_button_inset_horizontal_material = 2131165966;

	public static final int compat_button_inset_vertical_material = 2131165967;

	public static final int compat_button_padding_horizontal_material = 2131165968;

	public static final int compat_button_padding_vertical_material = 2131165969;

	public static final int compat_control_corner_material = 2131165970;

	public static final int compat_notification_large_icon_max_height = 2131165971;

	public static final int compat_notification_large_icon_max_width = 2131165972;

	/**
	 * Another jump in value, from 2131165972 to 2131166022.
	 */
	public static final int disabled_alpha_material_dark = 2131166022;

	public static final int disabled_alpha_material_light = 2131166023;

	public static final int highlight_alpha_material_colored = 2131166039;

	public static final int highlight_alpha_material_dark = 2131166040;

	public static final int highlight_alpha_material_light = 2131166041;

	public static final int hint_alpha_material_dark = 2131166042;

	public static final int hint_alpha_material_light = 2131166043;

	public static final int hint_pressed_alpha_material_dark = 2131166044;

	public static final int hint_pressed_alpha_material_light = 2131166045;

	/**
	 * The value jumps from 2131166045 to 2131166249, then rises by one for each field through
	 * 2131166263.
	 */
	public static final int notification_action_icon_size = 2131166249;

	public static final int notification_action_text_size = 2131166250;

	public static final int notification_big_circle_margin = 2131166251;

	public static final int notification_content_margin_start = 2131166252;

	public static final int notification_large_icon_height = 2131166253;

	public static final int notification_large_icon_width = 2131166254;

	public static final int notification_main_column_padding_top = 2131166255;

	public static final int notification_media_narrow_margin = 2131166256;

	public static final int notification_right_icon_size = 2131166257;

	public static final int notification_right_side_padding_top = 2131166258;

	public static final int notification_small_icon_background_padding = 2131166259;

	public static final int notification_small_icon_size_as_large = 2131166260;

	public static final int notification_subtext_size = 2131166261;

	public static final int notification_top_pad = 2131166262;

	public static final int notification_top_pad_large_text = 2131166263;

	/**
	 * The value jumps from 2131166263 to 2131166359 for the last name group.
	 */
	public static final int tooltip_corner_radius = 2131166359;

	public static final int tooltip_horizontal_padding = 2131166360;

	public static final int tooltip_margin = 2131166361;

	/**
	 * This field and the next are set in the static block to 2131166362 and 2131166363, between
	 * the declared 2131166361 and 2131166364.
	 */
	public static final int tooltip_precise_anchor_extra_offset;

	public static final int tooltip_precise_anchor_threshold;

	public static final int tooltip_vertical_padding = 2131166364;

	/**
	 * This field and the last one take 2131166365 and 2131166366 from the static block, so the
	 * class ends on values that are not compile-time constants.
	 */
	public static final int tooltip_y_offset_non_touch;

	public static final int tooltip_y_offset_touch;

	static {
		// Each blank final declared above must be assigned exactly once here, or the class does
		// not compile. The block runs once, when the class is first initialized, so code that
		// reads any of these twelve fields causes that initialization. Reads of the
		// declaration-initialized fields are folded in at compile time and do not cause it.
		abc_action_bar_stacked_max_height = 2131165854;
		abc_action_bar_stacked_tab_max_width = 2131165855;
		abc_cascading_menus_min_smallest_width = 2131165867;
		abc_config_prefDialogWidth = 2131165868;
		abc_dropdownitem_icon_width = 2131165886;
		abc_dropdownitem_text_padding_left = 2131165887;
		abc_search_view_preferred_height = 2131165899;
		abc_search_view_preferred_width = 2131165900;
		tooltip_precise_anchor_extra_offset = 2131166362;
		tooltip_precise_anchor_threshold = 2131166363;
		tooltip_y_offset_non_touch = 2131166365;
		tooltip_y_offset_touch = 2131166366;
	}

}
