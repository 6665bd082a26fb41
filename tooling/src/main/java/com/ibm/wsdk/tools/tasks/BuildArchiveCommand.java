/*
 * Packages generated web-service Java code into an enterprise application archive (EAR). The
 * constructor collects the data model's JavaEntity elements. execute opens or creates the EAR and,
 * when enabled, copies jars from the base URL into it. For each entity it then builds either an
 * EJB jar, whose session-bean descriptors come from the WSDL port bindings, or a WAR with one
 * servlet per binding, and replaces any same-named module already in the EAR before saving. The
 * helpers share the factories, rm, sm, env, appArchive and ae that execute and openEarFile assign,
 * and any failure travels as a WSDKException that execute turns into a status.
 */
package com.ibm.wsdk.tools.tasks;

import com.ibm.ejs.models.base.bindings.applicationbnd.ApplicationBinding;
import com.ibm.ejs.models.base.bindings.applicationbnd.ApplicationBindingsHelper;
import com.ibm.ejs.models.base.bindings.applicationbnd.ApplicationbndFactory;
import com.ibm.ejs.models.base.bindings.applicationbnd.AuthorizationTable;
import com.ibm.ejs.models.base.bindings.applicationbnd.RunAsMap;
import com.ibm.ejs.models.base.bindings.applicationbnd.impl.ApplicationbndFactoryImpl;
import com.ibm.ejs.models.base.bindings.ejbbnd.EJBBindingsHelper;
import com.ibm.ejs.models.base.bindings.ejbbnd.EJBJarBinding;
import com.ibm.ejs.models.base.bindings.ejbbnd.EjbbndFactory;
import com.ibm.ejs.models.base.bindings.ejbbnd.EnterpriseBeanBinding;
import com.ibm.ejs.models.base.bindings.ejbbnd.impl.EjbbndFactoryImpl;
import com.ibm.ejs.models.base.bindings.webappbnd.WebAppBinding;
import com.ibm.ejs.models.base.bindings.webappbnd.WebAppBindingsHelper;
import com.ibm.ejs.models.base.extensions.applicationext.ApplicationExtension;
import com.ibm.ejs.models.base.extensions.applicationext.ApplicationExtensionsHelper;
import com.ibm.ejs.models.base.extensions.applicationext.ApplicationextFactory;
import com.ibm.ejs.models.base.extensions.applicationext.WebModuleExtension;
import com.ibm.ejs.models.base.extensions.applicationext.impl.ApplicationextFactoryImpl;
import com.ibm.ejs.models.base.extensions.commonext.localtran.LocalTransaction;
import com.ibm.ejs.models.base.extensions.commonext.localtran.LocalTransactionUnresolvedActionKind;
import com.ibm.ejs.models.base.extensions.commonext.localtran.impl.LocaltranFactoryImpl;
import com.ibm.ejs.models.base.extensions.ejbext.EJBJarExtension;
import com.ibm.ejs.models.base.extensions.ejbext.EjbExtensionsHelper;
import com.ibm.ejs.models.base.extensions.ejbext.EjbextFactory;
import com.ibm.ejs.models.base.extensions.ejbext.EnterpriseBeanExtension;
import com.ibm.ejs.models.base.extensions.ejbext.impl.EjbextFactoryImpl;
import com.ibm.ejs.models.base.extensions.webappext.ServletExtension;
import com.ibm.ejs.models.base.extensions.webappext.WebAppExtension;
import com.ibm.ejs.models.base.extensions.webappext.WebAppExtensionsHelper;
import com.ibm.etools.application.Application;
import com.ibm.etools.application.Module;
import com.ibm.etools.application.WebModule;
import com.ibm.etools.archive.exception.DuplicateObjectException;
import com.ibm.etools.archive.exception.OpenFailureException;
import com.ibm.etools.archive.exception.ReopenException;
import com.ibm.etools.archive.exception.SaveFailureException;
import com.ibm.etools.commonarchive.Archive;
import com.ibm.etools.commonarchive.CommonarchiveFactory;
import com.ibm.etools.commonarchive.EARFile;
import com.ibm.etools.commonarchive.EJBComponent;
import com.ibm.etools.commonarchive.EJBJarFile;
import com.ibm.etools.commonarchive.File;
import com.ibm.etools.commonarchive.ModuleFile;
import com.ibm.etools.commonarchive.ModuleRef;
import com.ibm.etools.commonarchive.ReadOnlyDirectory;
import com.ibm.etools.commonarchive.WARFile;
import com.ibm.etools.commonarchive.impl.CommonarchiveFactoryImpl;
import com.ibm.etools.ejb.EJBJar;
import com.ibm.etools.ejb.EjbFactory;
import com.ibm.etools.ejb.Session;
import com.ibm.etools.ejb.SessionType;
import com.ibm.etools.ejb.TransactionType;
import com.ibm.etools.ejb.impl.EjbFactoryImpl;
import com.ibm.etools.environment.command.AbstractCommand;
import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.SimpleStatus;
import com.ibm.etools.environment.common.Status;
import com.ibm.etools.environment.common.StatusMonitor;
import com.ibm.etools.environment.resource.ResourceException;
import com.ibm.etools.environment.resource.ResourceManager;
import com.ibm.etools.webapplication.Servlet;
import com.ibm.etools.webapplication.ServletType;
import com.ibm.etools.webapplication.WebapplicationFactory;
import com.ibm.etools.webapplication.impl.WebapplicationFactoryImpl;
import com.ibm.etools.webservice.datamodel.BasicElement;
import com.ibm.wsdk.buildtools.XMLEditor;
import com.ibm.wsdk.buildtools.XMLParserException;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.EJBEntity;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;
import com.ibm.wsdk.tools.tasks.console.WSDKException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;

