/*
 * Turns the command-line arguments of the bean2webservice or ejb2webservice console commands into
 * settings on a KeyToolsDataModel's JavaEntity, its SEInterface and its WSDL. execute first runs
 * parseArguments, which merges quoted tokens, reads each option into a field and rejects bad or
 * conflicting input by throwing WSDKException. It then runs setBeanProps, setSEIProps and
 * setWSDLProps, which copy those fields into the model and fill defaults. The first argument names
 * the command and so decides the expected target: a class name as the last argument, or an .ear
 * path anywhere in the list. Usage and syntax problems print help text and then end the run with a
 * WSDKException.
 */
package com.ibm.wsdk.tools.tasks.console;

import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.ClassPath;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;
import com.ibm.wsdk.tools.datamodel.SEInterface;
import com.ibm.wsdk.tools.datamodel.WSDL;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Creates the JavaEntity, WSDL, and SEInterface model.  The Java bean or EJB and
 * its tooling options are collected here.
 *
 */
public class PopulateModelMasterTask {
    
    private KeyToolsDataModel model;
    /**
     * Command-line tokens, with arguments[0] naming the command; parseArguments replaces this
     * array with one in which quoted groups are merged, and every later method reads that merged
     * array.
     */
    private String[] arguments;
    /**
     * Fully qualified class name for bean2webservice (the last argument), or the EAR file path for
     * ejb2webservice.
     */
    private String target;
    private String project;
    /**
     * Simple class name cut from target by setBeanProps; setWSDLProps uses it as the default
     * service port name, which is why setBeanProps must run first.
     */
    private String className;
    private String pathName;
    private String contextRoot;
    private String servicePortName;
    private String sei;
    private String ri;
    private String style;
    private String use;
    private String host;
    private String type;
    private String main;
    private String voidReturn;
    private String clientEJBName;
    private String wsSec;
    private String server;
    /**
     * Method names given after -methods, added to the SEInterface in command-line order.
     */
    private String[] methods;
    /**
     * Entries of the -cp value split on the platform path separator; setBeanProps resolves and
     * filters them.
     */
    private String[] classPath;
    private boolean serverOnly;
    private boolean deploy;
    private boolean verbose;
    private boolean split;
    private boolean wsad;
    /**
     * Tokens given after -PkgToNS, passed to the bean as they are.
     */
    private String[] PkgToNSMappings = null;
    

    /**
     * Master class that initializes the JavaEntity, WSDL, and SEInterface objects in the model.
     *
     */  
    public PopulateModelMasterTask(KeyToolsDataModel m, String[] args) {
        model = m;
        arguments = args;
        // Stays empty unless -server supplies 6.0, 6.1 or 7.0.
        server = "";
    }	

    /**
     * Parses the arguments and sets the model properties from them.  Invalid arguments
     * are reported by throwing a WSDKException.
     *
     */  
    public void execute() {
        // parseArguments must run first: it fills every field the setters below read, and it
        // throws before the bean, SEI and WSDL settings are written when the input is invalid.
        parseArguments();
        setBeanProps();
        setSEIProps();
        setWSDLProps();
        Messages.println(Messages.getFormattedString("PopulateModelMasterTask.creating", new Object[]{project}));
    }

