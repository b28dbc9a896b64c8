// Stand-in for the Java 1.4 ORB's CDR output stream: glassfish's encapsulation stream.
package com.sun.corba.se.internal.iiop;

import com.sun.corba.ee.impl.encoding.EncapsOutputStream;
import com.sun.corba.ee.spi.orb.ORB;

public class CDROutputStream extends EncapsOutputStream {

    public CDROutputStream(ORB orb) {
        super(orb);
    }
}
