package com.prirevik.promoter;

public final class R {
    public static final class drawable {
        public static final int playbutton=0x7f020083;
        public static final int playnow_down=0x7f020084;
        public static final int playnow_up=0x7f020085;
        public static final int v_bobvsbear=0x7f0200a2;
    }
    public static final class id {
        public static final int button1=0x7f070005;
        public static final int gridView1=0x7f070003;
        public static final int imageView1=0x7f070006;
        public static final int menu_settings=0x7f07007f;
        public static final int textView1=0x7f070004;
    }
    public static final class layout {
        public static final int activity_promote=0x7f030000;
    }
    public static final class menu {
        public static final int activity_promote=0x7f0a0000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
