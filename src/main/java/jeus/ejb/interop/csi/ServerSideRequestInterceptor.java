/*
 * Authenticates incoming CORBA requests on the server side from the CSIv2 security attribute
 * service context, then logs the chosen principal in for the length of the request.
 * receive_request_service_contexts pushes a fresh Subject onto EJBCSISecurityManager.
 * receive_request decodes the SAS body, checks a GSSUP client token and reads any identity token,
 * and otherwise falls back to the transport (an SSL peer certificate or a trusted host). It then
 * records the principal, replies with CompleteEstablishContext and logs in, or on failure replies
 * with a ContextError and throws NO_PERMISSION. Each send_* point logs out if this thread logged
 * in and pops the Subject.
 */
package jeus.ejb.interop.csi;

import com.sun.corba.ee.spi.legacy.connection.Connection;
import com.sun.corba.ee.spi.legacy.interceptor.RequestInfoExt;

import java.net.InetAddress;
import java.net.Socket;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import jeus.ejb.ejbserver.EJBORBManager;
import jeus.ejb.interop.ORBReceiver;
import jeus.ejb.interop.csi.login.AnonymousCredential;
import jeus.ejb.interop.csi.login.PasswordCredential;
import jeus.ejb.interop.csi.login.X509CertificateCredential;
import jeus.security.base.AnonymousSubject;
import jeus.security.base.Subject;
import jeus.security.container.ejb.EJBSecurity;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CSI.CompleteEstablishContext;
import org.omg.CSI.ContextError;
import org.omg.CSI.EstablishContext;
import org.omg.CSI.GSS_NT_ExportedNameHelper;
import org.omg.CSI.ITTAbsent;
import org.omg.CSI.ITTAnonymous;
import org.omg.CSI.ITTDistinguishedName;
import org.omg.CSI.ITTPrincipalName;
import org.omg.CSI.ITTX509CertChain;
import org.omg.CSI.IdentityToken;
import org.omg.CSI.MTEstablishContext;
import org.omg.CSI.MTMessageInContext;
import org.omg.CSI.SASContextBody;
import org.omg.CSI.SASContextBodyHelper;
import org.omg.CSI.X501DistinguishedNameHelper;
import org.omg.CSI.X509CertificateChainHelper;
import org.omg.IOP.Codec;
import org.omg.IOP.SecurityAttributeService;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;

