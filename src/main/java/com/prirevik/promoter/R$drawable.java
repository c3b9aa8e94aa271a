package com.prirevik.promoter;

public final class R$drawable {
    public static final int playbutton=0x7f020083;
    public static final int playnow_down=0x7f020084;
    public static final int playnow_up=0x7f020085;
    public static final int v_bobvsbear=0x7f0200a2;
}
