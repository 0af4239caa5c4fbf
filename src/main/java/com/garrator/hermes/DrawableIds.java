/*
 * Copies the R.drawable ids under the names the rest of the app uses. Three upper-case names spell
 * the resource name in capitals, and the rest are camelCase, e.g. about_credits_icon becomes
 * aboutCreditsIcon. The values are ids, not images; a drawable is loaded through the resources
 * when it is needed. Names are kept in ASCII order with upper case first, so each new id has one
 * sorted place.
 */
package com.garrator.hermes;

public final class DrawableIds {
	/**
	 * Aliases for the generated drawable resource ids.
	 */
	public static final int ACTION_BUTTON = com.garrator.hermes.R.drawable.action_button;
	public static final int CREATE_SEGMENT = com.garrator.hermes.R.drawable.create_segment;
	public static final int TOUCH_BUTTON = com.garrator.hermes.R.drawable.touch_button;
	public static final int aboutCreditsIcon = com.garrator.hermes.R.drawable.about_credits_icon;
	public static final int aboutInfoIcon = com.garrator.hermes.R.drawable.about_info_icon;
	public static final int aboutLicenseIcon = com.garrator.hermes.R.drawable.about_license_icon;
	public static final int aboutNotesIcon = com.garrator.hermes.R.drawable.about_notes_icon;
	public static final int altDialogIcon = com.garrator.hermes.R.drawable.alt_dialog_icon;
	/**
	 * A single-word resource name is kept unchanged.
	 */
	public static final int audio = com.garrator.hermes.R.drawable.audio;
	public static final int bottomImage = com.garrator.hermes.R.drawable.bottom_image;
	public static final int buttonBarBackground = com.garrator.hermes.R.drawable.button_bar_background;
	public static final int cardFrame = com.garrator.hermes.R.drawable.card_frame;
	public static final int commitIcon = com.garrator.hermes.R.drawable.commit_icon;
	public static final int connectorDragIcon = com.garrator.hermes.R.drawable.connector_drag_icon;
	public static final int connectorTouchIcon = com.garrator.hermes.R.drawable.connector_touch_icon;
	public static final int cropHandleLeft = com.garrator.hermes.R.drawable.crop_handle_left;
	public static final int cropHandleRight = com.garrator.hermes.R.drawable.crop_handle_right;
	public static final int defaultElementImage = com.garrator.hermes.R.drawable.default_element_image;
	public static final int dialogButtonIcon = com.garrator.hermes.R.drawable.dialog_button_icon;
	public static final int dialogIcon = com.garrator.hermes.R.drawable.dialog_icon;
	public static final int exportButton = com.garrator.hermes.R.drawable.export_button;
	/**
	 * The Alt id sorts ahead of the plain one because "A" comes before "I" in ASCII.
	 */
	public static final int grayscaleToggleAltIcon = com.garrator.hermes.R.drawable.grayscale_toggle_alt_icon;
	public static final int grayscaleToggleIcon = com.garrator.hermes.R.drawable.grayscale_toggle_icon;
	public static final int gridHiddenButton = com.garrator.hermes.R.drawable.grid_hidden_button;
	public static final int gridShownButton = com.garrator.hermes.R.drawable.grid_shown_button;
	public static final int helpButtonIcon = com.garrator.hermes.R.drawable.help_button_icon;
	public static final int labelTouchIcon = com.garrator.hermes.R.drawable.label_touch_icon;
	/**
	 * Each of these backgrounds has a Small variant with its own id; nothing here chooses between
	 * them.
	 */
	public static final int landscapeBackground = com.garrator.hermes.R.drawable.landscape_background;
	public static final int landscapeBackgroundSmall = com.garrator.hermes.R.drawable.landscape_background_small;
	public static final int loadIcon = com.garrator.hermes.R.drawable.load_icon;
	public static final int menuIcon = com.garrator.hermes.R.drawable.menu_icon;
	public static final int normalBackground = com.garrator.hermes.R.drawable.normal_background;
	public static final int optionsIcon = com.garrator.hermes.R.drawable.options_icon;
	public static final int overlayIcon = com.garrator.hermes.R.drawable.overlay_icon;
	public static final int panelIcon = com.garrator.hermes.R.drawable.panel_icon;
	public static final int portraitBackground = com.garrator.hermes.R.drawable.portrait_background;
	public static final int portraitBackgroundSmall = com.garrator.hermes.R.drawable.portrait_background_small;
	public static final int postcardIcon = com.garrator.hermes.R.drawable.postcard_icon;
	public static final int premadeRegistrationIcon = com.garrator.hermes.R.drawable.premade_registration_icon;
	public static final int pressedBackground = com.garrator.hermes.R.drawable.pressed_background;
	public static final int primaryButtonIcon = com.garrator.hermes.R.drawable.primary_button_icon;
	/**
	 * Each prompt image with a Pressed twin has that twin straight after it, since the longer name
	 * sorts after the bare one.
	 */
	public static final int promptBubble = com.garrator.hermes.R.drawable.prompt_bubble;
	public static final int promptBubblePressed = com.garrator.hermes.R.drawable.prompt_bubble_pressed;
	public static final int promptLeftDecor = com.garrator.hermes.R.drawable.prompt_left_decor;
	public static final int promptNext = com.garrator.hermes.R.drawable.prompt_next;
	public static final int promptNextPressed = com.garrator.hermes.R.drawable.prompt_next_pressed;
	public static final int promptPrevious = com.garrator.hermes.R.drawable.prompt_previous;
	public static final int promptPreviousPressed = com.garrator.hermes.R.drawable.prompt_previous_pressed;
	public static final int promptRightDecor = com.garrator.hermes.R.drawable.prompt_right_decor;
	public static final int pullToTopIcon = com.garrator.hermes.R.drawable.pull_to_top_icon;
	public static final int pullUpIcon = com.garrator.hermes.R.drawable.pull_up_icon;
	public static final int pushDownIcon = com.garrator.hermes.R.drawable.push_down_icon;
	public static final int pushToBottomIcon = com.garrator.hermes.R.drawable.push_to_bottom_icon;
	public static final int resetAllIcon = com.garrator.hermes.R.drawable.reset_all_icon;
	public static final int resetButtonIcon = com.garrator.hermes.R.drawable.reset_button_icon;
	public static final int savedRegistrationIcon = com.garrator.hermes.R.drawable.saved_registration_icon;
	public static final int shortcutIcon = com.garrator.hermes.R.drawable.shortcut_icon;
	public static final int showInOrderIcon = com.garrator.hermes.R.drawable.show_in_order_icon;
	public static final int statusIcon = com.garrator.hermes.R.drawable.status_icon;
	public static final int tapActionIcon = com.garrator.hermes.R.drawable.tap_action_icon;
	public static final int topImage = com.garrator.hermes.R.drawable.top_image;
}
