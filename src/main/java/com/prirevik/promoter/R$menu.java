package com.prirevik.promoter;

public final class R$menu {
    public static final int activity_promote=0x7f0a0000;
}