/**
 * The helper methods read fields that execute and openEarFile assign, so calling them before
 * execute finds those fields null.
 */
public class BuildArchiveCommand extends AbstractCommand {
	/**
	 * Supplies the entities to package and, through getJavaEntity, the EAR file name and verbose
	 * flag.
	 */
	protected KeyToolsDataModel model;

	CommonarchiveFactory caFactory;

	WebapplicationFactory waFactory;

	ApplicationbndFactory abFactory;

	ApplicationextFactory aeFactory;
	/**
	 * Application extension built in openEarFile; addToEARFile adds web module extensions to it
	 * and execute attaches it to the EAR just before saving.
	 */
	ApplicationExtension ae;	
	String pwd;
	String projName;
	/**
	 * JavaEntity elements in model order; execute builds one module per entry in this order.
	 */
	Vector entities;
	/**
	 * The EAR being built; openEarFile sets it and the finally block in execute closes it.
	 */
	EARFile appArchive;

	/**
	 * Namespace used when reading the import, port and binding elements of the generated WSDL.
	 */
	public static final String NS_URI_WSDL = "http://schemas.xmlsoap.org/wsdl/";

	protected StatusMonitor sm;

	protected ResourceManager rm;

	protected Environment env;
	
	/**
	 * Directory whose children are scanned for jars and against which the project's
	 * WEB-INF/classes URL is resolved.
	 */
	protected URL baseURL;
	
	/**
	 * When false, jars at the base URL are neither copied into the EAR nor added to manifests, and
	 * the WAR keeps its WEB-INF/classes.
	 */
	protected boolean enableJars;
	
	/**
	 * Constructs a build archive command
	 * @param m the data model for the wsdl->java
	 * @param url the base where .jar files for embedding reside
	 * @param jars whether the .jar files at the base are processed
	 */
	public BuildArchiveCommand(KeyToolsDataModel m, URL url, boolean jars) {
		model = m;
		entities = new Vector();
		baseURL = url;
		enableJars = jars;
		// Reads exactly getNumberOfElements elements from the enumeration and keeps only
		// JavaEntity ones; an EJBEntity among them is told apart later in execute.
		Enumeration e = model.getElements();
		for (int i=0; i<model.getNumberOfElements(); i++) {
			BasicElement next = (BasicElement) e.nextElement();
			if(next instanceof JavaEntity)
				entities.addElement((JavaEntity) next);			
		}
	}

	/**
	 * Execute the command
	 * @param env the environment within which the command operates
	 * @return a status object indicating the success or failure of the
	 *         command's execution
	 */
	public Status execute(Environment env) {
		// The helpers read env, rm and sm from these fields rather than taking them as arguments.
		this.env = env;
		rm = env.getResourceManager();
		sm = env.getStatusMonitor();

		// The factories are fetched before any helper runs, because processJars, createEJBJarFile,
		// createWARFile and openEarFile all use them.
		caFactory = CommonarchiveFactoryImpl.getActiveFactory();
		waFactory = WebapplicationFactoryImpl.getActiveFactory();
		abFactory = ApplicationbndFactoryImpl.getActiveFactory();
		aeFactory = ApplicationextFactoryImpl.getActiveFactory();

		// Starts as null so the finally block closes the EAR only if openEarFile returned one.
		appArchive = null;
		try {
			// Must run first: it sets the ae field that addToEARFile reads, and its result is
			// stored in appArchive, which processJars and the add methods modify.
			appArchive = openEarFile();
			/* Now process the jars */
			if(enableJars) processJars();
			// Each entity yields one module. For a non-EJB entity the WAR is named after the WSDL
			// context root, so context root "Stock" gives "Stock.war".
			for (int i=0; i<entities.size(); i++) {
				JavaEntity je = (JavaEntity) entities.elementAt(i);
				if(je instanceof EJBEntity) {
					/* We have an EJB */
					EJBJarFile EJBJar = createEJBJarFile(je);
					if(enableJars) updateManifests(je, EJBJar); //do this after the jars have been added
					// Fills the EJB jar's deployment descriptor from the WSDL before addEJBToEar
					// puts the jar into the EAR.
					updateDescriptors(EJBJar, je);
					addEJBToEar(EJBJar, je);
				} else {
					/* We have a WAR */
					String webArchiveName = je.getWSDL().getContextRoot()+".war";
					WARFile webArchive = createWARFile(je, webArchiveName);
					if(enableJars) updateManifests(je, webArchive); //do this after the jars have been added
					addToEARFile(webArchive, webArchiveName,je);
				}
			}
			
			try {
				// Attached only now because addToEARFile may have added web module extensions to
				// ae during the loop.
				appArchive.setExtensions(ae);
				appArchive.save();
				// The message names the EAR of the model's own entity, not of the last entity in
				// the loop.
				JavaEntity je = model.getJavaEntity();
			Status generated = new SimpleStatus(
				"id?",
				Messages.getFormattedString("BuildArchiveTask.archive_generated",
					new Object[] { je.getEarFileName()}),
				1);
			sm.reportStatus(generated);
			} catch (SaveFailureException e) {
				Status saveFailure =
					new SimpleStatus(
					"id?",
								Messages.getString("BuildArchiveTask.save_failure_exception") + e.getMessage(),
					4);
				sm.reportStatus(saveFailure);
				// Returns at once, but the finally block still closes the EAR.
				return saveFailure;
			} catch (ReopenException e) {
				Status reopenFailure =
					new SimpleStatus(
					"id?",
								Messages.getString("BuildArchiveTask.reopen_exception") + e.getMessage(),
					4);
				sm.reportStatus(reopenFailure);
			}
		} catch (WSDKException e) {
			return new SimpleStatus("id?", e.getMessage(), 4);
		} finally {
			// Also runs when a save failure returns early or an unchecked exception propagates.
			if (appArchive != null) appArchive.close();
		}
			
		// A save failure returns its own status above; a reopen failure (the EAR is saved) is only
		// reported.
		// Code 4 is used for every failure in this class and 1 for progress reports.
		return new SimpleStatus("id?", null, 0);
	}

