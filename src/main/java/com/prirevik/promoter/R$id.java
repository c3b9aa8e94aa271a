package com.prirevik.promoter;

public final class R$id {
    public static final int button1=0x7f070005;
    public static final int gridView1=0x7f070003;
    public static final int imageView1=0x7f070006;
    public static final int menu_settings=0x7f07007f;
    public static final int textView1=0x7f070004;
}
