package jp.co.ixterex.memo.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
