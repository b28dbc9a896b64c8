// Stand-in for the Java 1.4 ORB's IOR: a view of glassfish's IOR of an object. Its IIOP
// profile and that profile's template are views of the same IOR, so both return this.
package com.sun.corba.se.internal.core;

import java.util.Iterator;
import java.util.stream.StreamSupport;
import java.util.Spliterators;

import com.sun.corba.ee.spi.ior.iiop.IIOPProfileTemplate;
import com.sun.corba.se.internal.ior.IIOPAddress;
import com.sun.corba.se.internal.ior.TaggedComponent;

public class IOR {

    private final IIOPProfileTemplate template;

    public IOR(org.omg.CORBA.ORB orb, org.omg.CORBA.Object obj) {
        this(((com.sun.corba.ee.spi.orb.ORB) orb).getIOR(obj, false));
    }

    public IOR(com.sun.corba.ee.spi.ior.IOR ior) {
        template = (IIOPProfileTemplate) ior.getProfile().getTaggedProfileTemplate();
    }

    public IOR getProfile() {
        return this;
    }

    public IOR getTemplate() {
        return this;
    }

    /** The tagged components of the profile with this tag. */
    public Iterator iteratorById(int id) {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(template.iteratorById(id), 0), false)
                .map(c -> (TaggedComponent) c::getIOPComponent).iterator();
    }

    public IIOPAddress getPrimaryAddress() {
        com.sun.corba.ee.spi.ior.iiop.IIOPAddress address = template.getPrimaryAddress();
        return new IIOPAddress(address.getHost(), address.getPort());
    }
}
