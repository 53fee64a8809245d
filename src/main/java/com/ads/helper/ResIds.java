/*
 * Copies resource ids from the generated R class into nested Id and Layout classes under the same
 * names, so other code refers to them through ResIds. In the code shown, the native ad views, the
 * exit dialog's ad slot and buttons, the ad_unified layout and the two end-dialog layouts are the
 * ones actually looked up. The other entries mirror further R ids and layouts, and nothing shown
 * reads them.
 */
package com.ads.helper;

public final class ResIds {
    public static final class Id {
        /**
         * Looked up in the chosen end-dialog layout and cast to FrameLayout, so both enddialog and
         * enddialog2 must declare a FrameLayout with this id.
         */
        public static final int adViewBottom = R.id.adViewBottom;

        // Native Ad IDs
        public static final int ad_media =
                R.id.ad_media;

        /**
         * Cast to ImageView to receive the icon drawable, and hidden with GONE when the ad has no
         * icon.
         */
        public static final int ad_app_icon =
                R.id.ad_app_icon;

        /**
         * The headline is set with no null check, so ad_unified must contain this TextView.
         */
        public static final int ad_headline =
                R.id.ad_headline;
        /**
         * A TextView that becomes invisible when the ad has no body text.
         */
        public static final int ad_body =
                R.id.ad_body;

        /**
         * Cast to Button, so the call-to-action view in ad_unified must be a Button or a subclass
         * of it.
         */
        public static final int ad_call_to_action =
                R.id.ad_call_to_action;

        /**
         * A TextView that becomes invisible when the ad names no advertiser.
         */
        public static final int ad_advertiser =
                R.id.ad_advertiser;

        /**
         * A TextView that becomes invisible when the ad has no price.
         */
        public static final int ad_price =
                R.id.ad_price;

        /**
         * A TextView that becomes invisible when the ad has no store.
         */
        public static final int ad_store =
                R.id.ad_store;

        /**
         * Cast to RatingBar and given the ad's star rating as a float.
         */
        public static final int ad_stars =
                R.id.ad_stars;
        //------------------------- Native Ad IDs

        public static final int btn_exit =
                R.id.btn_exit;

        /**
         * Its click only dismisses the dialog; like btn_exit it must be a Button in both
         * end-dialog layouts.
         */
        public static final int btn_cancel =
                R.id.btn_cancel;
/**
 * From here to the end of Id, entries only mirror R ids under the same names, and none of them is
 * read by the code shown.
 */
public static final int media_actions = R.id.media_actions;

        public static final int action_divider = R.id.action_divider;

        public static final int right_icon = R.id.right_icon;

        public static final int ALT = R.id.ALT;

        public static final int CTRL = R.id.CTRL;

        public static final int FUNCTION = R.id.FUNCTION;

        public static final int META = R.id.META;

        public static final int SHIFT = R.id.SHIFT;

        public static final int SYM = R.id.SYM;

        public static final int action0 = R.id.action0;

        public static final int action_bar = R.id.action_bar;

        public static final int action_bar_activity_content = R.id.action_bar_activity_content;

        public static final int action_bar_container = R.id.action_bar_container;

        public static final int action_bar_root = R.id.action_bar_root;

        public static final int action_bar_spinner = R.id.action_bar_spinner;

        public static final int action_bar_subtitle = R.id.action_bar_subtitle;

        public static final int action_bar_title = R.id.action_bar_title;

        public static final int action_container = R.id.action_container;

        public static final int action_context_bar = R.id.action_context_bar;

        public static final int action_image = R.id.action_image;

        public static final int action_menu_divider = R.id.action_menu_divider;

        public static final int action_menu_presenter = R.id.action_menu_presenter;

        public static final int action_mode_bar = R.id.action_mode_bar;

        public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;

        public static final int action_mode_close_button = R.id.action_mode_close_button;

        public static final int action_text = R.id.action_text;

        public static final int actions = R.id.actions;

        public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;

        public static final int add = R.id.add;

        public static final int alertTitle = R.id.alertTitle;

        public static final int always = R.id.always;

        public static final int async = R.id.async;

        public static final int beginning = R.id.beginning;

        public static final int blocking = R.id.blocking;

        public static final int bottom = R.id.bottom;

        public static final int bottombuttons = R.id.bottombuttons;

        public static final int buttonPanel = R.id.buttonPanel;

        public static final int cancel_action = R.id.cancel_action;

        public static final int checkbox = R.id.checkbox;

        public static final int chronometer = R.id.chronometer;

        public static final int collapseActionView = R.id.collapseActionView;

        public static final int contentPanel = R.id.contentPanel;

        public static final int custom = R.id.custom;

        public static final int customPanel = R.id.customPanel;

        public static final int decor_content_parent = R.id.decor_content_parent;

        public static final int default_activity_button = R.id.default_activity_button;

        public static final int disableHome = R.id.disableHome;

        public static final int edit_query = R.id.edit_query;

        public static final int end = R.id.end;

