package jeus.ejb.interop.csi;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Principal;

/**
 * A GSS exported name (RFC 2743, 3.2) of the GSSUP mechanism: token id 04 01, the length and DER
 * encoding of the mechanism OID, then the length and UTF-8 bytes of the name "user@domain"
 * (the name alone when the domain is empty).
 */
public class GSSUPExportName implements Principal {

    /** DER encoding of the GSSUP mechanism OID 2.23.130.1.1.1. */
    static final byte[] GSSUP_MECH_OID = {0x06, 0x06, 0x67, (byte) 0x81, 0x02, 0x01, 0x01, 0x01};

    private final String name;
    private final String domain;

    public GSSUPExportName(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    public GSSUPExportName(byte[] exportedName) {
        ByteBuffer in = ByteBuffer.wrap(exportedName);
        in.getShort();
        in.get(new byte[in.getShort()]);
        byte[] scoped = new byte[in.getInt()];
        in.get(scoped);
        String[] parts = split(new String(scoped, StandardCharsets.UTF_8));
        name = parts[0];
        domain = parts[1];
    }

    /** The user and the domain (or scope) of "user@domain"; a name without '@' is all user. */
    static String[] split(String scoped) {
        int at = scoped.lastIndexOf('@');
        return at < 0 ? new String[] {scoped, ""} : new String[] {scoped.substring(0, at), scoped.substring(at + 1)};
    }

    public byte[] getExportedName() {
        byte[] full = (domain.isEmpty() ? name : name + "@" + domain).getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(8 + GSSUP_MECH_OID.length + full.length)
                .put((byte) 0x04).put((byte) 0x01).putShort((short) GSSUP_MECH_OID.length).put(GSSUP_MECH_OID)
                .putInt(full.length).put(full).array();
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }
}
