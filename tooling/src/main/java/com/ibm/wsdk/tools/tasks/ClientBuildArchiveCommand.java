package com.ibm.wsdk.tools.tasks;

import com.ibm.ejs.models.base.bindings.applicationbnd.ApplicationBinding;
import com.ibm.ejs.models.base.bindings.applicationbnd.ApplicationBindingsHelper;
import com.ibm.ejs.models.base.bindings.applicationbnd.ApplicationbndFactory;
import com.ibm.ejs.models.base.bindings.applicationbnd.AuthorizationTable;
import com.ibm.ejs.models.base.bindings.applicationbnd.RunAsMap;
import com.ibm.ejs.models.base.bindings.applicationbnd.impl.ApplicationbndFactoryImpl;
import com.ibm.ejs.models.base.bindings.clientbnd.ApplicationClientBindingsHelper;
import com.ibm.ejs.models.base.bindings.ejbbnd.EJBBindingsHelper;
import com.ibm.ejs.models.base.bindings.ejbbnd.EJBJarBinding;
import com.ibm.ejs.models.base.bindings.ejbbnd.EjbbndFactory;
import com.ibm.ejs.models.base.bindings.ejbbnd.EnterpriseBeanBinding;
import com.ibm.ejs.models.base.bindings.ejbbnd.impl.EjbbndFactoryImpl;
import com.ibm.ejs.models.base.bindings.webappbnd.WebAppBinding;
import com.ibm.ejs.models.base.bindings.webappbnd.WebAppBindingsHelper;
import com.ibm.ejs.models.base.extensions.applicationclientext.ApplicationClientExtensionsHelper;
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
import com.ibm.etools.archive.ArchiveManifest;
import com.ibm.etools.archive.exception.OpenFailureException;
import com.ibm.etools.archive.exception.ReopenException;
import com.ibm.etools.archive.exception.SaveFailureException;
import com.ibm.etools.client.ApplicationClient;
import com.ibm.etools.commonarchive.ApplicationClientFile;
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
import com.ibm.etools.environment.resource.ResourceManager;
import com.ibm.etools.webapplication.Servlet;
import com.ibm.etools.webapplication.ServletMapping;
import com.ibm.etools.webapplication.ServletType;
import com.ibm.etools.webapplication.WebApp;
import com.ibm.etools.webapplication.WebapplicationFactory;
import com.ibm.etools.webapplication.impl.WebapplicationFactoryImpl;
import com.ibm.etools.webservice.datamodel.BasicElement;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;
import com.ibm.wsdk.tools.tasks.console.ClientEditWSClientXMLTask;
import com.ibm.wsdk.tools.tasks.console.WSDKException;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;

public class ClientBuildArchiveCommand extends AbstractCommand {
    
    /**
     * data model for the key tool
     */
    protected KeyToolsDataModel model;
    
    /**
     * common archive factory for creating archives
     */
    CommonarchiveFactory caFactory;
    /**
     * webapplication factory for creating wars
     */
    WebapplicationFactory waFactory;
    /**
     * application bindings factory for creating bindings for ears
     */
    ApplicationbndFactory abFactory;
    /**
     * application extensions factory for creating extensions for ears
     */
    ApplicationextFactory aeFactory;
    /**
     * object corresponding to the applicationext.xmi file
     */
    ApplicationExtension ae;
    /**
     * data model for entities
     */
    Vector entities;
    
    /**
     * The ear file is cached here, once
     */
    EARFile appArchive;
    
    public static final String NS_URI_WSDL = "http://schemas.xmlsoap.org/wsdl/";
    
	/**
	 * The status monitor used to report the progress of the task.
	 */
	protected StatusMonitor sm;
	/**
	 * Cached copies of the environment's resource manager and definition.
	 */
	protected ResourceManager rm;
	protected Environment env;
    
    protected URL baseURL;

    public ClientBuildArchiveCommand(KeyToolsDataModel m, URL url) {
        super();
        model = m;
        entities = new Vector();
        baseURL = url;
        //only the entities of class JavaEntity are of interest
        Enumeration e = model.getElements();
        BasicElement next;
        // The element count bounds the loop, so the enumeration must yield at least that many
        // elements. Only JavaEntity elements are kept.
        for (int i=0; i<model.getNumberOfElements(); i++) {
            next = (BasicElement) e.nextElement();
            if (next instanceof JavaEntity) {
            	entities.addElement((JavaEntity) next);
            }
        }
    }

