// Stand-in for the Java 1.4 ORB's IIOP object input stream: an ObjectInputStream that reads
// from an ORB input stream.
package com.sun.corba.se.internal.io;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.omg.CORBA.portable.InputStream;

public class IIOPInputStream extends ObjectInputStream {

    private final InputStream orbStream;

    public IIOPInputStream(InputStream orbStream) throws IOException {
        this.orbStream = orbStream;
    }

    public InputStream getOrbStream() {
        return orbStream;
    }
}
