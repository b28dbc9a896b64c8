// Stand-in for the Java 1.4 ORB's internal ORB class: glassfish's ORB, with the two stream
// factories that the CSI code calls. Started as org.omg.CORBA.ORBClass.
package com.sun.corba.se.internal.core;

import com.sun.corba.ee.impl.orb.ORBImpl;
import com.sun.corba.se.internal.iiop.CDRInputStream;
import com.sun.corba.se.internal.iiop.CDROutputStream;

public class ORB extends ORBImpl {

    public org.omg.CORBA.portable.OutputStream newOutputStream() {
        return new CDROutputStream(this);
    }

    public org.omg.CORBA.portable.InputStream newInputStream(byte[] buffer, int size) {
        return new CDRInputStream(this, buffer, size);
    }
}
