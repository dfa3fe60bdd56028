package oracle.j2ee.ws.server;

import com.oracle.server.ServiceReference;

import java.net.URL;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceFactory;

import oracle.j2ee.ws.server.deployment.ServiceReferenceDescriptor;

/**
 * Object factory of the web service references in java:comp/env (ServiceReference): makes the
 * JAX-RPC service of the reference's descriptor. Its WSDL (the wsdl-file or wsdlLocation) is a
 * resource of the client's class loader, the thread's context class loader. For the service
 * interface javax.xml.rpc.Service the service is the WSDL's first service, made with
 * createService; another interface is loaded with loadService.
 */
public class ServiceObjectFactory implements ObjectFactory {

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
            throws Exception {
        // obj must be a ServiceReference; anything else throws ClassCastException.
        ServiceReferenceDescriptor desc = ((ServiceReference) obj).getServiceReferenceDescriptor();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // wsdl is null when the loader finds no resource at the descriptor's WSDL path.
        URL wsdl = loader.getResource(desc.getWsdlFileUri());

        if (desc.getServiceInterface().equals("javax.xml.rpc.Service")) {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            // not verbose: the reader would print each document it reads on System.out
            reader.setFeature("javax.wsdl.verbose", false);
            // The first key of the services map is used. With several services the map's order
            // picks one, and a WSDL with none throws NoSuchElementException.
            QName serviceName = (QName) reader.readWSDL(wsdl.toString()).getServices().keySet().iterator().next();
            return ServiceFactory.newInstance().createService(wsdl, serviceName);
        }
        // The interface is loaded through the client's loader, the one that holds the
        // application's classes.
        return ServiceFactory.newInstance().loadService(wsdl, loader.loadClass(desc.getServiceInterface()), null);
    }
}
