/*
 * Serializes and restores references to EJB home and component objects for handles. The four
 * public methods all go through one private pair. writeStub chooses how a Remote is put onto the
 * stream. readStub reads it back, attaches it to an ORB when needed, and narrows it to the
 * requested interface. The class holds no instance state, only a static logger.
 */
package jeus.ejb.bean;

import com.sun.corba.se.internal.io.IIOPInputStream;
import com.sun.corba.se.internal.io.IIOPOutputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Remote;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.spi.HandleDelegate;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.CORBA.Stub;
import javax.rmi.PortableRemoteObject;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB0;

import org.omg.CORBA.ORB;

/**
 * This class provides a support for an application component's implementation
 * of a handle to write and read a reference to a home or remote interface.
 */
public final class HandleDelegateImpl implements HandleDelegate {

    /**
     * Single static logger for the handle category; every call site checks isLoggable with the
     * message's own level before logging.
     */
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.bean.handle");

    /**
     * An IIOP stream gets the stub as a CORBA object in its ORB stream, as readStub reads it back;
     * any other stream gets it through plain writeObject.
     */
    public void writeEJBObject(EJBObject aComponentObject, java.io.ObjectOutputStream aOutputStream) throws IOException {
        if (logger.isLoggable(JeusMessage_EJB0._1351_LEVEL))
            logger.logp(JeusMessage_EJB0._1351_LEVEL, "HandleDelegateImpl", "writeEJBObject", JeusMessage_EJB0._1351);

        writeStub(aOutputStream, aComponentObject);
        if (logger.isLoggable(JeusMessage_EJB0._1352_LEVEL))
            logger.logp(JeusMessage_EJB0._1352_LEVEL, "HandleDelegateImpl", "writeEJBObject", JeusMessage_EJB0._1352);
    }

    /**
     * Reads what writeEJBObject wrote. The stream must be of the same kind, IIOP or plain, as the
     * one used for writing, since readStub picks its decoding path by the stream's class just as
     * writeStub picks its encoding path.
     */
    public EJBObject readEJBObject(java.io.ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
        if (logger.isLoggable(JeusMessage_EJB0._1353_LEVEL))
            logger.logp(JeusMessage_EJB0._1353_LEVEL, "HandleDelegateImpl", "readEJBObject", JeusMessage_EJB0._1353);

        // Passing EJBObject.class makes readStub narrow the reference to that interface before
        // this cast.
        EJBObject _tmp = (EJBObject) readStub(aInputStream, EJBObject.class);
        if (logger.isLoggable(JeusMessage_EJB0._1354_LEVEL))
            logger.logp(JeusMessage_EJB0._1354_LEVEL, "HandleDelegateImpl", "readEJBObject", JeusMessage_EJB0._1354);

        return _tmp;
    }

    /**
     * A home reference is written exactly like a component reference; only the read side differs,
     * by the type it narrows to.
     */
    public void writeEJBHome(EJBHome aHomeObject, java.io.ObjectOutputStream aOutputStream) throws IOException {
        if (logger.isLoggable(JeusMessage_EJB0._1355_LEVEL))
            logger.logp(JeusMessage_EJB0._1355_LEVEL, "HandleDelegateImpl", "writeEJBHome", JeusMessage_EJB0._1355);

        writeStub(aOutputStream, aHomeObject);

        if (logger.isLoggable(JeusMessage_EJB0._1356_LEVEL))
            logger.logp(JeusMessage_EJB0._1356_LEVEL, "HandleDelegateImpl", "writeEJBHome", JeusMessage_EJB0._1356);
    }

    public EJBHome readEJBHome(java.io.ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
        if (logger.isLoggable(JeusMessage_EJB0._1357_LEVEL))
            logger.logp(JeusMessage_EJB0._1357_LEVEL, "HandleDelegateImpl", "readEJBHome", JeusMessage_EJB0._1357);

        // Narrowing to EJBHome.class inside readStub is what lets this cast hold for a home stub.
        EJBHome _tmp = (EJBHome) readStub(aInputStream, EJBHome.class);

        if (logger.isLoggable(JeusMessage_EJB0._1358_LEVEL))
            logger.logp(JeusMessage_EJB0._1358_LEVEL, "HandleDelegateImpl", "readEJBHome", JeusMessage_EJB0._1358);

        return _tmp;
    }

    private void writeStub(ObjectOutputStream aOutputStream, Remote aStub) throws IOException {
        try {
            // On the ORB path the Remote is cast to org.omg.CORBA.Object, so it must be a CORBA
            // stub; a ClassCastException is not caught here.
            if (aOutputStream instanceof IIOPOutputStream)
                ((IIOPOutputStream) aOutputStream).getOrbStream().write_Object((org.omg.CORBA.Object) aStub);
            else
                aOutputStream.writeObject(aStub);
        } catch (java.io.IOException ex) {
            // Only IOException is caught; it is logged with its cause and rethrown unchanged, so
            // callers see the original failure.
            if (logger.isLoggable(JeusMessage_EJB0._1359_LEVEL))
                logger.logp(JeusMessage_EJB0._1359_LEVEL, "HandleDelegateImpl", "writeStub", JeusMessage_EJB0._1359, ex);
            throw ex;
        }
    }

    private Object readStub(ObjectInputStream aInputStream, Class aType) throws IOException, ClassNotFoundException {
        Object _stub = null;

        // On an IIOP stream the reference comes straight from the ORB stream and skips the JNDI
        // lookup and connect below.
        if (aInputStream instanceof IIOPInputStream) {
            _stub = ((IIOPInputStream) aInputStream).getOrbStream().read_Object();
        } else {
            try {
                _stub = aInputStream.readObject();
                // A stub read by plain deserialization is connected to the ORB found under
                // java:comp/ORB before it is returned.
                InitialContext _ctx = new InitialContext();

                // connect it to the ORB
                ((Stub) _stub).connect((ORB) _ctx.lookup("java:comp/ORB"));
            } catch (NamingException e) {
                // If the lookup fails the error is only logged; the unconnected stub still goes on
                // to be narrowed and returned.
                if (logger.isLoggable(JeusMessage_EJB0._1361_LEVEL))
                    logger.logp(JeusMessage_EJB0._1361_LEVEL, "HandleDelegateImpl", "readStub", JeusMessage_EJB0._1361, e);
            }
        }

        // finally return the Stub
        return PortableRemoteObject.narrow(_stub, aType);
    }
}
