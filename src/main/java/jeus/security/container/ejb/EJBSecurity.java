package jeus.security.container.ejb;

import java.security.Principal;

import javax.security.auth.login.FailedLoginException;

import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.util.SecurityUtil;

/**
 * Security of the EJB container.
 */
public class EJBSecurity {

    /**
     * Checks the subject's password against the accounts of its domain, and fails on a wrong
     * password or an unknown user. With login, the subject is then logged in on this thread.
     */
    public static void authenticate(Subject subject, boolean login) throws Exception {
        String name = ((Principal) subject.getPrincipals().iterator().next()).getName();
        String password = SecurityInstaller.getPassword(subject.getDomainName(), name);
        if (password == null || !password.equals(SecurityUtil.getPlainPassword(subject))) {
            throw new FailedLoginException(name);
        }
        if (login) {
            LoginService.login(subject, false);
        }
    }

    /** The principal logged in on this thread, or null. */
    public static Principal getCurrentEJBPrincipal() {
        Subject subject = LoginService.getCurrentSubject();
        return subject == null ? null : (Principal) subject.getPrincipals().iterator().next();
    }
}