public class ServerSideRequestInterceptor extends LocalObject implements
		ServerRequestInterceptor, ORBReceiver {
	private static final JeusLogger logger = (JeusLogger) JeusLogger
			.getLogger("jeus.ejb.interop.csi");

	/**
	 * Context id used both to find the SAS context on requests and to tag the SAS context added to
	 * replies.
	 */
	protected final static int SECURITY_ATTRIBUTE_SERVICE_ID = SecurityAttributeService.value;
	/**
	 * Major error codes placed in ContextError; receive_request starts at INVALID_MECHANISM and
	 * switches to whichever code matches the step that failed.
	 */
	private final static int INVALID_EVIDENCE = 1;
	private final static int INVALID_MECHANISM = 2;
	private final static int NO_CONTEXT = 4;

	private static String name = "csi.ServerSideRequestInterceptor";
	/**
	 * Encodes and decodes the Any values carried in service context data and in identity and
	 * client tokens.
	 */
	private Codec codec;
	/**
	 * Needed by createSvcContext and GSSUPInitialToken, so setORB must run before any request
	 * reaches receive_request.
	 */
	private ORB orb;
	/**
	 * Holds Boolean.TRUE on a thread only after setSecurityContext logged in, so
	 * unsetSecurityContext logs out only threads that actually logged in.
	 */
	private ThreadLocal isLogined = new ThreadLocal();

	public ServerSideRequestInterceptor(Codec codec) {
		this.codec = codec;
	}

	public void setORB(ORB orb) {
		this.orb = orb;
	}

	public String name() {
		return name;
	}

	public void destroy() {
	}

	// Common code
	private SASContextBody createContextError(int errorCode) {
		byte[] tokens = {};

		// Client context id 0 with an empty error token; the minor code slot always carries the
		// INVALID_EVIDENCE constant, whatever the major code.
		ContextError ce = new ContextError(0, errorCode, INVALID_EVIDENCE,
				tokens);
		SASContextBody cb = new SASContextBody();
		cb.error_msg(ce);
		return cb;
	}

	private SASContextBody createCompleteEstablishContext() {
		byte[] outToken = {};

		// Stateless completion: client context id 0, context_stateful false, and an empty final
		// token.
		CompleteEstablishContext cec = new CompleteEstablishContext(0, false,
				outToken);
		SASContextBody cb = new SASContextBody();
		cb.complete_msg(cec);
		return cb;
	}

	private ServiceContext createSvcContext(SASContextBody body) throws Exception {
		ServiceContext sc = null;

		// The body is wrapped in an Any and encoded by the codec, and the bytes become the data of
		// a SAS-tagged ServiceContext.
		Any any = orb.create_any();
		SASContextBodyHelper.insert(any, body);

		byte[] encoded = codec.encode_value(any);
		sc = new ServiceContext();
		sc.context_id = SECURITY_ATTRIBUTE_SERVICE_ID;
		sc.context_data = encoded;
		return sc;
	}

	// TSS
	private Principal getIdentityToken(Subject subj, IdentityToken idToken,
			Set publicCredentials) throws Exception {
		// Maps each identity token variant to a principal and records a matching public
		// credential; ITTAbsent returns null, which receive_request treats as no asserted
		// identity, and an unknown discriminator throws CSIException.
		Principal ret = null;
		switch (idToken.discriminator()) {
		case ITTAbsent.value:
			break;
		case ITTAnonymous.value: {
			addCredentialToSet(subj, publicCredentials,
					new AnonymousCredential());
			ret = new PrincipalImpl(AnonymousSubject.ANONYMOUS_PRINCIPAL_NAME);
			break;
		}
		case ITTPrincipalName.value: {
			Any an = codec.decode_value(idToken.principal_name(),
					GSS_NT_ExportedNameHelper.type());
			byte[] at = GSS_NT_ExportedNameHelper.extract(an);
			// The parsed exported name is stored both as the public credential and as the returned
			// principal.
			GSSUPExportName gssupName = new GSSUPExportName(at);

			addCredentialToSet(subj, publicCredentials,
					gssupName);
			ret = gssupName;
			break;
		}
		case ITTX509CertChain.value: {
			Any certChain = codec.decode_value(idToken.certificate_chain(),
					X509CertificateChainHelper.type());
			byte[] at = X509CertificateChainHelper.extract(certChain);
			// The token holds a DER sequence of certificates; each element becomes an
			// X509CertImpl, and the first certificate's subject DN is the principal, so an empty
			// chain fails on the index and is reported as INVALID_EVIDENCE.
			DerValue values[] = new DerInputStream(at).getSequence(1);

			X509CertImpl certImplArray[] = new X509CertImpl[values.length];
			for (int i = 0; i < certImplArray.length; i++)
				certImplArray[i] = new X509CertImpl(values[i]);

			addCredentialToSet(subj, publicCredentials,
					new X509CertificateCredential(
							certImplArray));
			ret = certImplArray[0].getSubjectDN();
			break;
		}
		case ITTDistinguishedName.value: {
			Any dn = codec.decode_value(idToken.dn(),
					X501DistinguishedNameHelper.type());

			byte[] at = X501DistinguishedNameHelper.extract(dn);
			// The decoded X.500 name serves as both credential and principal.
			X500Name x500Name = new X500Name(at);
			addCredentialToSet(subj, publicCredentials,
					x500Name);
			ret = x500Name;
			break;
		}
		default: {
			throw new jeus.ejb.interop.csi.CSIException(
					JeusMessage_EJB11._7100);
		}
		}

		return ret;
	}

	private void addCredentialToSet(Subject subj, Set credentials,
			Object credential) throws Exception {
		// Running the add inside doPrivileged lets a permission-checked credential set accept it
		// whatever the calling code's protection domain.
		AccessController.doPrivileged(new AddCredentialAction(
				credentials, credential));
	}

	private Principal getClientToken(Subject subj, byte[] clientToken,
			Set privateCredentials) throws Exception {
		// The token decodes to username, password and scope; authenticate throws on bad
		// credentials, so the PasswordCredential is added only after a successful check.
		GSSUPInitialToken gssupInitialToken = new GSSUPInitialToken(orb, codec,
				clientToken);

		authenticate(gssupInitialToken.getUsername(), gssupInitialToken
				.getPassword(), gssupInitialToken.getScope());

		addCredentialToSet(subj, privateCredentials,
				new PasswordCredential(
						gssupInitialToken.getUsername(), gssupInitialToken
								.getPassword(), gssupInitialToken.getScope()));

		return new PrincipalImpl(gssupInitialToken.getUsername());
	}

	public Principal getTransportPrincipal(Subject subj,
			ServerRequestInfo ri, Set publicCredentials) throws Exception {
		// Relies on the ORB supplying RequestInfoExt so the underlying socket can be reached.
		Connection conn = ((RequestInfoExt) ri).connection();
		Socket sock = conn.getSocket();

		if (sock instanceof SSLSocket) { // SSL Established.
			SSLSession sslSession = ((SSLSocket) conn.getSocket()).getSession();

			Certificate[] certs = null;
			try {
				// A peer that sent no certificate throws here, leaving certs null so the host
				// check below decides.
				certs = sslSession.getPeerCertificates();
			} catch (SSLPeerUnverifiedException ex) {
			}

			if (certs != null) {
				X509Certificate[] x509certs = new X509Certificate[certs.length];
				for (int i = 0; i < certs.length; i++)
					x509certs[i] = (X509Certificate) certs[i];

				addCredentialToSet(subj, publicCredentials,
						new X509CertificateCredential(x509certs));
				return x509certs[0].getSubjectDN();
			}
		}

		// Without a peer certificate, the remote address must be a trusted host to be accepted as
		// anonymous; otherwise CSIException names that address.
		InetAddress addr = sock.getInetAddress();
		if (EJBORBManager.isTrustedHost(addr.getHostAddress())) {
			addCredentialToSet(subj, publicCredentials,
					new AnonymousCredential());
			return new PrincipalImpl(AnonymousSubject.ANONYMOUS_PRINCIPAL_NAME);
		} else {
			throw new CSIException(JeusMessage_EJB11._7101, addr
					.getHostAddress());
		}
	}

	// Interception points
	public void receive_request(ServerRequestInfo ri) throws ForwardRequest {
		int errorCode = INVALID_MECHANISM;
		try {
			ServiceContext sc = null;
			try {
				// BAD_PARAM means the request has no SAS context; returning skips login, and the
				// request runs with the empty Subject pushed earlier.
				sc = ri.get_request_service_context(SECURITY_ATTRIBUTE_SERVICE_ID);
			} catch (BAD_PARAM ex) {
				return;
			}
			Any any = codec.decode_value(sc.context_data,
					SASContextBodyHelper.type());
			SASContextBody sasbody = SASContextBodyHelper.extract(any);

			Principal principal = null;
			Principal idPrincipal = null;

			// The Subject pushed by receive_request_service_contexts for this request; its
			// credential and principal sets are updated in place.
			Subject subj = EJBCSISecurityManager.getSecurityContext();
			Set privateCredentials = subj.getPrivateCredentials();
			Set publicCredentials = subj.getPublicCredentials();
			Set principals = subj.getPrincipals();
			switch (sasbody.discriminator()) {
			case MTEstablishContext.value: {
				EstablishContext ec = sasbody.establish_msg();

				// A null or zero-length token means no client authentication was sent.
				if (ec.client_authentication_token != null
						&& ec.client_authentication_token.length != 0) {
					try {
						principal = getClientToken(subj, ec.client_authentication_token,
								privateCredentials);
					} catch (Throwable t) {
						errorCode = INVALID_EVIDENCE;
						throw t;
					}
				}

				if (ec.identity_token != null) {
					try {
						idPrincipal = getIdentityToken(subj, ec.identity_token,
								publicCredentials);
					} catch (Throwable t) {
						errorCode = INVALID_EVIDENCE;
						throw t;
					}
				}

				Principal transportPrincipal = null;
				// An asserted identity is taken only from an authenticated asserter: the client
				// token's user, else the transport (a peer certificate or a trusted host).
				if (idPrincipal != null && principal == null) {
					try {
						// Throws when the asserter cannot be established from the transport, which
						// fails the request with INVALID_EVIDENCE.
						transportPrincipal = getTransportPrincipal(subj, ri, publicCredentials);
					} catch (Throwable t) {
						errorCode = INVALID_EVIDENCE;
						throw t;
					}
				}

				Principal installedPrincipal;
				// Precedence is identity token, then client token user, then transport; for
				// example, user alice plus an X.500 name token installs the X.500 name, and no
				// tokens at all installs the transport principal.
				if (idPrincipal != null)
					installedPrincipal = idPrincipal;
				else {
					if (principal != null)
						installedPrincipal = principal;
					else {
						// check transport principal
						try {
							installedPrincipal = getTransportPrincipal(subj, ri,
									publicCredentials);
						} catch (Throwable t) {
							errorCode = INVALID_EVIDENCE;
							throw t;
						}
					}
				}

				addCredentialToSet(subj, principals, installedPrincipal);
				// Added before login; if login then fails, the catch block adds a ContextError
				// with replace set to true, which takes the place of this completion.
				ri
						.add_reply_service_context(
								createSvcContext(createCompleteEstablishContext()),
								true);

				// Log in with the selected principal for this request.
				setSecurityContext(installedPrincipal);
				return;
			}
			case MTMessageInContext.value: {
				// Stateful contexts are not kept, so a MessageInContext is answered with
				// NO_CONTEXT.
				errorCode = NO_CONTEXT;
				throw new CSIException(JeusMessage_EJB11._7102);
			}
			default: {
				throw new CSIException(JeusMessage_EJB11._7103);
			}
			}
		} catch (Throwable t) {
			// Any failure is logged, a ContextError reply is attempted, and NO_PERMISSION is
			// thrown; a failure to build that reply is only logged.
			if (logger.isLoggable(JeusMessage_EJB11._7104_LEVEL)) {
				logger.log(JeusMessage_EJB11._7104_LEVEL,
						JeusMessage_EJB11._7104, t);
			}

			try {
				ri.add_reply_service_context(
							createSvcContext(createContextError(errorCode)), true);
			} catch (Throwable t2) {
				if (logger.isLoggable(JeusMessage_EJB11._7105_LEVEL)) {
					logger.log(JeusMessage_EJB11._7105_LEVEL,
							JeusMessage_EJB11._7105, t2);
				}
			}
			throw new NO_PERMISSION();
		}
	}

	public void receive_request_service_contexts(ServerRequestInfo ri)
			throws ForwardRequest {
		try {
			// A fresh Subject in the default domain is pushed before receive_request runs and is
			// popped by unsetSecurityContext when the reply, exception or other outcome is sent.
			Subject subj = new Subject(SecurityInstaller.getDefaultDomainName());
			EJBCSISecurityManager.pushSecurityContext(subj);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB11._7109_LEVEL)) {
				logger.log(JeusMessage_EJB11._7109_LEVEL,
						JeusMessage_EJB11._7109, t);
			}

			throw new NO_PERMISSION();
		}
	}

	public void send_reply(ServerRequestInfo ri) {
		try {
			// send_reply, send_exception and send_other all run the same cleanup, so the pushed
			// Subject is popped whichever way the request ends.
			unsetSecurityContext();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB11._7106_LEVEL)) {
				logger.log(JeusMessage_EJB11._7106_LEVEL,
						JeusMessage_EJB11._7106, t);
			}
		}
	}

	public void send_exception(ServerRequestInfo ri) throws ForwardRequest {
		try {
			unsetSecurityContext();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB11._7107_LEVEL)) {
				logger.log(JeusMessage_EJB11._7107_LEVEL,
						JeusMessage_EJB11._7107, t);
			}
		}
	}

	public void send_other(ServerRequestInfo ri) throws ForwardRequest {
		try {
			unsetSecurityContext();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB11._7108_LEVEL)) {
				logger.log(JeusMessage_EJB11._7108_LEVEL,
						JeusMessage_EJB11._7108, t);
			}
		}
	}

	private void authenticate(String principal, String credential, String scope)
			throws Exception {
		// Builds a Subject in the default domain from the user and password;
		// EJBSecurity.authenticate throws if they do not check out.
		EJBSecurity.authenticate(Subject.makeSubject(SecurityInstaller
				.getDefaultDomainName(), principal, credential), false);
	}

	private void setSecurityContext(Principal principal) throws Exception {
		// Logs in a new Subject holding only the selected principal, then flags the thread so
		// cleanup knows to log out.
		LoginService.login(new Subject(SecurityInstaller.getDefaultDomainName(), principal), true);
		isLogined.set(Boolean.TRUE);
	}

	private void unsetSecurityContext() throws Exception {
		// Logout depends on the flag, but the pop always runs, matching the push even when
		// receive_request returned early or failed before login.
		if (isLogined.get() != null) {
			LoginService.logout();
			isLogined.set(null);
		}

		EJBCSISecurityManager.popSecurityContext();
	}

	/**
	 * PrivilegedAction that adds one object to the given set and returns null.
	 */
	public static class AddCredentialAction implements PrivilegedAction {
		private Set creds;
		private Object cred;

		public AddCredentialAction(Set creds, Object cred) {
			this.creds = creds;
			this.cred = cred;
		}

		public Object run() {
			creds.add(cred);
			return null;
		}
	}
}
