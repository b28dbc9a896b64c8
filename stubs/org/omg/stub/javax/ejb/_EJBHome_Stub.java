// Stand-in for the platform's RMI-IIOP stub of javax.ejb.EJBHome, which PortableRemoteObject.narrow
// needs. The project calls none of the remote methods, so they are not marshalled here.
package org.omg.stub.javax.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.rmi.CORBA.Stub;

public class _EJBHome_Stub extends Stub implements EJBHome {

    private static final String[] _type_ids = {"RMI:javax.ejb.EJBHome:0000000000000000"};

    public String[] _ids() {
        return _type_ids.clone();
    }

    public void remove(Handle handle) throws RemoteException {
        throw new RemoteException("remove");
    }

    public void remove(Object primaryKey) throws RemoteException {
        throw new RemoteException("remove");
    }

    public EJBMetaData getEJBMetaData() throws RemoteException {
        throw new RemoteException("getEJBMetaData");
    }

    public HomeHandle getHomeHandle() throws RemoteException {
        throw new RemoteException("getHomeHandle");
    }
}
