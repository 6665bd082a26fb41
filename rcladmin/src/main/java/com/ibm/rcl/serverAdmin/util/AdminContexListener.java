/*
 * Runs when the web application starts. It works out the installation directory from the JAZZ_HOME
 * JVM argument, and sets AppInitializer.isSetupComplete by checking whether the admin properties
 * still hold placeholder values. It then migrates per-user report directories once, guarded by a
 * .upgrade marker file, restores saved report images, and finally starts LQEUpgradeThread on a
 * separate thread. The field installLoc is the state these steps share: getInstallLoc fills it,
 * and both the migration and the image restore skip their work when it is null. The standalone
 * main entry only resolves the location and restores images.
 */
package com.ibm.rcl.serverAdmin.util;

import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URI;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class AdminContexListener implements ServletContextListener {

	/**
	 * Forward-slash path two directory levels above JAZZ_HOME, or null when it could not be
	 * resolved.
	 */
	String installLoc = null;

	/**
	 * Standalone entry that needs no servlet container; it skips the setup flag, the report
	 * migration and the LQE upgrade thread.
	 */
	public static void main(String[] args) {
		AdminContexListener acl = new AdminContexListener();
		acl.installLoc = acl.getInstallLoc();
		acl.restoreSavedReportImages();
	}

	/**
	 * Nothing is released here; the upgrade thread started during initialization is not stopped by
	 * this listener.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent event) {

	}

	@Override
	public void contextInitialized(ServletContextEvent event)
	{
		Logger.getLogger(this.getClass()).debug("Inside contextInitialized.");

		// Resolved only when not yet set; if resolution fails the field stays null, and later
		// steps log the problem or skip their work.
		if(installLoc == null) {
			installLoc = getInstallLoc();
			Logger.getLogger(this.getClass()).debug("Install Location  --> "+installLoc);
		}
		
		
		//Check for the setup completion status 
		initializeSetupCompletionFlag();
		
		
		// A value of 1 means the migration is already marked as done, and 0 means it must run. The
		// catch below falls back to 1, so an unreadable marker skips the copy rather than
		// repeating it.
		int UPGRADE_FILE_COPY_CHECK = 1;
		try
		{	
			File upgradeCheckFile = new File(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/.upgrade");

			if(upgradeCheckFile.exists())
			{
				UPGRADE_FILE_COPY_CHECK = 1;
			}
			else
			{
				UPGRADE_FILE_COPY_CHECK = 0;
			}
			Logger.getLogger(this.getClass()).debug("Property read from  conf/rcladmin/RCLServerAdminConfiguration.properties UPGRADE_FILE_COPY_CHECK="+UPGRADE_FILE_COPY_CHECK);

		}
		catch(Exception e)
		{
			Logger.getLogger(this.getClass()).error("Could not read the UPGRADE_FILE_COPY_CHECK from conf/rcladmin/RCLServerAdminConfiguration.properties. Setting the UPGRADE_FILE_COPY_CHECK to default 1.", e);
			UPGRADE_FILE_COPY_CHECK = 1;
		}

		// The marker file is created only when every directory copied, so a partial failure makes
		// the migration run again at the next start.
		if(UPGRADE_FILE_COPY_CHECK == 0)
		{
			copyUserDataToBothUMTypes();
		}

		restoreSavedReportImages();

		//Start thread to check LQE upgrade status
		Logger.getLogger(this.getClass()).debug("Starting LQE upgrade thread.");
		// The thread runs detached, and contextInitialized returns without waiting for the upgrade
		// check.
		LQEUpgradeThread lqeUpgradeThread = new LQEUpgradeThread();
		Thread th = new Thread(lqeUpgradeThread);
		th.start();
	}

	/**
	 * Looks at the Data and Queries subfolders of <installLoc>/server/Reports. Each user directory
	 * without a prefix is duplicated into DETECT_ and LDAP_ variants and then deleted. For
	 * example, Reports/Data/alice becomes Reports/Data/DETECT_alice and Reports/Data/LDAP_alice.
	 * When installLoc is null, nothing happens and no marker is written.
	 */
	private void copyUserDataToBothUMTypes()   {
		if(installLoc!=null) {
			String reportDir_Path = installLoc+"/server/Reports";
			File reportDirFile = new File(reportDir_Path);
			File childDir[] = reportDirFile.listFiles();
			boolean copyStatus = true;

			// listFiles gives null when the Reports path is missing or is not a directory;
			// copyStatus then stays true, so the marker is still written.
			if(childDir != null) {
				for (File file : childDir) {
					if(file.isDirectory()){
						Logger.getLogger(this.getClass()).debug( "Name "+file.getName());
						if(file.getName().equals("Data") || file.getName().equals("Queries")){
							Logger.getLogger(this.getClass()).debug( "Data path "+file.getAbsolutePath());
							File dataFiles[] = file.listFiles();
							if(dataFiles != null) {
								for (File file2 : dataFiles) {
									Logger.getLogger(this.getClass()).debug( "Name "+file2.getName());

									//Directory name already has a prefix. Should be ignored
									if(file2.getName().startsWith("LDAP_") || file2.getName().startsWith("DETECT_")){
										Logger.getLogger(this.getClass()).debug( "Directory "+file2.getName() +" should not be copied.");
										continue;
									}

									// Plain files inside Data or Queries are left where they are;
									// only directories are migrated.
									if(file2.isDirectory()){
										boolean copyFlag = copyUserDirToDetectAndLDAP(file,file2);
										if(!copyFlag){
											copyStatus = false;
										}
									}
								}
							}
						}
					}
				}
			}

			//If all the files were successfully copied, mark the upgrade is done
			if(copyStatus){
				// Same marker path that contextInitialized checks, built from the server path
				// rather than from installLoc; createNewFile on an existing file just returns
				// false.
				File upgradeCheckFile = new File(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/.upgrade");
				try {
					upgradeCheckFile.createNewFile();
				} catch (IOException e) {
					Logger.getLogger(this.getClass()).error("Error while setting the reporting file upgrade ",e);
				}
			}

		}
	}
	
	/**
	 * Copies images from the saved-configurations tree into the live rcladmin images/Reports
	 * folder, then empties that saved folder and prunes it along with any ancestors left empty.
	 */
	private void restoreSavedReportImages() {
		Logger.getLogger(this.getClass()).debug("Restoring saved report images during context initialization.");
		if(installLoc != null) {
			String srcImagesLoc = installLoc+"/saved-configurations/server/tomcat/webapps/rcladmin/images/Reports";
			String destImagesLoc = installLoc+"/server/tomcat/webapps/rcladmin/images/Reports";
			Logger.getLogger(this.getClass()).debug("Saved report images location: "+srcImagesLoc);
			Logger.getLogger(this.getClass()).debug("Destination location: "+destImagesLoc);
			try {
				File filesrcImagesLoc = new File(srcImagesLoc);
				
				// A missing or empty source is treated as nothing to restore, and the destination
				// is left untouched.
				if(filesrcImagesLoc.isDirectory() && filesrcImagesLoc.listFiles().length != 0){
					FileUtils.copyDirectory(filesrcImagesLoc, new File(destImagesLoc));
					
					Logger.getLogger(this.getClass()).info("Restored saved report images.");
					
					// The source is emptied before removeDirIfEmpty runs, because that method
					// deletes only empty directories.
					FileUtils.cleanDirectory(filesrcImagesLoc);
					removeDirIfEmpty(filesrcImagesLoc, true);
				} else {
					Logger.getLogger(this.getClass()).info("No saved report images to be restored.");
				}
			} catch (NullPointerException ne) {
				Logger.getLogger(this.getClass()).error("Problem while restoring saved report images.");
				Logger.getLogger(this.getClass()).error("Source or destination location does not exists.",ne);
			} catch (IOException e) {
				Logger.getLogger(this.getClass()).error("Problem while restoring saved report images.");
				Logger.getLogger(this.getClass()).error("IOException while restoring saved reports images.",e);
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error("Problem while restoring saved report images.");
				Logger.getLogger(this.getClass()).error("Unknown exception while restoring saved reports images.",e);
			}
		} else {
			Logger.getLogger(this.getClass()).error("Problem while restoring saved report images.");
			Logger.getLogger(this.getClass()).error("Invalid install location. '"+installLoc+"'");
		}
	}

	/**
	 * Deletes cleanDirs only if it is an existing, empty directory. With recursive set, it repeats
	 * the check on each parent, stopping at the first non-empty or null ancestor. For example,
	 * after Reports is removed, images goes next if it is now empty. An exception is logged and
	 * ends the walk.
	 */
	private void removeDirIfEmpty(File cleanDirs, boolean recursive) {
		File deleteDir = null;

		Logger.getLogger(this.getClass()).debug("Try removing directory if empty: "+cleanDirs);

		try {

			//Remove only if the argument passed is valid directory and empty
			if(cleanDirs != null && cleanDirs.isDirectory() && cleanDirs.listFiles().length == 0) {
				deleteDir = cleanDirs;
				// The parent is kept before deletion, because cleanDirs is then reused as the next
				// directory to check.
				cleanDirs = cleanDirs.getParentFile();//Also store the parent for recursion
				FileUtils.deleteDirectory(deleteDir);

				Logger.getLogger(this.getClass()).debug("Removed dir: "+deleteDir.getAbsolutePath());

				//If recursive, try removing parent if they are empty
				if(recursive) {
					Logger.getLogger(this.getClass()).debug("Recursively removing parent directories if empty.");
					removeDirIfEmpty(cleanDirs, true); //If recursive, we should also check parent for emptiness and remove if yes
				}
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("Exception occured while removing directory: "+deleteDir, e);
		}
	}

	/**
	 * Both copies must succeed before the source directory is deleted. On IOException it returns
	 * false and the source stays, possibly with the DETECT_ copy already written.
	 */
	private static boolean copyUserDirToDetectAndLDAP(File parentFile,
			File userSpecificDir) {
		//Copy the userDir to DETECT_user and LDAP_user folers
		File dest_FileDetect = new File(parentFile.getAbsolutePath()+"/DETECT_"+userSpecificDir.getName());
		File dest_FileLDAP = new File(parentFile.getAbsolutePath()+"/LDAP_"+userSpecificDir.getName());
		try {
			FileUtils.copyDirectory(userSpecificDir, dest_FileDetect);
			FileUtils.copyDirectory(userSpecificDir, dest_FileLDAP);
			//After successful copy, delete the <user> directory
			FileUtils.deleteDirectory(userSpecificDir);
			return true;

		} catch (IOException e) {
			Logger.getLogger("AdminContexListener").error("Error occured while copying diretory.  ", e);
			return false;
		}

	}

	private String getInstallLoc() {

		String JAZZ_HOME = null;
		String installLoc = null;

		try {
			RuntimeMXBean jvmargsBean = ManagementFactory.getRuntimeMXBean();
			List<String> jvmargsList = jvmargsBean.getInputArguments();
			
			Logger.getLogger(this.getClass()).debug("Searching for -DJAZZ_HOME in JVM arguments");
			for(String jvmarg: jvmargsList) {
				Logger.getLogger(this.getClass()).debug("Checking jvm argument: "+jvmarg);
				//Only the first -DJAZZ_HOME argument is considered
				if(jvmarg.contains("-DJAZZ_HOME")) {
					// Only the piece between the first and second '=' is used, so a value that
					// itself contains '=' is cut short.
					String[] split = jvmarg.split("=");
					if((split!=null) && (split.length>1) && ((split[1].trim().isEmpty())==false)) {
						JAZZ_HOME = split[1].trim();
					}
					break;
				}
			}
			
			//If -DJAZZ_HOME is available, compute the installation location 

			if(JAZZ_HOME!=null) {
				// new File(URI) accepts only an absolute file: URI; a plain path throws
				// IllegalArgumentException, which the catch below logs, and the result stays null.
				File jazz_home_dir = new File(new URI(JAZZ_HOME));
				jazz_home_dir = new File(jazz_home_dir.getCanonicalPath());
				if(jazz_home_dir.exists() && jazz_home_dir.isDirectory()) {

					File installLocFile = jazz_home_dir.getAbsoluteFile();

					//2 level up
					int i = 2;
					// The loop stops early at the filesystem root; installLocFile is then null and
					// no location is returned.
					while(i>0) {
						installLocFile = installLocFile.getParentFile();
						i--;
						
						if(installLocFile == null) {
							break;
						}
					}

					if(installLocFile!=null) {
						installLoc = installLocFile.getPath();
						//Convert windows path to posix path, for further usage.
						installLoc = installLoc.replace("\\","/");
					}
				}	
			}

		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("Exception occured while computing install location from -DJAZ_HOME",e);
		}

		Logger.getLogger(this.getClass()).debug("Install location: "+ installLoc);
		return installLoc;
	}

	/**
	 * Loads the admin properties and sets isSetupComplete to false only when discovery.url,
	 * consumer.secret and consumer.key all still equal their placeholder tokens after trimming.
	 * Any single changed value sets it to true. An IOException, such as a missing file, leaves the
	 * flag unchanged.
	 */
	public void initializeSetupCompletionFlag() {
		File  propertiesFile = new File(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/RCLServerAdminConfiguration.properties");
		Logger.getLogger(this.getClass()).debug("Loading property file "+propertiesFile.getAbsolutePath());
		Properties propertiesFileRead = new Properties();
		try {
			FileInputStream propertiesIn = new FileInputStream(propertiesFile);
			try {
				propertiesFileRead.load(propertiesIn);
			} finally {
				propertiesIn.close();
			}

			String discoURL = propertiesFileRead.getProperty("discovery.url");
			String discoSecret = propertiesFileRead.getProperty("consumer.secret");
			String discoKey = propertiesFileRead.getProperty("consumer.key");
			// The secret is logged only as a mask, while the URL and key are logged in full.
			Logger.getLogger(this.getClass()).debug("discovery.url = "+discoURL+", consumer.secret: "+(discoSecret != null ? "****" : null) +", consumer.key:"+discoKey);
			
			//If the configuration still holds the placeholders, go for admin page configuration
			if(discoURL.trim().equals("#DISCOURL#") && discoSecret.trim().equals("#CONSUMER_SECRET#") && discoKey.trim().equals("#CONSUMER_KEY#")) { 
				Logger.getLogger(this.getClass()).debug("Setting isSetupComplete to false");
				AppInitializer.isSetupComplete = false;
			} else {
				Logger.getLogger(this.getClass()).debug("Setting isSetupComplete to true");
				AppInitializer.isSetupComplete = true;
			}


		} catch (IOException e) {
			Logger.getLogger(this.getClass()).error("Could not load the Admin Conf file"+e.getMessage());
		}
	}
}
