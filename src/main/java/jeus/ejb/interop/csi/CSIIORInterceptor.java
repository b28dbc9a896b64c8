package jeus.ejb.interop.csi;

import com.sun.corba.se.internal.iiop.CDROutputStream;

import java.io.IOException;

import jeus.ejb.ejbserver.EJBORBManager;
import jeus.ejb.interop.ORBReceiver;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_Manager1;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.xml.binding.jeusDD.SecurityInteropType;

import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CSIIOP.AS_ContextSec;
import org.omg.CSIIOP.CompoundSecMech;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.CompoundSecMechListHelper;
import org.omg.CSIIOP.Confidentiality;
import org.omg.CSIIOP.EstablishTrustInClient;
import org.omg.CSIIOP.EstablishTrustInTarget;
import org.omg.CSIIOP.IdentityAssertion;
import org.omg.CSIIOP.Integrity;
import org.omg.CSIIOP.SAS_ContextSec;
import org.omg.CSIIOP.ServiceConfiguration;
import org.omg.CSIIOP.TAG_CSI_SEC_MECH_LIST;
import org.omg.CSIIOP.TAG_NULL_TAG;
import org.omg.CSIIOP.TAG_TLS_SEC_TRANS;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CSIIOP.TLS_SEC_TRANSHelper;
import org.omg.CSIIOP.TransportAddress;
import org.omg.GSSUP.GSSUPMechOID;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;

import sun.security.util.DerOutputStream;
import sun.security.util.ObjectIdentifier;

/**
 * This class adds necessary components defined by CSIv2 to IOR.
 */
public final class CSIIORInterceptor extends LocalObject implements IORInterceptor, ORBReceiver {

    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.interop.csi");

    private ORB orb;
    private String name = "CSIIORInterceptor";

    /**
     * The "oid:" prefix is stripped, so only the dotted form 2.23.130.1.1.1 is parsed. If parsing
     * fails the OID stays null, and the DER encoding in the AS and SAS builders depends on it
     * being set.
     */
    private static ObjectIdentifier GSSUP_MECH_OID = null;
    static {
        try {
            GSSUP_MECH_OID =
                    ObjectIdentifier.of(GSSUPMechOID.value.substring(GSSUPMechOID.value.indexOf(':') + 1));
        } catch (IOException e) {
            // GSSUP_MECH_OID stays null
        }
    }

    /**
     * This goes into the GSSUP exported name with an empty second argument, and it is the same for
     * every IOR.
     */
    private static String targetName = "default";

    public String name() {
        return name;
    }

    public void destroy() {
    }

    public void setORB(ORB aORB) {
        orb = aORB;
    }

    /**
     * ORB이 IOR을 생성할 때 자동 호출. 이 위치에서 서버가 가지는 csi positioning을 생성 후 설정.
     */
    public void establish_components(IORInfo ior_info) {
        try {
            EJBCSIPolicyImpl policyImpl;
            // INV_POLICY means the object has no EJB CSI policy, so its IOR gets no CSI component.
            try {
                policyImpl = (EJBCSIPolicyImpl) ior_info.get_effective_policy(EJBCSIPolicyImpl.POLICY_TYPE);
            } catch (INV_POLICY ip) {
                // no CSI policy for this IOR
                return;
            }

            if (policyImpl == null) {
                if (logger.isLoggable(JeusMessage_Manager1._466_LEVEL)) {
                    logger.log(JeusMessage_Manager1._466_LEVEL, JeusMessage_Manager1._466);
                }
                return;
            }

            // The descriptor is looked up by the policy value. If it is null, the string checks
            // below throw, and that ends as a SecurityException.
            SecurityInteropType _interop = EJBORBManager.getEJBCSIDescriptor(policyImpl.value());

            // required_supports와 관련된 flag 들을 생성한다.
            int _target_supports = 0;

            // secure_interoperability의 prot. 레벨 생성
            if (_interop.getIntegrityConfidentiality().equals("Requires")) {
                _target_supports |= Integrity.value;
                _target_supports |= Confidentiality.value;
            }

            // trust in client 마킹
            if (_interop.getTrustInClient().equals("Requires")) {
                _target_supports |= EstablishTrustInClient.value;
            }

            // compoundmecharray 생성
            TaggedComponent tr = createTransportMechanism(_interop);
            AS_ContextSec asse = createASContextSec(_interop);
            SAS_ContextSec sass = createSASContextSec(_interop);

            // required_supports 완성 (asse, sass, transport의 target required
            // 값을 모두 포함)
            _target_supports = _target_supports | asse.target_requires | sass.target_requires;

            // Exactly one compound mechanism is advertised. CSISocketFactory.getTLS_SEC_TRANS
            // reads only mechanism_list[0].
            CompoundSecMech[] mechs = new CompoundSecMech[1];
            // The flags are cast to short. The CSIIOP association option bits fit in 16 bits.
            mechs[0] = new CompoundSecMech((short) _target_supports, tr, asse, sass);

            CDROutputStream _os = (CDROutputStream) ((com.sun.corba.se.internal.core.ORB) orb).newOutputStream();
            // The byte-order marker makes the bytes a CDR encapsulation. Readers call
            // consumeEndian before decoding.
            _os.putEndian();
            CompoundSecMechListHelper.write(_os, new CompoundSecMechList(false, mechs));

            byte[] mechBuffer = _os.toByteArray();
            // create the CSI mechanism list component and add it to the IOR.
            ior_info.add_ior_component(new TaggedComponent(TAG_CSI_SEC_MECH_LIST.value, mechBuffer));
        } catch (Throwable t) {
            if (logger.isLoggable(JeusMessage_EJB11._7092_LEVEL)) {
                logger.log(JeusMessage_EJB11._7092_LEVEL, JeusMessage_EJB11._7092, t);
            }
            // Every failure, including runtime errors, is logged and rethrown as SecurityException
            // carrying only the message text.
            throw new SecurityException(t.getMessage());
        }

    }

