/*
 * Tracks setup state through hidden marker files under homePath/conf/rcladmin. The `.setup` file
 * marks setup as finished and may hold a migration.over flag; `.upgradeSchema` holds
 * Database.doUpdateSchema and Database.Schema. markSetupAsComplete creates `.setup` and, if LQE
 * data exists, seeds migration.over=false. markMigrationStatus later sets that flag from the
 * migration error key, and markDoNotMigrate removes it. The readers reread the files on each call,
 * and the migration readers cache their results in static booleans; on Windows each writer clears
 * the DOS hidden attribute before rewriting a file and sets it again afterwards.
 */
package com.ibm.rcl.setup;

import com.ibm.rcl.migrationmain.CheckMigrationStatus;
import com.ibm.rcl.migrationmain.MigrateData;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that manages data related to setup.
 */
public class SetupAdministrator {

  /**
   * Returns true once the `.setup` marker exists. A true result is kept in bIsSetupOver, so later
   * calls skip the file system, while a false result is checked again on each call. Exceptions are
   * logged and the cached value is returned, which is false unless an earlier call found the file.
   */
  public static boolean checkSetupStatus() {
    try {
      st_logger.trace("Entering the method");

      // Return value as is if true.
      if (true == bIsSetupOver) {
        st_logger.trace("Application setup has been already completed.");
        st_logger.trace("Leaving the method");

        return true;
      }

      // Each method builds this same homePath/conf/rcladmin/.setup path on its own, so moving the
      // marker means changing every one of them.
      Path pathSetupCompleted = Paths.get(ARTUtilities.homePath + File.separator + "conf" + File.separator
          + "rcladmin" + File.separator + ".setup");

      st_logger.debug("The absolute path to the setup completion file is as follows.");
      st_logger.debug(pathSetupCompleted.toString());

      // Check with the file system.
      bIsSetupOver = Files.exists(pathSetupCompleted, LinkOption.NOFOLLOW_LINKS);
      st_logger.debug((true == bIsSetupOver) ? "The setup completion file already exists."
          : "The setup completion file does not exist.");

    } catch (Exception e) {
      st_logger.error("An unknown error has occurred.");
      st_logger.error(e.getMessage(), e);
    }

    st_logger.trace("Leaving the method");

    return bIsSetupOver;
  }

  /**
   * Rereads `.setup` on each call. Migration counts as required when the migration.over key is
   * present with any value. If the file is missing, the fields keep their earlier values, which
   * start as false.
   */
  public static boolean isMigrationRequired() {
    readMigrationStatus();
    return bIsMigrationRequired;
  }
  /**
   * True only when `.setup` holds migration.over=true, compared case-insensitively; a missing file
   * leaves the earlier cached value in place.
   */
  public static boolean isMigrationOver() {
    readMigrationStatus();
    return bIsMigrationOver;
  }

  /**
   * Creates the marker only when it is absent, so an existing `.setup` and its migration.over
   * value are left alone. The migration requirement is set up only on that first creation.
   * bIsSetupOver is not updated here; checkSetupStatus notices the file on its next call. If
   * conf/rcladmin does not exist, createFile throws and the error is only logged.
   */
  public static void markSetupAsComplete() {
    try {
      st_logger.trace("Marking setup completed.");
      Path pathSetupCompleted = Paths.get(ARTUtilities.homePath + File.separator + "conf"
          + File.separator + "rcladmin" + File.separator + ".setup");
      if (!Files.exists(pathSetupCompleted, LinkOption.NOFOLLOW_LINKS)) {
        Files.createFile(pathSetupCompleted);
        st_logger.debug("Created file : " + pathSetupCompleted);
        // The file is hidden before initMigrationRequirement runs, because markMigrationOver
        // expects a hidden file: it clears the attribute, writes, and hides it again.
        setHiddenFileAttrInWindows(pathSetupCompleted, true);
        initMigrationRequirement(pathSetupCompleted.toAbsolutePath().toFile());
      } else {
        st_logger.debug("File already exists" + pathSetupCompleted);
      }
      st_logger.trace("Marked setup completed");
    } catch (Exception e) {
      st_logger.error("Unknown error occured while marking setup completed.", e);
    }
  }

