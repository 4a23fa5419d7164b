package se.calnefen.android.library;

/**
 * The resource ids this library reads; the app's resources define them under the same ids.
 */
public final class R {
    public static final class string {
        public static final int errorNoNetwork = 0x7f0b0045;
        public static final int errorUnsupportedHttpMethod = 0x7f0b0049;
    }
}