    /**
     * Fills the JavaEntity from the parsed fields: implementation name and package from the
     * target, the EAR file location, the resolved classpath and the option flags, which are stored
     * as the strings "true" or "false".
     */
    private void setBeanProps() {
        JavaEntity bean = model.getJavaEntity();
        if (arguments[0].toLowerCase().startsWith("bean2webservice")) {   
        	// Example: target "com.acme.Foo" gives endOfPackage 8, className "Foo" and package
        	// "com.acme"; "Foo" alone gives -1, so substring(0) keeps the whole name and the
        	// package is empty.
        	int endOfPackage = target.lastIndexOf(".");
            className = target.substring(endOfPackage+1);
            bean.setImplName(className);

            String packageName;
            if (endOfPackage != -1) {
                packageName = target.substring(0,endOfPackage);				
            }
            else {
                packageName = "";
            }
            bean.setPackageName(packageName);
		
        }
        else {
            try {
                String dirSep = System.getProperty("file.separator");
                // For ejb2webservice the directory part of the EAR path becomes the implementation
                // location and the file name becomes the implementation name. Without a separator
                // lastDirSep is -1, so the canonical current directory is used and substring(0)
                // keeps the whole target as the name.
                int lastDirSep = target.lastIndexOf(dirSep);
                File currentLocation = new File(".");
                if (lastDirSep == -1) {
                    pathName = currentLocation.getCanonicalPath();
                }
                else pathName = target.substring(0,lastDirSep);
                bean.setImplLocation(new File(pathName).toURL());
                String earFileName = target.substring(lastDirSep + 1);
                bean.setImplName(earFileName);
                // The package comes from the -ri value rather than the EAR; e.g. ri
                // "com.acme.Acct" gives "com.acme".
                bean.setRemoteName(ri);

                int endOfPackage = ri.lastIndexOf(".");
                String packageName;
                if (endOfPackage != -1) {
                    packageName = ri.substring(0,endOfPackage);				
                }
                else {
                    packageName = "";
                }
                bean.setPackageName(packageName);
            }	
            catch (IOException e) {
                // Failing to get the canonical current directory is reported as a WSDKException
                // with the IOException text appended.
                throw new WSDKException(Messages.getString("PopulateModelMasterTask.path_error") + e);
            }
        }
        
        try {
        	// Both commands get workingDirectory/project/projectEAR.ear, built from values
        	// parseProjectName stored; e.g. working directory /ws and project Acct give
        	// /ws/Acct/AcctEAR.ear. If the URL cannot be formed, the setter is skipped.
        	bean.setEarFileName(new File(bean.getWorkingDirectory() + File.separatorChar + bean.getProjectName()+
        			File.separatorChar + bean.getProjectName() + "EAR.ear").toURL());
        } catch (MalformedURLException e) {}

        // Namespace-to-package settings are cleared here; only the package-to-namespace direction
        // is set, further down.
        bean.setNSToPkgMappings(null);
        bean.setNSToPkgFile(null);
        bean.setWsad(wsad);
        ClassPath cp = bean.getClassPath();
        String dirSep = System.getProperty("file.separator");
        // classPath is only filled for bean2webservice, since -cp is accepted only for that
        // command.
        if (classPath != null) {
            for (int i = 0;i < classPath.length;i++) {
                String nextItem = classPath[i];
                String relativePath = nextItem;
                boolean decoded = false,validPath = true;
                String baseDir = new String();
                // An entry starting with "." is resolved against the working directory saved by
                // parseProjectName, keeping the whole entry as the relative part.
                if (relativePath.startsWith(".")) {
                    baseDir = bean.getWorkingDirectory();
                }
                else {
                    // relativePath does not start with "." here, so dot is at least 1 and dot - 1
                    // cannot be negative. baseDir is the text before the separator that precedes
                    // "..", and relativePath keeps the rest from ".." on.
                    int dot = relativePath.indexOf("..");
                    // An entry with no ".." that does not start with "." skips the resolving loop
                    // and is used as given.
                    if (dot != -1) {
                        baseDir = relativePath.substring(0,dot - 1);
                        relativePath = relativePath.substring(dot);
                    }
                    else decoded = true;
                }
                // Walks relativePath one step at a time against baseDir. Example with "/"
                // separators: "/a/b/../c.jar" starts with baseDir "/a/b" and relativePath
                // "../c.jar", ".." moves baseDir to "/a", and the result is
                // "/a/c.jar".
                while(!decoded) {
                    // Each ".." drops the last component of baseDir; when baseDir has no separator
                    // left the entry is marked invalid and the loop ends. A remaining relativePath
                    // of exactly ".." resolves to the shortened baseDir.
                    if(relativePath.startsWith("..")) {   //Can't use ".." to navigate off workspace
                        int lastDirSep = baseDir.lastIndexOf(dirSep);
                        if (lastDirSep == -1) {
                            if (verbose) Messages.println(Messages.getFormattedString("PopulateModelMasterTask.invalid_path", new Object[]{nextItem}));
                            decoded = true;
                            validPath = false;
                            continue;
                        }
                        baseDir = baseDir.substring(0,lastDirSep);
                        if (relativePath.length() == 2) {
                            decoded = true;
                            nextItem = baseDir;
                        }
                        else {
                        	relativePath = relativePath.substring(2);
                        }
                    }
                    else if (relativePath.startsWith(".") || relativePath.startsWith(dirSep)) {
                        // A lone "." or separator resolves to baseDir; otherwise one leading
                        // character is stripped, so "./lib/x.jar" becomes "/lib/x.jar" and then
                        // "lib/x.jar" on a "/" platform.
                        if(relativePath.length() == 1) {
                            nextItem = baseDir;
                            decoded = true;
                        }
                        else relativePath = relativePath.substring(1);
                    }
                    else if(relativePath.endsWith(".jar")) {
                        // Once the remainder ends in ".jar" it is appended to baseDir; e.g.
                        // working directory "/ws" and entry "./lib/x.jar" give "/ws/lib/x.jar".
                        nextItem = baseDir + dirSep + relativePath;
                        decoded = true;
                    }
                    else {
                        // Any other remainder is consumed one character at a time until one is
                        // left, and nextItem keeps the entry as given; "./classes" therefore
                        // reaches the existence check unchanged, relative to the process's current
                        // directory.
                        if (relativePath.length() == 1) decoded = true;
                        else relativePath = relativePath.substring(1);
                    }
                }
                // Only entries whose resolved path exists on disk go further; the rest are
                // reported in verbose mode and dropped.
                if (validPath & validateFile(nextItem)) {
                    // Trailing separators are removed so the last path component can serve as the
                    // file name, e.g. "/x/lib/foo.jar/" becomes "/x/lib/foo.jar".
                    while(nextItem.lastIndexOf(dirSep) == (nextItem.length() - 1)) {
                        nextItem = nextItem.substring(0,nextItem.lastIndexOf(dirSep));
                    }
                    int startOfName = nextItem.lastIndexOf(dirSep) + 1;
                    // An entry whose file name also exists in the lib directory under the
                    // wsdk.app.server.home property is skipped, e.g. "/x/foo.jar" is dropped when
                    // that lib directory holds foo.jar.
                    String WASCP = System.getProperty("wsdk.app.server.home") + dirSep + "lib" + dirSep + nextItem.substring(startOfName);
                    if(validateFile(WASCP)) {
                        if (verbose) Messages.println(Messages.getFormattedString("PopulateModelMasterTask.ignoring", new Object[]{nextItem}));
                    }
                    else {
                        try {
                            // Paths ending in ".jar" are added as jars and all others as
                            // directories; an entry whose URL cannot be formed is not added.
                            if (nextItem.endsWith(".jar")) cp.addJar((new File(nextItem)).toURL());
                            else cp.addDir((new File(nextItem)).toURL());
                        }
                        catch (MalformedURLException e) {}
                    }
                }
                else {
                    if (verbose) Messages.println(Messages.getFormattedString("PopulateModelMasterTask.not_exist", new Object[]{nextItem}));
                }
            }
        }
    
    	// The deploy flag is "true" only for -deploy without -wsad; with both, it stays "false"
    	// and a notice that -deploy is not supported is printed.
    	if (deploy && !wsad) {
            bean.setDeployFlag("true");
        }
        else if (wsad && deploy)  {
            bean.setDeployFlag("false");
            Messages.println(Messages.getFormattedString("ModelTask.deploy_not_supported", new Object[]{"-deploy"}));
        }
        else bean.setDeployFlag("false");

        if (serverOnly) bean.setServerSideOnlyFlag("true");  	
        else bean.setServerSideOnlyFlag("false");

        if (verbose) bean.setVerboseFlag("true");
        else bean.setVerboseFlag("false");

        // Each optional value is passed on as parsed, or null when its option was absent.
        if (clientEJBName != null) bean.setClientEJBName(clientEJBName);
        else bean.setClientEJBName(null);

        if (type != null) bean.setClientType(type);
        else bean.setClientType(null);

        if (main != null) bean.setMain(main);
        else bean.setMain(null);

        if (voidReturn != null) bean.setVoidReturn(voidReturn);
        else bean.setVoidReturn(null);

        if (PkgToNSMappings != null) bean.setPkgToNSMappings(PkgToNSMappings);
        else bean.setPkgToNSMappings(null);

        // The -wsSecDir value must name an existing directory; otherwise the run ends with
        // WSDKException before the path is stored.
        if (wsSec != null) {
            File wsd = new File(wsSec);
            if (!wsd.isDirectory()) {
                throw new WSDKException (Messages.getFormattedString("InstantiateModelTask.not_dir", new Object[]{wsd.getAbsolutePath()}));
            }
            bean.setSecConfigFileName(wsSec);
        }
        else bean.setSecConfigFileName(null);
    }
    