	/**
	 * Process archive (Jar) files found at the base URL
	 */
	protected void processJars() {
		// Only this entity's verbose flag decides whether a listing failure is printed.
		JavaEntity je = model.getJavaEntity();
		URL[] contents = null;
		// If listing the base URL fails, contents stays null and no jar is copied.
		try {
			contents = rm.getChildren(baseURL);
		} catch (ResourceException e) {
			// The flag is lower-cased first, so "TRUE" and "True" also enable the message.
			if (je.getVerboseFlag().toLowerCase().equals("true")) {
				Messages.println(
					Messages.getString(
													   "BuildArchiveTask.caught_exception") + e.getMessage());
			}
		}
		if (contents != null) {
			for (int i = 0; i < contents.length; i++) {
				String path = contents[i].getPath();
				// Keeps the text after the last slash, e.g. "/tmp/lib/util.jar" gives "util.jar";
				// with no slash, lastIndexOf gives -1 and the whole path is kept.
				String name = path.substring(path.lastIndexOf("/") + 1);
				// Only entries whose path ends in ".jar" are handled; everything else at the base
				// URL is ignored.
				if (path.endsWith(".jar")) {
					try {
						// Tries to open the jar as an EJB module first; an OpenFailureException
						// sends it to the plain-archive fallback below.
						EJBJarFile ejbJar = caFactory.openEJBJarFile(path);
						ejbJar.setURI(name);
						Application application = appArchive.getDeploymentDescriptor();
						Module mod = application.getFirstModule(name);
						// An existing module with the same name means an older copy is present:
						// matching EJB jars are removed and the module entry is detached and
						// cleared so the new copy can be added under that name.
						if (mod != null) {
							List list = appArchive.getEJBJarFiles();
							for (int j = 0; j < list.size(); j++) {
								EJBJarFile next = (EJBJarFile) list.get(j);
								if (next.getURI().equals(ejbJar.getURI())) {
									appArchive.remove(next);
								}
							}
							mod.setApplication(null);
							mod.setUri(null);
							mod.setAltDD(null);
						}
						appArchive.addCopy((ModuleFile) ejbJar);
					} catch (OpenFailureException e) {
						try {
							// Fallback for jars that do not open as EJB modules; here old archives
							// are matched by URI ignoring case.
							Archive jar = caFactory.openArchive(path);
							jar.setURI(name);
							List list = appArchive.getArchiveFiles();
							for (int j = 0; j < list.size(); j++) {
								Archive next = (Archive) list.get(j);
								if (next.getURI().equalsIgnoreCase(jar.getURI())) {
									appArchive.remove(next);
								}
							}
							appArchive.addCopy(jar);
						} catch (OpenFailureException g) {
							// Failures for one jar are only printed, and the loop moves on to the
							// next entry.
							Messages.printerr(
								Messages.getString(
													   "BuildArchiveTask.caught_exception") + g.getMessage());
						} catch (DuplicateObjectException e1) {
							Messages.printerr(Messages.getString("BuildArchiveTask.duplicate_object_exception"));
						}
					} catch (DuplicateObjectException e) {
						Messages.printerr(Messages.getString("BuildArchiveTask.duplicate_object_exception"));
					}
				}
			}
		}
	}

