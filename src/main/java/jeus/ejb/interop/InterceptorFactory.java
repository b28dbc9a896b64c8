/*
 * Lets the ORB initializer get its interceptors through this interface alone; both CSI request
 * interceptors take the codec that encodes their service contexts.
 */
package jeus.ejb.interop;

import org.omg.CORBA.TSIdentification;
import org.omg.IOP.Codec;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * Creates the CSI and OTS interceptors that an ORB registers.
 */
public interface InterceptorFactory {

    IORInterceptor createCSIIORInterceptor();

    ServerRequestInterceptor createCSIServerRequestInterceptor(Codec aCodec);

    ClientRequestInterceptor createCSIClientRequestInterceptor(Codec aCodec);

    /**
     * Takes the PICurrent, the slot ids to use in the code table and the TSIdentification on which
     * the Sender and Receiver are found.
     */
    Interceptor createOTSInterceptor(Current aPICurrent, Codec aCodec, int[] aCodeTable,
                                     TSIdentification aTSIdentification);
}
