/*
 * Static helpers that tie model documents to the ReqPro COM API and GUI. openDocument opens the
 * owning project in the ReqPro UI, resolves the COM document by key, and opens it, falling back to
 * an offline open. It then busy-waits on a callback and finally shows Word. getContents reads a
 * package's documents through an SQL query on the project's data services and reuses model objects
 * from a caller-supplied hash, removing each one it reuses. Each document it reads is added to
 * both the package and the project's reference documents, and COM errors become RpException.
 */
package com.ibm.xtools.reqpro.dataaccess.internal.api.util;

import com.ibm.rjcb.ComException;
import com.ibm.rjcb.RJCBUtilities;
import com.ibm.xtools.reqpro.RqCallback._Callback;
import com.ibm.xtools.reqpro.dataaccess.internal.DataaccessPlugin;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpException;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpExceptionFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.DbUtil;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.misc.RpCallbackFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.l10n.ReqProDataAccessMessages;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpDocument;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpPackage;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpProject;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.impl.ApiFactoryImpl;
import com.ibm.xtools.reqpro.reqpro._Document;
import com.ibm.xtools.reqpro.reqpro._Project;
import com.ibm.xtools.reqpro.reqproguiappwrapper.IReqProGUIAppWrapper;
import com.ibm.xtools.reqpro.reqproguiappwrapper.ReqProGUIAppWrapper;
import com.ibm.xtools.reqpro.rqdataservices._Data;
import com.ibm.xtools.reqpro.rqdataservices._DataProxy;
import com.ibm.xtools.reqpro.rqdataservices._Fields;
import com.ibm.xtools.reqpro.rqdataservices._Recordset;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

public class RpDocumentUtil
{	
	/**
	 * Read once when the class loads, so enabling the option afterwards does not turn tracing on
	 * for these methods.
	 */
	private static boolean trace = DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled();
	
