package jeus.util;

import jeus.security.base.Subject;
import jeus.security.resource.Password;

public class SecurityUtil {

    /** The plain text of the subject's password credential, or null when it has none. */
    public static String getPlainPassword(Subject subject) {
        for (Object credential : subject.getPrivateCredentials()) {
            if (credential instanceof Password) {
                return ((Password) credential).getPlainPassword();
            }
        }
        return null;
    }
}
