package com.ibm.datatools.db2.routines.export.util;

import com.ibm.datatools.common.util.DB2Version;
import com.ibm.datatools.common.util.Utility;
import com.ibm.datatools.db2.routines.export.ExportPlugin;
import com.ibm.datatools.db2.routines.export.ExportPluginMessages;
import com.ibm.datatools.project.dev.util.ProjectHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * The ExportUtility supports the export of a routine, comprising various utility methods and constants.
 */
public class ExportUtility {
    
    // Constants
    public static final String ANT_ID = "org.apache.ant"; //$NON-NLS-1$
    /**
     * Bundle ids. Each pairs with a *_JARNAME below, which getJarLibraryPath looks for as a suffix
     * of that bundle's Bundle-ClassPath entries.
     */
    public static final String DATATOOLS_COMMON_ID = "com.ibm.datatools.common"; //$NON-NLS-1$
    public static final String DATATOOLS_COMMON_UI_ID = "com.ibm.datatools.common.ui"; //$NON-NLS-1$
    public static final String DATATOOLS_CORE_ID = "com.ibm.datatools.core"; //$NON-NLS-1$
    public static final String DBSERVICES_ID = "com.ibm.datatools.routines.dbservices"; //$NON-NLS-1$ 
    public static final String DBSERVICES_JAVA_ID = "com.ibm.datatools.routines.dbservices.java"; //$NON-NLS-1$ 
    public static final String DBSERVICES_LUW_ID = "com.ibm.datatools.routines.dbservices.luw"; //$NON-NLS-1$ 
    public static final String DBSERVICES_LUW_JAVA_ID = "com.ibm.datatools.routines.dbservices.luw.java"; //$NON-NLS-1$ 
    public static final String DBSERVICES_ISERIES_ID = "com.ibm.datatools.routines.dbservices.iseries"; //$NON-NLS-1$	
    public static final String DBSERVICES_ISERIES_JAVA_ID = "com.ibm.datatools.routines.dbservices.iseries.java"; //$NON-NLS-1$	
    public static final String DBSERVICES_ISERIES_V5R4_ID = "com.ibm.datatools.routines.dbservices.iseries.v5r4"; //$NON-NLS-1$	
    public static final String DBSERVICES_ZSERIES_ID = "com.ibm.datatools.routines.dbservices.zseries"; //$NON-NLS-1$
    public static final String DBSERVICES_ZSERIES_JAVA_ID = "com.ibm.datatools.routines.dbservices.zseries.java"; //$NON-NLS-1$
    public static final String DBSERVICES_ZSERIES_V9_ID = "com.ibm.datatools.routines.dbservices.zseries.v9"; //$NON-NLS-1$
    public static final String DBSERVICES_NL1_ID = "com.ibm.datatools.routines.dbservices.nl1"; //$NON-NLS-1$ 
    public static final String EXTERNALSERVICES_ID = "com.ibm.datatools.externalservices"; //$NON-NLS-1$
    public static final String ROUTINESCORE_ID = "com.ibm.datatools.routines.core"; //$NON-NLS-1$ 	
    public static final String ROUTINESCORE_JAVA_ID = "com.ibm.datatools.routines.core.java"; //$NON-NLS-1$ 	
    public static final String SQLJCORE_ID = "com.ibm.datatools.sqlj.core"; //$NON-NLS-1$
    public static final String CONNECTIVITY_ID = "org.eclipse.datatools.connectivity"; //$NON-NLS-1$
    public static final String SQMCORE_ID = "org.eclipse.datatools.connectivity.sqm.core"; //$NON-NLS-1$
    public static final String MODELS_SQL_ID = "org.eclipse.datatools.modelbase.sql"; //$NON-NLS-1$
    public static final String MODELS_DBDEF_ID = "org.eclipse.datatools.modelbase.dbdefinition"; //$NON-NLS-1$
    public static final String MODELS_DB2_ID = "com.ibm.db.models.db2"; //$NON-NLS-1$
    public static final String MODELS_ROUTINE_EXTENSIONS_ID = "com.ibm.db.models.db2.routine.extensions"; //$NON-NLS-1$   
    public static final String ECOREXMI_ID = "org.eclipse.emf.ecore.xmi"; //$NON-NLS-1$ 
    public static final String ECORE_ID = "org.eclipse.emf.ecore"; //$NON-NLS-1$ 
    public static final String COMMON_ID = "org.eclipse.emf.common"; //$NON-NLS-1$ 
    public static final String ECORE_SDO_ID = "org.eclipse.emf.ecore.sdo"; //$NON-NLS-1$ 
    public static final String COMMONJ_SDO_ID = "org.eclipse.emf.commonj.sdo"; //$NON-NLS-1$
    public static final String RESOURCES_ID = "org.eclipse.core.resources"; //$NON-NLS-1$ 
    public static final String RUNTIME_ID = "org.eclipse.core.runtime"; //$NON-NLS-1$ 
    public static final String EQUINOXCOMMON_ID = "org.eclipse.equinox.common"; //$NON-NLS-1$ 
    public static final String EQUINOXREGISTRY_ID = "org.eclipse.equinox.registry"; //$NON-NLS-1$
    public static final String COREJOBS_ID = "org.eclipse.core.jobs"; //$NON-NLS-1$
    public static final String ANTTASK_ID = "com.ibm.datatools.db2.routines.deploy.java"; //$NON-NLS-1$
    public static final String ANTTASK_NL1_ID = "com.ibm.datatools.db2.routines.deploy.nl1"; //$NON-NLS-1$ 
    public static final String DEPLOY_ID = "com.ibm.datatools.db2.routines.deploy"; //$NON-NLS-1$ 
    public static final String OSGI_ID = "org.eclipse.osgi"; //$NON-NLS-1$ 
    public static final String JFACE_ID = "org.eclipse.jface"; //$NON-NLS-1$ 
    public static final String JFACETEXT_ID = "org.eclipse.jface.text"; //$NON-NLS-1$ 
    public static final String ECLIPSETEXT_ID = "org.eclipse.text"; //$NON-NLS-1$ 
    public static final String LPG2_ID = "com.ibm.db.parsers.lpgruntime"; //$NON-NLS-1$ 
    public static final String LEXER_ID = "com.ibm.db.parsers.sql.db2.common.lexer"; //$NON-NLS-1$ 
    public static final String PARSERCOMMON_ID = "com.ibm.db.parsers.sql.db2.common"; //$NON-NLS-1$ 
    public static final String PARSERZOS_ID = "com.ibm.db.parsers.sql.db2.zseries"; //$NON-NLS-1$ 
    public static final String DATATOOLS_DB2_ID = "com.ibm.datatools.db2"; //$NON-NLS-1$ 
    public static final String DATATOOLS_LUW_ID = "com.ibm.datatools.db2.luw"; //$NON-NLS-1$ 
    public static final String DATATOOLS_ZSERIES_ID = "com.ibm.datatools.db2.zseries"; //$NON-NLS-1$ 
    public static final String DATATOOLS_ISERIES_ID = "com.ibm.datatools.db2.iseries"; //$NON-NLS-1$ 
    public static final String DATATOOLS_CLOUDSCAPE_ID = "com.ibm.datatools.db2.cloudscape"; //$NON-NLS-1$ 
    public static final String DATATOOLS_CLOUDSCAPE_DRIVER_ID = "com.ibm.datatools.db2.cloudscape.driver"; //$NON-NLS-1$ 
    public static final String APACHE_DERBY_ID = "org.apache.derby.core"; //$NON-NLS-1$
    public static final String EXPORT_ID = "com.ibm.datatools.db2.routines.export"; //$NON-NLS-1$ 
    public static final String SWTWIN32_ID = "org.eclipse.swt.win32.win32.x86"; //$NON-NLS-1$ 
    public static final String SWTLINUX_ID = "org.eclipse.swt.gtk.linux.x86"; //$NON-NLS-1$ 
    public static final String PROJECTDEV_ID = "com.ibm.datatools.project.dev"; //$NON-NLS-1$ 
    public static final String PROJECTDEV_ROUTINES_ID = "com.ibm.datatools.project.dev.routines"; //$NON-NLS-1$ 
    public static final String ROUTINES_PARSER_ISERIES_ID = "com.ibm.db.parsers.sql.routines.db2.iseries"; //$NON-NLS-1$	
    public static final String ROUTINES_PARSER_LUW_ID = "com.ibm.db.parsers.sql.routines.db2.luw"; //$NON-NLS-1$ 
    public static final String ROUTINES_VISITORS_ID = "com.ibm.datatools.routines.visitors"; //$NON-NLS-1$ 
    public static final String LPG_PLUGIN_ID = "net.sourceforge.lpg.lpgjavaruntime"; //$NON-NLS-1$ 
    public static final String ICU_ID = "com.ibm.icu"; //$NON-NLS-1$
    public static final String JDT_PLUGIN_ID = "org.eclipse.jdt.core"; //$NON-NLS-1$
    public static final String JDT_UI_PLUGIN_ID = "org.eclipse.jdt.ui"; //$NON-NLS-1$
    public static final String EXPORT_DLL_ID = "com.ibm.datatools.externalservices.win32"; //$NON-NLS-1$ 
    public static final String DATABEANS_PLUGIN_ID = "com.ibm.db"; //$NON-NLS-1$ 	
    /**
     * If no class-path entry ends with the jar name, the name is used only in the copy-failed
     * message. The jar is then named from the bundle's symbolic name and version instead.
     */
    public static final String ANT_JARNAME = "ant.jar"; //$NON-NLS-1$ 
    public static final String ANT_LAUNCHER_JARNAME = "ant-launcher.jar"; //$NON-NLS-1$ 
    public static final String DATATOOLS_COMMON_JARNAME = "com.ibm.datatools.common.jar"; //$NON-NLS-1$ 
    public static final String DATATOOLS_CORE_JARNAME = "com.ibm.datatools.core.jar"; //$NON-NLS-1$ 
    public static final String DATATOOLS_COMMON_UI_JARNAME = "com.ibm.datatools.common.ui.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_JARNAME = "com.ibm.datatools.routines.dbservices.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_JAVA_JARNAME = "com.ibm.datatools.routines.dbservices.java.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_LUW_JARNAME = "com.ibm.datatools.routines.dbservices.luw.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_LUW_JAVA_JARNAME = "com.ibm.datatools.routines.dbservices.luw.java.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_ISERIES_JARNAME = "com.ibm.datatools.routines.dbservices.iseries.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_ISERIES_JAVA_JARNAME = "com.ibm.datatools.routines.dbservices.iseries.java.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_ISERIES_V5R4_JARNAME = "com.ibm.datatools.routines.dbservices.iseries.v5r4.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_ZSERIES_JARNAME = "com.ibm.datatools.routines.dbservices.zseries.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_ZSERIES_JAVA_JARNAME = "com.ibm.datatools.routines.dbservices.zseries.java.jar"; //$NON-NLS-1$ 
    public static final String DBSERVICES_ZSERIES_V9_JARNAME = "com.ibm.datatools.routines.dbservices.zseries.v9.jar"; //$NON-NLS-1$
    public static final String DBSERVICES_NL1_JARNAME = "com.ibm.datatools.routines.dbservices.nl1.jar"; //$NON-NLS-1$ 
    public static final String EXTERNALSERVICES_JARNAME = "com.ibm.datatools.externalservices.jar"; //$NON-NLS-1$ 	
    public static final String ROUTINESCORE_JARNAME = "com.ibm.datatools.routines.core.jar"; //$NON-NLS-1$ 	
    public static final String ROUTINESCORE_JAVA_JARNAME = "com.ibm.datatools.routines.core.java.jar"; //$NON-NLS-1$
    public static final String CONNECTIVITY_JARNAME = "org.eclipse.datatools.connectivity.jar"; //$NON-NLS-1$ 
    public static final String SQMCORE_JARNAME = "org.eclipse.datatools.connectivity.sqm.core.jar"; //$NON-NLS-1$ 
    public static final String MODELS_SQL_JARNAME = "org.eclipse.datatools.modelbase.sql.jar"; //$NON-NLS-1$
    public static final String MODELS_DBDEF_JARNAME = "org.eclipse.datatools.modelbase.dbdefinition.jar"; //$NON-NLS-1$
    public static final String MODELS_DB2_JARNAME = "com.ibm.db.models.db2.jar"; //$NON-NLS-1$
    public static final String MODELS_ROUTINE_EXTENSIONS_JARNAME = "com.ibm.db.models.db2.routine.extensions.jar"; //$NON-NLS-1$
    public static final String ECOREXMI_JARNAME = "org.eclipse.emf.ecore.xmi.jar"; //$NON-NLS-1$ 
    public static final String ECORE_JARNAME = "org.eclipse.emf.ecore.jar"; //$NON-NLS-1$ 
    public static final String COMMON_JARNAME = "org.eclipse.emf.common.jar"; //$NON-NLS-1$ 
    public static final String RESOURCES_JARNAME = "org.eclipse.core.resources.jar"; //$NON-NLS-1$ 
    public static final String RUNTIME_JARNAME = "org.eclipse.core.runtime.jar"; //$NON-NLS-1$ 
    public static final String EQUINOXCOMMON_JARNAME = "org.eclipse.equinox.common.jar"; //$NON-NLS-1$ 	
    public static final String EQUINOXREGISTRY_JARNAME = "org.eclipse.equinox.registry.jar"; //$NON-NLS-1$ 	
    public static final String COREJOBS_JARNAME = "org.eclipse.core.jobs.jar"; //$NON-NLS-1$ 	
    public static final String DATABEAN_JARNAME = "com.ibm.db.jar"; //$NON-NLS-1$ 
    public static final String PROJECTDEV_JARNAME = "com.ibm.datatools.project.dev.jar"; //$NON-NLS-1$ 
    public static final String PROJECTDEV_ROUTINES_JARNAME = "com.ibm.datatools.project.dev.routines.jar"; //$NON-NLS-1$ 
    public static final String SQLJCORE_JARNAME = "com.ibm.datatools.sqlj.core.jar"; //$NON-NLS-1$
    public static final String ANTTASK_JARNAME = "com.ibm.datatools.db2.routines.deploy.java.jar"; //$NON-NLS-1$
    public static final String ANTTASK_NL1_JARNAME = "com.ibm.datatools.db2.routines.deploy.nl1.jar"; //$NON-NLS-1$ 
    public static final String DEPLOY_JARNAME = "com.ibm.datatools.db2.routines.deploy.jar"; //$NON-NLS-1$ 
    public static final String OSGI_JARNAME = "org.eclipse.osgi.jar"; //$NON-NLS-1$ 
    public static final String JFACE_JARNAME = "org.eclipse.jface.jar"; //$NON-NLS-1$
    public static final String JFACETEXT_JARNAME = "org.eclipse.jface.text.jar"; //$NON-NLS-1$
    public static final String ECLIPSETEXT_JARNAME = "org.eclipse.text.jar"; //$NON-NLS-1$
    public static final String LPG2_JARNAME = "com.ibm.db.parsers.lpgruntime.jar"; //$NON-NLS-1$ 
    public static final String LEXER_JARNAME = "com.ibm.db.parsers.sql.db2.common.lexer.jar"; //$NON-NLS-1$ 
    public static final String PARSERCOMMON_JARNAME = "com.ibm.db.parsers.sql.db2.common.jar"; //$NON-NLS-1$ 
    public static final String PARSERZOS_JARNAME = "com.ibm.db.parsers.sql.db2.zseries.jar"; //$NON-NLS-1$ 
    public static final String DATATOOLS_DB2_JARNAME = "datatools.db2.jar"; //$NON-NLS-1$ 
    public static final String DATATOOLS_LUW_JARNAME = "com.ibm.datatools.db2.luw.jar"; //$NON-NLS-1$ 
    public static final String DATATOOLS_ZSERIES_JARNAME = "com.ibm.datatools.db2.zseries.jar"; //$NON-NLS-1$ 
    public static final String DATATOOLS_ISERIES_JARNAME = "com.ibm.datatools.db2.iseries.jar"; //$NON-NLS-1$ 
    public static final String DATATOOLS_CLOUDSCAPE_JARNAME = "com.ibm.datatools.db2.cloudscape.jar"; //$NON-NLS-1$ 
    public static final String DATATOOLS_DERBY_JARNAME = "derby.jar"; //$NON-NLS-1$
    public static final String SWTWIN32_JARNAME = "org.eclipse.swt.win32.win32.x86.jar"; //$NON-NLS-1$ 
    public static final String SWTLINUX_JARNAME = "org.eclipse.swt.gtk.linux.x86.jar"; //$NON-NLS-1$
    public static final String EXPORT_ANT_BATNAME = "ant.bat"; //$NON-NLS-1$ 	
    public static final String EXPORT_EXTSVCDBUTIL_DLLNAME = "extsvcdbutil.dll"; //$NON-NLS-1$ 	
    public static final String EXPORT_EXTSVCOSUTIL_DLLNAME = "extsvcosutil.dll"; //$NON-NLS-1$ 
    public static final String EXPORT_ANT_BATNAME_LINUX = "ant.pl"; //$NON-NLS-1$ 	
    public static final String EXPORT_TRACE_OPTIONS = ".options"; //$NON-NLS-1$
    public static final String ROUTINES_PARSER_ISERIES_JARNAME = "com.ibm.db.parsers.sql.routines.db2.iseries.jar"; //$NON-NLS-1$	
    public static final String ROUTINES_PARSER_LUW_JARNAME = "com.ibm.db.parsers.sql.routines.db2.luw.jar"; //$NON-NLS-1$	
    public static final String ROUTINES_VISITORS_JARNAME = "com.ibm.datatools.routines.visitors.jar"; //$NON-NLS-1$
    public static final String LPG_JARNAME = "net.sourceforge.lpg.lpgjavaruntime.jar"; //$NON-NLS-1$
    public static final String ICU_JARNAME = "com.ibm.icu.jar"; //$NON-NLS-1$
    public static final String JDT_JARNAME = "jdtcore.jar"; //$NON-NLS-1$  
    public static final String JDT_UI_JARNAME = " org.eclipse.jdt.ui.jar"; //$NON-NLS-1$
    public static final String PLUGINSDIR = "plugins"; //$NON-NLS-1$
    
