package com.navercorp.npush.fcm;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131624045;

        private string() {
        }
    }
}
