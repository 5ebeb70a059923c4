package com.cylevel.android;

/**
 * Layout ids for inflation and setContentView, all with type byte 0x03 under package 0x7f. Unlike
 * R$id, these entries run without gaps in name order from 0x0000 to 0x0070, 113 layouts in all;
 * activity_main = 0x7f030019 is entry 25. Adding or renaming a layout shifts the index of every
 * later name, so the numbers hold only for the build that produced this class.
 */
public final class R$layout {
    /**
     * The abc_ layouts belong to the AppCompat support library and are inflated by its own
     * widgets. They share this package and index space with the app's layouts, so an app layout
     * with the same name replaces the library's one.
     */
    public static final int abc_action_bar_title_item = 0x7f030000;
    public static final int abc_action_bar_up_container = 0x7f030001;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
    public static final int abc_action_menu_item_layout = 0x7f030003;
    public static final int abc_action_menu_layout = 0x7f030004;
    public static final int abc_action_mode_bar = 0x7f030005;
    public static final int abc_action_mode_close_item_material = 0x7f030006;
    public static final int abc_activity_chooser_view = 0x7f030007;
    public static final int abc_activity_chooser_view_list_item = 0x7f030008;
    public static final int abc_alert_dialog_material = 0x7f030009;
    public static final int abc_dialog_title_material = 0x7f03000a;
    public static final int abc_expanded_menu_layout = 0x7f03000b;
    public static final int abc_list_menu_item_checkbox = 0x7f03000c;
    public static final int abc_list_menu_item_icon = 0x7f03000d;
    public static final int abc_list_menu_item_layout = 0x7f03000e;
    public static final int abc_list_menu_item_radio = 0x7f03000f;
    public static final int abc_popup_menu_item_layout = 0x7f030010;
    public static final int abc_screen_content_include = 0x7f030011;
    public static final int abc_screen_simple = 0x7f030012;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f030013;
    public static final int abc_screen_toolbar = 0x7f030014;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030015;
    public static final int abc_search_view = 0x7f030016;
    public static final int abc_select_dialog_material = 0x7f030017;
    public static final int activity_credentials = 0x7f030018;
    /**
     * This activity_main is a layout id; R$menu has its own activity_main at 0x7f0e0000. The names
     * match but the type bytes differ, so the two are not interchangeable.
     */
    public static final int activity_main = 0x7f030019;
    public static final int activity_places_search = 0x7f03001a;
    public static final int activity_resetpassword = 0x7f03001b;
    public static final int activity_signin = 0x7f03001c;
    public static final int activity_signup = 0x7f03001d;
    public static final int activity_welcome = 0x7f03001e;
    public static final int basic_list_item = 0x7f03001f;
    /**
     * The com_facebook_ layouts are numbered among the app's own. Their ids move whenever an app
     * layout is added ahead of them in name order.
     */
    public static final int com_facebook_friendpickerfragment = 0x7f030020;
    public static final int com_facebook_login_activity_layout = 0x7f030021;
    public static final int com_facebook_picker_activity_circle_row = 0x7f030022;
    public static final int com_facebook_picker_checkbox = 0x7f030023;
    public static final int com_facebook_picker_image = 0x7f030024;
    public static final int com_facebook_picker_list_row = 0x7f030025;
    public static final int com_facebook_picker_list_section_header = 0x7f030026;
    public static final int com_facebook_picker_search_box = 0x7f030027;
    public static final int com_facebook_picker_title_bar = 0x7f030028;
    public static final int com_facebook_picker_title_bar_stub = 0x7f030029;
    public static final int com_facebook_placepickerfragment = 0x7f03002a;
    public static final int com_facebook_placepickerfragment_list_row = 0x7f03002b;
    public static final int com_facebook_search_bar_layout = 0x7f03002c;
    public static final int com_facebook_tooltip_bubble = 0x7f03002d;
    public static final int com_facebook_usersettingsfragment = 0x7f03002e;
    public static final int dialog_askforcoupcash = 0x7f03002f;
    public static final int fragment_recyclerview = 0x7f030030;
    public static final int fragment_welcome_social = 0x7f030031;
    public static final int fragment_welcome_stars = 0x7f030032;
    public static final int fragment_welcome_tosprivacy = 0x7f030033;
    public static final int grid_item_featured = 0x7f030034;
    public static final int list_item_business_card = 0x7f030035;
    public static final int list_item_comment = 0x7f030036;
    public static final int list_item_compressed = 0x7f030037;
    public static final int list_item_compressed_lesspadding = 0x7f030038;
    public static final int list_item_coupon_card = 0x7f030039;
    public static final int list_item_coupon_card_redeemed = 0x7f03003a;
    public static final int list_item_drawer = 0x7f03003b;
    public static final int list_item_header = 0x7f03003c;
    public static final int list_item_header_centered = 0x7f03003d;
    public static final int list_item_loadmore = 0x7f03003e;
    public static final int list_item_locationfilter = 0x7f03003f;
    public static final int list_item_spinner = 0x7f030040;
    public static final int list_item_spinner_combo = 0x7f030041;
    public static final int list_item_spinner_quickfilter = 0x7f030042;
    public static final int md_dialog_basic = 0x7f030043;
    public static final int md_dialog_custom = 0x7f030044;
    public static final int md_dialog_input = 0x7f030045;
    public static final int md_dialog_list = 0x7f030046;
    public static final int md_dialog_progress = 0x7f030047;
    public static final int md_dialog_progress_indeterminate = 0x7f030048;
    public static final int md_dialog_progress_indeterminate_horizontal = 0x7f030049;
    public static final int md_listitem = 0x7f03004a;
    public static final int md_listitem_multichoice = 0x7f03004b;
    public static final int md_listitem_singlechoice = 0x7f03004c;
    public static final int md_simplelist_item = 0x7f03004d;
    public static final int md_stub_actionbuttons = 0x7f03004e;
    public static final int md_stub_inputpref = 0x7f03004f;
    public static final int md_stub_progress = 0x7f030050;
    public static final int md_stub_progress_indeterminate = 0x7f030051;
    public static final int md_stub_progress_indeterminate_horizontal = 0x7f030052;
    public static final int md_stub_titleframe = 0x7f030053;
    public static final int notification_media_action = 0x7f030054;
    public static final int notification_media_cancel_action = 0x7f030055;
    public static final int notification_template_big_media = 0x7f030056;
    public static final int notification_template_big_media_narrow = 0x7f030057;
    public static final int notification_template_lines = 0x7f030058;
    public static final int notification_template_media = 0x7f030059;
    public static final int notification_template_part_chronometer = 0x7f03005a;
    public static final int notification_template_part_time = 0x7f03005b;
    public static final int preference_activity_custom = 0x7f03005c;
    public static final int preference_category_custom = 0x7f03005d;
    public static final int preference_custom = 0x7f03005e;
    public static final int select_dialog_item_material = 0x7f03005f;
    public static final int select_dialog_multichoice_material = 0x7f030060;
    public static final int select_dialog_singlechoice_material = 0x7f030061;
    public static final int silk_date_picker = 0x7f030062;
    public static final int spinner_item = 0x7f030063;
    public static final int spinner_item_dropdown = 0x7f030064;
    public static final int support_simple_spinner_dropdown_item = 0x7f030065;
    /**
     * R$id.toolbar, 0x7f0d0067, is a separate id with the same name. Use this one to inflate and
     * that one to find a view.
     */
    public static final int toolbar = 0x7f030066;
    public static final int viewer_addresscard = 0x7f030067;
    public static final int viewer_askforcoupcash = 0x7f030068;
    public static final int viewer_business = 0x7f030069;
    public static final int viewer_coupon = 0x7f03006a;
    public static final int viewer_emptytext = 0x7f03006b;
    public static final int viewer_header = 0x7f03006c;
    public static final int viewer_location_hours = 0x7f03006d;
    public static final int viewer_location_hours_expanded = 0x7f03006e;
    public static final int viewer_phonecard = 0x7f03006f;
    public static final int viewer_store_card = 0x7f030070;

    /**
     * Holds only constants; instances carry no state.
     */
    public R$layout() {
    }
}
