package jeus.security.base;

/**
 * The subject of a caller that is not identified.
 */
public class AnonymousSubject {

    public static final String ANONYMOUS_PRINCIPAL_NAME = "anonymous";
}
