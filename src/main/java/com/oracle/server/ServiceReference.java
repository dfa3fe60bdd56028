/*
 * Carries a ServiceReferenceDescriptor inside a JNDI Reference with a fixed factory class name, so
 * code holding the reference can read the descriptor back through getServiceReferenceDescriptor.
 */
package com.oracle.server;

import javax.naming.Reference;

import oracle.j2ee.ws.server.deployment.ServiceReferenceDescriptor;

public class
ServiceReference extends Reference {
    private ServiceReferenceDescriptor m_serviceReferenceDescriptor;

    public ServiceReference(String className, ServiceReferenceDescriptor desc) {
        super(className, "oracle.j2ee.ws.server.ServiceObjectFactory", null);
        m_serviceReferenceDescriptor = desc;
    }

    public ServiceReferenceDescriptor getServiceReferenceDescriptor() {
        return m_serviceReferenceDescriptor;
    }
}
