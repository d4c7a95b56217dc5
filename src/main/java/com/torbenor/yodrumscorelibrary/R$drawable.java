/*
 * Maps each drawable name to a fixed int id, one public static final field per name, so other code
 * can name a drawable by reading a field instead of writing the number. The class has no methods
 * and no mutable state; the constant table is its whole behavior. All 198 fields share the upper
 * half 0x7f08. The lower half rises by exactly one per field, from 0x0006 to 0x00cb, in the same
 * order as the names sorted by character code. Every field is a compile-time constant, so classes
 * that read one inline its value when they compile, and a changed id reaches only classes
 * recompiled against this one.
 */
package com.torbenor.yodrumscorelibrary;

/**
 * Because it is final and holds only constants, the class cannot be subclassed to add or override
 * ids. The fields are also constant expressions, so they can serve as case labels in a switch over
 * an int id.
 */
public final class R$drawable {
    /**
     * This is the lowest id in the table: 0x7f080006 is 2131230720 + 6 = 2131230726 in decimal. It
     * is positive because the top byte 0x7f leaves the int sign bit clear, and the same holds for
     * every later id up to 0x7f0800cb.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006;
    public static final int abc_action_bar_item_background_material = 0x7f080007;
    public static final int abc_btn_borderless_material = 0x7f080008;
    public static final int abc_btn_check_material = 0x7f080009;
    /**
     * Numeric suffixes compare as text, so "000" precedes "015", giving 0x0a to this field and
     * 0x0b to the next.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000a;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000b;
    public static final int abc_btn_colored_material = 0x7f08000c;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000d;
    public static final int abc_btn_radio_material = 0x7f08000e;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000f;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080010;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080011;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080012;
    public static final int abc_cab_background_internal_bg = 0x7f080013;
    /**
     * abc_cab_background_top_material takes 0x14, ahead of abc_cab_background_top_mtrl_alpha at
     * 0x15, because "ma" sorts before "mt".
     */
    public static final int abc_cab_background_top_material = 0x7f080014;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080015;
    public static final int abc_control_background_material = 0x7f080016;
    public static final int abc_dialog_material_background = 0x7f080017;
    public static final int abc_edit_text_material = 0x7f080018;
    public static final int abc_ic_ab_back_material = 0x7f080019;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001a;
    public static final int abc_ic_clear_material = 0x7f08001b;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001c;
    public static final int abc_ic_go_search_api_material = 0x7f08001d;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001e;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08001f;
    public static final int abc_ic_menu_overflow_material = 0x7f080020;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080021;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080022;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080023;
    public static final int abc_ic_search_api_material = 0x7f080024;
    /**
     * "black" sorts before "half", so the three plain star sizes (0x25 to 0x27) come before the
     * three half-star sizes (0x28 to 0x2a). Within each group, 16dp, 36dp and 48dp ascend because
     * their digits compare as text.
     */
    public static final int abc_ic_star_black_16dp = 0x7f080025;
    public static final int abc_ic_star_black_36dp = 0x7f080026;
    public static final int abc_ic_star_black_48dp = 0x7f080027;
    public static final int abc_ic_star_half_black_16dp = 0x7f080028;
    public static final int abc_ic_star_half_black_36dp = 0x7f080029;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002a;
    public static final int abc_ic_voice_search_api_material = 0x7f08002b;
    public static final int abc_item_background_holo_dark = 0x7f08002c;
    public static final int abc_item_background_holo_light = 0x7f08002d;
    public static final int abc_list_divider_material = 0x7f08002e;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08002f;
    public static final int abc_list_focused_holo = 0x7f080030;
    public static final int abc_list_longpressed_holo = 0x7f080031;
    public static final int abc_list_pressed_holo_dark = 0x7f080032;
    public static final int abc_list_pressed_holo_light = 0x7f080033;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080034;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080035;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080036;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080037;
    public static final int abc_list_selector_holo_dark = 0x7f080038;
    public static final int abc_list_selector_holo_light = 0x7f080039;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003a;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003b;
    public static final int abc_ratingbar_indicator_material = 0x7f08003c;
    public static final int abc_ratingbar_material = 0x7f08003d;
    public static final int abc_ratingbar_small_material = 0x7f08003e;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08003f;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080040;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080041;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080042;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080043;
    public static final int abc_seekbar_thumb_material = 0x7f080044;
    public static final int abc_seekbar_tick_mark_material = 0x7f080045;
    public static final int abc_seekbar_track_material = 0x7f080046;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080047;
    public static final int abc_spinner_textfield_background_material = 0x7f080048;
    public static final int abc_switch_thumb_material = 0x7f080049;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004a;
    public static final int abc_tab_indicator_material = 0x7f08004b;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004c;
    /**
     * The abc_text_ names (0x4d to 0x53) come before the abc_textfield_ names (0x54 to 0x58)
     * because underscore (0x5f) sorts below lowercase 'f' (0x66).
     */
    public static final int abc_text_cursor_material = 0x7f08004d;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004e;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08004f;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080050;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080051;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080052;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080053;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080054;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080055;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080056;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_search_material = 0x7f080058;
    /**
     * This field closes the run of abc_ names: 0x59 - 0x06 + 1 = 84 fields carry that prefix, and
     * the next name, avd_hide_password, takes 0x5a.
     */
    public static final int abc_vector_test = 0x7f080059;
    public static final int avd_hide_password = 0x7f08005a;
    public static final int avd_show_password = 0x7f08005b;
    public static final int background_circle = 0x7f08005c;
    public static final int btn_close = 0x7f08005d;
    /**
     * Each _off/_on pair sits on adjacent ids with _off first, since 'f' sorts before 'n'; for
     * example, btn_delete_off is 0x5e and btn_delete_on is 0x5f. Nothing in the class links the
     * two beyond that adjacency.
     */
    public static final int btn_delete_off = 0x7f08005e;
    public static final int btn_delete_on = 0x7f08005f;
    public static final int btn_my_off = 0x7f080060;
    public static final int btn_my_on = 0x7f080061;
    public static final int btn_query_off = 0x7f080062;
    public static final int btn_query_on = 0x7f080063;
    public static final int btn_score_off = 0x7f080064;
    public static final int btn_score_on = 0x7f080065;
    /**
     * btn_score_standard_off (0x66) follows btn_score_on (0x65) rather than btn_score_off, because
     * "on" sorts before "standard".
     */
    public static final int btn_score_standard_off = 0x7f080066;
    public static final int btn_score_standard_on = 0x7f080067;
    public static final int btn_send_off = 0x7f080068;
    public static final int btn_send_on = 0x7f080069;
    /**
     * button_grey_blue lands after all btn_ names because "btn" sorts before "but" ('t' < 'u').
     */
    public static final int button_grey_blue = 0x7f08006a;
    public static final int checkbox_circle = 0x7f08006b;
    public static final int checkbox_grey_blue = 0x7f08006c;
    public static final int checkbox_state = 0x7f08006d;
    public static final int color_e2e2e2 = 0x7f08006e;
    public static final int default_icon = 0x7f08006f;
    public static final int default_score_img = 0x7f080070;
    public static final int design_bottom_navigation_item_background = 0x7f080071;
    public static final int design_fab_background = 0x7f080072;
    public static final int design_ic_visibility = 0x7f080073;
    public static final int design_ic_visibility_off = 0x7f080074;
    public static final int design_password_eye = 0x7f080075;
    public static final int design_snackbar_background = 0x7f080076;
    public static final int detail_favourite_off = 0x7f080077;
    public static final int detail_get_off = 0x7f080078;
    public static final int detail_mail_off = 0x7f080079;
    public static final int detail_share_weixin_off = 0x7f08007a;
    public static final int dialog_background = 0x7f08007b;
    public static final int dialog_style = 0x7f08007c;
    public static final int down_arrow = 0x7f08007d;
    public static final int edit_text_border = 0x7f08007e;
    public static final int edit_text_cursor = 0x7f08007f;
    public static final int edit_text_custom = 0x7f080080;
    public static final int edit_text_line_new = 0x7f080081;
    public static final int edit_text_line_old = 0x7f080082;
    public static final int free = 0x7f080083;
    public static final int ic_mtrl_chip_checked_black = 0x7f080084;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080085;
    public static final int ic_mtrl_chip_close_circle = 0x7f080086;
    public static final int login_agree_off = 0x7f080087;
    public static final int login_agree_on = 0x7f080088;
    public static final int login_appeal = 0x7f080089;
    public static final int login_logo_empty = 0x7f08008a;
    public static final int login_logo_password = 0x7f08008b;
    public static final int login_logo_user = 0x7f08008c;
    public static final int login_mobile_off = 0x7f08008d;
    public static final int login_mobile_on = 0x7f08008e;
    public static final int login_type_hint = 0x7f08008f;
    public static final int login_weixin_off = 0x7f080090;
    public static final int login_weixin_on = 0x7f080091;
    public static final int login_yodrum_off = 0x7f080092;
    public static final int login_yodrum_on = 0x7f080093;
    public static final int logo_108 = 0x7f080094;
    /**
     * logo_512_1 takes the id right after logo_512 because a name that is a prefix of another
     * sorts first.
     */
    public static final int logo_512 = 0x7f080095;
    public static final int logo_512_1 = 0x7f080096;
    public static final int mtrl_snackbar_background = 0x7f080097;
    public static final int mtrl_tabs_default_indicator = 0x7f080098;
    public static final int my_about_we = 0x7f080099;
    public static final int my_about_we_details = 0x7f08009a;
    public static final int my_about_we_details_bak = 0x7f08009b;
    /**
     * For brought, downloaded and favourite, the _null variant precedes _off, which precedes _on,
     * because "null" < "off" < "on".
     */
    public static final int my_brought_null = 0x7f08009c;
    public static final int my_brought_off = 0x7f08009d;
    public static final int my_downloaded_null = 0x7f08009e;
    public static final int my_downloaded_off = 0x7f08009f;
    public static final int my_favourite_null = 0x7f0800a0;
    public static final int my_favourite_off = 0x7f0800a1;
    public static final int my_favourite_on = 0x7f0800a2;
    public static final int my_feedback_off = 0x7f0800a3;
    /**
     * my_gold_history_null (0xa6) follows my_gold_history (0xa5) by the prefix rule and precedes
     * my_gold_off (0xa7) because 'h' < 'o'.
     */
    public static final int my_gold_charge = 0x7f0800a4;
    public static final int my_gold_history = 0x7f0800a5;
    public static final int my_gold_history_null = 0x7f0800a6;
    public static final int my_gold_off = 0x7f0800a7;
    public static final int my_gold_on = 0x7f0800a8;
    public static final int my_next = 0x7f0800a9;
    public static final int my_privacy = 0x7f0800aa;
    public static final int my_score_apply_success = 0x7f0800ab;
    public static final int my_service = 0x7f0800ac;
    public static final int navigation_empty_icon = 0x7f0800ad;
    public static final int network_null = 0x7f0800ae;
    public static final int notification_action_background = 0x7f0800af;
    public static final int notification_bg = 0x7f0800b0;
    public static final int notification_bg_low = 0x7f0800b1;
    public static final int notification_bg_low_normal = 0x7f0800b2;
    public static final int notification_bg_low_pressed = 0x7f0800b3;
    public static final int notification_bg_normal = 0x7f0800b4;
    public static final int notification_bg_normal_pressed = 0x7f0800b5;
    public static final int notification_icon_background = 0x7f0800b6;
    public static final int notification_template_icon_bg = 0x7f0800b7;
    public static final int notification_template_icon_low_bg = 0x7f0800b8;
    public static final int notification_tile_bg = 0x7f0800b9;
    /**
     * notify_panel_notification_icon_bg (0xba) comes after all eleven notification_ names (0xaf to
     * 0xb9) because "notifi" sorts before "notify" ('i' < 'y').
     */
    public static final int notify_panel_notification_icon_bg = 0x7f0800ba;
    public static final int paid_select_off = 0x7f0800bb;
    public static final int paid_select_on = 0x7f0800bc;
    public static final int paid_weixin = 0x7f0800bd;
    public static final int paid_zhifubao = 0x7f0800be;
    public static final int progress_bar_style = 0x7f0800bf;
    public static final int radius_background_custom = 0x7f0800c0;
    public static final int search_image = 0x7f0800c1;
    public static final int share_weixin_chat = 0x7f0800c2;
    public static final int share_weixin_friend = 0x7f0800c3;
    public static final int skip_button_shape = 0x7f0800c4;
    public static final int small_horn = 0x7f0800c5;
    /**
     * splash_background (0xc6) precedes splash_img (0xc7) because 'b' < 'i'. splash_img_bak then
     * follows splash_img by the prefix rule.
     */
    public static final int splash_background = 0x7f0800c6;
    public static final int splash_img = 0x7f0800c7;
    public static final int splash_img_bak = 0x7f0800c8;
    public static final int tooltip_frame_dark = 0x7f0800c9;
    public static final int tooltip_frame_light = 0x7f0800ca;
    /**
     * This is the highest id. Its lower half 0xcb is 203, and 203 - 6 + 1 = 198 matches the field
     * count, so the range has no gaps or repeats and any two distinct names here map to distinct
     * ids.
     */
    public static final int yodrum_gold = 0x7f0800cb;
}
