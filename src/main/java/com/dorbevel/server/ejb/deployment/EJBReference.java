/*
 * Models one EJB reference from a deployment descriptor, either remote (ejb-ref) or local
 * (ejb-local-ref), built from a name or parsed from a DOM element. parseXML sets the local flag
 * first, then passes each child element to parseNode, which checks the tag against that flag and
 * fills the home, component interface, type, link and location fields, and finally validates the
 * combination. writeXML writes the same fields back as an ejb-ref or ejb-local-ref element, and
 * writeWebApp24XML does so without mapped-name and injection data. A separate ejb-ref-mapping
 * element carries the location, remote-server-ref flag and JNDI properties file through
 * parseOrionXML and writeOrionXML.
 */
package com.dorbevel.server.ejb.deployment;

import com.dorbevel.server.deployment.InjectableReference;
import com.dorbevel.server.http.deployment.WebApp24Descriptor;
import com.dorbevel.xml.XMLUtils;
import com.dorbevel.xml.XMLizable;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EJBReference extends InjectableReference implements
		XMLizable, Comparable, Cloneable, Serializable, WebApp24Descriptor
{
	private static final long serialVersionUID = -8563304147979290465L;

	/**
	 * Builds a reference without XML, so no tag checks run; home, interface, type and link stay
	 * null until their setters are called.
	 */
	public EJBReference(String name, boolean local, boolean createdByAnnotation)
	{
		this.local = local;
		setName(name);
		this.createdByAnnotation = createdByAnnotation;
	}

	/**
	 * Parsing throws InvalidEJBAssemblyException, a subclass of InstantiationException, so a bad
	 * element fails construction itself.
	 */
	public EJBReference(Node parent, boolean local) throws InstantiationException
	{
		parseXML(parent, local);
	}

	/**
	 * The local flag must be assigned before the loop, because parseNode rejects home and remote
	 * under a local reference and local-home and local under a remote one; createdByAnnotation is
	 * cleared since this reference comes from XML.
	 */
	public void parseXML(Node parent, boolean local) throws InstantiationException
	{
		this.local = local;
		createdByAnnotation = false;

		// Children whose node name XMLUtils.isCommentOrID accepts are skipped; the rest go to
		// parseNode, which throws on a tag it cannot place.
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); ++i)
		{
			Node node = nodes.item(i);
			String name = node.getNodeName();
			if (XMLUtils.isCommentOrID(name))
			{
				continue;
			}

			parseNode(name, node);
		}

		// Validation runs only after all children are read, so the tags may appear in any order.
		if ((this.home == null) && (this.componentInterface == null))
		{
			throw new InvalidEJBAssemblyException("No home or interface specified for ejb-ref: " + this,
					null);
		}

		if (getName() == null)
		{
			throw new InvalidEJBAssemblyException("ejb-ref tag is missing ejb-ref-name tag", null);
		}

		// One of the two is already known to be set here; for example home and remote both "a.Foo"
		// fail this check.
		if (this.home != null && this.home.equals(this.componentInterface))
		{
			throw new InvalidEJBAssemblyException("ejb-ref tag '" + getName()
					+ "' had equal home and remote tag values (is impossible)", null);
		}

		// A null link means no ejb-link tag was present; only a present but empty value is an
		// error.
		if (this.link != null && this.link.equals(""))
		{
			throw new InvalidEJBAssemblyException(
					"ejb-link defined with missing (empty) value for ejb-ref '" + getName() + "'", null);
		}
	}

	/**
	 * Each recognised tag overwrites its field, so a repeated tag keeps the last value; home and
	 * local-home both fill home, and remote and local both fill componentInterface, with the local
	 * flag deciding which spelling is allowed.
	 */
	protected void parseNode(String name, Node node) throws InstantiationException
	{
		if (name.equals("description"))
		{
			setDescription(XMLUtils.getStringValue(node));
		}
		else if (name.equals("ejb-ref-name"))
		{
			setName(XMLUtils.getStringValue(node));
		}
		else if (name.equals("ejb-ref-type"))
		{

			String typeName = XMLUtils.getStringValue(node);

			// Only the exact, case-sensitive values Entity and Session pass; interning makes the
			// stored string the same instance as the literal.
			if (typeName.equals("Entity") || typeName.equals("Session"))
			{
				this.type = typeName.intern();
			}
			else
			{
				throw new InvalidEJBAssemblyException("Illegal ejb-ref-type value, (" + typeName
						+ ") legal values are Entity and Session", null);
			}

		}
		else if (name.equals("home"))
		{
			if (this.local)
			{
				throw new InvalidEJBAssemblyException(
						"'home' is not a valid subtag for an ejb-local-ref, use 'local-home' instead", null);
			}

			this.home = XMLUtils.getStringValue(node);
		}
		else if (name.equals("remote"))
		{
			if (this.local)
			{
				throw new InvalidEJBAssemblyException(
						"'remote' is not a valid subtag for an ejb-local-ref, use 'local' instead", null);
			}

			this.componentInterface = XMLUtils.getStringValue(node);
		}
		else if (name.equals("local-home"))
		{
			if (!(this.local))
			{
				throw new InvalidEJBAssemblyException(
						"'local-home' is not a valid subtag for an ejb-ref, use 'home' instead or switch to using an ejb-local-ref if you want a local reference",
						null);
			}

			this.home = XMLUtils.getStringValue(node);
		}
		else if (name.equals("local"))
		{
			if (!(this.local))
			{
				throw new InvalidEJBAssemblyException(
						"'local' is not a valid subtag for an ejb-ref, use 'remote' instead "
								+ "or switch to using an ejb-local-ref if you want a local reference",
						null);
			}

			this.componentInterface = XMLUtils.getStringValue(node);
		}
		else if (name.equals("ejb-link"))
		{
			this.link = XMLUtils.getStringValue(node);
		}
		else if (name.equals("mapped-name"))
		{
			String content = XMLUtils.getStringValue(node);
			// An empty mapped-name leaves any location set earlier untouched.
			if (content.length() > 0)
			{
				setLocation(content);
			}
		}
		else
		{
			// Tags not handled above are offered to the inherited injection-target parser; only
			// when it returns false is the tag reported as unknown.
			if (parseInjectionTarget(node))
			{
				return;
			}
			
			throw new InvalidEJBAssemblyException("Unknown ejb-reference subtag: " + name, null);
		}

	}

	/**
	 * Unlike setRemote, this setter notifies listeners with the old and new interface name.
	 */
	public void setRemoteName(String name)
	{
		String oldValue = this.componentInterface;
		this.componentInterface = name;
		firePropertyChangeEvent("remoteName", oldValue, name);
	}

	/**
	 * Unlike setHome, this setter notifies listeners with the old and new home name.
	 */
	public void setHomeName(String name)
	{
		String oldValue = this.home;
		this.home = name;
		firePropertyChangeEvent("homeName", oldValue, name);
	}

	public String getLink()
	{
		return this.link;
	}

	public void setType(String type)
	{
		this.type = type;
		
		firePropertyChangeEvent("type", null, type);
	}

	public void setEJBLink(String link)
	{
		String oldValue = this.link;
		this.link = link;

		firePropertyChangeEvent("link", oldValue, link);
	}

	/**
	 * Writes one self-closing ejb-ref-mapping element; each attribute appears only when set, and
	 * remote-server-ref only when true, so a false flag is expressed by its absence.
	 */
	public void writeOrionXML(PrintWriter out, String indentation)
	{
		out.print(indentation + "<ejb-ref-mapping");
		if (getName() != null)
		{
			out.print(" name=\"" + XMLUtils.encode(getName()) + "\"");
		}

		if (this.location != null)
		{
			out.print(" location=\"" + XMLUtils.encode(this.location) + "\"");
		}

		if (isRemoteServerRef())
		{
			out.print(" remote-server-ref=\""
					+ XMLUtils.encode(Boolean.toString(isRemoteServerRef())) + "\"");
		}

		if (this.jndiPropertiesFile != null)
		{
			out.print(" jndi-properties-file=\"" + XMLUtils.encode(this.jndiPropertiesFile)
					+ "\"");
		}

		out.println(" />");
	}

	/**
	 * getBooleanNodeAttribute returns an int, and only 1 sets the flag; any other result leaves it
	 * false.
	 */
	public void parseOrionXML(Node parent) throws InstantiationException
	{
		this.location = XMLUtils.getNodeAttribute(parent, "location");
		this.remoteServerRef = (XMLUtils.getBooleanNodeAttribute(parent, "remote-server-ref") == 1);
		this.jndiPropertiesFile = XMLUtils.getNodeAttribute(parent, "jndi-properties-file");
		// When no attribute is found the file defaults to jndi.properties, so writeOrionXML after
		// parsing always writes a jndi-properties-file attribute.
		if (this.jndiPropertiesFile == null)
		{
			this.jndiPropertiesFile = "jndi.properties";
		}
	}

	/**
	 * Tag names follow the local flag, so a local reference writes local-home and local where a
	 * remote one writes home and remote; the location is written as mapped-name and injection
	 * targets follow.
	 */
	@Override
	public void writeXML(PrintWriter out, String indentation)
	{
		if (this.local)
		{
			out.println(indentation + "<ejb-local-ref>");
		}
		else
		{
			out.println(indentation + "<ejb-ref>");
		}

		if (getDescription() != null)
		{
			out.println(indentation + "\t" + "<description>"
					+ XMLUtils.encode(getDescription()) + "</description>");
		}

		if (getName() != null)
		{
			out.println(indentation + "\t" + "<ejb-ref-name>"
					+ XMLUtils.encode(getName()) + "</ejb-ref-name>");
		}

		out.println(indentation + "\t" + "<ejb-ref-type>" + this.type + "</ejb-ref-type>");

		if (this.home != null)
		{
			if (this.local)
			{
				out.println(indentation + "\t" + "<local-home>"
						+ XMLUtils.encode(this.home) + "</local-home>");
			}
			else
			{
				out.println(indentation + "\t" + "<home>"
						+ XMLUtils.encode(this.home) + "</home>");
			}

		}

		if (this.componentInterface != null)
		{
			if (this.local)
			{
				out.println(indentation + "\t" + "<local>"
						+ XMLUtils.encode(this.componentInterface) + "</local>");
			}
			else
			{
				out.println(indentation + "\t" + "<remote>"
						+ XMLUtils.encode(this.componentInterface) + "</remote>");
			}

		}

		if (this.link != null)
		{
			out.println(indentation + "\t" + "<ejb-link>" + XMLUtils.encode(this.link)
					+ "</ejb-link>");
		}

		writeMappedName(out, indentation + "\t", this.location);

		writeInjectableXML(out, indentation + "\t");

		if (this.local)
		{
			out.println(indentation + "</ejb-local-ref>");
		}
		else
		{
			out.println(indentation + "</ejb-ref>");
		}

	}

	/**
	 * Produces the same element as writeXML but without the mapped-name and injection-target
	 * children.
	 */
	public void writeWebApp24XML(PrintWriter out, String indentation)
	{
		if (this.local)
		{
			out.println(indentation + "<ejb-local-ref>");
		}
		else
		{
			out.println(indentation + "<ejb-ref>");
		}

		if (getDescription() != null)
		{
			out.println(indentation + "\t" + "<description>"
					+ XMLUtils.encode(getDescription()) + "</description>");
		}

		if (getName() != null)
		{
			out.println(indentation + "\t" + "<ejb-ref-name>"
					+ XMLUtils.encode(getName()) + "</ejb-ref-name>");
		}

		out.println(indentation + "\t" + "<ejb-ref-type>" + this.type + "</ejb-ref-type>");

		if (this.home != null)
		{
			if (this.local)
			{
				out.println(indentation + "\t" + "<local-home>"
						+ XMLUtils.encode(this.home) + "</local-home>");
			}
			else
			{
				out.println(indentation + "\t" + "<home>"
						+ XMLUtils.encode(this.home) + "</home>");
			}

		}

		if (this.componentInterface != null)
		{
			if (this.local)
			{
				out.println(indentation + "\t" + "<local>"
						+ XMLUtils.encode(this.componentInterface) + "</local>");
			}
			else
			{
				out.println(indentation + "\t" + "<remote>"
						+ XMLUtils.encode(this.componentInterface) + "</remote>");
			}

		}

		if (this.link != null)
		{
			out.println(indentation + "\t" + "<ejb-link>" + XMLUtils.encode(this.link)
					+ "</ejb-link>");
		}

		if (this.local)
		{
			out.println(indentation + "</ejb-local-ref>");
		}
		else
		{
			out.println(indentation + "</ejb-ref>");
		}

	}

	public String getLocation()
	{
		return this.location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getRemoteName()
	{
		return this.componentInterface;
	}

	public String getHomeName()
	{
		return this.home;
	}

	public String getEJBLink()
	{
		return this.link;
	}

	public String getType()
	{
		return this.type;
	}

	public boolean isLocal()
	{
		return this.local;
	}

	public void setLocal(boolean value)
	{
		this.local = value;
	}

	public boolean isEndpoint()
	{
		return this.endpoint;
	}

	public void setEndpoint(boolean value)
	{
		this.endpoint = value;
	}

	/**
	 * Orders remote references before local ones and then by name; for example a remote "ejb/B"
	 * sorts before a local "ejb/A", and an object that is not an EJBReference compares as greater.
	 */
	public int compareTo(Object obj)
	{
		if (!(obj instanceof EJBReference))
		{
			return -1;
		}

		EJBReference reference = (EJBReference) obj;

		if (reference.local && !(this.local))
		{
			return -1;
		}

		if (!(reference.local) && this.local)
		{
			return 1;
		}

		return getName().compareTo(reference.getName());
	}

	/**
	 * Copies the descriptor and mapping fields into a new reference; the reference class is set
	 * from getReferenceClass, which derives it from home and interface.
	 */
	@Override
	public Object clone()
	{
		EJBReference copy = new EJBReference(getName(), isLocal(), this.createdByAnnotation);
		copy.home = this.home;
		copy.componentInterface = this.componentInterface;
		copy.setReferenceClass(getReferenceClass());
		copy.type = this.type;
		copy.link = this.link;
		copy.location = this.location;
		copy.remoteServerRef = this.remoteServerRef;
		copy.jndiPropertiesFile = this.jndiPropertiesFile;

		return copy;
	}

	public String getHome()
	{
		return this.home;
	}

	public void setHome(String value)
	{
		this.home = value;
	}

	public String getRemote()
	{
		return this.componentInterface;
	}

	public void setRemote(String value)
	{
		this.componentInterface = value;
	}

	/**
	 * Prefers the home interface: with home "a.FooHome" and remote "a.Foo" the result is
	 * "a.FooHome"; without a home it is the component interface, and null when neither is set.
	 */
	public String getReferenceClass()
	{
		if (this.home != null)
		{
			return this.home;
		}

		return this.componentInterface;
	}

	/**
	 * The local form leaves out remote-server-ref and jndi-properties-file; fields that are null
	 * print as null.
	 */
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		if (this.local)
		{
			buffer.append("ejb-local-ref: ");
			buffer.append("\n");

			buffer.append("  description: ");
			buffer.append(getDescription());
			buffer.append("\n");

			buffer.append("  ejb-ref-name: ");
			buffer.append(getName());
			buffer.append("\n");

			buffer.append("  ejb-ref-type: ");
			buffer.append(getType());
			buffer.append("\n");

			buffer.append("  local-home: ");
			buffer.append(getHome());
			buffer.append("\n");

			buffer.append("  local: ");
			buffer.append(getRemoteName());
			buffer.append("\n");

			buffer.append("  ejb-link: ");
			buffer.append(getLink());
			buffer.append("\n");

			buffer.append("  ejb-ref-mapping: ");
			buffer.append(this.location);
			buffer.append("\n");
		}
		else
		{
			buffer.append("ejb-ref: ");
			buffer.append("\n");

			buffer.append("  description: ");
			buffer.append(getDescription());
			buffer.append("\n");

			buffer.append("  ejb-ref-name: ");
			buffer.append(getName());
			buffer.append("\n");

			buffer.append("  ejb-ref-type: ");
			buffer.append(getType());
			buffer.append("\n");

			buffer.append("  home: ");
			buffer.append(getHome());
			buffer.append("\n");

			buffer.append("  remote: ");
			buffer.append(getRemoteName());
			buffer.append("\n");

			buffer.append("  ejb-link: ");
			buffer.append(getLink());
			buffer.append("\n");

			buffer.append("  ejb-ref-mapping: ");
			buffer.append(this.location);
			buffer.append("\n");

			buffer.append("  remote-server-ref: ");
			buffer.append(this.remoteServerRef);
			buffer.append("\n");

			buffer.append("  jndi-properties-file: ");
			buffer.append(this.jndiPropertiesFile);
			buffer.append("\n");

		}

		return buffer.toString();
	}

	public boolean isCreatedByAnnotation()
	{
		return this.createdByAnnotation;
	}

	public boolean isRemoteServerRef()
	{
		return remoteServerRef;
	}

	public String getJndiPropertiesFile()
	{
		return jndiPropertiesFile;
	}

	/**
	 * Home interface name, from the home tag on a remote reference or local-home on a local one.
	 */
	private String home;

	/**
	 * Entity or Session when parsed from XML, interned.
	 */
	private String type;

	/**
	 * Component interface name, from remote or local, exposed as both remoteName and remote.
	 */
	private String componentInterface;

	private String link;

	/**
	 * JNDI location, from mapped-name or the location attribute of ejb-ref-mapping.
	 */
	private String location;

	/**
	 * Chooses the ejb-local-ref element and tag names on output and which subtags parseNode
	 * accepts.
	 */
	private boolean local;

	private boolean endpoint;

	/**
	 * A flag to mark this ejb reference as being created by annotation.
	 */
	private boolean createdByAnnotation;

	/**
	 * Value of the remote-server-ref attribute of the ejb-ref-mapping.
	 */
	private boolean remoteServerRef;

	/**
	 * Value of the jndi-properties-file attribute of the ejb-ref-mapping;
	 * set to jndi.properties when the mapping omits it.
	 */
	private String jndiPropertiesFile;
}
