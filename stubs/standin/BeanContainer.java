package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import com.dorbevel.server.ejb.EJBHomeObjectInfo;
import com.dorbevel.server.ejb.EntityObjectInfo;
import com.dorbevel.server.ejb.SessionContainer;
import com.dorbevel.server.ejb.StatefulSessionObjectInfo;
import com.dorbevel.server.ejb.StatelessSessionObjectInfo;
import com.dorbevel.server.rmi.ObjectInfo;

/**
 * Stands for the application server's EJB container for session and entity beans, as their remote
 * clients see them (homes and EJB objects). A home is an object implementing the bean's home
 * interface; each create&lt;X&gt;(...) makes a new instance of the bean class, calls its
 * ejbCreate&lt;X&gt;(...) and hands back the bean's EJB object, which implements the remote
 * interface (the create method's return type) and passes each business method to the bean
 * instance's method of the same name and parameters. A stateful bean keeps its instance, and so its
 * state, for the whole session, until remove(); its home also serves SessionContainer, by which a
 * client finds a session again by id and checksum. An entity bean's ejbCreate&lt;X&gt;(...) returns
 * its primary key; the home keeps the entity under that key until remove(), and its
 * findByPrimaryKey(key) hands back the entity kept under the key (ObjectNotFoundException when
 * there is none). Homes go to clients as EJBHomeObjectInfo, beans as StatelessSessionObjectInfo,
 * StatefulSessionObjectInfo or EntityObjectInfo, each with the home's binding path.
 */
public class BeanContainer
{
    private final AtomicLong m_nextSessionId = new AtomicLong(1);
    private final Random m_random = new Random();

    /** The kinds of bean a home serves. */
    public enum Kind
    {
        STATELESS, STATEFUL, ENTITY;

        /** The name as settings (standin.&lt;kind&gt;) and messages write it. */
        public String toString()
        {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The handlers of homes and EJB objects: each knows the ObjectInfo its object goes out as. */
    interface BeanHandler extends InvocationHandler
    {
        ObjectInfo createObjectInfo();
    }

    /** Makes the home of a bean of the kind given, bound at bindingPath. */
    Remote createHome(String bindingPath, Class<?> homeInterface, Class<?> beanClass, Kind kind)
    {
        if (!EJBHome.class.isAssignableFrom(homeInterface))
            throw new IllegalArgumentException(homeInterface.getName() + " is not a home interface (EJBHome)");
        HomeHandler handler = new HomeHandler(bindingPath, beanClass, kind);
        Class<?>[] interfaces = kind == Kind.STATEFUL ? new Class<?>[] {homeInterface, SessionContainer.class} : new Class<?>[] {homeInterface};
        handler.m_home = (Remote) Proxy.newProxyInstance(homeInterface.getClassLoader(), interfaces, handler);
        return handler.m_home;
    }

    private class HomeHandler implements BeanHandler
    {
        private final String m_bindingPath;
        private final Class<?> m_beanClass;
        private final Kind m_kind;
        /** The stateful sessions by their ids, or the entities by their primary keys. */
        private final Map<Object, SessionHandler> m_sessions = new ConcurrentHashMap<Object, SessionHandler>();
        private Remote m_home;

        HomeHandler(String bindingPath, Class<?> beanClass, Kind kind)
        {
            m_bindingPath = bindingPath;
            m_beanClass = beanClass;
            m_kind = kind;
        }

        public ObjectInfo createObjectInfo()
        {
            return new EJBHomeObjectInfo(m_bindingPath);
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class)
                return objectMethod(proxy, method, args, "home of " + m_beanClass.getName() + " at " + m_bindingPath);
            if (method.getDeclaringClass() == SessionContainer.class)
            {
                SessionHandler session = m_sessions.get((Long) args[0]);
                if (session == null || session.m_checksum != ((Long) args[1]).longValue())
                    throw new NoSuchObjectException("No session " + args[0] + " of " + m_bindingPath);
                return session.m_object;
            }
            if (method.getDeclaringClass() == EJBHome.class)
            {
                // Both remove methods of EJBHome are refused here, though EJB serves
                // remove(Handle) for session beans and remove(primaryKey) for entities.
                if (name.equals("remove"))
                    throw new RemoveException("Session beans are removed through their EJB object");
                throw new RemoteException(name + " is not served by the stand-in server");
            }
            if (m_kind == Kind.ENTITY && name.equals("findByPrimaryKey"))
            {
                // Entities live only in this map; ejbFindByPrimaryKey and ejbLoad are never
                // called, as a container would call them for a bean-managed entity.
                SessionHandler entity = m_sessions.get(args[0]);
                if (entity == null)
                    throw new ObjectNotFoundException("No entity " + args[0] + " of " + m_bindingPath);
                return entity.m_object;
            }
            if (!name.startsWith("create"))
                throw new RemoteException("Home methods other than create are not served by the stand-in server: " + name);

            // Unlike an EJB container, this never calls setSessionContext or setEntityContext
            // before ejbCreate, and never calls ejbPostCreate for an entity.
            Object bean = m_beanClass.getDeclaredConstructor().newInstance();
            Method ejbCreate;
            try
            {
                ejbCreate = m_beanClass.getMethod("ejbC" + name.substring(1), method.getParameterTypes());
            }
            catch (NoSuchMethodException e)
            {
                throw new CreateException(m_beanClass.getName() + " has no ejbC" + name.substring(1) + " for " + method);
            }
            Object key = invokeOnBean(ejbCreate, bean, args);
            if (m_kind != Kind.ENTITY)
                key = Long.valueOf(m_nextSessionId.getAndIncrement());
            SessionHandler session = new SessionHandler(this, bean, key, m_random.nextLong());
            session.m_object = (Remote) Proxy.newProxyInstance(method.getReturnType().getClassLoader(),
                new Class<?>[] {method.getReturnType()}, session);
            if (m_kind != Kind.STATELESS)
                m_sessions.put(key, session);
            return session.m_object;
        }
    }

