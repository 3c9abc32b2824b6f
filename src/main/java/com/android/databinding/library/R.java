package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class bool {

        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 0x7F050000;
    }

    public static final class color {

        private color() {
        }

        public static final int notification_action_color_filter = 0x7F0600AA;
        public static final int notification_icon_bg_color = 0x7F0600AB;
        public static final int ripple_material_light = 0x7F0600C0;
        public static final int secondary_text_default_material_light = 0x7F0600C2;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 0x7F07034F;
        public static final int compat_button_inset_vertical_material = 0x7F070350;
        public static final int compat_button_padding_horizontal_material = 0x7F070351;
        public static final int compat_button_padding_vertical_material = 0x7F070352;
        public static final int compat_control_corner_material = 0x7F070353;
        public static final int notification_action_icon_size = 0x7F0703DA;
        public static final int notification_action_text_size = 0x7F0703DB;
        public static final int notification_big_circle_margin = 0x7F0703DC;
        public static final int notification_content_margin_start = 0x7F0703DD;
        public static final int notification_large_icon_height = 0x7F0703DE;
        public static final int notification_large_icon_width = 0x7F0703DF;
        public static final int notification_main_column_padding_top = 0x7F0703E0;
        public static final int notification_media_narrow_margin = 0x7F0703E1;
        public static final int notification_right_icon_size = 0x7F0703E2;
        public static final int notification_right_side_padding_top = 0x7F0703E3;
        public static final int notification_small_icon_background_padding = 0x7F0703E4;
        public static final int notification_small_icon_size_as_large = 0x7F0703E5;
        public static final int notification_subtext_size = 0x7F0703E6;
        public static final int notification_top_pad = 0x7F0703E7;
        public static final int notification_top_pad_large_text = 0x7F0703E8;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int notification_action_background = 0x7F0800E0;
        public static final int notification_bg = 0x7F0800E1;
        public static final int notification_bg_low = 0x7F0800E2;
        public static final int notification_bg_low_normal = 0x7F0800E3;
        public static final int notification_bg_low_pressed = 0x7F0800E4;
        public static final int notification_bg_normal = 0x7F0800E5;
        public static final int notification_bg_normal_pressed = 0x7F0800E6;
        public static final int notification_icon_background = 0x7F0800E7;
        public static final int notification_template_icon_bg = 0x7F0800E8;
        public static final int notification_template_icon_low_bg = 0x7F0800E9;
        public static final int notification_tile_bg = 0x7F0800EA;
        public static final int notify_panel_notification_icon_bg = 0x7F0800EB;
    }

    public static final class id {

        private id() {
        }

        public static final int action_container = 0x7F090011;
        public static final int action_divider = 0x7F090013;
        public static final int action_image = 0x7F090014;
        public static final int action_text = 0x7F09001A;
        public static final int actions = 0x7F09001B;
        public static final int async = 0x7F090025;
        public static final int blocking = 0x7F09002F;
        public static final int chronometer = 0x7F09007E;
        public static final int dataBinding = 0x7F090092;
        public static final int forever = 0x7F0900D8;
        public static final int icon = 0x7F0900E9;
        public static final int icon_group = 0x7F0900EA;
        public static final int info = 0x7F0900F2;
        public static final int italic = 0x7F0900F6;
        public static final int line1 = 0x7F09012A;
        public static final int line3 = 0x7F09012B;
        public static final int normal = 0x7F09016E;
        public static final int notification_background = 0x7F09016F;
        public static final int notification_main_column = 0x7F090170;
        public static final int notification_main_column_container = 0x7F090171;
        public static final int right_icon = 0x7F090196;
        public static final int right_side = 0x7F090197;
        public static final int text = 0x7F0901F6;
        public static final int text2 = 0x7F0901F7;
        public static final int time = 0x7F090202;
        public static final int title = 0x7F090204;
    }

    public static final class integer {

        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 0x7F0A0011;
    }

    public static final class layout {

        private layout() {
        }

        public static final int notification_action = 0x7F0C0098;
        public static final int notification_action_tombstone = 0x7F0C0099;
        public static final int notification_template_custom_big = 0x7F0C00A0;
        public static final int notification_template_icon_group = 0x7F0C00A1;
        public static final int notification_template_part_chronometer = 0x7F0C00A5;
        public static final int notification_template_part_time = 0x7F0C00A6;
    }

    public static final class string {

        private string() {
        }

        public static final int status_bar_notification_info_overflow = 0x7F1000A4;
    }

    public static final class style {

        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 0x7F11011E;
        public static final int TextAppearance_Compat_Notification_Info = 0x7F11011F;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7F110121;
        public static final int TextAppearance_Compat_Notification_Time = 0x7F110124;
        public static final int TextAppearance_Compat_Notification_Title = 0x7F110126;
        public static final int Widget_Compat_NotificationActionContainer = 0x7F1101D0;
        public static final int Widget_Compat_NotificationActionText = 0x7F1101D1;
    }

    /**
     * Attributes that a user may use
     */
    public static final class attr {

        private attr() {
        }

        public static final int font = 0x7F040138;
        public static final int fontProviderAuthority = 0x7F04013A;
        public static final int fontProviderCerts = 0x7F04013B;
        public static final int fontProviderFetchStrategy = 0x7F04013C;
        public static final int fontProviderFetchTimeout = 0x7F04013D;
        public static final int fontProviderPackage = 0x7F04013E;
        public static final int fontProviderQuery = 0x7F04013F;
        public static final int fontStyle = 0x7F040140;
        public static final int fontWeight = 0x7F040142;
    }

    public static final class styleable {

        private styleable() {
        }

        /**
         * Attributes that a user may use
         * <p>
         * Includes the following attributes:
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderAuthority com.renrera.app:fontProviderAuthority}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderCerts com.renrera.app:fontProviderCerts}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderFetchStrategy com.renrera.app:fontProviderFetchStrategy}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderFetchTimeout com.renrera.app:fontProviderFetchTimeout}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderPackage com.renrera.app:fontProviderPackage}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamily_fontProviderQuery com.renrera.app:fontProviderQuery}</code></td><td></td></tr>
         * </table>
         *
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderPackage
         * @see #FontFamily_fontProviderQuery
         */
        public static final int[] FontFamily = {0x7F04013A, 0x7F04013B, 0x7F04013C, 0x7F04013D, 0x7F04013E, 0x7F04013F};
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:font
         */
        public static final int FontFamilyFont_android_font = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:fontStyle
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontVariationSettings}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:fontVariationSettings
         */
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:fontWeight
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#ttcIndex}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name android:ttcIndex
         */
        public static final int FontFamilyFont_android_ttcIndex = 3;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name com.renrera.app:font
         */
        public static final int FontFamilyFont_font = 5;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name com.renrera.app:fontStyle
         */
        public static final int FontFamilyFont_fontStyle = 6;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#fontVariationSettings}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name com.renrera.app:fontVariationSettings
         */
        public static final int FontFamilyFont_fontVariationSettings = 7;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name com.renrera.app:fontWeight
         */
        public static final int FontFamilyFont_fontWeight = 8;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#ttcIndex}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         *
         * @attr name com.renrera.app:ttcIndex
         */
        public static final int FontFamilyFont_ttcIndex = 9;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#fontProviderAuthority}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name com.renrera.app:fontProviderAuthority
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#fontProviderCerts}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name com.renrera.app:fontProviderCerts
         */
        public static final int FontFamily_fontProviderCerts = 1;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#fontProviderFetchStrategy}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name com.renrera.app:fontProviderFetchStrategy
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#fontProviderFetchTimeout}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name com.renrera.app:fontProviderFetchTimeout
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#fontProviderPackage}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name com.renrera.app:fontProviderPackage
         */
        public static final int FontFamily_fontProviderPackage = 4;
        /**
         * <p>This symbol is the offset where the {@link com.renrera.app.R.attr#fontProviderQuery}
         * attribute's value can be found in the {@link #FontFamily} array.
         *
         * @attr name com.renrera.app:fontProviderQuery
         */
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Attributes that a user may use
         * <p>
         * Includes the following attributes:
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_font android:font}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_fontStyle android:fontStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_fontVariationSettings android:fontVariationSettings}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_fontWeight android:fontWeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_android_ttcIndex android:ttcIndex}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_font com.renrera.app:font}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontStyle com.renrera.app:fontStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontVariationSettings com.renrera.app:fontVariationSettings}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_fontWeight com.renrera.app:fontWeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #FontFamilyFont_ttcIndex com.renrera.app:ttcIndex}</code></td><td></td></tr>
         * </table>
         *
         * @see #FontFamilyFont_android_font
         * @see #FontFamilyFont_android_fontStyle
         * @see #FontFamilyFont_android_fontVariationSettings
         * @see #FontFamilyFont_android_fontWeight
         * @see #FontFamilyFont_android_ttcIndex
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontStyle
         * @see #FontFamilyFont_fontVariationSettings
         * @see #FontFamilyFont_fontWeight
         * @see #FontFamilyFont_ttcIndex
         */
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7F040138, 0x7F040140, 0x7F040141, 0x7F040142, 0x7F0402CB};
    }
}
