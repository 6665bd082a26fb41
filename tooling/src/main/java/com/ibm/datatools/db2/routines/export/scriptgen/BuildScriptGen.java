/*
 * Generates an Ant deployment script for exported DB2 routines and stages every file that script
 * needs. The constructor does all the work in a fixed order. It merges the SQL, native SQL and
 * Java routines, reads the DB2 version from the first routine's connection profile, and writes the
 * connection list and descriptor copies. It then builds the project XML in one CodeBuffer through
 * nested target generators and writes it to exportDir. Finally it copies jars, native libraries,
 * routine files and helper scripts into tempFolder. Every created path is recorded in the caller's
 * generatedFiles and generatedFolders lists.
 */
package com.ibm.datatools.db2.routines.export.scriptgen;

import com.ibm.datatools.common.util.DB2Version;
import com.ibm.datatools.db2.routines.export.ExportPlugin;
import com.ibm.datatools.db2.routines.export.ExportPluginMessages;
import com.ibm.datatools.db2.routines.export.util.ExportServicesHandler;
import com.ibm.datatools.db2.routines.export.util.ExportUtility;
import com.ibm.datatools.dbdescriptor.util.DBDescriptorManager;
import com.ibm.datatools.externalservices.ExternalServicesPlugin;
import com.ibm.datatools.project.dev.util.ProjectHelper;
import com.ibm.datatools.routines.core.util.Utility;
import com.ibm.db.models.db2.DB2Routine;
import com.ibm.db.models.db2.DB2Source;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.osgi.util.NLS;

/**
 * An instance is used only for its constructor's side effects; the sole public method,
 * createSpTaskDef, does nothing but append a taskdef element to buf.
 */
public class BuildScriptGen {

	protected PreferenceStore projProps;
	protected String antFolderName;
	protected String scriptName;
	protected String exportDir;
	protected String driverLocation;
	/**
	 * Union built by the constructor in the order SQL, native SQL, Java; its first element decides
	 * the version, the classpath platform jars and the language-specific createsp attributes.
	 */
	protected Collection routines;
	protected Collection sqlRoutines;
	protected Collection sqlRoutines_native;
	protected Collection javaRoutines;
	
	protected boolean doDrop = false;
	protected boolean isZip = false;
	/**
	 * True whenever no Java routines are given, native SQL included; it picks targetLoadLibrary
	 * and whether JavaSource folders are created.
	 */
	protected boolean isSQL = false;
	/**
	 * Guards the sqlj translator attributes of the createsp element; the constructor does not
	 * change its initial value.
	 */
	protected boolean isSQLJ = false;
	/**
	 * Set when both NL1 jar paths resolve; it adds the two nl1 jars to the generated classpath and
	 * makes copyFiles create their folders and copy them.
	 */
	protected boolean hasLanguagePlugins = false;
	
	/**
	 * The single buffer holding the whole project element; target methods append in call order, so
	 * each indent must be matched by an undent for the nesting to line up.
	 */
	protected CodeBuffer buf;
	
	// Directory the exported files are copied to.
	private String tempFolder;
	
	private String traceoptionsfile;
	
	/**
	 * Caller-owned list; each ExportUtility copy or createFolder call receives it, and
	 * generateBuildScript adds the bare script name after writing the XML.
	 */
	private ArrayList generatedFiles = null;
	private ArrayList generatedFolders = null;
	
	/**
	 * Per-instance cache from Routine to Boolean, so a routine's source is looked up at most once
	 * even if it is checked again.
	 */
	private Hashtable hasSource = null;
	
	/**
	 * Set only by genProjectSection after a non-empty routine list; it gates both writing the XML
	 * and copying files.
	 */
	private boolean routinesExported;
	ExportServicesHandler handler = null;
	
	/**
	 * Filled by getConnections; only its size is read later, to decide whether builddeploySQLSps
	 * is emitted.
	 */
	ArrayList dbDescriptors;
	private ConnectionInfo srcConInfo;
	
	/**
	 * Remains null when the routine list is empty, since setDB2Version then assigns nothing.
	 */
	private DB2Version dbNameVersion = null;

	/**
	 * The steps below depend on their order: the version must be known before generation reads it,
	 * descriptors must be collected before the SQL target checks them, and files are copied only
	 * after a script was produced.
	 */
	public BuildScriptGen(String filename, Collection sqlRoutines,	Collection sqlRoutines_native, Collection javaRoutines,
			String exportDir, ArrayList generatedFiles, ArrayList generatedFolders, String tempFolder) {
		this.scriptName = filename;
		this.sqlRoutines = sqlRoutines;
		this.sqlRoutines_native = sqlRoutines_native;
		this.javaRoutines = javaRoutines;
		this.exportDir = exportDir;
		this.buf = new CodeBuffer();
		this.generatedFiles = generatedFiles;
		this.generatedFolders = generatedFolders;
		this.tempFolder = tempFolder;
		this.hasSource = new Hashtable();
		
		this.handler = new ExportServicesHandler();
		
		this.routinesExported = false;
		
		// Both NL1 jars are required; if either path is null, neither nl1 jar is referenced or
		// copied.
		if(ExportUtility.getDBServicesNL1JarFullPath() != null && ExportUtility.getAntTaskNL1JarFullPath() != null){
			this.hasLanguagePlugins = true;
		}else{
			this.hasLanguagePlugins = false;
		}
		
		this.dbDescriptors = new ArrayList();
		
		routines = new ArrayList();
		
		if(sqlRoutines != null && !sqlRoutines.isEmpty())
			routines.addAll(sqlRoutines);
		if(sqlRoutines_native != null && !sqlRoutines_native.isEmpty())
			routines.addAll(sqlRoutines_native);
		if(javaRoutines != null && !javaRoutines.isEmpty())
			routines.addAll(javaRoutines);
		// For example, two SQL routines and no Java routines give isSQL true, while a single Java
		// routine makes it false, regardless of the SQL collections.
		this.isSQL = javaRoutines == null || javaRoutines.isEmpty();
		
		// Must run before generateBuildScript, because getDB2Version only returns the value stored
		// here.
		setDB2Version(routines);
		
		// Runs even for an empty routine list, so DBServerList.lst and the DBDescriptors folder
		// are written whether or not a script follows.
		getConnections(); 
		
		generateBuildScript();
		// copyFiles reads the first routine, which is only guaranteed to exist once
		// genProjectSection has set routinesExported.
		if(routinesExported)
			copyFiles();
	}


