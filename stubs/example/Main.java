// Stand-in for the host's part: the EJB container, the ORB's runtime and a transaction service
// around the CSIv2 layer. It deploys an object of a server ORB under the EJB CSI policy and uses it
// from a client ORB, both in this process on the local host. The first argument is the mode (csi,
// handle or ots); every key=value argument is set as a system property.
package example;

import com.sun.corba.se.internal.core.IOR;
import com.sun.corba.se.internal.io.IIOPInputStream;
import com.sun.corba.se.internal.io.IIOPOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.rmi.CORBA.Stub;
import javax.rmi.PortableRemoteObject;

import jeus.ejb.bean.HandleDelegateImpl;

import jeus.ejb.ejbserver.EJBORBManager;
import jeus.ejb.interop.csi.CSISocketFactory;
import jeus.ejb.interop.csi.EJBCSIPolicyImpl;
import jeus.ejb.interop.csi.EJBCSISecurityManager;
import jeus.ejb.interop.csi.GSSUPExportName;
import jeus.ejb.interop.csi.login.X509CertificateCredential;
import jeus.security.base.Subject;
import jeus.security.container.ejb.EJBSecurity;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.util.properties.JeusManagerProperties;
import jeus.xml.binding.jeusDD.SecurityInteropType;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.Environment;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.Request;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TSIdentification;
import org.omg.CSIIOP.TAG_CSI_SEC_MECH_LIST;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CosTSPortability.Receiver;
import org.omg.CosTSPortability.Sender;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.CosTransactions.TransIdentity;
import org.omg.CosTransactions.otid_t;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import sun.security.x509.X500Name;

public class Main {

    public static ORB server;
    public static ORB client;

    public static void main(String[] args) throws Exception {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                System.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        server = EJBORBManager.createORB("SSL:" + option("sslPort", "0") + ",SSLWithTC:" + option("sslTCPort", "0"));
        client = EJBORBManager.createORB();
        try {
            switch (args.length == 0 ? "csi" : args[0]) {
                case "handle": System.out.println(handle()); break;
                case "ots": System.out.println(ots()); break;
                default: System.out.println(mechanisms() + "\n" + csi());
            }
        } finally {
            client.destroy();
            server.destroy();
        }
    }

    static String option(String name, String value) {
        return System.getProperty(name, value);
    }

    /** The bean's descriptor, from the options of the same names ("None" where not given). */
    static SecurityInteropType descriptor() {
        SecurityInteropType interop = new SecurityInteropType();
        interop.setIntegrityConfidentiality(option("integrityConfidentiality", "None"));
        interop.setTrustInClient(option("trustInClient", "None"));
        interop.setClientAuth(option("clientAuth", "None"));
        interop.setIdentityAssertion(option("identityAssertion", "None"));
        return interop;
    }

    /**
     * Activates the servant on the server ORB, under the EJB CSI policy of the bean "bean" unless
     * the option policy is false, and returns the server ORB's reference to it.
     */
    static org.omg.CORBA.Object deploy() throws Exception {
        POA root = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        Policy[] policies = {};
        if (Boolean.parseBoolean(option("policy", "true"))) {
            EJBORBManager.setEJBCSIDescriptor("bean", descriptor());
            policies = new Policy[] {new EJBCSIPolicyImpl("bean")};
        }
        POA poa = root.create_POA("bean" + System.nanoTime(), root.the_POAManager(), policies);
        root.the_POAManager().activate();
        return poa.id_to_reference(poa.activate_object(new Bean()));
    }

    /** The client ORB's reference to a newly deployed bean. */
    static org.omg.CORBA.Object bean() throws Exception {
        return client.string_to_object(server.object_to_string(deploy()));
    }

    /** What the IOR of a newly deployed bean advertises in its CSI mechanism list (tag 33). */
    public static String mechanisms() throws Exception {
        IOR ior = new IOR(client, bean());
        if (!ior.getProfile().getTemplate().iteratorById(TAG_CSI_SEC_MECH_LIST.value).hasNext()) {
            return "CSI mechanisms: none";
        }
        TLS_SEC_TRANS tls = CSISocketFactory.getTLS_SEC_TRANS(client, ior);
        return tls == null ? "CSI mechanisms: null transport (tag 34)"
                : "CSI mechanisms: TLS transport (tag 36), requires " + tls.target_requires + ", at "
                        + tls.addresses[0].host_name + ":" + (tls.addresses[0].port & 0xFFFF);
    }

    /**
     * Logs in the option user with the option password, if given, asserts the option assert (the
     * certificate chain of the key in a keystore file, a DN when it holds '=', else a principal
     * name), calls the bean and returns what it saw.
     */
    public static String csi() throws Exception {
        org.omg.CORBA.Object bean = bean();
        String user = option("user", null);
        String asserted = option("assert", null);
        if (user != null) {
            LoginService.login(Subject.makeSubject(SecurityInstaller.getDefaultDomainName(), user,
                    option("password", "")), false);
        }
        if (asserted != null) {
            Subject subject = new Subject(SecurityInstaller.getDefaultDomainName());
            subject.getPublicCredentials().add(new File(asserted).isFile() ? chain(asserted)
                    : asserted.contains("=") ? new X500Name(asserted)
                    : new GSSUPExportName(asserted, SecurityInstaller.getDefaultDomainName()));
            EJBCSISecurityManager.pushSecurityContext(subject);
        }
        try {
            return call(bean);
        } finally {
            if (user != null) {
                LoginService.logout();
            }
            if (asserted != null) {
                EJBCSISecurityManager.popSecurityContext();
            }
        }
    }

