/*
 * Holds a bean descriptor's four security interoperability settings as plain strings. Each setter
 * stores its value as given, with no check, so any string or null is kept and returned by the
 * matching getter.
 */
package jeus.xml.binding.jeusDD;

/**
 * The security interoperability settings of a bean's descriptor. Each is "None", "Supports" or
 * "Requires".
 */
public class SecurityInteropType {

    /**
     * Each field stays null until its setter runs. The example's descriptor builder sets all four,
     * using "None" for any option not given.
     */
    private String integrityConfidentiality;
    private String trustInClient;
    private String clientAuth;
    private String identityAssertion;

    public String getIntegrityConfidentiality() {
        return integrityConfidentiality;
    }

    public void setIntegrityConfidentiality(String value) {
        integrityConfidentiality = value;
    }

    public String getTrustInClient() {
        return trustInClient;
    }

    public void setTrustInClient(String value) {
        trustInClient = value;
    }

    public String getClientAuth() {
        return clientAuth;
    }

    public void setClientAuth(String value) {
        clientAuth = value;
    }

    public String getIdentityAssertion() {
        return identityAssertion;
    }

    public void setIdentityAssertion(String value) {
        identityAssertion = value;
    }
}
