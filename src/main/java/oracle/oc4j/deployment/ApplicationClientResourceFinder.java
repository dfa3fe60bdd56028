package oracle.oc4j.deployment;

import com.dorbevel.server.administration.ResourceFinder;
import com.dorbevel.server.deployment.ResourceReference;
import com.dorbevel.server.ejb.BeanBinding;
import com.dorbevel.server.ejb.deployment.EJBReference;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;

/**
 * The ResourceFinder of an application client, used while its java:comp/env is built: a name
 * without a mapping is looked for on the server under the name itself, and an EJB reference
 * becomes a Reference that looks the bean's home up in the server's context when it is first
 * used. The client holds no connectors and no server-side registry, so the server-only questions
 * are refused.
 */
public class ApplicationClientResourceFinder
  implements ResourceFinder
{
  /**
   * context is not kept.
   */
  public ApplicationClientResourceFinder(Context context)
  {
  }

  public Set getLocations(String resource)
    throws RemoteException, InstantiationException
  {
    throw new InstantiationException("Resource locations are not available in an application client");
  }

  /**
   * The location of a reference that names none: the reference name itself.
   */
  public String getLocation(String name, String type)
    throws RemoteException, InstantiationException
  {
    // type is ignored, so an unmapped name resolves to itself whatever its type.
    return name;
  }

  public Map getLocations(Map lookupNames)
    throws RemoteException, InstantiationException
  {
    throw new InstantiationException("Resource locations are not available in an application client");
  }

  /**
   * The mapped location, else the ejb-link, else the reference name.
   */
  public String getLocation(EJBReference reference)
    throws InstantiationException, RemoteException
  {
    // Example: with no location and link "Cart" the result is "Cart"; with neither, it is the
    // reference name, such as "ejb/Cart".
    if (reference.getLocation() != null)
      return reference.getLocation();

    if (reference.getLink() != null)
      return reference.getLink();

    return reference.getName();
  }

  /**
   * A reference whose home interface is an EJB home resolves to that home; any other (a business
   * interface) resolves to a bean created through the home found at the location.
   */
  public Object getEjbBinding(EJBReference reference)
    throws InstantiationException, RemoteException
  {
    String location = getLocation(reference);
    String homeName = reference.getHomeName();

    if (homeName != null)
    {
      Class homeClass;
      try
      {
        // Loaded with initialize false, so the interface is only tested and its static
        // initializers do not run here.
        homeClass = Class.forName(homeName, false, Thread.currentThread().getContextClassLoader());
      }
      catch (ClassNotFoundException e)
      {
        // initCause keeps the ClassNotFoundException, because InstantiationException has no
        // constructor that takes a cause.
        throw (InstantiationException)new InstantiationException("Home interface " + homeName + " of ejb-ref "
                                                                  + reference.getName() + " not found").initCause(e);
      }

      // A reference with no home name, or whose home is neither EJBHome nor EJBLocalHome, falls
      // through to createBinding.
      if (EJBHome.class.isAssignableFrom(homeClass) || EJBLocalHome.class.isAssignableFrom(homeClass))
        return BeanBinding.createHomeBinding(homeClass, location, reference);
    }

    return BeanBinding.createBinding(location, reference);
  }

  /**
   * Always null: the value of a resource reference comes from the server's context.
   */
  public Object getJCAConnectionResource(Context initialContext, String oc4jInstance, ResourceReference reference)
    throws InstantiationException
  {
    return null;
  }

  public EJBHome getEJBHome(String server, String application, String module, String jndiName, String iCommand, boolean db)
    throws RemoteException, InstantiationException
  {
    throw new InstantiationException("EJB homes are looked up through getEjbBinding in an application client");
  }
}
