// Stand-in for the Java 1.4 ORB's socket factory interface.
package com.sun.corba.se.connection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import com.sun.corba.se.internal.core.IOR;

public interface ORBSocketFactory {

    ServerSocket createServerSocket(String type, int port) throws IOException;

    EndPointInfo getEndPointInfo(org.omg.CORBA.ORB orb, IOR ior, EndPointInfo previous);

    Socket createSocket(EndPointInfo info) throws IOException, GetEndPointInfoAgainException;
}
