package jeus.security.spi;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import jeus.security.base.Subject;

/**
 * The subjects logged in on the current thread, the latest on top. A code subject is one that
 * the server logged in on a caller's behalf, holding no password of the caller.
 */
public class LoginService {

    private static final ThreadLocal<Deque<Subject>> subjects = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<Boolean>> codeSubjects = ThreadLocal.withInitial(ArrayDeque::new);

    public static void login(Subject subject, boolean codeSubject) {
        subjects.get().push(subject);
        codeSubjects.get().push(codeSubject);
    }

    public static void logout() {
        subjects.get().poll();
        codeSubjects.get().poll();
    }

    public static boolean isCodeSubject() {
        return Boolean.TRUE.equals(codeSubjects.get().peek());
    }

    /** The subject logged in last, or null. */
    public static Subject getCurrentSubject() {
        return subjects.get().peek();
    }

    /** The latest subject that is not a code subject, or null. */
    public static Subject getLatestUserSubject() {
        Iterator<Boolean> code = codeSubjects.get().iterator();
        for (Subject subject : subjects.get()) {
            if (!code.next()) {
                return subject;
            }
        }
        return null;
    }
}
