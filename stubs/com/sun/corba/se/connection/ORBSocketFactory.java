// Stand-in for the Java 1.4 ORB's socket factory interface. glassfish's legacy socket factory
// (the ORB property com.sun.corba.ee.legacy.connection.ORBSocketFactoryClass) calls the three
// methods typed with its own IOR and SocketInfo, which hand on to the 1.4 ones.
package com.sun.corba.se.connection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import com.sun.corba.ee.spi.transport.SocketInfo;
import com.sun.corba.se.internal.core.IOR;

public interface ORBSocketFactory extends com.sun.corba.ee.spi.legacy.connection.ORBSocketFactory {

    ServerSocket createServerSocket(String type, int port) throws IOException;

    EndPointInfo getEndPointInfo(org.omg.CORBA.ORB orb, IOR ior, EndPointInfo previous);

    Socket createSocket(EndPointInfo info) throws IOException, GetEndPointInfoAgainException;

    default SocketInfo getEndPointInfo(org.omg.CORBA.ORB orb, com.sun.corba.ee.spi.ior.IOR ior, SocketInfo previous) {
        return getEndPointInfo(orb, new IOR(ior), (EndPointInfo) previous);
    }

    default Socket createSocket(SocketInfo info) throws IOException, GetEndPointInfoAgainException {
        return createSocket((EndPointInfo) info);
    }
}
