/*
 * Runs while an ORB starts. It builds one CDR codec, makes the TSIdentification, gets four
 * interceptors from the factory and registers each under every interceptor interface it
 * implements. Only interceptors that are ORBReceivers are handed the ORB, and any UserException on
 * the way becomes a CORBA system exception.
 */
package jeus.ejb.interop;

import com.sun.corba.ee.impl.txpoa.TSIdentificationImpl;
import com.sun.corba.ee.spi.legacy.interceptor.ORBInitInfoExt;

import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.UserException;
import org.omg.IOP.Codec;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.CurrentHelper;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * Registers the CSI and OTS interceptors with an ORB as it starts. The OTS interceptor's
 * TSIdentification is also the ORB's initial reference "TSIdentification", on which the
 * transaction service identifies its Sender and Receiver.
 */
public class ORBInitializerImpl extends LocalObject implements ORBInitializer {

    public void pre_init(ORBInitInfo info) {
    }

    public void post_init(ORBInitInfo info) {
        try {
            // CDR encapsulation with GIOP 1.2 rules; the same codec is shared by the interceptors
            // built below.
            Codec codec = info.codec_factory().create_codec(
                    new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
            TSIdentificationImpl identification = new TSIdentificationImpl();
            // Registered before the interceptors are built, so a transaction service that resolves
            // this initial reference gets the same object that the OTS interceptor reads its
            // Sender and Receiver from.
            info.register_initial_reference("TSIdentification", identification);

            // The cast needs this ORB's own extension of ORBInitInfo; any other ORBInitInfo would
            // throw ClassCastException.
            org.omg.CORBA.ORB orb = ((ORBInitInfoExt) info).getORB();
            InterceptorFactory factory = new InterceptorFactoryFor4();
            // The OTS interceptor gets one freshly allocated slot id, and slots can only be
            // allocated while the ORB initializes.
            Interceptor[] interceptors = {
                    factory.createCSIIORInterceptor(),
                    factory.createCSIServerRequestInterceptor(codec),
                    factory.createCSIClientRequestInterceptor(codec),
                    factory.createOTSInterceptor(CurrentHelper.narrow(info.resolve_initial_references("PICurrent")),
                            codec, new int[] {info.allocate_slot_id()}, identification)};
            // One object may implement several interceptor interfaces; it is then added once for
            // each, so an interceptor that is both client and server joins both request lists.
            for (Interceptor interceptor : interceptors) {
                if (interceptor instanceof ORBReceiver) {
                    ((ORBReceiver) interceptor).setORB(orb);
                }
                if (interceptor instanceof IORInterceptor) {
                    info.add_ior_interceptor((IORInterceptor) interceptor);
                }
                if (interceptor instanceof ServerRequestInterceptor) {
                    info.add_server_request_interceptor((ServerRequestInterceptor) interceptor);
                }
                if (interceptor instanceof ClientRequestInterceptor) {
                    info.add_client_request_interceptor((ClientRequestInterceptor) interceptor);
                }
            }
        } catch (UserException e) {
            // Covers UnknownEncoding, InvalidName and DuplicateName alike, and only their text
            // survives in the INITIALIZE message.
            throw new INITIALIZE(e.toString());
        }
    }
}
