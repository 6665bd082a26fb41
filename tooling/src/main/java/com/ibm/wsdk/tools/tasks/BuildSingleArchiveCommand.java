/*
 * Packs every bean-based web service of the model into one shared web archive and every EJB-based
 * service into one shared EJB jar, then adds both to a single EAR. The constructor sorts the
 * model's elements into a bean list and an EJB list. execute first merges each list's generated
 * project directories, WSDL files and webservices descriptors into a temporary directory per
 * group. It then builds the WAR and the EJB jar from those directories, adds them to the EAR, and
 * saves and closes the EAR. The merge steps fill implClasses, which createWARFile reads to declare
 * servlets, so merging must run before the archives are built; env, rm, sm, the factories,
 * appArchive and ae are fields inherited from BuildArchiveCommand.
 */
package com.ibm.wsdk.tools.tasks;

import com.ibm.ejs.models.base.bindings.applicationbnd.impl.ApplicationbndFactoryImpl;
import com.ibm.ejs.models.base.bindings.webappbnd.WebAppBinding;
import com.ibm.ejs.models.base.bindings.webappbnd.WebAppBindingsHelper;
import com.ibm.ejs.models.base.extensions.applicationext.impl.ApplicationextFactoryImpl;
import com.ibm.ejs.models.base.extensions.commonext.localtran.LocalTransaction;
import com.ibm.ejs.models.base.extensions.commonext.localtran.LocalTransactionUnresolvedActionKind;
import com.ibm.ejs.models.base.extensions.commonext.localtran.impl.LocaltranFactoryImpl;
import com.ibm.ejs.models.base.extensions.webappext.ServletExtension;
import com.ibm.ejs.models.base.extensions.webappext.WebAppExtension;
import com.ibm.ejs.models.base.extensions.webappext.WebAppExtensionsHelper;
import com.ibm.etools.archive.exception.ReopenException;
import com.ibm.etools.archive.exception.SaveFailureException;
import com.ibm.etools.commonarchive.Archive;
import com.ibm.etools.commonarchive.EJBJarFile;
import com.ibm.etools.commonarchive.ReadOnlyDirectory;
import com.ibm.etools.commonarchive.WARFile;
import com.ibm.etools.commonarchive.impl.CommonarchiveFactoryImpl;
import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.SimpleStatus;
import com.ibm.etools.environment.common.Status;
import com.ibm.etools.webapplication.Servlet;
import com.ibm.etools.webapplication.ServletType;
import com.ibm.etools.webapplication.impl.WebapplicationFactoryImpl;
import com.ibm.etools.webservice.datamodel.BasicElement;
import com.ibm.wsdk.buildtools.XMLEditor;
import com.ibm.wsdk.buildtools.XMLParserException;
import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.BeanEntity;
import com.ibm.wsdk.tools.datamodel.EJBEntity;
import com.ibm.wsdk.tools.datamodel.JavaEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;
import com.ibm.wsdk.tools.tasks.console.ConsoleUtil;
import com.ibm.wsdk.tools.tasks.console.WSDKException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;

import org.eclipse.emf.common.util.EList;

public class BuildSingleArchiveCommand extends BuildArchiveCommand {

    /**
     * Both lists are filled once by the constructor, in the model's element order, and index 0 of
     * each serves as the representative entity in execute.
     */
    Vector javaEntities = new Vector();//Vector of JavaEntity's
    Vector ejbEntities = new Vector();//Vector of  EJBEntity's
    /**
     * Stands for the combined EJB module; created in execute and recorded on the model.
     */
    EJBEntity ejbSuperEntity;

    /**
     * Directory names created under currentDir where the merged web and EJB content is assembled
     * before packaging.
     */
    public static final String BUILD_SINGLE_ARCHIVE_TEMP_DIR = "__WSDK__temp__WEB__";
    public static final String BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR = "__WSDK__temp__EJB__";

    /**
     * Namespaces used to find the soap:address location attributes beneath wsdl:port elements when
     * each WSDL is rewritten.
     */
    private static String SOAP_NS_URI = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static String WSDL_NS_URI = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * Working directory of the model's main JavaEntity, captured at construction; every temporary
     * path in this class is built beneath it.
     */
    private String currentDir;
    /**
     * Implementation class names gathered by mergeServlets in entity order; createWARFile declares
     * one servlet for each. EJBImplClasses is filled the same way by mergeEJBs.
     */
    private Vector implClasses = new Vector();
    private Vector EJBImplClasses = new Vector();