    /**
	 * Main method for executing the task.
	 * <p>
	 * This method performs a series of steps which together constitute the 
	 * logical unit of work performed by the task. These steps are:
	 * 1) set the resource manager and status monitor based on the environment
	 * 2) Call individual methods to accomplish the work
	 * 
	 * @param env
	 *            An <code>Environment</code> object from the WSED environment
	 */
    public Status execute(Environment env) {
    	// The environment is kept for Util.findPathFragment, which the descriptor methods call.
    	this.env = env;
        rm = env.getResourceManager();
        sm = env.getStatusMonitor();
        
        //get the necessary factories from the commonarchive factory
		caFactory = CommonarchiveFactoryImpl.getActiveFactory();
        waFactory = WebapplicationFactoryImpl.getActiveFactory();
        abFactory = ApplicationbndFactoryImpl.getActiveFactory();
        aeFactory = ApplicationextFactoryImpl.getActiveFactory();
        
        appArchive = null;
        try {
            // The EAR is opened once and kept in the field. All the add methods work on it, so
            // this must run before the loop.
            appArchive = openEarFile();
            for (int i=0; i<entities.size(); i++) {
                JavaEntity je = (JavaEntity) entities.elementAt(i);
                // The client type is compared ignoring case. Types other than ejb, application and
                // servlet add nothing to the EAR and report nothing.
                if (je.getClientType().toLowerCase().equals("ejb")) {//$NON-NLS-1$
                    //update the client deployment descriptor
                    updateClientXML(je);
                    //create an ejb jar file
                    EJBJarFile EJBJar = createEJBJarFile(je);
                    //set up the ejb-jar.xml and server side bindings and extensions
                    updateDescriptors(EJBJar, je);
                    //add the ejb-jar to the ear archive
                    addEJBToEar(EJBJar, je);
                } else if (je.getClientType().toLowerCase().equals("application")) {//$NON-NLS-1$
                    //create an application archive
                    ApplicationClientFile appJar = createAppJarFile(je);
                    //set up the client container descriptors and bindings,
                    //and the Manifest file
                    updateDescriptors(appJar, je);
                    //add the application to the ear file, and make it the first module in the list
                    addAppToEar(appJar, je);
                } else if (je.getClientType().toLowerCase().equals("servlet")) {//$NON-NLS-1$
                    //create a web archive and a corresponding web descriptor
                    String webArchiveName = je.getProjectName() + ".war"; //$NON-NLS-1$
                    WARFile webArchive = createWARFile(je,webArchiveName);
                    //add the war file to the EAR, and make it the first module in the list
                    addToEARFile(webArchive,webArchiveName, je);
                }
            }
            
            try {
                // The cached application extension carries the reload settings and any web module
                // alternate roots set during the loop. It must be attached before save, or those
                // changes are not written.
                appArchive.setExtensions(ae);
                appArchive.save();
		        // The reported EAR name comes from the model's own entity, the same one
		        // openEarFile used, not from the loop's entities.
		        JavaEntity je = model.getJavaEntity();
		        Status generated = new SimpleStatus("id?", Messages.getFormattedString( //$NON-NLS-1$
						"ClientBuildArchiveTask.archive_generated", //$NON-NLS-1$
						new Object[] { je.getEarFileName() }), 1); 
		        sm.reportStatus(generated);
            } catch (SaveFailureException e) {
		        // A save failure is reported and returned as the failure status. A reopen failure is
		        // reported only through the monitor, and the method still reaches the final return
		        // with status 0.
		        Status saveFailure = new SimpleStatus("id?", Messages.getString("ClientBuildArchiveTask.save_failure_exception") + e.getMessage(), 4); //$NON-NLS-1$  //$NON-NLS-2$
		        sm.reportStatus(saveFailure);
		        return saveFailure;
            } catch (ReopenException e) {
		        Status reopenFailure = new SimpleStatus("id?", Messages.getString("ClientBuildArchiveTask.reopen_exception") + e.getMessage(), 4); //$NON-NLS-1$ //$NON-NLS-2$
		        sm.reportStatus(reopenFailure);
            }
        } catch (WSDKException e) {
            // A WSDKException from any step ends the run here. The EAR is not saved, and entities
            // after the failing one are not processed.
            return new SimpleStatus("id?", e.getMessage(), 4);
        } finally {
            if (appArchive != null) {
                appArchive.close();
            }
        }
        
        // If we made it this far the task completed OK 
        // The status will be set to null by default unless there was an exception
        return new SimpleStatus("id?", null, 0); 
    }

