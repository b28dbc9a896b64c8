/*
 * Passes transaction contexts between the Sender and Receiver and portable interceptors. On the
 * client, send_request asks the Sender for a context to send, and receive_reply hands back any
 * context in the reply. On the server, receive_request_service_contexts gives the incoming context
 * to the Receiver, and send_reply sends one back. The Sender and Receiver are read from the
 * identification on each call, so ones identified after startup are used from the next request.
 * Encoding and decoding use the shared codec and the ORB given through setORB.
 */
package jeus.ejb.interop.transaction;

import com.sun.corba.ee.impl.txpoa.TSIdentificationImpl;

import jeus.ejb.interop.ORBReceiver;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TSIdentification;
import org.omg.CORBA.UserException;
import org.omg.CORBA.WrongTransaction;
import org.omg.CosTSPortability.Receiver;
import org.omg.CosTSPortability.Sender;
import org.omg.CosTransactions.PropagationContext;
import org.omg.CosTransactions.PropagationContextHelper;
import org.omg.CosTransactions.PropagationContextHolder;
import org.omg.IOP.Codec;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TransactionService;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * The OTS interceptor. It carries the transaction's PropagationContext in the TransactionService
 * service context, between the Sender and the Receiver that the transaction service identified
 * on the ORB's TSIdentification. Nothing identified, nothing is sent.
 */
public class InterceptorImplFor4 extends LocalObject implements ClientRequestInterceptor, ServerRequestInterceptor,
        ORBReceiver {

    private final Codec codec;
    private final TSIdentificationImpl identification;
    /**
     * Null until setORB is called; encode uses it, so no context can be sent before that call.
     */
    private ORB orb;

    /**
     * The context travels in the service contexts alone, so the PICurrent and its slot are
     * not needed here.
     */
    public InterceptorImplFor4(Current aPICurrent, Codec aCodec, int[] aCodeTable,
                               TSIdentification aTSIdentification) {
        codec = aCodec;
        // Only TSIdentificationImpl is accepted; any other implementation throws
        // ClassCastException here.
        identification = (TSIdentificationImpl) aTSIdentification;
    }

    public void setORB(ORB aORB) {
        orb = aORB;
    }

    public String name() {
        // The ORB registers the interceptor under this name, and a second interceptor of the same
        // kind with this name is refused as a duplicate.
        return "ots.InterceptorImplFor4";
    }

    public void destroy() {
    }

    /**
     * Wraps the context in an Any and encodes it into a TransactionService service context; an
     * encoding failure becomes the system exception INTERNAL.
     */
    private ServiceContext encode(PropagationContext context) {
        Any any = orb.create_any();
        PropagationContextHelper.insert(any, context);
        try {
            return new ServiceContext(TransactionService.value, codec.encode_value(any));
        } catch (UserException e) {
            throw new INTERNAL(e.toString());
        }
    }

    /**
     * Reverses encode by decoding the context data as a PropagationContext; data that does not
     * match fails as INTERNAL.
     */
    private PropagationContext decode(ServiceContext context) {
        try {
            return PropagationContextHelper.extract(codec.decode_value(context.context_data,
                    PropagationContextHelper.type()));
        } catch (UserException e) {
            throw new INTERNAL(e.toString());
        }
    }

    public void send_request(ClientRequestInfo ri) {
        Sender sender = identification.getSender();
        if (sender == null) {
            return;
        }
        PropagationContextHolder context = new PropagationContextHolder();
        sender.sending_request(ri.request_id(), context);
        // If the Sender leaves the holder's value null, the request gets no service context.
        if (context.value != null) {
            // With replace true, a TransactionService context already on the request is
            // overwritten rather than causing a failure.
            ri.add_request_service_context(encode(context.value), true);
        }
    }

    public void receive_reply(ClientRequestInfo ri) {
        Sender sender = identification.getSender();
        if (sender == null) {
            return;
        }
        ServiceContext context;
        try {
            context = ri.get_reply_service_context(TransactionService.value);
        } catch (BAD_PARAM ex) {
            return;
        }
        try {
            // The null is the Environment argument; a WrongTransaction from the Sender reaches the
            // client as INVALID_TRANSACTION.
            sender.received_reply(ri.request_id(), decode(context), null);
        } catch (WrongTransaction e) {
            throw new INVALID_TRANSACTION(e.toString());
        }
    }

    public void receive_request_service_contexts(ServerRequestInfo ri) {
        Receiver receiver = identification.getReceiver();
        if (receiver == null) {
            return;
        }
        ServiceContext context;
        try {
            context = ri.get_request_service_context(TransactionService.value);
        } catch (BAD_PARAM ex) {
            return;
        }
        // A malformed context throws INTERNAL here, before the request reaches its servant.
        receiver.received_request(ri.request_id(), decode(context));
    }

    public void send_reply(ServerRequestInfo ri) {
        Receiver receiver = identification.getReceiver();
        if (receiver == null) {
            return;
        }
        PropagationContextHolder context = new PropagationContextHolder();
        // Same rule as send_request: a null value in the holder leaves the reply unchanged.
        receiver.sending_reply(ri.request_id(), context);
        if (context.value != null) {
            ri.add_reply_service_context(encode(context.value), true);
        }
    }

    /**
     * These remaining points do nothing, so a request that ends in an exception or another outcome
     * never reaches the Sender or Receiver on its way back.
     */
    public void send_poll(ClientRequestInfo ri) {
    }

    public void receive_exception(ClientRequestInfo ri) {
    }

    public void receive_other(ClientRequestInfo ri) {
    }

    public void receive_request(ServerRequestInfo ri) {
    }

    public void send_exception(ServerRequestInfo ri) {
    }

    public void send_other(ServerRequestInfo ri) {
    }
}