  /**
   * Does nothing unless os.name contains "Windows". Elsewhere the leading dot in these names
   * already hides them by convention. Writers pass false before rewriting a file, because on
   * Windows a normal output stream can be refused when it overwrites a hidden file, and then pass
   * true afterwards.
   */
  private static void setHiddenFileAttrInWindows(Path pathSetupCompleted, boolean hidden) throws IOException {
    if (System.getProperty("os.name").contains("Windows")) {
      Files.setAttribute(ARTUtilities.validateFilePath(pathSetupCompleted), "dos:hidden", hidden);
      st_logger.debug("Windows: DONE setting hidden=" + hidden + " for " + pathSetupCompleted);
    }
  }

  /**
   * Sets migration.over = true when the migration finished without errors (warnings allowed),
   * otherwise migration.over = false.
   */
  public static void markMigrationStatus() {
    st_logger.debug("Mark migration status flag.");
    String migrationStatusKey = CheckMigrationStatus.getErrorKey();
    // An empty key (no error) or "datawarning" records the migration as over; any other key
    // records it as not over, so isMigrationRequired stays true in both cases.
    switch (migrationStatusKey) {
    case "": // no error
    case "datawarning": // it has warnings
      markMigrationOver(true);
      break;

    default:
      markMigrationOver(false);
      break;
    }
  }
  /**
   * Writes only when `.setup` already exists and never creates it. The constructor loads the
   * current keys, so other entries survive the save. The boolean is written as the text true or
   * false, which readMigrationStatus compares case-insensitively. Failures are logged, not
   * rethrown.
   */
  private static void markMigrationOver(boolean over) {
    try {
      st_logger.debug("Marking migration.over=" + over);
      File setupFile = new File(ARTUtilities.homePath + File.separator + "conf" + File.separator
          + "rcladmin" + File.separator + ".setup");
      if (setupFile.exists()) {
        st_logger.debug("Setup file exists.");
        synchronized (setupFile) {
          Path setupFilePath = Paths.get(ARTUtilities.validateFilePath(setupFile.getAbsolutePath()));
          setHiddenFileAttrInWindows(setupFilePath, false);
          PropertiesConfiguration prop = new PropertiesConfiguration(setupFile);
          // With auto-save on, setProperty itself rewrites the file, so the write ends before the
          // file is hidden again.
          prop.setAutoSave(true); // Save immediately.
          prop.setProperty("migration.over", over);
          st_logger.debug("Marked migration.over");
          setHiddenFileAttrInWindows(setupFilePath, true);
        }
      }
    } catch (Exception e) {
      st_logger.error("Unkown error while marking migration.over", e);
    }
  }

  /** Removes migration.over from the .setup file, if that file exists. */
  public static void markDoNotMigrate() {
    try {
      st_logger.debug("Setting migration not required.");
      File setupFile = new File(ARTUtilities.homePath + File.separator + "conf" + File.separator
          + "rcladmin" + File.separator + ".setup");
      if (setupFile.exists()) {
        st_logger.debug("Setup file exists.");
        synchronized (setupFile) {
          Path setupFilePath = Paths.get(ARTUtilities.validateFilePath(setupFile.getAbsolutePath()));
          setHiddenFileAttrInWindows(setupFilePath, false);
          PropertiesConfiguration prop = new PropertiesConfiguration(setupFile);
          prop.setAutoSave(true); // Save immediately.
          // Auto-save makes clearProperty write the file at once, before the hidden attribute is
          // restored.
          prop.clearProperty("migration.over");
          st_logger.debug("DONE setting migration not requried. Removed migration.over property from" + setupFilePath);
          setHiddenFileAttrInWindows(setupFilePath, true);
        }
      }
    } catch (Exception e) {
      st_logger.error("Unkown error while initializing migration requirement.", e);
    }
  }

