/*
 * Builds a catalog of named server settings as OC4JProperty objects, each made at class load from
 * a name, a default string, the matching JVM system property (null when unset), a value type, a
 * category and a flag, and registers them in one static Hashtable keyed by name. Instances are
 * ordinary Properties maps whose setProperty and putAll also push keys and values into that shared
 * table, updating known entries in place or adding String entries. Static helpers look entries up
 * by name or category, replace entries while mirroring them into system properties, and attach
 * listeners, which works only for names already in the table.
 */
package com.dorbevel.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Abstract, so only subclasses are instantiated. The String-to-String map each object inherits
 * from Properties is per instance, while the catalog lives in static state shared by every
 * instance of every subclass. Each constant field below reads System.getProperty once, when the
 * class initializes, so a system property set later does not change the argument its constructor
 * received. The literal "null" used as a default is a four-letter string, not a Java null. Only
 * setProperty and the putAll(Properties) overloads feed the catalog; the inherited put stores into
 * this map alone.
 */
public abstract class OC4JProperties extends Properties {
   /**
    * oracle.j2ee.filter.on.dispatch
    *  This property changes both classpaths and servlet context information provided
    *   in <request-dispatch> to the to the target.
    * true - turn on the feature (this is the default)
    * false - turn off the feature
    */

   protected final static OC4JProperty ORACLE_J2EE_FILTER_ON_DISPATCH =
      new OC4JProperty("oracle.j2ee.filter.on.dispatch","true",System.getProperty("oracle.j2ee.filter.on.dispatch"),"Boolean","HTTP",true);
   

   /**
    * oracle.j2ee.dont.use.memory.archive
    *  Set this property to true when jar files are larger than 1 megabyte
    * true - turn on the feature (this is the default)
    * false - turn off the feature
    */
   protected final static OC4JProperty ORACLE_J2EE_DONT_USE_MEMORY_ARCHIVE =
      new OC4JProperty("oracle.j2ee.dont.use.memory.archive","true",System.getProperty("oracle.j2ee.dont.use.memory.archive"),"Boolean","OC4JRuntime",false);

   /**
    * oracle.j2ee.http.socket.timeout
    * HTTP socket timeout. Configure in millisecods.
    * 15000 - default
    */
   protected final static OC4JProperty ORACLE_J2EE_HTTP_SOCKET_TIMEOUT =
      new OC4JProperty("oracle.j2ee.http.socket.timeout","15000",System.getProperty("oracle.j2ee.http.socket.timeout"),"Int","HTTP",false);

   /**
    * oracle.j2ee.http.socket.linger
    * socket.setLingerTime( value )
    * null - default
    */
   protected final static OC4JProperty ORACLE_J2EE_HTTP_SOCKET_LINGER =
      new OC4JProperty("oracle.j2ee.http.socket.linger","null",System.getProperty("oracle.j2ee.http.socket.linger"),"Int","HTTP",false);

   /**
    * http.request.debug
    * print http request
    * false - default
    */
   protected final static OC4JProperty HTTP_REQUEST_DEBUG =
      new OC4JProperty("http.request.debug","false",System.getProperty("http.request.debug"),"Boolean","HTTP",false);

   /**
    * oracle.oc4j.ajp.packet.size
    * AJP packet size
    * 8192 - default
    */
   protected final static OC4JProperty ORACLE_OC4J_AJP_PACKET_SIZE =
      new OC4JProperty("oracle.oc4j.ajp.packet.size","8192",System.getProperty("oracle.oc4j.ajp.packet.size"),"Int","HTTP",true);

   /**
    * ajp.io.debug
    * print ajp io
    * false - default
    */
   protected final static OC4JProperty AJP_IO_DEBUG =
      new OC4JProperty("ajp.io.debug","false",System.getProperty("ajp.io.debug"),"Boolean","HTTP",false);

   /**
    * ajp.tcpnodelay
    * used by AJP Connector to disable Nagle Algorithm
    * true - default
    */
   protected final static OC4JProperty AJP_TCPNODELAY =
      new OC4JProperty("ajp.tcpnodelay","true",System.getProperty("ajp.tcpnodelay"),"Boolean","HTTP",true);

   /**
    * ajp.keepalive
    * used by AJP Connector to set SO_KEEPALIVE
    * false - default
    */
   protected final static OC4JProperty AJP_KEEPALIVE =
      new OC4JProperty("ajp.keepalive","false",System.getProperty("ajp.keepalive"),"Boolean","HTTP",true);

   /**
    * ajp.sotimeout
    * used by AJP Connector to set SO_TIMEOUT
    * 0 - default
    */
   protected final static OC4JProperty AJP_SOTIMEOUT =
      new OC4JProperty("ajp.sotimeout","0",System.getProperty("ajp.sotimeout"),"Int","HTTP",true);

   /**
    * ajp.use.unparsed.uri
    * use unparsed URI or modified URI
    * true - default
    */
   protected final static OC4JProperty AJP_USE_UNPARSED_URI =
      new OC4JProperty("ajp.use.unparsed.uri","true",System.getProperty("ajp.use.unparsed.uri"),"Boolean","HTTP",true);

   /**
    * ajp.use.virgin.uri
    * use request.Request.unparsedURI or request.Request.requestURI values
    * true - default
    */
   protected final static OC4JProperty AJP_USE_VIRGIN_URI =
      new OC4JProperty("ajp.use.virgin.uri","true",System.getProperty("ajp.use.virgin.uri"),"Boolean","HTTP",true);

   /**
    * ajp.debug
    * debug ajp communication
    * false - default
    */
   protected final static OC4JProperty AJP_DEBUG =
      new OC4JProperty("ajp.debug","false",System.getProperty("ajp.debug"),"Boolean","HTTP",false);

   /**
    * ajp.connection.listener.state
    * Initial state of the listener for AJP connections.
    * undefined - default
    * enabled - enabled
    * disabled - disabled
    */
   protected final static OC4JProperty AJP_CONNECTION_LISTENER_STATE =
      new OC4JProperty("ajp.connection.listener.state","undefined",System.getProperty("ajp.connection.listener.state"),"String","HTTP",false);

   /**
    * oracle.ajptunnel.debug
    * debug ajp tunnel communication
    * false - default
    */
   protected final static OC4JProperty ORACLE_AJPTUNNEL_DEBUG =
      new OC4JProperty("oracle.ajptunnel.debug","false",System.getProperty("oracle.ajptunnel.debug"),"Boolean","HTTP",false);

   /**
    * http.cluster.debug
    * debug cluster
    * false - default
    */
   protected final static OC4JProperty HTTP_CLUSTER_DEBUG =
      new OC4JProperty("http.cluster.debug","false",System.getProperty("http.cluster.debug"),"Boolean","HTTP",false);

   /**
    * oc4j.cluster.startupTimeout
    * Sets cluster startup timeout
    * 4000 - default
    */
   protected final static OC4JProperty OC4J_CLUSTER_STARTUPTIMEOUT =
      new OC4JProperty("oc4j.cluster.startupTimeout","4000",System.getProperty("oc4j.cluster.startupTimeout"),"Int","HTTP",true);

   /**
    * http.server.header.version
    * include version info in server header 
    * false - default
    */
   protected final static OC4JProperty HTTP_SERVER_HEADER_VERSION =
      new OC4JProperty("http.server.header.version","false",System.getProperty("http.server.header.version"),"Boolean","HTTP",true);

   /**
    * http.method.trace.allow
    * allow TRACE method support
    * false - default
    */
   protected final static OC4JProperty HTTP_METHOD_TRACE_ALLOW =
      new OC4JProperty("http.method.trace.allow","false",System.getProperty("http.method.trace.allow"),"Boolean","HTTP",true);

   /**
    * http.file.dont.collapse
    * determine whether to collapse path or not
    * false - default
    */
   protected final static OC4JProperty HTTP_FILE_DONT_COLLAPSE =
      new OC4JProperty("http.file.dont.collapse","false",System.getProperty("http.file.dont.collapse"),"Boolean","HTTP",true);

   /**
    * http.session.debug
    * false - default
    */
   protected final static OC4JProperty HTTP_SESSION_DEBUG =
      new OC4JProperty("http.session.debug","false",System.getProperty("http.session.debug"),"Boolean","HTTP",false);

   /**
    * oc4j.developer.useCTSPathInfo
    * access CTS resources without trailing /
    * true - default
    */
   protected final static OC4JProperty OC4J_DEVELOPER_USECTSPATHINFO =
      new OC4JProperty("oc4j.developer.useCTSPathInfo","true",System.getProperty("oc4j.developer.useCTSPathInfo"),"Boolean","HTTP",true);

   static {
      // Static fields and static blocks run in textual order during class initialization, so this
      // block sees the field already constructed; a block placed above its field would read null.
      // The marking is set on the one shared instance, so it is already present when the
      // registration block below stores that same object.
      OC4J_DEVELOPER_USECTSPATHINFO.setInternal(true);
   }

   /**
    * oracle.authorization.share
    * property to enable or disable processing of highest common security weight
    * false - default
    */
   protected final static OC4JProperty ORACLE_AUTHORIZATION_SHARE =
      new OC4JProperty("oracle.authorization.share","false",System.getProperty("oracle.authorization.share"),"Boolean","HTTP",true);

   /**
    * http.single.threaded
    * determines whether to use single threaded request parser
    * false - default
    */
   protected final static OC4JProperty HTTP_SINGLE_THREADED =
      new OC4JProperty("http.single.threaded","false",System.getProperty("http.single.threaded"),"Boolean","HTTP",true);

   /**
    * http.handler.cache
    * determines how big to build the cache of filename mappings
    * 200 - default
    */
   protected final static OC4JProperty HTTP_HANDLER_CACHE =
      new OC4JProperty("http.handler.cache","200",System.getProperty("http.handler.cache"),"Int","HTTP",true);

   /**
    * http.servletdispatcher.cache
    * determines how big to build the cache of filename mappings
    * 200 - default
    */
   protected final static OC4JProperty HTTP_SERVLETDISPATCHER_CACHE =
      new OC4JProperty("http.servletdispatcher.cache","200",System.getProperty("http.servletdispatcher.cache"),"Int","HTTP",true);

   /**
    * http.error.debug
    * show full exceptions in browser
    * false - default
    */
   protected final static OC4JProperty HTTP_ERROR_DEBUG =
      new OC4JProperty("http.error.debug","false",System.getProperty("http.error.debug"),"Boolean","HTTP",false);

   /**
    * http.send.etag
    * pass ETag header with response
    * false - default
    */
   protected final static OC4JProperty HTTP_SEND_ETAG =
      new OC4JProperty("http.send.etag","false",System.getProperty("http.send.etag"),"Boolean","HTTP",true);

   /**
    * debug.corruptbinary
    * writes data with extra byte
    * false - default
    */
   protected final static OC4JProperty DEBUG_CORRUPTBINARY = 
      new OC4JProperty("debug.corruptbinary","false",System.getProperty("debug.corruptbinary"),"Boolean","HTTP",true);

   static {
      // Marks debug.corruptbinary internal on the same object that is later registered by name, so
      // a caller fetching it through getOC4JProperty or listing the "HTTP" category receives the
      // marked instance.
      DEBUG_CORRUPTBINARY.setInternal(true);
   }

   /**
    * jsp.reuse.tags
    * reuse custom tags
    * true - default
    */
   protected final static OC4JProperty JSP_REUSE_TAGS = 
      new OC4JProperty("jsp.reuse.tags","true",System.getProperty("jsp.reuse.tags"),"Boolean","HTTP",true);

   /**
    * tag.library.loading.debug
    * print various info  
    * false - default
    */
   protected final static OC4JProperty TAG_LIBRARY_LOADING_DEBUG = 
      new OC4JProperty("tag.library.loading.debug","false",System.getProperty("tag.library.loading.debug"),"Boolean","HTTP",false);

   /**
    * http.server.header
    * set custom HTTP response header
    * null - default
    */
   protected final static OC4JProperty HTTP_SERVER_HEADER = 
      new OC4JProperty("http.server.header","null",System.getProperty("http.server.header"),"String","HTTP",true);

   static {
      // Internal marking for http.server.header, whose default is the string "null"; its
      // system-property argument is a real null whenever no -Dhttp.server.header option was given
      // at launch.
      HTTP_SERVER_HEADER.setInternal(true);
   }

   /**
    * oc4j.breakpoint.requestURI
    * used dynamically to determine conditional breakpoint on HTTP requests
    * null - default
    */
   protected final static OC4JProperty OC4J_BREAKPOINT_REQUESTURI = 
      new OC4JProperty("oc4j.breakpoint.requestURI","null",System.getProperty("oc4j.breakpoint.requestURI"),"String","HTTP",true);

   static {
      // The request-URI breakpoint entry gets both markings; it and the query-string breakpoint
      // entry below are the only entries in this class marked both internal and deprecated.
      OC4J_BREAKPOINT_REQUESTURI.setInternal(true);
      // Deprecated as well as internal, yet still registered in the catalog below, so lookups by
      // name keep returning it.
      OC4J_BREAKPOINT_REQUESTURI.setDeprecated(true); 
   }

