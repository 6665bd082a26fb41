/*
 * Saves and loads a map of package names to Float versions as a properties file named
 * packageversions.properties in the file-system folder behind a workspace path. Both serialize and
 * deserialize find that folder through getSerializationFolderPath, so a map written for a path is
 * read back from the same path. serialize writes the file and then refreshes the workspace
 * resource so the workspace sees it. deserialize gives an empty map when no file exists. I/O and
 * parse errors inside the read and write are logged rather than thrown.
 */
package com.ibm.ast.ws.jaxws.emitter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;

public class PropertyUtils {

	private static final String FILENAME = "packageversions.properties"; //$NON-NLS-1$

	/**
	 * Resolves outputPath against the workspace root and turns it into an OS path string. Both
	 * callers call this outside their try blocks, so a failure here reaches the caller instead of
	 * being logged.
	 */
	private static String getSerializationFolderPath(IPath outputPath) {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IFile outputFile = workspaceRoot.getFile(outputPath);

		String outputLocation = outputFile.getLocation().toOSString();

		ManageSchemaVersionUtils.trace("serialization output folder: " + outputLocation);//$NON-NLS-1$

		return outputLocation;
	}

	@SuppressWarnings({"resource", "unchecked"})
	public static void serialize(Map<String, Float> map, IPath outputPath) {
		Properties props = new Properties();

		FileOutputStream outputStream = null;

		String path = getSerializationFolderPath(outputPath);

		try
		{
			File directory = new File(path);
			// mkdirs also creates missing parent folders and returns false when the folder already
			// exists; that result is ignored.
			directory.mkdirs();

			String filePath = path + File.separator + FILENAME;

			File propFile = new File(filePath);
			// createNewFile does nothing when the file exists, and the FileOutputStream that
			// follows truncates it, so old entries are replaced, not merged.
			propFile.createNewFile();

			outputStream = new FileOutputStream(propFile);

			// Each non-null Float is stored through toString, so 1.1f becomes the text 1.1, which
			// deserialize parses back with the Float constructor.
			for(String key : map.keySet()){
				Float value = map.get(key);

				if(value != null)
					props.setProperty(key, value.toString());
				else{
					// Properties holds no null, so a package without a version is left out; reading
					// the file back then gives no version for it, as the map did.
					ManageSchemaVersionUtils.trace("version for pkg: " + key +" was null");
				}
			}

			// An empty comment string still writes a bare # line, followed by the date line that
			// store always adds.
			props.store(outputStream, ""); //$NON-NLS-1$
		}
		catch(Exception e)
		{
			ManageSchemaVersionUtils.logError(e.getLocalizedMessage(), e);
		}
		finally{
			try
			{
				if(outputStream != null)
					outputStream.close();
			}
			catch(IOException e)
			{
				ManageSchemaVersionUtils.logError(e.getLocalizedMessage(), e);
			}
		}


		try
		{
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

			// Refresh
			IResource srcFolder = workspaceRoot.findMember(outputPath);
			// Refreshes the resource at outputPath and everything below it, so the workspace model
			// picks up the file written through java.io. This runs even when writing failed.
			srcFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		}
		catch(Exception e)
		{
			ManageSchemaVersionUtils.logError(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * Builds a new map from the file for outputPath. A file that does not exist gives an empty
	 * map. An entry whose value is not a valid Float is logged and skipped while the others still
	 * load, so the lines a=1.1 and b=x give {a=1.1}.
	 */
	public static Map<String, Float> deserialize(IPath outputPath){
		Properties props = new Properties();

		FileInputStream inputStream = null;
		String path = getSerializationFolderPath(outputPath);

		Map<String, Float> map = new HashMap<String, Float>();

		try
		{

			File file = new File(path + File.separator + FILENAME);

			if(file.exists())
			{
				inputStream = new FileInputStream(file);
				props.load(inputStream);

				Set<?> keySet = props.keySet();
				Iterator<?> iterator = keySet.iterator();

				while(iterator.hasNext())
				{
					Object obj = iterator.next();
					// load only yields String keys and values; the instanceof checks just guard
					// the casts.
					if(obj instanceof String)
					{
						String pkg = (String) obj;
						obj = props.get(pkg);
						if(obj instanceof String)
						{
							try
							{
								Float version = new Float((String) obj);
								map.put(pkg, version);
							}
							catch(NumberFormatException e)
							{
								ManageSchemaVersionUtils.logError(e.getLocalizedMessage(), e);
							}
						}
					}
				}

			}
		}
		catch(Exception e)
		{
			ManageSchemaVersionUtils.logError(e.getLocalizedMessage(), e);
		}
		finally{
			try
			{
				if(inputStream != null)
					inputStream.close();
			}
			catch(IOException e)
			{
				ManageSchemaVersionUtils.logError(e.getLocalizedMessage(), e);
			}
		}

		return map;
	}

}
