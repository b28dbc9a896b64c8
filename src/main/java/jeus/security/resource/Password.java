package jeus.security.resource;

/**
 * A password credential of a subject.
 */
public class Password {

    private final String password;

    public Password(String password) {
        this.password = password;
    }

    public String getPlainPassword() {
        return password;
    }
}
