// Stand-in for the Java 1.4 ORB's CDR input stream: glassfish's encapsulation stream.
package com.sun.corba.se.internal.iiop;

import com.sun.corba.ee.impl.encoding.EncapsInputStream;

public class CDRInputStream extends EncapsInputStream {

    public CDRInputStream(org.omg.CORBA.ORB orb, byte[] buffer, int size) {
        super(orb, buffer, size);
    }
}