    /**
     * Points the SEInterface at the -sei source file, or at an empty string when none was given,
     * and adds each -methods name in command-line order.
     */
    private void setSEIProps() {
        JavaEntity bean = model.getJavaEntity();
        SEInterface seint = bean.getSEInterface();

        if (sei != null) seint.setSEILocation(sei);
        else seint.setSEILocation("");

        if (methods != null) {
            for (int i = 0;i < methods.length;i++) {
		seint.addMethod(methods[i]);
            }
	}
    }
	
    /**
     * Copies WSDL options to the model, filling defaults for absent ones: context root from the
     * project name, port name from the class name or empty, style WRAPPED, use LITERAL and host
     * localhost:9080. The defaults are written back into the fields too.
     */
    private void setWSDLProps() {
        JavaEntity bean = model.getJavaEntity();
        WSDL wsdl = bean.getWSDL();
        if (contextRoot == null) contextRoot = project;
        wsdl.setContextRoot(contextRoot);
        if (servicePortName == null) {
            // The comparison is exact after lower-casing, unlike the startsWith tests elsewhere,
            // so only the command exactly named bean2webservice gets the class name as its default
            // port name.
            if (arguments[0].toLowerCase().equals("bean2webservice")) servicePortName = className;
            else servicePortName = "";
        }
        wsdl.setServicePortName(servicePortName);
        if (style == null) style = "WRAPPED";
        wsdl.setStyle(style);
        if (use == null) use = "LITERAL";
	wsdl.setUse(use);
        
        if (split) wsdl.setSplit("true");
        else wsdl.setSplit("false");

        if (host == null) host = "localhost:9080";
	wsdl.setHost(host);
    }