        public static final int end_padder = R.id.end_padder;

        public static final int expand_activities_button = R.id.expand_activities_button;

        public static final int expanded_menu = R.id.expanded_menu;

        public static final int forever = R.id.forever;

        public static final int home = R.id.home;

        public static final int homeAsUp = R.id.homeAsUp;

        public static final int icon = R.id.icon;

        public static final int icon_group = R.id.icon_group;

        public static final int ifRoom = R.id.ifRoom;

        public static final int image = R.id.image;

        public static final int info = R.id.info;

        public static final int italic = R.id.italic;

        public static final int line1 = R.id.line1;

        public static final int line3 = R.id.line3;

        public static final int listMode = R.id.listMode;

        public static final int list_item = R.id.list_item;

        public static final int message = R.id.message;

        public static final int middle = R.id.middle;

        public static final int multiply = R.id.multiply;

        public static final int never = R.id.never;

        public static final int none = R.id.none;

        public static final int normal = R.id.normal;

        public static final int notification_background = R.id.notification_background;

        public static final int notification_main_column = R.id.notification_main_column;

        public static final int notification_main_column_container = R.id.notification_main_column_container;

        public static final int parentPanel = R.id.parentPanel;

        public static final int progress_circular = R.id.progress_circular;

        public static final int progress_horizontal = R.id.progress_horizontal;

        public static final int radio = R.id.radio;

        public static final int right_side = R.id.right_side;

        public static final int screen = R.id.screen;

        public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;

        public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;

        public static final int scrollView = R.id.scrollView;

        public static final int search_badge = R.id.search_badge;

        public static final int search_bar = R.id.search_bar;

        public static final int search_button = R.id.search_button;

        public static final int search_close_btn = R.id.search_close_btn;

        public static final int search_edit_frame = R.id.search_edit_frame;

        public static final int search_go_btn = R.id.search_go_btn;

        public static final int search_mag_icon = R.id.search_mag_icon;

        public static final int search_plate = R.id.search_plate;

        public static final int search_src_text = R.id.search_src_text;

        public static final int search_voice_btn = R.id.search_voice_btn;

        public static final int select_dialog_listview = R.id.select_dialog_listview;

        public static final int shortcut = R.id.shortcut;

        public static final int showCustom = R.id.showCustom;

        public static final int showHome = R.id.showHome;

        public static final int showTitle = R.id.showTitle;

        public static final int spacer = R.id.spacer;

        public static final int split_action_bar = R.id.split_action_bar;

        public static final int src_atop = R.id.src_atop;

        public static final int src_in = R.id.src_in;

        public static final int src_over = R.id.src_over;

        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;

        public static final int submenuarrow = R.id.submenuarrow;

        public static final int submit_area = R.id.submit_area;

        public static final int tabMode = R.id.tabMode;

        public static final int tag_transition_group = R.id.tag_transition_group;

        public static final int text = R.id.text;

        public static final int text2 = R.id.text2;

        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;

        public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;

        public static final int time = R.id.time;

        public static final int title = R.id.title;

        public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;

        public static final int title_template = R.id.title_template;

        public static final int top = R.id.top;

        public static final int topPanel = R.id.topPanel;

        public static final int uniform = R.id.uniform;

        public static final int up = R.id.up;

        public static final int useLogo = R.id.useLogo;

        public static final int withText = R.id.withText;

        public static final int wrap_content = R.id.wrap_content;
    }

    /**
     * A public no-argument constructor; the class holds only static constants, so instances serve
     * no purpose.
     */
    public ResIds() {
    }

    public static final class Layout {


        /**
         * Inflated once for each native ad shown; its root must be a UnifiedNativeAdView and it
         * must contain every ad_ id above.
         */
        public static final int ad_unified = R.layout.ad_unified;

        /**
         * One of the two layouts ExitDialog picks from at random; it needs the adViewBottom,
         * btn_exit and btn_cancel ids.
         */
        public static final int enddialog = R.layout.enddialog;

        /**
         * The other exit-dialog layout, with the same required ids as enddialog.
         */
        public static final int enddialog2 = R.layout.enddialog2;
/**
 * The remaining layouts only mirror R layouts under the same names, and nothing shown inflates
 * them.
 */
public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;

        public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;

        public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;

        public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;

        public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;

        public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;

        public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;

        public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;

        public static final int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;

        public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;

        public static final int abc_alert_dialog_title_material = R.layout.abc_alert_dialog_title_material;

        public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;

        public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;

        public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;

        public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;

        public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;

        public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;

        public static final int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;

        public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;

        public static final int abc_screen_content_include = R.layout.abc_screen_content_include;

        public static final int abc_screen_simple = R.layout.abc_screen_simple;

        public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;

        public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;

        public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;

        public static final int abc_search_view = R.layout.abc_search_view;

        public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;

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

        public static final int select_dialog_item_material = R.layout.select_dialog_item_material;

        public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;

        public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;

        public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
    }
}
