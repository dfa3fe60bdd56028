/*
 * Implements the client side of a request/reply protocol with a remote JMS server over a pair of
 * data streams. Each public operation builds an Op whose sendRequest writes a command code and
 * arguments to m_dout and whose getReply reads a status flag and an optional payload from m_dinp.
 * Subclasses supply execute, which decides how an Op is run and what happens on failure. A
 * connection must be registered exactly once, moving connectionState from CS_NEW to CS_REGISTERED,
 * before any other operation passes assertRegistered. Local maps and sets track consumers and
 * transacted sessions across calls.
 */
package com.dorbevel.server.jms;

import com.dorbevel.net.NetworkConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.TransactionRolledBackException;

abstract class JMSRemoteServer implements JMSCommands {
   /**
    * Starts at CS_NEW through the int default; only the registerConnection reply moves it to
    * CS_REGISTERED.
    */
   protected int connectionState;
   protected static final int CS_NEW = 0;
   protected static final int CS_REGISTERED = 1;
   protected static final int CS_CLOSED = 2;
   protected InetAddress m_addr;
   protected int m_port;
   protected String m_user;
   protected String m_pass;

   public String toString() {
      return new StringBuffer()
         .append("JMSRemoteServer[")
         .append(this.m_name)
         .append("]")
         .toString();
   }

   public abstract void closeConnection();

   public String getJMSProviderName() {
      return this.m_name;
   }

   /**
    * assertNew runs first, so a second registration on the same object is reported before anything
    * is written. The three ids are stored before the round trip, while connectionState changes
    * only once the server's reply flag has been accepted.
    */
   public synchronized void registerConnection(final String clientID, final String connID, final String user) throws JMSException {
      this.assertNew();
      this.m_clientID = clientID;
      this.m_connID = connID;
      this.m_cuser = user;
      this.execute(this.registerConnectionOp(clientID, connID, user));
      // Stats are recorded only after execute returns without throwing.
      this.m_jstats.state("clientID", this.m_clientID, true);
      this.m_jstats.state("connectionID", this.m_connID, true);
      this.m_jstats.state("currentUser", this.m_user, true);
   }

   /**
    * connID is written as given, while clientID and user pass through JMSUtils.fold first.
    */
   protected Op registerConnectionOp(final String clientID, final String connID, final String user) {
      Op op = new Op() {
         public String name() {
            return "registerConnection";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(1000);
            JMSRemoteServer.this.m_dout.writeUTF(JMSUtils.fold(clientID));
            JMSRemoteServer.this.m_dout.writeUTF(connID);
            JMSRemoteServer.this.m_dout.writeUTF(JMSUtils.fold(user));
         }

         public Object getReply() throws Throwable {
            JMSRemoteServer.this.processFlag(this);
            // This is the one shown place that lets later operations pass assertRegistered.
            JMSRemoteServer.this.connectionState = CS_REGISTERED;
            return null;
         }
      };
      return op;
   }

   /**
    * Returns the failure as a value instead of throwing it. A JMSException from execute is
    * returned directly, and pingInProgress is cleared in the finally block on every path. When
    * pingDone is set, no request is sent and null is returned.
    */
   public synchronized JMSException ping() {
      if (this.pingDone) {
         return null;
      } else {
         this.pingInProgress = true;

         JMSException result;
         try {
            result = (JMSException)this.execute(new Op() {
               public String name() {
                  return "ping";
               }

               public void sendRequest() throws Throwable {
                  // Unlike the other operations, the registration check runs inside the Op, so its
                  // failure surfaces through execute and is caught and returned below.
                  JMSRemoteServer.this.assertRegistered();
                  JMSRemoteServer.this.m_dout.writeInt(1001);
               }

               public Object getReply() throws Throwable {
                  JMSRemoteServer.this.processFlag(this);
                  return null;
               }
            });
         } catch (JMSException e) {
            return e;
         } finally {
            this.pingInProgress = false;
         }

         return result;
      }
   }

