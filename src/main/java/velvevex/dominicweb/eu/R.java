package velvevex.dominicweb.eu;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131034157;
        public static int colorPrimary = 2131034158;
        public static int colorPrimaryDark = 2131034159;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131099792;

        private dimen() {
        }
    }

    public static final class id {
        public static int webview = 2131231161;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main_window = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_settings = 2131689499;
        public static int app_name = 2131689501;
        public static int title_activity_main_window = 2131689632;

        private string() {
        }
    }

    public static final class style {
        public static int AppBarOverlay = 2131755017;
        public static int AppTheme = 2131755018;
        public static int PopupOverlay = 2131755328;

        private style() {
        }
    }
}
