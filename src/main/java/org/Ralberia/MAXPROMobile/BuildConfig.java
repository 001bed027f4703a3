package org.Ralberia.MAXPROMobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
