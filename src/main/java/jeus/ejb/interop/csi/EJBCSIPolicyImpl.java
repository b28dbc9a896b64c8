package jeus.ejb.interop.csi;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;

/**
 * The EJB CSI policy (type 9736) of a bean's POA. Its value is the key under which the bean's
 * security interoperability descriptor is registered with the EJBORBManager.
 */
public class EJBCSIPolicyImpl extends LocalObject implements Policy {

    public static final int POLICY_TYPE = 9736;

    private final String key;

    public EJBCSIPolicyImpl(String key) {
        this.key = key;
    }

    public String value() {
        return key;
    }

    public int policy_type() {
        return POLICY_TYPE;
    }

    public Policy copy() {
        return new EJBCSIPolicyImpl(key);
    }

    public void destroy() {
    }
}
