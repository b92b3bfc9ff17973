package com.obsalia.ylyk;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
