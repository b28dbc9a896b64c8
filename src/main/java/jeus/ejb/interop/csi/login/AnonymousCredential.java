package jeus.ejb.interop.csi.login;

/**
 * The credential of an anonymous caller.
 */
public class AnonymousCredential {
}
