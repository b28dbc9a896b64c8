package jeus.util.message;

import java.util.logging.Level;

/**
 * Message ids, and the level each is logged at, of the manager.
 */
public final class JeusMessage_Manager1 {

    public static final String _466 = "Manager1_466";
    public static final Level _466_LEVEL = Level.FINE;
}
