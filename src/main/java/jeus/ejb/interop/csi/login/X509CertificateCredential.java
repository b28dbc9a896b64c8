package jeus.ejb.interop.csi.login;

import java.security.cert.X509Certificate;

/**
 * The certificate chain of a caller, the caller's own certificate first.
 */
public class X509CertificateCredential {

    private final X509Certificate[] chain;

    public X509CertificateCredential(X509Certificate[] chain) {
        this.chain = chain;
    }

    public X509Certificate[] getX509CertificateChain() {
        return chain;
    }
}
