package jeus.ejb.interop;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLServerSocket;

import example.Main;
import jeus.ejb.interop.csi.CSISocketFactory;
import jeus.util.properties.JeusManagerProperties;

import org.junit.Test;

public class SocketFactoryTest extends TwoORBs {

    @Test
    public void requiresGivesTheSSLEndpointOfTheIOR() throws Exception {
        // ephemeral ports are above 32767, so the IOR carries them as negative shorts
        options("integrityConfidentiality", "Requires");
        Matcher m = Pattern.compile("SSL localhost:(\\d+) \\(SSL socket\\), peer CN=localhost, cipher \\w+").matcher(Main.socket());
        assertTrue(m.matches());
        assertTrue(Integer.parseInt(m.group(1)) > 32767);
        options("integrityConfidentiality", "Requires", "trustInClient", "Requires");
        assertTrue(Main.socket().contains("(SSLWithTC socket), peer CN=localhost"));
    }

    @Test
    public void supportsGivesTheClearTextEndpointOfTheProfile() throws Exception {
        options("integrityConfidentiality", "Supports");
        assertTrue(Main.socket().matches("IIOP_CLEAR_TEXT [\\w.]+:\\d+, connected: true"));
    }

    @Test
    public void aWrongKeystoreFailsUntilItIsMended() throws Exception {
        CSISocketFactory factory = new CSISocketFactory();
        String keystore = JeusManagerProperties.SSL_KEYSTORE;
        JeusManagerProperties.SSL_KEYSTORE = "config/missing.jks";
        try {
            factory.createServerSocket("SSL", 0);
            fail();
        } catch (RuntimeException expected) {
        } finally {
            JeusManagerProperties.SSL_KEYSTORE = keystore;
        }
        try (ServerSocket socket = factory.createServerSocket("SSL", 0)) {
            assertTrue(socket instanceof SSLServerSocket);
        }
    }
}