	/**
	 * Update manifests
	 */
	protected void updateManifests(JavaEntity je, Archive archive) {
		// Adds one Class-Path entry per classpath jar of the entity and does not check for entries
		// already present.
		URL[] jarsToAdd = je.getClassPath().getJars();
		for (int i = 0; i < jarsToAdd.length; i++) {
			String path = jarsToAdd[i].getPath();
			// Only the file name is written, e.g. "/x/lib/a.jar" becomes "a.jar", because manifest
			// Class-Path entries are resolved relative to the archive's own location.
			String name = path.substring(path.lastIndexOf("/") + 1);
			archive.getManifest().appendClassPath(name);
		}
	}
	
	/**
	 * This function is used to create an EJBComponent
	 * with the default values for the deployment descriptor
	 *
	 * @return The newly created EJBComponent
	 *
	 */
	protected EJBComponent createEJBComponent() {
		// Builds a session bean component with a fresh binding and extension.
		EjbFactory ejbFact = EjbFactoryImpl.getActiveFactory();
		EjbbndFactory ejbBndFact = EjbbndFactoryImpl.getActiveFactory();
		EjbextFactory ejbExtFact = EjbextFactoryImpl.eINSTANCE;
		
		EJBComponent comp = CommonarchiveFactoryImpl.getActiveFactory().createEJBComponent();
		comp.setDeploymentDescriptor(ejbFact.createSession());
		comp.setBindings(ejbBndFact.createEnterpriseBeanBinding());
		comp.setExtensions(ejbExtFact.createSessionExtension());
		
		// Points the binding and extension at the same Session descriptor so that
		// updateDescriptors can configure all three through the component.
		comp.getBindings().setEnterpriseBean(comp.getDeploymentDescriptor());
		comp.getExtensions().setEnterpriseBean(comp.getDeploymentDescriptor());
		
		return comp;
	}	
	
	/**
	 * Creates the EJB Jar file   
	 */
	protected EJBJarFile createEJBJarFile(JavaEntity je) {
		/* Create the EJBJarFile */
		EJBJarFile ejbJar = caFactory.createEJBJarFileInitialized(je.getProjectName() + ".jar");

		// The compiled classes under WEB-INF/classes become the jar's root, and the project
		// directory contributes only its META-INF files.
		ReadOnlyDirectory moduleDirectory;
		ReadOnlyDirectory webDirectory;
		try {
			moduleDirectory = caFactory.openReadOnlyDirectory(je.getWorkingDirectory() + rm.getSeparatorChar() + je.getProjectName() + rm.getSeparatorChar() + "WEB-INF" + rm.getSeparatorChar() + "classes");
			webDirectory = caFactory.openReadOnlyDirectory(je.getWorkingDirectory() + rm.getSeparatorChar() + je.getProjectName());
		} catch (IOException e) {
			// An unreadable source directory aborts the whole execute run through its
			// WSDKException handler.
			throw new WSDKException(Messages.getString("BuildArchiveTask.source_file_access"));
		}

		// Any class file that collides with one already in the jar aborts the build.
		List fileList = moduleDirectory.getFilesRecursive();
		Iterator it = fileList.iterator();
		while (it.hasNext()) {
			File f = (File) it.next();
			try {
				ejbJar.addCopy(f);
			} catch (DuplicateObjectException e) {
				throw new WSDKException(Messages.getString("BuildArchiveTask.duplicate_ejb_files"));
			}
		}
		
		List webList = webDirectory.getFilesRecursive();
		Iterator webIt = webList.iterator();
		while (webIt.hasNext()) {
			File webF = (File) webIt.next();
			try {
				// Keeps only project files whose directory starts with "meta-inf" in any case,
				// e.g. a descriptor under "META-INF".
				if (webF.getDirectoryURI().toLowerCase().startsWith("meta-inf"))
					ejbJar.addCopy(webF);
			} catch (DuplicateObjectException e) {
				throw new WSDKException(Messages.getString("BuildArchiveTask.duplicate_ejb_files"));
			}
		}

		// Removes the generated client-side and compile trees that the class directory may
		// contain.
		removeFilesByPrefixFromWar(ejbJar, "client-side");
		removeFilesByPrefixFromWar(ejbJar, "compile");

		EList allFiles = ejbJar.getFiles();
		
		if (allFiles != null) {
			// Matching files are gathered first and removed afterwards, because removing them
			// while indexing allFiles would shift the list and skip entries.
			Vector condemned = new Vector();
			for (int i=0; i< allFiles.size(); i++) {
				File f = (File) allFiles.get(i);
				// Lower-cased so that ".JAVA" also matches. ".ear.backup" needs its own test
				// because a name such as "app.ear.backup" does not end in ".ear".
				String fName = f.getName().toLowerCase();
				if (fName.endsWith(".ear") || 
					fName.endsWith(".java") || 
					fName.endsWith(".war") ||
					(fName.endsWith(".ear.backup")))
						condemned.add(f);							
			}
			for (int i=0; i<condemned.size(); i++)
				ejbJar.remove((File)condemned.get(i));
		}

		// Records the jar on the entity in addition to returning it.
		je.setEjbJarFile(ejbJar);

		return ejbJar;
	}