	/**
	 * Any exception, including one from writing the file, is logged through the plugin log rather
	 * than rethrown to the constructor.
	 */
	private void generateBuildScript(){
		try{
			String generatedString = genProjectSection(routines);
			if(generatedString != null && routinesExported){
				// exportDir is concatenated without a separator, so it is expected to end with
				// one.
				File xmlfile = new File(exportDir + scriptName + ".xml");
				Utility.writeFile(generatedString, xmlfile);
				// Only the script name is recorded here, without directory or ".xml" extension.
				generatedFiles.add(scriptName);
			}
		}catch(Exception ex){
			ExportPlugin.getPlugin().writeLog(IStatus.ERROR, 0, ex.getMessage(), ex);
		}
	}

	/**
	 * Returns null for an empty routine list and leaves the buffer untouched. Otherwise it returns
	 * the whole project element, whose default target is builddeploySps, or builddeploySQLSps
	 * when no createsp target is emitted.
	 */
	private String genProjectSection(Collection routines){
		if(routines.size() > 0){
			// Traces: no Java routines on LUW give builddeploySQLSps; no Java routines on DB2/390
			// with only non-native SQL give builddeploySps, because only the createsp target is
			// emitted there.
			String defaultTarget = (javaRoutines.isEmpty() && !(getDB2Version().isDB390() && sqlRoutines_native.isEmpty())) ? "builddeploySQLSps" : "builddeploySps";
			buf.put("<project name=\"").put(scriptName).put("\" default=\"").put(defaultTarget).put("\" basedir=\".\">");
			buf.indent();
			buf.nl();
			
			// Exposes the environment as env.* properties so the cp property can be taken from
			// CLASSPATH when Ant runs.
			buf.put("<property environment = \"env\" />").nl();      
			buf.put("<property name=\"cp\" value=\"${env.CLASSPATH}\" />").nl();
			buf.nl();

			// init must come first, since both deploy targets declare depends="init" and need
			// base.path and the createsp taskdef.
			createInitTarget();
			// On DB2/390, non-native SQL routines get the createsp target here only when there are
			// no Java routines; otherwise the Java branch below emits it, so builddeploySps
			// appears once.
			if(sqlRoutines.size() > 0 || sqlRoutines_native.size() > 0){
				DB2Version db2Version = getDB2Version();
				if(!db2Version.isDB390()) //SQL will be generated for all but DB2/390.
					createBuildSQLSpTarget();
				else if(!sqlRoutines_native.isEmpty())
					createBuildSQLSpTarget();
				else if(!sqlRoutines.isEmpty() && javaRoutines.isEmpty())
					createBuildSpTarget();
			}
			if(!javaRoutines.isEmpty())
				createBuildSpTarget();

			buf.undent();
			buf.put("</project>").nl();
			
			// Set only after the closing project tag, so a partially built buffer is never treated
			// as exported.
			routinesExported = true;
			
			return buf.toString();
		}
		return null;
	}


	/**
	 * Defines properties for exportDir, the SQL script and the DBServerList.lst file, then the
	 * base.path classpath, and optionally the createsp task definition.
	 */
	private void createInitTarget(){
		buf.put("<target name=\"init\">").nl();
		buf.indent();
		
		// libraryLocation is given the same value as exportDir.
		String libraryLocation = this.exportDir;			
		buf.put("<property name=\"libraryLocation\" value=\"" + libraryLocation + "\"/>").nl();
		buf.put("<property name=\"exportDir\" value=\"" + this.exportDir + "\"/>").nl();
		buf.put("<property name=\"sqlScript\" value=\"" + this.exportDir + this.scriptName + ".sql\"/>").nl();
		buf.put("<property name=\"dbDescriptorFile\" value=\"" + this.exportDir + "DBServerList.lst\" />").nl();
		
		createClasspath();
		
		// dbNameVersion is non-null here because this is reached only with a non-empty routine
		// list.
		if(!this.javaRoutines.isEmpty() || (this.dbNameVersion.isDB390() && !this.sqlRoutines.isEmpty())) //build custom task definition only for java routines or SQL routines on DB2/390
			createSpTaskDef();

		buf.undent();
		buf.put("</target>").nl();
		
	}


