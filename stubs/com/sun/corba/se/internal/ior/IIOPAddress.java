// Stand-in for the Java 1.4 ORB's IIOP address of an IOR profile.
package com.sun.corba.se.internal.ior;

public class IIOPAddress {

    private final String host;
    private final int port;

    public IIOPAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