	/**
	 * Adds the required information to the deployment descriptors 
	 * for each port binding of the entity's WSDL
	 */
	protected void updateDescriptors(EJBJarFile ejbJar, JavaEntity je) {
		try {
			// Reads import locations and port bindings from the main generated WSDL; imports
			// supply the extra files searched for binding definitions.
			String[] imports = XMLEditor.getAttributes(je.getWSDL().getOutput(), NS_URI_WSDL, "import", "location");
			String[] bindings = XMLEditor.getAttributes(je.getWSDL().getOutput(), NS_URI_WSDL, "port", "binding");
	
			for (int i = 0; i < bindings.length; i++) {			
				// Drops any namespace prefix, e.g. "tns:StockBinding" gives "StockBinding"; with
				// no colon, indexOf gives -1 and the whole value is kept.
				String binding = bindings[i].substring(bindings[i].indexOf(":") + 1);
				String implName = binding + "Impl.class";
				// Slot 0 is the main WSDL and the rest are its imports resolved against its
				// directory, e.g. output "/w/Stock.wsdl" with import "Types.wsdl" gives
				// "/w/Types.wsdl".
				String[] files = new String[imports.length + 1];
				files[0] = je.getWSDL().getOutput();
				for (int j=1; j<files.length; j++)
					files[j] = je.getWSDL().getOutput().substring(0, je.getWSDL().getOutput().lastIndexOf(rm.getSeparatorChar())) + rm.getSeparatorChar() + imports[j-1];
					
				String[] attributes = new String[2];
				boolean found = false;
				String homeName = null, remoteName = null;
				attributes[0] = "name";
				attributes[1] = "type";
				// Files are searched in order and the first binding whose name matches wins. Its
				// prefix-stripped type names the interfaces, e.g. "tns:StockPT" gives
				// "StockPTHome.class" and "StockPT_RI.class".
				for (int j=0; j<files.length; j++) {
					Vector bindingAttributes = XMLEditor.getAttributeList(files[j], NS_URI_WSDL, "binding", attributes);
					for (int k = 0; k < bindingAttributes.size(); k++) {
						String bindingName, bindingType;
						String[] nextAttributes = (String[]) bindingAttributes.elementAt(k);
						
						bindingName = nextAttributes[0];
						bindingType = nextAttributes[1];
						bindingType = bindingType.substring(bindingType.indexOf(":") + 1);
	
						if (bindingName.equals(binding)) {
							homeName = bindingType + "Home.class";
							remoteName = bindingType + "_RI.class";
							found = true;
							break;
						}
					}
					// The inner break leaves only the binding loop, so this break also stops the
					// file loop once a match is found.
					if (found) break;
				}
				// A port whose binding appears in none of the files aborts the build.
				if (!found) throw new WSDKException(
					Messages.getFormattedString("BuildArchiveTask.cant_locate_port_type",
						new Object[] { binding }));
		                
				// Root of the compiled classes; class names are derived from paths found below it.
				URL projectDirURL = null;
		                try {
		                        projectDirURL = new URL(baseURL, je.getProjectName() + rm.getSeparatorChar() + "WEB-INF" + rm.getSeparatorChar() + "classes" + rm.getSeparatorChar());
		                } catch (MalformedURLException e) {
		                }
		                
				// Searches below the class root for the implementation class; if it is absent, the
				// build aborts.
				URL EJBClassURL = Util.findPathFragment(projectDirURL, implName, env);
				if (EJBClassURL == null)
					throw new WSDKException(Messages.getString("BuildArchiveTask.cant_find_impl"));
			 
				String EJBClass = EJBClassURL.toString();
				// Turns the found URL into a class name by cutting the root prefix and the
				// extension, e.g. ".../classes/com/x/StockBindingImpl.class" gives
				// "com/x/StockBindingImpl", then "com.x.StockBindingImpl".
				EJBClass = EJBClass.substring(projectDirURL.toString().length(), EJBClass.lastIndexOf("."));
				EJBClass = EJBClass.replace('/', '.');		 
	
				URL homeURL = Util.findPathFragment(projectDirURL, homeName, env);
				if (homeURL == null )
					throw new WSDKException(Messages.getString("BuildArchiveTask.no_home_interface_class"));
				
				String home = homeURL.toString();
				home = home.substring(projectDirURL.toString().length(), home.lastIndexOf("."));
				home = home.replace('/', '.');
	
				URL remoteURL = Util.findPathFragment(projectDirURL, remoteName, env);
				if (remoteURL == null )
					throw new WSDKException(Messages.getString("BuildArchiveTask.no_remote_interface_class"));
				
				String remote = remoteURL.toString();
				remote = remote.substring(projectDirURL.toString().length(), remote.lastIndexOf("."));
				remote = remote.replace('/', '.');
	
				EJBJar ej = ejbJar.getDeploymentDescriptor();
	
				EJBComponent ec = createEJBComponent();
				
				Session sb = (Session) ec.getDeploymentDescriptor();
				// The bean name is the class name with underscores, e.g. "com_x_StockBindingImpl".
				sb.setName(EJBClass.replace('.', '_'));
				sb.setTransactionType(TransactionType.get(1));
				sb.setSessionType(SessionType.get(1));
				sb.setHomeInterfaceName(home);
				sb.setRemoteInterfaceName(remote);
				sb.setEjbClassName(EJBClass);
				// Attaches the bean to the jar's descriptor; each port binding adds one more
				// session bean.
				sb.setEjbJar(ej);
		
				EJBJarBinding jarBind = EJBBindingsHelper.getEJBJarBinding(ej);
			
				EnterpriseBeanBinding enBind = ec.getBindings();
				enBind.setModuleBinding(jarBind);
				// JNDI name from the fully qualified home interface, e.g. "ejb/com.x.StockPTHome".
				String jndiName = "ejb/" + home;
				enBind.setJndiName(jndiName);
			
				// The bean's binding and extension are linked to the jar-level binding and
				// extension that the helpers return for this descriptor.
				EJBJarExtension jarExt = EjbExtensionsHelper.getEJBJarExtension(ej);
				EnterpriseBeanExtension enExt = ec.getExtensions();
				enExt.setEjbJarExtension(jarExt);							
			}
		} catch (XMLParserException e) {
			// A WSDL that cannot be parsed aborts the build with the parser exception in the
			// message.
			throw new WSDKException(Messages.getFormattedString("BuildArchiveTask.xml_exception",new Object[] { e }));
		}
	}