  /**
   * Data migration is required only when LQE data exists.
   */
  private static void initMigrationRequirement(File setupFlagFile) {
    try {
      String lqeDir = MigrateData.getLQEDataLocation(ARTUtilities.homePath);
      lqeDir = ARTUtilities.validateFilePath(lqeDir);
      File lqeDataDirectory = new File(lqeDir);
      if (lqeDataDirectory.isDirectory()) {
        st_logger.debug("LQE data exist. Can do data migration.");
        markMigrationOver(false);
      }
    } catch (Exception e) {
      st_logger.error("Unkown error while initializing migration requirement.", e);
    }
  }

  /**
   * Loads `.setup` with java.util.Properties, so "key=value" and "key:value" lines both parse. On
   * a missing file or a read error the static fields keep their earlier values, and the finally
   * block still logs them and closes the reader.
   */
  private static void readMigrationStatus() {
    BufferedReader bufferReader = null;
    try {
      st_logger.trace("Reading migration status");
      Path pathSetupCompleted = Paths.get(ARTUtilities.homePath + File.separator + "conf"
          + File.separator + "rcladmin" + File.separator + ".setup");
      if (!Files.exists(pathSetupCompleted, LinkOption.NOFOLLOW_LINKS)) {
        st_logger.debug("Setup file does not exist. " + pathSetupCompleted);
        return;
      }

      // Read file's key:value pairs and set it to private memory variables - bIsMigrationOver &
      // bIsMigrationRequired
      Properties prop = new Properties();
      bufferReader = Files.newBufferedReader(pathSetupCompleted);
      prop.load(bufferReader);

      String migrationOver = prop.getProperty("migration.over");
      // The key's presence alone makes migration required, and its value decides completion. For
      // example, migration.over=True gives required=true and over=true; migration.over=FALSE or
      // migration.over=yes gives required=true and over=false.
      if (null != migrationOver) {
        bIsMigrationRequired = true;
        if ("true".equalsIgnoreCase(migrationOver)) {
          bIsMigrationOver = true;
          st_logger.debug("migration.over=true in .setup");
        } else {
          st_logger.debug("migration.over=false in .setup");
          bIsMigrationOver = false;
        }
      } else { // migration.over property not found (not mandatory)
        // bIsMigrationOver is left unchanged here, so it keeps whatever value an earlier read gave
        // it.
        bIsMigrationRequired = false;
        st_logger.debug("migration.over' is not set in .setup");
      }

    } catch (Exception e) {
      st_logger.error(e.getMessage(), e);
    } finally {
      st_logger.debug("bIsMigrationRequired=" + bIsMigrationRequired
          + " bIsMigrationOver=" + bIsMigrationOver);
      try {
        if (null != bufferReader)
          bufferReader.close();
      } catch (IOException e) {
        st_logger.error(e.getMessage(), e);
      }
    }
  }

  /**
   * Copies Users.ldif to .Users_Temporary.ldif in the same directory. FileUtils.copyFile
   * overwrites an existing copy. Failures such as a missing Users.ldif are logged and not
   * rethrown. deleteTemporaryLDIFFile removes the copy.
   */
  public static void copyLDIFFile() {
    try {
      st_logger.trace("Entering the method");

      Path pathUsersLDIF = Paths.get(ARTUtilities.homePath + File.separator + "conf"
          + File.separator + "rcladmin" + File.separator + "Users.ldif");

      st_logger.debug("The absolute path to the Users.ldif file is as follows.");
      st_logger.debug(pathUsersLDIF.toString());

      Path pathUsersLDIFTemporary = Paths.get(ARTUtilities.homePath + File.separator + "conf"
          + File.separator + "rcladmin" + File.separator + ".Users_Temporary.ldif");

      FileUtils.copyFile(pathUsersLDIF.toFile(), pathUsersLDIFTemporary.toFile());
      st_logger.debug("The following file copying has succeeded.");
      st_logger.debug(pathUsersLDIF.getFileName());

      // The temporary copy is hidden only after the copy has succeeded; if copyFile throws, this
      // step is skipped.
      setHiddenFileAttrInWindows(pathUsersLDIFTemporary, true);

    } catch (Exception e) {
      st_logger.error("An unknown error has occurred.");
      st_logger.error(e.getMessage(), e);
    }

    st_logger.trace("Leaving the method");
  }

