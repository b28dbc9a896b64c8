package jeus.ejb.interop;

import org.omg.CORBA.ORB;

/**
 * An interceptor that is handed the ORB it is registered with.
 */
public interface ORBReceiver {

    void setORB(ORB aORB);
}
