package jeus.ejb.interop.csi;

import com.sun.corba.se.connection.EndPointInfo;

/**
 * The endpoint that a client connects to: its type ("SSL" or "IIOP_CLEAR_TEXT"), host and port.
 */
public class EndPointInfoImpl implements EndPointInfo {

    private final String type;
    private final String host;
    private final int port;

    /**
     * The port is the IDL unsigned short of a TransportAddress, so a port above 32767 arrives
     * as a negative short and is taken back to its 16 bits.
     */
    public EndPointInfoImpl(String type, String host, int port) {
        this.type = type;
        this.host = host;
        this.port = port & 0xFFFF;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
