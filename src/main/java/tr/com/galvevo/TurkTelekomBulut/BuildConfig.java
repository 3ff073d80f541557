package tr.com.galvevo.TurkTelekomBulut;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