  /**
   * FileUtils.forceDelete throws when the file does not exist; here that case, like any other
   * failure, is only logged.
   */
  public static void deleteTemporaryLDIFFile() {
    try {
      st_logger.trace("Entering the method");

      Path pathUsersLDIFTemporary = Paths.get(ARTUtilities.homePath + File.separator + "conf"
          + File.separator + "rcladmin" + File.separator + ".Users_Temporary.ldif");

      FileUtils.forceDelete(pathUsersLDIFTemporary.toFile());
      st_logger.debug("The following file deletion has succeeded.");
      st_logger.debug(pathUsersLDIFTemporary.getFileName());
    } catch (Exception e) {
      st_logger.error("An unknown error has occurred.");
      st_logger.error(e.getMessage(), e);
    }

    st_logger.trace("Leaving the method");
  }

  /**
   * Set Db2 schema updation not required
   * 
   * @throws IOException
   * @throws ConfigurationException
   */
  public static void markDBSchemaUpdationNotRequired() throws IOException, ConfigurationException {
    st_logger.debug("Setting Db2 schema updation not required.");
    File setupFile = new File(
        ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin"
            + File.separator + ".upgradeSchema");
    Path pathdatabaseSetupFile = Paths.get(ARTUtilities.homePath + File.separator + "conf"
        + File.separator + "rcladmin" + File.separator + ".upgradeSchema");
    InputStream isProperties = null;
    OutputStream osProperties = null;
    try {
      if (!Files.exists(pathdatabaseSetupFile, LinkOption.NOFOLLOW_LINKS)) {
        // Creation errors are swallowed inside the helper, so the next exists check decides; if
        // creation failed, nothing is written.
        createDatabaseSchemaSetupFile();
      }
      if (Files.exists(pathdatabaseSetupFile, LinkOption.NOFOLLOW_LINKS)) {
        st_logger.debug("Db2 upgrade schema setup file exists.");
        synchronized (setupFile) {
          Path setupFilePath = Paths
              .get(ARTUtilities.validateFilePath(setupFile.getAbsolutePath()));
          setHiddenFileAttrInWindows(setupFilePath, false);
          PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
          // With '=' as the list delimiter, commas in values stay literal, but a '=' inside a
          // value would split it into a list.
          propConfiguration.setListDelimiter('=');
          // The file must be fully loaded before the FileOutputStream opens, because opening it
          // truncates the file; keeping this order preserves the other keys.
          isProperties = new FileInputStream(setupFile);
          propConfiguration.load(isProperties);
          propConfiguration.setProperty("Database.doUpdateSchema", "false");
          osProperties = new FileOutputStream(setupFile);
          propConfiguration.save(osProperties);
          osProperties.close();
          isProperties.close();
          st_logger.debug("DONE setting Db2 schema updation not required.");
          setHiddenFileAttrInWindows(setupFilePath, true);
        }
      }
    } finally {
      if (isProperties != null) {
        isProperties.close();
      }
      if (osProperties != null) {
        osProperties.close();
      }
    }
  }

