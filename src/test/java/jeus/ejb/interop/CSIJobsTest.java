package jeus.ejb.interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.Main;
import jeus.util.properties.JeusEJBProperties;

import org.junit.Test;

public class CSIJobsTest extends TwoORBs {

    @Test
    public void clientAuthRequiresAuthenticatesTheUser() throws Exception {
        options("clientAuth", "Requires", "user", "user1", "password", "password1");
        assertEquals("caller: user1", Main.csi());
        options("clientAuth", "Requires", "user", "user1", "password", "wrong");
        assertTrue(Main.csi().contains("NO_PERMISSION"));
        options("clientAuth", "Requires", "user", "nobody", "password", "password1");
        assertTrue(Main.csi().contains("NO_PERMISSION"));
        options("clientAuth", "Requires");
        assertTrue(Main.csi().startsWith("failed: java.lang.SecurityException"));
    }

    @Test
    public void assertedIdentityIsTheCaller() throws Exception {
        options("identityAssertion", "Supports", "assert", "bob");
        assertEquals("caller: bob", Main.csi());
        options("identityAssertion", "Supports", "assert", "CN=Bob,O=Example");
        assertEquals("caller: CN=Bob, O=Example", Main.csi());
    }

    @Test
    public void withoutCredentialsOnlyATrustedHostPasses() throws Exception {
        options("clientAuth", "Supports");
        JeusEJBProperties.CSI_TRUSTED_HOSTS = "127.0.0.1";
        try {
            assertEquals("caller: anonymous", Main.csi());
        } finally {
            JeusEJBProperties.CSI_TRUSTED_HOSTS = "";
        }
        assertTrue(Main.csi().contains("NO_PERMISSION"));
    }

    @Test
    public void theIORAdvertisesTheDescriptorsMechanisms() throws Exception {
        options("integrityConfidentiality", "Requires");
        assertEquals("CSI mechanisms: TLS transport (tag 36), requires 6", Main.mechanisms());
        options("integrityConfidentiality", "None");
        assertEquals("CSI mechanisms: null transport (tag 34)", Main.mechanisms());
        options("policy", "false", "clientAuth", "Requires", "user", "user1", "password", "password1");
        assertEquals("CSI mechanisms: none", Main.mechanisms());
        assertEquals("caller: none", Main.csi());
    }
}
