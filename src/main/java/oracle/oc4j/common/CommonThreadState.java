/*
 * Keeps security state for each thread. getCurrent asks a static examplar for the calling thread's
 * state; getCurrentState creates one shared ThreadLocal lazily and, the first time a thread asks,
 * fills it with newThreadState. Subclasses override newThreadState and install themselves through
 * setExamplar to supply richer states. Each state holds the active user, the propagated subject (a
 * null subject is stored as NO_SUBJECT), an ORMI caller flag and a stack of password
 * authentications. Many methods are defaults returning false, null or true.
 */
package oracle.oc4j.common;

import com.dorbevel.security.User;
import com.dorbevel.security.UserManager;

import java.net.PasswordAuthentication;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.naming.NamingException;
import javax.security.auth.Subject;

import oracle.oc4j.security.OC4JSecurity;
import oracle.oc4j.security.SecurityAssociation;

/**
 * Per-thread state: the active user, the propagated subject and a stack
 * of password authentications.
 */
public class CommonThreadState
{
   public Thread thread;
   public User   user;
   
   protected Subject m_propagatedUserSubject;
   protected boolean m_clientSubjectMerged;
   
   private static ThreadLocal m_externalThreads;
   private boolean m_callerIsORMI = false;
   protected UnsynchronizedStack _users = new UnsynchronizedStack();
   
   static
   {
      // Static initializers run in textual order, so this runs before NO_SUBJECT and the examplar
      // are created.
      SecurityAssociation.init();
   };
   
   private static Subject createNOSUBJECT()
   {
     final Subject subject = new Subject();
      
      if (!OC4JSecurity.isSecurityOn())
      {
         subject.setReadOnly();
      }
      else
      {
        // With security on, making a Subject read-only needs permission, so the call runs inside a
        // privileged block.
        AccessController.doPrivileged ( new PrivilegedAction()
         {
            public Object run() 
            {
              subject.setReadOnly();
               return null;
            }
         });
      }
      return subject;
   }
   
   /**
    * Stands for "a null subject was set", so it differs from a field never set, which stays null.
    */
   public static final Subject NO_SUBJECT = createNOSUBJECT();
   
   public static CommonThreadState getCurrent()
   {  
      OC4JSecurity.assertIsSafe();
      // The ThreadLocal always answers for the calling thread; the thread argument only reaches
      // newThreadState.
      return m_examplar.getCurrentState(Thread.currentThread());
   }
   
   public boolean isApplicationThread()
   {
      return false;
   }

   /**
    *@return true if this thread serves a servlet request
    */
   public boolean isServletRequestThread()
   {
      return false;
   }
   
   /** 
    * @return the resource path if <code>isServletRequestThread</code> is true.
    */
   public String getServletRequestPath()
   {
      return null;
   }
   
   public void reset()
   {
   }
   
   public void resetCallerIsORMI()
   {
      m_callerIsORMI = false;
   }

   public void setCallerIsORMI()
   {
      m_callerIsORMI = true;
   }

   public boolean isCallerORMI()
   {
      return m_callerIsORMI;
   }

   /** 
    * Replaces the examplar whose newThreadState creates the per-thread
    * state objects, so that subclasses of CommonThreadState can be used.
    *
    * Calls OC4JSecurity.assertIsSafe() first.
    */
   protected static void setExamplar(CommonThreadState s)
   {
      OC4JSecurity.assertIsSafe();
      m_examplar = s;
   }
   
   

   protected CommonThreadState getCurrentState(Thread t)
   {
      if (m_externalThreads == null)
      {
         // The lock is the CommonThreadState Class object, loaded by name once and cached; the
         // second null check inside it keeps one ThreadLocal from replacing another.
         synchronized (commonThreadStateClass != null ? commonThreadStateClass : (commonThreadStateClass = classForName("oracle.oc4j.common.CommonThreadState")))
         {
            if (m_externalThreads == null)
               m_externalThreads = new ThreadLocal();
         }
      }

      CommonThreadState derivedObject = (CommonThreadState)m_externalThreads.get();
      if (derivedObject == null)
      {
         derivedObject = newThreadState(t);
         m_externalThreads.set(derivedObject);
      }
      return derivedObject;
   }
   
   protected CommonThreadState newThreadState(Thread t)
   {
      return new CommonThreadState(t);
   }
   
   protected CommonThreadState(Thread t)
   {
      this.thread = t;
   }
   
   public void pushPasswordAuthentication(PasswordAuthentication pas)
   {
      _users.push(pas);
   }
   
   public PasswordAuthentication popPasswordAuthentication()  
   {
      // The bottom entry is never popped: with three entries the top is removed and returned, with
      // one it is returned and kept.
      if (_users.size() > 1)
         return (PasswordAuthentication)_users.pop();
      return (PasswordAuthentication)_users.peek();
   }
     
   public PasswordAuthentication getCurrentPasswordAuthentication()
   {
      return (PasswordAuthentication) _users.peek();
   }
   
   
   public Subject getPropagatedSubject()
   {
        // Maps the NO_SUBJECT sentinel back to null for callers.
        return (NO_SUBJECT == getRawPropagatedSubject()) ? null : getRawPropagatedSubject();
   }   
      

   /**
    * Returns the raw propagated Subject, which is NO_SUBJECT when a null
    * subject was set.
    */
   public Subject getRawPropagatedSubject()
   {
      return this.m_propagatedUserSubject;
   }
   
   public boolean isPropagatedSubjectMerged()
   {
      return this.m_clientSubjectMerged;
   }
   
   public void setPropagatedSubject(Subject s)
   {
      // Null is stored as NO_SUBJECT, so after any set the raw getter is non-null.
      this.m_propagatedUserSubject = ((null == s) ? NO_SUBJECT : s);
   }
   
   public void setPropagatedSubject(Subject s, boolean isMerged)
   {
      setPropagatedSubject( s );
      this.m_clientSubjectMerged = isMerged;
   }
   
    public Object setSystemContext()        {
        return null;
    }
    
    public void restoreContext(Object ctx)      
    {   
    }   
    
   public UserManager getContextUserManager() throws NamingException
   {
      return null;
   }
   
   public boolean isRemoteFatClient()
   {
      return true;
   }
   
   /**
    * Returns the user associated with the current thread.
    */
   public User getUser()
   {
      return getActiveUser();
   }
   
   public User getActiveUser()
   {
      return user;   
   }
   
   public void setActiveUser(User user)  
   {
      this.user = user;   
   }
   
   /**
    * Serves only as a factory for per-thread states; its own thread is null.
    */
   private static CommonThreadState m_examplar = new CommonThreadState(null);
   static Class commonThreadStateClass;
   
   static Class classForName(String s)
   {
      try
      {
         return Class.forName(s);
      }
      catch (ClassNotFoundException classnotfoundexception)
      {
         // A missing class surfaces as NoClassDefFoundError, with the ClassNotFoundException as
         // its cause.
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
      }
   }
}
