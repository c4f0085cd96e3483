package net.ixdevik.newglobal;

public final class R {

    public static final class array {
        public static final int msg_context_menu = 2131099652;
        public static final int msg_sel_down = 2131099649;
        public static final int msg_sel_storage = 2131099650;
        public static final int msg_select = 2131099648;
        public static final int video_select = 2131099651;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int txt_bt_update = 2131230720;
        public static final int txt_lang_device = 2131230721;
        public static final int txt_lang_select = 2131230722;
        public static final int txt_sub_device = 2131230723;
        public static final int txt_sub_select = 2131230724;
    }

    public static final class dimen {
        public static final int footer_h = 2130968580;
        public static final int img_h = 2130968576;
        public static final int li_padding_ctg = 2130968584;
        public static final int li_padding_down = 2130968583;
        public static final int li_padding_l = 2130968581;
        public static final int li_padding_little = 2130968586;
        public static final int li_padding_r = 2130968582;
        public static final int li_padding_term = 2130968585;
        public static final int list_h = 2130968578;
        public static final int list_lang_h = 2130968579;
        public static final int thumb_w = 2130968577;
        public static final int txt_ctg = 2130968590;
        public static final int txt_header = 2130968587;
        public static final int txt_sub = 2130968591;
        public static final int txt_title = 2130968588;
        public static final int txt_v_title = 2130968589;
    }

    public static final class drawable {
        public static final int bar_loading = 2130837504;
        public static final int bar_loading_play = 2130837505;
        public static final int bg_footer = 2130837506;
        public static final int bg_lang = 2130837507;
        public static final int bg_lang_fir = 2130837508;
        public static final int bg_lang_fir_on = 2130837509;
        public static final int bg_lang_last = 2130837510;
        public static final int bg_lang_last_on = 2130837511;
        public static final int bg_lang_list = 2130837512;
        public static final int bg_lang_list_on = 2130837513;
        public static final int bg_lang_on = 2130837514;
        public static final int bg_lang_title = 2130837515;
        public static final int bg_langlist = 2130837516;
        public static final int bg_language = 2130837517;
        public static final int bg_list = 2130837518;
        public static final int bg_main_list = 2130837519;
        public static final int bg_main_list_on = 2130837520;
        public static final int bg_main_subtop = 2130837521;
        public static final int bg_main_top = 2130837522;
        public static final int bg_section = 2130837523;
        public static final int bg_sub_lang = 2130837524;
        public static final int bg_sub_lang_on = 2130837525;
        public static final int bg_sub_lang_title = 2130837526;
        public static final int bg_sub_top = 2130837527;
        public static final int bg_sublang = 2130837528;
        public static final int bt_arrow = 2130837529;
        public static final int bt_cancel = 2130837530;
        public static final int bt_down = 2130837531;
        public static final int bt_sub_del = 2130837532;
        public static final int bt_sub_down = 2130837533;
        public static final int bt_sub_fav = 2130837534;
        public static final int bt_sub_favadd = 2130837535;
        public static final int bt_sub_up = 2130837536;
        public static final int btn_cancel = 2130837537;
        public static final int btn_cancel_on = 2130837538;
        public static final int btn_choice = 2130837539;
        public static final int btn_choice_on = 2130837540;
        public static final int btn_down = 2130837541;
        public static final int btn_down_all = 2130837542;
        public static final int btn_down_on = 2130837543;
        public static final int btn_fav = 2130837544;
        public static final int btn_fav_del = 2130837545;
        public static final int btn_fav_del2 = 2130837546;
        public static final int btn_fav_del2_on = 2130837547;
        public static final int btn_fav_edit = 2130837548;
        public static final int btn_fav_prev = 2130837549;
        public static final int btn_lang_cancel = 2130837550;
        public static final int btn_lang_list = 2130837551;
        public static final int btn_lang_list_on = 2130837552;
        public static final int btn_lang_ok = 2130837553;
        public static final int btn_language = 2130837554;
        public static final int btn_main_list_arrow = 2130837555;
        public static final int btn_main_list_arrow_on = 2130837556;
        public static final int btn_prev = 2130837557;
        public static final int btn_sub_del = 2130837558;
        public static final int btn_sub_del_on = 2130837559;
        public static final int btn_sub_down = 2130837560;
        public static final int btn_sub_down_on = 2130837561;
        public static final int btn_sub_fav = 2130837562;
        public static final int btn_sub_fav_add = 2130837563;
        public static final int btn_sub_fav_add_on = 2130837564;
        public static final int btn_sub_fav_on = 2130837565;
        public static final int btn_sub_play = 2130837566;
        public static final int btn_sub_update = 2130837567;
        public static final int btn_sub_update_on = 2130837568;
        public static final int btn_update = 2130837569;
        public static final int btn_update_on = 2130837570;
        public static final int ico_sub_play = 2130837571;
        public static final int icon = 2130837572;
        public static final int icon_new = 2130837573;
        public static final int icon_play = 2130837574;
        public static final int icon_sub_lang_down = 2130837575;
        public static final int icon_sub_lang_play = 2130837576;
        public static final int icon_sub_lang_play_on = 2130837577;
        public static final int icon_up = 2130837578;
        public static final int img_con_noimage = 2130837579;
        public static final int img_list_noimage = 2130837580;
        public static final int intro = 2130837581;
        public static final int progressbar = 2130837582;
    }

