/*
 * Supplies the portable interceptors that add CSIv2 security and OTS transaction handling to an
 * ORB, through the InterceptorFactory methods. Each method builds a new interceptor and keeps
 * nothing, so repeated calls never share an instance.
 */
package jeus.ejb.interop;

import jeus.ejb.interop.csi.CSIIORInterceptor;
import jeus.ejb.interop.csi.ClientSideRequestInterceptor;
import jeus.ejb.interop.csi.ServerSideRequestInterceptor;
import jeus.ejb.interop.transaction.InterceptorImplFor4;

import org.omg.CORBA.TSIdentification;
import org.omg.IOP.Codec;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.Current;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.Interceptor;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * Interceptor factory creating the CSI and OTS interceptors.
 */
public class InterceptorFactoryFor4 implements InterceptorFactory {

    @Override
    public IORInterceptor createCSIIORInterceptor() {
        return new CSIIORInterceptor();
    }

    @Override
    public ServerRequestInterceptor createCSIServerRequestInterceptor(Codec aCodec) {
        // The codec is handed on unchanged; the interceptor uses it to encode and decode service
        // contexts.
        return new ServerSideRequestInterceptor(aCodec);
    }

    @Override
    public ClientRequestInterceptor createCSIClientRequestInterceptor(Codec aCodec) {
        return new ClientSideRequestInterceptor(aCodec);
    }

    @Override
    public Interceptor createOTSInterceptor(Current aPICurrent, Codec aCodec, int[] aCodeTable,
                                            TSIdentification aTSIdentification) {
        // All four arguments go to the transaction interceptor as received; this factory neither
        // checks nor copies the code table.
        return new InterceptorImplFor4(aPICurrent, aCodec, aCodeTable, aTSIdentification);
    }
}