	/**
	 * The taskdef references base.path by id, so it has to be emitted after createClasspath within
	 * init.
	 */
	public void createSpTaskDef(){
		buf.put("<taskdef name=\"createsp\" classname=\"com.ibm.datatools.db2.routines.deploy.CmdLineDeployTask\">").nl();
		buf.indent();
		buf.put("<classpath refid=\"base.path\"/>").nl();

		buf.undent();
		buf.put("</taskdef>").nl();		
	}


	/**
	 * Driver jars use ${driverLocation}, which this generator does not define, so that property
	 * has to come from outside the generated XML.
	 */
	private void createClasspath(){
		buf.put("<path id=\"base.path\">").nl();
		buf.indent();
		
		buf.put(createPathElement("${driverLocation}" + File.separator + "db2java.zip")).nl();
		buf.put(createPathElement("${driverLocation}" + File.separator + "db2jcc.jar")).nl();
		buf.put(createPathElement("${driverLocation}" + File.separator + "db2jcc_license_cu.jar")).nl();
		buf.put(createPathElement("${driverLocation}" + File.separator + "db2jcc_license_cisuz.jar")).nl();
		buf.put(createPathElement("${driverLocation}" + File.separator + "jt400.jar")).nl();
		//jar files of the deploy runtime
		createJarStringForFileSystem();

		buf.undent();
		buf.put("</path>").nl();
	}


	
	/**
	 * Emits nothing when getConnections found no descriptors. Otherwise it writes one sql element
	 * per descriptor, iterating the manager again rather than the dbDescriptors list. The password
	 * is not written: each element reads the Ant property connection name + ".password" at run time.
	 */
	private void createBuildSQLSpTarget(){
		// Emits nothing when getConnections found no descriptors, for example when it failed
		// before adding any.
		if(dbDescriptors.size() > 0){
			DBDescriptorManager dbm = DBDescriptorManager.getSingleton();
			Iterator iterator = dbm.getDBDescriptorIterator();
			buf.put("<target name=\"builddeploySQLSps\" depends=\"init\">").nl();
			buf.indent();
			while(iterator.hasNext())
			{
				Object descriptor = iterator.next();
				buf.put("<sql").nl();
				buf.put("driver=\"" + dbm.getDriverClassName(descriptor) + "\"").nl();
				buf.put("url=\"" + dbm.getConnectionURL(descriptor) + "\"").nl();
				buf.put("userid=\"" + dbm.getUserName(descriptor) + "\"").nl();
				buf.put("password=\"${" + dbm.getConnectionName(descriptor) + ".password}\"").nl();
				buf.put("src=\"${sqlsp_script}\"").nl();
				buf.undent();
				buf.put("/>").nl();
			}
			buf.undent();
			buf.put("</target>").nl();
		}
	}


