package com.welvenix.mob.autosms;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int button_default_border=0x7f040000;
        public static final int textfield_color_dark=0x7f040002;
        public static final int textfield_color_disabled=0x7f040003;
        public static final int textfield_color_light=0x7f040001;
        public static final int textfield_default_border=0x7f040004;
        public static final int textfield_disabled_focused_border=0x7f040006;
        public static final int textfield_focused_border=0x7f040005;
    }
    public static final class drawable {
        public static final int edit_text=0x7f020000;
        public static final int edittext_focused_red=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int sms=0x7f020003;
        public static final int white_container_wh=0x7f020004;
        public static final int window_title_background=0x7f020005;
    }
    public static final class id {
        public static final int btnSubmit=0x7f07000b;
        public static final int imgLogo=0x7f070000;
        public static final int imgSearch=0x7f070004;
        public static final int txtDate=0x7f070008;
        public static final int txtDialogTitle=0x7f070001;
        public static final int txtMsg=0x7f070006;
        public static final int txtPhone=0x7f070003;
        public static final int txtSetDate=0x7f070007;
        public static final int txtSetMsg=0x7f070005;
        public static final int txtSetPhone=0x7f070002;
        public static final int txtSetTime=0x7f070009;
        public static final int txtTime=0x7f07000a;
    }
    public static final class layout {
        public static final int actionbar=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int TextAppearance=0x7f060000;
        public static final int TextAppearance_EditText=0x7f060002;
        public static final int TextAppearance_Title=0x7f060001;
        public static final int TextAppearance_Title_WindowTitle=0x7f060003;
        public static final int Theme_SMS=0x7f060008;
        public static final int Widget=0x7f060006;
        public static final int Widget_EditText=0x7f060007;
        public static final int WindowTitle=0x7f060005;
        public static final int WindowTitleBackground=0x7f060004;
    }
}
