package com.example.lonleyai;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2130837506;
        public static int ic_launcher_bg_brand = 2130837509;
        public static int purple_200 = 2130837512;
        public static int purple_500 = 2130837513;
        public static int purple_700 = 2130837514;
        public static int teal_200 = 2130837515;
        public static int teal_700 = 2130837516;
        public static int white = 2130837519;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_fg_brand = 2130968584;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class string {
        private string() {}

        public static int action_cancel = 2131296256;
        public static int action_report = 2131296257;
        public static int app_name = 2131296259;
        public static int cd_activity = 2131296267;
        public static int cd_avatar = 2131296268;
        public static int cd_back = 2131296269;
        public static int cd_big_heart = 2131296270;
        public static int cd_cancel_reply = 2131296271;
        public static int cd_chaos_mode = 2131296272;
        public static int cd_close = 2131296273;
        public static int cd_comments = 2131296274;
        public static int cd_dm = 2131296275;
        public static int cd_like = 2131296276;
        public static int cd_like_comment = 2131296277;
        public static int cd_menu = 2131296278;
        public static int cd_messages = 2131296279;
        public static int cd_post_image = 2131296280;
        public static int cd_save = 2131296281;
        public static int cd_send = 2131296282;
        public static int cd_send_comment = 2131296283;
        public static int cd_spicy_mode = 2131296284;
        public static int cd_verified = 2131296285;
        public static int comment_add_hint = 2131296288;
        public static int comment_reply = 2131296289;
        public static int comment_replying_to = 2131296290;
        public static int comments_empty = 2131296291;
        public static int comments_title = 2131296292;
        public static int dm_inbox_empty = 2131296295;
        public static int dm_message_hint = 2131296296;
        public static int dm_title = 2131296297;
        public static int dm_typing = 2131296298;
        public static int dm_you_prefix = 2131296299;
        public static int notif_and_others_liked_your_post = 2131296362;
        public static int notif_commented_colon = 2131296363;
        public static int notif_empty_hint = 2131296364;
        public static int notif_follow_back = 2131296365;
        public static int notif_following = 2131296366;
        public static int notif_liked_your_post = 2131296367;
        public static int notif_new = 2131296368;
        public static int notif_sent_you_a_message = 2131296369;
        public static int notif_started_following_you = 2131296370;
        public static int notif_title = 2131296371;
        public static int post_add_first_comment = 2131296372;
        public static int post_audience = 2131296373;
        public static int post_caption_hint = 2131296374;
        public static int post_comments_count = 2131296375;
        public static int post_create_subtitle = 2131296376;
        public static int post_create_title = 2131296377;
        public static int post_detail_title = 2131296378;
        public static int post_discard_text = 2131296379;
        public static int post_discard_title = 2131296380;
        public static int post_likes_count = 2131296381;
        public static int post_live_preview = 2131296382;
        public static int post_menu_send_dm = 2131296383;
        public static int post_photo_read_error = 2131296384;
        public static int post_spicy_mode = 2131296385;
        public static int post_step_fmt = 2131296386;
        public static int post_tap_add_photo = 2131296387;
        public static int post_view_all_comments = 2131296388;
        public static int post_view_comments = 2131296389;
        public static int post_view_profile = 2131296390;
        public static int post_you_label = 2131296391;
        public static int post_your_posts = 2131296392;
        public static int report_post_title = 2131296395;
        public static int story_message_user = 2131296401;
    }

    public static final class style {
        private style() {}

        public static int Theme_LONLEYAI = 2131361802;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int network_security_config = 2131492866;
    }
}