	/**
	 * Adds the created EJB jar to the ear file
	 */
	protected void addEJBToEar(EJBJarFile ejb, JavaEntity je) {
		String uri = ejb.getURI();
		Application application = appArchive.getDeploymentDescriptor();
		// An existing module named after the project means an older jar is present; jars with the
		// new jar's URI are detached and removed, and the module entry is cleared.
		Module mod = application.getFirstModule(je.getProjectName() + ".jar");
		if (mod != null) {
			List list = appArchive.getEJBJarFiles();
			for (int i = 0; i < list.size(); i++) {
				EJBJarFile next = (EJBJarFile) list.get(i);
				if (next.getURI().equals(uri)) {
					next.setContainer(null);
					appArchive.remove(next);
				}
			}
			mod.setApplication(null);
			mod.setUri(null);
			mod.setAltDD(null);
		}
		// A WAR previously packaged under the project name is removed too, and only its module's
		// application link is cleared.
		Module webMod = application.getFirstModule(je.getProjectName() + ".war");
		if (webMod != null) {
			List list = appArchive.getWARFiles();
			for (int i = 0; i < list.size(); i++) {
				WARFile next = (WARFile) list.get(i);
				if (next.getURI().equals(je.getProjectName() + ".war"))
				appArchive.remove(next);
			}
			webMod.setApplication(null);
		}

		try {
			// A collision while adding aborts the build, naming both the jar and the EAR.
			appArchive.addCopy((ModuleFile) ejb);
		} catch (DuplicateObjectException e) {
			throw new WSDKException(
				Messages.getFormattedString("BuildArchiveTask.addcopy_error",
					new Object[] { ejb.getName(), appArchive.getName()}) +
				e.getMessage());
		}

		Status added =
			new SimpleStatus(
				"id?",
				Messages.getFormattedString(
					"BuildArchiveTask.added_ejb",
					new Object[] { uri }),
				1);
		sm.reportStatus(added);
	}

