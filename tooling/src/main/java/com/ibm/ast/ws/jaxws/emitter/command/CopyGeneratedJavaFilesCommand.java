/*
 * Copies generated .java files from a directory on disk (outputSrcLocation) into the workspace
 * under targetPath. Files not listed in genToOutputFileList go under the annotation processor
 * source folder instead, when one exists. execute resolves these paths and, in validate-edit mode,
 * first collects the target paths into targetPathToFileMap and runs a ValidateEditCommand on them.
 * The copy then runs inside a workspace runnable, either inline or in a Job that is scheduled or
 * chained after the mapping's XJC job. With selective overwrite, per-package versions stored at
 * outputPath are loaded before the copy and saved after it, and a package whose stored version is
 * not lower than the new one is left in place. Every created or kept file is added to genFileList.
 */
package com.ibm.ast.ws.jaxws.emitter.command;

import com.ibm.ast.ws.jaxws.emitter.common.MappingObject;
import com.ibm.ast.ws.jaxws.emitter.messages.Messages;
import com.ibm.ast.ws.jaxws.emitter.plugin.JaxWSEmitterPlugin;
import com.ibm.ast.ws.jaxws.emitter.util.ChainedJob;
import com.ibm.ast.ws.jaxws.emitter.util.ManageSchemaVersionUtils;
import com.ibm.ast.ws.jaxws.emitter.util.PropertyUtils;
import com.ibm.ast.ws.jaxws.emitter.util.StatusUtils;
import com.ibm.ast.ws.jaxws.emitter.util.ToolsSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.wst.command.internal.env.common.FileResourceUtils;
import org.eclipse.wst.command.internal.env.core.context.ResourceContext;
import org.eclipse.wst.command.internal.env.eclipse.BaseEclipseEnvironment;
import org.eclipse.wst.common.environment.IEnvironment;
import org.eclipse.wst.common.environment.IStatusHandler;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;

public class CopyGeneratedJavaFilesCommand extends AbstractDataModelOperation {
	/**
	 * Passed to FileResourceUtils.createFile for every write; taken from the environment in
	 * execute.
	 */
	protected ResourceContext resCtx_ = null;
	/**
	 * Workspace full path of targetPath, set in execute; root for copied files and the location
	 * the package version map is read from and saved to.
	 */
	protected IPath outputPath = null;
	/**
	 * Set only when annotationProcessorGenSrcDir names an existing workspace member; otherwise
	 * null and every file goes under outputPath.
	 */
	protected IPath annotationGenSrcPath;
	/**
	 * File-system root of the generated sources; its length is used to cut each absolute file path
	 * down to a path relative to this root.
	 */
	protected String outputSrcLocation = null;
	protected String targetPath = null;
	protected String annotationProcessorGenSrcDir;
	/**
	 * Dotted class names that stay under outputPath even when annotationGenSrcPath is set.
	 */
	protected HashSet<String> genToOutputFileList = null;
	/**
	 * Dotted class names that are never copied.
	 */
	protected HashSet<String> omitFileList;
	protected File sourceDir = null;
	protected IEnvironment env = null;
	protected boolean shouldRunAsJob = true;
	protected ArrayList<IResource> genFileList =  new ArrayList<IResource>();
	protected HashMap<String, Boolean> ignoreForCompileList =  new HashMap<String, Boolean>();
	protected MappingObject mapping = null;
	/**
	 * Two-pass mode: first collect target paths and validate them for editing, then copy from the
	 * collected map.
	 */
	protected boolean validateEditNeeded = false;
	/**
	 * Target workspace path to generated source file, filled only in validate-edit mode.
	 */
	protected HashMap<IPath, File> targetPathToFileMap = null;
	protected IProject project = null;
	/**
	 * When true, execute returns OK without copying anything.
	 */
	protected boolean genXSDProjects = false;
	
	/**
	 * Version of each newly generated package; read only on the selective overwrite path.
	 */
	private Map<String, Float> packageToVersionMap= null;
	// map of packages written with their version 
	private Map<String, Float> writtenPackageToVersionMap= null;
	// if or not to overwrite a particular package
	private Map<String, Boolean> packageOverWriteMap = null;
	private boolean selectiveOverwrite = false;
	
