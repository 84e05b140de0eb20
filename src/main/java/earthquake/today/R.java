package earthquake.today;

public final class R {

    public static final class anim {
        public static int fade_in = 2130771968;
        public static int fade_in_long = 2130771969;
        public static int fade_out = 2130771970;
        public static int fade_out_long = 2130771971;
        public static int nothing = 2130771972;
        public static int pop_in = 2130771973;
        public static int pop_out = 2130771974;
        public static int slide_down_enter = 2130771975;
        public static int slide_down_exit = 2130771976;
        public static int slide_left_enter = 2130771977;
        public static int slide_left_exit = 2130771978;
        public static int slide_right_enter = 2130771979;
        public static int slide_right_exit = 2130771980;
        public static int slide_up_enter = 2130771981;
        public static int slide_up_exit = 2130771982;

        private anim() {
        }
    }

    public static final class color {
        public static int background_blue = 2130968578;
        public static int background_light_gray = 2130968579;
        public static int background_red = 2130968580;
        public static int dark_gray = 2130968596;
        public static int light_gray = 2130968597;
        public static int navy_blue = 2130968598;
        public static int red = 2130968603;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_action_____01 = 2131099672;
        public static int ic_launcher_background = 2131099673;
        public static int ic_launcher_foreground = 2131099674;
        public static int ic_notification = 2131099675;
        public static int ic_stat_____01 = 2131099676;
        public static int ic_stat_name = 2131099677;
        public static int icon = 2131099678;
        public static int icon_small = 2131099679;
        public static int logo = 2131099680;
        public static int splash = 2131099693;
        public static int splash_background = 2131099694;

        private drawable() {
        }
    }

    public static final class id {
        public static int adView = 2131165223;
        public static int button = 2131165236;
        public static int drawer_layout = 2131165246;
        public static int imageView = 2131165256;
        public static int layout = 2131165259;
        public static int noButton = 2131165265;
        public static int splash = 2131165274;
        public static int textView = 2131165293;
        public static int webView = 2131165297;
        public static int yesButton = 2131165299;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131296256;
        public static int activity_splash = 2131296257;
        public static int alert_layout = 2131296259;
        public static int yes_no_alert_layout = 2131296278;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int beep = 2131427328;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131492865;
        public static int banner_ad_unit_id = 2131492866;
        public static int default_notification_channel_id = 2131492886;
        public static int default_web_client_id = 2131492887;
        public static int firebase_database_url = 2131492892;
        public static int gcm_defaultSenderId = 2131492893;
        public static int google_api_key = 2131492894;
        public static int google_app_id = 2131492895;
        public static int google_crash_reporting_api_key = 2131492896;
        public static int google_storage_bucket = 2131492897;
        public static int my_project_id = 2131492898;
        public static int project_id = 2131492909;
        public static int project_number = 2131492910;

        private string() {
        }
    }

    public static final class style {
        public static int the_theme = 2131558414;

        private style() {
        }
    }

    private R() {
    }
}