    /**
     * this method opens the application's ear file.  If there is not one created yet,
     * a new one is created.  At the end of this method, there should be an appArchive
     * object to work with, corresponding to an ear file on disk.  Also, the application 
     * descriptor file should be set up.
     */
    protected EARFile openEarFile() {
        EARFile appArchive=null;
        // An existing EAR is reopened and updated in place. Otherwise a new one is created at the
        // same location.
        if (rm.exists(model.getJavaEntity().getEarFileName())) {
			try {
				appArchive = (EARFile) caFactory.openEARFile(model.getJavaEntity().getEarFileName().getFile());
			} catch (OpenFailureException e) {
                throw new WSDKException(Messages.getFormattedString("ClientBuildArchiveTask.open_EAR_error", new Object[]{model.getJavaEntity().getEarFileName()}) + e.getMessage());
			}
            
        } else {
            //create an ear archive
            appArchive = caFactory.createEARFileInitialized(model.getJavaEntity().getEarFileName().getFile());
        }
        
        //Set up the ear project descriptors;
        String displayName = appArchive.getName().substring(0,appArchive.getName().indexOf(".ear")); //$NON-NLS-1$
        Application application = appArchive.getDeploymentDescriptor();
        application.setDisplayName(displayName);
        ApplicationBinding ab = ApplicationBindingsHelper.getApplicationBinding(application);
        
        // Each run replaces the authorization table and run-as map with empty ones and clears the
        // application name. Only addEJBToEar sets the name again.
        appArchive.setBindings(ab);
        ab.setAppName(null);
        AuthorizationTable at = abFactory.createAuthorizationTable();
        ab.setAuthorizationTable(at);
        RunAsMap ram = abFactory.createRunAsMap();
        ab.setRunAsMap(ram);
        
        // The extension is kept in a field because addToEARFile adds module extensions to it and
        // execute attaches it before saving.
        ae = ApplicationExtensionsHelper.getApplicationExtension(application);
        ae.setReloadInterval(3L);
        ae.setSharedSessionContext(false);
        
        return appArchive;
   }
    
    
    /**
     * removes the files in the WAR that begin with the given prefix.
     * @param war The Archive to remove files from
     * @param prefix The string preceding the filename
     */
    protected void removeFilesByPrefixFromWar(Archive war, String prefix) {
        List targetFiles = war.filterFilesByPrefix(prefix);
        // A null result from the filter is treated as no matching files.
        if (targetFiles != null) {
            for (int i=0; i<targetFiles.size(); i++) {
                File f = (File) targetFiles.get(i);
                war.remove(f);
            }
        }
    }
    
    
    /**
     * creates an application jar file to be added to the ear.  
     * Defaults in the deployment descriptor should already be 
     * appropriately set.  This method returns the newly created app archive.  
     * This method assumes that the working directory is created in the
     * same closure as the project directory.
     * @param je An object representing the java resource and project data
     *			 model
     */
    protected ApplicationClientFile createAppJarFile(JavaEntity je) {
        //create an ApplicationClientFile in the proper format
        
        ApplicationClientFile appJar = caFactory.createApplicationClientFileInitialized(je.getProjectName() + ".jar"); //$NON-NLS-1$
        ReadOnlyDirectory moduleDirectory;
        ReadOnlyDirectory webDirectory;
		try {
			//append the class files to the app jar
			moduleDirectory = caFactory.openReadOnlyDirectory(je.getWorkingDirectory() + rm.getSeparatorChar() + "META-INF" + rm.getSeparatorChar() + "classes" ); //$NON-NLS-1$ //$NON-NLS-2$
			//append everything else
			webDirectory = caFactory.openReadOnlyDirectory(je.getWorkingDirectory());
		} catch (IOException e) {
            throw new WSDKException(Messages.getString("ClientBuildArchiveTask.source_file_access") ); //$NON-NLS-1$
		}
		
        // Class files are added with paths relative to META-INF/classes, so they land at the jar
        // root. For example, "META-INF/classes/pkg/A.class" becomes "pkg/A.class".
        List fileList = moduleDirectory.getFilesRecursive();
        Iterator it = fileList.iterator();
        while (it.hasNext()) {
            File f = (File) it.next(); 
            // A duplicate can arise only if META-INF/classes itself holds an entry with the same
            // relative path as one added from the working directory's META-INF. Those entries are
            // added after this loop, so they are the ones that clash.
            try {
                appJar.addCopy(f);
			} catch (com.ibm.etools.archive.exception.DuplicateObjectException e) {
				// This should really never be thrown since this is a newly created app jar file
				throw new WSDKException(Messages.getString("ClientBuildArchiveTask.duplicate_ejb_files") ); //$NON-NLS-1$
			}
        }
        List webList = webDirectory.getFilesRecursive();
        Iterator webIt = webList.iterator();
        while (webIt.hasNext()) {
            File webF = (File) webIt.next(); 
            try {
                    //exclude any files that fall below the META-INF\classes path
                    if (webF.getDirectoryURI().toLowerCase().startsWith("meta-inf") &&//$NON-NLS-1$
                        !webF.getDirectoryURI().toLowerCase().startsWith("meta-inf\\class") &&//$NON-NLS-1$
                        !webF.getDirectoryURI().toLowerCase().startsWith("meta-inf/class")) {//$NON-NLS-1$ 
                        appJar.addCopy(webF);
                    }
			} catch (com.ibm.etools.archive.exception.DuplicateObjectException e) {
				// This should really never be thrown since this is a newly created app jar file
				throw new WSDKException(Messages.getString("ClientBuildArchiveTask.duplicate_ejb_files") ); //$NON-NLS-1$
			}
        }
        //now remove any files from the new archive that 
        //start with "buildclient".
        removeFilesByPrefixFromWar(appJar,"buildclient");//$NON-NLS-1$
        
        // After adding all the files to the jar, remove any .ear, .war and .java files
        EList allFiles = appJar.getFiles();
        if(allFiles != null){
            // Matches are collected first and removed in a second pass, so the list is not shrunk
            // while it is being walked by index. The match is on the file name, ignoring case, so
            // "App.EAR" is removed. ".ear.backup" is listed separately because it does not end in
            // ".ear".
            Vector condemned = new Vector();
            for(int i=0;i<allFiles.size();++i){
            	File file = (File) allFiles.get(i);
                String fName = file.getName().toLowerCase();
                if (fName.endsWith(".ear") || //$NON-NLS-1$
                    fName.endsWith(".java") || //$NON-NLS-1$
                    fName.endsWith(".war") || //$NON-NLS-1$
                    fName.endsWith(".ear.backup") //$NON-NLS-1$
                    ) 
                { 
					condemned.add(file);
            	}
            }
            for(int i=0;i<condemned.size();++i){
            	appJar.remove((File)condemned.get(i));
            }
        
            return appJar;
        } else {
            return appJar;
        }
        
    }
        
