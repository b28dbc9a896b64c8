// Stand-in for the Java 1.4 ORB's exception that asks the ORB for another endpoint: glassfish's.
package com.sun.corba.se.connection;

public class GetEndPointInfoAgainException
        extends com.sun.corba.ee.spi.legacy.connection.GetEndPointInfoAgainException {

    public GetEndPointInfoAgainException(EndPointInfo info) {
        super(info);
    }
}