    /**
     * Get the full path to the LPG jar library, if it exists.
     * @return Full path to the LPG jar library, possibly null if file is missing.
     */
    public static String getLPGFullPath() {
	    // Each getter returns whatever getJarLibraryPath returns, including null when the bundle
	    // is not installed.
	    return getJarLibraryPath(LPG_PLUGIN_ID, LPG_JARNAME);
	}
    
    /**
     * Get the full path to the routines parser jar library for iSeries, if it exists.
     * @return Full path to the routines parser jar library for iSeries, possibly null if file is missing.
     */
    public static String getRoutinesParserISeriesFullPath() {
	    return getJarLibraryPath(ROUTINES_PARSER_ISERIES_ID, ROUTINES_PARSER_ISERIES_JARNAME);
	}
    
    /**
     * Get the full path to the routines parser jar library for LUW, if it exists.
     * @return Full path to the routines parser jar library for LUW, possibly null if file is missing.
     */
    public static String getRoutinesParserLUWFullPath() {
	    return getJarLibraryPath(ROUTINES_PARSER_LUW_ID, ROUTINES_PARSER_LUW_JARNAME);
	}
    
	/**
	 * Get the full path to the routines visitors jar library, if it exists.
	 * @return Full path to the routines visitors jar library, possibly null if file is
	 *         missing.
	 */
	public static String getRoutinesVisitorsFullPath() {
		return getJarLibraryPath(ROUTINES_VISITORS_ID,
				ROUTINES_VISITORS_JARNAME);
	}
	