   /**
    * oc4j.breakpoint.queryString
    * used dynamically to determine conditional breakpoint on HTTP requests
    * null - default
    */
   protected final static OC4JProperty OC4J_BREAKPOINT_QUERYSTRING = 
      new OC4JProperty("oc4j.breakpoint.queryString","null",System.getProperty("oc4j.breakpoint.queryString"),"String","HTTP",true);

   static {
      // Same pairing as the request-URI breakpoint: internal here, deprecated on the next line,
      // both applied before the object is registered.
      OC4J_BREAKPOINT_QUERYSTRING.setInternal(true);
      // A deprecated entry stays in the catalog; neither getProperties nor getOC4JProperty filters
      // out deprecated or internal entries, since the category listing checks only the category
      // string.
      OC4J_BREAKPOINT_QUERYSTRING.setDeprecated(true); 
   }

   /**
    * oc4j.secure.scheme
    * use this name in constructing secure urls like https
    * https - default
    */
   protected final static OC4JProperty OC4J_SECURE_SCHEME = 
      new OC4JProperty("oc4j.secure.scheme","https",System.getProperty("oc4j.secure.scheme"),"String","HTTP",true);

   /**
    * debug.http.contentLength
    * verbose logging of content length
    * false - default
    */
   protected final static OC4JProperty DEBUG_HTTP_CONTENTLENGTH = 
      new OC4JProperty("debug.http.contentLength","false",System.getProperty("debug.http.contentLength"),"Boolean","HTTP",false);

   /**
    * http.redirect.debug
    * prints redirection info and `request object
    * false - default
    */
   protected final static OC4JProperty HTTP_REDIRECT_DEBUG = 
      new OC4JProperty("http.redirect.debug","false",System.getProperty("http.redirect.debug"),"Boolean","HTTP",false);

   /**
    * oc4j.cookie.overridePath
    * overrides cookie path used by http.NCookie
    * null - default
    */
   protected final static OC4JProperty OC4J_COOKIE_OVERRIDEPATH = 
      new OC4JProperty("oc4j.cookie.overridePath","null",System.getProperty("oc4j.cookie.overridePath"),"String","HTTP",true);

   /**
    * http.singlethreaded.maxsize
    * determines max number of bytes to buffer when collecting http headers
    * 8192 - default
    */
   protected final static OC4JProperty HTTP_SINGLETHREADED_MAXSIZE = 
      new OC4JProperty("http.singlethreaded.maxsize","8192",System.getProperty("http.singlethreaded.maxsize"),"Int","HTTP",true);

   /**
    * native.user
    * used by http.auth.NativeCredentials to specify user name
    * null - default
    */
   protected final static OC4JProperty NATIVE_USER = 
      new OC4JProperty("native.user","null",System.getProperty("native.user"),"String","HTTP",true);

   /**
    * oc4j.cluster.islandid.classic
    * determine the naming scheme for cluster 
    * false - default
    */
   protected final static OC4JProperty OC4J_CLUSTER_ISLANDID_CLASSIC = 
      new OC4JProperty("oc4j.cluster.islandid.classic","false",System.getProperty("oc4j.cluster.islandid.classic"),"Boolean","HTTP",true);

   static {
      // Deprecated but not internal; the only other entry with that combination in this class is
      // USE_JAAS.
      OC4J_CLUSTER_ISLANDID_CLASSIC.setDeprecated(true);
   }

   /**
    * island
    * specifies island name for cluster
    * null - default
    */
   protected final static OC4JProperty ISLAND = 
      new OC4JProperty("island","null",System.getProperty("island"),"String","HTTP",true);

   static {
      // The island entry is internal; its default is the string "null" and its category is "HTTP",
      // so getProperties("HTTP") lists it together with the connector settings.
      ISLAND.setInternal(true);
   }

   /**
    * mcastport
    * port for cluster island
    * null - default
    */
   protected final static OC4JProperty MCASTPORT = 
      new OC4JProperty("mcastport","null",System.getProperty("mcastport"),"String","HTTP",true);

   /**
    * mcasthost
    * host for cluster island
    * null - default
    */
   protected final static OC4JProperty MCASTHOST = 
      new OC4JProperty("mcasthost","null",System.getProperty("mcasthost"),"String","HTTP",true);

   /**
    * multicast.debug
    * debug cluster island
    * false - default
    */
   protected final static OC4JProperty MULTICAST_DEBUG = 
      new OC4JProperty("multicast.debug","false",System.getProperty("multicast.debug"),"Boolean","HTTP",false);

   /**
    * oc4j.multicast.bindInterface
    * determined which interface to bind to, if any
    * null - default
    */
   protected final static OC4JProperty OC4J_MULTICAST_BINDINTERFACE = 
      new OC4JProperty("oc4j.multicast.bindInterface","null",System.getProperty("oc4j.multicast.bindInterface"),"String","HTTP",true);

   /**
    * http.virtualdirectory.debug
    * debug virtual directory path resolver
    * false - default
   */
   protected final static OC4JProperty HTTP_VIRTUALDIRECTORY_DEBUG = 
      new OC4JProperty("http.virtualdirectory.debug","false",System.getProperty("http.virtualdirectory.debug"),"Boolean","HTTP",false);

   /**
    * cache.control.attribute
    * turns on or off Meta tag HTTP-EQUIV="Pragma" CONTENT="no-cache"
    * false - otherwize this tag will be added
    */
   protected final static OC4JProperty CACHE_CONTROL_ATTRIBUTE = 
      new OC4JProperty("cache.control.attribute","false",System.getProperty("cache.control.attribute"),"Boolean","HTTP",true);

   /**
    * http.tunnel.path
    * path to soapRouter.wsif
    * null - default
    */
   protected final static OC4JProperty HTTP_TUNNEL_PATH = 
      new OC4JProperty("http.tunnel.path","null",System.getProperty("http.tunnel.path"),"String","HTTP",true);

   /**
    * http.proxyHost
    * proxy host
    * null - default
    */
   protected final static OC4JProperty HTTP_PROXYHOST = 
      new OC4JProperty("http.proxyHost","null",System.getProperty("http.proxyHost"),"String","HTTP",true);

   /**
    * tunneling.shortcut
    * Call ejbs directly - don't use tunnel files
    * false - default
    */
   protected final static OC4JProperty TUNNELING_SHORTCUT = 
      new OC4JProperty("tunneling.shortcut","false",System.getProperty("tunneling.shortcut"),"Boolean","HTTP",true);

   /**
    * OPMN
    * checks for opmn env
    * false - default
    */
   protected final static OC4JProperty OPMN = 
      new OC4JProperty("OPMN","false",System.getProperty("OPMN"),"Boolean","Server",false);

   static {
      // OPMN is the first "Server"-category entry in textual order and is marked internal; its
      // value comes from a system property literally named OPMN, as the constructor call shows.
      OPMN.setInternal(true);
   }

   /**
    * FORCE_CHECK_FOR_UPDATES
    * cts functionality is expected
    * false - default
    */
   protected final static OC4JProperty FORCE_CHECK_FOR_UPDATES = 
      new OC4JProperty("FORCE_CHECK_FOR_UPDATES","false",System.getProperty("FORCE_CHECK_FOR_UPDATES"),"Boolean","Server",false);

   static {
      // Internal marking for FORCE_CHECK_FOR_UPDATES, a Boolean "Server" entry whose last
      // constructor argument is false, unlike the checkForUpdates entry further down, which passes
      // true.
      FORCE_CHECK_FOR_UPDATES.setInternal(true);
   }

   /**
    * ejb.assert
    * enables assert function call inside EJBException for enterprise beans
    * false - default
    */
   protected final static OC4JProperty EJB_ASSERT = 
      new OC4JProperty("ejb.assert","false",System.getProperty("ejb.assert"),"Boolean","Server",true);

   /**
    * KeepDeployedFiles
    * Don't delete deployed files even if marked for deletion
    * false - default
    */
   protected final static OC4JProperty KEEPDEPLOYEDFILES = 
      new OC4JProperty("KeepDeployedFiles","false",System.getProperty("KeepDeployedFiles"),"Boolean","OC4JRuntime",true);

   static {
      // KeepDeployedFiles is an "OC4JRuntime" entry with default "false"; this block only adds the
      // internal marking before registration.
      KEEPDEPLOYEDFILES.setInternal(true);
   }

   /**
    * oc4j.jmx.security.proxy.off
    * disables security using proxy mbean server
    * false - default
    */
   protected final static OC4JProperty OC4J_JMX_SECURITY_PROXY_OFF = 
      new OC4JProperty("oc4j.jmx.security.proxy.off","false",System.getProperty("oc4j.jmx.security.proxy.off"),"Boolean","JMX",true);

   /**
    * oc4j.jmx.debug
    * debug jmx subsystem
    * false - default
    */
   protected final static OC4JProperty OC4J_JMX_DEBUG = 
      new OC4JProperty("oc4j.jmx.debug","false",System.getProperty("oc4j.jmx.debug"),"Boolean","JMX",false);

   /**
    * oracle.oc4j.jmx.internal.connection.protocol
    * 
    * RMIS_RMI - default
    */
   protected final static OC4JProperty ORACLE_OC4J_JMX_INTERNAL_CONNECTION_PROTOCOL = 
      new OC4JProperty("oracle.oc4j.jmx.internal.connection.protocol","RMIS_RMI",System.getProperty("oracle.oc4j.jmx.internal.connection.protocol"),"String","JMX",false);

   /**
    * oracle.j2ee.container.name
    * unique container identification
    * null - default
    */
   protected final static OC4JProperty ORACLE_J2EE_CONTAINER_NAME = 
      new OC4JProperty("oracle.j2ee.container.name","null",System.getProperty("oracle.j2ee.container.name"),"String","OC4JRuntime",true);

   /**
    * build.compiler.inProcess
    * 
    * false - default
    */
   protected final static OC4JProperty BUILD_COMPILER_INPROCESS = 
      new OC4JProperty("build.compiler.inProcess","false",System.getProperty("build.compiler.inProcess"),"Boolean","Compiler",true);

   /**
    * build.debug
    * 
    * false - default
    */
   protected final static OC4JProperty BUILD_DEBUG = 
      new OC4JProperty("build.debug","false",System.getProperty("build.debug"),"Boolean","Compiler",false);

   /**
    * build.compiler
    * 
    * javac - default
    */
   protected final static OC4JProperty BUILD_COMPILER = 
      new OC4JProperty("build.compiler","javac",System.getProperty("build.compiler"),"String","Compiler",false);

   /**
    * build.compiler.dir
    * 
    * null - default
    */
   protected final static OC4JProperty BUILD_COMPILER_DIR = 
      new OC4JProperty("build.compiler.dir","null",System.getProperty("build.compiler.dir"),"String","Compiler",true);

   /**
    * build.compiler.encoding
    * 
    * null - default
    */
   protected final static OC4JProperty BUILD_COMPILER_ENCODING = 
      new OC4JProperty("build.compiler.encoding","null",System.getProperty("build.compiler.encoding"),"String","Compiler",true);

   /**
    * build.compiler.options
    * 
    * -J-Xmx1024m -encoding UTF8 - default
    */
   protected final static OC4JProperty BUILD_COMPILER_OPTIONS = 
      new OC4JProperty("build.compiler.options","-J-Xmx1024m -encoding UTF8",System.getProperty("build.compiler.options"),"String","Compiler",true);

   /**
    * DoNotReGenerateWrapperCode
    * 
    * false- default
    */
   protected final static OC4JProperty DONOTREGENERATEWRAPPERCODE = 
      new OC4JProperty("DoNotReGenerateWrapperCode","false",System.getProperty("DoNotReGenerateWrapperCode"),"Boolean","Compiler",true);

   static {
      // The wrapper-code "Compiler" entries get their internal markings one by one in their own
      // blocks, each placed directly after its field so that the field is already initialized when
      // the block runs.
      DONOTREGENERATEWRAPPERCODE.setInternal(true);
   }

   /**
    * build.profile
    * 
    * false - default
    */
   protected final static OC4JProperty BUILD_PROFILE = 
      new OC4JProperty("build.profile","false",System.getProperty("build.profile"),"Boolean","Compiler",true);

   /**
    * LazyBinaries
    * 
    * true - default
    */
   protected final static OC4JProperty LAZYBINARIES = 
      new OC4JProperty("LazyBinaries","true",System.getProperty("LazyBinaries"),"Boolean","Compiler",true);

   static {
      // LazyBinaries defaults to "true", unlike the neighbouring wrapper-code flags, which default
      // to "false"; this block only marks it internal.
      LAZYBINARIES.setInternal(true);
   }

   /**
    * KeepWrapperCode
    * 
    * false - default
    */
   protected final static OC4JProperty KEEPWRAPPERCODE = 
      new OC4JProperty("KeepWrapperCode","false",System.getProperty("KeepWrapperCode"),"Boolean","Compiler",true);

   static {
      // KeepWrapperCode, a Boolean "Compiler" entry defaulting to "false", is marked internal
      // before it is stored by name.
      KEEPWRAPPERCODE.setInternal(true);
   }

   /**
    * WrapperCodeDir
    * 
    * null- default
    */
   protected final static OC4JProperty WRAPPERCODEDIR = 
      new OC4JProperty("WrapperCodeDir","null",System.getProperty("WrapperCodeDir"),"String","Compiler",true);

