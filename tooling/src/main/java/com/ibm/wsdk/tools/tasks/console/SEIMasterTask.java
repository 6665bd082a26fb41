package com.ibm.wsdk.tools.tasks.console;

import com.ibm.wsdk.resources.Messages;
import com.ibm.wsdk.tools.datamodel.BeanEntity;
import com.ibm.wsdk.tools.datamodel.KeyToolsDataModel;
import com.ibm.wsdk.tools.datamodel.SEInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;
import java.util.HashSet;

/**
 +        * This class is responsible for creating the SEI portion of the implementation.
 +    */

public class SEIMasterTask {
    private static final String remException = "java.rmi.RemoteException";   

    private KeyToolsDataModel model;                               //The KeyToolsDataModel used to hold the the tasks 
                                                                   //configuration info
    
    private PrintWriter pw;                                        //PrintWriter to write out the SEI

    private String seiName;                                        //The SEI name
    
    private String compileTo;                                      //The location that the SEI is compiled 
                                                                   //and copied to
    
    private String pkgName;                                        //If pkgName==null it means that there is no pkgName
                                                                   //otherwise it will be compiled to the root
                                                                   //of the project load dir
    
    private boolean isBean;                                        //Indicates if this is a bean impelmentation or ejb
                                                                   //implementation
    
    public SEIMasterTask(KeyToolsDataModel m)
    {
        model = m;
        // isBean decides both the output directory and which generator runs.
        if(model.getJavaEntity() instanceof BeanEntity)
            isBean = true;
        else
            isBean = false;
    }

    /**
 +     *Calls the appropriate methods to generate the necessary SEI portions of the implementaion.
 +    */

    public void execute()
    {
        String seiLoc;
        String sourceDestination;
        
        //Check if user supplied their own SEI
        SEInterface sei = model.getJavaEntity().getSEInterface();
        seiLoc = sei.getSEILocation();
        
        // A null or empty location means no SEI was supplied, and one is generated instead.
        if(seiLoc!=null && !seiLoc.equals(""))
        {
            //Check that this file is .java
            if(!seiLoc.endsWith(".java"))
                throw new WSDKException(Messages.getFormattedString("SEIMasterTask.not_java", new Object[]{seiLoc}));  //$NON-NLS-1$
            
            // The verbose flag is a string compared to "true" regardless of case.
            if(model.getJavaEntity().getVerboseFlag().toLowerCase().equals("true"))                   //$NON-NLS-1$
                Messages.println(Messages.getFormattedString("SEIMasterTask.compiling", new Object[]{seiLoc}));  //$NON-NLS-1$

            //user supplied SEI
            //compile the SEI
            compileSEI(seiLoc);
            
            //set the SEI name
            seiName = seiLoc.substring(seiLoc.lastIndexOf(File.separatorChar)+1, seiLoc.lastIndexOf('.'));
            
            String pkgAsPath = null;
            
            // compileTo is set by compileSEI, so the compile call above must run before this line.
            sourceDestination = compileTo;

            //look in the SEI source file to read in the package name
            try
            {
            	String implFile = ConsoleUtil.fileToString(seiLoc);
            	
            	int packageIndex = implFile.indexOf("package ");
            	
            	if(packageIndex != -1)
            	{
            	  // Skip past the keyword. The name is kept only when it appears before "public
            	  // class" or "public interface". If neither text occurs, both indexOf calls
            	  // return -1 and pkgName stays null. For example, "package a.b;" followed by
            	  // "public interface Foo" gives "a.b".
            	  packageIndex += new String("package ").length();
            	  
            	  if(packageIndex < implFile.indexOf("public class") ||
            	     packageIndex < implFile.indexOf("public interface"))
            	    pkgName = implFile.substring(packageIndex, implFile.indexOf(";", packageIndex));

            	}           	
            }
            catch(IOException e)
            {
                //throw WSDKException
                throw new WSDKException(Messages.getFormattedString("SEIMasterTask.ioexception", new Object[]{seiLoc}) + e); //$NON-NLS-1$
            }    
            if(pkgName != null && pkgName != "")
            {
                //the SEI has a package statement
                pkgAsPath = pkgName.replace('.', File.separatorChar);
                // The source is copied into the package directory under compileTo, next to its
                // compiled class.
                sourceDestination += File.separatorChar + pkgAsPath;
            }
        try
            {
                //copy the SEI source next to the compiled class
                ConsoleUtil.copyFile(seiLoc, sourceDestination, true);
        }
        catch(Exception e)
            {
                throw new WSDKException(Messages.getString("SEIMasterTask.copy_error") + e.getMessage()); //$NON-NLS-1$
            }

        }
        else
        {
            //user did not supply a SEI, generate the SEI
            if(model.getJavaEntity().getVerboseFlag().toLowerCase().equals("true"))           //$NON-NLS-1$
                Messages.println(Messages.getString("SEIMasterTask.generating"));                          //$NON-NLS-1$
            if(isBean)
                createBeanSEI();
            else
                createEJBSEI();
        }

      // pkgName was set either from the supplied source or by the generator. It stays null when
      // the supplied source had no package statement before its type.
      if (pkgName != null)
        {
    	  model.getJavaEntity().getSEInterface().setPackageName(pkgName);
    	  // compileTo ends with a separator, so the package path is appended directly. For
    	  // example, "/w/p/WEB-INF/classes/" with package "a.b" and name "Foo" gives
    	  // "/w/p/WEB-INF/classes/a/b/Foo.java".
    	  model.getJavaEntity().getSEInterface().setSEILocation(compileTo + pkgName.replace('.', File.separatorChar) + File.separator + seiName + ".java");
        }  
      else
        {
    	  model.getJavaEntity().getSEInterface().setPackageName("");
    	  model.getJavaEntity().getSEInterface().setSEILocation(compileTo + File.separator + seiName + ".java");  
        }
      //set the name
      model.getJavaEntity().getSEInterface().setName(seiName);
    }

