package com.prirevik.promoter;

public final class R$layout {
    public static final int activity_promote=0x7f030000;
}
