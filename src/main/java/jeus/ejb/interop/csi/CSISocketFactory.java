package jeus.ejb.interop.csi;

import com.sun.corba.se.connection.EndPointInfo;
import com.sun.corba.se.connection.GetEndPointInfoAgainException;
import com.sun.corba.se.connection.ORBSocketFactory;
import com.sun.corba.se.internal.core.IOR;
import com.sun.corba.se.internal.iiop.CDRInputStream;
import com.sun.corba.se.internal.ior.IIOPAddress;
import com.sun.corba.se.internal.ior.TaggedComponent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Iterator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.properties.JeusManagerProperties;

import org.omg.CORBA.ORB;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.CompoundSecMechListHelper;
import org.omg.CSIIOP.Confidentiality;
import org.omg.CSIIOP.EstablishTrustInClient;
import org.omg.CSIIOP.Integrity;
import org.omg.CSIIOP.TAG_CSI_SEC_MECH_LIST;
import org.omg.CSIIOP.TAG_NULL_TAG;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CSIIOP.TLS_SEC_TRANSHelper;

/**
 * A Socket Factory class for CSIv2.
 * <p/>
 * CSIv2 specification defines that a client or a server can define their TCP
 * endpoint information in their IOR(server) or references. And its target
 * required and target supports flags are defined. When a client tries to
 * connect to its peer, it will check the cached endpoint information first. For
 * example, if a server's IOR or references has a component about SSL, CSIv2
 * supporting endpoint information, the client must use SSL_PORT to connect to a
 * server. This class will do such things.
 */
public class CSISocketFactory implements ORBSocketFactory, Serializable {
    private final static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.interop.csi");

    private KeyStore ks;
    private KeyManagerFactory kmf;
    private KeyStore ts;
    private TrustManagerFactory tmf;
    private SSLContext ctx;
    private SSLServerSocketFactory ssf;
    private SSLSocketFactory sf;

    /**
     * Initialization is lazy and unsynchronized. If init() throws, the flag stays false and the
     * next public call tries again.
     */
    private boolean initialized = false;

    /**
     * These ports are static so that CSIIORInterceptor can read them without an instance. Each
     * stays 0 until its server socket type has been created.
     */
    private static int ssltcport = 0;
    private static int sslport = 0;

    /**
     * Initializes SSLSocketFactory
     */
    private void init() {
        try {
            String ks_file = JeusManagerProperties.INTEROP_SSL_KEYSTORE;
            // Each setting falls back to the general SSL property on its own, so the keystore and
            // its password can come from different groups.
            if (ks_file == null) ks_file = JeusManagerProperties.SSL_KEYSTORE;

            String ks_pass = JeusManagerProperties.INTEROP_SSL_KEYPASS;
            if (ks_pass == null) ks_pass = JeusManagerProperties.SSL_KEYPASS;

            String ts_file = JeusManagerProperties.INTEROP_SSL_TRUSTSTORE;
            if (ts_file == null) ts_file = JeusManagerProperties.SSL_TRUSTSTORE;

            String ts_pass = JeusManagerProperties.INTEROP_SSL_TRUSTPASS;
            if (ts_pass == null) ts_pass = JeusManagerProperties.SSL_TRUSTPASS;

            // KeyStore 생성
            ks = KeyStore.getInstance("JKS");
            // 키스토어 패스워드로 .jks 파일을 열어 키파일을 읽어들인다.
            char[] kstorepasswd = ks_pass.toCharArray();
            FileInputStream kstoreFile = new FileInputStream(ks_file);
            ks.load(kstoreFile, kstorepasswd);

            // KeyManagerFactory 생성
            kmf = KeyManagerFactory.getInstance("SunX509");
            // KeyStore의 모든 개인키(Key + 인증서쌍)들을 KeyManager에 설정.
            kmf.init(ks, kstorepasswd);
            kstoreFile.close();

            // TrustStore 생성
            ts = KeyStore.getInstance("JKS");
            // 트러스트스토어 패스워드로 .jks 파일을 열어 키파일을 읽어들인다.
            char[] tstorepasswd = ts_pass.toCharArray();
            FileInputStream tstoreFile = new FileInputStream(ts_file);
            ts.load(tstoreFile, tstorepasswd);

            // TrustManagerFactory 생성
            tmf = TrustManagerFactory.getInstance("SunX509");
            // TrustStore의 모든 인증서들을 TrustManager에 설정.
            tmf.init(ts);
            tstoreFile.close();

            ctx = SSLContext.getInstance("TLS");
            // Context 생성 - KeyManager와 TrustManager 설정.
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            ssf = ctx.getServerSocketFactory();
            sf = ctx.getSocketFactory();

            initialized = true;
        } catch (Throwable e2) {
            if (logger.isLoggable(JeusMessage_EJB11._7094_LEVEL)) {
                logger.log(JeusMessage_EJB11._7094_LEVEL, JeusMessage_EJB11._7094, e2);
            }
            // Only the message text is kept, and the cause is not attached.
            throw new java.lang.RuntimeException(e2.getMessage());
        }
    }