    /**
 +     *Compiles the SEI.
 +    */

    protected void compileSEI(String seiLoc)
    {
        // A bean's SEI compiles into the web module's WEB-INF/classes. Otherwise it compiles into
        // the project root. Either path ends with a separator.
        if(isBean)
        {
          //compile to the WEB-INF/classes directory
            compileTo = model.getJavaEntity().getWorkingDirectory() + File.separatorChar +
              model.getJavaEntity().getProjectName() + File.separatorChar + 
              "WEB-INF" + File.separatorChar + "classes" + File.separatorChar;
        }
        else
            compileTo = model.getJavaEntity().getWorkingDirectory() + File.separatorChar +
              model.getJavaEntity().getProjectName() + File.separatorChar;
        
        //verify that the compileTo location exists
        File fTarget = new File(compileTo);
        // The -d directory is created ahead of javac, which writes into it.
        if(!fTarget.exists())
            fTarget.mkdirs();
    
        //compile the SEI using reflection to javac
        try
            {
                // javac gets the running JVM's classpath so the SEI can refer to the same classes
                // this tool sees. -d makes compileTo the output root.
                String javacArgs[] = {"-classpath", System.getProperty("java.class.path"), "-d", compileTo, seiLoc};   //$NON-NLS-1$
                // javac is reached by reflection, so its classes are needed only at run time. If
                // it is absent, the Throwable catch below reports a compile error.
                Object compilerObj = Class.forName("com.sun.tools.javac.Main");                             //$NON-NLS-1$
                Class compilerClass = (Class) compilerObj;
                Class paramTypes[] = new Class[1];
        // The String[] class is resolved once and kept in the static field.
        Class stringArrayType = stringArrayClass;
        if (stringArrayType == null) {
            try {
                stringArrayType = Class.forName("[Ljava.lang.String;");   //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            stringArrayClass = stringArrayType;
        }
        paramTypes[0] = stringArrayType;                                                       
                Method compileMethod = compilerClass.getDeclaredMethod("compile", paramTypes);                 //$NON-NLS-1$
                // When compile is not static, an instance is made with the no-argument
                // constructor.
                if(!Modifier.isStatic(compileMethod.getModifiers()))
                    compilerObj = ((Class) compilerObj).newInstance();
                // The result javac returns is not examined. Success is judged afterwards by
                // finding a non-empty class file under compileTo.
                compileMethod.invoke(compilerObj, new Object[] { javacArgs });
            }
                
        catch(Throwable e)
            {
                throw new WSDKException(Messages.getString("SEIMasterTask.compile_error") + e);            //$NON-NLS-1$
            }
        
        // The class file is expected to share the source file's base name, which holds when the
        // file declares a public type of that name.
        String className = seiLoc.substring(seiLoc.lastIndexOf(File.separatorChar)+1, seiLoc.lastIndexOf('.')) + ".class";  //$NON-NLS-1$
        
        //verificcation that the .class file exists
        String compiledSEI = ConsoleUtil.findPathFragment(compileTo, className);
        
        boolean errorOccurred = false;
        
    if (compiledSEI==null)
        errorOccurred = true;
    else
        {
        //validate the file exists and has non-zero length
            File seiFile = new File(compiledSEI);
        // A missing class file and an empty one both count as a failed compile.
        if(!(seiFile.exists() & (seiFile.length()>0)))
            errorOccurred = true;
        }

        if(errorOccurred)    
        {
            throw new WSDKException(Messages.getString("SEIMasterTask.compile_error"));                   //$NON-NLS-1$
        }
    }
    
    /**
 +     *Cretes the ejb SEI
 +    */

    protected void createEJBSEI()
    {
        String methods[] = model.getJavaEntity().getSEInterface().getMethods();
        
        String remInterfaceName = model.getJavaEntity().getRemoteName();
        Class remInterfaceClass;
        
        //Load remote interface
        try
        {
            remInterfaceClass = Class.forName(remInterfaceName);
        }
        catch(ClassNotFoundException e)
        {
            throw new WSDKException(Messages.getFormattedString("SEIMasterTask.ri_not_found", new Object[]{remInterfaceName})); //$NON-NLS-1$
        }
        
        //Get methods on the remote interface
        Method remInterfaceMethods[] = remInterfaceClass.getDeclaredMethods();
        HashSet exposedMethods = new HashSet();
        // Names are matched without regard to case, so every overload of a requested name is
        // included. The set stops a method from being added twice when the requested list repeats
        // a name. An empty request list yields an interface with no methods.
        for(int i=0; i<remInterfaceMethods.length; i++)
        {
            for(int j=0; j<methods.length; j++)
            {
                if(remInterfaceMethods[i].getName().equalsIgnoreCase(methods[j]))
                    exposedMethods.add(remInterfaceMethods[i]);
            }
        }
        remInterfaceMethods = new Method[exposedMethods.size()];
        remInterfaceMethods = (Method[])exposedMethods.toArray(remInterfaceMethods);
        
        //Set the seiName
        seiName = remInterfaceName.substring(remInterfaceName.lastIndexOf('.')+1) + "_SEI";         //$NON-NLS-1$
        
        //Get the package name
        pkgName = remInterfaceClass.getPackage().getName();

        // The generated source goes under the project directory in the package path of the remote
        // interface.
        String pkgNameAsPath = pkgName.replace('.', File.separatorChar);
    
        //Get the location of where we are going to put the sei
        String seiSrcFile = model.getJavaEntity().getWorkingDirectory() + File.separatorChar +
          model.getJavaEntity().getProjectName() + File.separatorChar + pkgNameAsPath + 
          File.separatorChar + seiName + ".java";          //$NON-NLS-1$

        File seiDir = new File(seiSrcFile).getParentFile();
        if(seiDir != null && !seiDir.exists())
            seiDir.mkdirs();
    
        try
        {
            pw = new PrintWriter(new BufferedWriter(new FileWriter(new File(seiSrcFile))));
        }
        catch(IOException ie)
        {
            throw new WSDKException(Messages.getFormattedString("SEIMasterTask.file_create_error", new Object[]{seiName}) + ie);   //$NON-NLS-1$
        }
        writeHeader(pkgName);
        writeMethodSignatures(remInterfaceMethods);
        writeFooter();
        close();
        
        // This also sets compileTo, which execute uses afterwards to record the SEI location.
        compileSEI(seiSrcFile);
    }
    
    /**
 +     *Creates bean SEI
 +    */

    protected void createBeanSEI()
    {
        //get the name of the impl java file
        String implName = model.getJavaEntity().getImplName();
        
        //set the seiName
        seiName = implName + "_SEI";         //$NON-NLS-1$
        
        String implLocation = new File(model.getJavaEntity().getImplLocation().getFile()).getPath();
        
        String methods[] = model.getJavaEntity().getSEInterface().getMethods();
        
        pkgName = model.getJavaEntity().getPackageName();
        
        if (pkgName != null){
            String loc = pkgName.replace('.', File.separatorChar);
            int locIndex = implLocation.indexOf(loc);
            if (locIndex != -1)
                implLocation.substring(0, locIndex);
        }

        Class implClass = null;
         
        //Now load up the implementation class
        try
            {
            //construct the URL the URLClassLoader needs
        String dirSep = System.getProperty("file.separator");              //$NON-NLS-1$
        String location = model.getJavaEntity().getWorkingDirectory() + dirSep +
                    model.getJavaEntity().getProjectName() + dirSep + 
                    "WEB-INF" + dirSep + "classes" + dirSep;        //$NON-NLS-1$
        // The implementation class is loaded from the compiled WEB-INF/classes tree, not from the
        // current classpath.
        URLClassLoader loader = new URLClassLoader(new URL[] {new URL("file:" + location)});      //$NON-NLS-1$
        
        //construct the class name for the className parameter:
        String className = null;
        if(!"".equals(model.getJavaEntity().getPackageName()))         //$NON-NLS-1$
            className = model.getJavaEntity().getPackageName() + "." + model.getJavaEntity().getImplName();             //$NON-NLS-1$
        else
            className = model.getJavaEntity().getImplName();
        
        implClass = loader.loadClass(className);
            }
        catch(ClassNotFoundException ex)
            {
                throw new WSDKException(Messages.getFormattedString("SEIMasterTask.impl_not_found", new Object[]{implName}) + ex);  //$NON-NLS-1$
            }
        catch(MalformedURLException e)
            {
                throw new WSDKException(Messages.getString("SEIMasterTask.class_not_found"));                               //$NON-NLS-1$
            }


        Method implMethods[] = implClass.getMethods();
        
        //get rid of any of the caller preferred methods that are not implemented in the bean class
        HashSet exposedMethods = new HashSet();
        for(int i=0; i<implMethods.length; i++)
        {
            for(int j=0; j<methods.length; j++)
            {
                // getMethods includes inherited public methods. Those declared by java.* or
                // javax.* classes, such as the ones from Object, are never exposed even when
                // requested by name.
                if(implMethods[i].getName().equalsIgnoreCase(methods[j]) && 
                    !implMethods[i].getDeclaringClass().getName().startsWith("java.") &&
                    !implMethods[i].getDeclaringClass().getName().startsWith("javax."))
                    exposedMethods.add(implMethods[i]);
            }
        }
        implMethods = new Method[exposedMethods.size()];
        implMethods = (Method[])exposedMethods.toArray(implMethods);
    
        //Get the location of where we need to put the interface
    String seiSrcFile = model.getJavaEntity().getImplLocation().getFile() + File.separatorChar + 
      seiName + ".java";        //$NON-NLS-1$

        //create the dirs that we need in order to write the SEI
        File destination = new File(model.getJavaEntity().getImplLocation().getFile());
        // Parent directories are created so the FileWriter below can open the file.
        if(!destination.exists())
            destination.mkdirs();
        
        try
            {
                pw = new PrintWriter(new BufferedWriter(new FileWriter(new File(seiSrcFile))));
            }
        catch(IOException ie)
            {
                throw new WSDKException(Messages.getFormattedString("SEIMasterTask.file_create_error", new Object[]{seiName}) + ie);  //$NON-NLS-1$
            } 
        
        //write the header
        writeHeader(pkgName);
    
        //write the methods
        writeMethodSignatures(implMethods);
    
        //write the footer
        writeFooter();
    
        //close pw
        close();
        
        //compile the SEI and validate
        compileSEI(seiSrcFile);
    }

    /**
     * Writes are dropped while no writer is open.
     */
    void println(String s)
    {
        if(pw != null)
            pw.println(s);
    }
    
    void print(String s)
    {
        if(pw != null)
            pw.print(s);
    }
    
    void println()
    {
        if(pw != null)
            pw.println();
    }
    
    /**
     * Flushes the buffered output before closing so the file is complete before javac reads it.
     */
    void close()
    {
        if(pw != null)
        {
        pw.flush();
            pw.close();
        }
    }
    
    
    void writeHeader(String packageName)
    {
        println("// Auto generated on " + new Date());            //$NON-NLS-1$
        
        if(packageName!= null && !packageName.equals(""))                 //$NON-NLS-1$
            println("package " + packageName + ";");            //$NON-NLS-1$
        println();
        // The generated interface is always remote, which is why every method declares
        // RemoteException.
        println("public interface " + seiName + " extends java.rmi.Remote"); //$NON-NLS-1$ //$NON-NLS-2$
        println("{");                        //$NON-NLS-1$
    }
    
    void writeMethodSignatures(Method[] methods)
        {
        for (int i=0; i<methods.length; i++) {
            int modifiers = methods[i].getModifiers();
            // Interface methods cannot be final, synchronized, native or static, so those bits
            // are cleared.
            modifiers = modifiers & ~(Modifier.FINAL | Modifier.SYNCHRONIZED | Modifier.NATIVE | Modifier.STATIC);
            print("    " + Modifier.toString(modifiers) + " ");    //$NON-NLS-1$ //$NON-NLS-2$

        Class rType = methods[i].getReturnType();
        // For an array class, getName gives a JVM descriptor rather than source syntax, so the
        // component name plus "[]" is printed instead. For example, String[] becomes
        // "java.lang.String[]".
        if (!rType.isArray())
           print(methods[i].getReturnType().getName() + " "); //$NON-NLS-1$
        else
        {
           Class compType = rType.getComponentType();
           print(arrayTypeName(compType) + "[] ");     //$NON-NLS-1$
        }
            print(methods[i].getName() + "(");             //$NON-NLS-1$
    
            Class[] params = methods[i].getParameterTypes();
            for (int j=0; j<params.length; j++) {
                    if(j!=0)
                    print(", ");                                //$NON-NLS-1$
           Class pType = params[j];
           if (!pType.isArray())
              print(params[j].getName() + " arg" + j);       //$NON-NLS-1$
           else
              {
              Class compType1 = pType.getComponentType();
              print(arrayTypeName(compType1) + "[]" + " arg" + j); //$NON-NLS-1$ //$NON-NLS-2$
              }
            }
    
            print (")");                                   //$NON-NLS-1$
            // Every method declares RemoteException because the generated interface extends
            // java.rmi.Remote.
            print(" throws " + SEIMasterTask.remException);     //$NON-NLS-1$
    
            //grab the exceptions
            Class[] exceptions = methods[i].getExceptionTypes();
    
            //Remove RemoteException if it is in the exception list
            for (int k=0; k<exceptions.length; k++) {
                    // RemoteException is already in the throws clause, so it is skipped here to
                    // avoid listing it twice.
                    if (!exceptions[k].getName().equals(SEIMasterTask.remException))
                     print(", " + exceptions[k].getName());  //$NON-NLS-1$
            }
            print(";");                                    //$NON-NLS-1$
            println();
        }
        }
    
    void writeFooter()
        {
        println("}");                                       //$NON-NLS-1$
        }

    private static String arrayTypeName(Class type)
    {
        if (type.isArray())
            return arrayTypeName(type.getComponentType()) + "[]";   //$NON-NLS-1$
        return type.getName();
    }

    //cached String[] class used to look up javac's compile method
    static Class stringArrayClass;
}