    public static final class id {
        public static final int all_download = 2131296272;
        public static final int btn_download = 2131296266;
        public static final int btn_du = 2131296283;
        public static final int btn_fav = 2131296273;
        public static final int btn_go_sub = 2131296267;
        public static final int btn_play = 2131296279;
        public static final int ctg_name = 2131296257;
        public static final int ctg_name_sub = 2131296258;
        public static final int detail_img = 2131296278;
        public static final int empty_area = 2131296288;
        public static final int footer = 2131296256;
        public static final int ico_dp = 2131296286;
        public static final int lang_arrow = 2131296270;
        public static final int lang_txt = 2131296271;
        public static final int line = 2131296276;
        public static final int listview = 2131296274;
        public static final int opt_area = 2131296282;
        public static final int progress = 2131296289;
        public static final int subbar = 2131296269;
        public static final int thumb_icon = 2131296262;
        public static final int thumbnail = 2131296261;
        public static final int title_lang = 2131296285;
        public static final int titlebar = 2131296268;
        public static final int top_area = 2131296277;
        public static final int txt_device = 2131296260;
        public static final int txt_guide_del = 2131296284;
        public static final int txt_playtime = 2131296265;
        public static final int txt_select = 2131296259;
        public static final int txt_sub = 2131296280;
        public static final int txt_subtitle = 2131296264;
        public static final int txt_time = 2131296281;
        public static final int txt_title = 2131296263;
        public static final int videoHolder = 2131296275;
        public static final int view_area = 2131296287;
    }

