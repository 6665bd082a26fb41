/*
 * Turns the clientbuilder command-line arguments into a KeyToolsDataModel for one of two stages.
 * execute looks for -createEar and calls parseSecondStage if it finds it, otherwise
 * parseFirstStage, and returns the model field, which both stages fill or replace. The first stage
 * validates the WSDL, copies it into project/./client-side/META-INF/wsdl and fills the model's
 * JavaEntity. The second stage locates already generated client directories, checks the
 * remote-interface and main classes, reads webservicesclient.xml and sets the EAR file URL; with
 * -rootmodule it hands the work to addClients instead. Option values and flags live in fields
 * shared by the parsers and validators, and every usage or validation failure ends in a thrown
 * WSDKException.
 */
package com.ibm.wsdk.tools.tasks.console;

import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.webservice.datamodel.BasicElement;
import com.ibm.wsdk.buildtools.XMLEditor;
import com.ibm.wsdk.buildtools.XMLParserException;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.BeanEntity;
import com.ibm.wsdk.tools.datamodel.EJBEntity;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;
import com.ibm.wsdk.tools.tasks.Util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;

/**
 * <code>ClientInstantiateModelTask</code> handles the command line processing
 * that creates an instance of the data model for the <code>clientbuilder</code>
 * processing. With <code>-createEar</code> the second stage (EAR creation) is
 * prepared, otherwise the first stage (client generation) is prepared.
 */
public class ClientInstantiateModelTask {

  /**
   * key tool data model that will contain all of the client information
   */
  private KeyToolsDataModel model;

  /**
   * environment of the operation
   */
  private Environment env;

  /**
   * command-line arguments
   */
  private String[] arguments;

  /**
   * project name
   */
  private String project;
  
  /**
   * the WSDL file
   */
  private String wsdl;

  /**
   * turns on debugging output if true
   */
  private boolean debug = false;

  /**
   * turns on and off verbose processing
   */
  private String verbose = "false";
  
  /**
   * turn on and off all logging
   */
  private String logging = "true";

  /**
   * deploy flag
   */
  private String deploy = "false";

  /**
   * Set by -wsad in either stage; the first stage passes it to JavaEntity.setWsad, and the second
   * stage uses it to force the deploy flag back to "false" with a warning.
   */
  private boolean wsad = false;

  /**
   * flag to check if overwriting a component of same name is required
   */
  private boolean overwrite = false;

  /**
   * name of the generated java client
   */
  String clientName = null;

  /**
   * Holds the -server value, which both parsers accept only as "6.0", "6.1" or "7.0" (any other
   * value throws); the constructor starts it as an empty string.
   */
  String server;

  /**
   * list of possible command line switches
   */
  private static String[] possibleOptions = {"-project", "-genMain", "-NStoPkg", 
	    "-fileNStoPkg", "-user", "-password", "-all", "-genResolver", "-wsSecDir", 
	    "-clientName", "-overwrite", "-noWrappedOperations", "-server", "-createEar", 
	    "-ri", "-main", "-deploy", "-rootmodule", "-clientType", "-verbose", "-help", 
	    "-wsad",  "-logging"};


  /**
   * Constructor for <code>ClientInstantiateModelTask</code>.
   * 
   * @param dm the data model
   * @param args the command line arguments
   */
  public ClientInstantiateModelTask(KeyToolsDataModel dm, String[] args) {

    // The first stage always replaces this model with a new one; the second stage builds on it,
    // and addWebService creates a fresh model only when it is null.
    model = dm;
    arguments = args;
    // Stays null until a -project value (first stage) or the trailing non-switch argument (second
    // stage) sets it; both stages reject a missing project.
    project = null;
    server = "";
  }