    /**
     * create the IIOP_SSL (TLS_SEC_TRANS with SSL) component.
     */
    private TaggedComponent createTransportMechanism(SecurityInteropType _interop) throws Exception {
        // target supports 생성.
        int _target_supports = 0;
        // "Supports" or "Requires" sets the supports bits, but only "Requires" sets the required
        // bits. With "Supports" alone, required stays 0, so the socket factory falls back to clear
        // text.
        if (_interop.getIntegrityConfidentiality().equals("Supports")
                || _interop.getIntegrityConfidentiality().equals("Requires")) {
            _target_supports |= Integrity.value;
            _target_supports |= Confidentiality.value;
        }
        if (_interop.getTrustInClient().equals("Supports") || _interop.getTrustInClient().equals("Requires")) {
            _target_supports |= EstablishTrustInClient.value;
        }

        // target required 생성.
        int _target_required = 0;
        if (_interop.getIntegrityConfidentiality().equals("Requires")) {
            _target_required |= Integrity.value;
            _target_required |= Confidentiality.value;
        }
        if (_interop.getTrustInClient().equals("Requires")) {
            _target_required |= EstablishTrustInClient.value;
        }

        // target supports가 0일 경우는 null tag.
        if (_target_supports == 0) {
            return new TaggedComponent(TAG_NULL_TAG.value, new byte[0]);
        }

        // establish trust in target option marking
        _target_supports = _target_supports | EstablishTrustInTarget.value;

        // IIOP엔드 포인트 생성
        int _port = 0;
        // The SSLTC port is the socket created with setNeedClientAuth(true). Both ports read 0
        // until createServerSocket has made that socket type.
        if (_interop.getTrustInClient().equals("Requires")) {
            // EstablishTrustInClient required 선언. 다시 말해 클라이언트
            // 인증서가 꼭 필요.
            _port = CSISocketFactory.getSSLTCPort();
        } else {
            // EstablishTrustInClient required가 아닐 때는 클라이언트 인증서가
            // 없어도 상관없음.
            _port = CSISocketFactory.getSSLPort();
        }

        // The cast keeps the low 16 bits of the port. For example, 40000 becomes the short -25536,
        // which is the same bits as the IDL unsigned short.
        TransportAddress _ad = new TransportAddress(JeusNetPropertyValues.LOCAL_HOSTNAME, (short) _port);

        // Only one address is published, and the socket factory connects to addresses[0].
        TransportAddress[] _ads = new TransportAddress[1];
        _ads[0] = _ad;

        // TLS_SEC_TRANS 생성
        TLS_SEC_TRANS tst = new TLS_SEC_TRANS((short) _target_supports, (short) _target_required, _ads);
        CDROutputStream _os = (CDROutputStream) ((com.sun.corba.se.internal.core.ORB) orb).newOutputStream();
        _os.putEndian();
        TLS_SEC_TRANSHelper.write(_os, tst);
        byte[] pBuffer = _os.toByteArray();

        // TaggedComponent 생성 (TLS_SEC_TRANS)
        return new TaggedComponent(TAG_TLS_SEC_TRANS.value, pBuffer);
    }

    /**
     * create the AS context (client authentication) part.
     */
    public AS_ContextSec createASContextSec(SecurityInteropType _interop) throws Exception {
        // target_spports를 생성.
        int _tar_sup = 0;
        if (_interop.getClientAuth().equals("Supports") || _interop.getClientAuth().equals("Requires")) {
            _tar_sup |= EstablishTrustInClient.value;
        }

        // target_required를 생성.
        int _tar_req = 0;
        if (_interop.getClientAuth().equals("Requires")) {
            _tar_req |= EstablishTrustInClient.value;
        }

        byte[] _mech_target_name = new byte[0];
        byte[] _target_name = new byte[0];
        // Mechanism and target names are filled only when client auth is supported. Otherwise both
        // stay empty byte arrays.
        if (_tar_sup != 0) {
            DerOutputStream os = new DerOutputStream();
            os.putOID(GSSUP_MECH_OID);
            _mech_target_name = os.toByteArray();

            _target_name = new GSSUPExportName(targetName, "").getExportedName();
        }

        return new AS_ContextSec((short) _tar_sup, (short) _tar_req, _mech_target_name, _target_name);
    }

    /**
     * create the SAS context (identity assertion) part.
     */
    public SAS_ContextSec createSASContextSec(SecurityInteropType _interop) throws Exception {
        // target_supports를 생성.
        int _tar_sup = 0;
        // Only the exact value "Supports" enables identity assertion, and any other value leaves
        // it off.
        if (_interop.getIdentityAssertion().equals("Supports")) {
            _tar_sup |= IdentityAssertion.value;
        }

        // target_required를 생성.
        // SAS 단에서의 target required는 항상 0.
        int _tar_req = 0;

        // privilage authorities 생성.
        ServiceConfiguration[] _privAuthes = new ServiceConfiguration[0];

        // supported identity types add
        byte[][] _supTypes = new byte[0][];

        // The naming-mechanism list stays empty, and the bitmap stays 0, unless identity assertion
        // is supported.
        int _supColl = 0;
        if (_tar_sup != 0) {
            _supTypes = new byte[1][];
            DerOutputStream _os = new DerOutputStream();
            _os.putOID(GSSUP_MECH_OID);
            _supTypes[0] = _os.toByteArray();

            // bitmap of the supported identity token types
            _supColl = 15;
        }

        return new SAS_ContextSec((short) _tar_sup, (short) _tar_req, _privAuthes, _supTypes, _supColl);
    }
}