	/**
	 * Most attribute values are ${...} placeholders resolved when Ant runs; the first routine
	 * alone decides the SQL versus Java attributes on DB2/390.
	 */
	private void createBuildSpTarget(){
		Object[] obj = routines.toArray();
			if(routines.size() > 0){
			Routine r = (Routine)obj[0];

			DB2Version dbNameVersion = getDB2Version();
			
			buf.put("<target name=\"builddeploySps\" depends=\"init\">").nl();
			buf.indent();
			buf.put("<createsp").nl();
			buf.indent();
			
			buf.put("splocation_selected=\"${splocation_selected}\"").nl();	
			// srcConInfo and traceoptionsfile are literal file names that copyFiles places in
			// tempFolder as .srcConInfo and .options.
			buf.put("srcConInfo=\".srcConInfo\"").nl();
			buf.put("dbname=\"${db.name}\"").nl();
			buf.put("hostname=\"${db.hostname}\"").nl();				
			buf.put("port=\"${db.port}\"").nl();		
			buf.put("workingDirectory=\"${basedir}\"").nl();
			buf.put("libraryLocation=\"${basedir}\"").nl();
			buf.put("jdkLocation=\"${jdkLocation}\"").nl();	
			buf.put("currentSchemaName=\"${currentSchemaName}\"").nl();			
			buf.put("jdbcDriver=\"${jdbcDriver}\"").nl();
			// Derby and Cloudscape targets never get the sqlj translator attributes, even when
			// isSQLJ is set.
			if(isSQLJ && !(dbNameVersion.isDerby() || dbNameVersion.isIBMCloudscape())){ //sqlj not supported with Derby or Cloudscape
				buf.put("sqljTranslatorPath=\"${sqljTranslatorPath}\"").nl();
				buf.put("sqljTranslatorClassname=\"${sqljTranslatorClassname}\"").nl();
			}

			buf.put("driverLocation=\"${driverLocation}\"").nl();

			//The additional parameters in the following if statement are not supported for Derby and Cloudscape
			//nor for DB2/390 below the required version level.
			if(!(dbNameVersion.isDerby() || dbNameVersion.isIBMCloudscape()) && (!dbNameVersion.isDB390() ||
																	(dbNameVersion.isDB390() && dbNameVersion.isAtLeast(8, -1,5)))){
				buf.put("useBinaries=\"${useBinaries}\"").nl();
				buf.put("sourceToDB=\"${sourceToDB}\"").nl();
				buf.put("useridSourceDB=\"${useridSourceDB}\"").nl();
				buf.put("passwordSourceDB=\"${passwordSourceDB}\"").nl();

				//targetLoadLibrary only applies to SQL routines on DB2/390
				if(isSQL && dbNameVersion.isDB390() && dbNameVersion.isAtLeast(8, -1,5))
					buf.put("targetLoadLibrary=\"${targetLoadLibrary}\"").nl();
			}
			
			buf.put("errorHandling=\"${errorHandling}\"").nl();

			buf.put("duplicateHandling=\"${duplicateHandling}\"").nl();

			//compileOptions is only passed for platforms other than LUW, or LUW up to version 8.1
			if(!dbNameVersion.isUNO() || (dbNameVersion.isUNO() && dbNameVersion.isAtMost(8, 1)))
				buf.put("compileOptions=\"${compileOptions}\"").nl();

			buf.put("fenced=\"${fenced}\"").nl();	
			
			// Every DB2/390 attribute below is emitted once for the whole target, based on the
			// language of the first routine only.
			if(dbNameVersion.isDB390()){
				if(!ExportUtility.isLanguageSQL(r)) //these are java sp in this case
					buf.put("useDSNTJSPP=\"${useDSNTJSPP}\"").nl();
				buf.put("collectionID=\"${collectionID}\"").nl();
				buf.put("wlmEnvironment=\"${wlmEnvironment}\"").nl();
				buf.put("buildUtility=\"${buildUtility}\"").nl();
				buf.put("buildOwner=\"${buildOwner}\"").nl();
				buf.put("precompileOptions=\"${precompileOptions}\"").nl();
				// compileTestOptions, runTimeTestOptions and forDebug share the same
				// minimum-version check as the other version-dependent attributes.
				if(dbNameVersion.isAtLeast(8, -1,5))
					buf.put("compileTestOptions=\"${compileTestOptions}\"").nl();
				
				if(ExportUtility.isLanguageSQL(r)){
					buf.put("prelinkOptions=\"${prelinkOptions}\"").nl();
					buf.put("linkOptions=\"${linkOptions}\"").nl();
				}
									
				buf.put("bindOptions=\"${bindOptions}\"").nl();
				buf.put("runTimeOptions=\"${runTimeOptions}\"").nl();
				if(dbNameVersion.isAtLeast(8, -1,5))
					buf.put("runTimeTestOptions=\"${runTimeTestOptions}\"").nl();
				
				if(!ExportUtility.isLanguageSQL(r))
					buf.put("verbose=\"${verbose}\"").nl();
					
				buf.put("stayResident=\"${stayResident}\"").nl();
				buf.put("externalSecurity=\"${externalSecurity}\"").nl();
				
				if(ExportUtility.isLanguageSQL(r) && dbNameVersion.isAtLeast(8, -1,5)) //SQL routines only
					buf.put("forDebug=\"${forDebug}\"").nl();
			}

			buf.put("tracing=\"${tracing}\"").nl();
			
			buf.put("traceoptionsfile=\".options\"").nl();
		
			buf.undent();
			buf.put("/>").nl();
			buf.undent();
			buf.put("</target>").nl();
		}
	}
	
	
	/**
	 * Inserts the path into the attribute exactly as given, with no escaping.
	 */
	private String createPathElement(String path){
		return "<pathelement path=\"" +path+ "\"/>";
	}


	/**
	 * Jar names here mirror the destinations copyFiles writes under its jar folder, so a name
	 * changed in one method has to be changed in the other.
	 */
	private void createJarStringForFileSystem(){
		String jarLoc = "${basedir}" + File.separator + "jar" + File.separator;
		
		Iterator itRoutines = routines.iterator();
		if(itRoutines.hasNext()){
			Routine r = (Routine)itRoutines.next();
			
			DB2Version db2Version = getDB2Version();
			
			// The SWT jar is chosen by the operating system of the machine generating the script,
			// not the one that later runs it.
			if(System.getProperty("os.name").indexOf("Win") > -1)
				buf.put(createPathElement(jarLoc + "org.eclipse.swt.win32.win32.x86.jar")).nl();
			else
				buf.put(createPathElement(jarLoc + "org.eclipse.swt.gtk.linux.x86.jar")).nl();
									
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.db2.routines.deploy.java.jar")).nl();
			
			if(hasLanguagePlugins)
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.db2.routines.deploy.nl1" + File.separator + "com.ibm.datatools.db2.routines.deploy.nl1.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.db2.routines.deploy.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "ant.jar")).nl();
			buf.put(createPathElement(jarLoc + "ant-launcher.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.common.jar")).nl();
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.common.ui.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.dbservices.jar")).nl();
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.dbservices.luw.jar")).nl();			
			
			
			// Platform jars are chosen by the first matching branch; a version that matches none
			// of the four gets only the common jars.
			if(db2Version.isUNO()){
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.db2.luw.jar")).nl();
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.dbservices.java.jar")).nl();
			}else if(db2Version.isDB390()){
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.dbservices.zseries.jar")).nl();
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.dbservices.zseries.v9.jar")).nl();
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.db2.zseries.jar")).nl();
				buf.put(createPathElement(jarLoc + "datatools.db2.jar")).nl();
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.dbservices.java.jar")).nl();
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.visitors.jar")).nl();
				buf.put(createPathElement(jarLoc + "net.sourceforge.lpg.lpgjavaruntime.jar")).nl();
			}else if(db2Version.isDB400()){
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.dbservices.iseries.jar")).nl();
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.dbservices.iseries.v5r4.jar")).nl();
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.db2.iseries.jar")).nl();
			}else if(db2Version.isIBMCloudscape() || db2Version.isDerby()){
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.db2.cloudscape.jar")).nl();
				buf.put(createPathElement(jarLoc + "derby.jar")).nl();
			}
			
