/*
 * Exercises the login service directly, without ORBs. It covers authentication against the default
 * domain's accounts and the stack of logged-in subjects from which the latest user subject and the
 * current EJB principal are read.
 */
package jeus.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.security.auth.login.FailedLoginException;

import jeus.security.base.Subject;
import jeus.security.container.ejb.EJBSecurity;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;

import org.junit.Test;

public class SecurityTest {

    /**
     * Passes only when authentication throws FailedLoginException; returning normally fails the
     * test.
     */
    private static void refused(String user, String password) throws Exception {
        try {
            EJBSecurity.authenticate(Subject.makeSubject("default", user, password), false);
            fail();
        } catch (FailedLoginException expected) {
        }
    }

    @Test
    public void authenticationChecksTheAccounts() throws Exception {
        refused("user1", "wrong");
        refused("nobody", "password1");
        EJBSecurity.authenticate(Subject.makeSubject("default", "user1", "password1"), false);
        // Authenticating alone does not log in, so no EJB principal is current afterwards.
        assertEquals(null, EJBSecurity.getCurrentEJBPrincipal());
    }

    @Test
    public void theLoginStackGivesTheLatestUserSubject() {
        Subject user = Subject.makeSubject("default", "user1", "password1");
        LoginService.login(user, false);
        // A login with the flag true pushes a code subject above the user subject. The latest user
        // subject skips over it, while the current EJB principal comes from the code subject.
        LoginService.login(new Subject("default", new PrincipalImpl("caller")), true);
        assertTrue(LoginService.isCodeSubject());
        assertSame(user, LoginUtil.getLatestUserSubjectWithRuntimeException());
        assertEquals("caller", EJBSecurity.getCurrentEJBPrincipal().getName());
        // Two logouts pop both subjects. With none left there is no principal, and asking for the
        // latest user subject throws a RuntimeException.
        LoginService.logout();
        LoginService.logout();
        assertFalse(LoginService.isCodeSubject());
        assertEquals(null, EJBSecurity.getCurrentEJBPrincipal());
        try {
            LoginUtil.getLatestUserSubjectWithRuntimeException();
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
