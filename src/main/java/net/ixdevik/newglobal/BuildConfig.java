package net.ixdevik.newglobal;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
