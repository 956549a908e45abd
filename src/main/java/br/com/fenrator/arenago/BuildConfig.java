package br.com.fenrator.arenago;

public final class BuildConfig {
    public static final String APPLICATION_ID = "br.com.fenrator.arenago";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "4.7.3";
    public static final int VERSION_CODE = 473;
}
