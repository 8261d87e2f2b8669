package com.lordenor.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131034218;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2131165349;
        public static int tablo_background = 2131165431;
        public static int winner_logo_mark = 2131165435;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int gcm_defaultSenderId = 2131755085;
        public static int google_api_key = 2131755086;
        public static int google_app_id = 2131755087;
        public static int google_crash_reporting_api_key = 2131755088;
        public static int google_storage_bucket = 2131755089;
        public static int project_id = 2131755268;

        private string() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131951616;
        public static int network_security_config = 2131951617;

        private xml() {
        }
    }
}
