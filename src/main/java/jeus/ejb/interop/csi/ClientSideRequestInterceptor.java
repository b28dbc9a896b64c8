/*
 * Adds a CSIv2 security context to outgoing CORBA requests and checks the one that comes back on
 * replies. send_request reads the target's CSIv2 mechanism list from the IOR's tagged component
 * and uses only the first mechanism. From it, it builds an authentication token (a GSSUP initial
 * token made from the current user's password) and an identity token (from the subject's first
 * public credential or the current EJB principal). It wraps both in an EstablishContext message,
 * encodes it with the codec and attaches it as a service context. receive_reply decodes the
 * reply's context and rejects any unexpected message type. setORB must be called before any
 * request, because the ORB creates every Any and input stream used here.
 */
package jeus.ejb.interop.csi;

import com.sun.corba.se.internal.iiop.CDRInputStream;

import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

import jeus.ejb.interop.csi.login.AnonymousCredential;
import jeus.ejb.interop.csi.login.PasswordCredential;
import jeus.ejb.interop.csi.login.X509CertificateCredential;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.properties.JeusEJBProperties;

import org.omg.CSI.ITTAnonymous;
import org.omg.CSI.MTCompleteEstablishContext;
import org.omg.CSI.MTContextError;
import org.omg.IOP.SecurityAttributeService;