   public synchronized String getKnobs() throws JMSException {
      this.assertRegistered();
      return (String)this.execute(new Op() {
         public String name() {
            return "getKnobs";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(1003);
         }

         public Object getReply() throws Throwable {
            return JMSRemoteServer.this.getObject(this);
         }
      });
   }

   public synchronized String getStats() throws JMSException {
      this.assertRegistered();
      return (String)this.execute(new Op() {
         public String name() {
            return "getStats";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(1004);
         }

         public Object getReply() throws Throwable {
            return JMSRemoteServer.this.getObject(this);
         }
      });
   }

   /**
    * The reply payload is read through getObject, so null is returned when the server reports no
    * object.
    */
   public synchronized List getDestinations(final boolean forAPI) throws JMSException {
      this.assertRegistered();
      return (List)this.execute(new Op() {
         public String name() {
            return "getDestinations";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(2000);
            JMSRemoteServer.this.m_dout.writeBoolean(forAPI);
         }

         public Object getReply() throws Throwable {
            return JMSRemoteServer.this.getObject(this);
         }
      });
   }

   public synchronized List getDurables() throws JMSException {
      this.assertRegistered();
      return (List)this.execute(new Op() {
         public String name() {
            return "getDurables";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(2001);
         }

         public Object getReply() throws Throwable {
            return JMSRemoteServer.this.getObject(this);
         }
      });
   }

   public synchronized void createTemporary(final String dName, final boolean isQ, final int domain) throws JMSException {
      this.assertRegistered();
      this.execute(new Op() {
         public String name() {
            return "createTemporary";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(2002);
            JMSRemoteServer.this.m_dout.writeUTF(dName);
            JMSRemoteServer.this.m_dout.writeBoolean(isQ);
            JMSRemoteServer.this.m_dout.writeInt(domain);
         }

         public Object getReply() throws Throwable {
            JMSRemoteServer.this.processFlag(this);
            return null;
         }
      });
   }

   public synchronized void deleteTemporary(final String dName) throws JMSException {
      this.assertRegistered();
      this.execute(new Op() {
         public String name() {
            return "deleteTemporary";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(2003);
            JMSRemoteServer.this.m_dout.writeUTF(dName);
         }

         public Object getReply() throws Throwable {
            JMSRemoteServer.this.processFlag(this);
            return null;
         }
      });
   }

   /**
    * The same anonymous Op keeps commitAttempted and txnRollback as fields, so if execute calls
    * sendRequest again, the second call sees the first attempt and switches to a rollback.
    */
   public synchronized void commit(final SessionID sessionID) throws JMSException {
      this.assertRegistered();
      this.execute(new Op() {
         boolean commitAttempted;
         Op txnRollback;

         public String name() {
            return "commit";
         }

         public void sendRequest() throws Throwable {
            // A non-XA session marked bad, or a retried commit, is rolled back instead
            if (!sessionID.isXA() && (JMSRemoteServer.this.m_badSess.contains(sessionID) || this.commitAttempted) && this.txnRollback == null) {
               this.txnRollback = JMSRemoteServer.this.rollbackOp(sessionID);
            }

            // Set after the check, so the first send of a clean non-XA session goes out as a
            // normal commit.
            this.commitAttempted = true;
            if (this.txnRollback != null) {
               // The session is dropped from both tracking sets before the rollback is sent, so it
               // is no longer counted as open or bad whatever the rollback's result.
               JMSRemoteServer.this.m_sess.remove(sessionID);
               JMSRemoteServer.this.m_badSess.remove(sessionID);

               try {
                  this.txnRollback.sendRequest();
               } catch (Throwable ex) {
                  // A failure to send the rollback is only traced; getReply still reports the
                  // commit as rolled back.
                  JMSRemoteServer.s_traceLogger.throwing("doRollbackOnly", ex);
               }
            } else {
               JMSRemoteServer.this.m_dout.writeInt(3000);
               sessionID.writeTo(JMSRemoteServer.this.m_protocol, JMSRemoteServer.this.m_dout);
            }

         }

         // When a rollback replaced the commit, its reply is consumed from the stream first so the
         // next operation starts at a fresh reply. The caller then always gets
         // TransactionRolledBackException, even if the rollback succeeded.
         public Object getReply() throws Throwable {
            if (this.txnRollback != null) {
               try {
                  this.txnRollback.getReply();
               } catch (Throwable ex) {
                  JMSRemoteServer.s_traceLogger.throwing("doRollbackOnly", ex);
               }

               throw new TransactionRolledBackException(JMSMessages.getMessage("J2EE JMS-02405", this, sessionID));
            } else {
               JMSRemoteServer.this.processFlag(this);
               return null;
            }
         }
      });
   }

