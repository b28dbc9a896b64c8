// Stand-in for the platform's RMI-IIOP stub of javax.ejb.EJBObject, which PortableRemoteObject.narrow
// needs. The project calls none of the remote methods, so they are not marshalled here.
package org.omg.stub.javax.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.rmi.CORBA.Stub;

public class _EJBObject_Stub extends Stub implements EJBObject {

    private static final String[] _type_ids = {"RMI:javax.ejb.EJBObject:0000000000000000"};

    public String[] _ids() {
        return _type_ids.clone();
    }

    public EJBHome getEJBHome() throws RemoteException {
        throw new RemoteException("getEJBHome");
    }

    public Object getPrimaryKey() throws RemoteException {
        throw new RemoteException("getPrimaryKey");
    }

    public void remove() throws RemoteException {
        throw new RemoteException("remove");
    }

    public Handle getHandle() throws RemoteException {
        throw new RemoteException("getHandle");
    }

    public boolean isIdentical(EJBObject obj) throws RemoteException {
        throw new RemoteException("isIdentical");
    }
}
