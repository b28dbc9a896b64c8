// Stand-in for the Java 1.4 ORB's tagged component of an IOR profile.
package com.sun.corba.se.internal.ior;

public interface TaggedComponent {

    org.omg.IOP.TaggedComponent getIOPComponent(org.omg.CORBA.ORB orb);
}
