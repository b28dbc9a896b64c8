package jeus.ejb.ejbserver;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import jeus.ejb.interop.ORBInitializerImpl;
import jeus.ejb.interop.csi.CSISocketFactory;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.xml.binding.jeusDD.SecurityInteropType;

import org.omg.CORBA.ORB;

/**
 * Starts the EJB server's ORBs, and keeps the beans' security interoperability descriptors under
 * the keys that their EJB CSI policies give.
 */
public class EJBORBManager {

    private static final Map<String, SecurityInteropType> descriptors = new ConcurrentHashMap<>();

    public static SecurityInteropType getEJBCSIDescriptor(String key) {
        return descriptors.get(key);
    }

    public static void setEJBCSIDescriptor(String key, SecurityInteropType descriptor) {
        descriptors.put(key, descriptor);
    }

    /** Whether the address is one of the trusted hosts that the setting lists. */
    public static boolean isTrustedHost(String address) {
        return Arrays.asList(JeusEJBProperties.CSI_TRUSTED_HOSTS.split(",")).contains(address);
    }

    /**
     * Starts an ORB with the CSI and OTS interceptors and the CSI socket factory, listening on the
     * local host, and binds it as java:comp/ORB.
     */
    public static ORB createORB() throws NamingException {
        return createORB(null);
    }

    /**
     * Starts an ORB as createORB() does, that also listens on the sockets that the socket factory
     * makes, such as "SSL:0,SSLWithTC:0" (type:port,...). The SSL ports are kept once a process,
     * so only the ORB that serves the beans may list them.
     */
    public static ORB createORB(String listenSockets) throws NamingException {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.se.internal.core.ORB");
        props.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." + ORBInitializerImpl.class.getName(), "");
        props.setProperty("com.sun.corba.ee.ORBServerHost", JeusNetPropertyValues.LOCAL_HOSTNAME);
        props.setProperty("com.sun.corba.ee.legacy.connection.ORBSocketFactoryClass", CSISocketFactory.class.getName());
        if (listenSockets != null) {
            props.setProperty("com.sun.corba.ee.transport.ORBListenSocket", listenSockets);
        }
        ORB orb = ORB.init(new String[0], props);

        InitialContext ctx = new InitialContext();
        try {
            ctx.lookup("java:comp");
        } catch (NameNotFoundException e) {
            ctx.createSubcontext("java:comp");
        }
        ctx.rebind("java:comp/ORB", orb);
        return orb;
    }
}
