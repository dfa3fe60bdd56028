package com.dorbevel.util;

import java.util.ListResourceBundle;

/**
 * Maps each property name to a one-line description of that property. ListResourceBundle turns the
 * array from getContents() into its lookup table, so adding or editing an entry in the contents
 * array is the only change this class needs. Lookups go through the usual ResourceBundle calls:
 * getString(key) returns the description, and getKeys() lists every property name. A key that is
 * not in the table makes getString throw MissingResourceException rather than return null.
 */
public class OC4JPropertiesResource extends ListResourceBundle
{
    /**
     * ResourceBundle.getBundle creates the bundle by reflection through a public no-argument
     * constructor, so this constructor has to stay public and take no parameters. Adding required
     * arguments or lowering its visibility would make getBundle fail to load this class.
     */
    public OC4JPropertiesResource()
    {
        // Only the superclass is set up here. Building the key table is left to
        // ListResourceBundle, which reads getContents() the first time a key or the key list is
        // asked for.
        super();
    }

    /** Returns the contents of this ResourceBundle.
    * @return the contents as a two dim Object array
    */
    public Object[][] getContents()
    {
        // Hands out the shared static array itself, not a copy, so every instance of this bundle
        // sees the same rows. ListResourceBundle reads this array once, when the bundle is first
        // used, and copies it into its own map. After that, changes made to the array do not reach
        // that bundle. Every row must have a non-null key and a non-null value. A null in either
        // place makes the first lookup throw NullPointerException. The key in column 0 must be a
        // String, or the first lookup fails with ClassCastException.
        return contents;
    }