  /**
   * Set Db2 schema updation required
   * 
   * @throws IOException
   * @throws ConfigurationException
   */
  public static void markDBSchemaUpdationRequired() throws IOException, ConfigurationException {
    st_logger.debug("Setting Db2 schema updation not required.");
    File setupFile = new File(
        ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin"
            + File.separator + ".upgradeSchema");
    Path pathdatabaseSetupFile = Paths.get(ARTUtilities.homePath + File.separator + "conf"
        + File.separator + "rcladmin" + File.separator + ".upgradeSchema");
    InputStream isProperties = null;
    OutputStream osProperties = null;
    try {
      if (!Files.exists(pathdatabaseSetupFile, LinkOption.NOFOLLOW_LINKS)) {
        createDatabaseSchemaSetupFile();
      }
      if (Files.exists(pathdatabaseSetupFile, LinkOption.NOFOLLOW_LINKS)) {
        st_logger.debug("Db2 upgrade schema setup file exists.");
        synchronized (setupFile) {
          Path setupFilePath = Paths
              .get(ARTUtilities.validateFilePath(setupFile.getAbsolutePath()));
          setHiddenFileAttrInWindows(setupFilePath, false);
          PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
          propConfiguration.setListDelimiter('=');
          isProperties = new FileInputStream(setupFile);
          propConfiguration.load(isProperties);
          propConfiguration.setProperty("Database.doUpdateSchema", "true");
          osProperties = new FileOutputStream(setupFile);
          propConfiguration.save(osProperties);
          osProperties.close();
          isProperties.close();
          st_logger.debug("DONE setting Db2 schema updation required.");
          setHiddenFileAttrInWindows(setupFilePath, true);
        }
      }
    } finally {
      if (isProperties != null) {
        isProperties.close();
      }
      if (osProperties != null) {
        osProperties.close();
      }
    }
  }

  /**
   * Creates an empty hidden `.upgradeSchema`. Any IOException is logged without its stack trace
   * and not rethrown. That includes FileAlreadyExistsException when the file appears between the
   * caller's check and this call, and a missing parent directory.
   */
  private static void createDatabaseSchemaSetupFile() {
    st_logger.debug("Creating Db2 Schema setup file");
    Path pathDatabaseSetupFile = Paths.get(ARTUtilities.homePath + File.separator + "conf"
        + File.separator + "rcladmin" + File.separator + ".upgradeSchema");
    try {
      Files.createFile(pathDatabaseSetupFile);
      st_logger.debug("Created file : " + pathDatabaseSetupFile);
      setHiddenFileAttrInWindows(pathDatabaseSetupFile, true);
    } catch (IOException e) {
      st_logger.error("An error occured while creating Db2 schema setup file.");
      st_logger.error(e.getMessage());
    }
  }

  /**
   * Defaults to true. A missing file, a missing key, an unrecognised value or a read error all
   * return true. Only "false", in any case, returns false: "FALSE" gives false, while "no" gives
   * true. Returns inside the try still pass through the finally that closes the reader.
   */
  public static boolean isDb2SchemaUpdationRequired() {
    st_logger.trace("Reading whether Db2 schema updation is required or not? ");

    FileReader fReader = null;
    try {
      Path pathDb2setupFile = Paths.get(ARTUtilities.homePath + File.separator + "conf"
          + File.separator + "rcladmin" + File.separator + ".upgradeSchema");
      if (!Files.exists(pathDb2setupFile, LinkOption.NOFOLLOW_LINKS)) {
        st_logger.debug("Setup file does not exist. " + pathDb2setupFile);
        return true;
      }

      // Read file's key:value pairs to find Database.doUpdateSchema
      Properties prop = new Properties();
      fReader = new FileReader(pathDb2setupFile.toFile());
      prop.load(fReader);

      String doUpdateSchema = prop.getProperty("Database.doUpdateSchema");
      if (null != doUpdateSchema) {
        if ("true".equalsIgnoreCase(doUpdateSchema)) {
          st_logger.debug("Database.doUpdateSchema" + " = " + "true"
              + " in .upgradeSchema file.");
          return true;
        } else if ("false".equalsIgnoreCase(doUpdateSchema)) {
          st_logger.debug("Database.doUpdateSchema" + " = " + "false"
              + " in .upgradeSchema file.");
          return false;
        } else {
          st_logger.debug(
              "Database.doUpdateSchema" + " = " + doUpdateSchema
                  + " in "
                  + ".upgradeSchema" + " file.");
          return true;
        }
      }

    } catch (Exception e) {
      st_logger.error(e.getMessage(), e);
    } finally {
      if (fReader != null) {
        try {
          fReader.close();
        } catch (IOException e) {
          st_logger.error(e.getMessage(), e);
        }
      }
    }
    st_logger.debug("Database.doUpdateSchema" + ""
        + "is not set in .upgradeSchema file.");
    return true;
  }