   static {
      // WrapperCodeDir is typed "String" with default "null"; the internal marking is the last
      // change made to it before registration.
      WRAPPERCODEDIR.setInternal(true);
   }

   /**
    * jdbc.debug
    * 
    * false - default
    */
   protected final static OC4JProperty JDBC_DEBUG = 
      new OC4JProperty("jdbc.debug","false",System.getProperty("jdbc.debug"),"Boolean","DB",false);

   /**
    * transaction.debug
    * 
    * false - default
    */
   protected final static OC4JProperty TRANSACTION_DEBUG = 
      new OC4JProperty("transaction.debug","false",System.getProperty("transaction.debug"),"Boolean","DB",false);

   /**
    * debugBatch
    * 
    * false - default
    */
   protected final static OC4JProperty DEBUGBATCH = 
      new OC4JProperty("debugBatch","false",System.getProperty("debugBatch"),"Boolean","DB",false);

   /**
    * cacheManager.debug
    * 
    * false - default
    */
   protected final static OC4JProperty CACHEMANAGER_DEBUG = 
      new OC4JProperty("cacheManager.debug","false",System.getProperty("cacheManager.debug"),"Boolean","EJB",false);

   /**
    * cacheManager.debug.level
    * 
    * 1 - default
    */
   protected final static OC4JProperty CACHEMANAGER_DEBUG_LEVEL = 
      new OC4JProperty("cacheManager.debug.level","1",System.getProperty("cacheManager.debug.level"),"Int","EJB",true);

   /**
    * cacheManager.clearing.min
    * 
    * 60000 - default
    */
   protected final static OC4JProperty CACHEMANAGER_CLEARING_MIN = 
      new OC4JProperty("cacheManager.clearing.min","60000",System.getProperty("cacheManager.clearing.min"),"Int","EJB",true);

   /**
    * DBEntityDebug
    * 
    * false - default
    */
   protected final static OC4JProperty DBENTITYDEBUG = 
      new OC4JProperty("DBEntityDebug","false",System.getProperty("DBEntityDebug"),"Boolean","EJB",false);

   /**
    * DBEntityHomeDebug
    * 
    * false - default
    */
   protected final static OC4JProperty DBENTITYHOMEDEBUG = 
      new OC4JProperty("DBEntityHomeDebug","false",System.getProperty("DBEntityHomeDebug"),"Boolean","EJB",false);

   /**
    * DBEntityObjectDebug
    * 
    * false - default
    */
   protected final static OC4JProperty DBENTITYOBJECTDEBUG = 
      new OC4JProperty("DBEntityObjectDebug","false",System.getProperty("DBEntityObjectDebug"),"Boolean","EJB",false);

   /**
    * ws.debug
    * 
    * false - default
    */
   protected final static OC4JProperty WS_DEBUG = 
      new OC4JProperty("ws.debug","false",System.getProperty("ws.debug"),"Boolean","Compiler",false);

   /**
    * ejbdeploy.batch
    * 
    * true - default
    */
   protected final static OC4JProperty EJBDEPLOY_BATCH = 
      new OC4JProperty("ejbdeploy.batch","true",System.getProperty("ejbdeploy.batch"),"Boolean","EJB",true);

   /**
    * ejbdeploy.singlethread
    * 
    * false - default
    */
   protected final static OC4JProperty EJBDEPLOY_SINGLETHREAD = 
      new OC4JProperty("ejbdeploy.singlethread","false",System.getProperty("ejbdeploy.singlethread"),"Boolean","EJB",true);

   /**
    * oracle.arraylist.deepCopy
    * 
    * true - default
    */
   protected final static OC4JProperty ORACLE_ARRAYLIST_DEEPCOPY = 
      new OC4JProperty("oracle.arraylist.deepCopy","true",System.getProperty("oracle.arraylist.deepCopy"),"Boolean","EJB",true);

   /**
    * oracle.vector.deepCopy
    * 
    * true - default
    */
   protected final static OC4JProperty ORACLE_VECTOR_DEEPCOPY = 
      new OC4JProperty("oracle.vector.deepCopy","true",System.getProperty("oracle.vector.deepCopy"),"Boolean","EJB",true);

   /**
    * ejb.sfsb.init.id
    * 
    * null - default
    */
   protected final static OC4JProperty EJB_SFSB_INIT_ID = 
      new OC4JProperty("ejb.sfsb.init.id","null",System.getProperty("ejb.sfsb.init.id"),"String","EJB",true);

   static {
      // The ejb.sfsb.init.id entry ("EJB" category, "String" type, default "null") is marked
      // internal; ejb.sfsb.init.id is also the key it is registered under.
      EJB_SFSB_INIT_ID.setInternal(true);
   }

   /**
    * iiop.debug
    * 
    * false - default
    */
   protected final static OC4JProperty IIOP_DEBUG = 
      new OC4JProperty("iiop.debug","false",System.getProperty("iiop.debug"),"Boolean","EJB",false);

   /**
    * KeepIIOPCode
    * 
    * false - default
    */
   protected final static OC4JProperty KEEPIIOPCODE = 
      new OC4JProperty("KeepIIOPCode","false",System.getProperty("KeepIIOPCode"),"Boolean","EJB",true);

   /**
    * GenerateIIOP
    * 
    * false - default
    */
   protected final static OC4JProperty GENERATEIIOP = 
      new OC4JProperty("GenerateIIOP","false",System.getProperty("GenerateIIOP"),"Boolean","EJB",true);

   /**
    * iiop.verbose
    * 
    * false - default
    */
   protected final static OC4JProperty IIOP_VERBOSE = 
      new OC4JProperty("iiop.verbose","false",System.getProperty("iiop.verbose"),"Boolean","EJB",true);

   /**
    * DebugIIOPWrapperCode
    * 
    * false - default
    */
   protected final static OC4JProperty DEBUGIIOPWRAPPERCODE = 
      new OC4JProperty("DebugIIOPWrapperCode","false",System.getProperty("DebugIIOPWrapperCode"),"Boolean","EJB",false);

   /**
    * ejbql.trace
    * 
    * false - default
    */
   protected final static OC4JProperty EJBQL_TRACE = 
      new OC4JProperty("ejbql.trace","false",System.getProperty("ejbql.trace"),"Boolean","EJB",false);

   /**
    * DefineColumnType
    * 
    * false - default
    */
   protected final static OC4JProperty DEFINECOLUMNTYPE = 
      new OC4JProperty("DefineColumnType","false",System.getProperty("DefineColumnType"),"Boolean","EJB",true);

   /**
    * disable.ejbql
    * 
    * false - default
    */
   protected final static OC4JProperty DISABLE_EJBQL = 
      new OC4JProperty("disable.ejbql","false",System.getProperty("disable.ejbql"),"Boolean","EJB",true);

   /**
    * ejb3
    * 
    * false - default
    */
   protected final static OC4JProperty EJB3 = 
      new OC4JProperty("ejb3","false",System.getProperty("ejb3"),"Boolean","EJB",true);

   /**
    * associateUsingThirdTable
    * 
    * false - default
    */
   protected final static OC4JProperty ASSOCIATEUSINGTHIRDTABLE = 
      new OC4JProperty("associateUsingThirdTable","false",System.getProperty("associateUsingThirdTable"),"Boolean","EJB",true);

   /**
    * oc4j.tools.jar.path
    * 
    * null - default
    */
   protected final static OC4JProperty OC4J_TOOLS_JAR_PATH = 
      new OC4JProperty("oc4j.tools.jar.path","null",System.getProperty("oc4j.tools.jar.path"),"String","OC4JRuntime",true);

   /**
    * oracle.j2ee.home
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_J2EE_HOME = 
      new OC4JProperty("oracle.j2ee.home","null",System.getProperty("oracle.j2ee.home"),"String","OC4JRuntime",true);

   /**
    * j2ee.home.dir
    * 
    * null - default
    */
   protected final static OC4JProperty J2EE_HOME_DIR = 
      new OC4JProperty("j2ee.home.dir","null",System.getProperty("j2ee.home.dir"),"String","OC4JRuntime",true);

   /**
    * oracle.ons.oraclehome
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_ONS_ORACLEHOME = 
      new OC4JProperty("oracle.ons.oraclehome","null",System.getProperty("oracle.ons.oraclehome"),"String","OC4JRuntime",true);

   /**
    * oracle.home
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_HOME = 
      new OC4JProperty("oracle.home","null",System.getProperty("oracle.home"),"String","OC4JRuntime",true);

   /**
    * oracle.oc4j.localhome
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_OC4J_LOCALHOME = 
      new OC4JProperty("oracle.oc4j.localhome","null",System.getProperty("oracle.oc4j.localhome"),"String","OC4JRuntime",true);

   /**
    * ejbql.debug.PMDeployerImpl
    * 
    * false - default
    */
   protected final static OC4JProperty EJBQL_DEBUG_PMDEPLOYERIMPL = 
      new OC4JProperty("ejbql.debug.PMDeployerImpl","false",System.getProperty("ejbql.debug.PMDeployerImpl"),"Boolean","EJB",false);

   /**
    * ejbql.debug.PMDeployerImplGetNames
    * 
    * false - default
    */
   protected final static OC4JProperty EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES = 
      new OC4JProperty("ejbql.debug.PMDeployerImplGetNames","false",System.getProperty("ejbql.debug.PMDeployerImplGetNames"),"Boolean","EJB",false);

   /**
    * ejbql.debug.SQLGenerator
    * 
    * false - default
    */
   protected final static OC4JProperty EJBQL_DEBUG_SQLGENERATOR = 
      new OC4JProperty("ejbql.debug.SQLGenerator","false",System.getProperty("ejbql.debug.SQLGenerator"),"Boolean","EJB",false);

   /**
    * ejbql.debug.SQLGenerator.inout
    * 
    * false - default
    */
   protected final static OC4JProperty EJBQL_DEBUG_SQLGENERATOR_INOUT = 
      new OC4JProperty("ejbql.debug.SQLGenerator.inout","false",System.getProperty("ejbql.debug.SQLGenerator.inout"),"Boolean","EJB",false);

   /**
    * ejbql.debug.PersistenceDescriptor
    * 
    * false - default
    */
   protected final static OC4JProperty EJBQL_DEBUG_PERSISTENCEDESCRIPTOR = 
      new OC4JProperty("ejbql.debug.PersistenceDescriptor","false",System.getProperty("ejbql.debug.PersistenceDescriptor"),"Boolean","EJB",false);

   /**
    * ejb.debug.state
    * 
    * false - default
    */
   protected final static OC4JProperty EJB_DEBUG_STATE = 
      new OC4JProperty("ejb.debug.state","false",System.getProperty("ejb.debug.state"),"Boolean","EJB",false);

   /**
    * jms.debug
    * 
    * false - default
    */
   protected final static OC4JProperty JMS_DEBUG = 
      new OC4JProperty("jms.debug","false",System.getProperty("jms.debug"),"Boolean","JMS",false);

   /**
    * port.jms
    * 
    * null - default
    */
   protected final static OC4JProperty PORT_JMS = 
      new OC4JProperty("port.jms","null",System.getProperty("port.jms"),"Int","JMS",true);

   /**
    * oracle.oc4j.security.jacc
    * 
    * false - default
    */
   protected final static OC4JProperty ORACLE_OC4J_SECURITY_JACC = 
      new OC4JProperty("oracle.oc4j.security.jacc","false",System.getProperty("oracle.oc4j.security.jacc"),"Boolean","Security",true);

   /**
    * ssl.provider
    * 
    * com.sun.net.ssl.internal.ssl.Provider - default
    */
   protected final static OC4JProperty SSL_PROVIDER = 
      new OC4JProperty("ssl.provider","com.sun.net.ssl.internal.ssl.Provider",System.getProperty("ssl.provider"),"String","Security",true);

   /**
    * checkForUpdates
    * 
    * null - default
    */
   protected final static OC4JProperty CHECKFORUPDATES = 
      new OC4JProperty("checkForUpdates","null",System.getProperty("checkForUpdates"),"String","Server",true);

   static {
      // Despite the similar key, this is a separate entry from FORCE_CHECK_FOR_UPDATES: it is
      // typed "String" rather than "Boolean" and passes true rather than false as the last
      // argument; both are marked internal.
      CHECKFORUPDATES.setInternal(true);
   }

   /**
    * FORCE_AUTO_DEPLOYMENT
    * 
    * false - default
    */
   protected final static OC4JProperty FORCE_AUTO_DEPLOYMENT = 
      new OC4JProperty("FORCE_AUTO_DEPLOYMENT","false",System.getProperty("FORCE_AUTO_DEPLOYMENT"),"Boolean","Server",true);

   static {
      // FORCE_AUTO_DEPLOYMENT, a Boolean "Server" entry, is marked internal; Hashtable keys match
      // case-sensitively, so a lookup for force_auto_deployment finds nothing.
      FORCE_AUTO_DEPLOYMENT.setInternal(true);
   }

   /**
    * ejb.cluster.debug
    * 
    * false - default
    */
   protected final static OC4JProperty EJB_CLUSTER_DEBUG = 
      new OC4JProperty("ejb.cluster.debug","false",System.getProperty("ejb.cluster.debug"),"Boolean","EJB",false);

