package jp.milanor.cliplink;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