    /**
     * Reads every option into fields and validates them; each problem ends the run through
     * WSDKException, either directly or through syntaxError and displayUsage, which print help
     * before throwing.
     */
    private void parseArguments() {
        boolean targetFound = false,remoteIntFound = false,validTarget = false,projectFound = false,cpFound = false,validSEInt = true;
        boolean foundSEI = false,clientType = false,genMain = false,reqResponse = false;
        split = false;

        // A command with no further arguments shows usage, which throws, so nothing below runs
        // with only the command name.
        if (arguments.length == 1) displayUsage(arguments[0]);
        boolean bean = false;
        if(arguments[0].toLowerCase().equals("bean2webservice")) bean = true;
        Vector argVec = new Vector();
        // Re-joins tokens split inside double quotes: the tokens "My and Project" (one opening a
        // quote, the next closing it) become the single argument My Project, with i moved past the
        // consumed tokens. When no later token ends with a quote, the opening token and those
        // after it are not added.
        for (int i = 0;i < arguments.length;i++) {
            if (arguments[i].startsWith("\"")) {
                if (!arguments[i].endsWith("\"")) {
                    String currentArg = arguments[i].substring(1);
                    for (int j = i+1;j < arguments.length;j++) {
                        if (arguments[j].endsWith("\"")) {
                            argVec.add(currentArg + " " + arguments[j].substring(0,arguments[j].length() - 1));
                            i = j;
                            break;
                        }
                        else currentArg = currentArg + " " + arguments[j];
                    }
                }
                else argVec.add(arguments[i].substring(1,arguments[i].length() - 1));
            }
            else argVec.add(arguments[i]);
        }
	
        // From here on arguments holds the merged tokens, and the later methods index into this
        // array rather than the one given to the constructor.
        arguments = new String[argVec.size()];
        argVec.copyInto(arguments);

        // The project is parsed in its own pass first, so -project may appear anywhere and is let
        // through by the unknown-option check below.
        projectFound = parseProjectName();
        // For bean2webservice the last argument is the class to expose, unless it is -help; it
        // counts as valid only if Class.forName can load it from this tool's own classpath.
        if (arguments[0].toLowerCase().startsWith("bean2webservice") && !arguments[arguments.length - 1].toLowerCase().equals("-help")) {
            target = arguments[arguments.length - 1];
            targetFound = true;
            validTarget = validateClassFile(target);
        }

        for (int i = 0;i < arguments.length;i++) {
            String currentArg = arguments[i].toLowerCase();
            // For ejb2webservice the target is the argument ending in .ear, in any position; a
            // second such argument is an error.
            if (arguments[0].toLowerCase().startsWith("ejb2webservice")) {
                if (currentArg.endsWith(".ear")) {
                    if (targetFound) throw new WSDKException(Messages.getString("PopulateModelMasterTask.one_EAR"));
                    else {
                        target = arguments[i];
                        targetFound = true;
                        validTarget = validateFile(target);
                    }
                }
            }
            if (currentArg.equals("-contextroot")) {
                // Value options need a next token accepted by ConsoleUtil.allowedParameter against
                // possibleOptions. For bean2webservice a value in last position would be the class
                // name itself, so that is a syntax error. The index is not advanced past a value,
                // so each value is also examined as a token on the next pass.
                if (i+1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    contextRoot = arguments[i+1];
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_context_root"));
            }
            else if (currentArg.equals("-serviceportname")) {
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    servicePortName = arguments[i+1];
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_port"));
            }
            else if (currentArg.equals("-host")) {
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    host = arguments[i+1];
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_host"));
            }
            else if (currentArg.equals("-methods")) {
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    Vector methodsVec = new Vector();
                    // Collects names up to the next token starting with "-"; the last argument is
                    // never collected, so for bean2webservice the class name is left out. E.g.
                    // -methods getA getB -cp ... gives getA and getB.
                    for (int j = i+1;j < arguments.length;j++) {
                        if (arguments[j].startsWith("-")) break;
                        if (j == arguments.length - 1) break;
                        methodsVec.addElement(arguments[j]);
                    }
                    methods = new String[methodsVec.size()];
                    methodsVec.copyInto(methods);
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_methods"));                
            }
            else if (currentArg.equals("-sei")) {
                // Only one -sei is allowed; its value must end in .java, both slash forms become
                // the platform separator, and existence is checked after the loop through
                // validSEInt.
                if(foundSEI) throw new WSDKException(Messages.getString("PopulateModelMasterTask.one_endpoint"));
                if(i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    if(!arguments[i+1].endsWith(".java")) throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_java"));
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    foundSEI = true;
                    sei = arguments[i+1];
                    sei = sei.replace('\\', File.separatorChar);
                    sei = sei.replace('/', File.separatorChar);
                    validSEInt = validateFile(sei);
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_endpoint"));
            }
            else if (currentArg.equals("-cp") && bean) {
                // -cp is recognised only for bean2webservice; for ejb2webservice it falls through
                // to the unknown-option error.
                if (i + 1 >= arguments.length) throw new WSDKException(Messages.getString("PopulateModelMasterTask.invalid_classpath"));
                String nextArg = arguments[i+1];
                // A trailing path separator is trimmed only for the allowedParameter check; the
                // split below uses the untrimmed value, where StringTokenizer skips empty tokens.
                // E.g. on a ":" platform "a.jar:lib:" gives the entries a.jar and lib.
                if (arguments[i+1].endsWith(File.pathSeparator)) nextArg = arguments[i+1].substring(0, arguments[i+1].length() - 1);
                if (i+1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, nextArg)) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    cpFound = true;
                    StringTokenizer st = new StringTokenizer (arguments[i+1],File.pathSeparator);
                    classPath = new String[st.countTokens()];
                    for (int j = 0;j < classPath.length;j++) {
                        classPath[j] = st.nextToken();
                    }
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.invalid_classpath"));

            }
            else if (currentArg.equals("-server-side-only")) {
                // Flag options take no value; for bean2webservice a flag in last position leaves
                // no class name, which is a syntax error.
                if (i == (arguments.length - 1) && bean) syntaxError(arguments[0]);
                serverOnly = true;
            }
            else if (currentArg.equals("-deploy")) {
                if (i == (arguments.length - 1) && bean) syntaxError(arguments[0]);
                deploy = true;
            }
            else if (currentArg.equals("-wsad")) {
                if (i == (arguments.length - 1) && bean) syntaxError(arguments[0]);
                wsad = true;
            }
            else if (currentArg.equals("-ri") && arguments[0].toLowerCase().equals("ejb2webservice")){
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    remoteIntFound = true;
                    ri = arguments[i+1];
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.specify_ri"));
            }
            else if (currentArg.equals("-clienttype")) {
                 // -clientType and -genMain are only recorded here; their pairing and the client
                 // type value are checked after the loop.
                 if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    clientType = true;
                    type = arguments[i + 1];
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.specify_clientType"));
            }
            else if (currentArg.equals("-genmain")) {
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    genMain = true;
                    main = arguments[i + 1];
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.specify_genMain"));
            }
            else if (arguments[i].toLowerCase().equals("-pkgtons")) {
                // Like -methods, collects tokens up to the next option, never including the last
                // argument.
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    Vector mappings = new Vector();
                    for (int j = i+1;j < arguments.length;j++) {
                        if (arguments[j].startsWith("-")) break;
                        if (j == arguments.length - 1) break;
                        mappings.addElement(arguments[j]);
                    }
                    PkgToNSMappings = new String[mappings.size()];
                    mappings.copyInto(PkgToNSMappings);
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.pkgtons"));
            }
            else if (currentArg.equals("-voidreturn")) {
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    reqResponse = true;
                    voidReturn = arguments[i + 1];
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_voidreturn"));
            }    
            else if (currentArg.equals("-style")) {
                // Style values map case-insensitively: doc to DOCUMENT, rpc to RPC and wrapped to
                // WRAPPED; anything else is an error. Unlike most value options, the value is not
                // passed through allowedParameter.
                if (i + 1 < arguments.length) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    if (arguments[i+1].toLowerCase().equals("doc")) style = "DOCUMENT";
                    else if (arguments[i+1].toLowerCase().equals("rpc")) style = "RPC";
                    else if (arguments[i+1].toLowerCase().equals("wrapped")) style = "WRAPPED";
                    else throw new WSDKException(Messages.getString("PopulateModelMasterTask.style_error"));
                }
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.style_error"));
            }
            else if (currentArg.equals("-use")) {
                // Use values map literal to LITERAL and encoded to ENCODED; the pairing with style
                // is checked after the loop.
                if (i + 1 < arguments.length) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    if (arguments[i+1].toLowerCase().equals("literal")) use = "LITERAL";
                    else if (arguments[i+1].toLowerCase().equals("encoded")) use = "ENCODED";
                    else throw new WSDKException(Messages.getString("PopulateModelMasterTask.use_error"));
                } 
                else throw new WSDKException(Messages.getString("PopulateModelMasterTask.use_error"));
            }
            else if (currentArg.equals("-splitwsdl")) {
                if (i == (arguments.length - 1) && bean) syntaxError(arguments[0]);
                split = true;
            }
            else if (currentArg.equals("-clientejbname")) {
                // Without a usable value a specific message is printed, then usage, which throws.
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    clientEJBName = arguments[i+1];
                }
                else {
                    Messages.println(Messages.getString("PopulateModelMasterTask.no_clientEJBName"));
                    displayUsage(arguments[0]);
                }
            }
            else if (currentArg.equals("-wssecdir")) {
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    wsSec = arguments[i+1];
                }
                else {
                    Messages.println(Messages.getString("PopulateModelMasterTask.no_config"));
                    displayUsage(arguments[0]);
                }
            }
            else if (currentArg.equals("-server")) {
                if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                    if (i + 1 == arguments.length - 1 && bean) syntaxError(arguments[0]);
                    // Only the exact strings 6.0, 6.1 and 7.0 are accepted.
                    if (arguments[i+1].equals("6.0") || arguments[i+1].equals("6.1") || arguments[i+1].equals("7.0")) {
                    	server = arguments[i+1];
                    } else {
                    	throw new WSDKException(Messages.getString("PopulateModelMasterTask.server_error"));
                    }
                }
                else {
                    Messages.println(Messages.getString("PopulateModelMasterTask.no_server"));
                    displayUsage(arguments[0]);
                }
            }
            else if(currentArg.equals("-verbose")) {
                if (i == (arguments.length - 1) && bean) syntaxError(arguments[0]);
                verbose = true;
            }
            else if (currentArg.equals("-help")) displayUsage(arguments[0]);
            else if (currentArg.startsWith("-")) {
                // -project was handled by parseProjectName, so it is the one option name let
                // through here; any other unrecognised token starting with "-" ends the run, while
                // tokens without a dash, such as values and the target, are ignored.
                if (!currentArg.equals("-project")) throw new WSDKException(Messages.getFormattedString("PopulateModelMasterTask.invalid_arg", new Object[]{currentArg}));
            }
        }

        // The checks after the loop run in a fixed order, so only the first failure is reported:
        // target, remote interface, classpath, project, target existence, SEI file, style and use,
        // client options, then void return.
        if (!targetFound) {
            if(arguments[0].toLowerCase().startsWith("bean2webservice")) {
                throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_java_class"));
            }
            else if (arguments[0].toLowerCase().startsWith("ejb2webservice")) {
                throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_EAR"));
            }
        }

        if (!remoteIntFound && arguments[0].toLowerCase().equals("ejb2webservice")) throw new WSDKException(Messages.getString("PopulateModelMasterTask.specify_ri"));
        if (!cpFound && arguments[0].toLowerCase().equals("bean2webservice")) throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_classpath")); 
        if (!projectFound) throw new WSDKException(Messages.getString("PopulateModelMasterTask.no_project")); 

        if (!validTarget) {
            if (arguments[0].toLowerCase().startsWith("bean2webservice")) {
                throw new WSDKException(Messages.getFormattedString("PopulateModelMasterTask.class_not_found", new Object[]{target}));
            }
            else if (arguments[0].toLowerCase().startsWith("ejb2webservice")) { 
                throw new WSDKException(Messages.getFormattedString("PopulateModelMasterTask.file_not_found", new Object[]{target}));
            }
        }

        if (!validSEInt) {
            throw new WSDKException(Messages.getFormattedString("PopulateModelMasterTask.file_not_found", new Object[]{sei}));
        }

        // WRAPPED style cannot be combined with ENCODED use. Both are null here when their options
        // were absent, because defaults are applied later in setWSDLProps.
        if (style != null && use != null && style.equals("WRAPPED") && use.equals("ENCODED")) {
            throw new WSDKException(Messages.getString("PopulateModelMasterTask.wrapped_error"));
        }

        // With -server-side-only neither client option may be given; otherwise -clientType and
        // -genMain must appear together or not at all.
        if (serverOnly) {
            if(clientType || genMain) throw new WSDKException(Messages.getString("PopulateModelMasterTask.client_server_error"));
        }
        else {
            if ((clientType || genMain) && !(clientType && genMain)) throw new WSDKException(Messages.getString("PopulateModelMasterTask.client_main_error"));
        }    

        // The client type must be application, ejb, j2se or servlet in any case; the value is
        // stored as typed.
        if (clientType && !(type.toLowerCase().equals("application") || type.toLowerCase().equals("ejb") || type.toLowerCase().equals("j2se") || type.toLowerCase().equals("servlet"))) {
            throw new WSDKException(Messages.getString("PopulateModelMasterTask.invalid_clientType"));
        }
        // The void-return value is normalized to upper case, so oneway becomes ONEWAY.
        if (reqResponse) {
            if (voidReturn.toUpperCase().equals("ONEWAY") || voidReturn.toUpperCase().equals("TWOWAY")) {
                voidReturn = voidReturn.toUpperCase();
            }
            else throw new WSDKException(Messages.getString("PopulateModelMasterTask.invalid_voidReturn"));
        }
    
    
    }	

    /**
     * Finds the single -project option, stores its value and the canonical current directory on
     * the JavaEntity, and returns whether it was found; a second -project throws.
     */
    private boolean parseProjectName() {
    
	boolean projectFound = false;
        
    	try{
    	
            for(int i = 0;i < arguments.length;i++) {
                if(arguments[i].toLowerCase().equals("-project")) {
                   if(projectFound) throw new WSDKException(Messages.getString("PopulateModelMasterTask.one_project"));
                    else {
                        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
                            project = arguments[i+1];
                            model.getJavaEntity().setProjectName(project);
                            File currentLocation = new File(".");
                            String workingDir = currentLocation.getCanonicalPath();
                            // Dropping a trailing slash or backslash keeps later joins such as
                            // workingDir plus separator plus project from doubling the separator.
                            if(workingDir.endsWith("\\")) workingDir = workingDir.substring(0,workingDir.length() - 1);
                            else if(workingDir.endsWith("/")) workingDir = workingDir.substring(0,workingDir.length() - 1);
                            model.getJavaEntity().setWorkingDirectory(workingDir);
                            projectFound = true;
                            // For bean2webservice a project name in last position would be the
                            // class name, so it is a syntax error; the values above are already
                            // stored when this throws.
                            if (i + 1 == arguments.length - 1 && arguments[0].toLowerCase().equals("bean2webservice")) syntaxError(arguments[0]);
                        }
                        else throw new WSDKException (Messages.getString("PopulateModelMasterTask.no_project"));
                    }
                }
            }
        } 
        
        catch(IOException e) {throw new WSDKException(Messages.getString("PopulateModelMasterTask.dir_error"));}
    	return projectFound;
    }

    /**
     * True when a file or directory exists at the path, with relative paths resolved against the
     * process's current directory.
     */
    private boolean validateFile(String fileName) {

        boolean validStatus = false;	
        File f = new File(fileName);

	if (f.exists()) validStatus = true;
        return validStatus;
    }

    /**
     * Class.forName also initializes the class; any failure, including errors thrown by static
     * initializers or linkage problems, counts as not found.
     */
    private boolean validateClassFile(String className) {
        try {
            Class.forName(className);
            return true;
        }
        catch (ClassNotFoundException e) {}
        catch (java.lang.Throwable e) {}
        return false;
    }

    /**
     * Option names handed to ConsoleUtil.allowedParameter; parseArguments itself matches options
     * case-insensitively against lower-case literals.
     */
    private static String [] possibleOptions = {
	"-cp","-project","-methods","-contextRoot","-servicePortName","-sei","-deploy",
	"-server-side-only","-style","-use","-splitWsdl","-verbose","-help","-ri","-clientEJBName",
        "-wsSecDir","-host","-wsad","-clientType","-genMain","-PkgToNS","-voidReturn","-server"};

    /**
     * Prints the syntax-error notice, then usage; like displayUsage it never returns normally.
     */
    private void syntaxError(String command) {
        Messages.println(Messages.getString("PopulateModelMasterTask.syntax_error"));
        displayUsage(command);
    }

    /**
     * Prints usage for the command, passing a .sh script suffix (empty on Windows) and the
     * platform path separator as message arguments, then throws an empty WSDKException to end the
     * run. For a command of neither kind only the blank line is printed.
     */
    private void displayUsage(String command) {
    	String osname = System.getProperty("os.name");
    	String extension = (osname.toLowerCase().indexOf("windows") != -1) ? "" : ".sh" ;
    	if (command.toLowerCase().startsWith("bean2webservice")) {
            Messages.println(Messages.getFormattedString("PopulateModelMasterTask.bean2webservice", new Object[]{extension, File.pathSeparator}));
    	}
    	else if (command.toLowerCase().startsWith("ejb2webservice")) {
    		Messages.println(Messages.getFormattedString("PopulateModelMasterTask.ejb2webservice", new Object[] {extension, File.pathSeparator}));
    	}		
	System.out.println();
	throw new WSDKException("");
    }
}