	/**
	 * Creates an empty MappingObject, so execute reads the output location from it only when no
	 * explicit location was set.
	 */
	public CopyGeneratedJavaFilesCommand() {
		mapping = new MappingObject();
	}

	public void trace (String message) {
		if (JaxWSEmitterPlugin.isDebugMode()) {
			IStatus infoStatus = StatusUtils.infoStatus(message);
			JaxWSEmitterPlugin.getInstance().getLog().log(infoStatus);
		}
	}
	
    private void logError(String message,Exception e) {
        IStatus errorStatus = StatusUtils.errorStatus(message,e);
        JaxWSEmitterPlugin.getInstance().getLog().log(errorStatus);
	}
    
	/** 
	 * selectively overwrite resource based on version comparison
	 * @param enable 
	 */
	public void setSelectiveOverwrite (boolean enable) {
		selectiveOverwrite = enable;
	}
	
	/**
	 * Keeps the given mapping and leaves shouldRunAsJob at true.
	 */
	public CopyGeneratedJavaFilesCommand(MappingObject mapping) {
		this.mapping = mapping;
	}

	public CopyGeneratedJavaFilesCommand(boolean shouldRunAsJob) {
		this();
		this.shouldRunAsJob = shouldRunAsJob;
	}

	public CopyGeneratedJavaFilesCommand(boolean shouldRunAsJob, boolean validateNeeded) {
		this();
		this.shouldRunAsJob = shouldRunAsJob;
		validateEditNeeded = validateNeeded;
	}


	/**
	 * Stores the job on the mapping; execute then chains the copy job after it instead of
	 * scheduling it directly.
	 */
	public void setShouldWaitFor(ChainedJob waitFor) {
		this.mapping.setXJCJob(waitFor);
	}


	protected boolean shouldContinueIfGenXSDProject() {
		if (genXSDProjects) return false;
		else return true;
	}

