// Stand-in for the Java 1.4 ORB's exception that asks the ORB for another endpoint.
package com.sun.corba.se.connection;

public class GetEndPointInfoAgainException extends Exception {
}