    /** The certificate chain of the key in the keystore file, opened with the SSL key password. */
    static X509CertificateCredential chain(String file) throws Exception {
        KeyStore store = KeyStore.getInstance(new File(file), JeusManagerProperties.SSL_KEYPASS.toCharArray());
        Certificate[] chain = store.getCertificateChain(store.aliases().nextElement());
        return new X509CertificateCredential(Arrays.copyOf(chain, chain.length, X509Certificate[].class));
    }

    /** Calls the bean's one operation and returns the caller it saw, or the failure. */
    static String call(org.omg.CORBA.Object bean) {
        try {
            Request request = bean._request("caller");
            request.set_return_type(client.get_primitive_tc(TCKind.tk_string));
            request.invoke();
            Exception failure = request.env().exception();
            return failure != null ? "failed: " + failure : "caller: " + request.return_value().extract_string();
        } catch (RuntimeException e) {
            return "failed: " + e;
        }
    }

    /**
     * Writes a bean as an EJBObject and as an EJBHome with the handle delegate, to an object
     * stream and to an ORB stream, reads each back, and returns whether it came back connected
     * to the ORB of java:comp/ORB as the same object.
     */
    public static String handle() throws Exception {
        org.omg.CORBA.Object bean = deploy();
        EJBObject object = (EJBObject) PortableRemoteObject.narrow(bean, EJBObject.class);
        EJBHome home = (EJBHome) PortableRemoteObject.narrow(bean, EJBHome.class);
        HandleDelegateImpl delegate = new HandleDelegateImpl();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        delegate.writeEJBObject(object, out);
        delegate.writeEJBHome(home, out);
        out.flush();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        String result = "object stream: EJBObject " + check(delegate.readEJBObject(in), bean)
                + ", EJBHome " + check(delegate.readEJBHome(in), bean);

        IIOPOutputStream iiopOut = new IIOPOutputStream(client.create_output_stream());
        delegate.writeEJBObject(object, iiopOut);
        delegate.writeEJBHome(home, iiopOut);
        IIOPInputStream iiopIn = new IIOPInputStream(iiopOut.getOrbStream().create_input_stream());
        return result + "\nIIOP stream: EJBObject " + check(delegate.readEJBObject(iiopIn), bean)
                + ", EJBHome " + check(delegate.readEJBHome(iiopIn), bean);
    }

    static String check(Object reference, org.omg.CORBA.Object original) {
        try {
            Stub stub = (Stub) reference;
            return (stub._orb() == client ? "connected" : "connected elsewhere") + ", same object "
                    + stub._is_equivalent(original);
        } catch (BAD_OPERATION e) {
            return "not connected";
        }
    }

    /**
     * Identifies a transaction service on both ORBs (on the client only unless the option sender
     * is false), calls the bean and returns what each side received. The client sends the context
     * of the options timeout and otid, the server replies with replyTimeout and replyOtid.
     */
    public static String ots() throws Exception {
        TransactionService clientSide = new TransactionService(option("timeout", "30"), option("otid", "tx-1"));
        TransactionService serverSide = new TransactionService(option("replyTimeout", "0"), option("replyOtid", "tx-1"));
        if (Boolean.parseBoolean(option("sender", "true"))) {
            ((TSIdentification) client.resolve_initial_references("TSIdentification")).identify_sender(clientSide);
        }
        ((TSIdentification) server.resolve_initial_references("TSIdentification")).identify_receiver(serverSide);
        String call = call(bean());
        return call + "\nserver received: " + serverSide.received + "\nclient received: " + clientSide.received;
    }

    /** A transaction service that sends one propagation context, and keeps the one it received. */
    static class TransactionService extends LocalObject implements Sender, Receiver {

        final PropagationContext context;
        volatile String received = "nothing";

        TransactionService(String timeout, String otid) {
            context = new PropagationContext(Integer.parseInt(timeout),
                    new TransIdentity(null, null, new otid_t(0, 0, otid.getBytes(StandardCharsets.UTF_8))),
                    new TransIdentity[0], client.create_any());
        }

        void receive(PropagationContext ctx) {
            received = "timeout " + ctx.timeout + ", otid " + new String(ctx.current.otid.tid, StandardCharsets.UTF_8);
        }

        public void sending_request(int id, PropagationContextHolder ctx) {
            ctx.value = context;
        }

        public void received_reply(int id, PropagationContext ctx, Environment env) {
            receive(ctx);
        }

        public void received_request(int id, PropagationContext ctx) {
            receive(ctx);
        }

        public void sending_reply(int id, PropagationContextHolder ctx) {
            ctx.value = context;
        }
    }

    /** A bean whose one operation returns the name of the caller that the container installed. */
    static class Bean extends DynamicImplementation {

        public void invoke(ServerRequest request) {
            request.arguments(server.create_list(0));
            Principal caller = EJBSecurity.getCurrentEJBPrincipal();
            Any result = server.create_any();
            result.insert_string(caller == null ? "none" : caller.getName());
            request.set_result(result);
        }

        public String[] _all_interfaces(POA poa, byte[] objectId) {
            return new String[] {"RMI:javax.ejb.EJBObject:0000000000000000", "RMI:javax.ejb.EJBHome:0000000000000000"};
        }
    }
}
