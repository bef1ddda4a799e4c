package com.zalvador.ovulation;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