   /**
    * SQLLog
    * 
    * false - default
    */
   protected final static OC4JProperty SQLLOG = 
      new OC4JProperty("SQLLog","false",System.getProperty("SQLLog"),"Boolean","Server",true);

   /**
    * oneToOneJoin
    * 
    * false - default
    */
   protected final static OC4JProperty ONETOONEJOIN = 
      new OC4JProperty("oneToOneJoin","false",System.getProperty("oneToOneJoin"),"Boolean","Server",true);

   static {
      // The catalog is keyed by the string given to the constructor, "oneToOneJoin", not by the
      // field name ONETOONEJOIN; this block marks that entry internal.
      ONETOONEJOIN.setInternal(true);
   }

   /**
    * jca.connection.debug
    * 
    * false - default
    */
   protected final static OC4JProperty JCA_CONNECTION_DEBUG = 
      new OC4JProperty("jca.connection.debug","false",System.getProperty("jca.connection.debug"),"Boolean","JCA",false);

   /**
    * USE_JAAS
    * 
    * false - default
    */
   protected final static OC4JProperty USE_JAAS = 
      new OC4JProperty("USE_JAAS","false",System.getProperty("USE_JAAS"),"Boolean","EJB",true);

   static {
      // USE_JAAS is deprecated but not internal; it is typed "Boolean" in category "EJB" and is
      // registered and returned by lookups like any other entry.
      USE_JAAS.setDeprecated(true);
   }

   /**
    * subject.propagation
    * 
    * true - default
    */
   protected final static OC4JProperty SUBJECT_PROPAGATION = 
      new OC4JProperty("subject.propagation","true",System.getProperty("subject.propagation"),"String","Security",true);

   /**
    * lookupOnDemand
    * 
    * false - default
    */
   protected final static OC4JProperty LOOKUPONDEMAND = 
      new OC4JProperty("lookupOnDemand","false",System.getProperty("lookupOnDemand"),"Boolean","EJB",true);

   /**
    * ApplicationServerDebug
    * 
    * false - default
    */
   protected final static OC4JProperty APPLICATIONSERVERDEBUG = 
      new OC4JProperty("ApplicationServerDebug","false",System.getProperty("ApplicationServerDebug"),"Boolean","Server",false);

   /**
    * NativeJDBCDebug
    * 
    * false - default
    */
   protected final static OC4JProperty NATIVEJDBCDEBUG = 
      new OC4JProperty("NativeJDBCDebug","false",System.getProperty("NativeJDBCDebug"),"Boolean","DB",true);

   /**
    * oracle.ias.jcache
    * 
    * false - default
    */
   protected final static OC4JProperty ORACLE_IAS_JCACHE = 
      new OC4JProperty("oracle.ias.jcache","false",System.getProperty("oracle.ias.jcache"),"Boolean","Server",true);

   /**
    * oracle.oc4j.jacc.repository
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_OC4J_JACC_REPOSITORY = 
      new OC4JProperty("oracle.oc4j.jacc.repository","null",System.getProperty("oracle.oc4j.jacc.repository"),"String","Server",true);

   /**
    * oracle.oc4j.jacc.provider.jar
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_OC4J_JACC_PROVIDER_JAR = 
      new OC4JProperty("oracle.oc4j.jacc.provider.jar","null",System.getProperty("oracle.oc4j.jacc.provider.jar"),"String","Server",true);

   /**
    * oracle.skiphooks
    * 
    * false - default
    */
   protected final static OC4JProperty ORACLE_SKIPHOOKS = 
      new OC4JProperty("oracle.skiphooks","false",System.getProperty("oracle.skiphooks"),"Boolean","Server",true);

   static {
      // oracle.skiphooks is marked internal once, during class initialization; nothing in this
      // class calls setInternal with false.
      ORACLE_SKIPHOOKS.setInternal(true);
   }

   /**
    * oracle.oc4j.security.level
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_OC4J_SECURITY_LEVEL = 
      new OC4JProperty("oracle.oc4j.security.level","null",System.getProperty("oracle.oc4j.security.level"),"String","Security",true);

   /**
    * oracle.oc4j.security.manager.printing
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_OC4J_SECURITY_MANAGER_PRINTING = 
      new OC4JProperty("oracle.oc4j.security.manager.printing","null",System.getProperty("oracle.oc4j.security.manager.printing"),"String","Security",true);

   /**
    * oracle.oc4j.security.manager.printing.file
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_OC4J_SECURITY_MANAGER_PRINTING_FILE = 
      new OC4JProperty("oracle.oc4j.security.manager.printing.file","null",System.getProperty("oracle.oc4j.security.manager.printing.file"),"String","Security",true);

   /**
    * oracle.dms.sensors
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_DMS_SENSORS = 
      new OC4JProperty("oracle.dms.sensors","null",System.getProperty("oracle.dms.sensors"),"String","Server",true);

   /**
    * oracle.dms.console.DMSConsole
    * 
    * oracle.dms.instrument.DMSConsole - default
    */
   protected final static OC4JProperty ORACLE_DMS_CONSOLE_DMSCONSOLE = 
      new OC4JProperty("oracle.dms.console.DMSConsole","oracle.dms.instrument.DMSConsole",System.getProperty("oracle.dms.console.DMSConsole"),"String","Server",true);

   /**
    * oracle.dms.transtrace.ecidenabled
    * 
    * false - default
    */
   protected final static OC4JProperty ORACLE_DMS_TRANSTRACE_ECIDENABLED = 
      new OC4JProperty("oracle.dms.transtrace.ecidenabled","false",System.getProperty("oracle.dms.transtrace.ecidenabled"),"Boolean","Server",true);

   /**
    * initialBeanSize
    * 
    * 2 - default
    */
   protected final static OC4JProperty INITIALBEANSIZE = 
      new OC4JProperty("initialBeanSize","2",System.getProperty("initialBeanSize"),"Int","Server",true);

   /**
    * oracle.opmn.routingid
    * 
    * default - default
    */
   protected final static OC4JProperty ORACLE_OPMN_ROUTINGID = 
      new OC4JProperty("oracle.opmn.routingid","default",System.getProperty("oracle.opmn.routingid"),"String","Server",true);

   /**
    * oracle.oc4j.instancename
    * 
    * ? - default
    */
   protected final static OC4JProperty ORACLE_OC4J_INSTANCENAME = 
      new OC4JProperty("oracle.oc4j.instancename","?",System.getProperty("oracle.oc4j.instancename"),"String","Server",true);

   static {
      // The instance-name entry defaults to the one-character string "?", as do the island-name
      // and ONS uid entries below, and is marked internal like them.
      ORACLE_OC4J_INSTANCENAME.setInternal(true);
   }

   /**
    * oracle.oc4j.groupname
    * 
    * OC4J - default
    */
   protected final static OC4JProperty ORACLE_OC4J_GROUPNAME = 
      new OC4JProperty("oracle.oc4j.groupname","OC4J",System.getProperty("oracle.oc4j.groupname"),"String","Server",true);

   static {
      // The group-name entry defaults to "OC4J" and is internal; as a "Server" entry it is listed
      // by getProperties("Server").
      ORACLE_OC4J_GROUPNAME.setInternal(true);
   }

   /**
    * oracle.oc4j.islandname
    * 
    * ? - default
    */
   protected final static OC4JProperty ORACLE_OC4J_ISLANDNAME = 
      new OC4JProperty("oracle.oc4j.islandname","?",System.getProperty("oracle.oc4j.islandname"),"String","Server",true);

   static {
      // Island name, default "?", internal; it is a different catalog entry from the earlier
      // "island" key, because the keys differ.
      ORACLE_OC4J_ISLANDNAME.setInternal(true);
   }

   /**
    * oracle.ons.uid
    * 
    * ? - default
    */
   protected final static OC4JProperty ORACLE_ONS_UID = 
      new OC4JProperty("oracle.ons.uid","?",System.getProperty("oracle.ons.uid"),"String","Server",true);

   static {
      // ONS uid, default "?", internal; it closes the run of four consecutive internal entries
      // that begins with the instance name.
      ORACLE_ONS_UID.setInternal(true);
   }

   /**
    * opmnPingInterval
    * 
    * 30 - default
    */
   protected final static OC4JProperty OPMNPINGINTERVAL = 
      new OC4JProperty("opmnPingInterval","30",System.getProperty("opmnPingInterval"),"Int","Server",true);

   /**
    * oracle.ons.indexid
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_ONS_INDEXID = 
      new OC4JProperty("oracle.ons.indexid","null",System.getProperty("oracle.ons.indexid"),"String","Server",true);

   /**
    * oracle.ons.clustername
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_ONS_CLUSTERNAME = 
      new OC4JProperty("oracle.ons.clustername","null",System.getProperty("oracle.ons.clustername"),"String","Server",true);

   /**
    * oracle.ons.instancename
    * 
    * null - default
    */
   protected final static OC4JProperty ORACLE_ONS_INSTANCENAME = 
      new OC4JProperty("oracle.ons.instancename","null",System.getProperty("oracle.ons.instancename"),"String","Server",true);

   /**
    * findByPrimaryKey.noLazyLoading
    * 
    * false - default
    */
   protected final static OC4JProperty FINDBYPRIMARYKEY_NOLAZYLOADING = 
      new OC4JProperty("findByPrimaryKey.noLazyLoading","false",System.getProperty("findByPrimaryKey.noLazyLoading"),"Boolean","Server",true);

   /**
    * customFinderMethod.noLazyLoading
    * 
    * false - default
    */
   protected final static OC4JProperty CUSTOMFINDERMETHOD_NOLAZYLOADING = 
      new OC4JProperty("customFinderMethod.noLazyLoading","false",System.getProperty("customFinderMethod.noLazyLoading"),"Boolean","Server",true);

   /**
    * ejb.debug.verbose
    * 
    * false - default
    */
   protected final static OC4JProperty EJB_DEBUG_VERBOSE = 
      new OC4JProperty("ejb.debug.verbose","false",System.getProperty("ejb.debug.verbose"),"Boolean","EJB",true);

   /**
    * AllowZeroInPK
    * 
    * true - default
    */
   protected final static OC4JProperty ALLOWZEROINPK = 
      new OC4JProperty("AllowZeroInPK","true",System.getProperty("AllowZeroInPK"),"Boolean","Server",true);

   /**
    * oracle.aurora.jem.scheduling.threads
    * 
    * false - default
    */
   protected final static OC4JProperty ORACLE_AURORA_JEM_SCHEDULING_THREADS = 
      new OC4JProperty("oracle.aurora.jem.scheduling.threads","false",System.getProperty("oracle.aurora.jem.scheduling.threads"),"Boolean","Server",true);

   /**
    * oc4j.userThreads
    * 
    * false - default
    */
   protected final static OC4JProperty OC4J_USERTHREADS = 
      new OC4JProperty("oc4j.userThreads","false",System.getProperty("oc4j.userThreads"),"Boolean","Server",true);

   /**
    * oc4j.developer.lazySecureRandomCreation
    * 
    * false - default
    */
   protected final static OC4JProperty OC4J_DEVELOPER_LAZYSECURERANDOMCREATION = 
      new OC4JProperty("oc4j.developer.lazySecureRandomCreation","false",System.getProperty("oc4j.developer.lazySecureRandomCreation"),"Boolean","Server",true);

   /**
    * oracle.cts.useCtsFlags
    * 
    * false - default
    */
   protected final static OC4JProperty ORACLE_CTS_USECTSFLAGS = 
      new OC4JProperty("oracle.cts.useCtsFlags","false",System.getProperty("oracle.cts.useCtsFlags"),"Boolean","Server",true);

   static {
      // oracle.cts.useCtsFlags is an internal Boolean "Server" entry defaulting to "false"; its
      // system-property value was read once into the constructor call.
      ORACLE_CTS_USECTSFLAGS.setInternal(true);
   }

   /**
    * fatal.error.exit
    * 
    * false - default
    */
   protected final static OC4JProperty FATAL_ERROR_EXIT = 
      new OC4JProperty("fatal.error.exit","false",System.getProperty("fatal.error.exit"),"Boolean","Server",true);

   /**
    * thread.monitor.debug
    * 
    * false - default
    */
   protected final static OC4JProperty THREAD_MONITOR_DEBUG = 
      new OC4JProperty("thread.monitor.debug","false",System.getProperty("thread.monitor.debug"),"Boolean","Server",false);

   /**
    * force.redeployment
    * 
    * false - default
    */
   protected final static OC4JProperty FORCE_REDEPLOYMENT = 
      new OC4JProperty("force.redeployment","false",System.getProperty("force.redeployment"),"Boolean","Server",true);

   /**
    * rmi.alt.marshall.debug
    * 
    * false - default
    */
   protected final static OC4JProperty RMI_ALT_MARSHALL_DEBUG = 
      new OC4JProperty("rmi.alt.marshall.debug","false",System.getProperty("rmi.alt.marshall.debug"),"Boolean","RMI",false);

   /**
    * rmi.alt.marshall
    * 
    * true - default
    */
   protected final static OC4JProperty RMI_ALT_MARSHALL = 
      new OC4JProperty("rmi.alt.marshall","true",System.getProperty("rmi.alt.marshall"),"Boolean","RMI",true);