   /**
    * Local tracking for the session is cleared before the request, so it is gone even if the
    * rollback fails remotely.
    */
   public synchronized void rollback(SessionID sessionID) throws JMSException {
      this.assertRegistered();
      this.m_sess.remove(sessionID);
      this.m_badSess.remove(sessionID);
      this.execute(this.rollbackOp(sessionID));
   }

   /**
    * Shared by rollback and by commit, which sends it in place of a commit.
    */
   private Op rollbackOp(final SessionID sessionID) {
      Op op = new Op() {
         public String name() {
            return "rollback";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(3001);
            sessionID.writeTo(JMSRemoteServer.this.m_protocol, JMSRemoteServer.this.m_dout);
         }

         public Object getReply() throws Throwable {
            JMSRemoteServer.this.processFlag(this);
            return null;
         }
      };
      return op;
   }

   public synchronized void prepareX(final SessionID sessionID) throws JMSException {
      this.assertRegistered();
      this.execute(new Op() {
         public String name() {
            return "prepareX";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(3002);
            sessionID.writeTo(JMSRemoteServer.this.m_protocol, JMSRemoteServer.this.m_dout);
         }

         public Object getReply() throws Throwable {
            JMSRemoteServer.this.processFlag(this);
            return null;
         }
      });
   }

   public synchronized SessionID[] recoverX() throws JMSException {
      this.assertRegistered();
      return (SessionID[])this.execute(new Op() {
         public String name() {
            return "recoverX";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(3003);
         }

         public Object getReply() throws Throwable {
            return JMSRemoteServer.this.getObject(this);
         }
      });
   }

   /**
    * The server-assigned id from the reply becomes the key in m_cons. Any existing m_consMap entry
    * for that id is removed, so later sends use the id unchanged.
    */
   public synchronized int createConsumer(String dName, String name, String selector, boolean noLocal) throws JMSException {
      this.assertRegistered();
      Integer ret = (Integer)this.execute(this.createConsumerOp(dName, name, selector, noLocal));
      this.m_cons.put(ret, new Consumer(dName, name, selector, noLocal));
      this.m_consMap.remove(ret);
      return ret;
   }

   protected Op createConsumerOp(final String dName, final String name, final String selector, final boolean noLocal) {
      Op op = new Op() {
         public String name() {
            return "createConsumer";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(4000);
            JMSRemoteServer.this.m_dout.writeUTF(dName);
            JMSRemoteServer.this.m_dout.writeUTF(JMSUtils.fold(name));
            JMSRemoteServer.this.m_dout.writeUTF(JMSUtils.fold(selector));
            JMSRemoteServer.this.m_dout.writeBoolean(noLocal);
         }

         public Object getReply() throws Throwable {
            JMSRemoteServer.this.processFlag(this);
            // The new consumer id follows the status flag directly, with no presence boolean.
            return new Integer(JMSRemoteServer.this.m_dinp.readInt());
         }
      };
      return op;
   }

