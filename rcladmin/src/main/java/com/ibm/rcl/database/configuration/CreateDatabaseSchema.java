/*
 * Handles a POST that creates the database schema on the local DB2 server by running a prepared
 * script as an external process. It reads the database user name and bin directory from
 * RCLServerAdminConfiguration.properties, gets the stored password, and fills all three into a
 * temporary copy of the SQL schema file. It then fills the placeholders in the platform's batch or
 * shell script and runs that script, waiting for it to finish. On success it replies "Done" and
 * marks setup complete. A remote request marks setup complete without running anything. The
 * finally block deletes the temporary files whatever the outcome.
 */
package com.ibm.rcl.database.configuration;

import com.ibm.rcl.setup.SetupAdministrator;
import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The servlet that creates the database schema in a local server.
 *
 */
@Controller
@RequestMapping("/reporting/servlets/CreateDatabaseSchema")
public class CreateDatabaseSchema extends HttpServlet {

  private static final long serialVersionUID = 1L;

  /**
   * Indicates that this servlet gets called using a POST request.
   * 
   * @param request
   *          the HTTP servlet request
   * @param response
   *          the HTTP servlet response
   * @throws IOException
   *           in case of issues in reading from and writing to the streams
   */
  @RequestMapping(method = { RequestMethod.POST })
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    InputStream isProperties = null;
    OutputStream osProperties = null;
    File fiTasklistOutput = null;
    File fiTempSchemaSQL = null;
    
