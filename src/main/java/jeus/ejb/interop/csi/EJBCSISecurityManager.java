package jeus.ejb.interop.csi;

import java.util.ArrayDeque;
import java.util.Deque;

import jeus.security.base.Subject;

/**
 * The CSI security contexts of the current thread: a stack of Subjects. The server pushes one
 * for each request that it receives; a client pushes the one whose public credentials it asserts.
 */
public class EJBCSISecurityManager {

    private static final ThreadLocal<Deque<Subject>> contexts = ThreadLocal.withInitial(ArrayDeque::new);

    /** The latest context, or null when there is none. */
    public static Subject getSecurityContext() {
        return contexts.get().peek();
    }

    public static void pushSecurityContext(Subject subject) {
        contexts.get().push(subject);
    }

    public static Subject popSecurityContext() {
        return contexts.get().poll();
    }
}
