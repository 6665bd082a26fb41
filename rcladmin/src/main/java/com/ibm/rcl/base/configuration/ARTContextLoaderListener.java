package com.ibm.rcl.base.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.rcl.data.pull.DataPullManager;
import com.ibm.rcl.reporting.chargeback.groupmanagement.LDAPGroupManager;
import com.ibm.rcl.reporting.util.SchedulerTimer;
import com.ibm.rcl.serverAdmin.ServerStatusCacheService;
import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.servlet.ServletContextEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

@Configuration
public class ARTContextLoaderListener extends ContextLoaderListener {

	 private static final String st_Release_Version_Number = "Release :- 9.0.0; Build :- RCL900OfferingiFix-T20230101_2047";

	private SchedulerTimer m_objReportSchedulerTimer;
	
	private static ObjectMapper st_ObjectMapper=new ObjectMapper();
	private static ScheduledExecutorService scheduleExecutor = Executors.newScheduledThreadPool(20);
	
	
	public ARTContextLoaderListener(WebApplicationContext webApplicationContext){
		super(webApplicationContext);
	}
	
	
	private static final Logger st_logger = LogManager.getLogger(ARTContextLoaderListener.class);

	/**
	 * This method starts the scheduler timers for the ART Server.
	 * @param contextEvent A servlet context event handler object
	 */
	@Override
	public void contextInitialized(ServletContextEvent contextEvent)
	{
		try {
		st_logger.debug("Entering the method");
		st_logger.info(st_Release_Version_Number);
		
		// Creating the Report Scheduler timer
		st_logger.debug("Creating the Report Scheduler timer");
		m_objReportSchedulerTimer = new SchedulerTimer();
		m_objReportSchedulerTimer.begin();
		
		 boolean canStartDataPullManager =false; //to make a decision data pull can be started or not
			if (SetupAdministrator.checkSetupStatus() && !SetupAdministrator.isDb2SchemaUpdationRequired()) {
				if (SetupAdministrator.isMigrationRequired()) {
					// Migration need to be done before we can start the DataPull Scheduler
					if (SetupAdministrator.isMigrationOver()) {
						canStartDataPullManager = true;
					} else {
						st_logger.debug("Migration not completed, not starting the datapullmanager.");
					}
				} else {
					canStartDataPullManager = true;
				}
			} else {
				st_logger.debug("Setup is in progress, not starting the datapullmanager.");
			}
			if (canStartDataPullManager) {
				st_logger.debug("Creating the Data Pull Manager timer");
				Thread th = new Thread(DataPullManager.getInstance());
				th.start();
			}
			LDAPGroupManager.LDAP_MODIFIED=true;
			restoreExistingReportsData();
		}catch(Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
		}finally{
			SetupAdministrator.copyLDIFFile();
		}
		// The root context starts the embedded LDAP server on the LDIF file copied above.
		super.contextInitialized(contextEvent);
		getCurrentWebApplicationContext().getBean(ServerStatusCacheService.class).createTimer();

		st_logger.debug("Leaving the method");
	}

	/**
	 * This method stops the timers that were used to schedule database synchronization and report generation processes.
	 * @param contextEvent A servlet context event handler object
	 */
	@Override
	public void contextDestroyed(ServletContextEvent contextEvent)
	{
		try {
		st_logger.debug("Entering the method");

		//Stopping the status cache synchronization timer
		if (null != ServerStatusCacheService.getRefreshTimer()) {
			ServerStatusCacheService.getRefreshTimer().cancel();
			ServerStatusCacheService.getRefreshTimer().purge();
			st_logger.debug("Timer tasks for Server Status Cache synchronization have been cancelled.");
		}

		//Stopping the report generation timer
		if(null != m_objReportSchedulerTimer.getLocalTimerInstance())
		{
			m_objReportSchedulerTimer.getLocalTimerInstance().cancel();
			m_objReportSchedulerTimer.getLocalTimerInstance().purge();
			st_logger.debug("Timer tasks for Report Generation have been cancelled.");
		}

		// Stopping the data pull manager timer
		if(null != DataPullManager.getMytimer())
		{
			DataPullManager.getMytimer().cancel();
			DataPullManager.getMytimer().purge();
			st_logger.debug("Timer tasks for Data Pull Manager have been cancelled.");
		}
		}catch(Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.error(e.getMessage(), e);
		}
		finally{
			SetupAdministrator.deleteTemporaryLDIFFile();
			scheduleExecutor.shutdown(); //shutting down the scheduler executor
			super.contextDestroyed(contextEvent);
		}
		st_logger.debug("Leaving the method");

	}

