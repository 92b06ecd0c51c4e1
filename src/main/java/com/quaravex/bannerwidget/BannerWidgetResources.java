/*
 * Gathers the widget's generated resource ids into static nested classes, one per resource kind,
 * each field copying the matching R entry so call sites can name BannerWidgetResources instead of
 * R. The classes hold no state and no logic. Every value is an id, not the resource itself, and
 * must be resolved through a Context's Resources, a layout inflater or a view lookup. An id is
 * only meaningful for its own kind: handing a Strings id to getColor or getDimension makes
 * Resources throw NotFoundException because the resource type does not match. Renaming or deleting
 * a resource removes its R field and stops this class from compiling.
 */
package com.quaravex.bannerwidget;

/**
 * The groups are separate nested classes, so a caller refers to Strings, Layouts, Integers, Ids,
 * Dimens or Colors explicitly and the kind of id is visible at the call site.
 */
public final class BannerWidgetResources {
	/**
	 * Wrapper class for the strings
	 */
	public static final class Strings {
		// general strings
		public static final int ok = R.string.ok;
		/**
		 * These are string ids, so the text comes from getString or a setText overload that takes
		 * a resource id; turning the int itself into text would show the number.
		 */
		public static final int yes = R.string.yes;
		public static final int no = R.string.no;
		/**
		 * app_name resolves against the current configuration, so the same id can give different
		 * text per locale without any change here.
		 */
		public static final int app_name = R.string.app_name;
		public static final int old_widget = R.string.old_widget;

		// widget strings
		public static final int widget_next = R.string.widget_next;
		public static final int widget_previous = R.string.widget_previous;
		public static final int widget_reload = R.string.widget_reload;
		public static final int widget_update_interval = R.string.widget_update_interval;
		public static final int widget_background = R.string.widget_background;
		/**
		 * Size names such as 4x1, 4x2 and 4x3 recur across Strings, Layouts and Dimens, but
		 * nothing in this class links those entries; adding a size means adding each one
		 * separately.
		 */
		public static final int widget_type_4x1 = R.string.widget_type_4x1;
		public static final int widget_type_4x2 = R.string.widget_type_4x2;
		public static final int widget_type_4x3 = R.string.widget_type_4x3;
		public static final int widget_odp_url = R.string.widget_odp_url;
		public static final int widget4x1_label = R.string.widget4x1_label;
		public static final int widget4x2_label = R.string.widget4x2_label;
		public static final int widget4x3_label = R.string.widget4x3_label;
		/**
		 * widget5x2_label has no widget_type counterpart among the strings, while a 5x2 layout and
		 * 5x2 widths appear in Layouts and Dimens.
		 */
		public static final int widget5x2_label = R.string.widget5x2_label;

		/**
		 * These are string resource ids; BannerWidgetConfig reads its affiliate and feed settings
		 * from manifest meta-data under fully prefixed keys and does not look up either id.
		 */
		public static final int affiliate_id_name = R.string.affiliate_id_name;
		public static final int widget_feed_url_name = R.string.widget_feed_url_name;


		/**
		 * These names match the suffixes of BannerWidgetConfig's meta-data keys, yet that class
		 * reads only the manifest bundle, so editing these string resources does not change what
		 * its getters return.
		 */
		public static final int banner_widget_police_api_url = R.string.banner_widget_police_api_url;
		public static final int banner_widget_police_client_id = R.string.banner_widget_police_client_id;
		public static final int banner_widget_police_client_secret = R.string.banner_widget_police_client_secret;
		/**
		 * police_api_token_path lacks the banner_widget_ prefix its neighbours carry, so searching
		 * for that prefix misses it.
		 */
		public static final int police_api_token_path = R.string.police_api_token_path;
		public static final int banner_widget_feed_url = R.string.banner_widget_feed_url;
		/**
		 * laden and splashActivity_appUpdate_link_failed are plain string ids like the rest; their
		 * text lives in the string resources.
		 */
		public static final int laden = R.string.laden;
		public static final int splashActivity_appUpdate_link_failed = R.string.splashActivity_appUpdate_link_failed;
		/**
		 * The police_*_name entries follow the same pattern as affiliate_id_name: string ids with
		 * no link to the config class.
		 */
		public static final int police_api_url_name = R.string.police_api_url_name;
		public static final int police_client_id_name = R.string.police_client_id_name;
		public static final int police_client_secret_name = R.string.police_client_secret_name;