   public synchronized void closeConsumer(final int consID) throws JMSException {
      this.assertRegistered();
      this.execute(new Op() {
         public String name() {
            return "closeConsumer";
         }

         // When m_consMap maps consID to another id, that id goes on the wire instead. For
         // example, with 5 mapped to 9 the request carries 9, otherwise it carries 5.
         public void sendRequest() throws Throwable {
            Integer mapping = (Integer)JMSRemoteServer.this.m_consMap.get(new Integer(consID));
            int actualConsID = mapping == null ? consID : mapping.intValue();
            JMSRemoteServer.this.m_dout.writeInt(4001);
            JMSRemoteServer.this.m_dout.writeInt(actualConsID);
         }

         public Object getReply() throws Throwable {
            JMSRemoteServer.this.processFlag(this);
            return null;
         }
      });
      // Local entries are removed only after execute returns; if it throws, both maps keep the
      // consumer.
      Integer id = new Integer(consID);
      this.m_cons.remove(id);
      this.m_consMap.remove(id);
   }

   public synchronized void unsubscribe(final String name) throws JMSException {
      this.assertRegistered();
      this.execute(new Op() {
         public String name() {
            return "unsubscribe";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(4002);
            JMSRemoteServer.this.m_dout.writeUTF(name);
         }

         public Object getReply() throws Throwable {
            JMSRemoteServer.this.processFlag(this);
            return null;
         }
      });
   }

   public synchronized List listMessages(final String dName, final String name, final SessionID sessionID, final String selector) throws JMSException {
      this.assertRegistered();
      return (List)this.execute(new Op() {
         public String name() {
            return "listMessages";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(5000);
            JMSRemoteServer.this.m_dout.writeUTF(dName);
            JMSRemoteServer.this.m_dout.writeUTF(JMSUtils.fold(name));
            sessionID.writeTo(JMSRemoteServer.this.m_protocol, JMSRemoteServer.this.m_dout);
            JMSRemoteServer.this.m_dout.writeUTF(JMSUtils.fold(selector));
         }

         public Object getReply() throws Throwable {
            return JMSRemoteServer.this.getObject(this);
         }
      });
   }

   /**
    * Returns null when the reply's presence boolean is false.
    */
   public synchronized DorbevelMessage peekMessage(final String dName, final String name, final String msgID) throws JMSException {
      this.assertRegistered();
      return (DorbevelMessage)this.execute(new Op() {
         public String name() {
            return "peekMessage";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(5001);
            JMSRemoteServer.this.m_dout.writeUTF(dName);
            JMSRemoteServer.this.m_dout.writeUTF(JMSUtils.fold(name));
            JMSRemoteServer.this.m_dout.writeUTF(msgID);
         }

         public Object getReply() throws Throwable {
            return JMSRemoteServer.this.getMessage(this);
         }
      });
   }

   public synchronized void enqMessage(final String dName, final SessionID sessionID, final boolean keepState, final DorbevelMessage msg, final boolean isXA) throws JMSException {
      this.assertRegistered();
      this.execute(new Op() {
         public String name() {
            return "enqMessage";
         }

         public void sendRequest() throws Throwable {
            JMSRemoteServer.this.m_dout.writeInt(6000);
            JMSRemoteServer.this.m_dout.writeUTF(dName);
            sessionID.writeTo(JMSRemoteServer.this.m_protocol, JMSRemoteServer.this.m_dout);
            JMSRemoteServer.this.m_dout.writeBoolean(keepState);
            msg.writeTo(JMSRemoteServer.this.m_dout);
            JMSRemoteServer.this.m_dout.writeBoolean(isXA);
         }

         public Object getReply() throws Throwable {
            JMSRemoteServer.this.processFlag(this);
            return null;
         }
      });
      // Only a non-XA send with keepState adds the session to m_sess, and only after the server
      // accepted the message.
      if (keepState && !isXA) {
         this.m_sess.add(sessionID);
      }

   }