    /** The handler of a session's or an entity's EJB object. */
    private class SessionHandler implements BeanHandler
    {
        private final HomeHandler m_home;
        private final Object m_bean;
        /** The session id (a Long), or the entity's primary key. */
        private final Object m_id;
        private final long m_checksum;
        private Remote m_object;
        private volatile boolean m_removed;

        SessionHandler(HomeHandler home, Object bean, Object id, long checksum)
        {
            m_home = home;
            m_bean = bean;
            m_id = id;
            m_checksum = checksum;
        }

        public ObjectInfo createObjectInfo()
        {
            if (m_home.m_kind == Kind.ENTITY)
                return new EntityObjectInfo(m_home.m_bindingPath, m_id);
            if (m_home.m_kind == Kind.STATEFUL)
                return new StatefulSessionObjectInfo(m_home.m_bindingPath, ((Long) m_id).longValue(), m_checksum);
            return new StatelessSessionObjectInfo(m_home.m_bindingPath);
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class)
                return objectMethod(proxy, method, args, m_bean.getClass().getName() + " " + m_home.m_kind + " " + m_id);
            if (m_removed)
                throw new NoSuchObjectException(m_home.m_kind + " bean " + m_id + " of " + m_home.m_bindingPath + " was removed");
            if (method.getDeclaringClass() == EJBObject.class)
            {
                if (name.equals("getEJBHome"))
                    return m_home.m_home;
                if (name.equals("isIdentical"))
                    return Boolean.valueOf(args[0] == proxy || (m_home.m_kind == Kind.STATELESS && args[0] instanceof Proxy
                        && Proxy.getInvocationHandler(args[0]) instanceof SessionHandler
                        && ((SessionHandler) Proxy.getInvocationHandler(args[0])).m_home == m_home));
                if (name.equals("remove"))
                {
                    m_removed = true;
                    m_home.m_sessions.remove(m_id);
                    try
                    {
                        invokeOnBean(m_bean.getClass().getMethod("ejbRemove"), m_bean, null);
                    }
                    catch (NoSuchMethodException e)
                    {
                        // nothing to tell the bean
                    }
                    return null;
                }
                if (name.equals("getPrimaryKey") && m_home.m_kind == Kind.ENTITY)
                    return m_id;
                if (name.equals("getPrimaryKey"))
                    throw new RemoteException("A session bean has no primary key");
                throw new RemoteException(name + " is not served by the stand-in server");
            }
            Method business = m_bean.getClass().getMethod(name, method.getParameterTypes());
            if (m_home.m_kind != Kind.STATELESS)
            {
                // Calls on one stateful session wait for each other here, where an EJB container
                // answers a concurrent call with RemoteException.
                synchronized (this)
                {
                    return invokeOnBean(business, m_bean, args);
                }
            }
            return invokeOnBean(business, m_bean, args);
        }
    }

    private static Object invokeOnBean(Method method, Object bean, Object[] args) throws Throwable
    {
        try
        {
            return method.invoke(bean, args);
        }
        catch (InvocationTargetException e)
        {
            // A runtime exception of the bean reaches the client as it is, not wrapped in a
            // RemoteException as a container does for remote clients.
            throw e.getCause();
        }
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args, String description)
    {
        if (method.getName().equals("equals"))
            return Boolean.valueOf(proxy == args[0]);
        if (method.getName().equals("hashCode"))
            return Integer.valueOf(System.identityHashCode(proxy));
        return description;
    }
}
