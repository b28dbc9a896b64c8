/*
 * Checks that HandleDelegateImpl writes EJBObject and EJBHome references to an object stream and
 * an ORB stream and reads them back as the same, connected objects. It also checks that they come
 * back unconnected when the ORB cannot be found through naming.
 */
package jeus.ejb.interop;

import static org.junit.Assert.assertEquals;

import javax.naming.InitialContext;

import example.Main;

import org.junit.Test;

public class HandleDelegateTest extends TwoORBs {

    @Test
    public void referencesSurviveBothStreams() throws Exception {
        assertEquals("object stream: EJBObject connected, same object true, EJBHome connected, same object true\n"
                + "IIOP stream: EJBObject connected, same object true, EJBHome connected, same object true", Main.handle());
    }

    @Test
    public void withoutTheORBOrNamingTheReferenceComesBackUnconnected() throws Exception {
        // Both unbinding the ORB and naming an initial context factory that does not exist leave
        // nothing to connect to. Only the object-stream line is compared.
        new InitialContext().unbind("java:comp/ORB");
        assertEquals("object stream: EJBObject not connected, EJBHome not connected",
                Main.handle().split("\n")[0]);
        options("java.naming.factory.initial", "no.such.Factory");
        assertEquals("object stream: EJBObject not connected, EJBHome not connected",
                Main.handle().split("\n")[0]);
    }
}
