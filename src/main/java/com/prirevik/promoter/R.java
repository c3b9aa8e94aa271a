package com.prirevik.promoter;

public final class R {
}
