/*
 * An Ant task that copies a chosen set of keys and their values from a source properties file into
 * an existing target properties file. Ant calls the three setters with the task's attributes, and
 * each setter expands ${...} references first. `execute` then checks the inputs and reads the
 * source file. It doubles every backslash so that Windows paths survive `Properties.load`, and it
 * gathers the requested keys. It writes them through Ant's `PropertyFile` task only when every key
 * was found. Every failure is logged at warning level, and the build keeps running.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.PropertyFile;

public class CopyProperties
  extends Task
{
  /**
   * Prefix that starts each failure message this task logs.
   */
  private static String STATUS_ERROR = "ERROR";
  String properties = null;
  String srcPropFilePath = null;
  String targetPropFilePath = null;
  
  /**
   * Ant sets this from the comma-separated attribute. If expansion throws, the field stays null,
   * and `execute` later reports this as invalid parameters.
   */
  public void setProperties(String properties)
  {
    try
    {
      this.properties = getProject().replaceProperties(properties);
    }
    catch (Exception e)
    {
      log(e, Project.MSG_WARN);
    }
  }
  
  public void setSrc(String srcPropFilePath)
  {
    try
    {
      this.srcPropFilePath = getProject().replaceProperties(srcPropFilePath);
    }
    catch (Exception e)
    {
      log(e, Project.MSG_WARN);
    }
  }
  
  public void setTarget(String targetPropFilePath)
  {
    try
    {
      this.targetPropFilePath = getProject().replaceProperties(targetPropFilePath);
    }
    catch (Exception e)
    {
      log(e, Project.MSG_WARN);
    }
  }
  
  /**
   * Runs the copy. No change is made to the target unless the parameters are set, both files exist
   * and every requested key is present in the source.
   */
  public void execute()
    throws BuildException
  {
    Project project = getProject();
    
    boolean hadError = false;
    
    log("properties :" + this.properties);
    log("Source File :" + this.srcPropFilePath);
    log("Target File :" + this.targetPropFilePath);
    
    String[] properties = getArrayOfPropertiesToBeCopied();
    // `properties` is null when the attribute was never set or when it contained nothing but
    // commas.
    if ((this.srcPropFilePath == null) || (this.targetPropFilePath == null) || (properties == null))
    {
      log(STATUS_ERROR + ": Invalid parameters passed.", Project.MSG_WARN);
      log(STATUS_ERROR + ": Write properties failed.");
      return;
    }
    File srcPropFile = new File(this.srcPropFilePath);
    File targetPropFile = new File(this.targetPropFilePath);
    // The target has to exist already, because `PropertyFile` here only updates the keys in the
    // file it is given.
    if ((!srcPropFile.exists()) || (!targetPropFile.exists()))
    {
      log(STATUS_ERROR + ": Source or target file does not exists.", Project.MSG_WARN);
      log(STATUS_ERROR + ": Write properties failed.");
      return;
    }
    Properties props = new Properties();
    Map<String, String> propsMap = new HashMap<>();
    try
    {
      String content = readFile(srcPropFile);
      // Double the backslashes so Properties.load keeps them literally
      Reader reader = new StringReader(content.replace("\\", "\\\\"));
      props.load(reader);
      // The loop goes on after a missing key, so each absent key gets its own warning before the
      // copy is given up.
      for (String property : properties) {
        if (props.containsKey(property))
        {
          propsMap.put(property, props.getProperty(property));
        }
        else
        {
          log(STATUS_ERROR + ": Property '" + property + "' not found.", Project.MSG_WARN);
          hadError = true;
        }
      }
      // All or nothing: a single missing key stops the whole write.
      if (!hadError)
      {
        log("Completed loading properties from source file.\n\t" + this.srcPropFilePath);
        PropertyFile prop = new PropertyFile();
        prop.setProject(project);
        prop.setFile(targetPropFile);
        log("Following properties will be written into target file:\n\t" + this.targetPropFilePath);
        log(" ");
        // Entries are added in `HashMap` order, which need not match the order of the attribute.
        for (String key : propsMap.keySet())
        {
          PropertyFile.Entry entry = prop.createEntry();
          entry.setKey(key);
          entry.setValue(propsMap.get(key));
          
          log("\t" + key + "=" + 
            propsMap.get(key));
        }
        prop.setTaskName("PropertyFile");
        // Writes all the collected entries into the target file at once.
        prop.execute();
        log("Completed writing properties into target file.");
      }
      else
      {
        log(STATUS_ERROR + ": Could not load all properties.", Project.MSG_WARN);
      }
    }
    catch (FileNotFoundException e)
    {
      log(STATUS_ERROR + ": FileNotFoundException occured.", Project.MSG_WARN);
      log(STATUS_ERROR + ": Write properties failed.");
      log(e, Project.MSG_WARN);
    }
    catch (IOException e)
    {
      log(STATUS_ERROR + ": IOException occured.", Project.MSG_WARN);
      log(STATUS_ERROR + ": Write properties failed.");
      log(e, Project.MSG_WARN);
    }
    catch (Exception e)
    {
      log(STATUS_ERROR + ": UnknownException occured.", Project.MSG_WARN);
      log(STATUS_ERROR + ": Write properties failed.");
      log(e, Project.MSG_WARN);
    }
  }
  
  /**
   * Reads the file line by line with the platform's default charset and ends each line with the
   * system separator, whatever separator the file used.
   */
  private String readFile(File file)
    throws IOException
  {
    StringBuilder builder = new StringBuilder((int)file.length());
    try (Scanner scanner = new Scanner(file))
    {
      while (scanner.hasNextLine()) {
        builder.append(scanner.nextLine() + System.lineSeparator());
      }
      return builder.toString();
    }
  }
  
  /**
   * Splits the attribute on commas and trims each name. The input "a, b" gives [a, b]. An empty
   * string gives one empty name, which is then reported as not found.
   */
  private String[] getArrayOfPropertiesToBeCopied()
  {
    String[] properties = null;
    if (this.properties != null)
    {
      String[] lists = this.properties.split(",");
      // The split drops trailing empty strings, so an input of "," gives length 0 and lands here.
      if (lists.length > 0)
      {
        properties = new String[lists.length];
        for (int i = 0; i < lists.length; i++) {
          properties[i] = lists[i].trim();
        }
      }
      else
      {
        log(STATUS_ERROR + ": Invalid properties provided.");
      }
    }
    else
    {
      log("ERROR: properties not specified.");
    }
    return properties;
  }
}