public class ClientSideRequestInterceptor extends org.omg.CORBA.LocalObject implements
		org.omg.PortableInterceptor.ClientRequestInterceptor,
		jeus.ejb.interop.ORBReceiver {

	private static final jeus.util.logging.JeusLogger logger = (JeusLogger) jeus.util.logging.JeusLogger.getLogger("jeus.ejb.interop.csi");

	private String name = "csi.ClientSideRequestInterceptor";
	private org.omg.IOP.Codec codec;

	private org.omg.CORBA.ORB orb;

	/**
	 * The same service context id is written on requests and looked up on replies.
	 */
	protected static final int SECURITY_ATTRIBUTE_SERVICE_ID = SecurityAttributeService.value;

	/**
	 * Read once when the class loads; a caller with this name counts as anonymous when a
	 * non-anonymous token is demanded.
	 */
	private static String defaultUser = JeusEJBProperties.CSI_DEFAULT_USER;

	public ClientSideRequestInterceptor(org.omg.IOP.Codec codec) {
		this.codec = codec;
	}

	public void setORB(org.omg.CORBA.ORB orb) {
		this.orb = orb;
	}

	public String name() {
		return name;
	}

	/**
	 * The component data is a CDR encapsulation, so consumeEndian reads the leading byte-order
	 * octet before the list itself is decoded. The cast requires the ORB to be that internal
	 * implementation; otherwise the ClassCastException reaches send_request's catch.
	 */
	private org.omg.CSIIOP.CompoundSecMech[] getCompoundSecMechList(
			org.omg.IOP.TaggedComponent taggedComponent) {
		byte[] data = taggedComponent.component_data;
		com.sun.corba.se.internal.iiop.CDRInputStream in = (CDRInputStream)((com.sun.corba.se.internal.core.ORB) orb).newInputStream(
				data, data.length);
		in.consumeEndian();
		org.omg.CSIIOP.CompoundSecMechList mechList = org.omg.CSIIOP.CompoundSecMechListHelper
				.read(in);
		return mechList.mechanism_list;
	}

	/**
	 * Returns an empty array to mean "no authentication token". That happens for a code subject,
	 * or when mustNotBeAnonymous is set and the principal is missing, anonymous or the default
	 * user. Otherwise the password comes from the latest user subject, and the domain is always
	 * "default".
	 */
	private byte[] createClientTokenFromExecutionContext(byte[] target_name,
			boolean mustNotBeAnonymous) throws Exception {
		
		
		if (jeus.security.spi.LoginService.isCodeSubject()) {
			return new byte[0];
		}

		java.security.Principal p = jeus.security.container.ejb.EJBSecurity
				.getCurrentEJBPrincipal();
		String userName = null;

		Subject subject = null;

		if (p != null) {
			userName = p.getName();
		}

		String anonymousId = jeus.security.base.AnonymousSubject.ANONYMOUS_PRINCIPAL_NAME;

		// Example: with mustNotBeAnonymous true and a principal named the same as defaultUser, no
		// token is built even though a principal exists.
		if (mustNotBeAnonymous
				&& (userName == null || (userName.equals(anonymousId)
						|| userName.equals(defaultUser)))) {
			return new byte[0];
		}

		subject = jeus.security.util.LoginUtil
				.getLatestUserSubjectWithRuntimeException();
		String password = jeus.util.SecurityUtil.getPlainPassword(subject);
		jeus.ejb.interop.csi.GSSUPInitialToken itoken = new jeus.ejb.interop.csi.GSSUPInitialToken(
				orb, codec, userName, "default", password, target_name);
		return itoken.getToken();
	}

	/**
	 * Asserts the current EJB principal as a GSS exported name in the "default" domain, or marks
	 * the token anonymous when there is no principal.
	 */
	private org.omg.CSI.IdentityToken createIdentityTokenFromExecutionContext(
			byte[] target_name, boolean mustNotBeAnonymous) throws Exception {
		org.omg.CSI.IdentityToken tok = new org.omg.CSI.IdentityToken();
		java.security.Principal p = jeus.security.container.ejb.EJBSecurity
				.getCurrentEJBPrincipal();
		String userName = null;
		if (p != null) {
			userName = p.getName();
			org.omg.CORBA.Any any = orb.create_any();
			org.omg.CSI.GSS_NT_ExportedNameHelper
					.insert(
							any,
							(new jeus.ejb.interop.csi.GSSUPExportName(userName,
									"default")).getExportedName());
			tok.principal_name(codec.encode_value(any));
		} else {
			tok.anonymous(true);
		}
		return tok;
	}

	/**
	 * Only the first element the iterator returns is examined, and its runtime class picks the
	 * token kind. A null or empty set uses AnonymousCredential as the class, which then goes
	 * through the same checks.
	 */
	private org.omg.CSI.IdentityToken createIdentityToken(Set publicCredentials)
			throws Exception {
		org.omg.CSI.IdentityToken tok = new org.omg.CSI.IdentityToken();
		org.omg.CORBA.Any any = orb.create_any();
		Object obj = null;
		Class clazz = null;

		if (publicCredentials == null || publicCredentials.isEmpty()) {
			clazz = AnonymousCredential.class;
		} else {
			obj = publicCredentials.iterator().next();
			clazz = obj.getClass();
		}

		// The X500 name is DER-encoded and sent as an X.501 distinguished name.
		if (sun.security.x509.X500Name.class.isAssignableFrom(clazz)) {
			sun.security.util.DerOutputStream out = new sun.security.util.DerOutputStream();
			((sun.security.x509.X500Name) obj).encode(out);

			org.omg.CSI.X501DistinguishedNameHelper.insert(any, out
					.toByteArray());
			tok.dn(codec.encode_value(any));
		} else if (X509CertificateCredential.class.isAssignableFrom(clazz)) {
			sun.security.util.DerOutputStream out = new sun.security.util.DerOutputStream();
			X509Certificate[] certs = ((X509CertificateCredential) obj)
					.getX509CertificateChain();

			// Each certificate's DER encoding becomes one DerValue, and the chain is written as a
			// single DER SEQUENCE in array order.
			sun.security.util.DerValue[] derVals = new sun.security.util.DerValue[certs.length];
			for (int i = 0; i < certs.length; i++) {
				derVals[i] = new sun.security.util.DerValue(certs[i]
						.getEncoded());
			}

			out.putSequence(derVals);

			org.omg.CSI.X509CertificateChainHelper.insert(any, out
					.toByteArray());
			tok.certificate_chain(codec.encode_value(any));
		} else if (GSSUPExportName.class.isAssignableFrom(clazz)) {
			org.omg.CSI.GSS_NT_ExportedNameHelper.insert(any,
					((GSSUPExportName) obj).getExportedName());
			tok.principal_name(codec.encode_value(any));
		} else { // anonymous or unrecognized credential
			tok.anonymous(true);
		}
		return tok;
	}

	private Subject getSubject() {
		return EJBCSISecurityManager.getSecurityContext();
	}

	public void send_request(org.omg.PortableInterceptor.ClientRequestInfo ri)
			throws org.omg.PortableInterceptor.ForwardRequest {

		try {
			org.omg.IOP.TaggedComponent taggedComponent = null;

			try {
				taggedComponent = ri
						.get_effective_component(org.omg.CSIIOP.TAG_CSI_SEC_MECH_LIST.value);
			} catch (org.omg.CORBA.BAD_PARAM ex) {
				// No CSIv2 component, other security schemes might be in use
				return;
			}

			org.omg.CSIIOP.CompoundSecMech[] compoundSecMechList = getCompoundSecMechList(taggedComponent);

			// An empty mechanism list means the request goes out with no security context.
			if (compoundSecMechList == null || compoundSecMechList.length < 1)
				return;

			org.omg.CSIIOP.AS_ContextSec asContextMech = compoundSecMechList[0].as_context_mech;
			org.omg.CSIIOP.SAS_ContextSec sasContextMech = compoundSecMechList[0].sas_context_mech;

			// If the target supports neither authentication nor identity assertion, no context is
			// added.
			if (asContextMech.target_supports == 0
					&& sasContextMech.target_supports == 0)
				return;

			Subject subject = getSubject();

			Set credSet = (subject != null ? subject.getPrivateCredentials()
					: null);
			Set publicCredentials = (subject != null ? subject
					.getPublicCredentials() : null);

			byte[] ac = {};
			org.omg.CSI.IdentityToken id = null;

			// A password token is sent up front only when the target both supports and requires
			// client authentication. Here anonymous callers are not filtered out.
			if ((asContextMech.target_supports & org.omg.CSIIOP.EstablishTrustInClient.value) > 0
					&& (asContextMech.target_requires & org.omg.CSIIOP.EstablishTrustInClient.value) > 0) {
				ac = createClientTokenFromExecutionContext(
						asContextMech.target_name, false);
			}

			Object identityCredential = null;
			if ((sasContextMech.target_supports & org.omg.CSIIOP.IdentityAssertion.value) > 0) {
				id = createIdentityToken(publicCredentials);

				// An anonymous public identity is never asserted as is: the code falls back to the
				// caller's authentication token or to the current EJB principal.
				if (id.discriminator() == ITTAnonymous.value) {
					// Example: the subject has no public credentials, so id is anonymous and ac is
					// still empty. If the target supports client authentication, a token is built
					// that refuses anonymous and default users, and identity is marked absent.
					// Otherwise the EJB principal is asserted instead.
					if (ac.length == 0) {

						if ((asContextMech.target_supports & org.omg.CSIIOP.EstablishTrustInClient.value) > 0) {
							ac = createClientTokenFromExecutionContext(
									asContextMech.target_name, true);
							id = new org.omg.CSI.IdentityToken();
							id.absent(true);
						} else {
							id = createIdentityTokenFromExecutionContext(
									asContextMech.target_name, true);
						}
					} else {
						// ac already carries a password token, so no identity is asserted
						// alongside it.
						id = new org.omg.CSI.IdentityToken();
						id.absent(true);
					}
				}
			} else {
				id = new org.omg.CSI.IdentityToken();
				id.absent(true);
			}

			org.omg.CSI.AuthorizationElement[] authorization = new org.omg.CSI.AuthorizationElement[0];
			// Client context id 0 and an empty authorization list are always sent.
			org.omg.CSI.EstablishContext est = new org.omg.CSI.EstablishContext(
					0L, authorization, id, ac);
			org.omg.CSI.SASContextBody sasContextBody = new org.omg.CSI.SASContextBody();
			sasContextBody.establish_msg(est);

			org.omg.CORBA.Any any = orb.create_any();
			org.omg.CSI.SASContextBodyHelper.insert(any, sasContextBody);
			byte[] asdata = codec.encode_value(any);

			org.omg.IOP.ServiceContext sc = new org.omg.IOP.ServiceContext();
			sc.context_id = SECURITY_ATTRIBUTE_SERVICE_ID;
			sc.context_data = asdata;

			// The true flag lets this context replace any existing one with the same id.
			ri.add_request_service_context(sc, true);
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB11._7088_LEVEL)) {
				logger.log(JeusMessage_EJB11._7088_LEVEL,JeusMessage_EJB11._7088 , t);
			}
			throw new SecurityException(t.getMessage());
		}
	}

	public void send_poll(org.omg.PortableInterceptor.ClientRequestInfo ri) {
	}

	/**
	 * A reply without the security context passes through unchecked.
	 */
	public void receive_reply(org.omg.PortableInterceptor.ClientRequestInfo ri) {
		try {
			org.omg.IOP.ServiceContext sc = null;

			try{
				sc = ri
					.get_reply_service_context(SECURITY_ATTRIBUTE_SERVICE_ID);
			} catch ( org.omg.CORBA.BAD_PARAM ex ){
				/*
				 No need to check the rc here. Just pass through.
				*/
				return;
			}

			org.omg.CSI.SASContextBody sasContextBodyReply = org.omg.CSI.SASContextBodyHelper
					.extract(codec.decode_value(sc.context_data,
							org.omg.CSI.SASContextBodyHelper.type()));
			short code = sasContextBodyReply.discriminator();

			// Only complete-establish and context-error replies are accepted. Any other
			// discriminator becomes a CSIException, which the catch turns into a
			// SecurityException.
			if (code != MTCompleteEstablishContext.value && code != MTContextError.value) {
				throw new jeus.ejb.interop.csi.CSIException(JeusMessage_EJB11._7090,
						Short.toString(code));
			}

		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB11._7089_LEVEL)) {
				logger.log(JeusMessage_EJB11._7089_LEVEL,JeusMessage_EJB11._7089 , t);
			}
			throw new SecurityException(t.getMessage());
		}
	}

	public void receive_exception(
			org.omg.PortableInterceptor.ClientRequestInfo ri)
			throws org.omg.PortableInterceptor.ForwardRequest {
	}

	public void receive_other(org.omg.PortableInterceptor.ClientRequestInfo ri)
			throws org.omg.PortableInterceptor.ForwardRequest {
	}

	public void destroy() {
	}

	/**
	 * A privileged action that builds a GSSUP initial token from a credential set; callers read
	 * the token through getResult after run.
	 */
	public static class ClientTokenAction implements PrivilegedAction {

		private org.omg.IOP.Codec codec;

		private org.omg.CORBA.ORB orb;

		private Set creds;

		private byte[] target_name;

		private byte[] result;

		private java.security.Principal princ;

		private String domain;

		public ClientTokenAction(org.omg.IOP.Codec codec, org.omg.CORBA.ORB orb,
				Set creds, byte[] target_name, java.security.Principal princ, String domain) {
			this.codec = codec;
			this.orb = orb;
			this.creds = creds;
			this.target_name = target_name;
			this.princ = princ;
			this.domain = domain;
		}

		/**
		 * The first PasswordCredential or Password found in iteration order wins. A Password uses
		 * princ's name as the user. If neither kind is present, result is an empty array.
		 */
		public Object run() {

			try {
				for (Iterator itr = creds.iterator(); itr.hasNext();) {
					Object cred = itr.next();

					if (PasswordCredential.class.isAssignableFrom(cred.getClass())) {
						PasswordCredential pc = (PasswordCredential) cred;
						GSSUPInitialToken itoken = new GSSUPInitialToken(
								orb, codec, pc.getUser(), domain, pc.getPassword(),
								target_name);
						result = itoken.getToken();
						return null;
					}

					if (Password.class.isAssignableFrom(cred.getClass())) {
						Password password = (Password) cred;
						GSSUPInitialToken itoken = new GSSUPInitialToken(
								orb, codec, princ.getName(), domain, password
										.getPlainPassword(), target_name);
						result = itoken.getToken();
						return null;
					}
				}
				result = new byte[0];

			} catch (Exception e) {
				// The exception is returned instead of thrown, so callers must inspect run's
				// return value; result stays at its previous value.
				return e;
			}
			return null;
		}

		public byte[] getResult() {
			return result;
		}

	}

}
