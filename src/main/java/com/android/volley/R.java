package com.android.volley;

public final class R {
    private R() {
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int photo_crop_stroke_width = 0x7F0703E9;
        public static final int photo_crop_width = 0x7F0703EA;
        public static final int photo_preview_size = 0x7F0703EB;
    }

    public static final class string {

        private string() {
        }

        public static final int auth_failed = 0x7F100032;
        public static final int generic_error = 0x7F100060;
        public static final int generic_server_down = 0x7F100061;
        public static final int generic_server_timeout = 0x7F100062;
        public static final int no_internet = 0x7F10007A;
        public static final int no_network_connection = 0x7F10007B;
        public static final int parsing_failed = 0x7F10007E;
    }

    public static final class color {

        private color() {
        }

        public static final int photo_crop_dim_color = 0x7F0600AE;
        public static final int photo_crop_highlight_color = 0x7F0600AF;
        public static final int solid_black = 0x7F0600C8;
    }
}
