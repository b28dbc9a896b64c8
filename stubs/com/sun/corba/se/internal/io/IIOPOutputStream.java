// Stand-in for the Java 1.4 ORB's IIOP object output stream: an ObjectOutputStream that writes
// to an ORB output stream.
package com.sun.corba.se.internal.io;

import java.io.IOException;
import java.io.ObjectOutputStream;

import org.omg.CORBA.portable.OutputStream;

public class IIOPOutputStream extends ObjectOutputStream {

    private final OutputStream orbStream;

    public IIOPOutputStream(OutputStream orbStream) throws IOException {
        this.orbStream = orbStream;
    }

    public OutputStream getOrbStream() {
        return orbStream;
    }
}