    /**
     * Get actual path to a bundle that contains a database definition XMI file.
     * See getDatabaseDefFullPath for details.
     * @param dbDef
     *            The bundle id and path of the XMI file to find.
     * @return The full name of the bundle containing the database definition,
     *         e.g., '/foo/x.y.z.jar', or the path of the XMI file itself if it
     *         is not packed in a bundle archive.
     */
    public static String getDatabaseDefBundlePath(String[] dbDef) {
        String path = getXMIPath(dbDef);
        // '!' separates the archive from the entry inside it, e.g. "/p/x.jar!/data/f.xmi" gives
        // "/p/x.jar". An empty path from getXMIPath is returned as is.
        int bang = path.indexOf('!');
        if (bang > -1) {
            // We have a bundle containing a folder containing the desired file.
            // Return the path to the bundle.
            return path.substring(0, bang);
        }
        // The desired DB definition was not packed in a bundle that contains a sub-folder.
        // Return the fully qualified path to the database definition.
        return path;
    }
    
    /**
     * Determines the actual path of the database definition file.
     * The known database definition locations are searched for the first
     * one whose file name ends with the given name.
     * @param dbDef
     *      The string name of the database definition, for example, 'db2_luw_10_1_100'.
     * @return
     *      The resolved path of the first matching database definition, which may point
     *      into a .jar file, e.g., '/3fc12a.jar!/db2_10/data/db2_luw_10_1_100'.
     *      Null is returned if no definition matches.
     */
    public static String getDatabaseDefFullPath(String dbDef) {
        String path = null;
        String[][] dbDefs = Utility.getDatabaseDefinitionLocations();
        for (int d = 0; d < dbDefs.length; d++) {
            // Each location is {bundle id, path within the bundle}. The given name is matched as a
            // suffix of the path.
            if (dbDefs[d][1].endsWith(dbDef)) {
                path = getXMIPath(dbDefs[d]);
            }
            else
                continue;
            // getXMIPath returns "" rather than null when it cannot resolve, so the first matching
            // location ends the search whatever it resolved to.
            if (path != null) {
            	return path;
            }
        }
        // Reached only when no location matched, with path still null.
        return path;
    }

    /**
     * @return Full path to the Win32 version of the SWT jar library, possibly null if file is missing.
     */
    public static String getSWTWin32JarFullPath() {
    	return getJarLibraryPath(SWTWIN32_ID, SWTWIN32_JARNAME);
    }
    
    /**
     * @return Full path to the Linux GTK version of the SWT jar library, possibly null if file is missing.
     */
    public static String getSWTLinuxJarFullPath() {
    	return getJarLibraryPath(SWTLINUX_ID, SWTLINUX_JARNAME);
    }
    
    /**
     * @return Full path to the Project Dev jar library file, possibly null if file is missing.
     */
    public static String getProjectDevJarFullPath() {
   		return getJarLibraryPath(PROJECTDEV_ID,PROJECTDEV_JARNAME);
    }
    
    /**
     * @return Full path to the projectdev jar routine library file, possibly null if file is missing.
     */
    public static String getProjectDevRoutinesJarFullPath() {
   		return getJarLibraryPath(PROJECTDEV_ROUTINES_ID,PROJECTDEV_ROUTINES_JARNAME);
    }
    
    /**
     * @return Full path to the ANT jar library, possibly null if file is missing.
     */
    public static String getAntJarFullPath() {
    	return getJarLibraryPath(ANT_ID, ANT_JARNAME);
    }
    