    try {
      st_logger.trace("Entering the method");
      
      // If the Type parameter is missing, getParameter returns null and equals throws
      // NullPointerException, which the generic handler answers with status 500.
      if (request.getParameter("Type").equals("remote")) {
        st_logger.info("The database schema cannot be created on a remote database server.");
        SetupAdministrator.markSetupAsComplete();
        st_logger.trace("Leaving the method");
        return;
      }
      
      String strPathToARTConfigurationFile = ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator +
          "RCLServerAdminConfiguration.properties";
      st_logger.debug("The absolute path to the ART configuration file is as follows.");
      st_logger.debug(strPathToARTConfigurationFile);
      
      PropertiesConfiguration propConfiguration = new PropertiesConfiguration();
      isProperties = new FileInputStream(strPathToARTConfigurationFile);
      propConfiguration.load(isProperties);
      propConfiguration.setListDelimiter('=');
      
      String strDatabaseUsername = (String)propConfiguration.getProperty("Database.UserName");
      String strPathToBinDirectory = (String)propConfiguration.getProperty("Database.BinDirectoryPath");
      
      // Closed as soon as both values are read; the finally block closes it again, which has no
      // effect on an already closed FileInputStream.
      isProperties.close();
      
      String strPassword = ARTUtilities.readPassword("Database");
      
      String strPathToDatabaseSchemaFile = ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator +
      "RCL_Database_DB2.sql";
      st_logger.debug("The absolute path to the Database creation SQL file is as follows.");
      st_logger.debug(strPathToDatabaseSchemaFile);
      
      // The template file itself is never written back. Only the filled copy below holds the user
      // name and password, and the finally block deletes that copy.
      String strSchemaFileContent = FileUtils.readFileToString(new File(strPathToDatabaseSchemaFile), "UTF-8");
      strSchemaFileContent = strSchemaFileContent.replace("===Username===", strDatabaseUsername);
      strSchemaFileContent = strSchemaFileContent.replace("===Password===", strPassword);
      
      String strPathToTemporaryDatabaseSchemaFile  = ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator +
          "RCL_Database_DB2_Temporary.sql";
          st_logger.debug("The absolute path to the temporary Database creation SQL file is as follows.");
          st_logger.debug(strPathToTemporaryDatabaseSchemaFile);
      
      fiTempSchemaSQL = new File(strPathToTemporaryDatabaseSchemaFile);
      
      FileUtils.writeStringToFile(fiTempSchemaSQL, strSchemaFileContent, "UTF-8");
      
      // Windows is detected from the os.name system property; every other system takes the
      // shell-script branch.
      if (System.getProperty("os.name").contains("Windows")) {
        // Joined with a literal backslash because this branch runs only on Windows.
        strPathToBinDirectory = strPathToBinDirectory + "\\" + "db2cmd.exe";
        st_logger.debug("The absolute path to the db2cmd.exe is as follows.");
        st_logger.debug(strPathToBinDirectory);
        
        String strPathToDatabaseSchemaBatchFile = ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator +
        "CreateDatabase.bat";
        st_logger.debug("The absolute path to the Create Database batch/SH file is as follows.");
        st_logger.debug(strPathToDatabaseSchemaBatchFile);

        String strBatchFileContent = FileUtils.readFileToString(new File(strPathToDatabaseSchemaBatchFile), "UTF-8");
        // The batch file is rewritten in place, so after its placeholder has been filled once,
        // later runs find nothing to replace and keep the earlier directory.
        strBatchFileContent = strBatchFileContent.replace("===ART_CONFIGURATION_DIRECTORY===", ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator);
        FileUtils.writeStringToFile(new File(strPathToDatabaseSchemaBatchFile), strBatchFileContent, "UTF-8");

        ProcessBuilder pbCreateSchema;
        // db2cmd runs the batch file. inheritIO sends the child's output to this JVM's console,
        // and waitFor blocks the request thread until the child exits.
        pbCreateSchema = new ProcessBuilder(strPathToBinDirectory, "/c", "/w", strPathToDatabaseSchemaBatchFile);
        pbCreateSchema.inheritIO();
        Process procCreateSchemaBatch = pbCreateSchema.start();
        procCreateSchemaBatch.waitFor();

        // Poll the task list until the DB2 processes have finished
        boolean bIsDatabaseCreationOver = false;
        // Each pass runs tasklist in verbose CSV form, redirects it to Tasklist_Output.txt in the
        // working directory and searches that text. There is no pause between passes, and the loop
        // does not end while either process name stays listed.
        while (bIsDatabaseCreationOver == false) {
          ProcessBuilder pbTasklist = new ProcessBuilder("cmd", "/c", "tasklist /V /FO CSV");
          
          fiTasklistOutput = new File("Tasklist_Output.txt");
          pbTasklist.redirectOutput(ProcessBuilder.Redirect.to(fiTasklistOutput));
          Process procTasklist = pbTasklist.start();
          procTasklist.waitFor();
          
          String strTasklistOutput = FileUtils.readFileToString(fiTasklistOutput, "UTF-8");
          
          if (!(strTasklistOutput.contains("db2sampl.exe") || strTasklistOutput.contains("db2bp.exe"))) {
            bIsDatabaseCreationOver = true;
          }
        }
      }
      else {
        String strPathToDatabaseSchemaSHFile = ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator +
        "CreateDatabase.sh";
        st_logger.debug("The absolute path to the Create Database batch/SH file is as follows.");
        st_logger.debug(strPathToDatabaseSchemaSHFile);

        String strSHFileContent = FileUtils.readFileToString(new File(strPathToDatabaseSchemaSHFile), "UTF-8");
        // Rewritten in place with the bin directory and the configuration directory, so the
        // placeholders are filled only on the first run.
        strSHFileContent = strSHFileContent.replace("===ABSOLUTE_PATH_TO_BIN_DIRECTORY===", strPathToBinDirectory);
        strSHFileContent = strSHFileContent.replace("===ART_CONFIGURATION_DIRECTORY===", ARTUtilities.homePath + File.separator + "conf" + File.separator + "rcladmin" + File.separator);
        FileUtils.writeStringToFile(new File(strPathToDatabaseSchemaSHFile), strSHFileContent, "UTF-8");
        
        ProcessBuilder pbCreateSchema;
        // The script path is executed directly, so the file needs execute permission.
        pbCreateSchema = new ProcessBuilder(strPathToDatabaseSchemaSHFile);
        pbCreateSchema.inheritIO();
        Process procCreateSchema = pbCreateSchema.start();
        procCreateSchema.waitFor();
      }
      
      st_logger.debug("The process for creating the database schema has been successfully created and started.");
      
      // Reached only when every external step finished without throwing; the reply body is the
      // plain text "Done".
      response.setCharacterEncoding("UTF-8");
      response.setContentType("text/plain");
      
      OutputStream osResponse = response.getOutputStream();
      
      osResponse.write("Done".getBytes(), 0, "Done".getBytes().length);
      osResponse.flush();
      osResponse.close();
      // Marked only after the reply is sent, so any earlier exception leaves setup unmarked.
      SetupAdministrator.markSetupAsComplete();
    } catch (FileNotFoundException fnfe) {
      // A failure anywhere above, including a missing configuration, schema or script file, ends
      // with status 500 and setup left unmarked.
      st_logger.error("A File Not Found error has occurred.");
      st_logger.error(fnfe.getMessage(), fnfe);
      response.setStatus(500);
    } catch (Exception e) {
      st_logger.error("An unknown error has occurred.");
      st_logger.error(e.getMessage(), e);
      response.setStatus(500);
    } finally {
      // Runs on success, on failure and on the remote early return alike; files that were never
      // created are still null and are skipped.
      if (null != isProperties) {
        isProperties.close();
      }
      if (null != osProperties) {
        osProperties.close();
      }
      
      if (null != fiTasklistOutput) {
        FileUtils.deleteQuietly(fiTasklistOutput);
      }
      
      if (null != fiTempSchemaSQL) {
        FileUtils.deleteQuietly(fiTempSchemaSQL);
      }
    }
    
    st_logger.trace("Leaving the method");
  }

  private static final Logger st_logger = LogManager.getLogger(CreateDatabaseSchema.class);
}
