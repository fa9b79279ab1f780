package org.cocos2dx.libPluginPlatform;

public final class R {
    public static final class drawable {
        public static final int icon=2130837537;
        public static final int bpush_gray_logo=2130837508;
        public static final int bpush_list_item_bg=2130837509;
        public static final int bpush_message_prompt=2130837510;
        public static final int bpush_return_btn=2130837511;
        public static final int bpush_top_bg=2130837512;
        
        public static final int simple_notification_icon=2130837541;
    }

    public static final class id {
        public static final int app_upgrade_progressblock=2131296257;
        public static final int app_upgrade_progresstext=2131296256;
        public static final int app_upgrade_progressbar=2131296258;
        public static final int bpush_download_icon=2131296259;
        public static final int bpush_progress_percent=2131296260;
        public static final int bpush_progress_title=2131296261;
        public static final int bpush_progress_text=2131296262;
        public static final int bpush_download_progress=2131296263;
        public static final int bpush_media_list_return_btn=2131296264;
        public static final int bpush_media_none_layout=2131296265;
        public static final int bpush_type_listview=2131296266;
        public static final int bpush_media_list_img=2131296267;
        public static final int bpush_media_list_title=2131296268;
        public static final int bpush_media_list_from_text=2131296269;
        public static final int bpush_media_list_time_text=2131296270;
        public static final int notification_icon = 2131296281;
        public static final int notification_title = 2131296282;
        public static final int notification_text = 2131296283;
        public static final int notification_time = 2131296284;
    }

    public static final class layout {
        public static final int app_upgrade_notification=2130903041;
        public static final int bpush_download_progress=2130903042;
        public static final int bpush_media_list=2130903043;
        public static final int bpush_media_list_item=2130903044;
        
        public static final int notification_custom_builder=2130903050;
    }

    public static final class string {
        public static final int app_name=2131099648;
    }
}
