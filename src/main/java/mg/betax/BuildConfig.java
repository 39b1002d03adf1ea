package mg.betax;

/**
 * Automatically generated configuration class.
 * 
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