  /**
   * Actual execution routine for command line processing
   * 
   * @param env the invoked environment of the operation
   * @return KeyToolsDataModel the model built as a result of the operation.
   */
  public KeyToolsDataModel execute(Environment env) {

    // Stored for addWebService, which passes it to Util.findPathFragment during the second stage.
    this.env = env;
    boolean createEar = false;
    // Only -createEar selects the stage, compared in lower case so "-CREATEEAR" also counts.
    // Because logging starts as "true" and is only ever set to "true", the loop ends at the first
    // -createEar.
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].toLowerCase().equals("-createear"))
        createEar = true;
      else if (arguments[i].toLowerCase().equals("-logging"))
        logging = "true"; 
      if(createEar && logging.toLowerCase().equals("true"))
        break;
    }

    // The first-stage message names the project name stored on the JavaEntity, which
    // parseFirstStage sets to ".".
    if (createEar) {
      parseSecondStage();
      Messages.println(Messages.getString("ClientInstantiateModelTask.preparing"));
    } else {
      parseFirstStage();
      Messages.println(Messages.getFormattedString("ClientInstantiateModelTask.creating", 
          new Object[] { model.getJavaEntity().getProjectName()}));
    }

    return model;
  }


  /**
   * Routine for processing the command line. Will build the partial model.
   */
  private void parseFirstStage() {

    // displayUsage always throws, so an empty argument list ends here.
    if (arguments.length == 0)
      displayUsage();

    // 1 selects an EJB model and 0 a non-EJB model in the KeyToolsDataModel constructor, matching
    // the values used by addWebService.
    int type = 0;
    String genMain = null;
    String clientType = null;

    // Finds the first -clientType; its value must be ejb, application, j2se or servlet, and once
    // it is given, a -genMain value somewhere in the arguments becomes mandatory. Without
    // -clientType, type stays 0 and clientType and genMain stay null.
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].toLowerCase().equals("-clienttype")) {
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
          if (arguments[i + 1].toLowerCase().equals("ejb")) {
            type = 1;
            clientType = arguments[i + 1].toLowerCase();
          } else if (arguments[i + 1].toLowerCase().equals("application") || 
                     arguments[i + 1].toLowerCase().equals("j2se") ||  
                     arguments[i + 1].toLowerCase().equals("servlet")) {   
            type = 0;
            clientType = arguments[i + 1].toLowerCase();
          } else {
            throw new WSDKException(Messages.getString("ClientInstantiateModelTask.type_error"));
          }
          //search for the -genMain now...
          boolean gen = false;
          // Searches the whole argument list, so -genMain may appear before or after -clientType;
          // the first -genMain decides, and one without an acceptable value throws instead of
          // being skipped.
          for (int j = 0; j < arguments.length; j++) {
            if (!arguments[j].toLowerCase().equals("-genmain"))
              continue;
            if (j + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[j+1])) {
              //validate it later
              genMain = arguments[j + 1];
              gen = true;
              break;
            } else {
              throw new WSDKException(Messages.getString("ClientInstantiateModelTask.invalid_genmain"));
            }
          }
          if (!gen)
            throw new WSDKException(Messages.getString("ClientInstantiateModelTask.no_genmain"));
          // Stops at the first -clientType, so a repeated -clientType is not examined here, and
          // the main loop below ignores it as well.
          break;
        } else {
          throw new WSDKException(Messages.getString("ClientInstantiateModelTask.type_error"));
        }

      }
    }
    // The model handed to the constructor is discarded here; this fresh model of the chosen type
    // is what execute returns.
    model = new KeyToolsDataModel(type);

    wsdl = null;
    // name becomes the JavaEntity project name and a path segment of the WSDL destination, giving
    // project/./client-side/META-INF/wsdl.
    String name = ".";
    String[] NSToPkgMappings = (String[]) null;
    String NSToPkgFile = null;
    String user = null;
    String password = null;
    String wsSecDir = null;
    String all = "false";
    String genResolver = "false";
    Boolean noWrappedOperations = null;

    // Single pass over all arguments. Values that follow a switch are visited again as ordinary
    // arguments; since they do not start with "-" they match no branch and are skipped, unless a
    // value is the last argument and ends in .wsdl. A repeated switch overwrites the earlier
    // value.
    for (int i = 0; i < arguments.length; i++) {
      //this is required for all uses in the first stage
      if (arguments[i].toLowerCase().equals("-project")) {
        // A missing or unacceptable -project value throws here; a missing -project switch is
        // caught later by validateProject.
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1]))
          project = arguments[i + 1];
        else
          throw new WSDKException(Messages.getString("ClientInstantiateModelTask.project_target"));
      }
      //allows the user to specify a specific name
      else if (arguments[i].toLowerCase().equals("-clientname")) {
        if(i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1]))
          clientName = arguments[i + 1];
        else
          throw new WSDKException(Messages.getString("ClientInstantiateModelTask.client_name"));
      }
      // scan for some of the arg specified earlier
      else if (arguments[i].toLowerCase().equals("-verbose"))
        verbose = "true";
      else if (arguments[i].toLowerCase().equals("-help"))
        displayUsage();
      else if (arguments[i].toLowerCase().equals("-wsad"))
        wsad = true;
      else if(arguments[i].toLowerCase().equals("-overwrite"))
        overwrite = true;
      //look for the rest of the possible args
      else if (arguments[i].toLowerCase().equals("-nstopkg")) {
        // Collects every argument after -NStoPkg up to the next switch, but never the final
        // argument, which is reserved for the WSDL. For "-NStoPkg a=p1 b=p2 x.wsdl" the mappings
        // are {a=p1, b=p2}; for "-NStoPkg a=p1 -all x.wsdl" they are {a=p1}.
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
          Vector mappings = new Vector();
          for (int j = i + 1; j < arguments.length; j++) {
            if (arguments[j].startsWith("-") || j == arguments.length - 1)
              break;
            else
              mappings.addElement(arguments[j]);
          }
          NSToPkgMappings = new String[mappings.size()];
          mappings.copyInto(NSToPkgMappings);
        } else {
          throw new WSDKException(Messages.getString("ClientInstantiateModelTask.nstopkg"));
        }
      } else if (arguments[i].toLowerCase().equals("-filenstopkg")) {
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1]))
          NSToPkgFile = arguments[i + 1];
        else
          throw new WSDKException(Messages.getString("ClientInstantiateModelTask.filenstopkg"));
      } else if (arguments[i].toLowerCase().equals("-user")) {
        // Unlike -project and -clientName, a bad -user or -password value prints its own message
        // and then shows usage, which also throws.
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1]))
          user = arguments[i + 1];
        else {
          Messages.println(Messages.getString("ClientInstantiateModelTask.user"));
          displayUsage();
        }
      } else if (arguments[i].toLowerCase().equals("-password")) {
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1]))
          password = arguments[i + 1];
        else {
          Messages.println(Messages.getString("ClientInstantiateModelTask.password"));
          displayUsage();
        }
      } else if (arguments[i].toLowerCase().equals("-all")) {
        all = "true";
      } else if (arguments[i].toLowerCase().equals("-genresolver")) {
        genResolver = "true";
      } else if (arguments[i].equalsIgnoreCase("-noWrappedOperations")) {
        noWrappedOperations = new Boolean(true);
      }
      // the last arg, if it exists, is the wsdl
      else if (arguments[i].toLowerCase().endsWith(".wsdl") && i + 1 == arguments.length)
        wsdl = arguments[i];
      else if (arguments[i].toLowerCase().equals("-wssecdir")) {
        if(i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1]))
          wsSecDir = arguments[i + 1];
        else {
          Messages.println(Messages.getString("PopulateModelMasterTask.no_config"));
          displayUsage();
        }
      } else if (arguments[i].toLowerCase().equals("-server")) {
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
          // Only the three listed server levels are accepted; any other value throws rather than
          // falling back to usage.
          if (arguments[i + 1].toLowerCase().equals("6.0") || 
              arguments[i + 1].toLowerCase().equals("6.1") ||
              arguments[i + 1].toLowerCase().equals("7.0")     ) {
            server = arguments[i + 1];
          } else {
            throw new WSDKException(Messages.getString("PopulateModelMasterTask.server_error"));
          }
        } else {
          Messages.println(Messages.getString("PopulateModelMasterTask.no_server"));
          displayUsage();
        }
      } else if (arguments[i].startsWith("-") && !arguments[i].toLowerCase().equals("-clienttype")) {
        // no others allowed
        if (arguments[i].startsWith("-") && !arguments[i].toLowerCase().equals("-genmain")) {
          if (arguments[i].startsWith("-") && !arguments[i].toLowerCase().equals("-logging"))  {
              if (arguments[i].toLowerCase().equals("-deploy") || 
                  arguments[i].toLowerCase().equals("-add") || 
                  arguments[i].toLowerCase().equals("-ri") || 
                  arguments[i].toLowerCase().equals("-main")) {
                Messages.println(Messages.getFormattedString("ClientInstantiateModelTask.invalid_deploy", 
                                                             new Object[] {arguments[i]}));
              } else {
                Messages.println(Messages.getFormattedString("ClientInstantiateModelTask.invalid_arg", 
                                                             new Object[] {arguments[i]}));
              }
              displayUsage();
          }
        }

      }
    }

    // je is the model's main JavaEntity; it is filled only after all the validation below passes.
    JavaEntity je = model.getJavaEntity();
    // Resolved before validation so that a relative project name can be anchored to the current
    // directory.
    String currentLoc = getCurrentDirectory();

    // final validation
    validateWSDL(user, password);
    // Replaces the mapping-file path with its file URL string, or throws if the file does not
    // exist.
    if (NSToPkgFile != null)
      NSToPkgFile = validateFile(NSToPkgFile);
    // With -clientName the client goes into a subdirectory. For -project out and -clientName c1,
    // out must be a writable directory (it is created if missing), out/c1 must not exist unless
    // -overwrite is set, and project becomes out/c1. An EJB client's -genMain value also gets the
    // suffix, so Foo becomes Foo_c1.
    if (clientName != null) {
      validateProject(project);
      validateName(project, clientName);
      project = project + File.separatorChar + clientName;
      if (genMain != null && clientType != null && clientType.equals("ejb"))
        genMain = new StringBuffer(genMain).append("_").append(clientName).toString();
    }
    // Runs on the final project path too, creating it if needed; a missing -project ends in usage
    // here.
    validateProject(project);
    // A path without a separator is taken relative to the current directory, so "out" becomes
    // currentLoc/out; other paths are made canonical, falling back to the absolute path if that
    // fails.
    if (project.indexOf(File.separatorChar) == -1 )
      project = new StringBuffer(currentLoc).append(File.separatorChar).append(project).toString();
    else {
      File projectPath = new File(project);
      try {
        project = projectPath.getCanonicalPath();
      } catch (IOException e) {
        project = projectPath.getAbsolutePath();
      }
    }
    je.setWorkingDirectory(project);
    je.setProjectName(name);
    // Provisional: the output is replaced at the end of this method, once the WSDL has been
    // copied.
    je.getWSDL().setOutput(wsdl);
    // Rejects an existing client-side directory under the project unless -overwrite is set, in
    // which case that directory is deleted before generation.
    validateName(project, "client" + "-" + "side");
    // Strips any .java extension and leading path from the -genMain value and rejects a name the
    // file system cannot resolve; the clientName suffix is applied before this step.
    if (genMain != null) {
      genMain = validateMain(genMain);
    }
    je.setClientType(clientType);
    je.setMain(genMain);
    je.setVerboseFlag(verbose);
    je.setNSToPkgMappings(NSToPkgMappings);
    je.setNSToPkgFile(NSToPkgFile);
    je.setUser(user);
    je.setPassword(password);
    je.setAllFlag(all);
    je.setGenResolver(genResolver);
    je.setWsad(wsad);
    // The security configuration must be an existing directory; otherwise the not_dir error names
    // its absolute path.
    if (wsSecDir != null) {
      File wsd = new File(wsSecDir);
      if (!wsd.isDirectory())
        throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.not_dir", 
             new Object[] { wsd.getAbsolutePath()}));
      je.setSecConfigFileName(wsSecDir);
    }
    if (noWrappedOperations != null)
      je.setNoWrappedOperations(noWrappedOperations);

    // genMain is set only when -clientType was given, so clientType is not null here. The EJB
    // client name appends "EJB" to the main name, e.g. Foo_c1 becomes Foo_c1EJB.
    if (genMain != null && clientType.toLowerCase().equals("ejb")) {
      //name of proxy and stub for ejb, this is client-impl.jar, not the actual ejb
      je.setClientEJBName(new StringBuffer(genMain).append("EJB").toString());
    }

    // generate the destination directory for the WSDL:
    //              project >> name >> client-side >> META-INF >> wsdl (location where wsdl file will be put)
    String destDir = null;
    // this.project is the resolved absolute project path computed above.
    destDir = new StringBuffer(this.project).append(File.separatorChar).append(name).append(File.separatorChar).append("client-side") 
    .append(File.separatorChar).append("META-INF").append(File.separatorChar).append("wsdl").toString();

    // copyInput copies the WSDL into destDir and reduces the wsdl field to its bare file name,
    // which the next line joins to destDir, e.g. destDir/Foo.wsdl.
    copyInput(destDir, user, password);
    je.getWSDL().setOutput(new StringBuffer(destDir).append(File.separatorChar).append(wsdl).toString());
  }


  /**
   * Parses the actual command line switches for the second invocation;solely
   * for EAR generation path
   *  
   */
  private void parseSecondStage() {

    String earFile = null;
    String clientType = null;
    String ri = null;
    String main = null;
    String rootModule = null;
    String projectName = null;
    // Parses the EAR-stage switches. Each switch value is visited again and, not being a switch,
    // is ignored unless it is the final argument, which becomes the project, so a switch value
    // given last also becomes the project. First-stage switches are reported as invalid options
    // and any other unknown switch as invalid; both end in usage.
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].toLowerCase().equals("-createear")) {
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) 
          earFile = arguments[i + 1];
        else {
          Messages.println(Messages.getString("ClientInstantiateModelTask.EAR_name"));
          displayUsage();
        }
      } else if (arguments[i].toLowerCase().equals("-clienttype")) {
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) 
          clientType = arguments[i + 1].toLowerCase();
        else {
          Messages.println(Messages.getString("ClientInstantiateModelTask.type_error"));
          displayUsage();
        }
      } else if (arguments[i].toLowerCase().equals("-ri")) {
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1]))
          ri = arguments[i + 1];
        else {
          Messages.println(Messages.getString("ClientInstantiateModelTask.invalid_ri"));
          displayUsage();
        }
      } else if (arguments[i].toLowerCase().equals("-main")) {
        // Unlike the other switches, the -main value is taken without the allowedParameter check;
        // it is checked against class files further down.
        if (i + 1 < arguments.length)
          main = arguments[i + 1];
        else {
          Messages.println(Messages.getString("ClientInstantiateModelTask.no_main"));
          displayUsage();
        }
        // check for validity later...
      } else if (arguments[i].toLowerCase().equals("-rootmodule")) {
        if(i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1]))
          rootModule = arguments[i + 1];
        else {
          Messages.println(Messages.getString("ClientInstantiateModelTask.no_root_module"));
          displayUsage();
        }
      } else if (arguments[i].toLowerCase().equals("-deploy"))
        deploy = "true";
      else if (arguments[i].toLowerCase().equals("-verbose"))
        verbose = "true";
       else if (arguments[i].toLowerCase().equals("-logging"))
         logging = "true";
      else if (arguments[i].toLowerCase().equals("-server")) {
        if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
          if (arguments[i + 1].toLowerCase().equals("6.0") || 
              arguments[i + 1].toLowerCase().equals("6.1") || 
              arguments[i + 1].toLowerCase().equals("7.0")) {
            server = arguments[i + 1];
          } else {
            throw new WSDKException(Messages.getString("PopulateModelMasterTask.server_error"));
          }
        } else {
          Messages.println(Messages.getString("PopulateModelMasterTask.no_server"));
          displayUsage();
        } 
      } else if (arguments[i].toLowerCase().equals("-help")) {
        displayUsage();
      } else if (arguments[i].toLowerCase().equals("-wsad")) {
          wsad = true; 
      } else if (i + 1 == arguments.length && !arguments[i].startsWith("-")) {//this must exist in the last position
        project = arguments[i];
      } else if (arguments[i].equals("-server")) {
    	  if (i + 1 < arguments.length && ConsoleUtil.allowedParameter(possibleOptions, arguments[i+1])) {
    		  if (arguments[i + 1].toLowerCase().equals("6.0") || 
    				  arguments[i + 1].toLowerCase().equals("6.1") || 
    				  arguments[i + 1].toLowerCase().equals("7.0")) {
    			  server = arguments[i + 1];
    		  } else {
    			  throw new WSDKException(Messages.getString("PopulateModelMasterTask.server_error"));
    		  }
    	  } else {
    		  Messages.println(Messages.getString("PopulateModelMasterTask.no_server"));
    		  displayUsage();
    	  } 
      } else if (arguments[i].startsWith("-")) {
    	  if (arguments[i].toLowerCase().equals("-project")   || 
    			  arguments[i].toLowerCase().equals("-genmain")   ||  
    			  arguments[i].toLowerCase().equals("-user")      ||
    			  arguments[i].toLowerCase().equals("-password")  ||
    			  arguments[i].toLowerCase().equals("-nstopkg")   ||
    			  arguments[i].toLowerCase().equals("-filenstopkg") ||
    			  arguments[i].toLowerCase().equals("-all")         ||
    			  arguments[i].toLowerCase().equals("-genresolver") ||
    			  arguments[i].toLowerCase().equals("-wssecdir")) {
    		  Messages.println(Messages.getFormattedString("ClientInstantiateModelTask.invalid_option", new Object[] {arguments[i]}));
    	  } else { 
    		  Messages.println(Messages.getFormattedString("ClientInstantiateModelTask.invalid_arg", new Object[] {arguments[i]}));
    	  }
    	  displayUsage();
      }
    }

    // project comes only from that final argument.
    if (project == null)
      throw new WSDKException(Messages.getString("ClientInstantiateModelTask.specify_project"));

    File projectDir;
    // Without -rootmodule the generated client lives under project/client-side, so "out/c1" is
    // checked as out/c1/client-side; with -rootmodule the given directory itself holds the client
    // directories.
    if (rootModule == null)
      projectDir = new File(new StringBuffer(project).append(File.separatorChar).append("client-side").toString());
    else
      projectDir = new File(project);
    if (!projectDir.exists())
      throw new WSDKException(Messages.getString("ClientInstantiateModelTask.project_dir_bad"));

    //the user can have a "client-side" directory directly above the path they
    //specify - if the user spec'ed a root module, then don't have to worry about this problem
    try {
      // The canonical path is preferred; if it cannot be computed, the absolute path is used.
      project = projectDir.getCanonicalPath();
    } catch (IOException e) {
      project = projectDir.getAbsolutePath();
    }
    // With -rootmodule the project name is the given directory's own name; otherwise it is the
    // name of client-side's parent, so out/c1/client-side yields c1.
    if (rootModule != null)
      projectName = projectDir.getName();
    else
      projectName = new File(project).getParentFile().getName();

    //validate the EAR file name being used
    if (earFile == null)
      throw new WSDKException(Messages.getString("ClientInstantiateModelTask.EAR_name"));

    // Deploying is not combined with -wsad: the flag is reset with a warning before either path
    // uses it.
    if (wsad && deploy.equalsIgnoreCase("true")) {
      deploy = "false";
      Messages.println(Messages.getFormattedString("ModelTask.deploy_not_supported",  new Object[] {"-deploy"}));
    }
    
    // With -rootmodule the root module and main class go into static model state, and addClients
    // builds the model from every client directory; the client-type, -ri and -main checks below
    // are skipped.
    if (rootModule != null) {
      // root module and main class are kept statically on the model
      KeyToolsDataModel.setRootModule(rootModule);
      KeyToolsDataModel.setMainClass(main);

      addClients(project, earFile);
      return;
    }

    // displayUsage throws, so after this block clientType is non-null and is one of application,
    // ejb or servlet; j2se is not accepted in this stage.
    if (clientType == null) {
      Messages.println(Messages.getString("ClientInstantiateModelTask.no_client_type"));
      displayUsage();
    } else {
      if (!clientType.toLowerCase().equals("application") && !clientType.toLowerCase().equals("ejb") && 
          !clientType.toLowerCase().equals("servlet")) {
        Messages.println(Messages.getString("ClientInstantiateModelTask.invalid_client_type"));
        displayUsage();
      }
    }

    // An EJB client needs -ri and no -main; application and servlet clients need -main and no -ri.
    if (ri == null && clientType.toLowerCase().equals("ejb")) {
      Messages.println(Messages.getString("ClientInstantiateModelTask.no_ri"));
      displayUsage();
    } else if (ri != null && !clientType.toLowerCase().equals("ejb")) {
      Messages.println(Messages.getString("ClientInstantiateModelTask.conflict_ri"));
      displayUsage();
    }

    if (main == null && !clientType.toLowerCase().equals("ejb")) {
      Messages.println(Messages.getString("ClientInstantiateModelTask.no_main"));
      displayUsage();
    } else if (main != null && clientType.toLowerCase().equals("ejb")) {
      Messages.println(Messages.getString("ClientInstantiateModelTask.conflict_main"));
      displayUsage();
    }

    // -deploy is refused for application clients only.
    if (deploy.toLowerCase().equals("true") && clientType.toLowerCase().equals("application")) {
      Messages.println(Messages.getString("ClientInstantiateModelTask.conflict_deploy"));
      displayUsage();
    }

    File riFile;
    // The remote interface class is looked up first directly under the project, then under
    // META-INF/classes; for ri com.x.Remote these are project/com/x/Remote.class and
    // project/META-INF/classes/com/x/Remote.class.
    if (ri != null) {
      String riPath = new StringBuffer(project) 
      .append(File.separatorChar)
      .append(ri.replace(new String(".").charAt(0), File.separatorChar))
      .append(".class").toString();
      riFile = new File(riPath);
      if(!riFile.exists()) {
        riPath = new StringBuffer(project)
        .append(File.separatorChar)
        .append("META-INF")
        .append(File.separatorChar)
        .append("classes")
        .append(File.separatorChar)
        .append(ri.replace(new String(".").charAt(0), File.separatorChar))
        .append(".class").toString();
      }	

      riFile = new File(riPath);


      if (!riFile.exists())
        throw new WSDKException(Messages.getString("ClientInstantiateModelTask.invalid_ri"));
    }

    File mainFile;
    // The main class is looked up the same way, with a third location, WEB-INF/classes, tried only
    // for servlet clients.
    if (main != null) {
      String mainPath = new StringBuffer(project)
      .append(File.separatorChar)
      .append(main.replace(new String(".").charAt(0), File.separatorChar))
      .append(".class").toString();
      mainFile = new File(mainPath);
      if(!mainFile.exists()) {
        mainPath = new StringBuffer(project)
        .append(File.separatorChar)
        .append("META-INF")
        .append(File.separatorChar)
        .append("classes")
        .append(File.separatorChar)
        .append(main.replace(new String(".").charAt(0), File.separatorChar))
        .append(".class").toString();	
      }
      mainFile = new File(mainPath);
      if (!mainFile.exists())	{
    	  if (clientType.toLowerCase().equals("servlet")) {
    		  mainPath = new StringBuffer(project)
    				     .append(File.separatorChar)
    				     .append("WEB-INF")
    				     .append(File.separatorChar)
    				     .append("classes")
    				     .append(File.separatorChar)
    				     .append(main.replace(new String(".").charAt(0), File.separatorChar))
    				     .append(".class").toString();
    		  mainFile = new File(mainPath);
    	  }
    	  if (!mainFile.exists())
              throw new WSDKException(Messages.getString("ClientInstantiateModelTask.invalid_main"));
      }
    }

    // The client directory must contain a META-INF or WEB-INF entry, or the no_ws_impl error is
    // thrown.
    String[] contents = projectDir.list();
    boolean foundMetaInf = false;
    for (int j = 0; j < contents.length; j++) {
      if (contents[j].equals("META-INF") || contents[j].equals("WEB-INF")) {
        foundMetaInf = true;
        break;
      }
    }

    if (!foundMetaInf)
      throw new WSDKException(Messages.getString("ClientInstantiateModelTask.no_ws_impl"));

    // if we got this far, at least one web service exists; create the JavaEntity
    // and add this web service
    addWebService(clientType, projectName, project);
    if (model == null)
      throw new WSDKException(Messages.getString("ClientInstantiateModelTask.no_impls"));

    // Reads exactly getNumberOfElements entries from the enumeration and configures each
    // JavaEntity the same way.
    Enumeration e = model.getElements();
    for (int i = 0; i < model.getNumberOfElements(); i++) {
      BasicElement el = (BasicElement) e.nextElement();
      if (el instanceof JavaEntity) {
        JavaEntity je = (JavaEntity) el;

        //setup model data from the XMLs
        je.setWorkingDirectory(project);
        je.setProjectName(je.getName());
        je.setVerboseFlag(verbose);
        // deployment (-deploy) is not supported together with -wsad
        if (wsad && deploy.equalsIgnoreCase("true")) {
          deploy = "false";
          Messages.println(Messages.getFormattedString("ModelTask.deploy_not_supported",  
                             new Object[] {"-deploy"}));
        }
        je.setDeployFlag(deploy);
        je.setClientType(clientType.toLowerCase());
        if (ri != null)
          je.setRemoteInterface(ri);
        if (main != null)
          je.setMain(main);
        // The EAR name gets .ear appended and, if it has no separator, is placed in the working
        // directory: "app" becomes workdir/app.ear. Because earFile itself is rewritten, later
        // entities see the already resolved name.
        if (!earFile.toLowerCase().endsWith(".ear")) earFile += ".ear";  
        if (earFile.indexOf(File.separator) == -1 )
          earFile = new StringBuffer(je.getWorkingDirectory()).append(File.separator)
                .append(earFile).toString();
        File earFileF = new File(earFile);
        // A failed canonicalization keeps the path as built, and a malformed URL leaves the EAR
        // name unset on the entity.
        try {
          earFile = earFileF.getCanonicalPath();
        } catch (IOException exp) {
        }
        try {
          je.setEarFileName(new URL(new StringBuffer("file://").append(earFile).toString()));
        } catch (MalformedURLException ex) {
        }
        // The context root is the entity's project name, which was just taken from its element
        // name.
        je.getWSDL().setContextRoot(je.getProjectName());
        String webservicesXml = new StringBuffer(je.getWorkingDirectory()).append(File.separator).toString();
        webservicesXml = new StringBuffer(webservicesXml).append("META-INF").append(File.separator)
                              .append("webservicesclient.xml").toString();
        String[] wsdlFileName = (String[]) null;
        // Reads the wsdl-file entries from META-INF/webservicesclient.xml; for a servlet client a
        // parse failure retries WEB-INF/webservicesclient.xml, and for other types the parse
        // exception is rethrown.
        try {
	       wsdlFileName = XMLEditor.getData(webservicesXml, "wsdl-file");
        } catch (XMLParserException xe) {
	       if (je.getClientType().toLowerCase().equals("servlet")) {
		      webservicesXml = new StringBuffer(je.getWorkingDirectory()).append(File.separator)
		                             .append("WEB-INF").append(File.separator)
		                             .append("webservicesclient.xml").toString(); 
		      wsdlFileName = XMLEditor.getData(webservicesXml, "wsdl-file");
	       } else {
		         throw xe;
	       }
        }

        // Only the first wsdl-file entry is used, and only its last path segment:
        // META-INF/wsdl/Foo.wsdl gives Foo.wsdl, which is then placed under the working
        // directory's META-INF/wsdl, or WEB-INF/wsdl for servlets.
        if (!(wsdlFileName != null && wsdlFileName.length > 0))
          throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.cant_locate_wsdl", 
            new Object[] { je.getProjectName()}));
        String name = wsdlFileName[0].substring(wsdlFileName[0].lastIndexOf("/") + 1);

        //fix the data in the model
        String location = null;
        if (!je.getClientType().toLowerCase().equals("servlet")) {
          location = new StringBuffer(je.getWorkingDirectory()).append(File.separator).append("META-INF")
                             .append(File.separator).append("wsdl").append(File.separator).append(name).toString();
        } else {
           location = new StringBuffer(je.getWorkingDirectory()).append(File.separator).append("WEB-INF")
                             .append(File.separator).append("wsdl").append(File.separator).append(name).toString();
        }
        je.getWSDL().setOutput(location);
        if (debug) {
          Messages.println(Messages.getString("ClientInstantiateModelTask.proj_name") + je.getProjectName());
          Messages.println(Messages.getString("ClientInstantiateModelTask.working_dir") + je.getWorkingDirectory());
        }
      } // end of (el instanceof JavaEntity)
    } // end of for over the model elements
  }


  /**
   * Retrieves WSDL found during first stage. Parameter is inputs from user.
   * 
   * @param project the destination directory for the WSDL
   * @param user passed on the command line, users user ID for the HTTP access
   * @param password passed on the command line, user's password for the HTTP
   *          access
   */
  private void copyInput(String project, String user, String password) {

    try {
      // Credentials are passed only when both user and password were given; otherwise the plain
      // copy is used, matching validateWSDL.
      if (user != null && password != null) {
        ConsoleUtil.uriCopy(wsdl, project, user, password);
      } else {
        ConsoleUtil.uriCopy(wsdl, project);
      }
      // After the copy the wsdl field holds only the file name, e.g. a/b/Foo.wsdl becomes
      // Foo.wsdl, which parseFirstStage then joins to the destination directory.
      File wsdlFile = new File(wsdl);
      wsdl = wsdlFile.getName();

    } catch (MalformedURLException e) {
      // Each failure type maps to its own message naming the WSDL source; an XMLParserException is
      // reported with the invalid-content message.
      throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.invalid_url", 
        new Object[] { wsdl}));
    } catch (SSLHandshakeException e) {
      throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.unknown_cert", 
        new Object[] { wsdl}));
    } catch (IOException e) {
      throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.wsdl_not_found", 
        new Object[] { wsdl}));
    } catch (GeneralSecurityException e) {
      throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.security_error", 
        new Object[] { wsdl}));
    } catch (XMLParserException e) {
      throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.invalid_wsdl_content", 
        new Object[] { wsdl}));
    }
  }


  /**
   * Adds a WebService to this model based on clienttype, project name and
   * project directory.
   * 
   * @return JavaEntity that was added to the KeyToolsDataModel, null if
   *         the project has no .class files
   */
  private JavaEntity addWebService(String type, String webS, String project) {

    JavaEntity je = null;
    URL pathFragment = null;
    try {
      pathFragment = Util.findPathFragment(new URL(new StringBuffer("file://").append(project).toString()), 
                                           ".class", env);
    } catch (MalformedURLException e) {
    }

    // In verbose mode the skipped directory is reported; the null return tells addClients to move
    // on to the next directory.
    if (pathFragment == null) {
      if (verbose.toLowerCase().equals("true")) {
        Messages.println(Messages.getFormattedString("ClientInstantiateModelTask.skipping_dir", new Object[] {new String(project)}));
      }
      return null;
    }

    // Any type other than application or servlet is handled as EJB. The first service added
    // creates the model (type 1 for EJB, 0 otherwise) and becomes its root JavaEntity named webS;
    // later services are added to the same model as EJBEntity or BeanEntity elements.
    if (!type.toLowerCase().equals("application") && !type.toLowerCase().equals("servlet")) {
      // an EJB
      if (model == null) {
        // model does not exist - create it as an EJB model
        model = new KeyToolsDataModel(1);
        model.getRootElement().setName(webS);
        je = model.getJavaEntity();
      } else {
        // model exists - add this EJB via an EJBEntity
        je = new EJBEntity(webS, model);
        model.addElement(je);
      }
    } else {
      // not an EJB
      if (model == null) {
        // model does not exist - create it, with this as the first WebService
        model = new KeyToolsDataModel(0);
        model.getRootElement().setName(webS);
        je = model.getJavaEntity();
      } else {
        // model exists - add this BEAN via a BeanEntity
        je = new BeanEntity(webS, model);
        model.addElement(je);
      }

    }

    return je;
  }


  /**
   * Adds clients to a model based on the client directories of a project.
   * 
   * @param project a project containing client directories
   * @param earFile the EAR file name
   */
  private void addClients(String project, String earFile) {

    // Collects, as map keys, the main class of each application client, so the static main class
    // can be checked at the end.
    Map mainClasses = new HashMap();
    JavaEntity je = null;

    // Each subdirectory of project is a candidate client; only those that contain
    // WSDL2Client.CLIENT_PROPERTY_FILE are read.
    String[] dirs = new File(project).list();
    boolean found = false;
    for (int i = 0; i < dirs.length; i++) {
      String current = new StringBuffer(project).append(File.separatorChar).append(dirs[i]).toString();
      if (new File(current).isDirectory()) {

        // check the directory for .client meta data
        boolean foundMetaInf = new File(new StringBuffer(current).append(File.separatorChar).append(WSDL2Client.CLIENT_PROPERTY_FILE).toString()).exists();
        if (foundMetaInf) {
          Properties clientProps; 
          try {
            clientProps = PropertiesUtil.readProperty(new StringBuffer(current).append(File.separatorChar)
                  .append(WSDL2Client.CLIENT_PROPERTY_FILE).toString());
            // The client type comes from the properties; a missing type or j2se skips the
            // directory, and so does a client-side directory without .class files, through the
            // null from addWebService.
            String clientType = clientProps.getProperty(WSDL2Client.CLIENT_TYPE); 
            // j2se is not a type we handle here;
            if (clientType != null && !clientType.toLowerCase().equals("j2se")) {
              je = addWebService(clientType, dirs[i], new StringBuffer(current).append(File.separator)
                       .append("client-side").toString());
              if (je == null) continue;
              je.setClientType(clientType);
              // The main class and, below, the WSDL location come from the properties file rather
              // than from the command line.
              je.setMain(clientProps.getProperty(WSDL2Client.CLIENT_MAIN));
              if (clientType.equals("application"))
                mainClasses.put(je.getMain(), null);
              je.getWSDL().setOutput(clientProps.getProperty(WSDL2Client.WSDL_PATH));
              je.setVerboseFlag(verbose);
              je.setDeployFlag(deploy);
              je.setProjectName(dirs[i]);
              // The working directory is project/dir/client-side, the same directory that
              // addWebService searched.
              je.setWorkingDirectory(new StringBuffer(project)
                      .append(File.separatorChar).append(dirs[i])
                      .append(File.separator).append("client-side").toString());

              //setup all the deployment stuff
              String DD = new StringBuffer(je.getWorkingDirectory()).append(File.separator).toString();
              String ibmWebservicesClientExtXMI = DD;
              String ibmWebservicesClientBndXMI = DD;
              // Servlet clients keep their deployment descriptors under WEB-INF, all other types
              // under META-INF; for a servlet client in out/c1 the descriptor is
              // out/c1/client-side/WEB-INF/webservicesclient.xml.
              String webD = "WEB-INF";
              if (!clientType.toLowerCase().equals("servlet"))
            	  webD = "META-INF";
              DD = new StringBuffer(DD).append(webD).append(File.separator)
                    .append("webservicesclient.xml").toString();
              ibmWebservicesClientExtXMI = new StringBuffer(ibmWebservicesClientExtXMI).append(webD).append(File.separator)
                    .append("ibm-webservicesclient-ext.xmi").toString();
              ibmWebservicesClientBndXMI = new StringBuffer(ibmWebservicesClientBndXMI).append(webD).append(File.separator)
                    .append("ibm-webservicesclient-bnd.xmi").toString();
              je.setWebservicesXML(DD);
              je.setIBM_webservices_extXMI(ibmWebservicesClientExtXMI);
              je.setIBM_webservices_bndXMI(ibmWebservicesClientBndXMI);

              // A relative EAR name is resolved against project, not the client directory: "app"
              // becomes project/app.ear. The first matching client rewrites earFile, so later
              // clients reuse the resolved path.
              if (!earFile.toLowerCase().endsWith(".ear")) earFile += ".ear";
              if (earFile.indexOf(File.separator) == -1)
                earFile = new StringBuffer(project).append(File.separator)
                          .append(earFile).toString();
              File earFileF = new File(earFile);
              try {
                earFile = earFileF.getCanonicalPath();
              } catch (IOException e) {
              }
              try {
                je.setEarFileName(new URL(new StringBuffer("file://").append(earFile).toString()));
              } catch (MalformedURLException ex) {
              }
              // found is set only after a client is fully configured; an IOException while reading
              // its properties skips that directory without a message.
              found = true;
            }
          } catch (IOException e1) {
          }
        }
      }
    }

    // -main is checked only when there is at least one application client: with application mains
    // {a.Main}, -main b.Main throws, while with only servlet or EJB clients any value passes.
    if (KeyToolsDataModel.getMainClass() != null && (!mainClasses.isEmpty())) {
      if (!mainClasses.containsKey(KeyToolsDataModel.getMainClass())) {
        throw new WSDKException(Messages.getString("ClientInstantiateModelTask.invalid_main"));
      }
    }

    // Throws when no subdirectory yielded a configured client.
    if (!found)
      throw new WSDKException(Messages.getString("InstantiateModelTask.no_ws_impl"));
  }


  /**
   * Utility routine to get the current directory name as a a string.
   * 
   * @return String, the current working directory name
   * @throws WSDKException if the current directory cannot be retrieved
   */
  private String getCurrentDirectory() {

    String currentLoc = null;
    File currentLocation = new File(".");
    try {
      // The canonical path of "." is the process's working directory; if it cannot be resolved,
      // the task fails.
      currentLoc = currentLocation.getCanonicalPath();
    } catch (IOException e) {
      throw new WSDKException(Messages.getString("ClientInstantiateModelTask.current_dir_access"));
    }
    // fix path to strip trailing slashes
    if (currentLoc.endsWith("\\"))
      currentLoc = currentLoc.substring(0, currentLoc.length() - 1);
    else if (currentLoc.endsWith("/"))
      currentLoc = currentLoc.substring(0, currentLoc.length() - 1);
    return currentLoc;
  }


  /**
   * Routine to display usage, extracted appropriately. Exits by way of an
   * Exception.
   */
  private void displayUsage() {

    String osname = System.getProperty("os.name");
    // Chooses the script extension shown in the usage text: none on Windows, .sh elsewhere.
    String extension = osname.toLowerCase().indexOf("windows") != -1 ? "" : ".sh";
    Messages.println(Messages.getFormattedString("ClientInstantiateModelTask.usage", 
      new Object[] { extension}));
    // Always throws, with an empty message after the usage text is printed, so no caller continues
    // past a usage call.
    throw new WSDKException("");
  }


  /**
   * Validates the project specified by the user. Will create the directory if
   * one is not present. Will throw some exception if the file system does not
   * allow the creation, writing, or the name was already used for an pre-
   * existing file.
   * 
   * @param project the project name provided by the user
   */
  private void validateProject(String project) {

    // A null project shows usage; a missing directory is created with mkdirs, and an existing path
    // that is not a directory throws.
    if (project == null) {
      Messages.println(Messages.getString("ClientInstantiateModelTask.no.project"));
      displayUsage();
    } else {
      File f = new File(project);
      if (!f.exists())
        f.mkdirs();
      else if (!f.isDirectory())
        throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.not_dir", 
          new Object[] { f.getAbsolutePath()}));
      // If mkdirs could not create the directory, canWrite is false for the missing path and the
      // dir_access error is thrown.
      if (!f.canWrite())
        throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.dir_access", 
          new Object[] { f.getAbsolutePath()}));
    }
  }


  /**
   * Ensures dir/name does not exist yet. With -overwrite an existing one is deleted; otherwise the
   * error names the client name when -clientName was given, or the parent directory when not. A
   * null name shows usage.
   */
  private void validateName(String dir, String name) {

    if (name == null) {
      Messages.println(Messages.getString("ClientInstantiateModelTask.unique_name"));
      displayUsage();
    } else {
      // validate the name does not exist; if it does, complain unless overwriting
      File moduleDir = new File(dir + File.separatorChar + name);
      if (moduleDir.exists()) {
        if (!overwrite) {
          if (clientName != null) {
            throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.duplicate_client_name",
              new Object[] { name }));
          } else {
            throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.unique_name_2", 
              new Object[] { dir }));
          }
        } else {
          // The old directory is removed during validation, before copyInput places the new WSDL.
          ConsoleUtil.deleteDirectory(moduleDir, true); // clean out first...
        }
      }
    }
  }


  /**
   * Validates the wsdl specified by the user. Will check the URL request and
   * report the failure as appropriate.
   * 
   * @param user value from command line switch for user
   * @param password value from command line switch for password
   */
  private void validateWSDL(String user, String password) {

    // Only checks that the WSDL can be reached through ConsoleUtil.uriCheck; the copy happens
    // later in copyInput, which maps failures to the same messages.
    if (wsdl == null) {
      Messages.println(Messages.getString("ClientInstantiateModelTask.no.wsdl"));
      displayUsage();
    } else {
      try {
        if (user != null && password != null) {
          ConsoleUtil.uriCheck(wsdl, user, password);
        } else {
          ConsoleUtil.uriCheck(wsdl);
        }
      } catch (MalformedURLException e) {
        throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.invalid_url", 
          new Object[] { wsdl }));
      } catch (SSLHandshakeException e) {
        throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.unknown_cert", 
          new Object[] { wsdl }));
      } catch (IOException e) {
        throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.wsdl_not_found", 
          new Object[] { wsdl }));
      } catch (GeneralSecurityException e) {
        throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.security_error", 
          new Object[] { wsdl }));
      }
    }

  }


  /**
   * Will validate the file passed in from the -fileNStoPkg command
   * switch.
   * 
   * @param pathName to the specified file
   * @return the URL of the file, else the original path name if the
   *         conversion failed
   * @throws WSDKException if the base file does not exist
   */
  private String validateFile(String pathName) {

    // Prints the path on standard output, then requires the file to exist.
    System.out.println(pathName);
    File f = new File(pathName);
    if (!f.exists())
      throw new WSDKException(Messages.getFormattedString("ClientInstantiateModelTask.file_not_found", 
        new Object[] { pathName }));
    try {
      // File.toURL gives a file: URL string; any exception falls back to returning the original
      // path.
      return f.toURL().toString();
    } catch (Exception e) {
    }
    return pathName;
  }


  /**
   * Normalizes the name of the client class to be generated, stripping any
   * .java extension and leading path.
   * 
   * @param main java class name to be used to generate an client
   * @return the normalized class name
   */
  private String validateMain(String main) {

    // A null or empty name is rejected outright.
    if (main == null || main.equals(""))
      throw new WSDKException(Messages.getString("ClientInstantiateModelTask.invalid_main"));
    // Strips the extension, then everything up to the last "/": "src/pkg/Foo.java" becomes
    // "src/pkg/Foo" and then "Foo".
    if (main.toLowerCase().endsWith(".java"))
      main = main.substring(0, main.toLowerCase().lastIndexOf(".java"));
    if (main.toLowerCase().lastIndexOf("/") != -1 || main.toLowerCase().lastIndexOf("\\") != -1)
      main = main.substring(main.toLowerCase().lastIndexOf("/") + 1, main.length()); //fix to strip any packaging
    // Builds ./Foo.java only so that getCanonicalPath can reject a name the file system cannot
    // resolve; the result is the file name without its .java ending.
    File file = new File(new StringBuffer(".").append(File.separatorChar).append(main).append(".java").toString());
    try {
      file.getCanonicalPath(); //throws an exception if the path is invalid
      main = file.getName().substring(0, file.getName().toLowerCase().lastIndexOf(".java"));
      return main;
    } catch (IOException e) {
      throw new WSDKException(Messages.getString("ClientInstantiateModelTask.invalid_main"));
    }
  }
}
