/*
 * Converts the path attribute into a file URI string and stores it in the project property named
 * by the returnProperty attribute.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import java.io.File;
import java.net.URI;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class GetFileURI
  extends Task
{
  private String path = null;
  private String retProp = null;
  
  public void setPath(String path)
  {
    this.path = path;
  }
  
  public void setReturnProperty(String propertyName)
  {
    this.retProp = propertyName;
  }
  
  public void execute()
  {
    Project project = getProject();
    
    log("Input Path :" + this.path);
    
    // Fallback value if File or URI construction throws: the raw path, with no slash conversion.
    String uri = "file:///" + this.path;
    try
    {
      File file = new File(this.path);
      String uriPath = "/" + file.getAbsolutePath().replaceAll("\\\\", "/");
      uri = new URI("file", "", uriPath, null).toString();
    }
    catch (Exception e)
    {
      log("Exception occured : " + e.getMessage());
      log(e, Project.MSG_WARN);
    }
    // This runs even after an exception, so the property then holds the fallback value.
    project.setProperty(this.retProp, uri);
    log("Return property value is set: \n\tKey  :" + this.retProp + "\n\tvalue:" + uri);
  }
}