    public BuildSingleArchiveCommand(KeyToolsDataModel model,
            URL desc,
            boolean jars) {
        super(model, desc, jars);
        currentDir = this.model.getJavaEntity().getWorkingDirectory();
        Enumeration e = model.getElements();
        // The loop is bounded by getNumberOfElements, so the enumeration must yield at least that
        // many elements or nextElement throws NoSuchElementException.
        for (int i = 0; i < model.getNumberOfElements(); i++) {
            BasicElement node = (BasicElement) e.nextElement();
            if (node instanceof BeanEntity) {
                javaEntities.addElement((BeanEntity) node);
            }
            if (node instanceof EJBEntity) {
                ejbEntities.addElement((EJBEntity) node);
            }
        }//end for numberOfElements
    }

    /**
     * Executes the build archive command.
     */
    public Status execute(Environment env) {
        // These must be set before the merges, because the merges pass env to getImplClass and
        // createWARFile uses rm and sm.
        this.env = env;
        rm = env.getResourceManager();
        sm = env.getStatusMonitor();

        caFactory = CommonarchiveFactoryImpl.getActiveFactory();
        waFactory = WebapplicationFactoryImpl.getActiveFactory();
        abFactory = ApplicationbndFactoryImpl.getActiveFactory();
        aeFactory = ApplicationextFactoryImpl.getActiveFactory();

        // These calls sit outside the try, so a WSDKException from a merge is not turned into a
        // status; it leaves execute to the caller.
        mergeServlets(javaEntities);
        mergeEJBs(ejbEntities);

        try {

            appArchive = openEarFile();

            if (enableJars)
                processJars();

            //creates a WARFile containing all the built Server Sides.
            if (javaEntities.size() > 0)
            {

                // Example: root module "Stock" gives archive "Stock_WEB.war" and context root
                // "Stock_WEB".
                String webArchiveName = KeyToolsDataModel.getRootModule()+"_WEB.war";

                WARFile webArchive = createWARFile(webArchiveName);
                // createWARFile has already reported the cause to the status monitor; only a
                // severity 4 status is returned here, and the finally block still closes the EAR.
                if (webArchive == null) {
                    return new SimpleStatus("id?", Messages.getString("ClientBuildArchiveTask.caught_exception"), 4);
                }
                if(enableJars) {
                    updateWebManifests(javaEntities, webArchive);
                }
                //Assign the new WARFile as a module to the EARFile
                JavaEntity je = (JavaEntity) javaEntities.get(0);
                // Matches the context root mergeServlets already gave every bean entity; the first
                // entity represents the whole WAR in addToEARFile.
                je.getWSDL().setContextRoot(KeyToolsDataModel.getRootModule()+"_WEB");

                addToEARFile(webArchive, webArchiveName, je);

            }

            if (ejbEntities.size() > 0) {

                //Process the EJBEntities
                EJBJarFile EJBJar;

                //we need a dummy JavaEntity.
                JavaEntity tempJE = (JavaEntity) ejbEntities.get(0);

                // Example: root module "Stock" names the combined entity "Stock_EJB", and its jar
                // URI below becomes "Stock_EJB.jar".
                ejbSuperEntity = new EJBEntity(KeyToolsDataModel.getRootModule()+"_EJB", model);
                ejbSuperEntity.setWorkingDirectory(currentDir);
                
                ejbSuperEntity.getWSDL().setContextRoot(KeyToolsDataModel.getRootModule()+"_EJB");
               
                // createEJBJarFile must see the temporary EJB directory as the project name so
                // that it reads the merged content; the name is changed only after the jar exists.
                ejbSuperEntity.setProjectName(BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR);
                // Verbose and deploy flags, like the EAR file name below, are taken from the first
                // EJB entity.
                ejbSuperEntity.setVerboseFlag(tempJE.getVerboseFlag());
                ejbSuperEntity.setDeployFlag(tempJE.getDeployFlag());

                EJBJar = createEJBJarFile(ejbSuperEntity);
                EJBJar.setURI(KeyToolsDataModel.getRootModule()+"_EJB.jar");
                
                // Example: root module "Stock" gives "Stock_EJBRouter".
                ejbSuperEntity.setProjectName(KeyToolsDataModel.getRootModule()+"_EJBRouter");
                ejbSuperEntity.setEjbJarFile(EJBJar);
                ejbSuperEntity.setEarFileName(tempJE.getEarFileName());

                model.setEJBSuperEntity(ejbSuperEntity);

                // Every original EJB entity updates the descriptors of the one shared jar.
                for(int i=0; i<ejbEntities.size();i++){
                    JavaEntity je = (JavaEntity) ejbEntities.get(i);
                    updateDescriptors(EJBJar, je);
                }
                addEJBToEar(EJBJar, ejbSuperEntity);
            }

            try {

                // Extensions are set before save, and the archive is closed in the finally block
                // below.
                appArchive.setExtensions(ae);
                appArchive.save();

                // The success message names the EAR file of the model's main JavaEntity and is
                // reported with severity 1.
                JavaEntity je = model.getJavaEntity();
                Status generated =
                    new SimpleStatus(
                        "id?",
                        Messages.getFormattedString("BuildArchiveTask.archive_generated",
                        new Object[] {je.getEarFileName()}),
                        1);

                sm.reportStatus(generated);

            } catch (SaveFailureException e) {
                // Reported and returned with severity 4; the finally block still closes the EAR.
                Status saveFailure =
                    new SimpleStatus(
                        "id?",
                        Messages.getString("BuildArchiveTask.save_failure_exception") + e.getMessage(),
                        4);
                sm.reportStatus(saveFailure);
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
            // Failures from openEarFile, processJars or the archive steps come back as a severity
            // 4 status; unlike the save failure they are not reported to the status monitor.
            return new SimpleStatus("id?", e.getMessage(), 4);
        } finally {
            // Runs on every exit from the try, including the early returns.
            if (appArchive != null) {
                appArchive.close();
            }
        }
        // A save failure returns its own status above. A reopen failure (the EAR is saved) is
        // only reported through the status monitor, and this same result is returned after it.
        return new SimpleStatus("id?", null, 0);
    }

    /**
     * For each bean entity: record its descriptor paths, copy its project subdirectories into the
     * shared web directory, move its WSDL output into WEB-INF/wsdl, rewrite the service address,
     * and collect its implementation classes. The recorded descriptors are then merged into
     * WEB-INF. An empty list does nothing, and any copy or WSDL error is thrown as WSDKException.
     */
    private void mergeServlets(Vector javaEntities){
        if(javaEntities.isEmpty()) {
            return;
        }

        int javaEntitiesSize = javaEntities.size();

        String[] webservicesXMLs = new String[javaEntitiesSize];
        String[] ibm_webservices_bndXMIs = new String[javaEntitiesSize];
        String[] ibm_webservices_extXMIs = new String[javaEntitiesSize];
        String[] wsdlFiles = new String[javaEntitiesSize];

        // Example: currentDir "/work" gives "/work/__WSDK__temp__WEB__/WEB-INF/wsdl".
        String wsdlDestDir = currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_TEMP_DIR+File.separatorChar+"WEB-INF"+File.separatorChar+"wsdl";
        String destDir =  currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_TEMP_DIR;
        String classesDir = destDir+File.separatorChar+"WEB-INF"+File.separatorChar+"classes";

        for(int i=0;i<javaEntities.size();i++){
            JavaEntity je = (JavaEntity) javaEntities.get(i);
            webservicesXMLs[i] = je.getWebservicesXML();
            ibm_webservices_bndXMIs[i] = je.getIBM_webservices_bndXMI();
            ibm_webservices_extXMIs[i] = je.getIBM_webservices_extXMI();
            // The original WSDL path is kept, because setOutput below replaces it with the merged
            // location.
            wsdlFiles[i] = je.getWSDL().getOutput();

            // We must copy the contents of the WEB subdirectories (one for each WSDL document)
            // into one overall WEB directory.
            String[] subs = new File(je.getWorkingDirectory() + File.separator +je.getProjectName()).list();
            // File.list returns null when the project path is not a readable directory, so that
            // directory must exist for this loop to run.
            for (int j = 0; j < subs.length; ++j) {
                File current = new File(je.getWorkingDirectory() + File.separator + je.getProjectName() + File.separatorChar + subs[j]);
                // Plain files at the top level and the client-side directory are not copied.
                if (!current.getName().equals("client-side") && current.isDirectory()) {
                    try {
                        ConsoleUtil.copyDirectory(current.getAbsolutePath(), destDir);
                    } catch (FileNotFoundException e) {
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.file_not_found") + e);
                    } catch (IOException e) {
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.copy_error") + e);
                    }
                }
            }

            // Example: "/work/StockProj/WEB-INF/wsdl/Stock.wsdl" keeps "/Stock.wsdl", giving
            // "/work/__WSDK__temp__WEB__/WEB-INF/wsdl/Stock.wsdl". A path without a separator
            // gives index -1, and substring then throws StringIndexOutOfBoundsException.
            je.getWSDL().setOutput(wsdlDestDir+wsdlFiles[i].substring(wsdlFiles[i].lastIndexOf(File.separatorChar)));
            je.getWSDL().setContextRoot(KeyToolsDataModel.getRootModule()+"_WEB");
            je.getWSDL().setHost(KeyToolsDataModel.getHost());

            String newLocation = "http://" + KeyToolsDataModel.getHost() + "/" + KeyToolsDataModel.getRootModule()+ "_WEB/services/";

            try {
                // Edits the WSDL at its new output path, so the copy loop above must already have
                // placed the file there.
                XMLEditor.modifyAttributeByParentAttribute(je.getWSDL().getOutput(), WSDL_NS_URI, "port",
                                                                   "name", SOAP_NS_URI, "address", "location", newLocation);
            } catch (XMLParserException e) {
                throw new WSDKException(Messages.getString("UpdateWSDLTask.error_updating_wsdl") + e.getMessage());
            }

            // Each returned class name later becomes a servlet in createWARFile.
            String[] impls = je.getImplClass(env, classesDir);

            for (int j = 0; j < impls.length; ++j) {
                implClasses.add(impls[j]);
            }
        }

        // Combines each entity's descriptor into one file per kind in the shared WEB-INF, joined
        // on the named element.
        XMLEditor.mergeDocuments(webservicesXMLs, "webservice-description", currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_TEMP_DIR+"/WEB-INF/webservices.xml");
        XMLEditor.mergeDocuments(ibm_webservices_bndXMIs, "wsdescBindings", currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_TEMP_DIR+"/WEB-INF/ibm-webservices-bnd.xmi");
        XMLEditor.mergeDocuments(ibm_webservices_extXMIs, "wsDescExt", currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_TEMP_DIR+"/WEB-INF/ibm-webservices-ext.xmi");

    }

    /**
     * Same flow as mergeServlets but for EJB entities: WSDL files go to META-INF/wsdl, descriptors
     * are merged into META-INF, and class names are collected into EJBImplClasses.
     */
    private void mergeEJBs(Vector ejbEntities){
        if(ejbEntities.isEmpty()) {
            return;
        }

        int ejbEntitiesSize = ejbEntities.size();

        String[] webservicesXMLs = new String[ejbEntitiesSize];
        String[] ibm_webservices_bndXMIs = new String[ejbEntitiesSize];
        String[] ibm_webservices_extXMIs = new String[ejbEntitiesSize];
        String[] wsdlFiles = new String[ejbEntitiesSize];

        // Example: currentDir "/work" gives "/work/__WSDK__temp__EJB__/META-INF/wsdl".
        String wsdlDestDir = currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR+File.separatorChar+"META-INF"+File.separatorChar+"wsdl";
        String destDir =  currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR;
        String classesDir = destDir+File.separatorChar+"WEB-INF"+File.separatorChar+"classes";
        for(int i=0;i<ejbEntities.size();i++){
            JavaEntity je = (JavaEntity) ejbEntities.get(i);
            webservicesXMLs[i] = je.getWebservicesXML();
            ibm_webservices_bndXMIs[i] = je.getIBM_webservices_bndXMI();
            ibm_webservices_extXMIs[i] = je.getIBM_webservices_extXMI();
            wsdlFiles[i] = je.getWSDL().getOutput();

            // We must copy the contents of the EJB subdirectories (one for each WSDL document)
            // into one overall EJB directory.
            String[] subs = new File(je.getWorkingDirectory() + File.separator +je.getProjectName()).list();
            for (int j = 0; j < subs.length; ++j) {
                File current = new File(je.getWorkingDirectory() + File.separator + je.getProjectName() + File.separatorChar + subs[j]);
                if (!current.getName().equals("client-side") && current.isDirectory()) {
                    try {
                        ConsoleUtil.copyDirectory(current.getAbsolutePath(), destDir);
                    } catch (FileNotFoundException e) {
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.file_not_found") + e);
                    } catch (IOException e) {
                        throw new WSDKException(Messages.getString("ClientOrganiseProjectDirTask.copy_error") + e);
                    }
                }
            }

            je.getWSDL().setOutput(wsdlDestDir+wsdlFiles[i].substring(wsdlFiles[i].lastIndexOf(File.separatorChar)));

            je.getWSDL().setContextRoot(KeyToolsDataModel.getRootModule()+"_EJB");
            je.getWSDL().setHost(KeyToolsDataModel.getHost());

            String newLocation = "http://" + je.getWSDL().getHost() + "/" + je.getWSDL().getContextRoot() + "/services/";

            try {
                XMLEditor.modifyAttributeByParentAttribute(je.getWSDL().getOutput(), WSDL_NS_URI, "port",
                                                                   "name", SOAP_NS_URI, "address", "location", newLocation);
            } catch (XMLParserException e) {
                throw new WSDKException(Messages.getString("UpdateWSDLTask.error_updating_wsdl") + e.getMessage());
            }

            String[] impls = je.getImplClass(env, classesDir);

            for (int j = 0; j < impls.length; ++j) {
                EJBImplClasses.add(impls[j]);
            }
        }

        // The merged files land in the EJB temporary directory's META-INF, which createEJBJarFile
        // packages.
        XMLEditor.mergeDocuments(webservicesXMLs, "webservice-description", currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR+"/META-INF/webservices.xml");
        XMLEditor.mergeDocuments(ibm_webservices_bndXMIs, "wsdescBindings", currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR+"/META-INF/ibm-webservices-bnd.xmi");
        XMLEditor.mergeDocuments(ibm_webservices_extXMIs, "wsDescExt", currentDir+File.separatorChar+BUILD_SINGLE_ARCHIVE_EJB_TEMP_DIR+"/META-INF/ibm-webservices-ext.xmi");

    }

    /**
     * Runs the inherited updateManifests once per bean entity against the single shared WAR.
     */
    private void updateWebManifests(Vector javaEntities, Archive archive) {
        for(int i =0; i < javaEntities.size(); i++) {
            JavaEntity je = (JavaEntity)javaEntities.get(i);
            updateManifests(je, archive);
        }
    }

    /**
     * Copies the whole web temporary directory into a new WAR and drops unwanted entries, first by
     * name prefix and then by extension. It then declares one servlet per collected implementation
     * class, together with its binding and extension. On any exception it reports a severity 4
     * status, closes the WAR and returns null.
     */
    private WARFile createWARFile(String webArchiveName) {

        String pwd = currentDir;
        String projName = BUILD_SINGLE_ARCHIVE_TEMP_DIR;

        // Example: "/work/__WSDK__temp__WEB__/Stock_WEB.war".
        WARFile warFile = caFactory.createWARFileInitialized(pwd+rm.getSeparatorChar()+projName+rm.getSeparatorChar()+webArchiveName);

        try {

            ReadOnlyDirectory projectDirectory =
                caFactory.openReadOnlyDirectory(pwd +
                                                    rm.getSeparatorChar() +
                                                    projName);
            warFile.addCopy(projectDirectory);

            removeFilesByPrefixFromWar(warFile, "client-side");
            // Both letter cases of META-INF are listed.
            removeFilesByPrefixFromWar(warFile, "meta-inf");
            removeFilesByPrefixFromWar(warFile, "META-INF");

            removeFilesByPrefixFromWar(warFile, "compile");

            // Names are lowercased, so "X.EAR" is also matched. Entries are collected first and
            // removed afterwards, so removal never shifts the list while it is being indexed.
            EList allFiles = warFile.getFiles();
            if (allFiles != null) {
                Vector condemned = new Vector();

                for (int i = 0; i < allFiles.size(); i++) {
                    com.ibm.etools.commonarchive.File f = (com.ibm.etools.commonarchive.File) allFiles.get(i);
                    String fName = f.getName().toLowerCase();
                    if (fName.endsWith(".ear") || fName.endsWith(".java") ||
                            fName.endsWith(".war") || fName.endsWith(".ear.backup")) {
                        condemned.add(f);
                    }
                }
                for (int i = 0; i < condemned.size(); i++) {
                    warFile.remove((com.ibm.etools.commonarchive.File) condemned.get(i));
                }
            }

            String[] bindings = new String[implClasses.size()];
            implClasses.toArray(bindings);

            for(int i =0; i < bindings.length; i++) {
                String fullName = bindings[i];
                // Example: "com.acme.StockImpl" becomes the servlet name "com_acme_StockImpl".
                String linkName = bindings[i].replace('.', '_');

                Servlet servlet = waFactory.createServlet();
                servlet.setServletName(linkName);
                servlet.setLoadOnStartup(new Integer(1));
                servlet.setWebApp(warFile.getDeploymentDescriptor());

                ServletType st = waFactory.createServletType();
                st.setClassName(fullName);

                servlet.setWebType(st);

                // The binding and extension come from the WAR's one web app, so each pass
                // reconfigures and re-sets the same objects; when implClasses is empty, none are
                // set.
                WebAppBinding wab =
                    WebAppBindingsHelper.getWebAppBinding(servlet.getWebApp());
                wab.setVirtualHostName("default_host");
                warFile.setBindings(wab);

                WebAppExtension wae =
                    WebAppExtensionsHelper.getWebAppExtension(servlet.getWebApp());
                // Reload interval of 3 with reloading and file serving on; directory browsing,
                // serving by class name, JSP precompilation and automatic encodings are off.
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
                LocalTransaction lt =
                    new LocaltranFactoryImpl().createLocalTransaction();
                servExt.setLocalTransaction(lt);
                // Uses the unresolved-action literal whose value is 0.
                lt.setUnresolvedAction(LocalTransactionUnresolvedActionKind.get(0));
                wae.defaultDirtied(wae.getServletExtension(servlet));

                warFile.setExtensions(wae);
            }
            return warFile;

        } catch (Exception e) {
            // Catches any exception from the copy, removal or servlet steps; the null result makes
            // execute return its own error status.
            Status exception =
                new SimpleStatus("id?",
                                 Messages.getString("ClientBuildArchiveTask.caught_exception") + e.getMessage(),
                                 4);
            sm.reportStatus(exception);
            warFile.close();
            warFile = null;
        }
        //the WAR was unable to be created in the temporary directory
        return warFile;
    }

    /**
     * Fetches the WSDL at the given URI into the project location, passing credentials only when
     * both user and password are non-null. Each failure is turned into a WSDKException whose
     * message names the URI. MalformedURLException and SSLHandshakeException are IOException
     * subclasses, so they must be caught before IOException to keep their own messages.
     */
    private void copyInput(String wsdl, String project, String user, String password) {
        try {
            if(user != null && password != null) {
                ConsoleUtil.uriCopy(wsdl, project, user, password);
            } else {
                ConsoleUtil.uriCopy(wsdl, project);
            }
        } catch (MalformedURLException e) {
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.invalid_url", new Object[] {wsdl}));
        } catch (SSLHandshakeException e) {
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.unknown_cert", new Object[] {wsdl}));
        } catch (IOException e) {
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.wsdl_not_found", new Object[] {wsdl}));
        } catch (GeneralSecurityException e) {
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.security_error", new Object[] {wsdl}));
        } catch (XMLParserException e) {
            throw new WSDKException(Messages.getFormattedString("InstantiateModelTask.invalid_wsdl_content", new Object[] {wsdl}));
        }
    }
}
