package com.velrotor.reader.providers;

/**
 * Creates the ad providers of the optional ad SDKs. A provider exists only when its SDK is
 * bundled; otherwise ClassNotFoundException tells the caller it is missing.
 */
public final class AdProviderFactory {

    static final String CXENSE_PROVIDER = "com.velrotor.reader.providers.CxenseAdProvider";
    static final String ADTECH_PROVIDER = "com.velrotor.reader.providers.AdtechAdProvider";

    private AdProviderFactory() {
    }

    public static Object getCxenseProvider() throws ClassNotFoundException {
        return create(CXENSE_PROVIDER);
    }

    public static Object getAdtechProvider() throws ClassNotFoundException {
        return create(ADTECH_PROVIDER);
    }

    private static Object create(String className) throws ClassNotFoundException {
        try {
            // Loaded by name so the app builds without the SDK; the class needs a public
            // no-argument constructor.
            return Class.forName(className).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // Instantiation failures are rethrown as ClassNotFoundException, keeping the cause, so
            // callers handle one exception.
            throw new ClassNotFoundException(className, e);
        }
    }
}