    /**
     * @return Full path to the ANT launcher jar library, possibly null if file is missing.
     */
    public static String getAntLauncherJarFullPath() {
    	// Same bundle as ant.jar; only the class-path entry searched for differs.
    	return getJarLibraryPath(ANT_ID, ANT_LAUNCHER_JARNAME);
    }
    
    /**
     * @return Full path to the DB tools common jar library, possibly null if file is missing.
     */
    public static String getDatatoolsCommonJarFullPath() {
    	return getJarLibraryPath(DATATOOLS_COMMON_ID, DATATOOLS_COMMON_JARNAME);
    }
    
    /**
     * @return Full path to the DB tools common UI jar library, possibly null if file is missing.
     */
    public static String getDatatoolsCommonUIJarFullPath() {
    	return getJarLibraryPath(DATATOOLS_COMMON_UI_ID, DATATOOLS_COMMON_UI_JARNAME);
    }
    
    /**
     * @return Full path to the DB tools core jar library, possibly null if file is missing.
     */
    public static String getDatatoolsCoreJarFullPath() {
    	return getJarLibraryPath(DATATOOLS_CORE_ID, DATATOOLS_CORE_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services jar library, possibly null if file is missing.
     */
    public static String getDBServicesJarFullPath() {
    	return getJarLibraryPath(DBSERVICES_ID, DBSERVICES_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services Java jar library, possibly null if file is missing.
     */
    public static String getDBServicesJavaJarFullPath() {
    	return getJarLibraryPath(DBSERVICES_JAVA_ID, DBSERVICES_JAVA_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services LUW jar library, possibly null if file is missing.
     */
    public static String getDBServicesLUWJarFullPath() {
    	return getJarLibraryPath(DBSERVICES_LUW_ID, DBSERVICES_LUW_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services LUW Java jar library, possibly null if file is missing.
     */
    public static String getDBServicesLUWJavaJarFullPath() {
    	return getJarLibraryPath(DBSERVICES_LUW_JAVA_ID, DBSERVICES_LUW_JAVA_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services iSeries jar library, possibly null if file is missing.
     */
    public static String getDBServicesISeriesJarFullPath() {
    	return getJarLibraryPath(DBSERVICES_ISERIES_ID, DBSERVICES_ISERIES_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services iSeries Java jar library, possibly null if file is missing.
     */
    public static String getDBServicesISeriesJavaJarFullPath() {
    	return getJarLibraryPath(DBSERVICES_ISERIES_JAVA_ID, DBSERVICES_ISERIES_JAVA_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services iSeries V5R4 jar library, possibly null if file is missing.
     */
    public static String getDBServicesISeriesV5R4JarFullPath() {
    	return getJarLibraryPath(DBSERVICES_ISERIES_V5R4_ID, DBSERVICES_ISERIES_V5R4_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services zSeries jar library, possibly null if file is missing.
     */
    public static String getDBServicesZSeriesJarFullPath() {
    	return getJarLibraryPath(DBSERVICES_ZSERIES_ID, DBSERVICES_ZSERIES_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services zSeries Java jar library, possibly null if file is missing.
     */
    public static String getDBServicesZSeriesJavaJarFullPath() {
    	return getJarLibraryPath(DBSERVICES_ZSERIES_JAVA_ID, DBSERVICES_ZSERIES_JAVA_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services zSeries V9 jar library, possibly null if file is missing.
     */
    public static String getDBServicesZSeriesV9JarFullPath() {
        return getJarLibraryPath(DBSERVICES_ZSERIES_V9_ID, DBSERVICES_ZSERIES_V9_JARNAME);
    }
    
    /**
     * @return Full path to the DB Services NL1 jar library, possibly null if file is missing.
     */
    public static String getDBServicesNL1JarFullPath() {
    	return getJarLibraryPath(DBSERVICES_NL1_ID, DBSERVICES_NL1_JARNAME);
    }
    
    /**
     * @return Full path to the Routines Core jar library, possibly null if file is missing.
     */
    public static String getRoutinesCoreJarFullPath() {
    	return getJarLibraryPath(ROUTINESCORE_ID, ROUTINESCORE_JARNAME);
    }
    
    /**
     * @return Full path to the Routines Core Java jar library, possibly null if file is missing.
     */
    public static String getRoutinesCoreJavaJarFullPath() {
    	return getJarLibraryPath(ROUTINESCORE_JAVA_ID, ROUTINESCORE_JAVA_JARNAME);
    }
    
    /**
     * @return Full path to the DB Connectivity jar library, possibly null if file is missing.
     */
    public static String getConnectivityJarFullPath() {
    	return getJarLibraryPath(CONNECTIVITY_ID, CONNECTIVITY_JARNAME);
    }
    
    
    /**
     * @return Full path to the SQM Core jar library, possibly null if file is missing.
     */
    public static String getSQMCoreJarFullPath() {
    	return getJarLibraryPath(SQMCORE_ID, SQMCORE_JARNAME);
    }
    
    /**
     * @return Full path to the models sql jar library, possibly null if file is missing.
     */
    public static String getModelsSQLJarFullPath() {
    	return getJarLibraryPath(MODELS_SQL_ID, MODELS_SQL_JARNAME);
    }
    
    /**
     * @return Full path to the models dbdef jar library, possibly null if file is missing.
     */
    public static String getModelsDBDefJarFullPath() {
    	return getJarLibraryPath(MODELS_DBDEF_ID, MODELS_DBDEF_JARNAME);
    }
    
    /**
     * @return Full path to the models DB2 jar library, possibly null if file is missing.
     */
    public static String getModelsDB2JarFullPath() {
        return getJarLibraryPath(MODELS_DB2_ID, MODELS_DB2_JARNAME);
    }
    
    /**
     * @return Full path to the models routine extensions jar library, possibly null if file is missing.
     */
    public static String getModelsRoutineExtensionsJarFullPath() {
    	return getJarLibraryPath(MODELS_ROUTINE_EXTENSIONS_ID, MODELS_ROUTINE_EXTENSIONS_JARNAME);
    }
    
    /**
     * @return Full path to the Ecore Xmi jar library, possibly null if file is missing.
     */
    public static String getEcoreXmiJarFullPath() {
    	return getJarLibraryPath(ECOREXMI_ID, ECOREXMI_JARNAME);
    }
    
    /**
     * @return Full path to the Ecore jar library, possibly null if file is missing.
     */
    public static String getEcoreJarFullPath() {
    	return getJarLibraryPath(ECORE_ID, ECORE_JARNAME);
    }
    
    /**
     * @return Full path to the common eclipse jar library, possibly null if file is missing.
     */
    public static String getCommonJarFullPath() {
    	return getJarLibraryPath(COMMON_ID, COMMON_JARNAME);
    }
    
    /**
     * @return Full path to the External Services jar library, possibly null if file is missing.
     */
    public static String getExternalServicesJarFullPath() {
    	return getJarLibraryPath(EXTERNALSERVICES_ID, EXTERNALSERVICES_JARNAME);
    }
    
    /**
     * @return Full path to the eclipse resources jar library, possibly null if file is missing.
     */
    public static String getResourcesJarFullPath() {
    	return getJarLibraryPath(RESOURCES_ID, RESOURCES_JARNAME);
    }
    
    /**
     * @return Full path to the eclipse runtime jar library, possibly null if file is missing.
     */
    public static String getRuntimeJarFullPath() {
    	return getJarLibraryPath(RUNTIME_ID, RUNTIME_JARNAME);
    }
    
    /**
     * @return Full path to the eclipse EquinoxCommon jar library, possibly null if file is missing.
     */
    public static String getEquinoxCommonJarFullPath() {
    	return getJarLibraryPath(EQUINOXCOMMON_ID, EQUINOXCOMMON_JARNAME);
    }
    
    /**
     * @return Full path to the eclipse EquinoxRegistry jar library, possibly null if file is missing.
     */
    public static String getEquinoxRegistryJarFullPath() {
    	return getJarLibraryPath(EQUINOXREGISTRY_ID, EQUINOXREGISTRY_JARNAME);
    }
    
    /**
     * @return Full path to the eclipse CoreJobs jar library, possibly null if file is missing.
     */
    public static String getCoreJobsJarFullPath() {
    	return getJarLibraryPath(COREJOBS_ID, COREJOBS_JARNAME);
    }
    
    /**
     * @return Full path to the eclipse databean jar library, possibly null if file is missing.
     */
    public static String getDatabeanJarFullPath() {
    	return getJarLibraryPath(DATABEANS_PLUGIN_ID, DATABEAN_JARNAME);
    }
    
    /**
     * @return Full path to the SQLJ Core jar library, possibly null if file is missing.
     */
    public static String getSQLJCoreJarFullPath() {
    	return getJarLibraryPath(SQLJCORE_ID, SQLJCORE_JARNAME);
    }
    
    /**
     * @return Full path to the ant task jar library, possibly null if file is missing.
     */
    public static String getAntTaskJarFullPath() {
    	return getJarLibraryPath(ANTTASK_ID, ANTTASK_JARNAME);
    }
    
    /**
     * @return Full path to the ant task NL1 jar library, possibly null if file is missing.
     */
    public static String getAntTaskNL1JarFullPath() {
    	return getJarLibraryPath(ANTTASK_NL1_ID, ANTTASK_NL1_JARNAME);
    }
    
    /**
     * @return Full path to the deploy jar library, possibly null if file is missing.
     */
    public static String getDeployJarFullPath() {
   		return getJarLibraryPath(DEPLOY_ID,DEPLOY_JARNAME);
    }
    
    /**
     * @return Full path to the OSGI jar library, possibly null if file is missing.
     */
    public static String getOSGIJarFullPath() {
    	return getJarLibraryPath(OSGI_ID, OSGI_JARNAME);
    }
    
    /**
     * @return Full path to the JFace jar library, possibly null if file is missing.
     */
    public static String getJFaceJarFullPath() {
    	return getJarLibraryPath(JFACE_ID, JFACE_JARNAME);
    }
    
    /**
     * @return Full path to the JFace Text jar library, possibly null if file is missing.
     */
    public static String getJFaceTextJarFullPath() {
    	return getJarLibraryPath(JFACETEXT_ID, JFACETEXT_JARNAME);
    }
    
    /**
     * @return Full path to the Eclipse Text jar library, possibly null if file is missing.
     */
    public static String getEclipseTextJarFullPath() {
    	return getJarLibraryPath(ECLIPSETEXT_ID, ECLIPSETEXT_JARNAME);
    }
    
    /**
     * @return Full path to the LPG2 jar library, possibly null if file is missing.
     */
    public static String getLPG2JarFullPath() {
    	return getJarLibraryPath(LPG2_ID, LPG2_JARNAME);
    }
    
    /**
     * @return Full path to the SQL lexer jar library, possibly null if file is missing.
     */
    public static String getLexerJarFullPath() {
    	return getJarLibraryPath(LEXER_ID, LEXER_JARNAME);
    }
    
    /**
     * @return Full path to the ParserCommonText jar library, possibly null if file is missing.
     */
    public static String getParserCommonTextJarFullPath() {
    	return getJarLibraryPath(PARSERCOMMON_ID, PARSERCOMMON_JARNAME);
    }
    
    /**
     * @return Full path to the ParserZOS jar library, possibly null if file is missing.
     */
    public static String getParserZOSJarFullPath() {
    	return getJarLibraryPath(PARSERZOS_ID, PARSERZOS_JARNAME);
    }
    
    /**
     * @return Full path to the datatools DB2 jar library, possibly null if file is missing.
     */
    public static String getDatatoolsDB2FullPath() {
    	return getJarLibraryPath(DATATOOLS_DB2_ID, DATATOOLS_DB2_JARNAME);
    }
    
    /**
     * @return Full path to the datatools LUW jar library, possibly null if file is missing.
     */
    public static String getDatatoolsLUWFullPath() {
    	return getJarLibraryPath(DATATOOLS_LUW_ID, DATATOOLS_LUW_JARNAME);
    }
    
    /**
     * @return Full path to the datatools zSeries jar library, possibly null if file is missing.
     */
    public static String getDatatoolsZSeriesFullPath() {
    	return getJarLibraryPath(DATATOOLS_ZSERIES_ID, DATATOOLS_ZSERIES_JARNAME);
    }
    
    /**
     * @return Full path to the datatools iSeries jar library, possibly null if file is missing.
     */
    public static String getDatatoolsISeriesFullPath() {
    	return getJarLibraryPath(DATATOOLS_ISERIES_ID, DATATOOLS_ISERIES_JARNAME);
    }
    
    /**
     * @return Full path to the datatools Cloudscape jar library, possibly null if file is missing.
     */
    public static String getDatatoolsCloudscapeFullPath() {
    	return getJarLibraryPath(DATATOOLS_CLOUDSCAPE_ID, DATATOOLS_CLOUDSCAPE_JARNAME);
    }
    
    /**
     * @return Full path to the datatools Derby jar library, possibly null if file is missing.
     */
    public static String getDatatoolsDerbyFullPath() {
    	return getJarLibraryPath(APACHE_DERBY_ID, DATATOOLS_DERBY_JARNAME);
    }
    
    /**
     * @return Full path to the IBM ICU jar library, possibly null if file is missing.
     */
    public static String getDatatoolsIcuFullPath() {
    	return getJarLibraryPath(ICU_ID, ICU_JARNAME);
    }
    
    /**
     * @return Full path to the JDT Core jar library, possibly null if file is missing.
     */
    public static String getJdtCoreFullPath() {
    	return getJarLibraryPath(JDT_PLUGIN_ID, JDT_JARNAME);
    }
    
      /**
     * @return Full path to the JDT UI Core jar library, possibly null if file is missing.
     */
    public static String getJdtUICoreFullPath() {
    	return getJarLibraryPath(JDT_UI_PLUGIN_ID, JDT_UI_JARNAME);
    }
    
    /*
     * Get full path to a jar library
     */
    public static String getJarLibraryPath(String pluginID, String jarName) {
        String jarPath = null;
        String fullJarPath = null;
	    // Every path below needs the bundle to be installed. When it is not, one line goes to
	    // stdout, the copy-failed message goes to stderr, and null is returned.
	    if (Platform.getBundle(pluginID) != null) {
	        
	    	 // Bundle-ClassPath lists the bundle's internal libraries, comma separated. It is null
	    	 // when the manifest has no such header.
	    	 String classpath = 
	             (String) Platform.getBundle(pluginID).getHeaders().get("Bundle-ClassPath"); //$NON-NLS-1$
	         ArrayList libraries = null;
	         
	         // Get all library names and store them in a list
	         if (classpath != null) {
	         	   libraries = getLibraries(classpath);
	         }
	         // A bundle with no Bundle-ClassPath header, or with only non-jar entries, goes
	         // straight to the name built from its manifest.
	         if (libraries != null && !libraries.isEmpty()) {
	             // Walk through the list of library names to find the one
	             // that matches
	             
	             for (int i = 0; i < libraries.size(); i++) {
	             	   jarPath = (String) libraries.get(i);
	                 // Matching is by suffix, and the first entry ending in jarName wins.
	                 // getLibraries does not trim, so an entry written after ", " keeps its
	                 // leading space; hence the trim before the entry is used in a path.
	                 if (jarPath.endsWith(jarName)) {
	                    // Bundle root from getPathName plus the class-path entry, e.g.
	                    // "C:/eclipse/plugins/x.y_1.0.0/" + "lib/b.jar".
	                    fullJarPath = getPathName(pluginID) + jarPath.trim();
	                    return getFullPathInExistence(fullJarPath, jarPath.trim());
	                 }
	             }
	         }
	         
	         StringBuffer sbJarName = new StringBuffer();
	         String jarNameBundle = Platform.getBundle(pluginID).getHeaders().get("Bundle-SymbolicName").toString(); //$NON-NLS-1$
	         // Bundle-SymbolicName may carry directives after ';', as in "x.y;singleton:=true".
	         // Only the text before the first ';' goes into the jar name.
	         if (jarNameBundle.indexOf(';') > -1) {
	         	sbJarName.append(jarNameBundle.substring(0, jarNameBundle.indexOf(';')));
	         }
	         else {
	         	sbJarName.append(jarNameBundle);
	         }
	         sbJarName.append("_"); //$NON-NLS-1$
	         sbJarName.append(Platform.getBundle(pluginID).getHeaders().get("Bundle-Version")); //$NON-NLS-1$
	         // Builds "<name>_<Bundle-Version>.jar", e.g. "x.y_1.0.0.jar" for name "x.y" and
	         // version "1.0.0".
	         sbJarName.append(".jar"); //$NON-NLS-1$
	         
	         // No matching library on the bundle class path: build the jar name
	         // from the bundle's symbolic name and version
	         fullJarPath = getPathNameJar(pluginID);
	         // The archive path from getPathNameJar is returned when it exists. Otherwise it is
	         // cut at its last '_' and joined with the name built above.
	         return getFullPathInExistence(fullJarPath, sbJarName.toString().trim());
	    }
	    System.out.println("ExportUtility.getJarLibraryPath(): No bundle for " + pluginID); //$NON-NLS-1$
	    System.err.println(NLS.bind(ExportPluginMessages.EXPORT_COPYFAILED, new String[]{ pluginID + File.separator + jarName }));
	    return null;	    
    }
    
    /*
     * Check the existence of the String fullPath in the file system. If
     * it does not exist and contains an underscore, the part before the
     * last underscore followed by endString is returned instead.
     */ 
    public static String getFullPathInExistence(String fullPath, String endString) {
    	if( fullPath != null) {
    		File file = new File(fullPath);
 		   	int underscoreIndex = fullPath.lastIndexOf('_');
		   
 		   	// If fullPath is missing, everything from its last '_' on is replaced by a separator
 		   	// and endString. The replacement is not checked for existence. Example:
 		   	// "/e/plugins/x.y_1.0.0.jar" absent with endString "x.y_1.0.0.jar" gives
 		   	// "/e/plugins/x.y" + separator + "x.y_1.0.0.jar". A missing path without any '_' is
 		   	// returned unchanged, and null in gives null out.
 		   	if (!file.exists() && underscoreIndex >= 0)
 			   return fullPath.substring(0, underscoreIndex) + File.separator + endString;
 		   	else
 			   return fullPath;
    	}
    	else
    		return null;
    }
    
    /**
     * Check whether this plugin has any fragments for the current platform.
     * 
     * @param pluginBundle
     *          The plugin whose fragment location is to be found.
     * @return
     *          If so, return the path to the contents of the local directory containing the files inserted by the fragment.
     *          Otherwise, return null.
     */
    public static String getFragmentLocation(Bundle pluginBundle) {
        Bundle[] bundle = Platform.getFragments(pluginBundle);
        // Only the first fragment whose location contains "win" (on Windows) or "linux"
        // (elsewhere) and also contains an '@' is used. Fragments for the other platform are
        // skipped, and null results when none qualify.
        for (int i = 0; i < bundle.length; i++) {
            String location = bundle[i].getLocation();
            String rawLocation = bundle[i].getLocation();
            // Test for the fragment platform.
            if (com.ibm.datatools.routines.core.util.Utility.isWindows()) {
                // Get the location names of the fragments.
                if (location.indexOf("win") != -1) { //$NON-NLS-1$
                    // Strip off the prefix blather and extract the absolute path of the fragment.
                    // e.g., Parse bundle@/c:/foo.
                    String filename = null;
                    // The "@/" test comes first so the slash is dropped with the '@':
                    // "bundle@/c:/foo" gives "c:/foo". A location with '@' but no "@/" keeps
                    // everything after the '@'.
                    if (rawLocation.indexOf("@/") > -1) { //$NON-NLS-1$
                        filename = rawLocation.substring(rawLocation.indexOf("@/") + 2); //$NON-NLS-1$
                    } else if (rawLocation.indexOf("@") > -1) { //$NON-NLS-1$
                        filename = rawLocation.substring(rawLocation.indexOf("@") + 1); //$NON-NLS-1$
                    }
                    if (filename != null) {
                        File file = new File(filename);
                        // An absolute location is returned as parsed. A relative one is replaced
                        // by the fragment's resolved root from getPathNameFragment.
                        if (file.isAbsolute()) {
                            return filename;
                        }
                        String fragmentLocation = getPathNameFragment(bundle[i]);
                        return fragmentLocation;
                    }
                }
            } else {
                // Get the location names of the fragments.
                if (location.indexOf("linux") != -1) { //$NON-NLS-1$
                    // Strip off the prefix blather and extract the absolute path of the fragment.
                    // e.g., Parse bundle@/c:/foo.
                    String filename = null;
                    // Same parsing as the Windows branch, applied to fragments whose location
                    // contains "linux".
                    if (rawLocation.indexOf("@/") > -1) { //$NON-NLS-1$
                        filename = rawLocation.substring(rawLocation.indexOf("@/") + 2); //$NON-NLS-1$
                    } else if (rawLocation.indexOf("@") > -1) { //$NON-NLS-1$
                        filename = rawLocation.substring(rawLocation.indexOf("@") + 1); //$NON-NLS-1$
                    }
                    if (filename != null) {
                        File file = new File(filename);
                        if (file.isAbsolute()) {
                            return filename;
                        }
                        String fragmentLocation = getPathNameFragment(bundle[i]);
                        return fragmentLocation;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Resolve the file system path of an XMI file inside a bundle.
     * 
     * @param definition
     *            The bundle id and the path of the XMI file within that bundle.
     * @return The resolved path of the XMI file, or an empty string if it cannot be found.
     */
    public static String getXMIPath(String[] definition) {
    	// Starts empty rather than null, so a missing bundle, a missing entry or a failed resolve
    	// all yield "". getDatabaseDefBundlePath tests for '!' and getDatabaseDefFullPath tests
    	// for null, so neither treats "" as a failure.
    	String fullJarPath = ""; //$NON-NLS-1$
        URL url = null;
        Bundle defBundle = Platform.getBundle(definition[0]);
        if (defBundle != null)
        	url = FileLocator.find(defBundle, new Path(definition[1]), null);
        if (url != null) {
            try {
                fullJarPath = FileLocator.resolve(url).getPath();
            } catch (IOException e) {
                ExportPlugin.getPlugin().writeLog(IStatus.ERROR, 0, e.getMessage(), e);
            }
            // An entry inside a jar-packed bundle resolves to a jar: URL whose path begins
            // "file:". Those five characters are dropped, e.g. "file:/p/x.jar!/data/f.xmi" becomes
            // "/p/x.jar!/data/f.xmi".
            if (fullJarPath.startsWith("file:")) //$NON-NLS-1$
                return fullJarPath.substring(5);
            else
                return fullJarPath;
        }
        return fullJarPath;
    }
    
    /*
     * Get the full path name of a bundle where an actual directory is
     * used
     */
    public static String getPathName(String pluginID) {
    	String result = ""; //$NON-NLS-1$
        // The bundle must be installed; getJarLibraryPath checks this before calling. If resolving
        // fails, the error is logged and fullJarPath stays "".
        URL url = FileLocator.find(Platform.getBundle(pluginID), new Path("/"), null); //$NON-NLS-1$
        String fullJarPath = ""; //$NON-NLS-1$
	    try {
			fullJarPath = FileLocator.resolve(url).getPath();
		} catch (IOException e) {
	        ExportPlugin.getPlugin().writeLog(IStatus.ERROR, 0, e.getMessage(), e);
		}
	    if (com.ibm.datatools.routines.core.util.Utility.isWindows()) {
		    // On Windows everything up to and including the first '/' is dropped, e.g.
		    // "/C:/eclipse/plugins/x/" becomes "C:/eclipse/plugins/x/". A path with no '/' is kept
		    // whole, because the index is -1 + 1 = 0.
		    result = fullJarPath.substring( fullJarPath.indexOf("/")+1); //$NON-NLS-1$
	    } else {
	    	result = fullJarPath;
	    }
	    return result;
    }
    
    /*
     * Get the full path name of a fragment bundle where an actual directory is
     * used
     */
    public static String getPathNameFragment(Bundle fragmentBundle) {
    	String result = ""; //$NON-NLS-1$
        URL url = FileLocator.find(fragmentBundle, new Path("/"), null); //$NON-NLS-1$
        String fullJarPath = ""; //$NON-NLS-1$
	    try {
			fullJarPath = FileLocator.resolve(url).getPath();
		} catch (IOException e) {
	        ExportPlugin.getPlugin().writeLog(IStatus.ERROR, 0, e.getMessage(), e);
		}
	    if (com.ibm.datatools.routines.core.util.Utility.isWindows()) {
		    // Same Windows trimming as getPathName, applied to the fragment's root.
		    result = fullJarPath.substring( fullJarPath.indexOf("/")+1); //$NON-NLS-1$
	    } else {
	    	result = fullJarPath;
	    }
	    return result;
    }
    
    /*
     * Get the full path name of a bundle where jar is used
     */
    public static String getPathNameJar(String pluginID) {
    	String result = ""; //$NON-NLS-1$
        URL url = FileLocator.find(Platform.getBundle(pluginID), new Path("/"), null); //$NON-NLS-1$
        String fullJarPath = ""; //$NON-NLS-1$
	    try {
			fullJarPath = FileLocator.resolve(url).getPath();
		} catch (IOException e) {
	        ExportPlugin.getPlugin().writeLog(IStatus.ERROR, 0, e.getMessage(), e);
		}
	    if (fullJarPath.indexOf("!") > -1) { //$NON-NLS-1$
		    // A jar-packed bundle resolves to a path such as
		    // "file:/C:/eclipse/plugins/x.y_1.0.0.jar!/". The text between the first ':' and the
		    // '!' is the archive path, "/C:/eclipse/plugins/x.y_1.0.0.jar". The first ':' is the
		    // one after "file", so a drive letter's colon is kept.
		    result = fullJarPath.substring( fullJarPath.indexOf(':') +1, fullJarPath.indexOf('!'));
	    } else if(fullJarPath.startsWith("/")) { //$NON-NLS-1$
	    	// A directory bundle path loses only its leading '/', e.g. "/C:/eclipse/plugins/x/"
	    	// becomes "C:/eclipse/plugins/x/". If resolving failed, the path is "" and so is the
	    	// result.
	    	result =  fullJarPath.substring(1);
	    } else {
		    result = fullJarPath;
	    }
	    return result;
    }
    
    private static ArrayList getLibraries(String classpath) {
        StringTokenizer tokens = new StringTokenizer(classpath, ","); //$NON-NLS-1$
        // Entries are split on ',' without trimming, and only those ending in ".jar" are kept, so
        // "." and folder entries are dropped. Example: ".,lib/a.jar, lib/b.jar" gives "lib/a.jar"
        // and " lib/b.jar".
        ArrayList libraries = new ArrayList(tokens.countTokens());
        while (tokens.hasMoreElements()) {
            String token = (String) tokens.nextElement();
            if (token.endsWith(".jar")) {//$NON-NLS-1$ 
                libraries.add(token);
            }
        }
        return libraries;
    }
    
    /**
     * Validate the complete path name for the export file. If the file
     * already exists, it should ask user to confirm overwrite the
     * existing file. If answer "Yes", the file will be overridden. If
     * answer "No", return false to the querying dialog
     * 
     * @param filename
     * @return true if the file can be overriden
     *         false if the file is to be overriden and user answers
     *         "NO" or Cancel
     */
    public static boolean validateFileName(String filename) {
	    boolean result = true;
	    File file = new File(filename);
	    // Only an existing regular file prompts the user. A missing path or a directory passes
	    // without asking.
	    if (file.isFile()) {
	        if (!queryOverwrite(filename)) {
	            result = false;
	        }
	    }
	    return result;
    }
    
    /**
     * Ask the user whether s/he wants to overwrite the existing file.
     * 
     * @param pathString
     *            The path name of the file that may be overwritten
     * @return True if the user elects to overwrite the file, otherwise false.
     *         e.g., if the user cancels or selects 'No'.
     */
    public static boolean queryOverwrite(String pathString) {
    	// Opens a modal dialog on the active workbench window's shell, so this has to run on the
    	// UI thread.
    	boolean okay = MessageDialog.openQuestion(
				ExportPlugin.getPlugin().getWorkbench().getActiveWorkbenchWindow().getShell(),
				ExportPluginMessages.EXPORT_MSG_QUESTION,
				NLS.bind(ExportPluginMessages.EXPORT_MSG_FILE_EXISTS, new Object[] { pathString }));
        return okay;
    }
    
    public static void deleteFolders(ArrayList folderList) {
        for (int i = 0; i < folderList.size(); i++) {
            try {
                File folder = new File((String) folderList.get(i));
                // File.delete removes only files and empty directories, and it signals failure by
                // returning false rather than throwing. A folder is therefore removed only if its
                // contents come before it in the list.
                folder.delete();
            } catch (Exception e) {
                ExportPlugin.getPlugin().writeLog(IStatus.ERROR, 0, e.getMessage(), e);
            }
        }

    }
    
       
    public static boolean is390(Routine routine) {
	   // The DB2 version comes from the connection profile of the project that holds the routine.
	   IConnectionProfile profile = ProjectHelper.getConnectionProfile(ProjectHelper.getProject(routine));
	   DB2Version db2Version = DB2Version.getSharedInstance(profile);
       return (db2Version.isDB390());
    }

    public static boolean isLanguageSQL(Routine routine) {
	   // Case-sensitive comparison, so only "SQL" exactly matches.
	   return routine.getLanguage().equals("SQL"); //$NON-NLS-1$
    }

    /**
     * Copy a source file to a destination file.
     * @param fileList
     *      Add the destination file to the list.
     * @param sourceFileName
     *      The source file to be copied.
     * @param targetFileName
     *      The destination file.
     */
    public static void copy(ArrayList fileList, String sourceFileName, String targetFileName) {
        try {
            // A null or empty source name is ignored without a message.
            if (sourceFileName != null && sourceFileName.length() > 0) {
                // A target already in fileList is not copied again. A target is added to the list
                // only after its write completes, so the list records exactly the files written.
                if (!fileList.contains(targetFileName)) {
                    
                    // If the source name contains '.jar!', remove this and what follows
                    // to get the actual name of the jar archive.
                    int jarFlag = sourceFileName.indexOf(".jar!"); //$NON-NLS-1$
                    if (jarFlag > -1) {
                        // jarFlag + 4 keeps ".jar", and jarFlag + 6 skips "!/", so the entry name
                        // must follow "!/". Example: "/p/x.jar!/data/f.xmi" gives archive
                        // "/p/x.jar" and entry "data/f.xmi".
                        String jarName = sourceFileName.substring(0, jarFlag + 4);
                        String elementPath = sourceFileName.substring( jarFlag + 6);
                        String fileName = elementPath.substring(elementPath.lastIndexOf('/') + 1);
                        JarFile jarfile = new JarFile(jarName);
                        try {
                        ZipEntry entry = jarfile.getEntry(elementPath);
                        InputStream sourceStream = jarfile.getInputStream(entry);
                        BufferedInputStream inBuf = new BufferedInputStream(sourceStream);
                        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
                        int nextbyte;
                        // The whole entry is read into memory, one byte at a time, before the
                        // target file is created.
                        while ((nextbyte=inBuf.read())!= -1) {
                            outStr.write(nextbyte);
                        }
                        byte[] bytes = outStr.toByteArray();
                        inBuf.close();
                        outStr.close();
                        FileOutputStream fileOut = new FileOutputStream(new File(targetFileName));
                        fileOut.write(bytes);
                        fileOut.close();
                        fileList.add(targetFileName);
                        } finally {
                            jarfile.close();
                        }
                        return;
                     }
                    // Not a jar-based source file, so fall through.
                    File sourceFile = new File(sourceFileName);
                    if (sourceFile.exists() && sourceFile.isFile()) {
	                     FileChannel source = new FileInputStream( sourceFileName ).getChannel();
	                     FileChannel target = null;
	                     try {
	                         target = new FileOutputStream( targetFileName ).getChannel();
	                         // Copies source.size() bytes, starting at position 0, into the target.
	                         target.transferFrom( source, 0L, source.size() );
	                     } finally {
	                         source.close();
	                         if (target != null) {
	                             target.close();
	                         }
	                     }
	                 
	                     fileList.add(targetFileName);
	                }
                    else {
                        // A missing source, or a source that is a directory, is reported on stderr
                        // and not added to fileList.
                        System.err.println(NLS.bind(ExportPluginMessages.EXPORT_COPYFAILED, new String[]{ sourceFileName }));
                    }
	            }
            }
    	} catch (IOException e) {
    		// Any IOException ends the copy with a log entry. It is not rethrown, and the target
    		// is not added to fileList.
    		ExportPlugin.getPlugin().writeLog(IStatus.ERROR, 0, e.getMessage(), e);
		}    	
    }
    
    public static boolean createFolder(ArrayList<String> fileList, String folderName) {
    	boolean result = false;
    	// The folder is recorded even when it already exists. true means only that it did not
    	// exist before; the result of mkdirs is not checked.
    	fileList.add(folderName);
        File folder = new File(folderName);
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
            result = true;
        }
        return result;
	}  

    // Rebuild the path with each separator doubled
    public static String getFileString(String dir)
    {
        String result = ""; // //$NON-NLS-1$
        StringTokenizer tokens = new StringTokenizer(dir, File.separator);
        
        while(tokens.hasMoreTokens())
        {
            // Empty tokens are skipped, so leading, trailing and repeated separators vanish, and
            // every separator between names is written twice. Example on Windows: "C:\db\x" gives
            // "C:\\db\\x".
            if(tokens.countTokens() > 1)
            {
                result += tokens.nextToken() + File.separator + File.separator;
            }
            else
            {
                result += tokens.nextToken();
            }
        }
        
        // the starting dir
        if(result.trim().length()== 0)
        {
            // A dir made only of separators yields no tokens, so it is returned unchanged.
            result = dir;
        }
        
        // for Unix 
        if(!com.ibm.datatools.routines.core.util.Utility.isWindows())
        {
            // lost the root path in Unix
            if( !result.startsWith(File.separator))
            {
                // Tokenizing dropped the leading separator, so "/opt/db" became "opt//db"; it is
                // restored here as "/opt//db".
                result = File.separator + result;
            }
        }
        return result;
    }
      
    public static String getHostFromURL(String url, String jdbcDriverClass) {
       
        String host = ""; // //$NON-NLS-1$
        String prefix = ""; // //$NON-NLS-1$
        String delimiter = ":"; //$NON-NLS-1$
        
        // A null or empty URL, or a null driver class, yields an empty host rather than an
        // exception.
        if (url == null || url.length() <= 0  || jdbcDriverClass == null) {
            return host;
        }
           
           
        // URLs from the app driver, and jcc URLs without any '/', have no "//host" part. The text
        // after the last ':' is returned instead, e.g. "jdbc:db2:SAMPLE" gives "SAMPLE".
        if (jdbcDriverClass.equals("COM.ibm.db2.jdbc.app.DB2Driver") //$NON-NLS-1$
             || (jdbcDriverClass.equals("com.ibm.db2.jcc.DB2Driver")
             && url.indexOf("/") == -1)) { //$NON-NLS-1$
                    
                int index = url.lastIndexOf(":"); //$NON-NLS-1$
                host = url.substring(index + 1);
        }
        else {

                if (jdbcDriverClass.equals("COM.ibm.db2.jdbc.net.DB2Driver")) { //$NON-NLS-1$

                    prefix = "jdbc:db2://"; //$NON-NLS-1$

                }
                else if (jdbcDriverClass.equals("com.ibm.db2.jcc.DB2Driver")) { //$NON-NLS-1$

                    prefix = "jdbc:db2://"; //$NON-NLS-1$
                }
                else if (jdbcDriverClass.equals("com.ibm.as400.access.AS400JDBCDriver")) { //$NON-NLS-1$

                    prefix = "jdbc:as400:"; //$NON-NLS-1$
                    delimiter = ";"; //$NON-NLS-1$
                    
                }
                else if (jdbcDriverClass.equals("org.apache.derby.jdbc.EmbeddedDriver")) { //$NON-NLS-1$

                    prefix = "jdbc:derby:"; //$NON-NLS-1$
                    delimiter = ";"; //$NON-NLS-1$
                    
                }
    
                if (prefix.length() == 0) {
                    return host;
                }
                String temp = url.substring(prefix.length() - 1);

                if (temp.indexOf(delimiter) > -1) {
                    
                    // The host ends at the first delimiter. For the network drivers that is the
                    // ':' before the port; for AS400 and Derby it is the ';' before the property
                    // list. Example: "jdbc:as400:sys1;naming=sql" gives temp ":sys1;naming=sql"
                    // and host "sys1".
                    host = temp.substring(1, temp.indexOf(delimiter));
                } else {
                    host = temp.substring(1);
                }
                
                // A host that holds a path, as an embedded Derby database directory does, has each
                // separator doubled by getFileString.
                if(host.indexOf(File.separator) > -1)
                {
                    host = getFileString(host);
                }
            }
        return host;
    }
    
    public static String getPortFromURL(String url, String jdbcDriverClass) {
       
        String port = ""; //$NON-NLS-1$

        // A null or empty URL, or a null driver class, yields an empty port.
        if (url == null || url.length() <= 0 || jdbcDriverClass == null) {
            return port;
        }
    
        if (jdbcDriverClass.equals("COM.ibm.db2.jdbc.net.DB2Driver") //$NON-NLS-1$
            || (jdbcDriverClass.equals("com.ibm.db2.jcc.DB2Driver") //$NON-NLS-1$
            && url.indexOf("/") > -1)) { //$NON-NLS-1$

            int index = url.indexOf("//"); //$NON-NLS-1$
            // A URL without "//" leaves the port empty.
            if (index != -1) {
                String hostName = url.substring(index + 2);
                port = hostName.substring(hostName.indexOf(":") + 1, hostName.indexOf("/")); //$NON-NLS-1$ //$NON-NLS-2$
            }

        } else if (jdbcDriverClass.equals("com.ibm.as400.access.AS400JDBCDriver") //$NON-NLS-1$
            || jdbcDriverClass.equals("COM.ibm.db2.jdbc.app.DB2Driver") //$NON-NLS-1$
            || jdbcDriverClass.equals("org.apache.derby.jdbc.EmbeddedDriver") //$NON-NLS-1$
            || (jdbcDriverClass.equals("com.ibm.db2.jcc.DB2Driver") //$NON-NLS-1$
            && url.indexOf("/") == -1)) { //$NON-NLS-1$
            
            // These URL forms carry no port. Driver classes not listed in either branch also leave
            // the port empty.
            port = ""; //$NON-NLS-1$
        } 
        return port;
    }

}