	/**
	 * Creates the web archive file
	 */
	protected WARFile createWARFile(JavaEntity je, String webArchiveName) {
		String pwd = je.getWorkingDirectory();
		String projName = je.getProjectName();
		
		// The WAR is created at a path inside the project directory, e.g. working/Stock/Stock.war
		// for project "Stock".
		WARFile warFile =caFactory.createWARFileInitialized(je.getWorkingDirectory()+rm.getSeparatorChar()+ je.getProjectName()+rm.getSeparatorChar()+webArchiveName);
		try {
			ReadOnlyDirectory projectDirectory = caFactory.openReadOnlyDirectory(pwd + rm.getSeparatorChar() + projName);
			// The whole project tree is copied first, and the prefixes below then strip content
			// that does not belong in the WAR.
			warFile.addCopy(projectDirectory);
			
			removeFilesByPrefixFromWar(warFile, "client-side");
			removeFilesByPrefixFromWar(warFile, "meta-inf");
			removeFilesByPrefixFromWar(warFile, "META-INF");
			removeFilesByPrefixFromWar(warFile, "compile");		

			//this must come after adding the project directory
			if(enableJars) {
				// If the base URL holds a jar named after the project, matched ignoring case,
				// WEB-INF/classes is dropped from the WAR, e.g. project "Stock" with "stock.jar"
				// present.
				URL[] contents = rm.getChildren(baseURL, null);
				String nameOfJar = je.getProjectName() + ".jar";
				if (contents != null) {
					for (int i = 0; i < contents.length; i++) {
						String path = contents[i].getPath();
						String name = path.substring(path.lastIndexOf("/") + 1);
						if(name.equalsIgnoreCase(nameOfJar)) {
							removeFilesByPrefixFromWar(warFile, "WEB-INF/classes");
						}
					}
				}
			}
			
			EList allFiles = warFile.getFiles();
			if (allFiles != null) {
				// Collected before removing for the same reason as in createEJBJarFile: removing
				// while indexing would skip entries.
				Vector condemned = new Vector();
				for (int i=0; i< allFiles.size(); i++) {
					File f = (File) allFiles.get(i);
					String fName = f.getName().toLowerCase();
					if (fName.endsWith(".ear") || 
						fName.endsWith(".java") || 
						fName.endsWith(".war") ||
						(fName.endsWith(".ear.backup")))
							condemned.add(f);							
				}
				for (int i=0; i<condemned.size(); i++)
					warFile.remove((File)condemned.get(i));
			}
			
			System.out.println(je.getWSDL().getOutput());
			String bindings[];
			// Without a link name, one servlet is made per WSDL port binding, with the class
			// resolved as in updateDescriptors; with a link name, one servlet uses package plus
			// impl name.
			if(je.getLinkName()==null) {
				bindings = XMLEditor.getAttributes(je.getWSDL().getOutput(),
					NS_URI_WSDL, "port", "binding");
			
				for (int i=0; i<bindings.length; i++) {			
					bindings[i] = bindings[i].substring(bindings[i].indexOf(":") + 1);
					// E.g. "tns:StockBinding" becomes "StockBindingImpl", then the loop replaces
					// it with the full class name found under WEB-INF/classes.
					bindings[i] += "Impl";
					
					URL projectDirURL = null;
		                        try {
						projectDirURL = new URL(baseURL, je.getProjectName() + rm.getSeparatorChar() + "WEB-INF" + rm.getSeparatorChar() + "classes" + rm.getSeparatorChar());
			                } catch (MalformedURLException e) {
			                }
		
					URL implClassURL = Util.findPathFragment(projectDirURL, bindings[i]+".class", env);
					if (implClassURL == null )
						throw new WSDKException(Messages.getString("BuildArchiveTask.cant_find_impl"));
					
					String implClass = implClassURL.toString();
					implClass = implClass.substring(projectDirURL.toString().length(), implClass.lastIndexOf("."));
					implClass = implClass.replace('/', '.');		 
		
					bindings[i] = implClass;
				}
			} else {
				bindings = new String[1];
				// E.g. package "com.x" and impl "StockImpl" give "com.x.StockImpl".
				bindings[0] = je.getPackageName() + "." + je.getImplName();
			}
	
			for (int i=0; i<bindings.length; i++) {
				String fullName = bindings[i];
				// Servlet name is the class name with underscores, e.g. "com_x_StockImpl".
				String linkName = bindings[i].replace('.', '_');
						 
				Servlet servlet = waFactory.createServlet();
				servlet.setServletName(linkName);
				servlet.setLoadOnStartup(new Integer(1));
				servlet.setWebApp(warFile.getDeploymentDescriptor());
					
				ServletType st = waFactory.createServletType();
				st.setClassName(fullName);
				servlet.setWebType(st);
					
				//set web application bindings (and extensions)
				WebAppBinding wab = WebAppBindingsHelper.getWebAppBinding(servlet.getWebApp());
				// Binding and extension come from the helpers for the WAR's web app and are set on
				// the WAR again on each iteration.
				wab.setVirtualHostName("default_host");
				warFile.setBindings(wab);
					
				WebAppExtension wae = WebAppExtensionsHelper.getWebAppExtension(servlet.getWebApp());
				wae.setReloadInterval(3);
				wae.setReloadingEnabled(true);
				wae.setFileServingEnabled(true);
				wae.setDirectoryBrowsingEnabled(false);
				wae.setServeServletsByClassnameEnabled(false);
				wae.setPreCompileJSPs(false);
				wae.setAutoRequestEncoding(false);
				wae.setAutoResponseEncoding(false);
				wae.setDefaultErrorPage(null);
				wae.setAdditionalClassPath(null);
					
				ServletExtension servExt = wae.getServletExtension(servlet);
				// Each servlet gets its own local transaction setting through its servlet
				// extension, which is then passed to defaultDirtied.
				LocalTransaction lt = (new LocaltranFactoryImpl()).createLocalTransaction();
				servExt.setLocalTransaction(lt);
				lt.setUnresolvedAction(LocalTransactionUnresolvedActionKind.get(0));
				wae.defaultDirtied(wae.getServletExtension(servlet));					
				warFile.setExtensions(wae);	
			}
		} catch (Exception e) {
			// Any failure is reported, the WAR is closed and the error is rethrown as a
			// WSDKException, keeping an existing one as is, so execute's handler ends the run.
			Status exception =
				new SimpleStatus(
					"id?",
								Messages.getString("BuildArchiveTask.caught_exception") + e.getMessage(),
					4);
			sm.reportStatus(exception);
			warFile.close();
			throw (e instanceof WSDKException) ? (WSDKException) e
				: new WSDKException(Messages.getString("BuildArchiveTask.caught_exception") + e.getMessage());
		}
		warFile.close();		
		return warFile;
	}

