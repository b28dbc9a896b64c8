package jeus.util.properties;

/**
 * Settings of the EJB engine, read from system properties.
 */
public class JeusEJBProperties {

    /** The user that a client runs as when nobody is logged in; it is never sent as a caller. */
    public static String CSI_DEFAULT_USER = System.getProperty("jeus.ejb.csi.defaultUser");

    /** Comma-separated addresses whose callers are trusted without credentials. */
    public static String CSI_TRUSTED_HOSTS = System.getProperty("jeus.ejb.csi.trustedHosts", "");
}
