package jeus.util.properties;

/**
 * Network settings, read from system properties.
 */
public class JeusNetPropertyValues {

    /** The host name that this server listens on and publishes in its references. */
    public static String LOCAL_HOSTNAME = System.getProperty("jeus.net.hostname", "localhost");
}