	/**
	 * This method will check if any old report deifnitions and images exists. If exists then will move them to 
	 * new location which will now onwards used to store reports.  
	 */
	public void restoreExistingReportsData() {
		try {
			st_logger.trace("Entering the method");

			// Old Report structure directories
			String strReportQueriesDirectoryPath = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Queries";
			
			// New Report Structure Directories
			String strReportDefinitionsDirectoryPath = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Definitions";
			String strReportDataDirectoryPath = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Data";
			String strManualSavedReportDirectoryPath = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "SavedReportData" + File.separator + "Manual";
			String strScheduledSavedReportDirectoryPath = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "SavedReportData" + File.separator + "Scheduled";
			String strSchedulesDirectoryPath = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Schedules";
			
			File fiReportQueriesDirectoryPath = new File(strReportQueriesDirectoryPath);

			// In this section just rename the report directories if old report definitions exists 
			if(fiReportQueriesDirectoryPath.exists()) {
				
				st_logger.debug("Old saved report definitions exists. Rename the 'Queries' directory to 'Definitions'");
				boolean isFileRenamed = fiReportQueriesDirectoryPath.renameTo(new File(strReportDefinitionsDirectoryPath));
				st_logger.debug("Rename successful : "+isFileRenamed);
			} else {
				st_logger.debug("Old saved report definitions does not exist.");
			}
			
			// Start restoring all the old report data to the usres.
			restoreUsersOldReportData(strReportDefinitionsDirectoryPath);
			restoreUsersOldReportData(strReportDataDirectoryPath);
			restoreUsersOldReportData(strManualSavedReportDirectoryPath);
			restoreUsersOldReportData(strScheduledSavedReportDirectoryPath);
			restoreUsersOldReportData(strSchedulesDirectoryPath);
				
			// Restoring the report images
			restoreUsersOldSavedReportImages();
			
			st_logger.debug("Old saved report's data restore is completed.");
				
		} catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.debug("Resotring the old report data failed.");
			st_logger.error(e.getMessage(), e);
		}
		st_logger.trace("Leaving the method");
	}

	/**
	 * This method restores back the report data in a manner where we can access old data without any change in the logic. The user directories are renamed by removing the old LDAP_ and DETECT_ prefixes; a DETECT_ directory is not renamed when a directory with the new name already exists.
	 * @param directoryPath The directory holding the users' report directories
	 */
	public void restoreUsersOldReportData(String directoryPath) {
		
		// this prefix is used for naming the directories in old manner.
		String strDirectorysOldPrefix = "DETECT_";	
		String strLdapDirectorysOldPrefix = "LDAP_";
		
		// File attributes 
		File file, subDir, newFile;
		String[] subDirectoriesNames;
		try {
			file = new File(directoryPath);
			if(file.exists()) {
				st_logger.debug("Resotring the user report data from "+directoryPath);
				subDirectoriesNames = file.list();
				if(subDirectoriesNames != null && subDirectoriesNames.length > 0) {
					// Restore old data for LDAP_ users
					
					for(String subDirPath : subDirectoriesNames) {
						if(subDirPath.contains(strLdapDirectorysOldPrefix)) {
							subDir = new File(directoryPath + File.separator + subDirPath);
							subDirPath = subDirPath.split(strLdapDirectorysOldPrefix)[1];
							st_logger.debug("Renaming "+subDir+" to "+directoryPath + File.separator + subDirPath );
							subDir.renameTo(new File(directoryPath + File.separator + subDirPath ));
						}
					}
					
					// Restore old data for all other users
					for(String subDirPath : subDirectoriesNames) {
						if(subDirPath.contains(strDirectorysOldPrefix)) {
							subDir = new File(directoryPath + File.separator + subDirPath);
							subDirPath = subDirPath.split(strDirectorysOldPrefix)[1];
							newFile = new File(directoryPath + File.separator + subDirPath );
							
							if(!newFile.exists()) {
								st_logger.debug("Renaming "+subDir+" to "+directoryPath + File.separator + subDirPath );
								subDir.renameTo(newFile);
							} else {
								st_logger.debug(subDirPath + " User alreay exists in LDAP , Restored data for LDAP user.");
							}
						}
					}
					
				} else {
					st_logger.debug(directoryPath+" has no data");
				}
				
			} else {
				st_logger.debug("Resotring the user report data ::   "+directoryPath+" does not exists");
			}
		} catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.debug("Resotring the user report data from  "+directoryPath+" failed");
			st_logger.error(e.getMessage(), e);
		}
		
	}

	/**
	 * This method restores the report images saved by the old user's.
	 */
	public void restoreUsersOldSavedReportImages() {
		String strBackupLocationForImages = ARTUtilities.homePath + File.separator + "../../saved-configurations/server/tomcat/webapps/rcladmin/images/Reports";
		String strNewLocationForImages = ARTUtilities.homePath + File.separator + "Reports" + File.separator + "Images";
		File oldImagesDirectory;
		try {
			oldImagesDirectory = new File(strBackupLocationForImages);
			if(oldImagesDirectory.exists()) {
				st_logger.debug(strBackupLocationForImages+"exists , restoring the old report images");

				boolean areImagesRestored = oldImagesDirectory.renameTo(new File(strNewLocationForImages));
				st_logger.debug("are old images restored : "+areImagesRestored);
			}

		} catch (Exception e) {
			st_logger.error("An unknown error has occurred.");
			st_logger.debug("Resotring the report images from  "+strBackupLocationForImages+" failed");
			st_logger.error(e.getMessage(), e);
		}
		
	}
	
	public static ObjectMapper getObjectMapper(){
		return st_ObjectMapper;
	}
	
	public static ScheduledExecutorService getExecutorService(){
		return scheduleExecutor;
	}

}
