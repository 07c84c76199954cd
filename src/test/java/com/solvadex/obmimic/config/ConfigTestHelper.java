package com.solvadex.obmimic.config;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * The one test helper that begins tests behind the licence and version signature check.
 * <p>
 * The shipped {@code version.properties} and licence carry no signature (the key is not part of
 * this repository), so a normal load refuses them. This helper loads the configuration the normal
 * way, runs the version and licence handlers' own {@code validateSubclassProperties} on the shipped
 * {@code version.properties} and on a licence (the shipped {@code defaultlicence.properties}, or
 * properties that the test supplies), places them as loaded into the {@code ConfigManager}, and
 * marks the manager loaded. It exists only under {@code src/test}.
 * </p>
 */
public final class ConfigTestHelper {

    private ConfigTestHelper() {
    }

    /**
     * Begins a test with the shipped Community licence.
     */
    public static void begin() {
        begin(null);
    }

    /**
     * Begins a test with the given licence properties, or the shipped licence if {@code null}.
     *
     * @param licenceProperties the licence properties, or {@code null}.
     */
    public static synchronized void begin(final Properties licenceProperties) {
        final ConfigManager manager = ObMimic.getConfigManager();
        synchronized (manager) {
            final Config config = (Config) get(manager, ConfigManager.class, "config");
            // As in ConfigManager.load: while loading, the finders read the half-loaded config.
            set(manager, ConfigManager.class, "isLoading", Boolean.TRUE);
            try {
                config.load(true);
            } finally {
                set(manager, ConfigManager.class, "isLoading", Boolean.FALSE);
            }
            final Version version = (Version) get(manager, ConfigManager.class, "version");
            place(version, read("version.properties"));
            final Licence licence = (Licence) get(manager, ConfigManager.class, "licence");
            place(licence, licenceProperties == null ? read("defaultlicence.properties")
                    : licenceProperties);
            set(manager, ConfigManager.class, "hasBeenLoaded", Boolean.TRUE);
        }
    }

    /**
     * Marks the configuration as not loaded, so that the next use loads it as shipped, through
     * the signature check.
     */
    public static synchronized void unload() {
        set(ObMimic.getConfigManager(), ConfigManager.class, "hasBeenLoaded", Boolean.FALSE);
    }

    /**
     * Returns licence properties of the given edition, valid from 2000-01-01 to the given expiry
     * date ({@code NONE} for none), for a test to pass to {@link #begin(Properties)}.
     *
     * @param edition the edition name.
     * @param expiryDate the expiry date as {@code yyyy-MM-dd}, or {@code NONE}.
     * @return the licence properties.
     */
    public static Properties licence(final String edition, final String expiryDate) {
        final Properties properties = read("defaultlicence.properties");
        properties.setProperty("com.solvadex.obmimic.licence.licenceID", "TESTLIC001");
        properties.setProperty("com.solvadex.obmimic.licence.edition", edition);
        properties.setProperty("com.solvadex.obmimic.licence.licenseeName", "Test Licensee");
        properties.setProperty("com.solvadex.obmimic.licence.startDate", "2000-01-01");
        properties.setProperty("com.solvadex.obmimic.licence.expiryDate", expiryDate);
        return properties;
    }

    private static void place(final AbstractSignedPropertiesHandler handler,
            final Properties properties) {
        handler.validateSubclassProperties(properties);
        final Properties held = (Properties) get(handler, AbstractPropertiesHandler.class,
                "properties");
        held.clear();
        held.putAll(properties);
        set(handler, AbstractPropertiesHandler.class, "loaded", Boolean.TRUE);
    }

    private static Properties read(final String name) {
        final Properties properties = new Properties();
        try (InputStream stream = ClassLoader.getSystemResourceAsStream(
                "com/solvadex/obmimic/config/" + name)) {
            properties.load(stream);
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    private static Object get(final Object target, final Class<?> declaring, final String name) {
        try {
            final Field field = declaring.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(final Object target, final Class<?> declaring, final String name,
            final Object value) {
        try {
            final Field field = declaring.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

}
