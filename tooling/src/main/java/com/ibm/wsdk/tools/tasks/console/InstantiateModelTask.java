/*
 * Turns the console tool's command-line arguments into a KeyToolsDataModel, in one of two modes
 * that execute picks. Without -createEar, parseFirstStage builds a new model for one service from
 * a WSDL input. It validates the project directory and service name, then copies the WSDL into the
 * module's server-side and client-side wsdl folders. With -createEar, parseSecondStage finds or
 * takes module directories under an existing project, and addWebService adds one bean or EJB
 * entity for each. It then fills in EAR, descriptor, WSDL and context-root settings on every
 * entity. Both stages share the project, verbose, wsad and wsdl fields, and displayUsage ends
 * every usage error by printing help and throwing WSDKException, so parsing never continues past
 * it.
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
import com.ibm.wsdk.tools.datamodel.WSDL;
import com.ibm.wsdk.tools.tasks.BuildSingleArchiveCommand;
import com.ibm.wsdk.tools.tasks.Util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;

/**
 * This is the task that generates the model
 */
public class InstantiateModelTask
{
	/**
	 * Never changed in this class, so the debug printout near the end of parseSecondStage only
	 * runs if this initializer is edited.
	 */
	private boolean debug = false;
	/**
	 * Result of execute. parseFirstStage replaces it with a new model of the chosen type;
	 * parseSecondStage keeps the constructor's instance, and addWebService creates one only when
	 * it is null.
	 */
	private KeyToolsDataModel model;
	private String[] arguments;
	/**
	 * Project directory from -project. Both stages make a value with no separator absolute under
	 * the current directory and canonicalize any other value.
	 */
	private String project;
	/**
	 * Kept as the string "true" or "false" because it is handed to setVerboseFlag as a string;
	 * tests compare it after toLowerCase.
	 */
	private String verbose = "false";
	/**
	 * Set by execute and passed to Util.findPathFragment in addWebService, so execute must run
	 * before any module is examined.
	 */
	private Environment env;
	private boolean wsad = false;
	private boolean overwrite = false;
	private static String NS_URI = "http://schemas.xmlsoap.org/wsdl/soap";
    private String server; //set but not used
    /**
     * WSDL input taken from the final argument. copyInput overwrites it with the bare file name
     * after each copy, and parseFirstStage later points it at the local server-side copy before
     * the client-side copy.
     */
    private String wsdl;
	/**
	 * Passed to ConsoleUtil.allowedParameter whenever an option needs a value, to decide whether
	 * the token after the option may be used as that value.
	 */
	private static String[] possibleOptions = { "-createService", "-createEar", "-project",
												"-type", "-NStoPkg", "-fileNStoPkg",
												"-server-side-only", "-add", "-deploy",
												"-verbose", "-help", "-clientEJBName",
												"-wsSecDir", "-wsad", "-all",
												"-user", "-password", "-host",
												"-contextRoot", "-clientType", "-genMain",
												"-genResolver", "-rootmodule", "-overwrite",
												"-noWrappedOperations", "-server"};



	/**
	 * This is the constructor for this task class
	 * @param dm KeyToolsDataModel - The keytools data model
	 * @param arguments String[] - The arguments that were passed into the commandline
	 */
	public InstantiateModelTask(KeyToolsDataModel dm, String[] arguments)
	{
        // The model passed in is used only by the second stage; parseFirstStage discards it and
        // builds its own.
        model = dm;
        this.arguments = arguments;
        // Stays null until -project is parsed; validateProject and parseSecondStage both test for
        // null to report a missing project.
        project = null;
        server = "";
	}
	/**
	 * This is the execute method that will run the task
	 */
	public KeyToolsDataModel execute(Environment env)
	{
		// Must be stored before parsing, since addWebService reads it during the second stage.
		this.env = env;

		//temporary EAR flag to determine if CreateEar mode is on	
		boolean createEar = false;

		// Only the presence of -createEar, in any letter case, selects the stage; its value is
		// checked later by parseSecondStage.
		for (int i = 0; i < arguments.length; i++)
		{
			//if any of the options allude to building the second stage, that is
			//the EAR file, then the second pass needs to run, parseSecondStage()
			//if none of the options were true, but the options are correct, 
			//then the first pass should run, parseFirstStage()
			if (arguments[i].toLowerCase().equals("-createear")) 
			{
				createEar = true;
				break;
			}
		}
		if (createEar) 
		{
			parseSecondStage();
			//show that we're done will the first phase, now ear file gen is happening 
			Messages.println(Messages.getString("InstantiateModelTask.preparing"));
		}
		else
		{
			// parseFirstStage sets the project name from -createService, so the message below can
			// read it from the new model's JavaEntity.
			parseFirstStage();
			//+action of parsing the options, also display what is happening to the user
			Messages.println(Messages.getFormattedString("InstantiateModelTask.creating",
				new Object[] {model.getJavaEntity().getProjectName() }));
		}
		// Returns the field, which either stage may have replaced or filled.
		return model;
	}