   /**
    * rmi.verbose
    * 
    * false - default
    */
   protected final static OC4JProperty RMI_VERBOSE = 
      new OC4JProperty("rmi.verbose","false",System.getProperty("rmi.verbose"),"Boolean","RMI",false);

   /**
    * rmi.debug
    * 
    * false - default
    */
   protected final static OC4JProperty RMI_DEBUG = 
      new OC4JProperty("rmi.debug","false",System.getProperty("rmi.debug"),"Boolean","RMI",false);

   /**
    * rmi.disablePropagation
    * 
    * false - default
    */
   protected final static OC4JProperty RMI_DISABLEPROPAGATION = 
      new OC4JProperty("rmi.disablePropagation","false",System.getProperty("rmi.disablePropagation"),"Boolean","RMI",true);

   /**
    * rmi.client.connection.timeout
    * 
    * 0 - default
    */
   protected final static OC4JProperty RMI_CLIENT_CONNECTION_TIMEOUT = 
      new OC4JProperty("rmi.client.connection.timeout","0",System.getProperty("rmi.client.connection.timeout"),"Int","RMI",true);

   /**
    * port.rmi
    * 
    * null - default
    */
   protected final static OC4JProperty PORT_RMI = 
      new OC4JProperty("port.rmi","null",System.getProperty("port.rmi"),"Int","RMI",true);

   /**
    * port.rmis
    * 
    * null - default
    */
   protected final static OC4JProperty PORT_RMIS = 
      new OC4JProperty("port.rmis","null",System.getProperty("port.rmis"),"Int","RMI",true);

   /**
    * keyexch.bitlen
    * 
    * null - default
    */
   protected final static OC4JProperty KEYEXCH_BITLEN = 
      new OC4JProperty("keyexch.bitlen","null",System.getProperty("keyexch.bitlen"),"Int","Security",true);

   /**
    * encryption.alg
    * 
    * null - default
    */
   protected final static OC4JProperty ENCRYPTION_ALG = 
      new OC4JProperty("encryption.alg","null",System.getProperty("encryption.alg"),"String","Security",true);

   /**
    * opmn.query.debug
    * 
    * false - default
    */
   protected final static OC4JProperty OPMN_QUERY_DEBUG = 
      new OC4JProperty("opmn.query.debug","false",System.getProperty("opmn.query.debug"),"Boolean","Server",false);

   /**
    * container.profile
    * 
    * false - default
    */
   protected final static OC4JProperty CONTAINER_PROFILE = 
      new OC4JProperty("container.profile","false",System.getProperty("container.profile"),"Boolean","Server",false);

   /**
    * AssociateUserToThread
    * 
    * false - default
    */
   protected final static OC4JProperty ASSOCIATEUSERTOTHREAD = 
      new OC4JProperty("AssociateUserToThread","false",System.getProperty("AssociateUserToThread"),"Boolean","Server",true);

   /**
    * PolicyParserDebug
    * 
    * false - default
    */
   protected final static OC4JProperty POLICYPARSERDEBUG = 
      new OC4JProperty("PolicyParserDebug","false",System.getProperty("PolicyParserDebug"),"Boolean","Security",true);

   static {
      // PolicyParserDebug is marked internal; its category is "Security" and its last argument is
      // true, whereas many other debug switches in this class pass false.
      POLICYPARSERDEBUG.setInternal(true);
   }

   /**
    * oracle.oc4j.security.usedoprivileged
    * 
    * false - default
    */
   protected final static OC4JProperty ORACLE_OC4J_SECURITY_USEDOPRIVILEGED = 
      new OC4JProperty("oracle.oc4j.security.usedoprivileged","false",System.getProperty("oracle.oc4j.security.usedoprivileged"),"Boolean","Security",true);

   static {
      // Internal marking for oracle.oc4j.security.usedoprivileged, a Boolean "Security" entry
      // whose default string is "false".
      ORACLE_OC4J_SECURITY_USEDOPRIVILEGED.setInternal(true);
   }

   /**
    * oracle.oc4j.security.usermanager.mixed
    * 
    * false - default
    */
   protected final static OC4JProperty ORACLE_OC4J_SECURITY_USERMANAGER_MIXED = 
      new OC4JProperty("oracle.oc4j.security.usermanager.mixed","false",System.getProperty("oracle.oc4j.security.usermanager.mixed"),"Boolean","Security",true);

   /**
    * port.iiop
    * 
    * null - default
    */
   protected final static OC4JProperty PORT_IIOP = 
      new OC4JProperty("port.iiop","null",System.getProperty("port.iiop"),"Int","IIOP",true);

   /**
    * port.iiop1
    * 
    * null - default
    */
   protected final static OC4JProperty PORT_IIOP1 = 
      new OC4JProperty("port.iiop1","null",System.getProperty("port.iiop1"),"Int","IIOP",true);

   /**
    * port.iiop2
    * 
    * null - default
    */
   protected final static OC4JProperty PORT_IIOP2 = 
      new OC4JProperty("port.iiop2","null",System.getProperty("port.iiop2"),"Int","IIOP",true);

   /**
    * iiop.runtime.debug
    * 
    * false - default
    */
   protected final static OC4JProperty IIOP_RUNTIME_DEBUG = 
      new OC4JProperty("iiop.runtime.debug","false",System.getProperty("iiop.runtime.debug"),"Boolean","IIOP",false);

   /**
    * INTEROP_HANDLES
    * 
    * false - default
    */
   protected final static OC4JProperty INTEROP_HANDLES = 
      new OC4JProperty("INTEROP_HANDLES","false",System.getProperty("INTEROP_HANDLES"),"Boolean","IIOP",true);

   static {
      // INTEROP_HANDLES, an "IIOP" entry, is marked internal; it is typed Boolean, as are
      // iiop.runtime.debug and connection.factory.debug, while the other IIOP entries are "Int" or
      // "String".
      INTEROP_HANDLES.setInternal(true);
   }

   /**
    * connection.factory.debug
    * 
    * false - default
    */
   protected final static OC4JProperty CONNECTION_FACTORY_DEBUG = 
      new OC4JProperty("connection.factory.debug","false",System.getProperty("connection.factory.debug"),"Boolean","IIOP",false);

   /**
    * ejb_sec_properties_location
    * 
    * null - default
    */
   protected final static OC4JProperty EJB_SEC_PROPERTIES_LOCATION = 
      new OC4JProperty("ejb_sec_properties_location","null",System.getProperty("ejb_sec_properties_location"),"String","IIOP",false);

   /**
    * security.realm
    * 
    * default - default
    */
   protected final static OC4JProperty SECURITY_REALM = 
      new OC4JProperty("security.realm","default",System.getProperty("security.realm"),"String","IIOP",true);

   /**
    * com.oracle.client.keyStore
    * 
    * clientKeyStore - default
    */
   protected final static OC4JProperty COM_ORACLE_CLIENT_KEYSTORE = 
      new OC4JProperty("com.oracle.client.keyStore","clientKeyStore",System.getProperty("com.oracle.client.keyStore"),"String","IIOP",true);

   /**
    * oc4j.iiop.keyStoreLoc
    * 
    * null - default
    */
   protected final static OC4JProperty OC4J_IIOP_KEYSTORELOC = 
      new OC4JProperty("oc4j.iiop.keyStoreLoc","null",System.getProperty("oc4j.iiop.keyStoreLoc"),"String","IIOP",true);

   /**
    * oc4j.iiop.keyStorePass
    * 
    * null - default
    */
   protected final static OC4JProperty OC4J_IIOP_KEYSTOREPASS = 
      new OC4JProperty("oc4j.iiop.keyStorePass","null",System.getProperty("oc4j.iiop.keyStorePass"),"String","IIOP",true);

   /**
    * oc4j.iiop.trustStoreLoc
    * 
    * null - default
    */
   protected final static OC4JProperty OC4J_IIOP_TRUSTSTORELOC = 
      new OC4JProperty("oc4j.iiop.trustStoreLoc","null",System.getProperty("oc4j.iiop.trustStoreLoc"),"String","IIOP",true);

   /**
    * oc4j.iiop.trustStorePass
    * 
    * null - default
    */
   protected final static OC4JProperty OC4J_IIOP_TRUSTSTOREPASS = 
      new OC4JProperty("oc4j.iiop.trustStorePass","null",System.getProperty("oc4j.iiop.trustStorePass"),"String","IIOP",true);

   /**
    * oc4j.iiop.enable.clientauth
    * 
    * null - default
    */
   protected final static OC4JProperty OC4J_IIOP_ENABLE_CLIENTAUTH = 
      new OC4JProperty("oc4j.iiop.enable.clientauth","null",System.getProperty("oc4j.iiop.enable.clientauth"),"String","IIOP",true);

   /**
    * out.usage
    * 
    * false - default
    */
   protected final static OC4JProperty OUT_USAGE = 
      new OC4JProperty("out.usage","false",System.getProperty("out.usage"),"Boolean","Server",true);

   /**
    * trace.contains.directory
    * 
    * false - default
    */
   protected final static OC4JProperty TRACE_CONTAINS_DIRECTORY = 
      new OC4JProperty("trace.contains.directory","false",System.getProperty("trace.contains.directory"),"Boolean","Server",true);

   /**
    * cluster.debug
    * 
    * false - default
    */
   protected final static OC4JProperty CLUSTER_DEBUG = 
      new OC4JProperty("cluster.debug","false",System.getProperty("cluster.debug"),"Boolean","Server",true);

   /**
    * xml.validate
    * 
    * false - default
    */
   protected final static OC4JProperty XML_VALIDATE = 
      new OC4JProperty("xml.validate","false",System.getProperty("xml.validate"),"Boolean","Server",true);

   /**
    * xml.rewrite
    * 
    * false - default
    */
   protected final static OC4JProperty XML_REWRITE = 
      new OC4JProperty("xml.rewrite","false",System.getProperty("xml.rewrite"),"Boolean","Server",true);

   /**
    * poll.files
    * 
    * true - default
    */
   protected final static OC4JProperty POLL_FILES = 
      new OC4JProperty("poll.files","true",System.getProperty("poll.files"),"Boolean","Server",true);

   /**
    * zip.debug
    * 
    * false - default
    */
   protected final static OC4JProperty ZIP_DEBUG = 
      new OC4JProperty("zip.debug","false",System.getProperty("zip.debug"),"Boolean","Server",false);

   /**
    * container.service.interval
    * 
    * 300 - default
    */
   protected final static OC4JProperty CONTAINER_SERVICE_INTERVAL = 
      new OC4JProperty("container.service.interval","300",System.getProperty("container.service.interval"),"Long","Services",false);

   /**
    * container.service.debug
    * 
    * false - default
    */
   protected final static OC4JProperty CONTAINER_SERVICE_DEBUG = 
      new OC4JProperty("container.service.debug","false",System.getProperty("container.service.debug"),"Boolean","Services",false);

   /**
    * container.service.manager.debug
    * 
    * false - default
    */
   protected final static OC4JProperty CONTAINER_SERVICE_MANAGER_DEBUG = 
      new OC4JProperty("container.service.manager.debug","false",System.getProperty("container.service.manager.debug"),"Boolean","Services",false);

   /**
    * timer.service.debug
    * 
    * false - default
    */
   protected final static OC4JProperty TIMER_SERVICE_DEBUG = 
      new OC4JProperty("timer.service.debug","false",System.getProperty("timer.service.debug"),"Boolean","Services",false);

   /**
    * cluster.thread.priority
    * 
    * 5 - default
    */
   protected final static OC4JProperty CLUSTER_THREAD_PRIORITY = 
      new OC4JProperty("cluster.thread.priority","5",System.getProperty("cluster.thread.priority"),"Int","Server",true);

   /**
    * cluster.failover.delay
    * 
    * 0 - default
    */
   protected final static OC4JProperty CLUSTER_FAILOVER_DELAY = 
      new OC4JProperty("cluster.failover.delay","0",System.getProperty("cluster.failover.delay"),"Int","Server",true);

   /**
    * defaultBatchSize
    * 
    * 1 - default
    */
   protected final static OC4JProperty DEFAULTBATCHSIZE = 
      new OC4JProperty("defaultBatchSize","1",System.getProperty("defaultBatchSize"),"Int","EJB",true);

   /**
    * executor.concurrent.tasks
    * 
    * 3 - default
    */
   protected final static OC4JProperty EXECUTOR_CONCURRENT_TASKS = 
      new OC4JProperty("executor.concurrent.tasks","3",System.getProperty("executor.concurrent.tasks"),"Int","Services",true);

   /**
    * DO_NOT_UNDEPLOY_PREVIOUS
    * 
    * false - default
    */
   protected final static OC4JProperty DO_NOT_UNDEPLOY_PREVIOUS = 
      new OC4JProperty("DO_NOT_UNDEPLOY_PREVIOUS","false",System.getProperty("DO_NOT_UNDEPLOY_PREVIOUS"),"Boolean","Server",true);

   /**
    * oracle.mdb.fastUndeploy
    * 
    * 15 - default
    */
   protected final static OC4JProperty ORACLE_MDB_FASTUNDEPLOY = 
      new OC4JProperty("oracle.mdb.fastUndeploy","15",System.getProperty("oracle.mdb.fastUndeploy"),"Int","Server",true);