    /**
     * sets up the deployment descriptors for the application. The Bindings and 
     * extensions can be created with their helper methods. An application 
     * object should already be in the file (created automatically).
     * @param appJar An ApplicationClientFile object of a type that is an EObject
     * @param je An object representing the java resource and project data
     *			 model
     */
    protected void updateDescriptors(ApplicationClientFile appJar, JavaEntity je) {
        
        ApplicationClient app = (ApplicationClient) appJar.getDeploymentDescriptor();
        ArchiveManifest am = appJar.getManifest();
        String main = je.getMain();
        // The manifest's Main-Class is taken from the entity's main class name.
        am.setMainClass(main);
        //bindings and extensions will be automatically created
        app.setDisplayName(je.getProjectName());
    }
    
    /**
     * add the newly created application to the ear file. 
     * @param app An ApplicationClientFile object of a type that is an EObject
     * @param je An object representing the java resource and project data
     *			 model
     */
    protected void addAppToEar(ApplicationClientFile app, JavaEntity je) {
        
        String uri = app.getURI();
        Application application = appArchive.getDeploymentDescriptor();
        Module mod = application.getFirstModule(je.getProjectName() + ".jar"); //$NON-NLS-1$
        if (mod != null) {
            List list = appArchive.getApplicationClientFiles();
            for (int i=0; i<list.size(); i++) {
                ApplicationClientFile next = (ApplicationClientFile) list.get(i);
                if (next.getURI().equals(uri)) {
                    // The stale client file is detached from its container before it is removed
                    // from the EAR.
                    next.setContainer(null);
                    appArchive.remove(next);
                }
            }
            // The stale module is detached from the application, and its URI and alternate
            // descriptor are cleared, so the descriptor no longer lists the old entry before the
            // new jar is added.
            mod.setApplication(null);
            mod.setUri(null);
            mod.setAltDD(null);
        }
        
        
        // Client bindings and extensions are created through the helpers on the client's own
        // descriptor before the jar is added.
        app.setBindings(ApplicationClientBindingsHelper.getApplicationClientBinding((ApplicationClient) app.getDeploymentDescriptor()));
        app.setExtensions(ApplicationClientExtensionsHelper.getApplicationClientExtension((ApplicationClient) app.getDeploymentDescriptor()));
        
        // Clean up the project's .war file from the ear
        Module webMod = application.getFirstModule(je.getProjectName() + ".war"); //$NON-NLS-1$
        if (webMod != null) {
            List list = appArchive.getWARFiles();
            for (int i=0; i<list.size(); i++) {
                WARFile next = (WARFile) list.get(i); 
                if (next.getURI().equals(je.getProjectName() + ".war")) { //$NON-NLS-1$
                    appArchive.remove(next);
                }
            }
            webMod.setApplication(null);
        }

        try {
            appArchive.addCopy((ModuleFile) app);
        } catch (com.ibm.etools.archive.exception.DuplicateObjectException e) {
            //the archive should not contain the file yet
            throw new WSDKException(Messages.getFormattedString("ClientBuildArchiveTask.addcopy_error", new Object[]{app.getName(), appArchive.getName()}) + e.getMessage()); //$NON-NLS-1$
        }
        // The EJB message key is also used for application clients.
        Status added = new SimpleStatus("id?", Messages.getFormattedString( //$NON-NLS-1$
						"ClientBuildArchiveTask.added_ejb", //$NON-NLS-1$
						new Object[] { uri }), 1); 
		sm.reportStatus(added);
    }
    
