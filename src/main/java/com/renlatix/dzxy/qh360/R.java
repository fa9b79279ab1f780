package com.renlatix.dzxy.qh360;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int anim_recording=0x7f020000;
        public static final int bg_miui_dialog=0x7f020001;
        public static final int bg_play_slider=0x7f020002;
        public static final int bg_seek_bar=0x7f020003;
        public static final int bpush_gray_logo=0x7f020004;
        public static final int bpush_list_item_bg=0x7f020005;
        public static final int bpush_message_prompt=0x7f020006;
        public static final int bpush_return_btn=0x7f020007;
        public static final int bpush_top_bg=0x7f020008;
        public static final int btn_dialog=0x7f020009;
        public static final int btn_dialog_light=0x7f02000a;
        public static final int crop_selector=0x7f02000b;
        public static final int end_record=0x7f02000c;
        public static final int end_record_light=0x7f02000d;
        public static final int ic_crop_left=0x7f02000e;
        public static final int ic_crop_pause=0x7f02000f;
        public static final int ic_crop_play=0x7f020010;
        public static final int ic_crop_right=0x7f020011;
        public static final int ic_crop_share=0x7f020012;
        public static final int ic_crop_share_light=0x7f020013;
        public static final int ic_crop_slider=0x7f020014;
        public static final int ic_crop_slider_left=0x7f020015;
        public static final int ic_crop_slider_right=0x7f020016;
        public static final int ic_launcher=0x7f020017;
        public static final int ic_pb_all=0x7f020018;
        public static final int ic_pb_not_play=0x7f020019;
        public static final int ic_pb_remove=0x7f02001a;
        public static final int ic_tuoluo=0x7f02001b;
        public static final int ic_tuoluo_big=0x7f02001c;
        public static final int ic_tuoluo_big_light=0x7f02001d;
        public static final int ic_tuoluo_light=0x7f02001e;
        public static final int ic_video=0x7f02001f;
        public static final int ic_video_light=0x7f020020;
        public static final int icon=0x7f020021;
        public static final int miui_button_selector=0x7f020022;
        public static final int record_button_selector=0x7f020023;
        public static final int record_time=0x7f020024;
        public static final int simple_notification_icon=0x7f020025;
        public static final int start_record=0x7f020026;
        public static final int start_record_light=0x7f020027;
        public static final int tl_btn_back=0x7f020028;
        public static final int tl_btn_back_light=0x7f020029;
        public static final int tuoluo=0x7f02002a;
        public static final int tuoluo_back_selector=0x7f02002b;
        public static final int tuoluo_button_selector=0x7f02002c;
        public static final int tuoluo_light=0x7f02002d;
        public static final int tv_big_button_selector=0x7f02002e;
        public static final int tv_button_selector=0x7f02002f;
        public static final int umeng_common_gradient_green=0x7f020030;
        public static final int umeng_common_gradient_orange=0x7f020031;
        public static final int umeng_common_gradient_red=0x7f020032;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int app_upgrade_notification=0x7f030001;
        public static final int bpush_download_progress=0x7f030002;
        public static final int bpush_media_list=0x7f030003;
        public static final int bpush_media_list_item=0x7f030004;
        public static final int dialog_miui=0x7f030005;
        public static final int float_window_big=0x7f030006;
        public static final int float_window_left_big=0x7f030007;
        public static final int float_window_record=0x7f030008;
        public static final int float_window_small=0x7f030009;
        public static final int notification_custom_builder=0x7f03000a;
        public static final int umeng_common_download_notification=0x7f03000b;
        public static final int video_crop=0x7f03000c;
        public static final int video_play=0x7f03000d;
    }
    public static final class anim {
        public static final int in=0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int progressDialog=0x7f070002;
        public static final int player_progressBarStyleHorizontal=0x7f070003;
        public static final int recordWindow=0x7f070004;
        public static final int Transparent=0x7f070005;
        public static final int CustomDialog=0x7f070006;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int action_settings=0x7f060002;
        public static final int action_record_short=0x7f060003;
        public static final int action_vibrator_on=0x7f060004;
        public static final int support_notify=0x7f060005;
        public static final int dev_notify=0x7f060006;
        public static final int install_notify=0x7f060007;
        public static final int record_failed=0x7f060008;
        public static final int crop_cancel=0x7f060009;
        public static final int update_loading=0x7f06000a;
        public static final int update_title=0x7f06000b;
        public static final int upate_dialog_title=0x7f06000c;
        public static final int dialog_confirm=0x7f06000d;
        public static final int dialog_msg=0x7f06000e;
        public static final int check_sdcard=0x7f06000f;
        public static final int check_sdcard2=0x7f060010;
        public static final int record_failed2=0x7f060011;
        public static final int record_end=0x7f060012;
        public static final int record_end2=0x7f060013;
        public static final int notice_stop_rec=0x7f060014;
        public static final int video_error=0x7f060015;
        public static final int not_choose_crop=0x7f060016;
        public static final int crop_limit=0x7f060017;
        public static final int crop_failed=0x7f060018;
        public static final int croping=0x7f060019;
        public static final int record_on=0x7f06001a;
        public static final int check_sd=0x7f06001b;
        public static final int miui_title=0x7f06001c;
        public static final int miui_title2=0x7f06001d;
        public static final int miui_title3=0x7f06001e;
        public static final int miui_button=0x7f06001f;
        public static final int umeng_common_action_info_exist=0x7f060020;
        public static final int umeng_common_info_interrupt=0x7f060021;
        public static final int umeng_common_action_pause=0x7f060022;
        public static final int umeng_common_action_continue=0x7f060023;
        public static final int umeng_common_action_cancel=0x7f060024;
        public static final int umeng_common_download_notification_prefix=0x7f060025;
        public static final int umeng_common_start_download_notification=0x7f060026;
        public static final int umeng_common_start_patch_notification=0x7f060027;
        public static final int umeng_common_network_break_alert=0x7f060028;
        public static final int umeng_common_download_failed=0x7f060029;
        public static final int umeng_common_download_finish=0x7f06002a;
        public static final int umeng_common_patch_finish=0x7f06002b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int default_margin=0x7f050002;
    }
    public static final class color {
        public static final int share_divider_color=0x7f080000;
        public static final int transparent=0x7f080001;
        public static final int dim_lighter_gray=0x7f080002;
        public static final int progress_gray=0x7f080003;
        public static final int font_blue=0x7f080004;
        public static final int bg_black=0x7f080005;
        public static final int share_font_color=0x7f080006;
        public static final int miui_font=0x7f080007;
        public static final int miui_font2=0x7f080008;
        public static final int miui_button=0x7f080009;
    }
    public static final class id {
        public static final int app_upgrade_progresstext=0x7f090000;
        public static final int app_upgrade_progressblock=0x7f090001;
        public static final int app_upgrade_progressbar=0x7f090002;
        public static final int bpush_download_icon=0x7f090003;
        public static final int bpush_progress_percent=0x7f090004;
        public static final int bpush_progress_title=0x7f090005;
        public static final int bpush_progress_text=0x7f090006;
        public static final int bpush_download_progress=0x7f090007;
        public static final int bpush_media_list_return_btn=0x7f090008;
        public static final int bpush_media_none_layout=0x7f090009;
        public static final int bpush_type_listview=0x7f09000a;
        public static final int bpush_media_list_img=0x7f09000b;
        public static final int bpush_media_list_title=0x7f09000c;
        public static final int bpush_media_list_from_text=0x7f09000d;
        public static final int bpush_media_list_time_text=0x7f09000e;
        public static final int textView1=0x7f09000f;
        public static final int textView2=0x7f090010;
        public static final int textView3=0x7f090011;
        public static final int btn_settings=0x7f090012;
        public static final int big_window_layout=0x7f090013;
        public static final int iv_float_record=0x7f090014;
        public static final int iv_float_tuoluo=0x7f090015;
        public static final int iv_float_tv=0x7f090016;
        public static final int iv_float_record_view=0x7f090017;
        public static final int iv_float_time=0x7f090018;
        public static final int notification_icon=0x7f090019;
        public static final int notification_title=0x7f09001a;
        public static final int notification_text=0x7f09001b;
        public static final int notification_time=0x7f09001c;
        public static final int umeng_common_progress_text=0x7f09001d;
        public static final int umeng_common_notification_controller=0x7f09001e;
        public static final int umeng_common_rich_notification_continue=0x7f09001f;
        public static final int umeng_common_rich_notification_cancel=0x7f090020;
        public static final int umeng_common_notification=0x7f090021;
        public static final int umeng_common_title=0x7f090022;
        public static final int umeng_common_progress_bar=0x7f090023;
        public static final int vv_crop_video=0x7f090024;
        public static final int linearLayout1=0x7f090025;
        public static final int btn_back_game=0x7f090026;
        public static final int btn_cancel_cut=0x7f090027;
        public static final int tv_propress_time=0x7f090028;
        public static final int cut_progress=0x7f090029;
        public static final int tv_video_time=0x7f09002a;
        public static final int btn_cut_video=0x7f09002b;
        public static final int btn_confirm_cut=0x7f09002c;
        public static final int linearLayout4=0x7f09002d;
        public static final int iv_my_video=0x7f09002e;
        public static final int iv_share_video=0x7f09002f;
        public static final int ib_player=0x7f090030;
        public static final int sb_progress=0x7f090031;
        public static final int ll_float_small=0x7f090032;
    }
}
