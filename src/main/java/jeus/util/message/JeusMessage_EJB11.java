/*
 * Pairs each message id with the Level it is logged at, by the shared number in the field names.
 * Most ids are logged at SEVERE. The String ids are compile-time constants and are copied into the
 * classes that use them, so a change needs those classes recompiled.
 */
package jeus.util.message;

import java.util.logging.Level;

/**
 * Message ids, and the level each is logged at, of the CSIv2 interoperability layer.
 */
public final class JeusMessage_EJB11 {

    public static final String _7088 = "EJB11_7088";
    public static final Level _7088_LEVEL = Level.SEVERE;

    public static final String _7089 = "EJB11_7089";
    public static final Level _7089_LEVEL = Level.SEVERE;

    /**
     * No _LEVEL field goes with this id, nor with 7100 to 7103, so code that logs them picks the
     * level itself.
     */
    public static final String _7090 = "EJB11_7090";

    public static final String _7092 = "EJB11_7092";
    public static final Level _7092_LEVEL = Level.SEVERE;

    public static final String _7094 = "EJB11_7094";
    public static final Level _7094_LEVEL = Level.SEVERE;

    public static final String _7095 = "EJB11_7095";
    public static final Level _7095_LEVEL = Level.SEVERE;

    public static final String _7096 = "EJB11_7096";
    public static final Level _7096_LEVEL = Level.SEVERE;

    public static final String _7097 = "EJB11_7097";
    public static final Level _7097_LEVEL = Level.SEVERE;

    public static final String _7100 = "EJB11_7100";

    public static final String _7101 = "EJB11_7101";

    public static final String _7102 = "EJB11_7102";

    public static final String _7103 = "EJB11_7103";

    /**
     * The only id here at WARNING; each other id that has a level is SEVERE.
     */
    public static final String _7104 = "EJB11_7104";
    public static final Level _7104_LEVEL = Level.WARNING;

    public static final String _7105 = "EJB11_7105";
    public static final Level _7105_LEVEL = Level.SEVERE;

    public static final String _7106 = "EJB11_7106";
    public static final Level _7106_LEVEL = Level.SEVERE;

    public static final String _7107 = "EJB11_7107";
    public static final Level _7107_LEVEL = Level.SEVERE;

    public static final String _7108 = "EJB11_7108";
    public static final Level _7108_LEVEL = Level.SEVERE;

    public static final String _7109 = "EJB11_7109";
    public static final Level _7109_LEVEL = Level.SEVERE;
}
