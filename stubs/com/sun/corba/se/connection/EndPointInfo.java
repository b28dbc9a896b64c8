// Stand-in for the Java 1.4 ORB's endpoint of a connection: its type, host and port, as
// glassfish's SocketInfo.
package com.sun.corba.se.connection;

import com.sun.corba.ee.spi.transport.SocketInfo;

public interface EndPointInfo extends SocketInfo {
}
