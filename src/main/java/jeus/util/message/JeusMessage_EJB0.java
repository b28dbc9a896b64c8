/*
 * Pairs each message id with the Level it is logged at; an id field and its _LEVEL field share the
 * number in their names. The String ids are compile-time constants, so classes that use them keep
 * copies of the values and must be recompiled after an id changes.
 */
package jeus.util.message;

import java.util.logging.Level;

/**
 * Message ids, and the level each is logged at, of the EJB handle delegate.
 */
public final class JeusMessage_EJB0 {

    public static final String _1351 = "EJB0_1351";
    public static final Level _1351_LEVEL = Level.FINEST;

    public static final String _1352 = "EJB0_1352";
    public static final Level _1352_LEVEL = Level.FINEST;

    public static final String _1353 = "EJB0_1353";
    public static final Level _1353_LEVEL = Level.FINEST;

    public static final String _1354 = "EJB0_1354";
    public static final Level _1354_LEVEL = Level.FINEST;

    public static final String _1355 = "EJB0_1355";
    public static final Level _1355_LEVEL = Level.FINEST;

    public static final String _1356 = "EJB0_1356";
    public static final Level _1356_LEVEL = Level.FINEST;

    public static final String _1357 = "EJB0_1357";
    public static final Level _1357_LEVEL = Level.FINEST;

    public static final String _1358 = "EJB0_1358";
    public static final Level _1358_LEVEL = Level.FINEST;

    /**
     * From here on the ids are logged at WARNING rather than FINEST, so they pass the default INFO
     * threshold of java.util.logging.
     */
    public static final String _1359 = "EJB0_1359";
    public static final Level _1359_LEVEL = Level.WARNING;

    public static final String _1361 = "EJB0_1361";
    public static final Level _1361_LEVEL = Level.WARNING;
}
