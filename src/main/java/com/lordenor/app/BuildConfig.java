package com.lordenor.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lordenor.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 36;
    public static final String VERSION_NAME = "08.09.2026 · сборка 36";
}
