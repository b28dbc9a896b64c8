// Stand-in for the Java 1.4 ORB's endpoint of a connection: its type, host and port.
package com.sun.corba.se.connection;

public interface EndPointInfo {

    String getType();

    String getHost();

    int getPort();
}
