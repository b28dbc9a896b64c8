/*
 * Runs the example's csi and mechanisms modes against the server and client ORBs that TwoORBs
 * starts for each test. Descriptor, login and assertion options are set as system properties, and
 * each test checks either the caller name the bean reports or what the IOR advertises. Tests that
 * change a static property (the trusted hosts or the keystore path) restore it in a finally block,
 * so the change does not reach later calls or tests.
 */
package jeus.ejb.interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import example.Main;
import jeus.ejb.interop.csi.CSISocketFactory;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.properties.JeusManagerProperties;

import org.omg.CORBA.COMM_FAILURE;

import org.junit.Test;

public class CSIJobsTest extends TwoORBs {

    @Test
    public void clientAuthRequiresAuthenticatesTheUser() throws Exception {
        // Each options call replaces the previous set, so every Main.csi call deploys a new bean
        // under only the settings just given.
        options("clientAuth", "Requires", "user", "user1", "password", "password1");
        assertEquals("caller: user1", Main.csi());
        options("clientAuth", "Requires", "user", "user1", "password", "wrong");
        assertTrue(Main.csi().contains("NO_PERMISSION"));
        options("clientAuth", "Requires", "user", "nobody", "password", "password1");
        assertTrue(Main.csi().contains("NO_PERMISSION"));
        // With no user logged in under Requires, the call fails with a SecurityException rather
        // than a NO_PERMISSION reply.
        options("clientAuth", "Requires");
        assertTrue(Main.csi().startsWith("failed: java.lang.SecurityException"));
    }

    @Test
    public void assertedIdentityIsTheCallerFromATrustedAsserter() throws Exception {
        // Listing the local address as trusted lets this process's identity assertions be
        // accepted.
        JeusEJBProperties.CSI_TRUSTED_HOSTS = "127.0.0.1";
        try {
            options("identityAssertion", "Supports", "assert", "bob");
            assertEquals("caller: bob", Main.csi());
            options("identityAssertion", "Supports", "assert", "CN=Bob,O=Example");
            assertEquals("caller: CN=Bob, O=Example", Main.csi());
            // A path to an existing file is asserted as its key's certificate chain, so the caller
            // is that certificate's subject.
            options("identityAssertion", "Supports", "assert", "config/keystore.jks");
            assertEquals("caller: CN=localhost", Main.csi());
        } finally {
            JeusEJBProperties.CSI_TRUSTED_HOSTS = "";
        }
        // The assertion options are still set, but now that the trust list is empty again the same
        // call is refused.
        assertTrue(Main.csi().contains("NO_PERMISSION"));
        // When a login and an assertion are both sent, the caller is the asserted identity, not
        // the authenticated user.
        options("clientAuth", "Requires", "identityAssertion", "Supports", "user", "user1", "password", "password1", "assert", "bob");
        assertEquals("caller: bob", Main.csi());
    }

    @Test
    public void overTLSTheClientCertificateIsTheCaller() throws Exception {
        // Over TLS with no login, the client certificate's subject becomes the caller.
        options("integrityConfidentiality", "Requires", "clientAuth", "Supports");
        assertEquals("caller: CN=localhost", Main.csi());
        // When a login is added, the caller is the GSSUP user rather than the certificate.
        options("trustInClient", "Requires", "clientAuth", "Requires", "user", "user1", "password", "password1");
        assertEquals("caller: user1", Main.csi());
    }

    @Test
    public void aMissingKeystoreFailsRatherThanCallingInClearText() throws Exception {
        options("integrityConfidentiality", "Requires");
        String keystore = JeusManagerProperties.SSL_KEYSTORE;
        // A keystore path with no file behind it must make the call fail with COMM_FAILURE; the
        // call must not succeed.
        JeusManagerProperties.SSL_KEYSTORE = "config/missing.jks";
        try {
            Main.csi();
            fail();
        } catch (COMM_FAILURE expected) {
        } finally {
            JeusManagerProperties.SSL_KEYSTORE = keystore;
        }
    }

    @Test
    public void withoutCredentialsOnlyATrustedHostPasses() throws Exception {
        options("integrityConfidentiality", "Supports", "clientAuth", "Supports");
        JeusEJBProperties.CSI_TRUSTED_HOSTS = "127.0.0.1";
        try {
            assertEquals("caller: anonymous", Main.csi());
        } finally {
            JeusEJBProperties.CSI_TRUSTED_HOSTS = "";
        }
        // Once the host is no longer trusted, the same anonymous call under Supports is refused.
        assertTrue(Main.csi().contains("NO_PERMISSION"));
    }

    @Test
    public void theIORAdvertisesTheDescriptorsMechanisms() throws Exception {
        options("integrityConfidentiality", "Requires");
        // an ephemeral port is above 32767, so the IOR carries it as a negative short
        Matcher m = Pattern.compile("CSI mechanisms: TLS transport \\(tag 36\\), requires 6, at localhost:(\\d+)").matcher(Main.mechanisms());
        // The port parsed from the text must equal the SSL port that the socket factory reports.
        assertTrue(m.matches() && Integer.parseInt(m.group(1)) == CSISocketFactory.getSSLPort());
        options("integrityConfidentiality", "None");
        assertEquals("CSI mechanisms: null transport (tag 34)", Main.mechanisms());
        // With the policy off, the IOR has no mechanism list, and the bean sees no caller even
        // though Requires and a login are set.
        options("policy", "false", "clientAuth", "Requires", "user", "user1", "password", "password1");
        assertEquals("CSI mechanisms: none", Main.mechanisms());
        assertEquals("caller: none", Main.csi());
    }
}