		//google service strings
		public static final int fcm_fallback_notification_channel_label = R.string.fcm_fallback_notification_channel_label;
		public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
		public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
		public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
		public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
		public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
		public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
		public static final int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;
		public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
		public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
		public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
		public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
		public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
		public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
		public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
		public static final int common_open_on_phone = R.string.common_open_on_phone;
		public static final int common_signin_button_text = R.string.common_signin_button_text;
		public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
		public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;

		/**
		 * This overflow string has an integer counterpart, status_bar_notification_info_maxnum,
		 * listed under Integers; each needs the getter for its own kind.
		 */
		public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
		/**
		 * The tagmanager_preview_dialog entries are ordinary string ids grouped with the other
		 * library-named strings.
		 */
		public static final int tagmanager_preview_dialog_button = R.string.tagmanager_preview_dialog_button;
		public static final int tagmanager_preview_dialog_message = R.string.tagmanager_preview_dialog_message;
		public static final int tagmanager_preview_dialog_title = R.string.tagmanager_preview_dialog_title;

	}
	/**
	 * Layout ids go to an inflater or a RemoteViews constructor; a Resources value getter given
	 * one throws NotFoundException.
	 */
	public static final class Layouts {
		// single page widget layouts
		public static final int widget_loading = R.layout.widget_loading;
		public static final int widget_teaser_loading= R.layout.widget_teaser_loading;
		public static final int widget_horizontal_item_loading = R.layout.widget_horizontal_item_loading;
		/**
		 * The widget_4x1, widget_4x2 and widget_4x3 layouts each have a _small variant listed
		 * after them, and widget_5x2 has none; choosing between variants is left to callers.
		 */
		public static final int widget_4x1 = R.layout.widget_4x1;
		public static final int widget_4x2 = R.layout.widget_4x2;
		public static final int widget_4x3 = R.layout.widget_4x3;
		public static final int widget_4x1_small = R.layout.widget_4x1_small;
		public static final int widget_4x2_small = R.layout.widget_4x2_small;
		public static final int widget_4x3_small = R.layout.widget_4x3_small;
		public static final int widget_5x2 = R.layout.widget_5x2;
		/**
		 * R field names follow resource file names exactly, so this field keeps the layout file's
		 * spelling and must be renamed together with that file.
		 */
		public static final int widget_depricated = R.layout.widget_depricated;

		// multi page layouts
		public static final int widget_new_page = R.layout.widget_new_page;
		public static final int widget_new_teaser_row = R.layout.widget_new_teaser_row;
		public static final int widget_new_horizontal_item = R.layout.widget_new_horizontal_item;

		/**
		 * The notification_ layout ids come through R like the widget ones; copying them here
		 * changes nothing about the layouts, which stay in whichever module defines them.
		 */
		public static final int notification_action = R.layout.notification_action;
		public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
		public static final int notification_media_action = R.layout.notification_media_action;
		public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
		public static final int notification_template_big_media = R.layout.notification_template_big_media;
		public static final int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
		public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
		public static final int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
		public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
		public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
		public static final int notification_template_lines_media = R.layout.notification_template_lines_media;
		public static final int notification_template_media = R.layout.notification_template_media;
		public static final int notification_template_media_custom = R.layout.notification_template_media_custom;
		public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
		public static final int notification_template_part_time = R.layout.notification_template_part_time;

	}
	/**
	 * Integer ids are read with Resources.getInteger, whose result can differ per configuration
	 * qualifier.
	 */
	public static final class Integers {
		// widget integers
		public static final int widget_refresh_anim_duration = R.integer.widget_refresh_anim_duration;
		/**
		 * Like the other entries, this is the id of an integer resource, not the interval value;
		 * using the field directly as a number would use the id.
		 */
		public static final int widget_update_interval_hour = R.integer.widget_update_interval_hour;
		/**
		 * This integer resource shares its name with the meta-data key suffix behind
		 * BannerWidgetConfig.getAffiliateId, but that getter reads only the manifest bundle, so
		 * the two values are independent.
		 */
		public static final int banner_widget_affiliate_id = R.integer.banner_widget_affiliate_id;
		/**
		 * The maxnum integer pairs by name with the overflow string under Strings.
		 */
		public static final int status_bar_notification_info_maxnum = R.integer.status_bar_notification_info_maxnum;