   /**
    * The consumer id is translated through m_consMap exactly as in closeConsumer. A false presence
    * boolean in the reply yields null.
    */
   public synchronized DorbevelMessage deqMessage(final int consID, final SessionID sessionID, final String txid, final boolean keepState, final boolean isXA) throws JMSException {
      this.assertRegistered();
      DorbevelMessage ret = (DorbevelMessage)this.execute(new Op() {
         public String name() {
            return "deqMessage";
         }

         public void sendRequest() throws Throwable {
            Integer mapping = (Integer)JMSRemoteServer.this.m_consMap.get(new Integer(consID));
            int actualConsID = mapping == null ? consID : mapping.intValue();
            JMSRemoteServer.this.m_dout.writeInt(6001);
            JMSRemoteServer.this.m_dout.writeInt(actualConsID);
            sessionID.writeTo(JMSRemoteServer.this.m_protocol, JMSRemoteServer.this.m_dout);
            JMSRemoteServer.this.m_dout.writeUTF(JMSUtils.fold(txid));
            JMSRemoteServer.this.m_dout.writeBoolean(keepState);
            JMSRemoteServer.this.m_dout.writeBoolean(isXA);
         }

         public Object getReply() throws Throwable {
            return JMSRemoteServer.this.getMessage(this);
         }
      });
      if (keepState && !isXA) {
         this.m_sess.add(sessionID);
      }

      return ret;
   }

   protected static JMSServerProxy getProxy() {
      return JMSServerProxy.getProxy();
   }

   // Reads the reply status: 1234 is success, 4321 carries a serialized remote JMSException
   protected void processFlag(Op op) throws Throwable {
      int status = this.m_dinp.readInt();
      if (status != 1234) {
         if (status == 4321) {
            JMSException remoteEx = (JMSException)JMSUtils.read(this.m_dinp);
            // The cause is set to a copy from JMSUtils.clone, taken before fillInStackTrace resets
            // the thrown exception's own trace to the local call site.
            JMSUtils.initCause(remoteEx, (Throwable)JMSUtils.clone(remoteEx));
            throw remoteEx.fillInStackTrace();
         }

         // Any status other than the two known values is reported as an IO-level error naming the
         // Op and the unexpected code.
         JMSUtils.toIOException(JMSMessages.getMessage("J2EE JMS-02404", this, op.name(), new Integer(status)));
      }

   }

   /**
    * Reply layout is status flag, then a boolean, then a JMSUtils-encoded object only when that
    * boolean is true.
    */
   private Object getObject(Op op) throws Throwable {
      this.processFlag(op);
      return this.m_dinp.readBoolean() ? JMSUtils.read(this.m_dinp) : null;
   }

   /**
    * Same layout as getObject, but the payload is decoded with DorbevelMessage.readMessage.
    */
   private Object getMessage(Op op) throws Throwable {
      this.processFlag(op);
      return this.m_dinp.readBoolean() ? DorbevelMessage.readMessage(this.m_dinp) : null;
   }

   protected abstract Object execute(Op op) throws JMSException;

   /**
    * Flushing after the Op has written all of its fields sends the request as a whole; without it
    * the server could wait on buffered bytes while getReply blocks.
    */
   protected void sendRequest(Op op) throws Throwable {
      op.sendRequest();
      this.m_dout.flush();
   }

   protected Object readResponse(Op op) throws Throwable {
      return op.getReply();
   }

   /**
    * Reports through JMSUtils.toJMSException when registration has already happened or the
    * connection is in any state other than CS_NEW.
    */
   private void assertNew() throws JMSException {
      if (this.connectionState != CS_NEW) {
         JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-02400", this));
      }

   }

   private void assertRegistered() throws JMSException {
      if (this.connectionState != CS_REGISTERED) {
         JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-02401", this));
      }

   }

   private void readCheck(String what, int val) throws Throwable {
      this.readCheck(what, val, 0);
   }

   /**
    * Reads one int from the server and compares it with val.
    */
   private void readCheck(String what, int val, int base) throws Throwable {
      int ret = this.m_dinp.readInt();
      if (ret != val) {
         JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-02402", this, what, new Integer(3), new Integer(3)));
      }

   }

   /**
    * Handshake header: protocol code, then major version 1, then minor version 0. readProtocol
    * checks the server's answer in the same order.
    */
   protected void sendProtocol(int protocol) throws Throwable {
      this.m_dout.writeInt(protocol);
      this.m_dout.writeInt(1);
      this.m_dout.writeInt(0);
      this.m_dout.flush();
   }

