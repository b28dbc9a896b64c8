/*
 * Holds three strings set once at construction, without checks; each getter returns its value
 * unchanged, null included.
 */
package jeus.ejb.interop.csi.login;

/**
 * The user, password and scope that a caller authenticated with.
 */
public class PasswordCredential {

    private final String user;
    private final String password;
    private final String scope;

    /**
     * The order is user, password, scope; swapping the last two still compiles, since all three
     * are String.
     */
    public PasswordCredential(String user, String password, String scope) {
        this.user = user;
        this.password = password;
        this.scope = scope;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getScope() {
        return scope;
    }
}
