/*
 * Holds one service-ref. parseXML fills it from the standard descriptor and writeXML writes it
 * back. parseOrionXML and writeOrionXML do the same for the server-specific service-ref-mapping.
 * The two pairs share mappedName, so when both parsers run, whichever runs last sets it. The name,
 * description, reference class and injection targets are kept through inherited setters and
 * getters. ServiceObjectFactory later reads getServiceInterface and getWsdlFileUri to build the
 * service.
 */
package oracle.j2ee.ws.server.deployment;

import com.dorbevel.server.deployment.InjectableReference;
import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A service-ref entry of a deployment descriptor: a web service reference bound in java:comp/env
 * as a ServiceReference, resolved by the service object factory from this descriptor. The
 * reference class is the service-ref-type; the mapped name doubles as the location of the
 * service-ref-mapping.
 */
public class ServiceReferenceDescriptor extends InjectableReference
        implements XMLizable, Comparable, Serializable {

    /**
     * A fixed serialVersionUID keeps serialized descriptors readable across builds for as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -3405872061396528477L;

    /**
     * Required by parseXML. ServiceObjectFactory compares it with "javax.xml.rpc.Service" to
     * choose createService over loadService.
     */
    private String serviceInterface;
    /**
     * Either null or non-empty, because setMappedName turns "" into null; when it is null,
     * writeOrionXML leaves out the location attribute.
     */
    private String mappedName;
    /**
     * A resource path, looked up through the thread's context class loader in
     * ServiceObjectFactory.
     */
    private String wsdlFileUri;
    private String mappingFileUri;

    public ServiceReferenceDescriptor() {}

    /**
     * Reads a service-ref element. Unknown subtags fail the parse, as in the other references.
     */
    public void parseXML(Node node) throws InstantiationException {
        NodeList children = node.getChildNodes();

        // Each recognised subtag overwrites the earlier value, so a repeated subtag keeps its last
        // value: two wsdl-file children "a.wsdl" then "b.wsdl" leave "b.wsdl".
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String nodeName = child.getNodeName();

            // ignore whitespace and comments
            if (XMLUtils.isCommentOrID(nodeName))
                continue;

            String value = XMLUtils.getStringValue(child);

            if (nodeName.equals("service-ref-name"))
                setName(value);
            else if (nodeName.equals("description"))
                setDescription(value);
            else if (nodeName.equals("service-interface"))
                serviceInterface = value;
            else if (nodeName.equals("service-ref-type"))
                setReferenceClass(value);
            else if (nodeName.equals("wsdl-file"))
                wsdlFileUri = value;
            else if (nodeName.equals("jaxrpc-mapping-file"))
                mappingFileUri = value;
            else if (nodeName.equals("mapped-name"))
                setMappedName(value);
            else if (!parseInjectionTarget(child))
                throw new InstantiationException("Unknown service-ref tag: " + nodeName);
        }

        // The required subtags are checked after the loop, so their order among the children does
        // not matter.
        if (getName() == null)
            throw new InstantiationException("service-ref tag with missing service-ref-name subtag");
        if (serviceInterface == null)
            throw new InstantiationException("service-ref tag with missing service-interface subtag");
    }

    public String getServiceInterface() {
        return serviceInterface;
    }

    public void setServiceInterface(String serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    /**
     * setMappedName("") stores null, the same as setMappedName(null).
     */
    public void setMappedName(String mappedName) {
        // An empty mapped name means none.
        this.mappedName = ((mappedName == null) || (mappedName.length() == 0)) ? null : mappedName;
    }

    public String getWsdlFileUri() {
        return wsdlFileUri;
    }

    public void setWsdlFileUri(String wsdlFileUri) {
        this.wsdlFileUri = wsdlFileUri;
    }

    public void setMappingFileUri(String mappingFileUri) {
        this.mappingFileUri = mappingFileUri;
    }

    /**
     * Whether the loader (the system loader when null) finds a resource at path, such as
     * "META-INF/Foo-java-wsdl-mapping.xml".
     */
    public boolean mappingFileExists(String path, ClassLoader loader) {
        // A null loader falls back to the system class loader's resources.
        if (loader == null)
            return ClassLoader.getSystemResource(path) != null;
        return loader.getResource(path) != null;
    }

    public void writeXML(PrintWriter out, String indent) {
        // Subtags are written in a fixed order, one tab deeper than the element; optional ones are
        // written only when non-null.
        out.println(indent + "<service-ref>");
        if (getDescription() != null)
            out.println(indent + "\t<description>" + XMLUtils.encode(getDescription()) + "</description>");
        out.println(indent + "\t<service-ref-name>" + XMLUtils.encode(getName()) + "</service-ref-name>");
        if (serviceInterface != null)
            out.println(indent + "\t<service-interface>" + XMLUtils.encode(serviceInterface) + "</service-interface>");
        if (getReferenceClass() != null)
            out.println(indent + "\t<service-ref-type>" + XMLUtils.encode(getReferenceClass()) + "</service-ref-type>");
        if (wsdlFileUri != null)
            out.println(indent + "\t<wsdl-file>" + XMLUtils.encode(wsdlFileUri) + "</wsdl-file>");
        if (mappingFileUri != null)
            out.println(indent + "\t<jaxrpc-mapping-file>" + XMLUtils.encode(mappingFileUri) + "</jaxrpc-mapping-file>");
        // The inherited writer is handed mappedName, which is null or non-empty, never "".
        writeMappedName(out, indent, mappedName);
        writeInjectableXML(out, indent + "\t");
        out.println(indent + "</service-ref>");
    }

    /**
     * Reads a service-ref-mapping: its location attribute, when present, replaces the mapped name.
     */
    public void parseOrionXML(Node node) throws InstantiationException {
        String location = XMLUtils.getNodeAttribute(node, "location");
        // An absent attribute keeps the mapped name that mapped-name gave; an empty location=""
        // clears it through setMappedName.
        if (location != null)
            setMappedName(location);
    }

    public void writeOrionXML(PrintWriter out, String indent) {
        // Name "service/Foo" with mapped name "x" gives <service-ref-mapping name="service/Foo"
        // location="x" />.
        out.print(indent + "<service-ref-mapping name=\"" + XMLUtils.encode(getName()) + "\"");
        if (mappedName != null)
            out.print(" location=\"" + XMLUtils.encode(mappedName) + "\"");
        out.println(" />");
    }

    /**
     * Ordered by reference name.
     */
    public int compareTo(Object obj) {
        // Plain String order of the names; a non-ServiceReferenceDescriptor argument throws
        // ClassCastException.
        return getName().compareTo(((ServiceReferenceDescriptor) obj).getName());
    }
}
