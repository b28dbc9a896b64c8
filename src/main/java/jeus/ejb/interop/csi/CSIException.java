package jeus.ejb.interop.csi;

/**
 * A CSIv2 protocol failure. The message is a message id, followed by its argument if any.
 */
public class CSIException extends Exception {

    public CSIException(String messageId) {
        super(messageId);
    }

    public CSIException(String messageId, String argument) {
        super(messageId + " " + argument);
    }
}
