package jeus.util.properties;

/**
 * SSL settings of the manager, read from system properties. The INTEROP_ ones are for CORBA
 * interoperability, and where one is not set (null) the general one is used.
 */
public class JeusManagerProperties {

    public static String SSL_KEYSTORE = System.getProperty("jeus.ssl.keystore");
    public static String SSL_KEYPASS = System.getProperty("jeus.ssl.keypass");
    public static String SSL_TRUSTSTORE = System.getProperty("jeus.ssl.truststore");
    public static String SSL_TRUSTPASS = System.getProperty("jeus.ssl.trustpass");

    public static String INTEROP_SSL_KEYSTORE = System.getProperty("jeus.interop.ssl.keystore");
    public static String INTEROP_SSL_KEYPASS = System.getProperty("jeus.interop.ssl.keypass");
    public static String INTEROP_SSL_TRUSTSTORE = System.getProperty("jeus.interop.ssl.truststore");
    public static String INTEROP_SSL_TRUSTPASS = System.getProperty("jeus.interop.ssl.trustpass");
}