    /**
     * Each row holds exactly two elements: a property name, then a text that describes it. Rows
     * are read from first to last, and their order does not change any result. If a key appears
     * twice, the later row replaces the earlier one in the lookup map, so each key should be
     * listed only once. The section headings in the comments below only group related names and
     * have no effect on lookup. Keys are case-sensitive. For example, "ajp.debug" and
     * "ajp.io.debug" are separate entries, and so are "http.cluster.debug" and "cluster.debug".
     * The last row has no trailing comma, but Java allows one, so adding a row after it only needs
     * a comma after the previous row or a trailing comma of its own.
     */
    static Object[][] contents =
    {
        { "oracle.j2ee.filter.on.dispatch", "Controls whether filter mappings are used on servlet dispatch." },

        { "oracle.j2ee.dont.use.memory.archive", "Used to suppress use of memory-based jar/zip files." },
        { "oracle.j2ee.http.socket.timeout", "Used to define the socket timeout." },
        { "oracle.j2ee.http.socket.linger", "Used to define the socket linger." },

        // -----------------------------------------------------------------------------
        //  HTTP PROPERTIES (namespace for the servlet container)
        // -----------------------------------------------------------------------------

            { "http.request.debug", "Used to gate whether to dump http traffic to console" },
            { "oracle.oc4j.ajp.packet.size", "Defines the max ajp packet size" }, 
        { "ajp.io.debug", "Used to gate whether to dump ajp debug information to the console" },
            { "ajp.tcpnodelay", "Used to define the ajp tcp nodelay socket command" },
        { "ajp.keepalive", "Used to define the ajp tcp keep alive socket command" },
            { "ajp.sotimeout", "Used to define the ajp tcp socket timeout length. A value of zero is no limit." },
            { "ajp.use.unparsed.uri", "Controls whether the unparsed uri passed in from the mod_oc4j side channel is used in getRequestURI" },
        { "ajp.use.virgin.uri", "Controls whether the unparsed virgin uri (or the original uri coming from the client) passed in from the mod_oc4j side channel is used in getRequestURI when rewrite rule is enabled." },
        { "ajp.debug", "Used to gate whether to dump ajp debug information to the console" },
            { "ajp.connection.listener.state", "Used to determine the state of the AJP Connection Listener (i.e. up, down or undefined) "},

        { "oracle.ajptunnel.debug", "Used to gate whether to dump ajp tunnel servlet debug information to the console" },

        { "http.cluster.debug", "Used to gate whether to dump cluster debug information to the console" },
        /**
        * The system property to used to set the duration in milliseconds the oc4j server will wait for session data
        * When no sessions are received, the server will not wait for the duration
        */
        { "oc4j.cluster.startupTimeout", "The duration in milliseconds the server will wait for session data. If no sessions are received, it starts without session data." },
             { "http.server.header.version", "Gates whether to allow header version to be parsed" },
        { "http.method.trace.allow", "Gates whether to allow the TRACE method in the http request object" },
        { "http.file.dont.collapse", "No description yet" },
        { "http.session.debug", "Used to gate whether to dump http session traffic to console" },
        { "oc4j.developer.useCTSPathInfo", "Used to gate whether when doing servlet 1.3 compliant mapping or earlier versions of servlet mapping. A value of true means use 1.3 servlet mapping rules" },
        { "oracle.authorization.share", "Gates whether to allow authorized users to reuse their authorization across applications that have the 'shared' attribute set" },
        { "http.single.threaded", "Gates whether the HTTP connection listener is single threaded" },
        { "http.handler.cache", "Puts a cap on the max number of HTTP handlers that can be cached" },
        { "http.servletdispatcher.cache", "Puts a cap on the max number of servlet dispatchersthat can be cached" },
        { "http.error.debug", "Gates whether to dump HTTP exceptions to the console" },
        { "http.send.etag", "Gates wheter to add the ETag header to the response object" },
        // Flag used to dump bytecode of the current pagecompilation job at the time VerifyError
            // exception was thrown.
            { "debug.corruptbinary", "Gates whether to attempt to write a JSPPage compilation out to system if there is a VerifyError" },
        // jsp.reuse.tags is a toggle for reusing jsp tags.
            { "jsp.reuse.tags", "Gates whether to reuse JSP Tags" },
        // gates catching exceptions in tag loading process
            { "tag.library.loading.debug", "Gates whether to dump exceptions while attempting to load the tag library" },
        { "http.server.header", "Bytestring version of http.server.header.version" },
        { "oc4j.breakpoint.requestURI", "Used for setting breakpoints during the processing of this specific request URI - this is intended for doing remote debugging" },
        { "oc4j.breakpoint.queryString", "Used in conjunction with oc4j.breakpoint.requestURI. This can be used to only hit the breakpoints when this specific request URI query string is present" },
            { "oc4j.secure.scheme", "Used to change the scheme name for secure connections" },
            { "debug.http.contentLength", "Used to turn on diagnostic messages when setting the content length of the responce object." },
        { "http.redirect.debug", "Used to print diagnositc messages when redirecting a response" },
        /*  
        * The property key to use when the path for cookie should be set to a fixed string. When not set, it means
        * that the application context path is used as the cookie path.
        */
            { "oc4j.cookie.overridePath", "The property key to use when the path for cookie should be set to a fixed string. When not set, it means that the application context path is used as the cookie path." },
      
        /*
        * The property key to use if the system only has HTTP files of size less than a certain size
        */
        { "http.singlethreaded.maxsize", "If the server is running in single threaded mode, this set the max size allowed in a file to be returned in the response" },
        
        { "native.user", "No Description available" },
        
            // -----------------------------------------------------------------------------
            //  HTTP CLUSTERING PROPERTIES
            // -----------------------------------------------------------------------------

            // This property can be used to turn on classic-mode;
            // Set this to true to classic mode, else it will be hetero or homogeneous
            // based on the cluster configuration in the cluster node.
            { "oc4j.cluster.islandid.classic", "Sets the cluster island id to classic mode" },
            { "island", "Sets the island ID" },
            
            // these override the values of clusteringPort and clusteringAddress.
            // We use these values if they are not empty
            { "mcastport", "Override the value of clusteringPort if multicast port system property is not empty" },
            { "mcasthost", "Override the value of clusteringAddress if multicast address system property is not empty" },
            { "multicast.debug", "Gates whether to dump diagnostic information about multicast" },
            { "oc4j.multicast.bindInterface","NMI - For machines with multiple interfaces" },
            { "http.virtualdirectory.debug", "Gates diagnostic information on virtual directories" },
            // -----------------------------------------------------------------------------
            //  AJP PROPERTIES (namespace for the side channel std. web protocol)
            // -----------------------------------------------------------------------------
            { "cache.control.attribute", "Gates whether to output the header Cache-Control to the AJP response object" },
            { "http.tunnel.path", "NMI - for RMI - allows user to set the servlet" },
            { "http.proxyHost", "NMI - for RMI" },
            { "tunneling.shortcut", "NMI - for RMI" },

                // -----------------------------------------------------------------------------
                //  OPMN PROPERTIES
                // -----------------------------------------------------------------------------

            // Name of property that tells OC4J it is running in the
            // context of the Oracle Process Manager and Notification Server

            { "OPMN", "Used to detect if we are running in the IAS environment." },
            { "FORCE_CHECK_FOR_UPDATES", "Allow checkForUpdates to be called even in IAS environment" },
            
                // -----------------------------------------------------------------------------
                //  EJB PROPERTIES (namespace within oracle for the oc4j family of products ?)
                // -----------------------------------------------------------------------------

            { "ejb.assert", "NMI - used in compiled ejbs" },
            { "KeepDeployedFiles", "Gates wether to remove deployed application files manually when undeployment fails" },

                // -----------------------------------------------------------------------------
                //  APPLICATION SERVER PROPERTIES (namespace within oracle for the oc4j family of products ?)
                // -----------------------------------------------------------------------------

            // properties for oc4j.jmx.security
            // Controls whether the oc4j.jmx.security.proxy MBeanServer proxy is used
            // By default, proxy is turned on.
            // set oc4j.jmx.security.proxy.off=true to diable the proxy
            { "oc4j.jmx.security.proxy.off", "NMI - gates whether to use OC4J's internal MBeanServer" },
            { "oc4j.jmx.debug", "Gates whether to dump diagnostic information about jmx processing" },

            /**
             * Specifies the policy to use when acquiring internal JMX connecitons.
             * Possible values are RMIS (always use secure connection), RMI (always
             * use unsecure connection), RMIS_RMI (use secure connection if available,
             * otherwise use unsecure connection), or RMI_RMIS (use unsecure connection
             * if available otherwise use secure connection)
             */
            { "oracle.oc4j.jmx.internal.connection.protocol", "NMI - specifies the policy to use when acquiring internal JMX connections. Possible values are RMIS (always use secure connection), RMI (always use unsecure connection), RMIS_RMI (use secure connection if available, otherwise use unsecure connection), RMI_RMIS (use unsecure connection if available otherwise use secure connection)" },

            // OC4J passes in this container name to the SQLj translator at build time
            { "oracle.j2ee.container.name", "The name of the j2ee container" },

            // -----------------------------------------------------------------------------
            //  BUILDER PROPERTIES
            // -----------------------------------------------------------------------------

             /**
              * Set to true if the compiler is to be run in process
              * This option is meaningless with javac, but with Visual Cafe compiler, it is quite
              * possible that ClassNotFound exception will be raised if compiler refers to some 
              * internal classes as for the weak typed language. Thus run compiler in process
              * for Visual Cafe to avoid such exception
              */
        { "build.compiler.inProcess", "Set to true if the compiler is to be run in process" },
            { "build.debug", "Gates whether to dump diagnostic information about java class compilation in oc4j" },

              /**
              * The name of the compiler
              */
        { "build.compiler", "The name of the java compiler" },

            /**
              * The path of the compiler
              */
        { "build.compiler.dir", "The path of the java compiler" },
        
        /**
        * The encoding to pass to the compiler. Specify the source file encoding name,
        * such as UTF-8/EUCJIS/SJIS. If encoding is not specified, the platform default
      * converter is used
        */
        { "build.compiler.encoding", "The encoding string to pass to the compiler. Specify the source file encoding name, such as UTF-8/EUCJIS/SJIX. If encoding is not specified, the platform default converter is used" },
        
        /**
        * All extra options available to the external compiler
             */
        { "build.compiler.options", "All extra options available to the external compiler " },

            /**
              * Users may not want to have descriptors parsed and Wrapper codes re-generated for rmic
              * and re-compiled if they are debugging an application and just want to re-deploy it. 
              * In such case,  specify this flag to true. This flag will suppress all jaxp APIs, rmic, javac
              * steps during deployment in EJB container. EJB wrappers must have been generated and related
              * *.class must be avalaible for this flag to work.
              */
        { "DoNotReGenerateWrapperCode", "skips re-generation of wrapper code if that flag is true"},

        { "build.profile", "profile ejb/jsp generated file compilation if that flag is true"},

                /**
                 * We do not really need to load hundreds of object in memory
                 */
                { "LazyBinaries", "NMI - We do not really need to load hundreds of object in memory" },

            /**
             * This flag formats the wrapper code with pretty printing as well as 
             * adds -g to javac commands so that compiler gets generates all the
             * debugging infomation in *.class. Mainly we use this flag to debug
             * Wrapper Codes
             */
            { "KeepWrapperCode", "Formats wrapper code with pretty printing if set to true. Also adds -g to javac commands so that the compiler generates all debugging info" },
            { "WrapperCodeDir","Specifies where the wrapper codes should be stored. By default, all wrappers are saved into deployment-directory folder defined in server.xml" },

            // -----------------------------------------------------------------------------
            //  EJB PROPERTIES (namespace within oracle for the oc4j family of products ?)
            // -----------------------------------------------------------------------------

            { "jdbc.debug", "Gates to log extra diagnostic information when executing JDBC methods" },
        { "transaction.debug", "Gates whether to dump diagnostic information when working with transactions" },
            { "debugBatch", "Gates whether to dump diagnostic information when sending Batch statements to the Database" },
        { "cacheManager.debug", "Gates whether to dump diagnostic information about the EJB cache manager" },
        { "cacheManager.debug.level", "Sets the level of information that will be present when cacheManager.debug is set to true" },
        { "cacheManager.clearing.min", "NMI - Sets the minimum interval for the cache manager to clear" },
        { "DBEntityDebug", "Gates whether to dump diagnostic information about Database Entity access. The same information will be relayed by setting transaction.debug to true" },
            { "DBEntityHomeDebug", "Gates whether to dump diagnostic information about DBEntityEJBHome" },
            { "DBEntityObjectDebug", "Gates whether to dump diagnostic information from the DBEntityEJBObject class" },
        { "ws.debug", "NMI - Gates whether to dump time diagnostic information about WS deployment." },
        { "ejbdeploy.batch", "Deploy EJB modules in batch(de-supported in 10.1.3)" },
        { "ejbdeploy.singlethread", "NMI - only used in EJBContainer.destory()" },
        { "oracle.arraylist.deepCopy", "If true then EJB internal array lists will duplicated using a deep copy" },
        { "oracle.vector.deepCopy", "IF true then EJB internal vectors will be duplicated using a deep copy" },
        
        { "ejb.sfsb.init.id", "Define the default currentid variable in the System properties" },

            // -----------------------------------------------------------------------------
            //  iiop PROPERTIES
            // -----------------------------------------------------------------------------

        { "iiop.debug", "Gates whether to dump diagnostic information about iiop processing" },
        { "KeepIIOPCode", "Gates whether to delete the iiop generated code" },
        { "GenerateIIOP", "Gates wheter to generate the IIOP code - which basically gates whether IIOP is enabled" },
        { "iiop.verbose", "Gates whether to dump extra information about the IIOP process" },
        { "DebugIIOPWrapperCode", "Gates whether to dump extra information about the IIOP Wrapper Code" },

            // -----------------------------------------------------------------------------
            //  EJBQL PROPERTIES
            // -----------------------------------------------------------------------------

        { "ejbql.trace", "Gates whether to dump extra information about tracing the ejbql call" },
            // This flag will disable define column type generation in the wrapper code
            { "DefineColumnType", "This flag will disable define column type generation in the wrapper code" },
        //This flag will disable ejbql processing
        { "disable.ejbql", "This flag will disable ejbql processing" },
        // Enables EJB 3.0 preview features
        { "ejb3", "Enables EJB 3.0 preview features" },
            
        //NMI - transitional should be false by default.
        { "associateUsingThirdTable", "NMI - transitional should be false by default" },

            // -----------------------------------------------------------------------------
            //  BEST PRACTICE PROPAGATED PROPERTIES
            // -----------------------------------------------------------------------------

            { "oc4j.tools.jar.path", "NMI - probably not defined here" },

        //The home directory for oc4j
        { "oracle.j2ee.home", "The home directory for oc4j" },

        { "j2ee.home.dir", "The home directory for j2ee" },
            //NMI - probably not defined here
            { "oracle.ons.oraclehome", "NMI - probably not defined here" },
            { "oracle.home", "NMI - probably not defined here" },
            { "oracle.oc4j.localhome", "NMI - probably not defined here" },

            // -----------------------------------------------------------------------------
            //  EJBQL PROPERTIES
            // -----------------------------------------------------------------------------
            // This property is system only.
            // Put it here for reference purpose.
            // Gates whether to print EJBQL query information for debugging purpose. 
            { "ejbql.debug.PMDeployerImpl", "Gates whether to dump extra diagnostic information when processing CMP EntityBean descriptors"},
            { "ejbql.debug.PMDeployerImplGetNames", "NMI - no idea"},
            { "ejbql.debug.SQLGenerator", "Gates whether to dump extra diagnostic information when generating SQL commands"},
            { "ejbql.debug.SQLGenerator.inout", "Gates whether to dump extra diagnostic information when NMI?"},
            { "ejbql.debug.PersistenceDescriptor", "Gates whether to dump extra diagnostic information when processing the persistent statefor EJB2.0 CMP EntityBeans and Join Objects"},

            { "ejb.debug.state", "Gates whether to dump extra diagnostic information when changing the state of EJBs" },
            // -----------------------------------------------------------------------------
            //  JMS PROPERTIES
            // -----------------------------------------------------------------------------

            { "jms.debug", "Gates whether to dump extra diagnostic information from JMS" },
             //Sets the port for the JMS listener
        { "port.jms", "Sets the port for the JMS listener" },

            // -----------------------------------------------------------------------------
            //  SECURITY PROPERTIES
            // -----------------------------------------------------------------------------
            //JACC-spec security service
            //In OC4J server deploy this flag will be set to "true"


            /**
             * Sets whether oc4j should use a JACC based mechanism.
             * When set to false all methods in this class throw a RuntimeException
             */
             { "oracle.oc4j.security.jacc", "Sets whether oc4j should use a JACC based mechanism. When set to false all methods in this class throw a RuntimeException" },


            // The class name of the SSL provider. By default the provider is
            // com.sun.net.ssl.internal.ssl.Provider
            { "ssl.provider", "The class name of the SSL provider. By default the provider is com.sun.net.ssl.internal.ssl.Provider" },

        //checkForUpdates=[all|none|adminClientOnly]
        //When checkForUpdates is used in conjunction with autoDeploy,
        //it gurantees to automatically deploy the application if the application is new or has been changed.
        { "checkForUpdates", "checkForUpdates=[all|none|adminClientOnly]"},

            // Allow auto-deployment even in IAS environment
            { "FORCE_AUTO_DEPLOYMENT", "Allow auto-deployment even in IAS environment"},

            { "ejb.cluster.debug", "Gates whether to dump extra diagnostic information for EJB clusters" },
        // when it's true, all sql query statement will be patch to the SQLException
            { "SQLLog", "When it's true, all SQL Statememt will be patch to the SQLException" },
        { "oneToOneJoin", "When it's true, one to one join is available for inner or outer. This tag is added to bypass CTS for early version of 90401" },
            { "jca.connection.debug", "Gates whether to dump extra diagnostic information for JCA connections" },
            { "USE_JAAS", "Gates whether to use JAAS" },
            { "subject.propagation", "Gates whether to propagate subject from client to server during ormi.  Used in conjunction with jaas-mode." },
            { "lookupOnDemand", "NMI - If true, EJBRefernceEntries are not looked up until they are used?" },
        { "ApplicationServerDebug", "Gates whether to dump extra diagnostic information for the application server. This flag is used widely" },
        { "NativeJDBCDebug", "If true, oc4j adds a log writer to the java.sql.DriverManager" },
        { "oracle.ias.jcache", "If true, oc4j enables the java cache" },
        { "oracle.oc4j.jacc.repository", "The location for the oc4j jacc repository" },

        { "oracle.oc4j.jacc.provider.jar", "The name of the jacc provider jar file" },
            { "oracle.skiphooks", "Allow shutdown hooks to be skipped mostly for jdk 1.2 development" },

        //JACC-specific property This property when set specifies the security level of the application (high/medium/low)
        { "oracle.oc4j.security.level", "Sets the security level oc4j should run in (low,medium,high). Note: this is not the same as using a security manager." },
        { "oracle.oc4j.security.manager.printing", "Used to turn on a printing security manager - NMI (should be a boolean it seems)" },
        { "oracle.oc4j.security.manager.printing.file", "Sets the log file for the security manager" },
            { "oracle.dms.sensors", "This sets the level of dms metric gathering.  It must be set to an integer or 'none', 'normal', or 'heavy'" },
        { "oracle.dms.console.DMSConsole", "This sets the class name of the dms console" },
        { "oracle.dms.transtrace.ecidenabled", "Gates whether the ECID tracing number is enabled" },

        { "initialBeanSize", "NMI - might be EJB flag" },

            // -----------------------------------------------------------------------------
            //  HTTP CLUSTERING PROPERTIES
            // -----------------------------------------------------------------------------

            { "oracle.opmn.routingid", "NMI - OPMN routing id" },
            { "oracle.oc4j.instancename", "Oc4j instance name" },
            /**
             * The group name is a unique name for the group of applications that we share sessions with
             * Applications that use the same group can use each others sessions
             */
            { "oracle.oc4j.groupname", "Oc4j group name" },
            /**
             * The controlling property for an OC4J island
             * In a cluster, set to the name of the cluster where this OC4J is running
             * In a nocluster environment, set to the same value an the OC4J instance name
             * (this value will be injected by OPMN).
             */ 
            { "oracle.oc4j.islandname", "The OC4J island name. This should be set by OPMN." },
            { "oracle.ons.uid", "The oracle name server unique id" },

            /**
             * The amount of time that oc4j wait before pinging opmn
             */
            { "opmnPingInterval", "The amount of time that oc4j wait before pinging opmn" },
            
            { "oracle.ons.indexid", "NMI- The index ID for ons" },
            { "oracle.ons.clustername", "NMI = the cluster name for ons" },
            { "oracle.ons.instancename", "NMI - the instnace name for ons"},

            // when it's true, all the findByPrimaryKey will load data from the database if possible
            { "findByPrimaryKey.noLazyLoading", "When it's true, all the findByPrimaryKey will load data from the database if possible" },
            // when it's true, all the non-findByPrimaryKey finders will load data from the database if possible
            { "customFinderMethod.noLazyLoading", "When it's true, all the non-findByPrimaryKey finders will load data from the database if possible" },

        { "ejb.debug.verbose", "Gates whether to dump verbose debug information for EJBs" },
            //The default is true because most databases including Oracle's accept 0 as PK.
            //We only included this flag anyway for all other databases that don't accept 0 as PK
        { "AllowZeroInPK", "The default is true because most databases including Oracle's accept 0 as PK. We only included this flag anyway for all other databases that don't accept 0 as PK" },
        // -----------------------------------------------------------------------------
        //  THREAD PROPERTIES
        // -----------------------------------------------------------------------------
        { "oracle.aurora.jem.scheduling.threads", "NMI!" },
            { "oc4j.userThreads", "NMI - Begin BUG 205436, something to do with ThreadLocal" },

        //If true, the secure random initial seed will not be generated until it is first used.
        { "oc4j.developer.lazySecureRandomCreation", "If true, the secure random initial seed will not be generated until it is first used. Otherwise, it is created on oc4j startup, when the seed generation will be much faster." },
            // Sets internal properties so that cts 1.3 will pass
            { "oracle.cts.useCtsFlags", "Sets internal properties so that cts 1.3 will pass" },
            // If set, OC4J will automatically exit when encountering a fatal error
            { "fatal.error.exit", "If set, OC4J will automatically exit when encountering a fatal error" },
        { "thread.monitor.debug", "Gates whether to dump extra diagnostic information for the thread moniter." },
        //NMI - if set, always forces redeployment (vs. what?)
        { "force.redeployment", "NMI - if set, always forces redeployment (vs. what?)" },

            // -----------------------------------------------------------------------------
            //  RMI PROPERTIES --- namespace for RMI even though these are client exposed properties.
            // -----------------------------------------------------------------------------

            //NMI - Gates whether to display bytes to object convertion information
            { "rmi.alt.marshall.debug", "NMI - Gates whether to display bytes to object convertion information" },
            //NMI - Gates whether to use alternate convertion
            { "rmi.alt.marshall", "NMI - Gates whether to use alternate convertion" },
            // Gates whether to display extra information to the console while performation RMI processing
            { "rmi.verbose","Gates whether to display extra information to the console while performation RMI processing" },
            // Gates whether to display debug information for RMI processing
            { "rmi.debug", "Gates whether to display debug information for RMI processing" },
        // specifies whether context propagation is disabled 
        { "rmi.disablePropagation", "Specifies whether context propagation is disabled " },
        { "rmi.client.connection.timeout", "Sets the RMI connection timeout" },
        // Sets the RMI port
            { "port.rmi", "Sets the RMI port" },
        //Sets the RMI secure port
        { "port.rmis", "Sets the RMI secure port" },
        //Override value for the bit length used during key exchange operations. The value
        //can be set to 512 or 1024 (default is 512)
        { "keyexch.bitlen", "Override value for the bit length used during key exchange operations (512 or 1024)" },
        //Override value for the encryption algorithm used during encryption for rmi credentials (default is DES)
        { "encryption.alg", "Override value for the encryption algorithm used during encryption for rmi credentials (default is DES)" },

        /**
         * Gates whether to dump extra diagnostic information for the OPMN query
         */
        { "opmn.query.debug", "Gates whether to dump extra diagnostic information for the OPMN query" },

            /**
             * Gates whether to output profiling information about the container
             * Only meaningful when our vm profiler has been turned on
             */
            { "container.profile", "Gates whether to output profiling information about the container" },

            // -----------------------------------------------------------------------------
            //  SECURITY PROPERTIES
            // -----------------------------------------------------------------------------

        /**
         * Associates User (username and credential) to current thread when creating a JNDI context.
         * Once the user is associated with current thread, any calls to javax.naming.InitialContext(Hashtable)
         * in the future will always use the context of this user. Setting this flag to false will cause javax.naming.InitialContext(Hashtable)
         * return a fresh naming context regardless of whether a JNDI properties is associated with current thread
         */
        { "AssociateUserToThread", "Associates User (username and credential) to current thread when creating a JNDI context"},
            { "PolicyParserDebug", "Gates wether to dump extra diagnostic information for the PolicyParser" },
            // NMI - Gates wether to use do privileged wrappers for calls in oc4j
            { "oracle.oc4j.security.usedoprivileged", "NMI - Gates wether to use do privileged wrappers for calls in oc4j" },
            /**
             * When true UserManager parent chain includes all elements, as was true prior to 9.0.4.
             * When false, chain only includes a single kind.
             */
            { "oracle.oc4j.security.usermanager.mixed", "When true UserManager parent chain includes all elements, as was true prior to 9.0.4. When false, chain only includes a single kind. " },

            // -----------------------------------------------------------------------------
            //  IIOP PROPERTIES
            // -----------------------------------------------------------------------------

        //Sets the port number for the IIOP listener. Use port.iiop1 and port.iiop2 for dual listeners (unsecured/SSL)
            { "port.iiop", "Sets the port number for the IIOP listener. Use port.iiop1 and port.iiop2 for dual listeners (unsecured/SSL)" },
            // Sets the port number for IIOP listener1
            { "port.iiop1", "Sets the port number for IIOP listener1" },
            // Sets the port number for IIOP listener2
            { "port.iiop2", "Sets the port number for IIOP listener2" },
            // Gates whether to dump extra diagnostic information for IIOP
        { "iiop.runtime.debug", "Gates whether to dump extra diagnostic information for IIOP" },
        { "INTEROP_HANDLES", "NMI - hack for which handle to return in colocated lookups" },
        // Gates whether to dump extra diagnostic information for the IIOP connection factory
        { "connection.factory.debug", "Gates whether to dump extra diagnostic information for the IIOP connection factory" },
        // The fully qualified path (including filename) for the ejb security properties file
        { "ejb_sec_properties_location", "The fully qualified path (including filename) for the ejb security properties file" },
            { "security.realm", "NMI - the security realm" },
            { "com.oracle.client.keyStore", "NMI - the name of the client keystore" },
            // The location of the keystore
            { "oc4j.iiop.keyStoreLoc", "The location of the keystore" },
            // The password for the keystore
            { "oc4j.iiop.keyStorePass", "The password for the keystore" },
            // The location on the truststore
            { "oc4j.iiop.trustStoreLoc", "The location on the truststore" },
            // The password for the truststore
            { "oc4j.iiop.trustStorePass", "The password for the truststore" },
            // Gates whether to enable client authorization
            { "oc4j.iiop.enable.clientauth", "Gates whether to enable client authorization" },

            // -----------------------------------------------------------------------------
            //  DEPLOYMENT PROPERTIES
            // -----------------------------------------------------------------------------

        { "out.usage", "Gates whether to dump extra diagnositc information for the ThreadsPrintStream" },
        { "trace.contains.directory", "NMI - Gates whether to output information about directories in the ArchiveContext trace" },

            // Gates whether to dump extra diagnositc information for the ClusterLsitener
        { "cluster.debug", "Gates whether to dump extra diagnositc information for the ClusterLsitener" },

            // Gates xml validation when the xml parser reads the config files
            // by default, it is false. To turn it on, set it to true
            { "xml.validate", "Gates xml validation when the xml parser reads the config files" },

        //     When it's true, rewrite prompt will be ignored and auto rewrite will be true.
        { "xml.rewrite", "When the xml parsers finds an error, this property gates whether oc4j offers to rewrite the file" },

            // Gates whether oc4j polls the config files looking for changes
            // if the config file is not timestamped and the value of poll.files is not true, server
            // will stop.
            { "poll.files", "Gates whether oc4j polls the config files looking for changes" },

            // Gates whether to dump extra diagnostic information for MemoryArchive processing
            { "zip.debug", "Gates whether to dump extra diagnostic information for MemoryArchive processing" },

            // -----------------------------------------------------------------------------
            //  EJB PROPERTIES
            // -----------------------------------------------------------------------------

        /** Set default sleep interval for container services threads */
        { "container.service.interval", "Set default sleep interval for container services threads" },
            // Gates whether to dump extra diagnostic information for the container services
            { "container.service.debug", "Gates whether to dump extra diagnostic information for the container services" },
            // Gates whether to dump extra diagnostic information for the container services manager
            { "container.service.manager.debug", "Gates whether to dump extra diagnostic information for the container services manager" },
            // Gates whether to dump extra diagnostic information for the timer service
            { "timer.service.debug", "Gates whether to dump extra diagnostic information for the timer service" },
            // Sets the cluster thread priority
            { "cluster.thread.priority", "Sets the cluster thread priority" },
            // Sets the cluster failover delay time
            { "cluster.failover.delay", "Sets the cluster failover delay time" },
            // Sets default batch size for the Entity Bean Descriptor
            { "defaultBatchSize", "Sets default batch size for the Entity Bean Descriptor"},
            // Sets the number of concurrent tasks for the Executor Service
            { "executor.concurrent.tasks", "Sets the number of concurrent tasks for the Executor Service" },
        { "DO_NOT_UNDEPLOY_PREVIOUS", "NMI - if true, it seems that it will deploy new files over old. Unsure" },
        {"oracle.mdb.fastUndeploy", "NMI - This sets the close timeout. If closeTimeout is too small, then we have performance problems. If too high, mdb undeploys take forever. Therfore, if this property is set to true, it sets the closeTimeout to 2. Otherwise it sets the closeTimeout 10000." },
        { "NoRMIContextCache", "NMI - if true, there is no RMI Context Cache" },
        { "LoadBalanceOnLookup", "NMI - if true, Load balance on RMI lookup" },
        { "dedicated.connection", "NMI - if true, oc4j uses a dedicated connection for RMI" },
        { "dedicated.rmicontext", "NMI - if true, oc4j uses a dedicated RMI context" },
        { "ejbtask.interval", "Sets the interval for ejb task invocation" },
            // Sets maximum file size for STDOUT/STDERR output. This is effective when -out and/or -err is set on oc4j startup.
            { "stdstream.filesize", "Sets maximum file size for STDOUT/STDERR output. This is effective when -out and/or -err is set on oc4j startup." },
            // Determines when STDOUT/STDERR outupt is rotated. This is effective when -out and/or -err is set on oc4j startup.
            { "stdstream.rotatetime", "Determines when STDOUT/STDERR outupt is rotated. This is effective when -out and/or -err is set on oc4j startup." },
            // Sets maximum file number for STDOUT/STDERR output when it is going to be archived.
            { "stdstream.filenumber", "Sets maximum file number for STDOUT/STDERR output when it is going to be archived." },

            // Used to gate whether to invoke a servlet by class name.
            { "http.webdir.enable", "Used to gate whether to invoke a servlet by class name." },
            // Used to gate whether charset needs to be checked for every print on JspWriter.
            { "check.dynamic.charset", "Used to gate whether charset needs to be checked for every print on JspWriter." },
            // Used to gate whether to allow file alias. The possible value is true or false, and the
            // default value is false. Setting this property to true can be a security risk - it is
            // possible for clients to expose source code of jsps and perl files in certain situations.
            { "http.file.allowAlias", "Used to gate whether to allow file alias. The possible value is true or false, and the default value is false. Setting this property to true can be a security risk - it is possible for clients to expose source code of jsps and perl files in certain situations." },
        { "oracle.oc4j.http.socket.sendbuffersize", "Defines OC4J StandAlone listener socket send buffer size. If undefined and http socket send buffer size is less than 16k, then default send buffer size will be set to 16k." },
        { "oracle.oc4j.http.socket.receivebuffersize", "Defines OC4J StandAlone listener socket receive buffer size. If undefined the default receive buffer size will be used." },
        // Use to define the encoding when merging or inserting file text in JSP
        // when using 'setLocale()' and there is no mapping in setLocaleMap (ServletConfig).
        { "http.response.setLocale.defaultEncoding", "Used to provide the default encoding for HttpServlet.setLocale() when a mapping cannot be found." },
        // Used to gate whether to send a HTTP 100 Continue response on a POST request.
        { "http.sendContinueOnPost", "Used to gate whether to send a HTTP 100 Continue response on a POST request." },
        // Entries for file handlers
        { "http.maxFileInfoCacheEntries", "Entries for file handlers." },
        // Gates whether to dump extra diagnostic information for the metric collector
        { "oc4j.metric.debug", "Gates whether to dump extra diagnostic information for the metric collector" },
        // Initial metric to return when no measurement has been made
        { "oc4j.metric.initial", "Initial metric to return when no measurement has been made" },
        
        // If set to true, then a call to the method request.getServerPort( ) (in standalone)
                // will return the value from it's configuration.  This is the default behavior.  If
                // set to false, the value parsed from the host header, which is generated from the
                // browser, is returned.
        { "UseCanonicalName", "If set to true, then a call to the method request.getServerPort() (in standalone) will return the value from it's configuration. This is the default behavior. If set to false, the value parsed from the host header, which is generated from the browser, is returned." },

        // Gates whether oc4j does a client side redirect when a user submits
        // authorization credentials in a form authorization protected resrouce.
        // If false, the resulting url will appear in the browser as
        // /[APP-NAME]/.../j_security_check
        { "oc4j.formauth.redirect", "Gates whether oc4j does a client side redirect when a user submits authorization credentials in a form authorization protected resrouce. If false, the resulting url will appear in the browser as /[APP-NAME]/.../j_security_check" },
        
        // If set to true, oc4j will use a JSessionID passed in from the client session
        // cookie as the session ID for any new sessions that are generated.
        { "oracle.useSessionIDFromCookie", "If set to true, oc4j will use a JSessionID passed in from the client session cookie as the session ID for any new sessions that are generated." },

        // Gates whether oc4j prints debugs information about the services opmn configures
        // when starting up oc4j
        { "oc4j.opmn.services.debug", "Gates whether oc4j prints debugs information about the services opmn configures when starting up oc4j" },
        
        // Specify the container persistence manager name (toplink or orion)
        { "oc4j.ejb.pm.name", "Specify the container persistence manager name (toplink or orion)" },

        // Specify the persistence provider name (essentials or toplink or fully qualified class name)
        { "default.persistence.provider", "Specify the persistence provider name (essentials or toplink or fully qualified class name). Default is essentials." },

        // Set the retry count to get a lock for an auto unpacked archive
        { "oc4j.autoUnpackLockCount", "Set the retry count to get a lock for an auto unpacked archive." }

    };

}
