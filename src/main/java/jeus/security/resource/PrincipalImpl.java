package jeus.security.resource;

import java.security.Principal;

/**
 * A principal known by its name.
 */
public class PrincipalImpl implements Principal {

    private final String name;

    public PrincipalImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
