package jeus.security.util;

import jeus.security.base.Subject;
import jeus.security.spi.LoginService;

public class LoginUtil {

    /** The latest user subject logged in on this thread; a RuntimeException when there is none. */
    public static Subject getLatestUserSubjectWithRuntimeException() {
        Subject subject = LoginService.getLatestUserSubject();
        if (subject == null) {
            throw new IllegalStateException("no user subject is logged in");
        }
        return subject;
    }
}