   protected void readProtocol(int protocol) throws Throwable {
      this.readCheck("OC4J JMS protocol", protocol, -559038737);
      this.readCheck("JMS major version", 1);
      this.readCheck("JMS minor version", 0);
   }

   /**
    * Both credentials go through JMSUtils.fold before writing, and the flush sends them at once so
    * readLogin can wait for the answer.
    */
   protected void sendLogin(String user, String pass) throws Throwable {
      this.m_dout.writeUTF(JMSUtils.fold(user));
      this.m_dout.writeUTF(JMSUtils.fold(pass));
      this.m_dout.flush();
   }

   /**
    * The server answers with a single int; any value other than the expected constant is reported
    * as a security failure for this user.
    */
   protected void readLogin(String user) throws Throwable {
      int ok = this.m_dinp.readInt();
      if (ok != -1161901314) {
         JMSUtils.toJMSSecurityException(JMSMessages.getMessage("J2EE JMS-02403", this, user));
      }

   }

   protected String m_connID = null;
   protected String m_clientID = null;
   protected String m_cuser = null;
   protected NetworkConnection m_conn = null;
   protected String m_name = null;
   protected DummyStats m_jstats;
   protected DataInputStream m_dinp = null;
   protected DataOutputStream m_dout = null;
   protected boolean pingDone;
   protected boolean pingInProgress;
   /**
    * Passed to every SessionID.writeTo call, so it shapes how session ids are encoded on the wire.
    */
   protected int m_protocol = -559038734;
   /**
    * Keyed by the Integer consumer id returned from the server, holding the creation arguments as
    * a Consumer.
    */
   protected final Map m_cons = new HashMap();
   /**
    * Maps a consumer id used by callers to the id actually sent in closeConsumer and deqMessage.
    */
   protected final Map m_consMap = new HashMap();
   /**
    * Non-XA sessions that enqueued or dequeued with keepState; commit and rollback remove them.
    */
   protected final Set m_sess = new HashSet();
   /**
    * Non-XA sessions in this set have their next commit turned into a rollback.
    */
   protected final Set m_badSess = new HashSet();
   protected static final JMSTraceLogger s_traceLogger;

   static Class class$com$dorbevel$server$jms$JMSRemoteServer;

   static {
      // The Class object is resolved once by name and cached in the static field, and the trace
      // logger is bound to this class.
      s_traceLogger = new JMSTraceLogger(class$com$dorbevel$server$jms$JMSRemoteServer == null ? (class$com$dorbevel$server$jms$JMSRemoteServer = class$("com.dorbevel.server.jms.JMSRemoteServer")) : class$com$dorbevel$server$jms$JMSRemoteServer);
   }

   /**
    * A missing class becomes a NoClassDefFoundError carrying the original ClassNotFoundException
    * as its cause.
    */
   static Class class$(String x0) {
      try {
         return Class.forName(x0);
      } catch (ClassNotFoundException ex) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
      }
   }

   /**
    * One request/reply exchange: sendRequest writes to m_dout, getReply reads from m_dinp, and
    * name labels the exchange in error messages.
    */
   protected abstract static class Op {
      public abstract String name();

      public abstract void sendRequest() throws Throwable;

      public abstract Object getReply() throws Throwable;
   }

   /**
    * Immutable record of the arguments a consumer was created with, kept in m_cons.
    */
   protected static final class Consumer {
      private final String m_dName;
      private final String m_name;
      private final String m_selector;
      private final boolean m_noLocal;

      Consumer(String dName, String name, String selector, boolean noLocal) {
         this.m_dName = dName;
         this.m_name = name;
         this.m_selector = selector;
         this.m_noLocal = noLocal;
      }

      String getDestination() {
         return this.m_dName;
      }

      String getName() {
         return this.m_name;
      }

      String getSelector() {
         return this.m_selector;
      }

      boolean getNoLocal() {
         return this.m_noLocal;
      }
   }
}