    /**
     * creates a ServerSocket for a designated type on a designated port number.
     * There are two properties related to SSL, SSL type and port number.
     * 
     * @param type
     * @param port
     * @return created ServerSocket
     * @throws java.io.IOException
     */
    public ServerSocket createServerSocket(String type, int port) throws java.io.IOException {
        if (!initialized) {
            init();
        }

        try {
            ServerSocket ss = null;
            // "SSLWithTC" demands a client certificate, "SSL" only asks for one, and any other
            // type gives a plain socket. The bound port is read back from the socket, so a
            // requested port of 0 publishes the real ephemeral port.
            if (type.equals("SSLWithTC")) {
                ss = this.ssf.createServerSocket(port);
                SSLServerSocket ssls = (SSLServerSocket) ss;
                ssls.setNeedClientAuth(true);
                ssltcport = ssls.getLocalPort();
            } else if (type.equals("SSL")) {
                ss = this.ssf.createServerSocket(port);
                SSLServerSocket ssls = (SSLServerSocket) ss;
                ssls.setWantClientAuth(true);
                sslport = ssls.getLocalPort();
            } else {
                ss = new ServerSocket(port);
            }

            return ss;
        } catch (Throwable e2) {
            if (logger.isLoggable(JeusMessage_EJB11._7095_LEVEL)) {
                logger.log(JeusMessage_EJB11._7095_LEVEL, JeusMessage_EJB11._7095, e2);
            }
            throw new RuntimeException(e2.getMessage());
        }
    }

    /**
     * returns a end point information. This is the information where an interested
     * party can access this object. The target requires field of transport
     * sec trans decides whether or not a client has to consider using SSL.
     * 
     * @param orb
     * @param ior
     * @param previous
     * @return end point for this object.
     */
    public EndPointInfo getEndPointInfo(ORB orb, IOR ior, EndPointInfo previous) {
        if (!initialized) {
            init();
        }

        try {
            TLS_SEC_TRANS tst = getTLS_SEC_TRANS(orb, ior);

            // target Requires Confidentiality, Integrity and EstablishTrustInClient
            if (tst != null && ((tst.target_requires & Confidentiality.value) > 0
                    || (tst.target_requires & Integrity.value) > 0
                    || (tst.target_requires & EstablishTrustInClient.value) > 0)) {
                // Host and port come from the first address in the TLS component, not from the
                // IIOP profile.
                return new EndPointInfoImpl("SSL", tst.addresses[0].host_name,
                        tst.addresses[0].port);
            }
            // The IIOP profile's primary address is used when there is no CSI component, no TLS
            // transport, or only supported (not required) options.
            IIOPAddress primary = ior.getProfile().getTemplate().getPrimaryAddress();
            return new EndPointInfoImpl("IIOP_CLEAR_TEXT", primary.getHost(), primary.getPort());
        } catch (Throwable e2) {
            if (logger.isLoggable(JeusMessage_EJB11._7096_LEVEL)) {
                logger.log(JeusMessage_EJB11._7096_LEVEL, JeusMessage_EJB11._7096, e2);
            }
            throw new RuntimeException(e2.getMessage());
        }
    }

    /**
     * Returns null when there is no tag 33 component, the mechanism list is empty, or the first
     * transport is the null tag 34.
     */
    public static TLS_SEC_TRANS getTLS_SEC_TRANS(ORB orb, IOR ior) throws Exception {
        // CSI mechanism list component (tag 33)
        Iterator it = ior.getProfile().getTemplate().iteratorById(TAG_CSI_SEC_MECH_LIST.value);

        if (!it.hasNext()) {
            return null;
        }

        org.omg.IOP.TaggedComponent tag = ((TaggedComponent) it.next()).getIOPComponent(orb);
        byte[] buffer = tag.component_data;
        CDRInputStream in = (CDRInputStream) ((com.sun.corba.se.internal.core.ORB) orb).newInputStream(buffer,
                buffer.length);
        // This matches the putEndian written by CSIIORInterceptor, and without it the list would
        // decode at the wrong offsets.
        in.consumeEndian();
        CompoundSecMechList csml = CompoundSecMechListHelper.read(in);

        // Only the first mech is looked at. That is, if first component
        // (that is transport_mech) of first compound is not null, has ssl.
        if (csml.mechanism_list.length == 0) {
            return null;
        }
        org.omg.IOP.TaggedComponent m = csml.mechanism_list[0].transport_mech;
        // if transport mech is a null tag (tag 34), then no SSL to use.
        if (m.tag == TAG_NULL_TAG.value) {
            return null;
        }
        // now check the transport mechanism about SSL
        buffer = m.component_data;
        in = (CDRInputStream) ((com.sun.corba.se.internal.core.ORB) orb).newInputStream(buffer, buffer.length);
        in.consumeEndian();
        return TLS_SEC_TRANSHelper.read(in);
    }

    public Socket createSocket(EndPointInfo info) throws IOException, GetEndPointInfoAgainException {
        if (!initialized) {
            init();
        }

        try {
            String type = info.getType();
            String hostname = info.getHost();
            int port = info.getPort();
            // "SSL" is the type produced by getEndPointInfo. Every other type opens a plain
            // socket.
            if (type.equals("SSL")) {
                return this.sf.createSocket(hostname, port);
            }
            return new Socket(hostname, port);
        } catch (Throwable e2) {
            if (logger.isLoggable(JeusMessage_EJB11._7097_LEVEL)) {
                logger.log(JeusMessage_EJB11._7097_LEVEL, JeusMessage_EJB11._7097, e2);
            }
            throw new RuntimeException(e2.getMessage());
        }
    }

    /**
     * returns the port of the SSL server socket that requires client authentication.
     */
    public static int getSSLTCPort() {
        // This value is set by createServerSocket for "SSLWithTC", and it is 0 before that.
        return ssltcport;
    }

    public static int getSSLPort() {
        // This value is set by createServerSocket for "SSL", and it is 0 before that.
        return sslport;
    }
}