	public static void openDocument(RpDocument rpDocument) throws RpException 
	{
		boolean retval = false;
		IReqProGUIAppWrapper wrapper = null;
		try {
			wrapper = new ReqProGUIAppWrapper();
	        if (trace) {
	    		//TODO: Localize string				
				String mesg = wrapper == null ? "openDocument: ReqProGUIAppWrapper could not be created" : "openDocument: ReqProGUIAppWrapper created";
				DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
	        }
			
			// 1. Open project
			RpProject rpProject = rpDocument.getProject();
			// Each later step runs only when the previous one returned true; a false from the
			// project step ends the method quietly, with no exception and no Word window.
			retval = RpProjectUtil.openProjectInReqProUI(wrapper, rpProject);
			
			// 2. Open doc
			if (retval) {
				// Throws RpException when the key is not found in the project, so a missing
				// document never reaches the open call.
				_Document reqProDoc = getReqProObject(rpDocument);
				retval = openDocumentInReqProUI(wrapper, reqProDoc);
			}

			// 3. Show ReqPro UI				
			if (retval)
				wrapper.ShowWord();				
				
		} catch (ComException ce) {
			// COM failures are turned into the data-access RpException, while I/O failures from
			// the bridge are rethrown unchecked.
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}	
	
	/**
	 * Returns true when the document was already open or has been opened; a failed open never
	 * returns false but throws RpException, with the message chosen by whether the document has an
	 * offline path.
	 */
	public static boolean openDocumentInReqProUI(IReqProGUIAppWrapper wrapper, _Document reqProDoc) throws RpException 
	{
		boolean retval=false;
		try
		{
			// The wrapper's calls take the document in a one-element Object array, and the same
			// array is passed to both the open check and the open call.
			Object[] oDoc = new Object[1];
			oDoc[0]=reqProDoc;
			
			if(!isDocumentOpen(wrapper, oDoc))
			{
		        if (trace) {
		    		String mesg = "openDocumentInReqProUI: document needs to be opened.";
					DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
		        }			
				
				if (trace) {				
			        String mesg = "openDocumentInReqProUI: creating Callback.";				
					DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);				
				}
				// A new callback is created for each open; it is held in an array because
				// doOpenDocument may replace it.
				Object[] oCallback = { RpCallbackFactory.getRpCallback() };			
						
		        if (trace) {
		    		String mesg = oCallback == null ? "openDocumentInReqProUI: Callback is null." : "openDocumentInReqProUI: Callback is not null.";
					DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
		        }					
				
		        // open document (asynchronously)
		        if (trace) {
		    		String mesg = "openDocumentInReqProUI: Opening document";
					DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
		        }							
				
				retval = doOpenDocument(wrapper, oDoc, oCallback);
				if (retval)
				{						
					// The callback is read from the array only after doOpenDocument, because an
					// offline retry stores a different callback in slot 0 and that is the one to
					// wait on.
					_Callback callback = RpCallbackFactory.to_Callback(oCallback[0]);
					// Spins without sleeping until the open finishes, calling
					// checkIfReqProUIRunning on every pass.
					while (!callback.IsDone())
					{
						RpProjectUtil.checkIfReqProUIRunning(wrapper);			
					}
			        if (trace) {
			    		String mesg = "openDocumentInReqProUI: OpenDocument is complete";
						DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
			        }						
				}
				else
				{
					// Only reached when both the normal and the offline open attempts returned
					// false.
					if (isDocumentOffline(reqProDoc))
					{
						throw RpExceptionFactory.getInstance().createRpException(ReqProDataAccessMessages.Navigate_ReqProUIOpenDocumentIsOffline);
					}
					else
					{
						throw RpExceptionFactory.getInstance().createRpException(ReqProDataAccessMessages.Navigate_ReqProUIOpenDocumentFailed);
					}					
				}
			}
			else 
			{
		        if (trace) {
		    		String mesg = "openDocumentInReqProUI: document is already open.";
					DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
		        }					
				
				retval=true;
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return retval;
	}

	/**
	 * True only when getFullOfflinePath returns a non-empty string; null or "" gives false.
	 */
	private static boolean isDocumentOffline(_Document reqProDoc) throws RpException
	{
		try
		{
			String offlinePath = reqProDoc.getFullOfflinePath();
			
			if(offlinePath==null || offlinePath.length()==0)
			{
				return false;
			}			
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}	
		
		return true;
	}
	
	/**
	 * Tries mode 0 first; on false it stores a fresh callback in callback[0] and retries with mode
	 * 1, which the comment below calls an offline open. The result is that of the last attempt.
	 */
	private static boolean doOpenDocument(IReqProGUIAppWrapper wrapper, Object[] doc, Object[] callback) throws IOException 
	{
		boolean retval = wrapper.OpenDocument(doc, 0, false, callback);
		if(!retval) {
			// try to open offline
			callback[0] = RpCallbackFactory.getRpCallback();
			retval = wrapper.OpenDocument(doc, 1, false, callback);
		}
		return retval;
	}

	private static boolean isDocumentOpen(IReqProGUIAppWrapper wrapper, Object[] oDoc) throws RpException
	{
		boolean retval = false;
		try
		{
			// This callback is used only for the IsOpen call and is not kept.
			Object[] oCallback = { RpCallbackFactory.getRpCallback() };
			retval = wrapper.IsOpen(oDoc, oCallback);
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		return retval;
	}	
	
	// get SQL statement to get documents
	private static final String getDocumentSelectStatement(String schema, RpPackage rpPackage)
	{
		// The schema string is prepended verbatim to each table name, so with an empty schema the
		// query reads "FROM RqDocuments, RqPackageElements". The package key is appended as a bare
		// number.
		StringBuffer sqlBuffer = new StringBuffer(128);
		sqlBuffer.append("SELECT RqDocuments.ID, RqDocuments.Name, RqDocuments.FileExtension, RqDocuments.FileDirectory ");
		sqlBuffer.append("FROM ").append(schema).append("RqDocuments, ").append(schema).append("RqPackageElements ");
		sqlBuffer.append("WHERE RqDocuments.ID = RqPackageElements.DocumentID ");
		sqlBuffer.append("AND RqPackageElements.PackageID = ");
		sqlBuffer.append(rpPackage.getKey());			
		
		return(sqlBuffer.toString());
	}

	/**
	 * docsHash maps Integer document keys to existing RpDocument objects and is changed in place.
	 * Entries matched by a row are removed, so afterwards it holds only documents that no longer
	 * belong to this package.
	 */
	public static void getContents(RpProject rpProject, RpPackage rpPackage, _Project reqProProject, Hashtable docsHash) throws RpException
    {
		Object dataServices = null;
		_Data dataPtr = null;
		_Recordset reqsRecordSet = null;
		_Fields fieldsPtr = null;
		try
		{
			// Get connection to RDS.
			dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());
			dataPtr = new _DataProxy(dataServices);

			// Adjust table names
			String schema = dataPtr.getSchema();
			// A null schema is treated as no prefix.
			if (schema == null)
				schema = ""; //$NON-NLS-1$

			String sql = getDocumentSelectStatement(schema, rpPackage);

			DbUtil.trace("reqpro: SQL query string is: " + sql); //$NON-NLS-1$

			boolean skipSQLCheck = true;
			int[] recordCount = new int[1];
			// GetRecordset fills recordCount[0], and the loop below trusts that count.
			reqsRecordSet = dataPtr.GetRecordset(sql, 0, 1, 0, recordCount, skipSQLCheck);

			// Fill the array, taking the fields out in the
			// sequence in which they were specified.
			Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

			fieldsPtr = null;
			// The column indices follow the order of the SELECT list; getGetRows returns
			// column-major data, so a value is read as data[column][row].
			int docIdField = 0;
			int docNameField = 1;
			int docFileExtensionField = 2;
			int docFileDirectoryField = 3;

			for (int i = 0;i < recordCount[0];i++)
			{
				// The ID column is cast to Integer, and hash lookups rely on that key type.
				Integer childKey = (Integer)data[docIdField][i];

				// create document entry
				RpDocument childRpDoc = null;
				if (docsHash.containsKey(childKey))
				{
					childRpDoc = (RpDocument)docsHash.get(childKey);
					docsHash.remove(childKey);
				}
				else
				{
					childRpDoc = ApiFactoryImpl.eINSTANCE.createRpDocument();
				}
				// The key is set on reused objects too, which leaves them unchanged because the
				// hash key equals the row ID.
				childRpDoc.setKey(childKey.intValue());
				
				// get name
				childRpDoc.setName(DbUtil.dbValueToString(data[docNameField][i]));
				
				// calculate full path
				String fileExtension = DbUtil.dbValueToString(data[docFileExtensionField][i]);
				String fileDir = DbUtil.dbValueToString(data[docFileDirectoryField][i]);
				StringBuffer fullPath = new StringBuffer(32);
				// The directory and a separator are prepended only when the directory is not
				// blank. On Windows, directory "C:\docs", name "Spec" and extension "doc" give
				// "C:\docs\Spec.doc"; a blank directory gives "Spec.doc".
				if (fileDir != null && fileDir.trim().length() > 0)
				{
					fullPath.append(fileDir);
					fullPath.append(File.separatorChar);
				}
				fullPath.append(childRpDoc.getName());
				fullPath.append('.'); //$NON-NLS-1$
				fullPath.append(fileExtension);
				childRpDoc.setFullPath(fullPath.toString());
								
				// Link document
				rpPackage.getDocuments().add(childRpDoc);
				
				// Maintain list of reference (unowned) Documents
				rpProject.getRefDocs().add(childRpDoc);
			}
			
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Release COM objects
			if (fieldsPtr != null) RJCBUtilities.release (fieldsPtr);
			// Runs in finally so that every COM object acquired so far is released on both success
			// and failure, and each one only if it was created.
			if (reqsRecordSet != null) RJCBUtilities.release (reqsRecordSet);
			if (dataServices != null) RJCBUtilities.release (dataServices);
			if (dataPtr != null) RJCBUtilities.release (dataPtr);				
		}
    }

	// get ReqPro _Document object
	public static _Document getReqProObject(RpDocument rpDoc) throws RpException
	{
		// Looks the document up by key with lookup type 1 in the project's COM object. Null is
		// reported as an RpException naming the document, and Refresh reloads its properties
		// before it is returned.
		_Document reqProDoc = null;
		try
		{
			_Project reqproPrjObj = RpProjectUtil.getReqProObject(rpDoc.getProject());
			reqProDoc = reqproPrjObj.getDocument(new Integer(rpDoc.getKey()), 1);
			if (reqProDoc == null) 
			{
				throw RpExceptionFactory.getInstance().createRpException(ReqProDataAccessMessages.bind(ReqProDataAccessMessages.RpDocumentUtil_DocNotFound, rpDoc.getName()));						
			}
			
			// Refresh object
			reqProDoc.Refresh();
			
			return reqProDoc;
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Sorts the given array in place and returns that same array. The order comes from the
	 * case-sensitive String.compareTo, so "Zeta" comes before "alpha", and a document with a null
	 * name throws NullPointerException.
	 */
	public static final RpDocument[] sortDocuments(RpDocument[] documents)
	{
		Arrays.sort(documents, new Comparator()
		{
			public int compare(Object first, Object second)
			{
				RpDocument doc0 = (RpDocument)first;
				RpDocument doc1 = (RpDocument)second;
				String key0 = doc0.getName();
				String key1 = doc1.getName();
				return key0.compareTo(key1);
			}
		});
		return documents;
	}	
}