   /**
    * NoRMIContextCache
    * 
    * false - default
    */
   protected final static OC4JProperty NORMICONTEXTCACHE = 
      new OC4JProperty("NoRMIContextCache","false",System.getProperty("NoRMIContextCache"),"Boolean","RMI",true);

   /**
    * LoadBalanceOnLookup
    * 
    * false - default
    */
   protected final static OC4JProperty LOADBALANCEONLOOKUP = 
      new OC4JProperty("LoadBalanceOnLookup","false",System.getProperty("LoadBalanceOnLookup"),"Boolean","RMI",true);

   /**
    * dedicated.connection
    * 
    * false - default
    */
   protected final static OC4JProperty DEDICATED_CONNECTION = 
      new OC4JProperty("dedicated.connection","false",System.getProperty("dedicated.connection"),"Boolean","RMI",true);

   /**
    * dedicated.rmicontext
    * 
    * false - default
    */
   protected final static OC4JProperty DEDICATED_RMICONTEXT = 
      new OC4JProperty("dedicated.rmicontext","false",System.getProperty("dedicated.rmicontext"),"Boolean","RMI",true);

   /**
    * ejbtask.interval
    * 
    * 60000 - default
    */
   protected final static OC4JProperty EJBTASK_INTERVAL = 
      new OC4JProperty("ejbtask.interval","60000",System.getProperty("ejbtask.interval"),"Int","EJB",true);

   /**
    * stdstream.filesize
    * 
    * null - default
    */
   protected final static OC4JProperty STDSTREAM_FILESIZE = 
      new OC4JProperty("stdstream.filesize","null",System.getProperty("stdstream.filesize"),"String","Server",true);

   /**
    * stdstream.rotatetime
    * 
    * null - default
    */
   protected final static OC4JProperty STDSTREAM_ROTATETIME = 
      new OC4JProperty("stdstream.rotatetime","null",System.getProperty("stdstream.rotatetime"),"String","Server",true);

   /**
    * stdstream.filenumber
    * 
    * null - default
    */
   protected final static OC4JProperty STDSTREAM_FILENUMBER = 
      new OC4JProperty("stdstream.filenumber","null",System.getProperty("stdstream.filenumber"),"String","Server",true);

   /**
    * http.webdir.enable
    * 
    * false - default
    */
   protected final static OC4JProperty HTTP_WEBDIR_ENABLE = 
      new OC4JProperty("http.webdir.enable","false",System.getProperty("http.webdir.enable"),"Boolean","HTTP",false);

   /**
    * check.dynamic.charset
    * 
    * true - default
    */
   protected final static OC4JProperty CHECK_DYNAMIC_CHARSET = 
      new OC4JProperty("check.dynamic.charset","true",System.getProperty("check.dynamic.charset"),"Boolean","HTTP",false);

   /**
    * http.file.allowAlias
    * 
    * false - default
    */
   protected final static OC4JProperty HTTP_FILE_ALLOWALIAS = 
      new OC4JProperty("http.file.allowAlias","false",System.getProperty("http.file.allowAlias"),"String","HTTP",false);

   /**
    * oracle.oc4j.http.socket.sendbuffersize
    * 
    * 0 - default
    */
   protected final static OC4JProperty ORACLE_OC4J_HTTP_SOCKET_SENDBUFFERSIZE = 
      new OC4JProperty("oracle.oc4j.http.socket.sendbuffersize","0",System.getProperty("oracle.oc4j.http.socket.sendbuffersize"),"Int","HTTP",false);

   /**
    * oracle.oc4j.http.socket.receivebuffersize
    * 
    * 0 - default
    */
   protected final static OC4JProperty ORACLE_OC4J_HTTP_SOCKET_RECEIVEBUFFERSIZE = 
      new OC4JProperty("oracle.oc4j.http.socket.receivebuffersize","0",System.getProperty("oracle.oc4j.http.socket.receivebuffersize"),"Int","HTTP",false);

   /**
    * http.response.setLocale.defaultEncoding
    * 
    * UTF-8 - default
    */
   protected final static OC4JProperty HTTP_RESPONSE_SETLOCALE_DEFAULTENCODING = 
      new OC4JProperty("http.response.setLocale.defaultEncoding","UTF-8",System.getProperty("http.response.setLocale.defaultEncoding"),"String","HTTP",false);

   /**
    * http.sendContinueOnPost
    * 
    * false - default
    */
   protected final static OC4JProperty HTTP_SENDCONTINUEONPOST = 
      new OC4JProperty("http.sendContinueOnPost","false",System.getProperty("http.sendContinueOnPost"),"Boolean","HTTP",false);

   /**
    * http.maxFileInfoCacheEntries
    * 
    * 2000 - default
    */
   protected final static OC4JProperty HTTP_MAXFILEINFOCACHEENTRIES = 
      new OC4JProperty("http.maxFileInfoCacheEntries","2000",System.getProperty("http.maxFileInfoCacheEntries"),"Int","HTTP",false);

   /**
    * oc4j.metric.debug
    * 
    * false - default
    */
   protected final static OC4JProperty OC4J_METRIC_DEBUG = 
      new OC4JProperty("oc4j.metric.debug","false",System.getProperty("oc4j.metric.debug"),"Boolean","Server",false);

   /**
    * oc4j.metric.initial
    * 
    * 50 - default
    */
   protected final static OC4JProperty OC4J_METRIC_INITIAL = 
      new OC4JProperty("oc4j.metric.initial","50",System.getProperty("oc4j.metric.initial"),"Int","Server",true);

   /**
    * UseCanonicalName
    * 
    * false - default
    */
   protected final static OC4JProperty USECANONICALNAME = 
      new OC4JProperty("UseCanonicalName","false",System.getProperty("UseCanonicalName"),"Boolean","HTTP",false);

   /**
    * oc4j.formauth.redirect
    * 
    * false - default
    */
   protected final static OC4JProperty OC4J_FORMAUTH_REDIRECT = 
      new OC4JProperty("oc4j.formauth.redirect","false",System.getProperty("oc4j.formauth.redirect"),"Boolean","HTTP",true);

   /**
    * oracle.useSessionIDFromCookie
    * 
    * false - default
    */
   protected final static OC4JProperty ORACLE_USESESSIONIDFROMCOOKIE = 
      new OC4JProperty("oracle.useSessionIDFromCookie","false",System.getProperty("oracle.useSessionIDFromCookie"),"Boolean","HTTP",false);

   /**
    * oc4j.opmn.services.debug
    * 
    * false - default
    */
   protected final static OC4JProperty OC4J_OPMN_SERVICES_DEBUG = 
      new OC4JProperty("oc4j.opmn.services.debug","false",System.getProperty("oc4j.opmn.services.debug"),"Boolean","Server",false);

   /**
    * oc4j.ejb.pm.name
    * 
    * null - default
    */
   protected final static OC4JProperty OC4J_EJB_PM_NAME = 
      new OC4JProperty("oc4j.ejb.pm.name","null",System.getProperty("oc4j.ejb.pm.name"),"String","EJB",false);

   static {
      // The oc4j.ejb.pm.name entry is marked internal; it is the last field given a marking, and
      // besides ejb.sfsb.init.id the only internal entry in category "EJB".
      OC4J_EJB_PM_NAME.setInternal(true);
   }

   /**
    * default.persistence.provider
    * 
    * essentials - default
    */
   protected final static OC4JProperty DEFAULT_PERSISTENCE_PROVIDER = 
      new OC4JProperty("default.persistence.provider","essentials",System.getProperty("default.persistence.provider"),"String","EJB",false);

   /**
    * oc4j.autoUnpackLockCount
    * 
    * 1200 - default
    */
   protected final static OC4JProperty OC4J_AUTOUNPACKLOCKCOUNT = 
      new OC4JProperty("oc4j.autoUnpackLockCount","1200",System.getProperty("oc4j.autoUnpackLockCount"),"Int","Server",true);

   /**
    * Maps each property name to its OC4JProperty and is shared by all instances and subclasses; it
    * is separate from the String map each instance inherits from Properties. It must be declared
    * before the registration block, since a static block cannot read a field declared after it by
    * simple name. The initial capacity 225 equals the number of entries registered below, but with
    * Hashtable's default load factor of 0.75 the threshold is 168, so the 169th put rehashes the
    * table to capacity 451 during class initialization.
    */
   protected static Hashtable properties = new Hashtable(225); 

