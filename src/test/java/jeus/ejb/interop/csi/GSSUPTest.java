/*
 * Round-trips GSSUP initial tokens and exported names through their writing and reading
 * constructors, using a CDR encapsulation codec from the client ORB. It then checks which
 * credential in a set the client token action turns into a token. The fixed byte sequence MECH is
 * compared against the prefix of both encodings.
 */
package jeus.ejb.interop.csi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.AccessController;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import example.Main;
import jeus.ejb.interop.TwoORBs;
import jeus.ejb.interop.csi.login.PasswordCredential;
import jeus.security.resource.Password;
import jeus.security.resource.PrincipalImpl;

import org.junit.Test;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactoryHelper;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;

public class GSSUPTest extends TwoORBs {

    private static final byte[] MECH = {0x06, 0x06, 0x67, (byte) 0x81, 0x02, 0x01, 0x01, 0x01};

    /**
     * Builds a new CDR encapsulation codec, version 1.2, on each call. It needs the client ORB
     * that TwoORBs starts before each test.
     */
    private Codec codec() throws Exception {
        return CodecFactoryHelper.narrow(Main.client.resolve_initial_references("CodecFactory"))
                .create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
    }

    @Test
    public void tokenReadsBackWhatWasWritten() throws Exception {
        byte[] target = new GSSUPExportName("default", "").getExportedName();
        byte[] token = new GSSUPInitialToken(Main.client, codec(), "user1", "default", "password1", target).getToken();
        // The token starts with 0x60, then a length byte that counts every byte after it, then the
        // MECH bytes.
        assertEquals(0x60, token[0]);
        assertEquals(token.length - 2, token[1]);
        assertArrayEquals(MECH, Arrays.copyOfRange(token, 2, 10));
        GSSUPInitialToken read = new GSSUPInitialToken(Main.client, codec(), token);
        assertEquals("user1", read.getUsername());
        assertEquals("password1", read.getPassword());
        assertEquals("default", read.getScope());
        assertArrayEquals(target, read.getTargetName());
    }

    @Test
    public void exportedNameReadsBackWhatWasWritten() {
        byte[] name = new GSSUPExportName("bob", "default").getExportedName();
        // An exported name starts with four fixed bytes, then MECH. From byte 16 on, it holds the
        // name and domain joined by '@'.
        assertArrayEquals(new byte[] {0x04, 0x01, 0x00, 0x08}, Arrays.copyOf(name, 4));
        assertArrayEquals(MECH, Arrays.copyOfRange(name, 4, 12));
        assertEquals("bob@default", new String(name, 16, name.length - 16));
        GSSUPExportName read = new GSSUPExportName(name);
        assertEquals("bob", read.getName());
        assertEquals("default", read.getDomain());
    }

    /**
     * Runs the client token action under doPrivileged with the given credentials, an empty target
     * name, fallback principal user2 and domain default. The action itself returns null; an empty
     * result means no token, returned here as null.
     */
    private GSSUPInitialToken clientToken(Set credentials) throws Exception {
        ClientSideRequestInterceptor.ClientTokenAction action = new ClientSideRequestInterceptor.ClientTokenAction(
                codec(), Main.client, credentials, new byte[0], new PrincipalImpl("user2"), "default");
        assertEquals(null, AccessController.doPrivileged(action));
        return action.getResult().length == 0 ? null : new GSSUPInitialToken(Main.client, codec(), action.getResult());
    }

    @Test
    public void clientTokenActionTakesThePasswordCredential() throws Exception {
        GSSUPInitialToken token = clientToken(Collections.singleton(new PasswordCredential("user1", "password1", "default")));
        assertEquals("user1", token.getUsername());
        assertEquals("password1", token.getPassword());
        // A bare Password is paired with the fallback principal, so the token names user2.
        token = clientToken(Collections.singleton(new Password("secret")));
        assertEquals("user2", token.getUsername());
        assertEquals("secret", token.getPassword());
        // A credential of any other type yields no token.
        assertEquals(null, clientToken(Collections.singleton("other")));
    }
}