		//google integers
		public static final int google_play_services_version = R.integer.google_play_services_version;
		/**
		 * cancel_button_image_alpha is likewise an integer resource id resolved through
		 * getInteger.
		 */
		public static final int cancel_button_image_alpha = R.integer.cancel_button_image_alpha;

	}
	/**
	 * View ids match android:id attributes in layouts and go to findViewById or RemoteViews
	 * setters, not to Resources getters.
	 */
	public static final class Ids {
		/**
		 * A view id only finds a view inside a layout that declares it; findViewById returns null
		 * for an id that layout lacks.
		 */
		public static final int widget_page_reload_text = R.id.widget_page_reload_text;

		/**
		 * These ids use camelCase, unlike the snake_case ones around them, because R keeps the
		 * spelling given in the layouts.
		 */
		public static final int widgetText = R.id.widgetText;
		public static final int widgetSublineText = R.id.widgetSublineText;
		public static final int widgetBodyText = R.id.widgetBodyText;
		public static final int widgetHeadline = R.id.widgetHeadline;
		public static final int widget_page_background = R.id.widget_page_background;

		/**
		 * The banner layout, image and text ids are only distinct integers; nothing here ties them
		 * to any one layout.
		 */
		public static final int widget_banner_layout = R.id.widget_banner_layout;
		public static final int widget_banner_image = R.id.widget_banner_image;
		public static final int widget_banner_text = R.id.widget_banner_text;

		/**
		 * Body, container, padding and reload ids can be looked up in any layout that declares
		 * them.
		 */
		public static final int widget_body_layout = R.id.widget_body_layout;
		public static final int widget_page_container = R.id.widget_page_container;
		public static final int widget_page_padding = R.id.widget_page_padding;
		public static final int widget_page_reload_button = R.id.widget_page_reload_button;
		public static final int widget_page_reload_anim = R.id.widget_page_reload_anim;

		/**
		 * The pager ids are listed together here; R.id entries carry no grouping of their own.
		 */
		public static final int widget_pager_items = R.id.widget_pager_items;
		public static final int widget_pager_next_button = R.id.widget_pager_next_button;
		public static final int widget_pager_page_flipper = R.id.widget_pager_page_flipper;
		public static final int widget_pager_previous_button = R.id.widget_pager_previous_button;

		// custom widget ids
		public static final int teaserListImage = R.id.teaserListImage;
		public static final int emptyView = R.id.emptyView;
		public static final int pageContainer = R.id.pageContainer;
		public static final int widget4x2 = R.id.widget4x2;