    /**
     * updates the client deployment descriptor to include the EJB Client descriptor info 
     * for communicating with the server.
     * @param je An object representing the java resource and project data
     *			 model
     */
    protected void updateClientXML(JavaEntity je) {
        //create a client web service task to add the client information
		String projectDir = rm.getSeparatorChar() + je.getWorkingDirectory() + rm.getSeparatorChar() +
			"META-INF" + rm.getSeparatorChar() + "classes" + rm.getSeparatorChar(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        URL projectDirURL = null;
        
        try {
            // A malformed URL is ignored here, and projectDirURL is passed on as null.
            projectDirURL = new URL(baseURL,"META-INF"+rm.getSeparatorChar()+"classes");
        } catch (java.net.MalformedURLException e) {}
        
        URL ejbURL = Util.findPathFragment(projectDirURL, "EJB.class", env);
        
        if (ejbURL!=null) {
            String EJBClass = ejbURL.getFile();
           
            EJBClass = EJBClass.substring(projectDir.length(),EJBClass.lastIndexOf(".class"));
            EJBClass = EJBClass.replace('/', '.');
            
            //parse out the ejb name from the associated class
            String EJBName = EJBClass.substring(EJBClass.lastIndexOf(".")+1);
            
            ClientEditWSClientXMLTask et = new ClientEditWSClientXMLTask(model, EJBName);
            et.execute();
        } else {
            throw new WSDKException(Messages.getString("ClientBuildArchiveTask.no_ejb_class"));
        }
    }
	
	/**
	* Creates a bare minimum <code>EJBComponent</code> with the following:
	* <ul>
	*   <li> A <code>Session</code> deployment descriptor. </li>
	*   <li> An <code>EnterpriseBeanBinding</code>. </li>
	*   <li> An <code>EnterpriseBeanExtension</code>. </li>
	* </ul>
	**/
	// This method does not set the Home, Remote, Bean, and PK class names
	
	protected EJBComponent createEJBComponent() {
		EjbFactory ejbFact = EjbFactoryImpl.getActiveFactory();
		EjbbndFactory ejbBndFact = EjbbndFactoryImpl.getActiveFactory();
		EjbextFactory ejbExtFact = EjbextFactoryImpl.eINSTANCE;
		
		EJBComponent comp = CommonarchiveFactoryImpl.getActiveFactory().createEJBComponent();
		comp.setDeploymentDescriptor(ejbFact.createSession());
		comp.setBindings(ejbBndFact.createEnterpriseBeanBinding());
		comp.setExtensions(ejbExtFact.createSessionExtension());
		
		// Binding and extension are pointed back at the session descriptor only after all three
		// are attached to the component.
		comp.getBindings().setEnterpriseBean(comp.getDeploymentDescriptor());
		comp.getExtensions().setEnterpriseBean(comp.getDeploymentDescriptor());
		return comp;
	}
    
    protected EJBJarFile createEJBJarFile(JavaEntity je) {
        //create an ejb jarfile in the proper format
        
        EJBJarFile ejbJar = caFactory.createEJBJarFileInitialized(je.getProjectName() + ".jar"); //$NON-NLS-1$
        ReadOnlyDirectory moduleDirectory;
        ReadOnlyDirectory webDirectory;
		try {
			//append the class files to the EJB Jar
			moduleDirectory = caFactory.openReadOnlyDirectory(je.getWorkingDirectory() + rm.getSeparatorChar() + "META-INF" + rm.getSeparatorChar() + "classes" ); //$NON-NLS-1$ //$NON-NLS-2$
			//append everything else
			webDirectory = caFactory.openReadOnlyDirectory(je.getWorkingDirectory());
		} catch (IOException e) {
            throw new WSDKException(Messages.getString("ClientBuildArchiveTask.source_file_access") ); //$NON-NLS-1$
		}
		
        List fileList = moduleDirectory.getFilesRecursive();
        Iterator it = fileList.iterator();
        while (it.hasNext()) {
            File f = (File) it.next(); 
            try {
                ejbJar.addCopy(f);
			} catch (com.ibm.etools.archive.exception.DuplicateObjectException e) {
				// This should really never be thrown since this is a newly created ejb jar file
				throw new WSDKException(Messages.getString("ClientBuildArchiveTask.duplicate_ejb_files") ); //$NON-NLS-1$
			}
        }
        List webList = webDirectory.getFilesRecursive();
        Iterator webIt = webList.iterator();
        while (webIt.hasNext()) {
            File webF = (File) webIt.next(); 
            try {
                    //exclude any files that fall below the META-INF\classes path
                    if (webF.getDirectoryURI().toLowerCase().startsWith("meta-inf") &&//$NON-NLS-1$
                        !webF.getDirectoryURI().toLowerCase().startsWith("meta-inf\\class") &&//$NON-NLS-1$
                        !webF.getDirectoryURI().toLowerCase().startsWith("meta-inf/class")) {//$NON-NLS-1$ 
                        ejbJar.addCopy(webF);
                    }
			} catch (com.ibm.etools.archive.exception.DuplicateObjectException e) {
				// This should really never be thrown since this is a newly created ejb jar file
				throw new WSDKException(Messages.getString("ClientBuildArchiveTask.duplicate_ejb_files") ); //$NON-NLS-1$
			}
        }
        //now remove any files from the new archive that 
        //start with "buildclient".
        removeFilesByPrefixFromWar(ejbJar,"buildclient");//$NON-NLS-1$
        
        // After adding all the files to the ejb jar, remove any .ear, .war and .java files
        EList allFiles = ejbJar.getFiles();
        if(allFiles != null){
            // Matches are collected first and removed afterwards, so the list being indexed does
            // not change during the walk. The suffix test ignores case.
            Vector condemned = new Vector();
            for(int i=0;i<allFiles.size();++i){
            	File file = (File) allFiles.get(i);
                String fName = file.getName().toLowerCase();
                if (fName.endsWith(".ear") || //$NON-NLS-1$
                    fName.endsWith(".java") || //$NON-NLS-1$
                    fName.endsWith(".war") || //$NON-NLS-1$
                    fName.endsWith(".ear.backup") //$NON-NLS-1$
                    ) 
                { 
					condemned.add(file);
            	}
            }
            for(int i=0;i<condemned.size();++i){
            	ejbJar.remove((File)condemned.get(i));
            }
        
            return ejbJar;
        } else {
            return ejbJar;
        }
        
    }
    
    /**
     * sets up the deployment descriptors for the ejb jar. The Bindings and 
     * extensions can be created with their helper methods. An ejb jar 
     * object should already be in the file (created automatically).
     * @param ejbJar An EJBJarFile object of a type that is an EObject
     * @param je An object representing the java resource and project data
     *			 model
     */
    protected void updateDescriptors(EJBJarFile ejbJar, JavaEntity je) {
        
		String projectDir = rm.getSeparatorChar() + je.getWorkingDirectory() + rm.getSeparatorChar() +
			"META-INF" + rm.getSeparatorChar() + "classes" + rm.getSeparatorChar(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        URL projectDirURL = null;
        
        try {
            // This URL ends with a separator, unlike the one in updateClientXML. The length of its
            // text is what gets stripped from each found class URL.
            projectDirURL = new URL(baseURL,"META-INF"+rm.getSeparatorChar()+"classes"+rm.getSeparatorChar());
        } catch (java.net.MalformedURLException e) {}
        
        
        URL homeURL = Util.findPathFragment(projectDirURL, "Home.class", env);
        
        if (homeURL!=null) {
            
            String home = homeURL.toString();
            // The prefix is stripped by comparing whole URL strings, so the found URL must start
            // with projectDirURL's text. For example, "file:/w/META-INF/classes/pkg/FooHome.class"
            // gives "pkg.FooHome". This uses the first ".class" in the string, while the EJB class
            // below uses the last.
            home = home.substring(projectDirURL.toString().length(),home.indexOf(".class"));
            home = home.replace('/', '.');
            String remote = je.getRemoteInterface();
            // A remote interface given in the model takes precedence. The class files are searched
            // only when it is null.
            if (remote == null) {
				URL remoteURL = Util.findPathFragment(projectDirURL, "Interface.class", env);
				if (remoteURL!=null) {
					remote = remoteURL.toString();
					remote = remote.substring(projectDirURL.toString().length(),remote.indexOf(".class"));
					remote = remote.replace('/', '.');
				} else {
					throw new WSDKException(Messages.getString("ClientBuildArchiveTask.no_remote_interface_class"));
				}
            }
            URL ejbURL = Util.findPathFragment(projectDirURL, "EJB.class", env);
        
            if (ejbURL!=null) {
            
                String ejb = ejbURL.toString();
                ejb = ejb.substring(projectDirURL.toString().length(),ejb.lastIndexOf(".class"));
                ejb = ejb.replace('/', '.');
                // The bean name is the text after the last dot, or the whole class name when there
                // is no package.
                String EJBName = ejb.substring(ejb.lastIndexOf(".")+1);
            
                //get the deployment descriptor (EJBJar object) from the jar
                EJBJar ej = ejbJar.getDeploymentDescriptor();
            
                //call the API to create the EnterpriseBean
                EJBComponent ec = createEJBComponent();
                //note that this assumes Session
                Session sb = (Session) ec.getDeploymentDescriptor();
                sb.setName(EJBName);
                sb.setTransactionType(TransactionType.get(1));
                sb.setSessionType(SessionType.get(1));
                sb.setHomeInterfaceName(home);
                sb.setRemoteInterfaceName(remote);            
                sb.setEjbClassName(ejb);
            
                //add the Enterprise Bean to the EJBJar object
                sb.setEjbJar(ej);
            
                //Setup final descriptors
                //create ejb jar bindings
                //this will create the jar binding
                EJBJarBinding jarBind = EJBBindingsHelper.getEJBJarBinding(ej);
                //get the enterprise bean binding
                EnterpriseBeanBinding enBind = ec.getBindings();
                // The bean binding is tied to the jar binding that the helper creates or returns
                // for this jar.
                enBind.setModuleBinding(jarBind);
                // Dots in the home interface name become slashes. For example, "pkg.FooHome" gives
                // "ejb/pkg/FooHome".
                String jndiName = "ejb/" + home.replace(new String(".").charAt(0), new String("/").charAt(0));
                enBind.setJndiName(jndiName);
                
                //create ejb jar extension
                EJBJarExtension jarExt = EjbExtensionsHelper.getEJBJarExtension(ej);
                //get the enterprise bean extension
                EnterpriseBeanExtension enExt = ec.getExtensions();
                //set the jar extension
                enExt.setEjbJarExtension(jarExt);
            } else {
                throw new WSDKException(Messages.getString("ClientBuildArchiveTask.no_ejb_class"));
            }
        } else {
            throw new WSDKException(Messages.getString("ClientBuildArchiveTask.no_home_interface_class"));
        }
        
    }
    
    /**
     * add the newly created ejb to the ear file. 
     * @param ejb An EJBJarFile object of a type that is an EObject
     * @param je An object representing the java resource and project data
     *			 model
     */
    protected void addEJBToEar(EJBJarFile ejb, JavaEntity je) {
    
        String uri = ejb.getURI();
        
        //since this is an add, we have to ensure that the bundle did not previously exist
        //if necessary, any old references should be removed, since we are treating this as an update (really a create/replace)
        Application application = (Application) appArchive.getDeploymentDescriptor();
        Module mod = application.getFirstModule(je.getProjectName() + ".jar"); //$NON-NLS-1$
        if (mod != null) {
            List list = appArchive.getEJBJarFiles();
            for (int i=0; i<list.size(); i++) {
                EJBJarFile next = (EJBJarFile) list.get(i);
                if (next.getURI().equals(uri)) {
                    // The stale EJB jar is detached from its container before it is removed from
                    // the EAR.
                    next.setContainer(null);
                    appArchive.remove(next);
                }
            }
            // The stale module is detached, and its URI and alternate descriptor are cleared,
            // before the new jar is added under the same name.
            mod.setApplication(null);
            mod.setUri(null);
            mod.setAltDD(null);
        }
        ApplicationBinding appBnd = appArchive.getBindings();
        // openEarFile cleared the application name. Each EJB entity sets it again, so with several
        // EJB entities the last one processed wins.
        appBnd.setAppName(je.getProjectName());
        appArchive.setBindings(appBnd);
        
        // Clean up the project's .war file from the ear
        Module webMod = application.getFirstModule(je.getProjectName() + ".war"); //$NON-NLS-1$
        if (webMod != null) {
            List list = appArchive.getWARFiles();
            for (int i=0; i<list.size(); i++) {
                WARFile next = (WARFile) list.get(i); 
                if (next.getURI().equals(je.getProjectName() + ".war")) { //$NON-NLS-1$
                    appArchive.remove(next);
                }
            }
            webMod.setApplication(null);
        }
        
        try {
            appArchive.addCopy((ModuleFile) ejb);
        } catch (com.ibm.etools.archive.exception.DuplicateObjectException e) {
            //the archive should not contain the file yet
            throw new WSDKException(Messages.getFormattedString("ClientBuildArchiveTask.addcopy_error", new Object[]{ejb.getName(), appArchive.getName()}) + e.getMessage()); //$NON-NLS-1$
        }
        Status added = new SimpleStatus("id?", Messages.getFormattedString( //$NON-NLS-1$
						"ClientBuildArchiveTask.added_ejb", //$NON-NLS-1$
						new Object[] { uri }), 1); 
		sm.reportStatus(added);
    }
    
    /**
     * Creates the web archive and its associated web descriptor from the
     * java client.
     * @param je The model for the java client 
     * @param webArchiveName The name of the web archive
     */
     protected WARFile createWARFile(JavaEntity je, String webArchiveName) {
    
        //Create a war archive of the proper type
        WARFile warFile = caFactory.createWARFileInitialized(je.getWorkingDirectory() + rm.getSeparatorChar() + webArchiveName);
        //We need to move the files from the java client to the war 
        
        try {
            ReadOnlyDirectory projectDirectory = caFactory.openReadOnlyDirectory(je.getWorkingDirectory());
            // The whole project directory is copied and then pruned. Both spellings of meta-inf
            // are removed, because those files belong to the client jar rather than the WAR.
            warFile.addCopy(projectDirectory);
            
            // remove files from the java client war copy that are to be used
            // in the client jar
            
            removeFilesByPrefixFromWar(warFile,"meta-inf");//$NON-NLS-1$
            removeFilesByPrefixFromWar(warFile,"META-INF");//$NON-NLS-1$
            removeFilesByPrefixFromWar(warFile,"buildclient");//$NON-NLS-1$
            
            //Make sure that nothing unnecessary is added to the war (i.e., .ear, .java or .war files
            EList allFiles = warFile.getFiles();
            if(allFiles != null){
                // Matches are collected first and removed afterwards, so the indexed list does not
                // change during the walk. The suffix test ignores case.
                Vector condemned = new Vector();
                for(int i=0;i<allFiles.size();++i){
                	File f = (File) allFiles.get(i);
                    String fName = f.getName().toLowerCase();
                    if (fName.endsWith(".ear") || //$NON-NLS-1$
                        fName.endsWith(".java") || //$NON-NLS-1$
                        fName.endsWith(".war") || //$NON-NLS-1$
                        fName.endsWith(".ear.backup") //$NON-NLS-1$
                        ) 
                    { 
    					condemned.add(f);
                	}
                }
                for(int i=0;i<condemned.size();++i){
                	warFile.remove((File)condemned.get(i));
                }

            }
            
            // add the necessary information to the web deployment descriptor
            
            String fullName = je.getMain();
            
        //linkName: the main class name with dots replaced by underscores
			String linkName = fullName.replace(new String(".").charAt(0), new String("_").charAt(0));//$NON-NLS-1$//$NON-NLS-2$
            String warDisplayName = je.getProjectName();
			String servletDisplayName = je.getProjectName();
			String urlPattern = "servlet-client" + "/" + je.getMain().substring(je.getMain().lastIndexOf(".")+1,je.getMain().length()); //$NON-NLS-1$ //$NON-NLS-2$
			
			WebApp webApp = warFile.getDeploymentDescriptor();
			webApp.setDisplayName(warDisplayName);
			Servlet servlet = waFactory.createServlet();
			servlet.setDisplayName(servletDisplayName);
			servlet.setServletName(linkName);
			servlet.setWebApp(webApp);

			// Set up the loadOnStartup value
			servlet.setLoadOnStartup(new java.lang.Integer(1));

			ServletType st = waFactory.createServletType();
			st.setClassName(fullName);
			servlet.setWebType(st);
			// Set up the Servlet/URL mappings		
			ServletMapping sm = waFactory.createServletMapping();
			sm.setUrlPattern(urlPattern );
			sm.setWebApp(webApp);
			sm.setServlet(servlet);
            // Set up the bindings for the web deployment descriptor
			WebAppBinding wab = (WebAppBinding) WebAppBindingsHelper.getWebAppBinding(servlet.getWebApp());

			wab.setVirtualHostName("default_host");//$NON-NLS-1$

			warFile.setBindings(wab);
			
			// Set up the extensions for the web deployment descriptor
			WebAppExtension wae = (WebAppExtension) WebAppExtensionsHelper.getWebAppExtension(servlet.getWebApp());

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
			// The servlet extension comes from the web app extension, and a new local transaction
			// is attached to it before its unresolved action is set.
			ServletExtension servExt = (ServletExtension) wae.getServletExtension(servlet);
			LocalTransaction lt = new LocaltranFactoryImpl().
									createLocalTransaction();
			servExt.setLocalTransaction(lt);
			lt.setUnresolvedAction((LocalTransactionUnresolvedActionKind.get(0)));

			// The servlet extension is marked as changed after its defaults were altered.
			wae.defaultDirtied(wae.getServletExtension(servlet));
            
            warFile.setExtensions(wae);            
		
        } catch (Exception e) {
            Status exception = new SimpleStatus("id?", Messages.getString("ClientBuildArchiveTask.caught_exception") + e.getMessage(), 4); //$NON-NLS-1$ //$NON-NLS-2$
            sm.reportStatus(exception);
            warFile.close();
            throw new WSDKException(Messages.getString("ClientBuildArchiveTask.caught_exception") + e.getMessage()); //$NON-NLS-1$
        }
        // The WAR is closed before it is returned, and only then is it added to the EAR by
        // reference.
        warFile.close();
        return warFile;
    }               
    
    /**
     * Add the war file to the ear
     * @param webArchive The created war file to add
     * @param webArchiveName The name of the war file
     * @param je The model for the java client
     */
    protected void addToEARFile(WARFile webArchive,String webArchiveName, JavaEntity je) {
        
        Application application = (Application) appArchive.getDeploymentDescriptor();
        Module mod = application.getFirstModule(webArchiveName);
        if (mod != null) {
            List list = appArchive.getWARFiles();
            for (int i=0; i<list.size(); i++) {
                WARFile next = (WARFile) list.get(i);
                if (next.getURI().equals(webArchiveName)) {
                    appArchive.remove(next);
                }
            }
            mod.setApplication(null);
        }        

        ModuleRef webModRef = null;
        try {
            webModRef = appArchive.addCopyRef(webArchive);
            // The WAR was created under the working directory's full path, so the reference's URI
            // is reset to the bare archive name that the module lookup below uses.
            webModRef.setURI(webArchiveName);
        } catch (com.ibm.etools.archive.exception.DuplicateObjectException e) {
            //the archive should not contain the file yet
			Status duplicateException = new SimpleStatus("id?", Messages.getString("ClientBuildArchiveTask.duplicate_object_exception") + e.getMessage(), 4); //$NON-NLS-1$ //$NON-NLS-2$
            sm.reportStatus(duplicateException);
        }        
        // The module is looked up again after the add, because the one found above was detached
        // and may be null.
        WebModule webMod = (WebModule) application.getFirstModule(webArchiveName);
        //the context root comes from the java client's WSDL element
        webMod.setContextRoot(je.getWSDL().getContextRoot());
		Status addedWebMod = new SimpleStatus("id?", Messages.getFormattedString( //$NON-NLS-1$
						"ClientBuildArchiveTask.added_web_module", //$NON-NLS-1$
						new Object[] { je.getWSDL().getContextRoot() }), 1); 
	    sm.reportStatus(addedWebMod);
		// The alternate root is set only when the EAR had no module of this name before this call.
		// A module that is replaced keeps whatever extension it already had. For example,
		// "Proj.war" gets "ALT-INF/Proj.war".
		if (mod == null) { 
	        WebModuleExtension wme = (WebModuleExtension) ae.getModuleExtension(webMod);
	        wme.setAltRoot("ALT-INF" + "/" + webArchiveName); //$NON-NLS-1$ //$NON-NLS-2$
            ae.defaultDirtied(wme);
		}
    }

}