			if(hasLanguagePlugins)
				buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.dbservices.nl1" + File.separator + "com.ibm.datatools.routines.dbservices.nl1.jar")).nl();
						
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.externalservices.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.emf.common.jar")).nl();
			buf.put(createPathElement(jarLoc + "com.ibm.db.jar")).nl();
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.sqlj.core.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.emf.ecore.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.emf.ecore.xmi.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.core.resources.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.core.runtime.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.equinox.common.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.equinox.registry.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.core.jobs.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.core.jar")).nl();
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.routines.core.java.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.core.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.datatools.connectivity.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.datatools.connectivity.sqm.core.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "org.eclipse.datatools.modelbase.sql.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.datatools.modelbase.dbdefinition.jar")).nl();
						
			buf.put(createPathElement(jarLoc + "com.ibm.db.models.db2.jar")).nl();
			buf.put(createPathElement(jarLoc + "com.ibm.db.models.db2.routine.extensions.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "org.eclipse.osgi.jar")).nl();
			buf.put(createPathElement(jarLoc + "com.ibm.icu.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.jface.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.jface.text.jar")).nl();
			buf.put(createPathElement(jarLoc + "org.eclipse.text.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.project.dev.jar")).nl();
			
			buf.put(createPathElement(jarLoc + "com.ibm.datatools.project.dev.routines.jar")).nl();
		}
		
		// Each row's first column names a definition jar; duplicates are skipped, so two rows with
		// the same name yield a single pathelement.
		String dbDefs[][] = com.ibm.datatools.common.util.Utility.getDatabaseDefinitionLocations();
		ArrayList listedDBDefs = new ArrayList();
		for(int d=0; d < dbDefs.length; d++){				
			if(!listedDBDefs.contains(dbDefs[d][0])){									
				buf.put(createPathElement(jarLoc + dbDefs[d][0]+".jar")).nl();
				listedDBDefs.add(dbDefs[d][0]);				
			}
		}
	}
	
	
	/**
	 * Walks every descriptor known to the manager, without filtering by the exported routines,
	 * collecting connection names and their descriptor file paths in matching order.
	 */
	private void getConnections(){
		File connListFile = null;
		ArrayList dbDescriptorFiles = new ArrayList();
		ArrayList connections = new ArrayList();
		DBDescriptorManager dbm = DBDescriptorManager.getSingleton();
		Iterator iterator;
		try {
			iterator = dbm.getDBDescriptorIterator();
			while(iterator.hasNext())
			{
				Object descriptor = iterator.next();				
				dbDescriptors.add(descriptor);
				String connName = dbm.getConnectionName(descriptor);
				connections.add(connName);				
				String aDBDFile = dbm.getDBDescriptorPath();
				// Source descriptor files are addressed with the platform separator: descriptor
				// path + separator + connection name + ".xml".
				aDBDFile += File.separator + connName + ".xml";
				dbDescriptorFiles.add(aDBDFile);
			}
			
			// DBServerList.lst holds one connection name per line, each followed by "\n"; with no
			// connections it is written empty.
			connListFile = new File(exportDir + File.separator + "DBServerList.lst");
			StringBuffer sbuf = new StringBuffer();
			if(connections.size() > 0){
				Iterator iter = connections.iterator();
				while(iter.hasNext()){
					sbuf = sbuf.append(iter.next());
					sbuf.append("\n");
				}
			}				  

			com.ibm.datatools.routines.core.util.Utility.writeFile(sbuf.toString(), connListFile);
			
			// Passing two arrays built in the same loop keeps each name at the same index as its
			// descriptor file.
			copyDBDescriptors(connections.toArray(), dbDescriptorFiles.toArray());
		} catch (Exception excp) {
			System.err.println(NLS.bind(ExportPluginMessages.EXPORT_DBDESCRIPTOR_ACCESSFAILED, new String[] { excp.getMessage() }));
			excp.getStackTrace();
		}
		
	}
	
	
	/**
	 * connNames and dbdFiles are parallel arrays. Each descriptor becomes exportDir +
	 * "DBDescriptors" + separator + name + ".xml". A failed copy is reported and the remaining descriptors
	 * are still copied.
	 */
	private void copyDBDescriptors(Object[] connNames, Object[] dbdFiles){
				
		String copyTo = this.exportDir + "DBDescriptors";
		// The folder is created through ExportUtility with generatedFiles, which receives the
		// path.
		ExportUtility.createFolder(generatedFiles, copyTo);
		
		String dbdFileName = null;
		
		for(int k = 0; k < dbdFiles.length; k++){
			try {
				String connName = (String)connNames[k];
				dbdFileName = (String)dbdFiles[k];
				String copyToDbd = copyTo + File.separator + connName + ".xml";
				ExportUtility.copy(generatedFiles, dbdFileName, copyToDbd);
			} catch (Exception excp) {
				System.err.println(NLS.bind(ExportPluginMessages.EXPORT_DBDESCRIPTOR_COPYFAILED, new String[] { dbdFileName, excp.getMessage() }));
				excp.getStackTrace();
			}
		} 
	}
	
	/**
	 * This method gets the source for the given routine and returns a boolean 
	 * value indicating whether the source was able to be generated
	 */
	private boolean hasSource(Routine routine, OperationCommand outItem, boolean showOutputViewMsgs){
		boolean bHasSource;
		
		// A cached answer, true or false, is returned without another lookup.
		if (hasSource.containsKey(routine))
			bHasSource = ((Boolean) hasSource.get(routine)).booleanValue();
		else {
			// If the source does not need to be generated, don't show any progress indicator
			if (com.ibm.datatools.routines.core.util.Utility.needToGetSource(routine)){
				// The output item is marked running only when a source lookup actually happens.
				ResultsViewAPI.getInstance().updateStatus(outItem, OperationCommand.STATUS_RUNNING);
				bHasSource = handler.getSource(routine, outItem, showOutputViewMsgs);
			}else
				bHasSource = true;
			// A false result is cached as well, so a failed lookup is not retried for the same
			// routine.
			hasSource.put(routine, new Boolean(bHasSource));
		}

		return bHasSource;
	}
	
	private void copyFiles(){
		//The general list of local files required to kick off the ant deploy
		//varies with OS 
		
		Iterator itRoutines = routines.iterator();
		if(itRoutines.hasNext()){
			Routine r = (Routine)itRoutines.next();
			
			// The version is read again from the first routine's profile instead of using
			// dbNameVersion.
			IConnectionProfile prof = ProjectHelper.getConnectionProfile(ProjectHelper.getProject(r));
			
			DB2Version db2Version = DB2Version.getSharedInstance(prof);
			
			// tempFolder is concatenated without a separator, so it is expected to end with one;
			// all jars land in its jar subfolder.
			String copyTo = tempFolder + "jar" + File.separator;
			if(hasLanguagePlugins){
				ExportUtility.createFolder(generatedFiles, copyTo + "com.ibm.datatools.routines.dbservices.nl1" + File.separator);
				ExportUtility.createFolder(generatedFiles, copyTo + "com.ibm.datatools.db2.routines.deploy.nl1" + File.separator);
			}
			ExportUtility.createFolder(generatedFiles, copyTo);
			
			// The database definition for the current version is copied to the tempFolder root
			// under its normalized name, separately from the per-row definition jars below.
			String databaseType = db2Version.normalizeDatabaseDefinitionName();
			ExportUtility.copy(generatedFiles, ExportUtility.getDatabaseDefFullPath(databaseType), tempFolder + databaseType);
			String dbDefs[][] = com.ibm.datatools.common.util.Utility.getDatabaseDefinitionLocations();
			for(int d=0; d < dbDefs.length; d++){
				ExportUtility.copy(generatedFiles, ExportUtility.getDatabaseDefBundlePath(dbDefs[d]), copyTo + dbDefs[d][0]+".jar");
			}
			
			// As in the classpath, the SWT jar is chosen by the operating system running this
			// export.
			if (System.getProperty("os.name").indexOf("Win") > -1)
				ExportUtility.copy(generatedFiles, ExportUtility.getSWTWin32JarFullPath(), copyTo + "org.eclipse.swt.win32.win32.x86.jar");
			else
				ExportUtility.copy(generatedFiles, ExportUtility.getSWTLinuxJarFullPath(), copyTo + "org.eclipse.swt.gtk.linux.x86.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getProjectDevJarFullPath(), copyTo + "com.ibm.datatools.project.dev.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getProjectDevRoutinesJarFullPath(), copyTo + "com.ibm.datatools.project.dev.routines.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getAntJarFullPath(), copyTo + "ant.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getAntLauncherJarFullPath(), copyTo + "ant-launcher.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getAntTaskJarFullPath()														,copyTo + "com.ibm.datatools.db2.routines.deploy.java.jar");
			
			if(hasLanguagePlugins)
				ExportUtility.copy(generatedFiles, ExportUtility.getAntTaskNL1JarFullPath(), copyTo + "com.ibm.datatools.db2.routines.deploy.nl1" + File.separator + "com.ibm.datatools.db2.routines.deploy.nl1.jar");

			ExportUtility.copy(generatedFiles, ExportUtility.getDeployJarFullPath(), copyTo + "com.ibm.datatools.db2.routines.deploy.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsCommonJarFullPath(), copyTo + "com.ibm.datatools.common.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsCommonUIJarFullPath(), copyTo + "com.ibm.datatools.common.ui.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsCoreJarFullPath(), copyTo + "com.ibm.datatools.core.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getDBServicesJarFullPath(), copyTo + "com.ibm.datatools.routines.dbservices.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getDBServicesLUWJarFullPath(), copyTo + "com.ibm.datatools.routines.dbservices.luw.jar");			
			
			// These branches match those in createJarStringForFileSystem, so each jar on the
			// generated classpath has a copy.
			if(db2Version.isUNO()){
				ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsLUWFullPath(), copyTo + "com.ibm.datatools.db2.luw.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getDBServicesJavaJarFullPath(), copyTo + "com.ibm.datatools.routines.dbservices.java.jar");
			}else if(db2Version.isDB390()){
				ExportUtility.copy(generatedFiles, ExportUtility.getDBServicesZSeriesJarFullPath(), copyTo + "com.ibm.datatools.routines.dbservices.zseries.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getDBServicesZSeriesV9JarFullPath(), copyTo + "com.ibm.datatools.routines.dbservices.zseries.v9.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsZSeriesFullPath(), copyTo + "com.ibm.datatools.db2.zseries.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsDB2FullPath(), copyTo + "datatools.db2.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getDBServicesJavaJarFullPath(), copyTo + "com.ibm.datatools.routines.dbservices.java.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getRoutinesVisitorsFullPath(), copyTo + "com.ibm.datatools.routines.visitors.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getLPGFullPath(), copyTo + "net.sourceforge.lpg.lpgjavaruntime.jar");
			}else if(db2Version.isDB400()){
				ExportUtility.copy(generatedFiles, ExportUtility.getDBServicesISeriesJarFullPath(), copyTo + "com.ibm.datatools.routines.dbservices.iseries.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getDBServicesISeriesV5R4JarFullPath(), copyTo + "com.ibm.datatools.routines.dbservices.iseries.v5r4.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsISeriesFullPath(), copyTo + "com.ibm.datatools.db2.iseries.jar");
			}else if(db2Version.isIBMCloudscape() || db2Version.isDerby()){
				ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsCloudscapeFullPath(), copyTo + "com.ibm.datatools.db2.cloudscape.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsDerbyFullPath(), copyTo + "derby.jar");
			}
			
			if(hasLanguagePlugins)
				ExportUtility.copy(generatedFiles, ExportUtility.getDBServicesNL1JarFullPath(), copyTo + "com.ibm.datatools.routines.dbservices.nl1" + File.separator + "com.ibm.datatools.routines.dbservices.nl1.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getExternalServicesJarFullPath(), copyTo + "com.ibm.datatools.externalservices.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getCommonJarFullPath(), copyTo + "org.eclipse.emf.common.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getDatabeanJarFullPath(), copyTo + "com.ibm.db.jar");			
			ExportUtility.copy(generatedFiles, ExportUtility.getSQLJCoreJarFullPath(), copyTo + "com.ibm.datatools.sqlj.core.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getRoutinesCoreJarFullPath(), copyTo + "com.ibm.datatools.routines.core.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getRoutinesCoreJavaJarFullPath(), copyTo + "com.ibm.datatools.routines.core.java.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getConnectivityJarFullPath(), copyTo + "org.eclipse.datatools.connectivity.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getSQMCoreJarFullPath(), copyTo + "org.eclipse.datatools.connectivity.sqm.core.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getEcoreJarFullPath(), copyTo + "org.eclipse.emf.ecore.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getEcoreXmiJarFullPath(), copyTo + "org.eclipse.emf.ecore.xmi.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getResourcesJarFullPath(), copyTo + "org.eclipse.core.resources.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getRuntimeJarFullPath(), copyTo + "org.eclipse.core.runtime.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getEquinoxCommonJarFullPath(), copyTo + "org.eclipse.equinox.common.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getEquinoxRegistryJarFullPath(), copyTo + "org.eclipse.equinox.registry.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getCoreJobsJarFullPath(), copyTo + "org.eclipse.core.jobs.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getModelsSQLJarFullPath(), copyTo + "org.eclipse.datatools.modelbase.sql.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getModelsDBDefJarFullPath(), copyTo + "org.eclipse.datatools.modelbase.dbdefinition.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getModelsDB2JarFullPath(), copyTo + "com.ibm.db.models.db2.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getModelsRoutineExtensionsJarFullPath(), copyTo + "com.ibm.db.models.db2.routine.extensions.jar");
			
			ExportUtility.copy(generatedFiles, ExportUtility.getOSGIJarFullPath(), copyTo + "org.eclipse.osgi.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getJFaceJarFullPath(), copyTo + "org.eclipse.jface.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getJFaceTextJarFullPath(), copyTo + "org.eclipse.jface.text.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getEclipseTextJarFullPath(), copyTo + "org.eclipse.text.jar");
			ExportUtility.copy(generatedFiles, ExportUtility.getDatatoolsIcuFullPath(), copyTo + "com.ibm.icu.jar");
			
			//Parser jars for non-native SQL routines on DB2/390
			if(isSQL && db2Version.isDB390() && !(com.ibm.datatools.routines.core.util.Utility.isNativeSQLSP(r,prof) )){
				ExportUtility.copy(generatedFiles, ExportUtility.getLPG2JarFullPath(), copyTo + "com.ibm.db.parsers.lpgruntime.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getLexerJarFullPath(), copyTo + "com.ibm.db.parsers.sql.db2.common.lexer.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getParserCommonTextJarFullPath(), copyTo + "com.ibm.db.parsers.sql.db2.common.jar");
				ExportUtility.copy(generatedFiles, ExportUtility.getParserZOSJarFullPath(), copyTo + "com.ibm.db.parsers.sql.db2.zseries.jar");
			}
			
			// The two external-services native libraries are copied to the tempFolder root: .dll
			// files on Windows, lib*.so otherwise.
			if(com.ibm.datatools.routines.core.util.Utility.isWindows()){
				ExportUtility.copy(generatedFiles, ExportUtility.getFragmentLocation(ExternalServicesPlugin.getDefault().getBundle()) + "extsvcdbutil.dll", tempFolder + "extsvcdbutil.dll");
				ExportUtility.copy(generatedFiles, ExportUtility.getFragmentLocation(ExternalServicesPlugin.getDefault().getBundle()) + "extsvcosutil.dll", tempFolder + "extsvcosutil.dll");
			}
			else{
			   ExportUtility.copy(generatedFiles, ExportUtility.getFragmentLocation(ExternalServicesPlugin.getDefault().getBundle()) + "libextsvcdbutil.so", tempFolder + "libextsvcdbutil.so");
			   ExportUtility.copy(generatedFiles, ExportUtility.getFragmentLocation(ExternalServicesPlugin.getDefault().getBundle()) + "libextsvcosutil.so", tempFolder + "libextsvcosutil.so");
		   }
		
			// Derived from the first routine only: implicit schema or no schema gives JavaSource,
			// while schema ADMIN gives JavaSource + separator + ADMIN.
			String subfolder = "";
			
			if(!isSQL){
				if((r instanceof DB2Routine && ((DB2Routine)r).isImplicitSchema()) ||
					r.getSchema() == null)
					subfolder = "JavaSource";
				else
					subfolder = "JavaSource" + File.separator + r.getSchema().getName();
			}

			Object[] obj = routines.toArray();
			for(int i = 0; i < routines.size(); i++){
				r = (Routine)obj[i];
				// A null output item is passed and messages are shown; a routine without source
				// gets neither its model file nor its source file copied.
				if(hasSource(r, null, true)){	
					// The routine's model file keeps its resource file name and goes to the
					// tempFolder root.
					ExportUtility.copy(generatedFiles, com.ibm.datatools.routines.core.util.Utility.getRoutineProjectLocation(r) + File.separator + 
						r.eResource().getURI().lastSegment(), tempFolder + r.eResource().getURI().lastSegment());
					if(!ExportUtility.isLanguageSQL(r)){
						DB2Source rs = (DB2Source)r.getSource();	
						// The directory part of the source file name is recreated under
						// tempFolder; for "pkg" + separator + "Proc.java" that is tempFolder +
						// "pkg", and it is added to generatedFolders only when createFolder
						// returns true.
						if(ExportUtility.createFolder(generatedFiles, tempFolder + rs.getFileName().substring(0, rs.getFileName().lastIndexOf(File.separator)))){
							generatedFolders.add(tempFolder + rs.getFileName().substring(0, rs.getFileName().lastIndexOf(File.separator)));
						}
						ExportUtility.copy(generatedFiles, com.ibm.datatools.routines.core.util.Utility.getRoutineProjectLocation(r) + File.separator + rs.getFileName(), tempFolder + rs.getFileName());
					}
				}   
			}
			
			if(!isSQL){
				// The folder may be JavaSource plus a schema name, but generatedFolders records
				// only the JavaSource root.
				ExportUtility.createFolder(generatedFiles, tempFolder + subfolder);			
				generatedFolders.add(tempFolder + "JavaSource");
			}
						
			// The connection info is taken from the first routine's project and matches the
			// srcConInfo attribute of the createsp element.
			ExportUtility.copy(generatedFiles, com.ibm.datatools.routines.core.util.Utility.getRoutineProjectLocation((DB2Routine)obj[0])  + File.separator + ".srcConInfo", tempFolder + ".srcConInfo");
					
			// The default .options file is copied first, so the copy below can replace it when
			// traceoptionsfile is set.
			ExportUtility.copy(generatedFiles, ExportUtility.getPathName("com.ibm.datatools.db2.routines.export") + ".options", tempFolder + ".options");

			// The launcher script follows the exporting machine's OS: ant.bat on Windows, ant.pl
			// elsewhere.
			if (com.ibm.datatools.routines.core.util.Utility.isWindows()){
				ExportUtility.copy(generatedFiles, ExportUtility.getPathName("com.ibm.datatools.db2.routines.export") + "ant.bat", tempFolder + "ant.bat");
			} else {
				ExportUtility.copy(generatedFiles, ExportUtility.getPathName("com.ibm.datatools.db2.routines.export") + "ant.pl", tempFolder + "ant.pl");
			}
			
			if(traceoptionsfile != null && !traceoptionsfile.trim().equals(""))
				ExportUtility.copy(generatedFiles, traceoptionsfile, tempFolder + ".options");
		}
	}
	
	
	/**
	 * Casts the first routine to DB2Routine and stores its profile's shared DB2Version; an empty
	 * collection leaves dbNameVersion null.
	 */
	private void setDB2Version(Collection routines){
		Iterator iterator = routines.iterator();
		if(iterator.hasNext()){
			DB2Routine aRtn = (DB2Routine)iterator.next();
			IConnectionProfile profile = ProjectHelper.getConnectionProfile(ProjectHelper.getProject(aRtn));
			dbNameVersion = DB2Version.getSharedInstance(profile);
		}
	}
	
	/**
	 * No lazy lookup: callers get null unless setDB2Version already found a routine.
	 */
	private DB2Version getDB2Version(){
		return dbNameVersion;
	}
}
