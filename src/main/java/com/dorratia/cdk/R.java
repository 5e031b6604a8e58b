package com.dorratia.cdk;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131558428;
        public static int dialog_loading = 2131558479;
        public static int htsd_web_activity = 2131558481;
    }

    public static final class id {
        private id() {}
        public static int tv_text = 2131362551;
        public static int htsd_close = 2131362212;
        public static int htsd_pay_web_bar = 2131362213;
        public static int htsd_title = 2131362214;
        public static int htsd_title_bar = 2131362215;
        public static int htsd_wv = 2131362216;
    }

    public static final class drawable {
        private drawable() {}
        public static int loading_dialog_bg = 2131230941;
        public static int cdk_delete = 2131230914;
    }
}