    public static final class layout {
        public static final int footer = 2130903040;
        public static final int list_category = 2130903041;
        public static final int list_lang_row = 2130903042;
        public static final int list_row = 2130903043;
        public static final int main = 2130903044;
        public static final int screen = 2130903045;
        public static final int splash = 2130903046;
        public static final int sub = 2130903047;
        public static final int sub_con = 2130903048;
        public static final int sub_lang_row = 2130903049;
        public static final int sub_titlebar = 2130903050;
        public static final int view_side = 2130903051;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int bt_menu = 2131034176;
        public static final int bt_not_exist_down = 2131034173;
        public static final int btn_cancel = 2131034141;
        public static final int btn_close = 2131034142;
        public static final int btn_del_video = 2131034143;
        public static final int btn_no = 2131034145;
        public static final int btn_prev = 2131034140;
        public static final int btn_yes = 2131034144;
        public static final int copy = 2131034113;
        public static final int ctg_a = 2131034122;
        public static final int ctg_a_sub = 2131034131;
        public static final int ctg_b = 2131034121;
        public static final int ctg_b_sub = 2131034130;
        public static final int ctg_c = 2131034120;
        public static final int ctg_c_sub = 2131034129;
        public static final int ctg_g = 2131034117;
        public static final int ctg_g_sub = 2131034126;
        public static final int ctg_h = 2131034118;
        public static final int ctg_h_sub = 2131034127;
        public static final int ctg_j = 2131034115;
        public static final int ctg_j_sub = 2131034124;
        public static final int ctg_m = 2131034114;
        public static final int ctg_m_sub = 2131034123;
        public static final int ctg_p = 2131034116;
        public static final int ctg_p_sub = 2131034125;
        public static final int ctg_s = 2131034119;
        public static final int ctg_s_sub = 2131034128;
        public static final int err_dbfile = 2131034184;
        public static final int err_exist = 2131034183;
        public static final int err_need = 2131034182;
        public static final int err_network = 2131034180;
        public static final int err_size = 2131034181;
        public static final int err_storage = 2131034185;
        public static final int err_storage_kitkat = 2131034174;
        public static final int err_video = 2131034179;
        public static final int menu_all_download = 2131034170;
        public static final int menu_alldownload = 2131034193;
        public static final int menu_db = 2131034190;
        public static final int menu_storage = 2131034192;
        public static final int menu_sync = 2131034191;
        public static final int menu_ucccontentupdate = 2131034194;
        public static final int msg_all_downloading = 2131034149;
        public static final int msg_app_notice = 2131034165;
        public static final int msg_del_info = 2131034159;
        public static final int msg_del_q = 2131034158;
        public static final int msg_delete = 2131034160;
        public static final int msg_download_data = 2131034171;
        public static final int msg_downloading = 2131034148;
        public static final int msg_ex_premission = 2131034175;
        public static final int msg_ex_storage = 2131034166;
        public static final int msg_ex_storage1 = 2131034167;
        public static final int msg_exit = 2131034147;
        public static final int msg_fav_add = 2131034161;
        public static final int msg_fav_del = 2131034162;
        public static final int msg_fav_empty = 2131034163;
        public static final int msg_fav_guide = 2131034164;
        public static final int msg_in_storage = 2131034168;
        public static final int msg_loading = 2131034151;
        public static final int msg_network = 2131034157;
        public static final int msg_no_downloading = 2131034150;
        public static final int msg_set_storage = 2131034169;
        public static final int msg_start = 2131034146;
        public static final int msg_sync = 2131034154;
        public static final int msg_sync_q = 2131034155;
        public static final int msg_uccupdate = 2131034153;
        public static final int msg_uccvideoupate_q = 2131034177;
        public static final int msg_uccvideoupate_re = 2131034178;
        public static final int msg_unzip = 2131034152;
        public static final int msg_video_guide = 2131034156;
        public static final int notify_network_charge = 2131034172;
        public static final int tt_en = 2131034133;
        public static final int tt_favor = 2131034135;
        public static final int tt_ko = 2131034132;
        public static final int tt_lang = 2131034134;
        public static final int tt_notice = 2131034136;
        public static final int tt_sel_down = 2131034137;
        public static final int tt_sel_lang = 2131034138;
        public static final int tt_sel_play = 2131034139;
        public static final int txt_all_download = 2131034187;
        public static final int txt_delete = 2131034189;
        public static final int txt_download = 2131034186;
        public static final int txt_update = 2131034188;
    }

    public static final class style {
        public static final int DownTheme = 2131165188;
        public static final int MyTheme = 2131165187;
        public static final int comm_opt = 2131165184;
        public static final int comm_title = 2131165185;
        public static final int listDetail = 2131165186;
    }
}