		// google ids
		public static final int auto = R.id.auto;
		public static final int dark = R.id.dark;
		public static final int icon_only = R.id.icon_only;
		public static final int light = R.id.light;
		public static final int wide = R.id.wide;
		public static final int standard = R.id.standard;
		public static final int adjust_height = R.id.adjust_height;
		public static final int adjust_width = R.id.adjust_width;
		public static final int none = R.id.none;
		/**
		 * The action_ ids are ordinary view ids like the widget ones above.
		 */
		public static final int action_container = R.id.action_container;
		public static final int action_divider = R.id.action_divider;
		public static final int action_image = R.id.action_image;
		public static final int action_text = R.id.action_text;
		public static final int actions = R.id.actions;
		public static final int media_actions = R.id.media_actions;
		public static final int async = R.id.async;
		public static final int blocking = R.id.blocking;
		public static final int bottom = R.id.bottom;
		public static final int chronometer = R.id.chronometer;
		public static final int end = R.id.end;
		public static final int end_padder = R.id.end_padder;
		public static final int forever = R.id.forever;
		public static final int icon_group = R.id.icon_group;
		public static final int info = R.id.info;
		public static final int italic = R.id.italic;
		public static final int icon = R.id.icon;
		public static final int left = R.id.left;
		public static final int line1 = R.id.line1;
		public static final int line3 = R.id.line3;
		public static final int normal = R.id.normal;
		public static final int notification_background = R.id.notification_background;
		public static final int notification_main_column = R.id.notification_main_column;
		public static final int notification_main_column_container = R.id.notification_main_column_container;
		public static final int right = R.id.right;
		public static final int right_icon = R.id.right_icon;
		public static final int right_side = R.id.right_side;
		public static final int start = R.id.start;
		public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
		public static final int text = R.id.text;
		public static final int text2 = R.id.text2;
		public static final int time = R.id.time;
		public static final int title = R.id.title;
		public static final int top = R.id.top;
		public static final int tag_transition_group = R.id.tag_transition_group;
		/**
		 * action0 and cancel_action are view ids too and resolve through the same lookups.
		 */
		public static final int action0 = R.id.action0;
		public static final int cancel_action = R.id.cancel_action;

	}
	/**
	 * Dimension ids resolve through getDimension, which returns a float, or getDimensionPixelSize
	 * and getDimensionPixelOffset, which return int pixels; these convert dp or sp values for the
	 * current display density, so the field is never itself a size.
	 */
	public static final class Dimens {
//		widget dimens
		public static final int widget_background_height_1x = R.dimen.widget_background_height_1x;
		/**
		 * The 1x, 2x and 3x heights are three independent resources; none is computed from another
		 * in Java.
		 */
		public static final int widget_background_height_2x = R.dimen.widget_background_height_2x;
		public static final int widget_background_height_3x = R.dimen.widget_background_height_3x;
		public static final int widget_background_width = R.dimen.widget_background_width;
		public static final int widget_background_thin_width = R.dimen.widget_background_thin_width;
		public static final int widget_branding_image_size = R.dimen.widget_branding_image_size;
		public static final int widget_grid_translation = R.dimen.widget_grid_translation;
		public static final int widget_grid_width = R.dimen.widget_grid_width;
		public static final int widget_grid_height = R.dimen.widget_grid_height;
		/**
		 * The _small grid width and height sit beside their full-size entries and are separate
		 * resources.
		 */
		public static final int widget_grid_width_small = R.dimen.widget_grid_width_small;
		public static final int widget_grid_height_small = R.dimen.widget_grid_height_small;
		public static final int widget_grid_item_translation = R.dimen.widget_grid_item_translation;
		public static final int widget_grid_item_width = R.dimen.widget_grid_item_width;
		/**
		 * widget_grid_item_width_plus_padding is its own resource and is not computed from the
		 * width and padding entries here, so changing one leaves the other as it is.
		 */
		public static final int widget_grid_item_width_plus_padding = R.dimen.widget_grid_item_width_plus_padding;
		public static final int widget_grid_item_height = R.dimen.widget_grid_item_height;
		public static final int widget_grid_item_horizontal_padding = R.dimen.widget_grid_item_horizontal_padding;
		public static final int widget_grid_item_vertical_padding = R.dimen.widget_grid_item_vertical_padding;
		public static final int widget_teaser_width = R.dimen.widget_teaser_width;
		public static final int widget_teaser_height = R.dimen.widget_teaser_height;
		public static final int widget_teaser_padding = R.dimen.widget_teaser_padding;
		public static final int widget_teaser_border = R.dimen.widget_teaser_border;
		public static final int widget_teaser_radius = R.dimen.widget_teaser_radius;
		public static final int widget_logo_padding_left = R.dimen.widget_logo_padding_left;


		/**
		 * The min height and min width entries are dimension resources separate from the height
		 * and width entries below.
		 */
		public static final int widget_minheight_x1 = R.dimen.widget_minheight_x1;
		public static final int widget_minheight = R.dimen.widget_minheight;
		public static final int widget_minwidth = R.dimen.widget_minwidth;
		/**
		 * widget_minwidth_5x and widget_width_5x2 are the only 5x entries in this group.
		 */
		public static final int widget_minwidth_5x = R.dimen.widget_minwidth_5x;
		public static final int widget_height_x1 = R.dimen.widget_height_x1;
		public static final int widget_height_x1_small = R.dimen.widget_height_x1_small;
		public static final int widget_height_x2 = R.dimen.widget_height_x2;
		public static final int widget_height_x2_small = R.dimen.widget_height_x2_small;
		public static final int widget_height_x3 = R.dimen.widget_height_x3;
		public static final int widget_height_x3_small = R.dimen.widget_height_x3_small;
		public static final int widget_width = R.dimen.widget_width;
		public static final int widget_width_small = R.dimen.widget_width_small;
		public static final int widget_width_5x2 = R.dimen.widget_width_5x2;
		/**
		 * background_corner_old is an ordinary dimension id like the rest.
		 */
		public static final int background_corner_old = R.dimen.background_corner_old;
		/**
		 * These names keep the camelCase parts of their resource names, as R copies them exactly.
		 */
		public static final int articleType_marginBottom = R.dimen.articleType_marginBottom;
		public static final int common_horizontalMargin = R.dimen.common_horizontalMargin;
		public static final int common_verticalSpacingMargin = R.dimen.common_verticalSpacingMargin;
		public static final int common_widgetImageViewTextSize = R.dimen.common_widgetImageViewTextSize;
		public static final int common_widgetMarginAll = R.dimen.common_widgetMarginAll;
		public static final int common_widgetPaddingAll = R.dimen.common_widgetPaddingAll;
		// notification dimens
		public static final int notification_action_icon_size = R.dimen.notification_action_icon_size;
		public static final int notification_action_text_size = R.dimen.notification_action_text_size;
		public static final int notification_big_circle_margin = R.dimen.notification_big_circle_margin;
		public static final int notification_content_margin_start = R.dimen.notification_content_margin_start;
		public static final int notification_large_icon_height = R.dimen.notification_large_icon_height;
		public static final int notification_large_icon_width = R.dimen.notification_large_icon_width;
		public static final int notification_main_column_padding_top = R.dimen.notification_main_column_padding_top;
		public static final int notification_media_narrow_margin = R.dimen.notification_media_narrow_margin;
		public static final int notification_right_icon_size = R.dimen.notification_right_icon_size;
		public static final int notification_right_side_padding_top = R.dimen.notification_right_side_padding_top;
		public static final int notification_small_icon_background_padding = R.dimen.notification_small_icon_background_padding;
		public static final int notification_small_icon_size_as_large = R.dimen.notification_small_icon_size_as_large;
		public static final int notification_subtext_size = R.dimen.notification_subtext_size;
		public static final int notification_top_pad = R.dimen.notification_top_pad;
		public static final int notification_top_pad_large_text = R.dimen.notification_top_pad_large_text;

