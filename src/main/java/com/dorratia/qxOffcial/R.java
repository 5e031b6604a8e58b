package com.dorratia.qxOffcial;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int accessibility_service_config = 0x7f140000;

        public static int network_security_config = 0x7f140004;

        private xml() {
        }
    }
}