   // registers all predefined properties by name
   static {
      // Each key passed to put must equal the name given to that field's constructor, because
      // every lookup goes through these keys; Hashtable replaces on a duplicate key, so
      // registering a second field under an existing string would drop the earlier object. The
      // block runs after all fields above are initialized, so none of these values is null, which
      // Hashtable would reject with a NullPointerException.
      properties.put("oracle.j2ee.filter.on.dispatch", ORACLE_J2EE_FILTER_ON_DISPATCH);
      properties.put("oracle.j2ee.dont.use.memory.archive", ORACLE_J2EE_DONT_USE_MEMORY_ARCHIVE);
      properties.put("oracle.j2ee.http.socket.timeout", ORACLE_J2EE_HTTP_SOCKET_TIMEOUT);
      properties.put("oracle.j2ee.http.socket.linger", ORACLE_J2EE_HTTP_SOCKET_LINGER);
      properties.put("http.request.debug", HTTP_REQUEST_DEBUG);
      properties.put("oracle.oc4j.ajp.packet.size", ORACLE_OC4J_AJP_PACKET_SIZE);
      properties.put("ajp.io.debug", AJP_IO_DEBUG);
      properties.put("ajp.tcpnodelay", AJP_TCPNODELAY);
      properties.put("ajp.keepalive", AJP_KEEPALIVE);
      properties.put("ajp.sotimeout", AJP_SOTIMEOUT);
      properties.put("ajp.use.unparsed.uri", AJP_USE_UNPARSED_URI);
      properties.put("ajp.use.virgin.uri", AJP_USE_VIRGIN_URI);
      properties.put("ajp.debug", AJP_DEBUG);
      properties.put("ajp.connection.listener.state", AJP_CONNECTION_LISTENER_STATE);
      properties.put("oracle.ajptunnel.debug", ORACLE_AJPTUNNEL_DEBUG);
      properties.put("http.cluster.debug", HTTP_CLUSTER_DEBUG);
      properties.put("oc4j.cluster.startupTimeout", OC4J_CLUSTER_STARTUPTIMEOUT);
      properties.put("http.server.header.version", HTTP_SERVER_HEADER_VERSION);
      properties.put("http.method.trace.allow", HTTP_METHOD_TRACE_ALLOW);
      properties.put("http.file.dont.collapse", HTTP_FILE_DONT_COLLAPSE);
      properties.put("http.session.debug", HTTP_SESSION_DEBUG);
      // The object stored here already carries the internal marking from its static block, because
      // put stores the reference to the same instance, not a copy.
      properties.put("oc4j.developer.useCTSPathInfo", OC4J_DEVELOPER_USECTSPATHINFO);
      properties.put("oracle.authorization.share", ORACLE_AUTHORIZATION_SHARE);
      properties.put("http.single.threaded", HTTP_SINGLE_THREADED);
      properties.put("http.handler.cache", HTTP_HANDLER_CACHE);
      properties.put("http.servletdispatcher.cache", HTTP_SERVLETDISPATCHER_CACHE);
      properties.put("http.error.debug", HTTP_ERROR_DEBUG);
      properties.put("http.send.etag", HTTP_SEND_ETAG);
      // debug.corruptbinary is stored as the object already marked internal, and from now on
      // getOC4JProperty("debug.corruptbinary") returns it.
      properties.put("debug.corruptbinary", DEBUG_CORRUPTBINARY);
      properties.put("jsp.reuse.tags", JSP_REUSE_TAGS);
      properties.put("tag.library.loading.debug", TAG_LIBRARY_LOADING_DEBUG);
      properties.put("http.server.header", HTTP_SERVER_HEADER);
      // Both breakpoint entries, already marked internal and deprecated, are registered here like
      // any other entry.
      properties.put("oc4j.breakpoint.requestURI", OC4J_BREAKPOINT_REQUESTURI);
      properties.put("oc4j.breakpoint.queryString", OC4J_BREAKPOINT_QUERYSTRING);
      properties.put("oc4j.secure.scheme", OC4J_SECURE_SCHEME);
      properties.put("debug.http.contentLength", DEBUG_HTTP_CONTENTLENGTH);
      properties.put("http.redirect.debug", HTTP_REDIRECT_DEBUG);
      properties.put("oc4j.cookie.overridePath", OC4J_COOKIE_OVERRIDEPATH);
      properties.put("http.singlethreaded.maxsize", HTTP_SINGLETHREADED_MAXSIZE);
      properties.put("native.user", NATIVE_USER);
      // The deprecated island-id entry is still registered, so setProperty and putAll update its
      // value in place rather than creating a new "Unknown" entry for that key.
      properties.put("oc4j.cluster.islandid.classic", OC4J_CLUSTER_ISLANDID_CLASSIC);
      properties.put("island", ISLAND);
      properties.put("mcastport", MCASTPORT);
      properties.put("mcasthost", MCASTHOST);
      properties.put("multicast.debug", MULTICAST_DEBUG);
      properties.put("oc4j.multicast.bindInterface", OC4J_MULTICAST_BINDINTERFACE);
      properties.put("http.virtualdirectory.debug", HTTP_VIRTUALDIRECTORY_DEBUG);
      properties.put("cache.control.attribute", CACHE_CONTROL_ATTRIBUTE);
      properties.put("http.tunnel.path", HTTP_TUNNEL_PATH);
      properties.put("http.proxyHost", HTTP_PROXYHOST);
      properties.put("tunneling.shortcut", TUNNELING_SHORTCUT);
      // Keys from here on include "Server" entries; getProperties selects by the category string
      // each object holds, so the order of puts in this block has no effect on lookups.
      properties.put("OPMN", OPMN);
      properties.put("FORCE_CHECK_FOR_UPDATES", FORCE_CHECK_FOR_UPDATES);
      properties.put("ejb.assert", EJB_ASSERT);
      properties.put("KeepDeployedFiles", KEEPDEPLOYEDFILES);
      properties.put("oc4j.jmx.security.proxy.off", OC4J_JMX_SECURITY_PROXY_OFF);
      properties.put("oc4j.jmx.debug", OC4J_JMX_DEBUG);
      // The JMX connection-protocol entry defaults to "RMIS_RMI" and, with the two entries before
      // it, makes up the "JMX" category.
      properties.put("oracle.oc4j.jmx.internal.connection.protocol", ORACLE_OC4J_JMX_INTERNAL_CONNECTION_PROTOCOL);
      properties.put("oracle.j2ee.container.name", ORACLE_J2EE_CONTAINER_NAME);
      properties.put("build.compiler.inProcess", BUILD_COMPILER_INPROCESS);
      properties.put("build.debug", BUILD_DEBUG);
      properties.put("build.compiler", BUILD_COMPILER);
      properties.put("build.compiler.dir", BUILD_COMPILER_DIR);
      properties.put("build.compiler.encoding", BUILD_COMPILER_ENCODING);
      // The compiler-options default "-J-Xmx1024m -encoding UTF8" is held as one string; the
      // catalog does no splitting of option lists.
      properties.put("build.compiler.options", BUILD_COMPILER_OPTIONS);
      properties.put("DoNotReGenerateWrapperCode", DONOTREGENERATEWRAPPERCODE);
      properties.put("build.profile", BUILD_PROFILE);
      properties.put("LazyBinaries", LAZYBINARIES);
      properties.put("KeepWrapperCode", KEEPWRAPPERCODE);
      properties.put("WrapperCodeDir", WRAPPERCODEDIR);
      properties.put("jdbc.debug", JDBC_DEBUG);
      properties.put("transaction.debug", TRANSACTION_DEBUG);
      properties.put("debugBatch", DEBUGBATCH);
      properties.put("cacheManager.debug", CACHEMANAGER_DEBUG);
      properties.put("cacheManager.debug.level", CACHEMANAGER_DEBUG_LEVEL);
      properties.put("cacheManager.clearing.min", CACHEMANAGER_CLEARING_MIN);
      properties.put("DBEntityDebug", DBENTITYDEBUG);
      properties.put("DBEntityHomeDebug", DBENTITYHOMEDEBUG);
      properties.put("DBEntityObjectDebug", DBENTITYOBJECTDEBUG);
      properties.put("ws.debug", WS_DEBUG);
      properties.put("ejbdeploy.batch", EJBDEPLOY_BATCH);
      properties.put("ejbdeploy.singlethread", EJBDEPLOY_SINGLETHREAD);
      properties.put("oracle.arraylist.deepCopy", ORACLE_ARRAYLIST_DEEPCOPY);
      properties.put("oracle.vector.deepCopy", ORACLE_VECTOR_DEEPCOPY);
      properties.put("ejb.sfsb.init.id", EJB_SFSB_INIT_ID);
      properties.put("iiop.debug", IIOP_DEBUG);
      properties.put("KeepIIOPCode", KEEPIIOPCODE);
      properties.put("GenerateIIOP", GENERATEIIOP);
      properties.put("iiop.verbose", IIOP_VERBOSE);
      properties.put("DebugIIOPWrapperCode", DEBUGIIOPWRAPPERCODE);
      properties.put("ejbql.trace", EJBQL_TRACE);
      properties.put("DefineColumnType", DEFINECOLUMNTYPE);
      properties.put("disable.ejbql", DISABLE_EJBQL);
      properties.put("ejb3", EJB3);
      properties.put("associateUsingThirdTable", ASSOCIATEUSINGTHIRDTABLE);
      properties.put("oc4j.tools.jar.path", OC4J_TOOLS_JAR_PATH);
      properties.put("oracle.j2ee.home", ORACLE_J2EE_HOME);
      properties.put("j2ee.home.dir", J2EE_HOME_DIR);
      properties.put("oracle.ons.oraclehome", ORACLE_ONS_ORACLEHOME);
      properties.put("oracle.home", ORACLE_HOME);
      properties.put("oracle.oc4j.localhome", ORACLE_OC4J_LOCALHOME);
      properties.put("ejbql.debug.PMDeployerImpl", EJBQL_DEBUG_PMDEPLOYERIMPL);
      properties.put("ejbql.debug.PMDeployerImplGetNames", EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES);
      properties.put("ejbql.debug.SQLGenerator", EJBQL_DEBUG_SQLGENERATOR);
      properties.put("ejbql.debug.SQLGenerator.inout", EJBQL_DEBUG_SQLGENERATOR_INOUT);
      properties.put("ejbql.debug.PersistenceDescriptor", EJBQL_DEBUG_PERSISTENCEDESCRIPTOR);
      properties.put("ejb.debug.state", EJB_DEBUG_STATE);
      properties.put("jms.debug", JMS_DEBUG);
      // port.jms is typed "Int" yet its default is the string "null"; the catalog keeps the
      // strings the constructor received, and this class parses none of them.
      properties.put("port.jms", PORT_JMS);
      properties.put("oracle.oc4j.security.jacc", ORACLE_OC4J_SECURITY_JACC);
      properties.put("ssl.provider", SSL_PROVIDER);
      properties.put("checkForUpdates", CHECKFORUPDATES);
      properties.put("FORCE_AUTO_DEPLOYMENT", FORCE_AUTO_DEPLOYMENT);
      properties.put("ejb.cluster.debug", EJB_CLUSTER_DEBUG);
      properties.put("SQLLog", SQLLOG);
      properties.put("oneToOneJoin", ONETOONEJOIN);
      properties.put("jca.connection.debug", JCA_CONNECTION_DEBUG);
      // USE_JAAS is registered despite its deprecated marking, so setProperty("USE_JAAS", ...)
      // calls setValue on this object instead of adding an entry.
      properties.put("USE_JAAS", USE_JAAS);
      // subject.propagation is typed "String" although its default is "true"; the type label is
      // whatever the constructor was given, not inferred from the default.
      properties.put("subject.propagation", SUBJECT_PROPAGATION);
      properties.put("lookupOnDemand", LOOKUPONDEMAND);
      properties.put("ApplicationServerDebug", APPLICATIONSERVERDEBUG);
      properties.put("NativeJDBCDebug", NATIVEJDBCDEBUG);
      properties.put("oracle.ias.jcache", ORACLE_IAS_JCACHE);
      properties.put("oracle.oc4j.jacc.repository", ORACLE_OC4J_JACC_REPOSITORY);
      properties.put("oracle.oc4j.jacc.provider.jar", ORACLE_OC4J_JACC_PROVIDER_JAR);
      properties.put("oracle.skiphooks", ORACLE_SKIPHOOKS);
      properties.put("oracle.oc4j.security.level", ORACLE_OC4J_SECURITY_LEVEL);
      properties.put("oracle.oc4j.security.manager.printing", ORACLE_OC4J_SECURITY_MANAGER_PRINTING);
      properties.put("oracle.oc4j.security.manager.printing.file", ORACLE_OC4J_SECURITY_MANAGER_PRINTING_FILE);
      properties.put("oracle.dms.sensors", ORACLE_DMS_SENSORS);
      properties.put("oracle.dms.console.DMSConsole", ORACLE_DMS_CONSOLE_DMSCONSOLE);
      properties.put("oracle.dms.transtrace.ecidenabled", ORACLE_DMS_TRANSTRACE_ECIDENABLED);
      properties.put("initialBeanSize", INITIALBEANSIZE);
      properties.put("oracle.opmn.routingid", ORACLE_OPMN_ROUTINGID);
      properties.put("oracle.oc4j.instancename", ORACLE_OC4J_INSTANCENAME);
      properties.put("oracle.oc4j.groupname", ORACLE_OC4J_GROUPNAME);
      properties.put("oracle.oc4j.islandname", ORACLE_OC4J_ISLANDNAME);
      properties.put("oracle.ons.uid", ORACLE_ONS_UID);
      properties.put("opmnPingInterval", OPMNPINGINTERVAL);
      properties.put("oracle.ons.indexid", ORACLE_ONS_INDEXID);
      properties.put("oracle.ons.clustername", ORACLE_ONS_CLUSTERNAME);
      properties.put("oracle.ons.instancename", ORACLE_ONS_INSTANCENAME);
      properties.put("findByPrimaryKey.noLazyLoading", FINDBYPRIMARYKEY_NOLAZYLOADING);
      properties.put("customFinderMethod.noLazyLoading", CUSTOMFINDERMETHOD_NOLAZYLOADING);
      properties.put("ejb.debug.verbose", EJB_DEBUG_VERBOSE);
      properties.put("AllowZeroInPK", ALLOWZEROINPK);
      properties.put("oracle.aurora.jem.scheduling.threads", ORACLE_AURORA_JEM_SCHEDULING_THREADS);
      properties.put("oc4j.userThreads", OC4J_USERTHREADS);
      properties.put("oc4j.developer.lazySecureRandomCreation", OC4J_DEVELOPER_LAZYSECURERANDOMCREATION);
      properties.put("oracle.cts.useCtsFlags", ORACLE_CTS_USECTSFLAGS);
      properties.put("fatal.error.exit", FATAL_ERROR_EXIT);
      properties.put("thread.monitor.debug", THREAD_MONITOR_DEBUG);
      properties.put("force.redeployment", FORCE_REDEPLOYMENT);
      properties.put("rmi.alt.marshall.debug", RMI_ALT_MARSHALL_DEBUG);
      properties.put("rmi.alt.marshall", RMI_ALT_MARSHALL);
      properties.put("rmi.verbose", RMI_VERBOSE);
      properties.put("rmi.debug", RMI_DEBUG);
      properties.put("rmi.disablePropagation", RMI_DISABLEPROPAGATION);
      properties.put("rmi.client.connection.timeout", RMI_CLIENT_CONNECTION_TIMEOUT);
      properties.put("port.rmi", PORT_RMI);
      properties.put("port.rmis", PORT_RMIS);
      // keyexch.bitlen is another "Int" entry whose default is the string "null", like the port
      // entries.
      properties.put("keyexch.bitlen", KEYEXCH_BITLEN);
      properties.put("encryption.alg", ENCRYPTION_ALG);
      properties.put("opmn.query.debug", OPMN_QUERY_DEBUG);
      properties.put("container.profile", CONTAINER_PROFILE);
      properties.put("AssociateUserToThread", ASSOCIATEUSERTOTHREAD);
      properties.put("PolicyParserDebug", POLICYPARSERDEBUG);
      properties.put("oracle.oc4j.security.usedoprivileged", ORACLE_OC4J_SECURITY_USEDOPRIVILEGED);
      properties.put("oracle.oc4j.security.usermanager.mixed", ORACLE_OC4J_SECURITY_USERMANAGER_MIXED);
      properties.put("port.iiop", PORT_IIOP);
      properties.put("port.iiop1", PORT_IIOP1);
      properties.put("port.iiop2", PORT_IIOP2);
      properties.put("iiop.runtime.debug", IIOP_RUNTIME_DEBUG);
      properties.put("INTEROP_HANDLES", INTEROP_HANDLES);
      properties.put("connection.factory.debug", CONNECTION_FACTORY_DEBUG);
      properties.put("ejb_sec_properties_location", EJB_SEC_PROPERTIES_LOCATION);
      properties.put("security.realm", SECURITY_REALM);
      properties.put("com.oracle.client.keyStore", COM_ORACLE_CLIENT_KEYSTORE);
      properties.put("oc4j.iiop.keyStoreLoc", OC4J_IIOP_KEYSTORELOC);
      properties.put("oc4j.iiop.keyStorePass", OC4J_IIOP_KEYSTOREPASS);
      properties.put("oc4j.iiop.trustStoreLoc", OC4J_IIOP_TRUSTSTORELOC);
      properties.put("oc4j.iiop.trustStorePass", OC4J_IIOP_TRUSTSTOREPASS);
      properties.put("oc4j.iiop.enable.clientauth", OC4J_IIOP_ENABLE_CLIENTAUTH);
      properties.put("out.usage", OUT_USAGE);
      properties.put("trace.contains.directory", TRACE_CONTAINS_DIRECTORY);
      properties.put("cluster.debug", CLUSTER_DEBUG);
      properties.put("xml.validate", XML_VALIDATE);
      properties.put("xml.rewrite", XML_REWRITE);
      properties.put("poll.files", POLL_FILES);
      properties.put("zip.debug", ZIP_DEBUG);
      // container.service.interval is the only entry typed "Long"; the others use "Boolean", "Int"
      // or "String".
      properties.put("container.service.interval", CONTAINER_SERVICE_INTERVAL);
      properties.put("container.service.debug", CONTAINER_SERVICE_DEBUG);
      properties.put("container.service.manager.debug", CONTAINER_SERVICE_MANAGER_DEBUG);
      properties.put("timer.service.debug", TIMER_SERVICE_DEBUG);
      properties.put("cluster.thread.priority", CLUSTER_THREAD_PRIORITY);
      properties.put("cluster.failover.delay", CLUSTER_FAILOVER_DELAY);
      properties.put("defaultBatchSize", DEFAULTBATCHSIZE);
      properties.put("executor.concurrent.tasks", EXECUTOR_CONCURRENT_TASKS);
      properties.put("DO_NOT_UNDEPLOY_PREVIOUS", DO_NOT_UNDEPLOY_PREVIOUS);
      properties.put("oracle.mdb.fastUndeploy", ORACLE_MDB_FASTUNDEPLOY);
      properties.put("NoRMIContextCache", NORMICONTEXTCACHE);
      properties.put("LoadBalanceOnLookup", LOADBALANCEONLOOKUP);
      properties.put("dedicated.connection", DEDICATED_CONNECTION);
      properties.put("dedicated.rmicontext", DEDICATED_RMICONTEXT);
      properties.put("ejbtask.interval", EJBTASK_INTERVAL);
      properties.put("stdstream.filesize", STDSTREAM_FILESIZE);
      properties.put("stdstream.rotatetime", STDSTREAM_ROTATETIME);
      properties.put("stdstream.filenumber", STDSTREAM_FILENUMBER);
      properties.put("http.webdir.enable", HTTP_WEBDIR_ENABLE);
      properties.put("check.dynamic.charset", CHECK_DYNAMIC_CHARSET);
      // http.file.allowAlias is typed "String" with default "false", unlike the Boolean-typed
      // flags around it.
      properties.put("http.file.allowAlias", HTTP_FILE_ALLOWALIAS);
      properties.put("oracle.oc4j.http.socket.sendbuffersize", ORACLE_OC4J_HTTP_SOCKET_SENDBUFFERSIZE);
      properties.put("oracle.oc4j.http.socket.receivebuffersize", ORACLE_OC4J_HTTP_SOCKET_RECEIVEBUFFERSIZE);
      properties.put("http.response.setLocale.defaultEncoding", HTTP_RESPONSE_SETLOCALE_DEFAULTENCODING);
      properties.put("http.sendContinueOnPost", HTTP_SENDCONTINUEONPOST);
      properties.put("http.maxFileInfoCacheEntries", HTTP_MAXFILEINFOCACHEENTRIES);
      properties.put("oc4j.metric.debug", OC4J_METRIC_DEBUG);
      properties.put("oc4j.metric.initial", OC4J_METRIC_INITIAL);
      properties.put("UseCanonicalName", USECANONICALNAME);
      properties.put("oc4j.formauth.redirect", OC4J_FORMAUTH_REDIRECT);
      properties.put("oracle.useSessionIDFromCookie", ORACLE_USESESSIONIDFROMCOOKIE);
      properties.put("oc4j.opmn.services.debug", OC4J_OPMN_SERVICES_DEBUG);
      properties.put("oc4j.ejb.pm.name", OC4J_EJB_PM_NAME);
      properties.put("default.persistence.provider", DEFAULT_PERSISTENCE_PROVIDER);
      // The last predefined key; the catalog now holds 225 entries, and within this class it grows
      // only when setProperty, putAll or setOC4JProperty meets a new name.
      properties.put("oc4j.autoUnpackLockCount", OC4J_AUTOUNPACKLOCKCOUNT);
   }

