package ru.lansato.avitointegrator;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ru.lansato.avitointegrator";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "1.1.4";
    public static final String API_BASE_URL = "https://app.example/api/v1";
    public static final String WEB_APP_URL = "https://app.example/chats";
}