  /**
   * Reads the Db2 schema name from the .upgradeSchema file.
   * 
   * @return schema name
   */
  public static String getDatabaseSchemaName() {
    st_logger.trace("Reading Db2 schema from .upgradeSchema file");

    String schemaName = "RCLADMIN";
    FileReader fReader = null;

    try {
      Path pathDb2setupFile = Paths.get(ARTUtilities.homePath + File.separator + "conf"
          + File.separator + "rcladmin" + File.separator + ".upgradeSchema");
      if (!Files.exists(pathDb2setupFile, LinkOption.NOFOLLOW_LINKS)) {
        st_logger.debug("Setup file does not exist. " + pathDb2setupFile);
        return schemaName;
      }

      // Read file's key:value pairs to find Database.Schema
      Properties prop = new Properties();
      fReader = new FileReader(pathDb2setupFile.toFile());
      prop.load(fReader);

      schemaName = prop.getProperty("Database.Schema", schemaName);
    } catch (Exception e) {
      st_logger.error(e.getMessage(), e);
    } finally {
      if (fReader != null) {
        try {
          fReader.close();
        } catch (IOException e) {
          st_logger.error(e.getMessage(), e);
        }
      }

    }

    return schemaName;
  }

  /**
   * Save latest DB Schema name after every Db2 schema upgrade.
   * 
   * @throws IOException
   * @throws ConfigurationException
   */
  public static void saveLatestDBSchemaName() throws IOException, ConfigurationException {
    st_logger.debug("Saving latest Db2 schema name.");
    File setupFile = new File(
        ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin"
            + File.separator + ".upgradeSchema");
    Path pathdatabaseSetupFile = Paths.get(ARTUtilities.homePath + File.separator + "conf"
        + File.separator + "rcladmin" + File.separator + ".upgradeSchema");
    InputStream isProperties = null;
    OutputStream osProperties = null;
    try {
      if (!Files.exists(pathdatabaseSetupFile, LinkOption.NOFOLLOW_LINKS)) {
        createDatabaseSchemaSetupFile();
      }
      if (Files.exists(pathdatabaseSetupFile, LinkOption.NOFOLLOW_LINKS)) {
        st_logger.debug("Db2 upgrade schema setup file exists.");
        synchronized (setupFile) {
          Path setupFilePath = Paths
              .get(ARTUtilities.validateFilePath(setupFile.getAbsolutePath()));
          setHiddenFileAttrInWindows(setupFilePath, false);
          PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
          propConfiguration.setListDelimiter('=');
          isProperties = new FileInputStream(setupFile);
          propConfiguration.load(isProperties);
          String databaseSchema = ARTUtilities.getDatabaseSchemaName();
          propConfiguration.setProperty("Database.Schema", databaseSchema);
          osProperties = new FileOutputStream(setupFile);
          propConfiguration.save(osProperties);
          osProperties.close();
          isProperties.close();
          st_logger.debug("Successfully saved latest Db2 schema name.");
          setHiddenFileAttrInWindows(setupFilePath, true);
        }
      }
    } finally {
      if (isProperties != null) {
        isProperties.close();
      }
      if (osProperties != null) {
        osProperties.close();
      }
    }
  }

  // Member variables.
  private static boolean bIsSetupOver = false;
  /**
   * Written only by readMigrationStatus and read through isMigrationRequired.
   */
  private static boolean bIsMigrationRequired = false;
  /**
   * Written only by readMigrationStatus when migration.over is present; otherwise it keeps its
   * previous value.
   */
  private static boolean bIsMigrationOver = false;

  private static final Logger st_logger = LogManager.getLogger(SetupAdministrator.class);

}