	/**
	 * Returns OK without copying when genXSDProjects is set or no source location is known. When
	 * run as a job, the OK returned here says nothing about the copy itself, whose status is
	 * reported by the job.
	 */
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) {

		if (!shouldContinueIfGenXSDProject()) return Status.OK_STATUS;

		// An explicit setOutputSrcLocation value takes precedence over the mapping's value.
		if (outputSrcLocation == null) {
			outputSrcLocation = mapping.getOutputSrcLocation();
		}

		if (outputSrcLocation == null || outputSrcLocation.length() == 0)
			return Status.OK_STATUS;

		env = super.getEnvironment();
		resCtx_ = getResourceContext(env);

		if(annotationProcessorGenSrcDir != null){
			IResource outputPathResource = ResourcesPlugin.getWorkspace().getRoot().findMember(annotationProcessorGenSrcDir);
			if(outputPathResource != null && outputPathResource.exists()){
				annotationGenSrcPath = outputPathResource.getFullPath();
			}
		}

		// targetPath must name an existing workspace member, since findMember returns null for a
		// missing one.
		outputPath = ResourcesPlugin.getWorkspace().getRoot().findMember(targetPath).getFullPath();
		sourceDir = new File(outputSrcLocation);

		//First run, find what files we need
		if (validateEditNeeded){
			// In the first pass, processGeneratedFiles only fills targetPathToFileMap; exceptions
			// here are logged in trace mode only, and the copy still proceeds.
			try {
				targetPathToFileMap = new HashMap<IPath, File>();
				processGeneratedFiles(sourceDir, outputSrcLocation.length() + 1, monitor, env.getStatusHandler());

				Vector<IPath> pathVector = new Vector<IPath>();
				for(IPath targetFilePath : targetPathToFileMap.keySet())
					pathVector.add(targetFilePath);

				ValidateEditCommand validateEditCmd = new ValidateEditCommand();
				validateEditCmd.setEnvironment(super.getEnvironment());

				validateEditCmd.setFileList(ValidateEditCommand.convertIPathToIFileArray(pathVector));
				IStatus envStatus = validateEditCmd.execute(monitor, info);
				// A refused validate edit stops before any file is copied.
				if (!envStatus.isOK()) return envStatus;
			} catch (Exception e) {
				if (ToolsSettings.isTraceMode()) JaxWSEmitterPlugin.getInstance().getLog().log(StatusUtils.errorStatus(e));
			}
		}	
		
		if (shouldRunAsJob) {
			// Runs asynchronously; the monitor parameter of run shadows the one passed to execute.
			Job copyJob = new Job(Messages.MSG_JOB_PROGRESS_COPY_JAVA_FILES) {
				public boolean belongsTo(Object family) {
					// Lets callers find, join or cancel all jobs of this family by the plugin id
					// string.
					return "com.ibm.ast.ws.jaxws.emitter".equals(family);
				}

				protected  IStatus run(IProgressMonitor monitor) {
					try {
						if (validateEditNeeded) {
							// Rebuilds the map from disk, which by now may include output of a
							// chained XJC job that finished after the first pass.
							processGeneratedFiles(sourceDir, outputSrcLocation.length() + 1, monitor, env.getStatusHandler());
							CopyJavaFileFromMapOperation mapOp = new CopyJavaFileFromMapOperation(env.getStatusHandler());
							// With a project, the project is the scheduling rule and AVOID_UPDATE
							// defers change notifications until the runnable ends.
							if (project != null) ResourcesPlugin.getWorkspace().run(mapOp, project, IWorkspace.AVOID_UPDATE, monitor);
							else ResourcesPlugin.getWorkspace().run(mapOp, monitor);
							return mapOp.getStatus();
						}
						CopyJavaFileOperation copyOp = new CopyJavaFileOperation(sourceDir,env.getStatusHandler());

						if (project != null) ResourcesPlugin.getWorkspace().run(copyOp, project, IWorkspace.AVOID_UPDATE,monitor);
						else ResourcesPlugin.getWorkspace().run(copyOp, monitor);

						return copyOp.getStatus();
					} catch (Throwable t) {
						return StatusUtils.errorStatus(Messages.MSG_ERROR_XJC,t);
					}
				}
			};	

			// Without a predecessor the job is scheduled at once; otherwise it runs after the XJC
			// job.
			if (mapping.getXJCJob() == null) copyJob.schedule();
			else mapping.getXJCJob().setNextJob(copyJob);

			return Status.OK_STATUS;
		}	
		
		// Synchronous validate-edit path: copies from the map built in the first pass.
		if (this.validateEditNeeded) {			
			try {
				CopyJavaFileFromMapOperation copyOp = new CopyJavaFileFromMapOperation(env.getStatusHandler());

				if (project != null) ResourcesPlugin.getWorkspace().run(copyOp, project,IWorkspace.AVOID_UPDATE, monitor);
				else ResourcesPlugin.getWorkspace().run(copyOp, monitor);

				return copyOp.getStatus();
			} catch (Throwable t) {
				return StatusUtils.errorStatus(Messages.MSG_ERR_GENERAL,t);
			}
		}	
		
		try {
			CopyJavaFileOperation copyOp = new CopyJavaFileOperation(sourceDir,env.getStatusHandler());

			if (project != null) ResourcesPlugin.getWorkspace().run(copyOp, project,IWorkspace.AVOID_UPDATE, monitor);
			else ResourcesPlugin.getWorkspace().run(copyOp, monitor);

			return copyOp.getStatus();
		} catch (Throwable t) {
			return StatusUtils.errorStatus(Messages.MSG_ERR_GENERAL,t);
		}	
	}

	protected final ResourceContext getResourceContext(IEnvironment env) {
		// The environment must be a BaseEclipseEnvironment, or the cast throws ClassCastException.
		return ((BaseEclipseEnvironment)env).getResourceContext();
	}

	/** For a particular package determine if it should be written out or not based on annotation version
	 */
	private Boolean shouldOverWritePackage (IFile file) {
		Boolean overWritePkg = Boolean.TRUE;
		if (selectiveOverwrite && file.exists() && ManageSchemaVersionUtils.isJAXBGeneratedFile(file)) {
			String pkg = ManageSchemaVersionUtils.getPackageName(file);
			if (pkg != null && packageToVersionMap != null)  {
				overWritePkg = packageOverWriteMap.get(pkg);
			}
			if (overWritePkg == null) {
				Float newVersion = packageToVersionMap.get(pkg);
				Float writtenVersion = writtenPackageToVersionMap.get(pkg);
				if (writtenVersion != null && !(writtenVersion < newVersion)) {
					overWritePkg = Boolean.FALSE;
				}
				else {
					trace("version of this package already existing: "+writtenVersion);
					trace("package just generated "+pkg+ " version: "+newVersion);
					trace("marking this package as overwrite..");
					overWritePkg = Boolean.TRUE;
				}	
				packageOverWriteMap.put(pkg, overWritePkg);
			}
			
		}
		return overWritePkg;
	}
	
	/**
	 * Non-selective path: creates or replaces the workspace file from the temp file's contents,
	 * closing the stream even if creation throws. A null result from createFile becomes an error
	 * status with an empty message.
	 */
	protected IStatus overwriteResource(File tempFile, IPath tmpPath, IProgressMonitor monitor, IStatusHandler handler) {
		if (selectiveOverwrite) return selectiveOverwriteResource(tempFile, tmpPath, monitor, handler) ;
		try {
			FileInputStream fis = new FileInputStream(tempFile);
			IFile javaFile;
			try {
				javaFile = FileResourceUtils.createFile(resCtx_, tmpPath, fis , monitor, handler);
			} finally {
				fis.close();
			}
			if (javaFile == null) return StatusUtils.errorStatus("");

			genFileList.add(javaFile);
		} catch (Exception e) {
			return StatusUtils.errorStatus(e);
		}
		return Status.OK_STATUS;
	}	
	/**
	 * Collects the union of XmlSeeAlso classes and imports from both the existing workspace file
	 * and the new file. It then writes the new file or keeps the old one, records the package
	 * version, and merges the collected annotation classes into whichever file remains.
	 */
	protected IStatus selectiveOverwriteResource(File tempFile, IPath tmpPath, IProgressMonitor monitor, IStatusHandler handler) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(tempFile);
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(tmpPath);		
			Set<String> xmlSeeAlsoClasses = new HashSet<String>();
			Set <String> imports = new HashSet<String>();
			
			//fixxmlseealso for existing file
			CompilationUnit cu =  ManageSchemaVersionUtils.parseAST(file);
		    if (cu != null) {
		    	ManageSchemaVersionUtils.getXmlSeeAlsoClasses(cu, xmlSeeAlsoClasses);
		    	ManageSchemaVersionUtils.getImports(cu, imports);
		    }
			//fixxmlseealso for newly generated  file
			cu =  ManageSchemaVersionUtils.parseAST(tempFile);
			if (cu != null) {
		    	ManageSchemaVersionUtils.getXmlSeeAlsoClasses(cu, xmlSeeAlsoClasses);
		    	ManageSchemaVersionUtils.getImports(cu, imports);
		    }
			
			Boolean overWritePkg = shouldOverWritePackage(file);
			Float versionToWrite = null;
			String pkg = ManageSchemaVersionUtils.getPackageName(file);
			// Overwriting records the new version; skipping keeps the version already stored for
			// the package.
			if (overWritePkg.equals(Boolean.TRUE)) { //overwriting
				versionToWrite = packageToVersionMap.get(pkg);
			} else {    //skip
				versionToWrite = writtenPackageToVersionMap.get(pkg);
			}
			
			IFile javaFile = null;
			//overwrite resource if it is the latest version
			if (overWritePkg.equals(Boolean.TRUE)) { //overwriting
				javaFile = FileResourceUtils.createFile(resCtx_, tmpPath, fis , monitor, handler);
				// When the target did not exist before, the package name is only known after the
				// file has been written.
				if (pkg == null) {
					pkg = ManageSchemaVersionUtils.getPackageName(javaFile);
					versionToWrite = packageToVersionMap.get(pkg);
				}				
				trace("Just wrote file : "+ tmpPath + " version: "+versionToWrite);
			}				
			else {    //skipping
				trace ("Skipped writing file: " + tmpPath+" because version "+versionToWrite +" already exists");
				javaFile = file;
			}

			//fix xmlSeeAlso annotation for the file just written out
			if (ManageSchemaVersionUtils.isJAXBGeneratedFile(javaFile)) {
				// Recorded so later comparisons in this run and the saved version map see this
				// package's version.
				writtenPackageToVersionMap.put(pkg, versionToWrite);
				cu =  ManageSchemaVersionUtils.parseAST(javaFile);
				ManageSchemaVersionUtils.fixXmlSeeAlsoAnnotation(xmlSeeAlsoClasses, imports, cu, javaFile);	
			}
			if (javaFile == null) return StatusUtils.errorStatus("");		
			genFileList.add(javaFile);
		} catch (Exception e) {
			logError(null,e);
			return StatusUtils.errorStatus(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return Status.OK_STATUS;
	}	
	
	/**
	 * Depth-first walk that stops at the first non-OK status. Example: with root /tmp/gen,
	 * /tmp/gen/a/b/C.java gives curFile /a/b/C.java, class name a.b.C, and target
	 * outputPath/a/b/C.java. In validate-edit mode it only records targets and writes nothing.
	 */
	protected IStatus processGeneratedFiles(File directory, int tempDirPrefixPos, IProgressMonitor monitor, IStatusHandler handler) {

		File[] files = directory.listFiles();

		// listFiles returns null when the path is not a directory or cannot be read; this is
		// treated as nothing to copy.
		if (files == null) return Status.OK_STATUS;

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {

				IStatus retStatus = processGeneratedFiles(files[i], tempDirPrefixPos, monitor, handler);
				if (retStatus.getSeverity() != IStatus.OK) return retStatus;
			} else if (files[i].getName().endsWith(".java")) {

				String filePath = files[i].getAbsolutePath();

				// Keeps the leading separator; isOmitFile and isGenOutputFile strip it before
				// matching class names.
				String curFile = filePath.substring(outputSrcLocation.length());			
				
				//Do not copy specific class name behind 
				if (this.isOmitFile(curFile)) continue;

				IPath targetFilePath = outputPath.append(curFile);

				if (annotationGenSrcPath != null){
					// With an annotation source folder, only classes listed in genToOutputFileList
					// stay under outputPath.
					if (!isGenOutputFile(curFile)) targetFilePath = annotationGenSrcPath.append(curFile);
				}

				if (validateEditNeeded){
					targetPathToFileMap.put(targetFilePath, files[i]);
					continue;
				}
				
				IStatus retStatus = overwriteResource(files[i],targetFilePath, monitor, handler);
				if (retStatus.getSeverity() != IStatus.OK) return retStatus;
			}
		}

		return Status.OK_STATUS;
	}

	/** With selective overwrite, the package versions already written are read from outputPath; the overwrite choices start empty. */
	private void loadWrittenVersions() {
		// packageOverWriteMap is recreated on every run, so skip decisions never carry over
		// between runs. Without selective overwrite, an existing written map is kept.
		if (selectiveOverwrite) {
			writtenPackageToVersionMap = PropertyUtils.deserialize(outputPath);
		}
		if (writtenPackageToVersionMap == null) {
			writtenPackageToVersionMap = new HashMap<String, Float>();
		}
		packageOverWriteMap = new HashMap<String, Boolean>();
	}

	private void saveWrittenVersions() {
		if (selectiveOverwrite) {
			PropertyUtils.serialize(writtenPackageToVersionMap, outputPath);
		}
	}

	/**
	 * Copies directly by walking rootDir, wrapped by loading and saving the version map.
	 */
	protected final class CopyJavaFileOperation implements IWorkspaceRunnable {
		private File rootDir;
		private IStatusHandler handler;
		private IStatus status;

		CopyJavaFileOperation(File dir, IStatusHandler hdler) {
			this.rootDir = dir;
			this.handler = hdler;
		}

		public void run(IProgressMonitor monitor) {
			loadWrittenVersions();
			status = processGeneratedFiles(rootDir, outputSrcLocation.length() + 1, monitor, handler);
			saveWrittenVersions();
		}

		public IStatus getStatus() {
			return status;
		}
	}

	/**
	 * Copies the collected map entries, stopping at the first non-OK status. The version map is
	 * still saved after a stop.
	 */
	protected final class CopyJavaFileFromMapOperation implements IWorkspaceRunnable {
		private IStatusHandler handler;
		private IStatus status;

		CopyJavaFileFromMapOperation(IStatusHandler hdler) {
			this.handler = hdler;
			status = Status.OK_STATUS;
		}

		public void run(IProgressMonitor monitor) {
			loadWrittenVersions();
			for(IPath targetFilePath : targetPathToFileMap.keySet()){
				File file = targetPathToFileMap.get(targetFilePath);
				status = overwriteResource(file,targetFilePath, monitor, handler);
				if (!status.isOK()) break;
			}
			saveWrittenVersions();
			// In trace mode the generated source files are left on disk.
			if (ToolsSettings.isTraceMode()) return;

			try {
				// Deletes every source file in the map, whether or not the copy loop stopped
				// early.
				for(IPath targetFilePath : targetPathToFileMap.keySet()){
					File file = targetPathToFileMap.get(targetFilePath);
				  file.delete();
				}							
			} catch (Exception e) {
				JaxWSEmitterPlugin.getInstance().getLog().log(StatusUtils.errorStatus(e));
			}
		}

		public IStatus getStatus() {
			return status;
		}
	}

	/**
	 * Example: /a/b/C.java becomes a.b.C; only a single leading separator is removed.
	 */
	protected String getClassName(String fileName) {
		String className = fileName;

		if (fileName.startsWith(File.separator))
			className = fileName.substring(1);

		if (className.endsWith(".java"))
			className = className.substring(0, className.length()-".java".length());
		className = className.replace(File.separatorChar, '.');

		return className;
	}

	protected boolean isGenOutputFile(String fileName) {
		String className = fileName;
		// Returns false when there is no list, so with an annotation source folder every file is
		// redirected there.
		if (fileName == null || genToOutputFileList == null || genToOutputFileList.size() == 0) return false;

		if (fileName.startsWith(File.separator))
			className = fileName.substring(1);

		if (className.endsWith(".java"))
			className = className.substring(0, className.length()-".java".length());
		className = className.replace(File.separatorChar, '.');

		if (genToOutputFileList.contains(className)) return true;
		return false;
	}

	protected boolean isOmitFile(String fileName) {
		// Uses the same path-to-class-name conversion as getClassName; a null or empty list omits
		// nothing.
		if (fileName == null || omitFileList == null || omitFileList.size() == 0) return false;

		String className = fileName;

		if (fileName.startsWith(File.separator))
			className = fileName.substring(1);

		if (className.endsWith(".java"))
			className = className.substring(0, className.length()-".java".length());
		className = className.replace(File.separatorChar, '.');

		if (omitFileList.contains(className)) return true;
		return false;
	}

	public void setOutputSrcLocation(String outputSrcLocation) {
		this.outputSrcLocation = outputSrcLocation;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	/**
	 * Null until execute has resolved targetPath.
	 */
	public IPath getOutputPath(){
		return outputPath;
	}

	public void setAnnotationProcessorGenSrcDir(String annotationProcessorGenSrcDir) {
		this.annotationProcessorGenSrcDir = annotationProcessorGenSrcDir;
	}

	public void setGenToOutputFileList(HashSet<String> genToOutputFileList) {
		this.genToOutputFileList = genToOutputFileList;
	}

	public void setOmitFileList(HashSet<String> omitFileList) {
		this.omitFileList = omitFileList;
	}	

	/**
	 * Accumulates across runs; this class never clears it.
	 */
	public ArrayList<IResource> getGenFileList() {
		return genFileList;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public void setGenXSDProjects(boolean genXSDProjects) {
		this.genXSDProjects = genXSDProjects;
	}
	
	public void setPackageToVersionMap(Map<String, Float> packageToVersionMap) {
		this.packageToVersionMap = packageToVersionMap;
	}
}
