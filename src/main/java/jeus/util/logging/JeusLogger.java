package jeus.util.logging;

import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * The logger of the server's subsystems, registered with the LogManager under its name.
 */
public class JeusLogger extends Logger {

    protected JeusLogger(String name) {
        super(name, null);
    }

    public static synchronized Logger getLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        Logger logger = manager.getLogger(name);
        if (logger == null) {
            logger = new JeusLogger(name);
            manager.addLogger(logger);
        }
        return logger;
    }
}