	/**
	 * This method will parse all of the first stage arguments whose purpose it is to
	 * set up the JavaEntity
	 */
	private void parseFirstStage()
	{
		// Flag options are held as the strings "true" or "false" and passed to the JavaEntity
		// setters in that form.
		String name = null, serverOnly = "false", NSToPkgFile = null;
		String[] NSToPkgMappings = null;
		String user = null, password = null, clientEJBName = null, wsSecDir = null;
		String host = null, contextRoot = null, clientType = null, main = null;
		String genResolver = "false", all = "false";
		// Stays null unless -noWrappedOperations is given, so the entity's own setting is left
		// untouched otherwise.
		Boolean noWrappedOperations = null;

		// With no arguments, displayUsage prints help and throws, so nothing below runs.
		if (arguments.length == 0) 
        {
			displayUsage();
        }
		
		// The kind of model must be fixed before the second loop writes into its JavaEntity, so
		// -type is read in a pass of its own. It defaults to 0 (bean) when -type is absent, and
		// the first -type wins because of the break.
		int type = 0;
		for (int i = 0; i < arguments.length; i++)
		{
			if (arguments[i].toLowerCase().equals("-type"))
			{
				// A missing or rejected value, or any value other than ejb or bean (ignoring
				// case), throws type_error.
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					if (arguments[i + 1].toLowerCase().equals("ejb"))
					{
						type = 1; //EJB
						break;
					}
					else if  (arguments[i + 1].toLowerCase().equals("bean")) 
					{
						type = 0; //bean
						break;
					}
					else
					{
						throw new WSDKException(Messages.getString("InstantiateModelTask.type_error"));
					}
				}
				throw new WSDKException(Messages.getString("InstantiateModelTask.type_error"));
			}
		}
		// Replaces the constructor's model; type 0 gives a bean model and 1 an EJB model, the same
		// codes addWebService uses.
		model = new KeyToolsDataModel(type);
		// Reset so that the WSDL can only come from this argument list.
		wsdl = null;
		// Options that take a value read arguments[i + 1] without advancing i, so the loop
		// revisits each value. A revisited value is ignored unless it starts with a dash or is a
		// trailing .wsdl.
		for (int i = 0; i < arguments.length; i++)
		{
			// A missing value throws unique_name at once instead of printing usage.
			if  (arguments[i].toLowerCase().equals("-createservice")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					name = arguments[i + 1];
				}
				else
				{
					throw new WSDKException(Messages.getString("InstantiateModelTask.unique_name"));
				}
			}
			else if  (arguments[i].toLowerCase().equals("-project")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					project = arguments[i + 1];
				}
				else
				{
					throw new WSDKException(Messages.getString("InstantiateModelTask.project_target"));
				}
			}
			else if  (arguments[i].toLowerCase().equals("-server-side-only")) 
			{
				serverOnly = "true";
			}
			else if  (arguments[i].toLowerCase().equals("-verbose")) 
			{
				verbose = "true";
			}
			else if  (arguments[i].toLowerCase().equals("-all")) 
			{
				all = "true";
			}
			else if  (arguments[i].toLowerCase().equals("-help")) 
			{
				// -help always ends parsing, because displayUsage throws.
				displayUsage();
			}
			else if  (arguments[i].toLowerCase().equals("-nstopkg")) 
			{
				// Collects every following token up to the next one that starts with a dash, but
				// never the last argument, which is reserved for the WSDL. Example: -NStoPkg a=p1
				// b=p2 -project out x.wsdl gives {a=p1, b=p2}, and -NStoPkg a=p1 x.wsdl gives
				// {a=p1}. A later -NStoPkg replaces the earlier array.
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					Vector mappings = new Vector();
					for (int j = i + 1; j < arguments.length && (!arguments[j].startsWith("-") && j != (arguments.length - 1)); j++)
					{
						mappings.addElement(arguments[j]);
					}
					NSToPkgMappings = new String[mappings.size()];
					mappings.copyInto(NSToPkgMappings);
				}				
				else
				{
					throw new WSDKException(Messages.getString("InstantiateModelTask.nstopkg"));
				}
			}
			else if  (arguments[i].toLowerCase().equals("-filenstopkg")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					NSToPkgFile = arguments[i + 1];
				}
				else
				{
					throw new WSDKException(Messages.getString("InstantiateModelTask.filenstopkg"));
				}
			}
			else if  (arguments[i].toLowerCase().equals("-clientejbname")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					clientEJBName = arguments[i + 1];
				}
				else
				{
					// Unlike -createService, a missing value here prints its own message and then
					// stops through displayUsage.
					Messages.println(Messages.getString("InstantiateModelTask.clientEJBName"));
					displayUsage();					
				}
			}
			else if  (arguments[i].toLowerCase().equals("-user")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					user = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.user"));
					displayUsage();					
				}
			}
			else if  (arguments[i].toLowerCase().equals("-password")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					password = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.password"));
					displayUsage();					
				}
			}
			else if  (arguments[i].toLowerCase().equals("-host")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					host = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.host"));
					displayUsage();					
				}
			}
			else if  (arguments[i].toLowerCase().equals("-contextroot")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					contextRoot = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.contextRoot"));
					displayUsage();					
				}
			}
			else if  (arguments[i].toLowerCase().equals("-wsad"))
			{
				wsad = true;
			}
			else if  (arguments[i].toLowerCase().equals("-overwrite"))
			{
				overwrite = true;
			}
			else if  (arguments[i].equalsIgnoreCase("-noWrappedOperations"))
			{
				noWrappedOperations = new Boolean(true);
			}
			else if  (arguments[i].toLowerCase().equals("-clienttype")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					clientType = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.specify_clientType"));					
					displayUsage();					
				}
			}
			else if  (arguments[i].toLowerCase().equals("-genmain")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					main = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.specify_genMain"));					
					displayUsage();					
				}
			}
			else if  (arguments[i].toLowerCase().equals("-genresolver")) 
			{
				genResolver = "true";
			}
			else if  (arguments[i].toLowerCase().endsWith(".wsdl") && ((i + 1) == arguments.length)) 
			{
				wsdl = arguments[i];
			}
			else if (arguments[i].toLowerCase().equals("-wssecdir"))
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					wsSecDir = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("PopulateModelMasterTask.no_config"));
					displayUsage();
				}
			}
			else if (arguments[i].toLowerCase().equals("-server"))
			{
				// Only 6.0, 6.1 or 7.0 are accepted. Any other value throws server_error, while a
				// missing value ends in usage.
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					if (arguments[i + 1].equals("6.0") || arguments[i + 1].equals("6.1") || arguments[i + 1].equals("7.0"))
					{
						server = arguments[i + 1];
					}
					else
					{
						throw new WSDKException(Messages.getString("PopulateModelMasterTask.server_error"));
					}
				}
				else
				{
					Messages.println(Messages.getString("PopulateModelMasterTask.no_server"));
					displayUsage();
				}
			}
			else if (arguments[i].startsWith("-") 
					&& !arguments[i].toLowerCase().equals("-type"))
			{
				if (arguments[i].toLowerCase().equals("-deploy") || arguments[i].toLowerCase().equals("-add"))
				{
					Messages.println(Messages.getFormattedString("InstantiateModelTask.invalid_deploy",
							new Object[] {arguments[i]}));
				}
				else
				{
					Messages.println(Messages.getFormattedString("InstantiateModelTask.invalid_arg",
							new Object[] {arguments[i]}));
				}
				displayUsage();
			}
		}

		// workingDirectory is the absolute path of the directory where the model is to be generated.
		JavaEntity je = model.getJavaEntity();
		// The WSDL, NStoPkg-file and project checks that follow each throw or end in usage on
		// failure. Code after them can therefore rely on wsdl and project being non-null and on
		// the project directory existing and being writable.
		String currentLoc;
		currentLoc = getCurrentDirectory();
		
		//test to see if a valid filename has been given for 'wsdl' to tell if
		//the user has supplied an input
		validateWSDL(user, password);
		
		//test to see if the NStoPkg file exists
		if (NSToPkgFile != null)	
			NSToPkgFile = validateFile(NSToPkgFile);

		//test to see if we can write to the project target directory
		validateProject(project);
		
		// A server-only build produces no client, so giving -clientType or -genMain with
		// -server-side-only is an error.
		if (serverOnly.toLowerCase().equals("true")) 
		{
			if (clientType != null || main != null)
			{
				Messages.println(Messages.getString("InstantiateModelTask.client_server_error"));
				displayUsage();
			}			
		}
		else
		{
			// For a client build, -clientType and -genMain must come together; giving exactly one
			// ends in client_main_error.
			if (clientType != null || main != null)
			{
				if (clientType == null || main == null)
				{
					Messages.println(Messages.getString("InstantiateModelTask.client_main_error"));
					displayUsage();
				}
			}	
		}

		// Accepted client types, ignoring case, are application, ejb, j2se and servlet.
		if (clientType != null)
		{
			if (!clientType.toLowerCase().equals("application") 
					&& !clientType.toLowerCase().equals("ejb")
					&& !clientType.toLowerCase().equals("j2se")
					&& !clientType.toLowerCase().equals("servlet"))
			{
				Messages.println(Messages.getString("InstantiateModelTask.invalid_clientType"));
				displayUsage();
			}
		}

		// A path with no separator is taken relative to the current directory, so out with current
		// directory /work becomes /work/out. Any other path is canonicalized, and an IOException
		// leaves it unchanged.
		if (project.indexOf(File.separatorChar) == -1) 
		{
			//if a relative path has been given, make it absolute from here.
			project = new StringBuffer(currentLoc).append(File.separatorChar).append(project).toString();
		}
		else
		{
			try
			{
				File projectPath = new File(project);
				project = projectPath.getCanonicalPath();
			}
			catch (IOException ioe) {}
		}		
		//set the working directory
		je.setWorkingDirectory(project);
		je.setProjectName(name);
		// Runs after project is absolute, so the existence check and any -overwrite deletion act
		// on project/name; a null name ends in usage.
		validateName(project, name);
		je.setVerboseFlag(verbose);
		je.setServerSideOnlyFlag(serverOnly);
		je.setGenResolver(genResolver);
		je.setAllFlag(all);			
		je.setNSToPkgMappings(NSToPkgMappings);	
		je.setNSToPkgFile(NSToPkgFile);						
		je.setWsad(wsad);

		//if user and password were given on the commandline, set them.
		if (user != null) je.setUser(user);
		// Credentials are set only when given, leaving the entity's defaults otherwise.
		if (password != null) je.setPassword(password);

		//if clientEJBName was given, set it.
		if (clientEJBName != null) je.setClientEJBName(clientEJBName);

		//if clientType was given, set it.
		if (clientType != null) je.setClientType(clientType);
		
		//if main was given, set it.
		if (main != null) je.setMain(main);

		// The -wsSecDir value must be an existing directory, or not_dir is thrown with its
		// absolute path.
		if (wsSecDir != null)
		{
			File wsd = new File(wsSecDir);
			if (!wsd.isDirectory())
			{
				throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.not_dir",
						new Object[] {wsd.getAbsolutePath()}));
			}
			je.setSecConfigFileName(wsSecDir);				
		}
		
		//if noWrappedOperations was given, set it.
		if (noWrappedOperations != null)
		{
			je.setNoWrappedOperations(noWrappedOperations);
		}

		WSDL wsdlInfo = je.getWSDL();
		// Defaults are host localhost:9080 and a context root equal to the -createService name.
		if (host == null) host = "localhost:9080";
		if (contextRoot == null) contextRoot = je.getProjectName();
		wsdlInfo.setHost(host);
		wsdlInfo.setContextRoot(contextRoot);

		String destDir;

		//set the wsdl value, and set up the location to copy the WSDL to.
		if (model.getJavaEntity() instanceof BeanEntity)
		{
			// Bean modules keep the WSDL under project/name/WEB-INF/wsdl; EJB modules use
			// META-INF/wsdl instead.
			destDir = new StringBuffer(project).append(File.separatorChar).append(name).append(File.separatorChar).append("WEB-INF").append(File.separatorChar).append("wsdl").toString();
		}
		else //must be an EJB
		{
			destDir = new StringBuffer(project).append(File.separatorChar).append(name).append(File.separatorChar).append("META-INF").append(File.separatorChar).append("wsdl").toString();
		}
		copyInput(destDir, user, password);

		//if it is a URL, it's been copied to the destDir, so set output from
		//the local filesystem (file:// instead of http//)
		je.getWSDL().setOutput(new StringBuffer(destDir).append(File.separatorChar).append(wsdl).toString());

		//now copy and resolve the WSDL for a client operation
		if (serverOnly.toLowerCase().equals("false"))
		{
			// For a client build, the source becomes the local server-side copy rather than the
			// original input.
			wsdl = je.getWSDL().getOutput();
			// The client-side copy always goes under client-side/META-INF/wsdl, whatever the
			// module type.
			String clientDestDir = new StringBuffer(project).append(File.separatorChar).append(name).append(File.separatorChar).append("client-side").append(File.separatorChar).append("META-INF").append(File.separatorChar).append("wsdl").toString();							
			copyInput(clientDestDir, user, password);
		}
	}


	/**
	 * Copies the current wsdl into the directory passed as project, which names the destination
	 * here and shadows the field, then sets wsdl to the copied file's name. MalformedURLException
	 * and SSLHandshakeException are both IOException subclasses and must be caught before it, so
	 * that they keep their own messages.
	 */
	private void copyInput(String project, String user, String password)
	{
		try
		{
			if (user != null && password != null)
			{
				ConsoleUtil.uriCopy(wsdl, project, user, password);
			}
			else
			{
				ConsoleUtil.uriCopy(wsdl, project);
			}
			// File.getName keeps only the text after the last separator, reducing a path or URL to
			// its file name. It runs after the copy, which needs the full input.
			File wsdlFile = new File(wsdl);
			wsdl = wsdlFile.getName();
		}
		catch (MalformedURLException mfe)
		{
			throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.invalid_url",
					new Object[] {wsdl}));
		}
		catch (SSLHandshakeException ssle)
		{
			throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.unknown_cert",
					new Object[] {wsdl}));
		}
		catch (IOException ioe)
		{
			throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.wsdl_not_found",
					new Object[] {wsdl}));
		} 
		catch (GeneralSecurityException ge)
		{
			throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.security_error",
					new Object[] {wsdl}));
		}
		catch (XMLParserException xe)
		{
			throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.invalid_wsdl_content",
					new Object[] {wsdl}));
		}
	}

	/**
	 * Stops in usage when no trailing .wsdl was given; otherwise checks the input through
	 * ConsoleUtil.uriCheck, with credentials only when both user and password are present.
	 * Failures map to the same messages as in copyInput, minus the parser error.
	 */
	private void validateWSDL(String user, String password)
	{
		if (wsdl == null)
		{
			Messages.println(Messages.getString("InstantiateModelTask.no.wsdl"));
			displayUsage();
		}
		else try
		{
			if (user != null && password != null)
			{
				ConsoleUtil.uriCheck(wsdl, user, password);
			}
			else
			{
				ConsoleUtil.uriCheck(wsdl);
			}
		}
		catch (MalformedURLException mfe)
		{
			throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.invalid_url",
					new Object[] {wsdl}));
		}
		catch (SSLHandshakeException ssle)
		{
			throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.unknown_cert",
					new Object[] {wsdl}));
		}
		catch (IOException ioe)
		{
			throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.wsdl_not_found",
					new Object[] {wsdl}));
		}
		catch (GeneralSecurityException ge)
		{
			throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.security_error",
					new Object[] {wsdl}));
		}
	}

	/**
	 * Throws file_not_found when the path does not exist; otherwise returns it as a file URL
	 * string, for example map.txt in /work becomes file:/work/map.txt. If the conversion throws,
	 * the path is returned as given.
	 */
	private String validateFile(String pathName)
	{
		File f = new File(pathName);
		if (!f.exists()) throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.file_not_found",
				new Object[] {pathName}));
		try
		{
			return f.toURL().toString();
		}
		catch (Exception e)
		{
			//ok, just catch the exception and use the string as-is
		}
		return pathName;
	}

	/**
	 * A null project ends in usage. A missing directory is created, an existing non-directory
	 * throws not_dir, and an unwritable directory throws dir_access; if mkdirs failed, the
	 * canWrite test reports it as dir_access.
	 */
	private void validateProject(String project)
	{
		if (project == null) 
		{
			Messages.println(Messages.getString("InstantiateModelTask.no.project"));
			displayUsage();
		}
		else
		{
			File f = new File(project);
			if (!f.exists())
			{
				f.mkdirs();
			}
			else if (!f.isDirectory())
			{
				throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.not_dir",
						new Object[] {f.getAbsolutePath()}));
			}
	
			if (!f.canWrite()) throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.dir_access",
					new Object[] {f.getAbsolutePath()}));
		}
	}


	/**
	 * A null name ends in usage. An existing project/name directory throws unique_name_2 unless
	 * -overwrite was given, in which case it is deleted so generation starts empty.
	 */
	private void validateName(String dir, String name)
	{
		if (name == null) 
		{
			Messages.println(Messages.getString("InstantiateModelTask.unique_name"));
			displayUsage();
		}
		else
		{
			//check to make sure project dir + name doesn't already exist
			File moduleDir = new File(new StringBuffer(dir).append(File.separatorChar).append(name).toString());
			if (moduleDir.exists())
			{
				if (!overwrite)
				{
					throw new WSDKException(Messages.getString("InstantiateModelTask.unique_name_2"));
				}
				else
				{
					ConsoleUtil.deleteDirectory(moduleDir, true);
				}
			}
		}
	}
	
	/**
	 * This method will parse all of the second stage arguments whose purpose it is to
	 * intialize the ejbEntities and wsdls.
	 */
	private void parseSecondStage()
	{
		// deploy is kept as a string for setDeployFlag. webDirs gathers the -add module names.
		String earFile = null;
		String deploy = "false";
		Vector webDirs = new Vector();
		String rootModule = null;
		String host = null;

		for (int i = 0; i < arguments.length; i++)
		{
			if (arguments[i].toLowerCase().equals("-createear")) 
			{
				// The -createEar value is the EAR file name; it is normalized per entity further
				// down.
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					earFile = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.EAR_name"));
					displayUsage();
				}
			}
			else if (arguments[i].toLowerCase().equals("-project")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					project = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.project_dir"));
					displayUsage();
				}
			}
			else if (arguments[i].toLowerCase().equals("-rootmodule")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					rootModule = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.no_ws"));
					displayUsage();
				}
			}
			else if (arguments[i].toLowerCase().equals("-host")) 
			{
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					host = arguments[i + 1];
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.host"));
					displayUsage();
				}
			}
			else if (arguments[i].toLowerCase().equals("-add")) 
			{		
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					// Collects every following token up to the next one that starts with a dash,
					// including the last argument. Example: -add ModA ModB -deploy gives ModA and
					// ModB.
					for (int j = i + 1; j < arguments.length && !arguments[j].startsWith("-"); j++)
					{
						webDirs.addElement(arguments[j]);
					}
				}
				else
				{
					Messages.println(Messages.getString("InstantiateModelTask.no_ws"));
					displayUsage();
				}
			}
			else if (arguments[i].toLowerCase().equals("-deploy")) 
			{
				deploy = "true";
			}
			else if (arguments[i].toLowerCase().equals("-verbose")) 
			{
				verbose = "true";
			}
			else if  (arguments[i].toLowerCase().equals("-wsad")) 
			{
				wsad = true;
			}
			else if  (arguments[i].toLowerCase().equals("-help")) 
			{
				displayUsage();
			}
			else if (arguments[i].toLowerCase().equals("-server"))
			{
				// Same version rule as the first stage: only 6.0, 6.1 or 7.0, stored in server.
				if ((i + 1 < arguments.length) && ConsoleUtil.allowedParameter(possibleOptions, arguments[i + 1]))
				{
					if (arguments[i + 1].toLowerCase().equals("6.0") || arguments[i + 1].toLowerCase().equals("6.1")
							|| arguments[i + 1].toLowerCase().equals("7.0"))
					{
						server = arguments[i + 1];
					}
					else
					{
						throw new WSDKException(Messages.getString("PopulateModelMasterTask.server_error"));
					}
				}
				else
				{
					Messages.println(Messages.getString("PopulateModelMasterTask.no_server"));
					displayUsage();
				}			
			}
			else if (arguments[i].startsWith("-")) 
			{
				// First-stage options are reported as invalid here, -createService as a conflict
				// with -createEar, and anything else as unknown. Every case ends in displayUsage.
				if (arguments[i].toLowerCase().equals("-input") ||
					arguments[i].toLowerCase().equals("-type") ||
					arguments[i].toLowerCase().equals("-nstopkg") ||
					arguments[i].toLowerCase().equals("-filenstopkg") ||
					arguments[i].toLowerCase().equals("-server-side-only") ||
					arguments[i].equalsIgnoreCase("-all") ||
					arguments[i].toLowerCase().equals("-genresolver") ||
					arguments[i].toLowerCase().equals("-wssecdir") ||
					arguments[i].toLowerCase().equals("-user") ||
					arguments[i].toLowerCase().equals("-password") ||
					arguments[i].toLowerCase().equals("-clienttype") ||
					arguments[i].toLowerCase().equals("-genmain"))
				{
					Messages.println(Messages.getFormattedString("InstantiateModelTask.invalid_option",
							new Object[] {arguments[i]}));
				}
				else if (arguments[i].toLowerCase().equals("-createservice"))
				{
					Messages.println(Messages.getString("InstantiateModelTask.option_conflict"));
				}
				else
				{
					Messages.println(Messages.getFormattedString("InstantiateModelTask.invalid_arg",
							new Object[] {arguments[i]}));
				}
				displayUsage();
			}
		}

		//make sure we have a project target
		if (project == null) 
		{
			// Unlike the first stage, a missing -project throws here instead of printing usage.
			throw new WSDKException(Messages.getString("InstantiateModelTask.specify_project"));
		}
		else
		{
			// Existence is checked on the path as given, which a relative path resolves against
			// the current directory, before it is made absolute.
			File projectDir = new File(project);
			
			if (!projectDir.exists())
			{
				throw new WSDKException(Messages.getString("InstantiateModelTask.project_dir_bad"));
			}
			else if (project.indexOf(File.separatorChar) == -1)
			{
				//if a relative path has been given, make it absolute from here.
				project = new StringBuffer(getCurrentDirectory()).append(File.separatorChar).append(project).toString();
			}
			else
			{
				try
				{
					project = projectDir.getCanonicalPath();
				}
				catch (IOException ioe) {}
			}				
		}

		// Checked after the project, so a missing project is reported first.
		if (earFile == null) throw new WSDKException(Messages.getString("InstantiateModelTask.EAR_name"));
	
		// Without -add, every subdirectory of the project that holds a META-INF or WEB-INF entry
		// is offered to addWebService.
		if (webDirs.size() == 0)
		{
			boolean found = false;
			//add all directories since one wasn't specified
			File projectDir = new File(project);
			String[] dirs = projectDir.list();
			// list returns null when the path is not a readable directory.
			if (dirs == null)
			{
				throw new WSDKException(Messages.getString("InstantiateModelTask.project_dir_bad"));
			}

			for (int i = 0; i < dirs.length; i++)
			{
				File current = new File(new StringBuffer(project).append(File.separatorChar).append(dirs[i]).toString());
				if (current.isDirectory())
				{
					String[] contents = current.list();
					boolean foundMetaInf = false;
					for (int j = 0; j < contents.length; j++)
					{
						if (contents[j].equals("META-INF") || contents[j].equals("WEB-INF"))
						{
							foundMetaInf = true;
							break;
						}			

					}
					if (foundMetaInf)
					{
						addWebService(project, dirs[i]);
						// found records only that a candidate directory existed; addWebService may
						// still skip it.
						found = true;	
					}
				}
			}
			// Throws no_ws_impl when no subdirectory holds META-INF or WEB-INF.
			if (!found)
			{
				throw new WSDKException(Messages.getString("InstantiateModelTask.no_ws_impl"));
			}
		}
		else //walk over -add given dirs
		{
			// Each -add name must exist under the project, or no_ws_dir is thrown; names that are
			// plain files are skipped.
			for (int i = 0; i < webDirs.size(); i++)
			{
				File current = new File(new StringBuffer(project).append(File.separatorChar).append(webDirs.elementAt(i)).toString());
				if (!current.exists()) throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.no_ws_dir",
						new Object[] {webDirs.elementAt(i)}));
				if (current.isDirectory())
				{
					addWebService(project, (String)webDirs.elementAt(i));
				}
			}
		}
	
		// The model is still null only if it was null on entry and addWebService created no
		// entity.
		if (model == null)
		{
			throw new WSDKException(Messages.getString("InstantiateModelTask.no_impls"));
		}

		// Root module and host are static settings on KeyToolsDataModel, shared by every model
		// instance.
		KeyToolsDataModel.setRootModule(rootModule);

		//if host is set, but there is no rootmodule set, error
		if (rootModule == null && host != null)
		{
			// In this stage -host is only allowed together with -rootmodule.
			Messages.println(Messages.getFormattedString("InstantiateModelTask.invalid_option",
					new Object[] {"-host"}));
			displayUsage();
		}

		//set the host, default to "localhost:9080" if not set
		if (host == null)
		{		
			KeyToolsDataModel.setHost("localhost:9080"); //default
		}
		else
		{
			KeyToolsDataModel.setHost(host);
		}

		// The loop count comes from getNumberOfElements, and each pass takes the next element from
		// the enumeration. Every JavaEntity gets the shared project, flags and EAR file, plus its
		// own descriptor, WSDL and context-root paths.
		Enumeration e = model.getElements();
		for (int i = 0; i < model.getNumberOfElements(); i++)
		{
			BasicElement el = (BasicElement) e.nextElement();

			if (el instanceof JavaEntity)
			{
				JavaEntity je = (JavaEntity) el;
				je.setWorkingDirectory(project);

				String projName = je.getName();
				// The project name of each entity is its own element name.
				je.setProjectName(projName);

				je.setVerboseFlag(verbose);

				// -deploy is turned off under -wsad. Resetting deploy makes the warning print only
				// for the first entity.
				if (wsad && deploy.equalsIgnoreCase("true"))
				{
					deploy = "false";
					Messages.println(Messages.getFormattedString("ModelTask.deploy_not_supported",
							new Object[] {"-deploy"}));
				}
				je.setDeployFlag(deploy);

				// Example: -createEar app with project /work gives /work/app.ear. earFile is
				// absolute after the first entity, so later passes leave it unchanged.
				if (!earFile.toLowerCase().endsWith(".ear")) earFile = new StringBuffer(earFile).append(".ear").toString();
				if (earFile.indexOf(File.separator) == -1)
				{
					earFile = new StringBuffer(je.getWorkingDirectory()).append(File.separator).append(earFile).toString();
				}
				File earFileF = new File(earFile);
				try
				{
					earFile = earFileF.getCanonicalPath();
				} catch (IOException ioe) {}
				try
				{
					je.setEarFileName(new File(earFile).toURL());
				}
				catch (MalformedURLException e1) {}			

				// This local shadows the project field: workingDirectory/projectName/, with a
				// trailing separator.
				String project = new StringBuffer(je.getWorkingDirectory()).append(File.separator).append(je.getProjectName()).append(File.separator).toString();
				String webDir;
				// EJB entities use META-INF for their descriptors; all other entities use WEB-INF.
				if (el instanceof EJBEntity)
				{				
					webDir = "META-INF";
				}
				else
				{	
					webDir = "WEB-INF";
				}
				// Descriptor paths are derived the same way for all three files, inside the
				// module's META-INF or WEB-INF.
				String webservicesXml = new StringBuffer(project).append(webDir).append(File.separator).append("webservices.xml").toString();
				String ibm_webservices_bndXMI = new StringBuffer(project).append(webDir).append(File.separator).append("ibm-webservices-bnd.xmi").toString();
				String ibm_webservices_extXMI = new StringBuffer(project).append(webDir).append(File.separator).append("ibm-webservices-ext.xmi").toString();
				((JavaEntity)el).setWebservicesXML(webservicesXml);
				((JavaEntity)el).setIBM_webservices_bndXMI(ibm_webservices_bndXMI);
				((JavaEntity)el).setIBM_webservices_extXMI(ibm_webservices_extXMI);

				//get the wsdl name currently specified in the WDD
				String wsdlFileName[] = XMLEditor.getData(webservicesXml, "wsdl-file");

				// Only the first wsdl-file value is used, and only its text after the last slash.
				// Example: WEB-INF/wsdl/Foo.wsdl yields /work/Mod/WEB-INF/wsdl/Foo.wsdl for module
				// Mod in /work.
				if ((wsdlFileName != null) && (wsdlFileName.length > 0))
				{
					String name = wsdlFileName[0].substring(wsdlFileName[0].lastIndexOf("/") + 1);
					String location = new StringBuffer(je.getWorkingDirectory()).append(File.separator).append(je.getProjectName()).append(File.separator).append(webDir).append(File.separator).append("wsdl").append(File.separator).append(name).toString();
					je.getWSDL().setOutput(location);

				}
				else
				{
					// A module whose webservices.xml names no WSDL cannot be packaged, so this
					// throws cant_locate_wsdl.
					throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.cant_locate_wsdl",
							new Object[] {je.getProjectName()}));
				}				

				String contextRoot = "";
				try
				{
					String[] currentLocation = XMLEditor.getAttributes(je.getWSDL().getOutput(), "http://schemas.xmlsoap.org/wsdl/soap/", "address", "location");
					if ((currentLocation != null) && (currentLocation.length >= 1))		
					{
						String loc = currentLocation[0];
						String truncateProtocol = loc.substring(loc.indexOf("//") + 2);
						System.out.println(truncateProtocol);
						String truncateHost = truncateProtocol.substring(truncateProtocol.indexOf("/") + 1);
						int rootEnd = truncateHost.indexOf("/");
						contextRoot = (rootEnd == -1) ? truncateHost : truncateHost.substring(0, rootEnd);
					}
					else
					{
						// With no address in the WSDL, the project name is used, with a warning in
						// verbose mode.
						contextRoot = je.getProjectName();
						if (verbose.toLowerCase().equals("true"))
						{
							Messages.println(Messages.getFormattedString("InstantiateModelTask.no_contextRoot_warning",
									new Object[] {contextRoot}));
						}
					}
				}
				catch (XMLParserException e1)
				{
					// A WSDL that cannot be parsed falls back to the project name in the same way.
					contextRoot = je.getProjectName();
					if (verbose.toLowerCase().equals("true"))
					{
						Messages.println(Messages.getFormattedString("InstantiateModelTask.no_contextRoot_warning",
								new Object[] {contextRoot}));
					}
				}

				je.getWSDL().setContextRoot(contextRoot);

				if (debug)
				{
					Messages.println(Messages.getString("InstantiateModelTask.proj_name") + je.getProjectName());
					Messages.println(Messages.getString("InstantiateModelTask.working_dir") + je.getWorkingDirectory());
				}
			}
		}
	}

	/**
	 * Returns the canonical path of the current directory without one trailing slash or backslash.
	 * For a root directory, / becomes the empty string and C:\ becomes C:, so callers that append
	 * a separator and a name still get /out or C:\out.
	 */
	private String getCurrentDirectory()
	{
		String currentLoc = null;
		File currentLocation = new File(".");
		try
		{
			// A directory that cannot be resolved throws current_dir_access.
			currentLoc = currentLocation.getCanonicalPath();
		}
		catch(IOException ioe)
		{
			throw new WSDKException(Messages.getString("InstantiateModelTask.current_dir_access"));
		}
		
		if (currentLoc.endsWith("\\")) 
		{
			currentLoc = currentLoc.substring(0, currentLoc.length() - 1);
		}
		else if (currentLoc.endsWith("/")) 
		{
			currentLoc = currentLoc.substring(0, currentLoc.length() - 1);
		}
		return currentLoc;
	}

	/**
	 * Skips the tool's own temporary directories and any module with neither class files nor a
	 * matching jar. Otherwise it classifies the module as bean or EJB and adds an entity for it,
	 * creating the model if it is null.
	 */
	private void addWebService(String project, String webS)
	{
		//skip the tool's temporary directories
		if (webS.equalsIgnoreCase(BuildSingleArchiveCommand.BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR) || webS.equalsIgnoreCase(BuildSingleArchiveCommand.BUILD_SINGLE_ARCHIVE_TEMP_DIR)) return;
			
		URL pathFragment = null;
		try
		{
			// A MalformedURLException leaves pathFragment null, which sends the directory to the
			// jar check below.
			pathFragment = Util.findPathFragment(new File(new StringBuffer(project).append(File.separatorChar).append(webS).toString()).toURL(), ".class", env);
		} catch (MalformedURLException e) {}

		// Matches any file in the project directory whose name ends with the module name plus
		// .jar, ignoring case. Module Svc matches Svc.jar and also MySvc.jar.
		if (pathFragment == null)
		{
			//since we didn't find any class files, let's check if there's a jar with our name in it,
			//this will take care of the check of both the jar and the class structure
			File dirFile = new File(project);
			String[] contents = dirFile.list();
			boolean foundJar = false;
			if (contents != null)
			{
				for (int i = 0; i < contents.length; i++)
				{
					if (contents[i].toLowerCase().endsWith(new StringBuffer(webS.toLowerCase()).append(".jar").toString()))
					{
						foundJar = true;
					}
				}
			}

			// The directory is skipped without error; verbose mode reports the skipped path.
			if (foundJar == false)
			{
				if (verbose.toLowerCase().equals("true"))
				{
					Messages.println(Messages.getFormattedString("InstantiateModelTask.skipping_dir",
							new Object[] {new StringBuffer(project).append(File.separatorChar).append(webS).toString()}));
				}
				return;
			}
		}
		// A module counts as an EJB only when both a home.class and an _RI.class fragment are
		// found under it; otherwise it is a bean.
		boolean bean = true;			
		//remotely exposed if there is a home and RI in the directory
		URL pathFragToHomeInterface = null;
		try
		{
			pathFragToHomeInterface = Util.findPathFragment(new File(new StringBuffer(project).append(File.separator).append(webS).toString()).toURL(), "home.class", env);
		} catch (MalformedURLException e) {}			

		if (pathFragToHomeInterface != null)
		{
			URL pathFragToRemoteInterface = null;
			try
			{
				pathFragToRemoteInterface = Util.findPathFragment(new File(new StringBuffer(project).append(File.separator).append(webS).toString()).toURL(), "_RI.class", env);				
			} catch (MalformedURLException e) {}
			//has home AND RI
			if (pathFragToRemoteInterface != null)
			{
				bean = false;
			}
		}
		// The first module found names the root element of a newly created model; later modules,
		// or any module when a model already exists, are added as new elements.
		if (bean)
		{
			if (model == null) 
			{
				model = new KeyToolsDataModel(0);
				model.getRootElement().setName(webS);
			}
			else
				model.addElement(new BeanEntity(webS, model));
		}
		else
		{
			if (model == null)
			{
				model = new KeyToolsDataModel(1);
				model.getRootElement().setName(webS);
			}
			else
				model.addElement(new EJBEntity(webS, model));
		}
	}
	
	/**
	 * Chooses an empty launcher extension when os.name contains "windows" and .sh otherwise, and
	 * passes it into the usage text.
	 */
	private void displayUsage()
	{
		String osname = System.getProperty("os.name");
		String extension = osname.toLowerCase().indexOf("windows") != -1 ? "" : ".sh";
		Messages.println(Messages.getFormattedString("InstantiateModelTask.usage",
			new Object[] {extension}));
		// Throwing here is what stops every caller, so code after a displayUsage call never runs.
		throw new WSDKException("");
	}
}
