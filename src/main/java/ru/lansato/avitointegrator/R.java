package ru.lansato.avitointegrator;

public final class R {
    private R() {}

    public static final class color {
        public static int bg_deep = 0x7f050021;
        public static int splash_background = 0x7f05005d;

        private color() {}
    }

    public static final class drawable {
        public static int splash_image = 0x7f070082;

        private drawable() {}
    }

    public static final class id {
        public static int loading_overlay = 0x7f08006a;
        public static int loading_spinner = 0x7f08006b;
        public static int root = 0x7f08007e;
        public static int webview = 0x7f0800bd;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_background = 0x7f0c0001;
        public static int ic_launcher_foreground = 0x7f0c0002;
        public static int ic_launcher_round = 0x7f0c0003;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;
        public static int gcm_defaultSenderId = 0x7f0e0037;
        public static int google_api_key = 0x7f0e0038;
        public static int google_app_id = 0x7f0e0039;
        public static int google_crash_reporting_api_key = 0x7f0e003a;
        public static int google_storage_bucket = 0x7f0e003b;
        public static int loading = 0x7f0e003c;
        public static int project_id = 0x7f0e003d;
        public static int push_channel_desc = 0x7f0e003e;
        public static int push_channel_name = 0x7f0e003f;
        public static int push_default_body = 0x7f0e0040;
        public static int push_permission_allow = 0x7f0e0041;
        public static int push_permission_denied_hint = 0x7f0e0042;
        public static int push_permission_later = 0x7f0e0043;
        public static int push_permission_message = 0x7f0e0044;
        public static int push_permission_title = 0x7f0e0045;
        public static int refresh_app = 0x7f0e0046;

        private string() {}
    }

    public static final class style {
        public static int Theme_AvitoIntegrator = 0x7f0f0111;
        public static int Theme_AvitoIntegrator_Splash = 0x7f0f0112;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f110000;
        public static int network_security_config = 0x7f110001;

        private xml() {}
    }
}