	/**
	 * Adds the created web archive to the ear file
	 */
	protected void addToEARFile(WARFile webArchive, String webArchiveName, JavaEntity je) {
		Application application = appArchive.getDeploymentDescriptor();
		// A module already registered under this name means an older WAR is present; it is removed
		// and the module's application link cleared.
		Module mod = application.getFirstModule(webArchiveName);
		if (mod != null) {
			List list = appArchive.getWARFiles();
			for (int i = 0; i < list.size(); i++) {
				WARFile next = (WARFile) list.get(i);
				if (next.getURI().equals(webArchiveName))
					appArchive.remove(next);
			}
			mod.setApplication(null);
		}

		ModuleRef webModRef = null;
		try {
			// The WAR is added by reference, and the returned ModuleRef gets the archive name as
			// its URI.
			webModRef = appArchive.addCopyRef(webArchive);
			webModRef.setURI(webArchiveName);
		} catch (DuplicateObjectException e) {
			Status duplicateException =
				new SimpleStatus(
					"id?",
								Messages.getString("BuildArchiveTask.duplicate_object_exception") + e.getMessage(),
					4);
			sm.reportStatus(duplicateException);
			throw new WSDKException(
				Messages.getString("BuildArchiveTask.duplicate_object_exception") + e.getMessage());
		}

		// Looked up again after adding so the context root is set on the module entry for the new
		// WAR, e.g. "Stock".
		WebModule webMod = (WebModule) application.getFirstModule(webArchiveName);
		webMod.setContextRoot(je.getWSDL().getContextRoot());

		Status addedWebMod =
			new SimpleStatus(
				"id?",
				Messages.getFormattedString(
					"BuildArchiveTask.added_web_module",
					new Object[] { je.getWSDL().getContextRoot()}),
				1);
		sm.reportStatus(addedWebMod);

		// Only a newly added module gets an alternate root, e.g. "ALT-INF/Stock.war"; it is stored
		// in ae, which execute attaches at save.
		if (mod == null) {
			WebModuleExtension wme = (WebModuleExtension) ae.getModuleExtension(webMod);
			wme.setAltRoot("ALT-INF/" + webArchiveName);
			ae.defaultDirtied(wme);
		}
	}

	/**
	 * Open the application archive
	 * @return An EARFile object representing the app archive
	 */
	protected EARFile openEarFile() {
		EARFile appArchive = null;
		// An existing EAR is reopened so its other modules stay; otherwise a new initialized one
		// is created, and a failed open aborts the build.
		if (rm.exists(model.getJavaEntity().getEarFileName())) {
			try {
				appArchive =
					caFactory.openEARFile(
						model.getJavaEntity().getEarFileName().getFile());
			} catch (OpenFailureException e) {
				throw new WSDKException(
					 Messages.getFormattedString(
													  "BuildArchiveTask.open_EAR_error",
													  new Object[] {model.getJavaEntity().getEarFileName()}) +
							e.getMessage());
			}
		} else {
			appArchive =
				caFactory.createEARFileInitialized(
					model.getJavaEntity().getEarFileName().getFile());
		}

		// Display name is the archive name before ".ear", e.g. "Stock.ear" gives "Stock".
		String displayName = appArchive.getName().substring(0, appArchive.getName().indexOf(".ear"));

		Application application = appArchive.getDeploymentDescriptor();
		application.setDisplayName(displayName);

		//setup application binding (and extensions)
		ApplicationBinding ab =
			ApplicationBindingsHelper.getApplicationBinding(application);
		appArchive.setBindings(ab);
		ab.setAppName(null);
		AuthorizationTable at = abFactory.createAuthorizationTable();
		ab.setAuthorizationTable(at);
		RunAsMap ram = abFactory.createRunAsMap();
		ab.setRunAsMap(ram);
		// Stored in the ae field, which addToEARFile and execute use later.
		ae = ApplicationExtensionsHelper.getApplicationExtension(application);
		ae.setReloadInterval(3L);
		ae.setSharedSessionContext(false);

		return appArchive;
	}

	/**
	 * Helper function that removes files from a war file that match the 
	 * specified prefix
	 */
	protected void removeFilesByPrefixFromWar(Archive war, String prefix) {
		// Accepts any Archive, so createEJBJarFile uses it for jars as well; each file the prefix
		// filter returns is removed, and a null result removes nothing.
		List targetFiles = war.filterFilesByPrefix(prefix);

		if (targetFiles != null) {
			for (int i = 0; i < targetFiles.size(); i++) {
				File f = (File) targetFiles.get(i);
				war.remove(f);
			}
		}
	}
}
