/*
 * Builds and parses the GSSUP token. One constructor encodes an InitialContextToken through an Any
 * and the codec and wraps it in DER. The other unwraps given bytes and decodes the body. Either
 * way both the raw bytes and the decoded body are kept, and the getters read the body.
 */
package jeus.ejb.interop.csi;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.GSSUP.InitialContextToken;
import org.omg.GSSUP.InitialContextTokenHelper;
import org.omg.IOP.Codec;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;

/**
 * The GSSUP initial context token of CSIv2: the GSS framing (tag 0x60, length, the GSSUP mechanism
 * OID) around the CDR encapsulation of an InitialContextToken, whose username is "user@scope".
 */
public class GSSUPInitialToken {

    private final byte[] token;
    private final InitialContextToken body;

    public GSSUPInitialToken(ORB orb, Codec codec, String user, String scope, String password,
                             byte[] targetName) throws Exception {
        // The username is always joined with '@', so an empty scope gives "alice@", which getScope
        // later splits back into "alice" and an empty scope.
        body = new InitialContextToken((user + "@" + scope).getBytes(StandardCharsets.UTF_8),
                password.getBytes(StandardCharsets.UTF_8), targetName);
        Any any = orb.create_any();
        InitialContextTokenHelper.insert(any, body);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // The OID goes first with its own DER tag and length, and the CDR encapsulation follows
        // with no length of its own.
        content.write(GSSUPExportName.GSSUP_MECH_OID);
        content.write(codec.encode_value(any));
        DerOutputStream out = new DerOutputStream();
        out.write((byte) 0x60, content.toByteArray());
        token = out.toByteArray();
    }

    public GSSUPInitialToken(ORB orb, Codec codec, byte[] token) throws Exception {
        this.token = token;
        // getDataBytes strips the outer 0x60 tag and its length, so the content must begin with
        // the OID's tag byte and length byte.
        byte[] content = new DerValue(token).getDataBytes();
        // Skips the OID by its own length byte: for the GSSUP OID content[1] is 6, so the body
        // starts at index 2 + 6 = 8.
        byte[] inner = Arrays.copyOfRange(content, 2 + content[1], content.length);
        body = InitialContextTokenHelper.extract(codec.decode_value(inner, InitialContextTokenHelper.type()));
    }

    public byte[] getToken() {
        return token;
    }

    /** The user of the username "user@scope" (a username without scope is all user). */
    public String getUsername() {
        return GSSUPExportName.split(new String(body.username, StandardCharsets.UTF_8))[0];
    }

    public String getScope() {
        return GSSUPExportName.split(new String(body.username, StandardCharsets.UTF_8))[1];
    }

    public String getPassword() {
        return new String(body.password, StandardCharsets.UTF_8);
    }

    public byte[] getTargetName() {
        return body.target_name;
    }
}
