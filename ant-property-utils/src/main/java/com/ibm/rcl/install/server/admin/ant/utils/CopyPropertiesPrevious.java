/*
 * An Ant task that copies a chosen set of keys and their values from a source properties file into
 * an existing target properties file. The setters take the task's attributes and expand ${...}
 * references in them. `execute` checks that the list and both files are present and loads the
 * source straight from its stream. It collects each requested key, and only if every one was found
 * does it hand them to Ant's `PropertyFile` task to update the target. Every failure is logged
 * rather than thrown, so the calling build keeps going.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.PropertyFile;

public class CopyPropertiesPrevious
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
   * If property expansion throws, the field stays null, and `execute` then stops with "Invalid
   * parameters passed."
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
   * Does nothing to the target unless both paths and the key list are set, both files exist and
   * every key is present in the source.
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
    if ((this.srcPropFilePath == null) || (this.targetPropFilePath == null) || (properties == null))
    {
      log(STATUS_ERROR + ": Invalid parameters passed.", Project.MSG_WARN);
      log(STATUS_ERROR + ": Write properties failed.");
      return;
    }
    File srcPropFile = new File(this.srcPropFilePath);
    File targetPropFile = new File(this.targetPropFilePath);
    // The target has to exist already, because `PropertyFile` only updates the keys in the file it
    // is given.
    if ((!srcPropFile.exists()) || (!targetPropFile.exists()))
    {
      log(STATUS_ERROR + ": Source or target file does not exists.", Project.MSG_WARN);
      log(STATUS_ERROR + ": Write properties failed.");
      return;
    }
    Properties props = new Properties();
    Map<String, String> propsMap = new HashMap();
    try
    {
      FileInputStream srcIn = new FileInputStream(srcPropFile);
      try
      {
        // Loading from a byte stream uses the standard properties escapes in ISO-8859-1. A value
        // such as C:\new therefore loads as C: followed by a newline and ew.
        props.load(srcIn);
      }
      finally
      {
        // Closing in finally releases the file handle even when `load` throws.
        srcIn.close();
      }
      // Every missing key is logged before the copy is given up.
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
      if (!hadError)
      {
        log("Completed loading properties from source file.\n\t" + this.srcPropFilePath);
        PropertyFile prop = new PropertyFile();
        prop.setProject(project);
        prop.setFile(targetPropFile);
        log("Following properties will be written into target file:\n\t" + this.targetPropFilePath);
        log(" ");
        // `HashMap` iteration order decides the order in which the entries are written.
        for (String key : propsMap.keySet())
        {
          PropertyFile.Entry entry = prop.createEntry();
          entry.setKey(key);
          entry.setValue(propsMap.get(key));
          
          log("\t" + key + "=" + 
            propsMap.get(key));
        }
        prop.setTaskName("PropertyFile");
        // Writes all the collected entries into the target in one pass.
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
   * Splits the attribute on commas and trims each name. The input "a, b" gives [a, b], and an
   * empty string gives a single empty name.
   */
  private String[] getArrayOfPropertiesToBeCopied()
  {
    String[] properties = null;
    if (this.properties != null)
    {
      String[] lists = this.properties.split(",");
      // Zero only for input made of commas alone, such as ",", because split drops trailing empty
      // strings.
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
