package nl.teltario.infodemo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
