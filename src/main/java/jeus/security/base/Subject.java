package jeus.security.base;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import jeus.security.resource.Password;
import jeus.security.resource.PrincipalImpl;

/**
 * A user or caller of a security domain: its principals, and its private and public credentials.
 */
public class Subject {

    private final String domainName;
    private final Set principals = new HashSet();
    private final Set privateCredentials = new HashSet();
    private final Set publicCredentials = new HashSet();

    public Subject(String domainName) {
        this.domainName = domainName;
    }

    public Subject(String domainName, Principal principal) {
        this(domainName);
        principals.add(principal);
    }

    /** A subject of the named user, with the password as its private credential. */
    public static Subject makeSubject(String domainName, String name, String password) {
        Subject subject = new Subject(domainName, new PrincipalImpl(name));
        subject.privateCredentials.add(new Password(password));
        return subject;
    }

    public String getDomainName() {
        return domainName;
    }

    public Set getPrincipals() {
        return principals;
    }

    public Set getPrivateCredentials() {
        return privateCredentials;
    }

    public Set getPublicCredentials() {
        return publicCredentials;
    }
}
