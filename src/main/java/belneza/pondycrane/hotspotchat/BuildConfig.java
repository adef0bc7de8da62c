package belneza.pondycrane.hotspotchat;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