   /**
    * Creates an empty instance with no defaults; the static catalog is already filled, because
    * class initialization completes before any constructor runs.
    */
   public OC4JProperties() {
      // Properties() leaves the defaults reference null, so getProperty consults only this
      // object's own entries.
      super();
   }

   /**
    * Creates an instance whose missing keys fall back to parent through Properties.getProperty;
    * parent's entries are not copied into this object or into the static catalog.
    */
   public OC4JProperties(Properties parent) {
      // The parent is kept as the defaults reference, so later changes to parent are visible
      // through getProperty on this object.
      super(parent);
   }

   /**
    * override Properties.setProperty, also recording the value in the OC4J property table
    * @param k the key for the property
    * @param v the property's value
    */
   public Object setProperty(String k, String v) {
      // Stores into this object's own map first; Hashtable rejects a null key or value with
      // NullPointerException, so a null k or v fails here before the catalog is touched. The
      // previous value returned by the superclass call is discarded.
      super.setProperty(k, v);
      // Looks the key up in the shared catalog; this lookup and the put on the unknown-key branch
      // are two separate synchronized Hashtable calls rather than one atomic step.
      OC4JProperty prop = (OC4JProperty)properties.get(k);
      // A known key keeps its existing OC4JProperty object, so listeners registered on it stay
      // attached to the object whose value changes; an unknown key gets a fresh "String" entry in
      // category "Unknown". Example: setProperty("ajp.debug", "true") calls setValue on AJP_DEBUG,
      // while setProperty("my.flag", "on") adds an entry named my.flag with default and value both
      // "on".
      if (prop != null)
         prop.setValue(v);
      else
         properties.put(k,createOC4JProperty(k,v));

      // Returns the new value v, not the previous value yielded by the superclass call.
      return v;
   }

   /**
    * Exposes the category array held by OC4JProperty; getProperties(String) matches against the
    * category strings the entries carry, such as "HTTP", "EJB" or "Security", and putAll and
    * createOC4JProperty assign "JVM" and "Unknown".
    */
   public static String[] getCategories() {
      // The array reference is returned directly; this method makes no copy.
      return OC4JProperty.fCategories;
   }

   /**
    * Collects the catalog entries whose component category equals the argument, into a new list on
    * each call. Example: getProperties("JMX") returns the three JMX entries registered above
    * (security proxy off, JMX debug, internal connection protocol) in Hashtable order, plus any
    * other entry carrying that category.
    */
   public static ArrayList getProperties(String category) {
      // A fresh ArrayList, so callers may change it without affecting the catalog; the
      // OC4JProperty objects in it are the shared catalog instances themselves.
      ArrayList props = new ArrayList();
      // Calls the static no-arg overload, which enumerates the catalog's values directly;
      // Hashtable enumerations are not fail-fast, so entries added while the loop runs may or may
      // not be seen.
      Enumeration enumeration = getProperties();
      // Every catalog value is visited, so the cost grows with the whole catalog, not with the
      // size of the requested category.
      while (enumeration.hasMoreElements()) {
         // The cast holds for entries stored by this class, which puts only OC4JProperty values
         // into the catalog.
         OC4JProperty prop = (OC4JProperty)enumeration.nextElement();
         // Matching is exact and case-sensitive, so "http" does not match "HTTP"; for entries with
         // a non-null category, a null argument matches nothing, because equals(null) is false
         // under the Object contract.
         if (prop.getComponentCategory().equals(category)) {
            // Entries keep the enumeration order, which Hashtable does not define, so the list is
            // neither alphabetical nor in registration order.
            props.add(prop);
         }
      }
      // An unknown or unused category yields an empty list, never null.
      return props;
   }

   /**
    * Enumerates the OC4JProperty values of the shared catalog, not their names, reading the live
    * table rather than a snapshot.
    */
   public static Enumeration getProperties() {
      // Static, so it does not list this instance's own keys; Properties declares no method of
      // this name, so nothing is overridden here.
      return properties.elements();
   }

   /**
    * Returns the shared catalog entry for a name, or null when the name was never registered or
    * added; a null name throws NullPointerException from Hashtable.get.
    */
   public static OC4JProperty getOC4JProperty(String propertyName) {
      // Keys are case-sensitive, so getOC4JProperty("ajp.debug") finds AJP_DEBUG but "AJP.DEBUG"
      // returns null.
      return (OC4JProperty)properties.get(propertyName);
   }

   /**
    * Replaces or adds the catalog entry for propName and then copies that entry's current value
    * into the JVM system properties.
    */
   protected static void setOC4JProperty(String propName, OC4JProperty prop) {
      // A replaced object keeps its listeners, but they are no longer reachable through the
      // catalog; registerPropertyListener acts on whatever object is stored under the name at call
      // time, so listeners have to be added again on the new object.
      properties.put(propName, prop); 
      // Runs after the catalog update, so if System.setProperty throws, for example
      // NullPointerException when getValue returns null or SecurityException under a security
      // manager, the catalog already holds the new object. The constant fields read their system
      // properties only at class load, so this write does not change the arguments those
      // constructors received.
      System.setProperty(propName, prop.getValue());
   }

   /**
    * Builds the entry used for keys the predefined list does not cover: name key, default and
    * current value both val, type "String", category "Unknown", last argument false. Being static,
    * it is bound at compile time, so setProperty and putAll call this version even when a subclass
    * declares a same-named static method.
    */
   protected static OC4JProperty createOC4JProperty(String key, String val) {
      // Example: createOC4JProperty("my.flag", "on") yields an entry whose default and value both
      // start as "on", typed "String" whatever the text looks like.
      return new OC4JProperty(key, val, val, "String", "Unknown", false);
   }

   /**
    * Attaches a listener to the catalog entry for property, if one exists; an unknown name is
    * silently ignored, so a listener has to be registered after the property is in the catalog,
    * which for the predefined names holds once the class has initialized.
    */
   public static void registerPropertyListener(OC4JPropertyListener list, String property) {
      // The lookup yields the object stored under the name now; if setOC4JProperty later replaces
      // it, this listener stays on the old object.
      OC4JProperty prop = (OC4JProperty)properties.get(property);
      // A null result means nothing happens and no error is reported; a caller that needs to know
      // can check getOC4JProperty first.
      if (prop != null) {
         // The OC4JProperty object itself keeps the listener, and setProperty and putAll update
         // known entries in place through setValue, so the registration survives those updates.
         prop.addPropertyListener(list);
      }
   }

   /**
    * Removes a listener from the catalog entry for property; as with registration, an unknown name
    * is ignored without error.
    */
   public static void unregisterPropertyListener(OC4JPropertyListener list, String property) {
      // This finds the object currently stored under the name, so a listener added to an object
      // that setOC4JProperty has since replaced cannot be removed through this method.
      OC4JProperty prop = (OC4JProperty)properties.get(property);
      // The name must match the registration name exactly, including case, for the same entry to
      // be found.
      if (prop != null) {
         prop.removePropertyListener(list);
      }
   }

   /**
    * Copies each name visible in props, including those from its defaults chain, into the shared
    * catalog, then copies props' own entries into this map. Known names get their value updated
    * only when it changes; new names become "String" entries labelled "JVM" when setSystemProperty
    * is true and "Unknown" otherwise. Example: props holding ajp.debug=true and my.key=x calls
    * setValue on AJP_DEBUG if its value is not already "true", and adds my.key with category "JVM"
    * under the one-argument overload.
    */
   public void putAll( Properties props, boolean setSystemProperty) {
      // propertyNames walks props and its defaults chain, so names that exist only in a parent of
      // props are processed too.
      Enumeration e = props.propertyNames();

      // One pass over the names; each name is handled independently, so an update to one entry
      // does not depend on the others in props.
      while( e.hasMoreElements() ) {
         // propertyNames itself requires String keys, so the cast matches what the enumeration
         // yields.
         String pName = (String)e.nextElement();
         // getProperty also searches props' defaults, so the value here is the one props would
         // report for the name, not only its own entry.
         String pValue = props.getProperty(pName);

         // Looks up the shared entry by the same case-sensitive name.
         OC4JProperty prop = (OC4JProperty)properties.get(pName);
         // A known name keeps its object and category; only its value may change below.
         if (prop != null) {
            // setValue is called only when the incoming string differs from the entry's current
            // value, so a repeated putAll with the same props causes no updates on known entries.
            if (!pValue.equals(prop.getValue())) {
               prop.setValue(pValue);
            }
         } else {

            // New names go through createOC4JProperty, so default and value both start as pValue
            // and the type is "String".
            OC4JProperty property = createOC4JProperty(pName, pValue);
            // The flag only relabels the new entry's category to "JVM"; this method makes no
            // System.setProperty call, and known entries keep their category whichever way the
            // flag is set.
            if (setSystemProperty)
               property.setComponentCategory("JVM");

            // Stored under the same name used for the lookup, so a later putAll or setProperty
            // with this key updates this object instead of creating another.
            properties.put(pName, property);
         }
      }
      // Runs after the catalog loop. Hashtable.putAll copies only props' own map entries, not its
      // defaults, so names that came only from the defaults chain reach the catalog but not this
      // object; the copy stores through put, not setProperty, so the catalog is not processed a
      // second time.
      super.putAll(props);
   }

   /**
    * Passes true for the flag, so new names are labelled "JVM". This overloads rather than
    * overrides putAll(Map): a call through a variable typed Map or Hashtable resolves to the
    * inherited method and skips the catalog update.
    */
   public void putAll( Properties props ) {
      this.putAll(props, true);
   }
   
}
