/*
 * An Ant task that runs an external command in a given directory and logs what it prints. The
 * setters store the expanded attributes. `execute` appends the project properties arg1 through
 * argN to the command. It builds an environment from the current process's variables, with the
 * working directory added to PATH. If the first launch attempt throws, it tries once more with the
 * command path resolved against that directory. Standard output is logged as it arrives, while a
 * second thread collects standard error, which is logged afterwards.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ExecuteCommand
  extends Task
{
  String command = null;
  String workingDirectory = null;
  /**
   * Number of argN project properties appended to the command. It stays 1 when the attribute is
   * absent or not numeric.
   */
  int argsCount = 1;
  
  public void setCommand(String command)
  {
    try
    {
      this.command = getProject().replaceProperties(command);
    }
    catch (Exception e)
    {
      log(e, Project.MSG_WARN);
    }
  }
  
  public void setWorkingDirectory(String path)
  {
    try
    {
      this.workingDirectory = getProject().replaceProperties(path);
    }
    catch (Exception e)
    {
      log(e, Project.MSG_WARN);
    }
  }
  
  public void setArgsCount(String value)
  {
    try
    {
      // A value that fails to parse leaves the previous count in place and only logs a warning.
      this.argsCount = Integer.parseInt(getProject().replaceProperties(value));
    }
    catch (Exception e)
    {
      log(e, Project.MSG_WARN);
    }
  }
  
  public void execute()
    throws BuildException
  {
    Project project = getProject();
    log("Parameters passed.");
    log("workingDirectory        :" + this.workingDirectory);
    log("command                 :" + this.command);
    log("argsCount               :" + this.argsCount);
    
    String args = "";
    // With argsCount=2, arg1=a and arg2=b, args is " a b". An undefined argN adds the text "null",
    // and a count of 0 adds nothing.
    for (int ii = 1; ii <= this.argsCount; ii++) {
      args = args + " " + project.getProperty("arg" + ii);
    }
    log("Arguments passed        :" + args);
    try
    {
      // A null workingDirectory makes this constructor throw `NullPointerException`, which the
      // outer catch logs.
      File dir = new File(this.workingDirectory);
      String[] envp = new String[System.getenv().size()];
      
      int m = 0;
      for (String key : System.getenv().keySet()) {
        // The array is sized from an earlier snapshot of the environment, so this guard stops the
        // loop if the variable count grows in the meantime.
        if (m < envp.length)
        {
          // Upper-casing the key also matches Windows' "Path" spelling.
          if (key.toUpperCase().equals("PATH"))
          {
            // PATH=C:\bin becomes C:\bin;"C:\work". A PATH already ending in the separator gets
            // the directory (quoted on Windows) with no extra separator.
            String quote = (File.pathSeparatorChar == ';') ? "\"" : "";
            if (System.getenv().get(key).trim().endsWith(String.valueOf(File.pathSeparator))) {
              envp[m] = (key + "=" + System.getenv().get(key) + quote + this.workingDirectory + quote);
            } else {
              envp[m] = (key + "=" + System.getenv().get(key) + File.pathSeparator + quote + this.workingDirectory + quote);
            }
            log("working directory added to systems 'Path' environment variable.\n" + envp[m]);
          }
          else
          {
            envp[m] = (key + "=" + System.getenv().get(key));
          }
          m++;
        }
        else
        {
          log("Could not set all environment variables. Environment variables modified while setting for command execution process.");
          
          break;
        }
      }
      Process pr = null;
      try
      {
        // The command string is split on whitespace into program and arguments.
        pr = Runtime.getRuntime().exec(this.command + args, envp, dir);
      }
      catch (IOException e)
      {
        // Retry with the command resolved against the working directory
        log(e, Project.MSG_WARN);
        // The quoted absolute path becomes the new command value for the retry, and an
        // `IOException` from this second attempt falls to the outer catch.
        this.command = ("\"" + dir.getAbsolutePath() + File.separator + this.command + "\"");
        log("Trying out the command as '" + this.command + args + "'");
        pr = Runtime.getRuntime().exec(this.command + args, envp, dir);
      }
      BufferedReader input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
      final BufferedReader error = new BufferedReader(new InputStreamReader(pr.getErrorStream()));
      final List<String> errorLines = new ArrayList<String>();
      // Standard error is drained on its own thread so that a full error pipe cannot block the
      // child while this thread waits on standard output.
      Thread errorReader = new Thread() {
        public void run() {
          try {
            for (String l = error.readLine(); l != null; l = error.readLine()) {
              errorLines.add(l);
            }
          } catch (IOException e) {
            errorLines.add("Exception occured : " + e.getMessage());
          }
        }
      };
      errorReader.start();
      
      String line = null;
      log("Command exection output:");
      for (line = input.readLine(); line != null; line = input.readLine()) {
        log(line);
      }
      line = null;
      // Waiting here ensures that `errorLines` is complete and its contents are visible before
      // they are logged.
      errorReader.join();
      // Any text on standard error is treated as a problem and logged line by line.
      if (!errorLines.isEmpty())
      {
        log("ERROR: Problem occured while executing windows command");
        for (String errLine : errorLines) {
          log("\t" + errLine);
        }
      }
    }
    catch (Exception e)
    {
      log("Exception occured : " + e.getMessage());
      e.printStackTrace();
      log(e, Project.MSG_WARN);
    }
  }
}