		/**
		 * The compat_ button dimensions are dimension ids like the rest and resolve through the
		 * same getters.
		 */
		public static final int compat_button_inset_horizontal_material = R.dimen.compat_button_inset_horizontal_material;
		public static final int compat_button_inset_vertical_material = R.dimen.compat_button_inset_vertical_material;
		public static final int compat_button_padding_horizontal_material = R.dimen.compat_button_padding_horizontal_material;
		public static final int compat_button_padding_vertical_material = R.dimen.compat_button_padding_vertical_material;
		public static final int compat_control_corner_material = R.dimen.compat_control_corner_material;

	}

	/**
	 * Color ids resolve through getColor to an ARGB int; using the field itself as a color would
	 * draw the id's bit pattern.
	 */
	public static final class Colors {
		public static final int widget_background_color = R.color.widget_background_color;
		/**
		 * The start and end colors are separate resources beside the plain background color;
		 * nothing in this class combines them.
		 */
		public static final int widget_background_color_start = R.color.widget_background_color_start;
		public static final int widget_background_color_end = R.color.widget_background_color_end;
		public static final int widget_reload_text_color = R.color.widget_reload_text_color;
		public static final int common_textViewColor = R.color.common_textViewColor;
		public static final int widget_teaser_highlight = R.color.widget_teaser_highlight;

		// Google Colors
		public static final int common_google_signin_btn_text_dark = R.color.common_google_signin_btn_text_dark;
		public static final int common_google_signin_btn_text_dark_default = R.color.common_google_signin_btn_text_dark_default;
		public static final int common_google_signin_btn_text_dark_disabled = R.color.common_google_signin_btn_text_dark_disabled;
		public static final int common_google_signin_btn_text_dark_focused = R.color.common_google_signin_btn_text_dark_focused;
		public static final int common_google_signin_btn_text_dark_pressed = R.color.common_google_signin_btn_text_dark_pressed;
		public static final int common_google_signin_btn_text_light = R.color.common_google_signin_btn_text_light;
		public static final int common_google_signin_btn_text_light_default = R.color.common_google_signin_btn_text_light_default;
		public static final int common_google_signin_btn_text_light_disabled = R.color.common_google_signin_btn_text_light_disabled;
		public static final int common_google_signin_btn_text_light_focused = R.color.common_google_signin_btn_text_light_focused;
		public static final int common_google_signin_btn_text_light_pressed = R.color.common_google_signin_btn_text_light_pressed;
		public static final int common_google_signin_btn_tint = R.color.common_google_signin_btn_tint;

		/**
		 * These notification and material colors are ordinary color ids, resolved through getColor
		 * like the widget colors.
		 */
		public static final int notification_action_color_filter = R.color.notification_action_color_filter;
		public static final int notification_color_tint = R.color.notification_color_tint;
		public static final int notification_icon_bg_color = R.color.notification_icon_bg_color;
		public static final int notification_material_background_media_default_color = R.color.notification_material_background_media_default_color;
		public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
		public static final int ripple_material_light = R.color.ripple_material_light;
		public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
		public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
		/**
		 * This is the package's own R.color.transparent, a different int from
		 * android.R.color.transparent.
		 */
		public static final int transparent = R.color.transparent;
	}
}
