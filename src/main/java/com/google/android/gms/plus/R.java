package com.google.android.gms.plus;

public final class R {
    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int ic_plusone_medium_off_client = 0x7F0800B9;
        public static final int ic_plusone_small_off_client = 0x7F0800BA;
        public static final int ic_plusone_standard_off_client = 0x7F0800BB;
        public static final int ic_plusone_tall_off_client = 0x7F0800BC;
    }
}
