package com.ibm.xtools.reqpro.dataaccess.internal.api.util;

import com.ibm.rjcb.ComException;
import com.ibm.rjcb.RJCBUtilities;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpException;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpExceptionFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.DbUtil;
import com.ibm.xtools.reqpro.dataaccess.internal.l10n.ReqProDataAccessMessages;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpAttrDataType;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpProject;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpReqType;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.impl.ApiFactoryImpl;
import com.ibm.xtools.reqpro.reqpro._Attr;
import com.ibm.xtools.reqpro.reqpro._Project;
import com.ibm.xtools.reqpro.reqpro._ReqType;
import com.ibm.xtools.reqpro.rqdataservices._Data;
import com.ibm.xtools.reqpro.rqdataservices._DataProxy;
import com.ibm.xtools.reqpro.rqdataservices._Fields;
import com.ibm.xtools.reqpro.rqdataservices._Recordset;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Provides class(es) that provide access to a ReqPro object
 * instance for which an API project instance exists.
 * 
 */
public class RpReqTypeUtil{
	
	/**
	 * Returns access to the named ReqPro object depending on the specified
	 * RpProject.  If refreshProject is specified, will ensure that any cached
	 * java objects are refreshed against those available via the Reqpro api.
	 * effectively ensuring a current state for that object.
	 * @throws RpException 
	 */
	public static _ReqType getReqProObject(RpReqType rpReqType, boolean refreshProject) throws RpException {
		_Project reqProProject = RpApplicationUtil.getReqProProject(rpReqType.getProject(), refreshProject);
		try {
			// access flag 1: look up by key
			_ReqType reqProReqType = reqProProject.getReqType(new Integer(rpReqType.getKey()), 1);
			// A null result is turned into an RpException that names the requirement type, so
			// callers never receive null.
			if (reqProReqType == null)
				 throw RpExceptionFactory.getInstance().createRpException(ReqProDataAccessMessages.bind(
		                  ReqProDataAccessMessages.RpReqTypeUtil_ReqTypeNotFound, rpReqType.getName()));
			return reqProReqType;
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns access to the named ReqPro object depending on the specified
	 * RpProject.
	 * @throws RpException 
	 */
	public static _ReqType getReqProObject(RpReqType rpReqType) throws RpException {
		// The project is always refreshed before the lookup.
		return getReqProObject(rpReqType, true);
	}		
	
	/**
	 * Returns an instance of _Atrr given RpReqType and the name of the attribute,
	 * or null if ReqPro reports an error.
	 * @param refreshProject - if true, will refresh the project cache prior to returning
	 */
	public static _Attr getAttrByName(RpReqType rpReqType, String attrName, boolean refreshProject) throws RpException {
		try {
			_ReqType reqProReqType = getReqProObject(rpReqType, refreshProject);
			_Attr reqProAttr = reqProReqType.getAttr(attrName, 4);
			return reqProAttr;
		}
		catch (ComException e){
			return null;
		}
		catch (IOException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns an instance of _Atrr given RpReqType and the name of the attribute.
	 */
	public static _Attr getAttrByName(RpReqType rpReqType, String attrName) throws RpException {
		return  getAttrByName(rpReqType, attrName, true);
	}
	
	/**
	 * Adds an attribute to the RpReqType (_ReqType)
	 * @throws RpException
	 */
	public static void addAttr(RpReqType rpReqType, final String name, final RpAttrDataType type, final boolean hidden) throws RpException {
		_ReqType reqProReqType = getReqProObject(rpReqType);
		try {
			// The lock is checked before anything is added, so a locked project is left unchanged
			// and the error names the attribute.
			if (RpProjectUtil.isProjectLocked(reqProReqType.getProject()))
				throw RpExceptionFactory.getInstance().createRpException(ReqProDataAccessMessages.bind(
		                  ReqProDataAccessMessages.RpProjectUtil_AddAttrProjectLocked, name));
			
			_Attr reqProAttr = 	reqProReqType
				.getAttrs()
				.Add(name, -1, false, type.getValue(), "", false); //$NON-NLS-1$
			
			// Hidden is set on the attribute returned by Add, and the project is saved only after
			// that, so both the new attribute and its flag are persisted together.
			reqProAttr.setHidden(hidden);
			
			reqProReqType.getProject().Save();
			
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Returns true if the named attribute exists for the RpReqType.Will 
	 * refresh the cache prior to checking existance if refreshProject is true.
	 * @param name
	 */
	public static boolean attrExists(RpReqType rpReqType, String name, boolean refreshProject) throws RpException {
		return  getAttrByName(rpReqType, name, refreshProject) != null;
	}
	
	
	/**
	 * Returns true if the named attribute exists for the RpReqType.
	 * @param name
	 */
	public static boolean attrExists(RpReqType rpReqType, String name) throws RpException {
		return attrExists(rpReqType, name, true);
	}
	
	/**
	 * Returns the key for the specified attribute of ReqPro.  Will return -1 if
	 * not found.
	 * @param attrName
	 */
	public static int getAttrKey(RpReqType rpReqType, String attrName) throws RpException {
		_Attr reqProAttr = getAttrByName(rpReqType, attrName);
		if (reqProAttr != null){
			try {
				return reqProAttr.getKey();
			} catch (IOException e) {
				// An IOException while reading the key is also reported as -1, the same as "not
				// found".
				return -1;
			}
		}
		else
			return -1;		
	}
	
    /**
     * Adds all requirement types of the project to the RpProject. If reqTypesHash
     * already holds an RpReqType for a requirement type key, that object is
     * reused (and removed from the hash) instead of creating a new one.
	 * @param rpProject 
     * @param reqProProject
     * @param reqTypesHash
     */
	public static void getAllReqTypes(RpProject rpProject, _Project reqProProject, Hashtable reqTypesHash) throws RpException {
    	try {
          Object dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());
          _Data dataPtr = new _DataProxy(dataServices);
          String schema = dataPtr.getSchema();
          // A null schema becomes an empty prefix, leaving the table names unqualified.
          if (schema == null)
            schema = "";

			StringBuffer sSQL = new StringBuffer();

          sSQL.append("SELECT t.ID, t.Name, t.RequirementPrefix ");
          // The schema is prepended directly to each table name, so a non-empty schema must
          // already carry its own separator.
          sSQL.append("FROM ").append(schema).append("RqRequirementTypes t, ").append(schema)
            .append("RqProjectRequirementTypes pt ");
          sSQL.append("WHERE t.ID = pt.RequirementTypeID ");
          // The join limits the result to requirement types linked to this project's ID.
          sSQL.append("AND pt.ProjectID = " + rpProject.getID()); 

          DbUtil.trace("reqpro: SQL query string is: " + sSQL);          
          
          boolean skipSQLCheck = true;
          int[] recordCount = new int[1];
          _Recordset reqsRecordSet = dataPtr.GetRecordset(sSQL.toString(), 0, 1, 0, recordCount, skipSQLCheck);
          try {
          
          // rows are stored column-major: data[column][row]
          Object[][] data = (Object[][]) reqsRecordSet.getGetRows();
          // GetRecordset fills recordCount through the one-element array. When rows come back, the
          // length of the first column overrides it, because data[column][row] holds one entry per
          // row in each column.
          if (data != null)
            recordCount[0] = ((Object[]) data[0]).length;
          
          _Fields fieldsPtr = null;
          
          final int reqTypeIdField = 0;
          final int reqTypeNameField = 1;
          final int reqTypePrefixField = 2;
          
          for (int i = 0; i < recordCount[0]; i++)
          {
        	  // The ID column is unboxed as an Integer, so a null ID would fail here.
        	  int childKey = (Integer)data[reqTypeIdField][i];
        	  
        	  RpReqType rpReqType;
        	  
        	  // A type found in the hash is reused and then removed, so each RpReqType is added at
        	  // most once. Entries still in the hash after the loop are keys that no row of this
        	  // project matched.
        	  if(reqTypesHash.containsKey(new Integer(childKey))) {
        		  rpReqType = (RpReqType) reqTypesHash.get(new Integer(childKey));
        		  
        		  // Dont want later usage to re-use. Remove
        		  reqTypesHash.remove(new Integer(childKey));
        	  }         		
        	  else {
        		  rpReqType = ApiFactoryImpl.eINSTANCE.createRpReqType();
        	  }
        	 
        	  rpReqType.setKey(childKey);
        	  rpReqType.setName(DbUtil.dbValueToString(data[reqTypeNameField][i]));
        	  // The prefix is cast as is, so a null prefix stays null, unlike the name, which goes
        	  // through dbValueToString.
        	  rpReqType.setReqPrefix((String) data[reqTypePrefixField][i]);
        	  // Types are appended in row order to whatever the project list already holds.
        	  rpProject.getReqTypes().add(rpReqType);        	  
          }
          
          if (fieldsPtr != null)
            RJCBUtilities.release(fieldsPtr);
          } finally {
          if (reqsRecordSet != null)
            RJCBUtilities.release(reqsRecordSet);
          if (dataServices != null)
            RJCBUtilities.release(dataServices);
          if (dataPtr != null)
            RJCBUtilities.release(dataPtr);
          }
 
		} catch (ComException ce) {
			// COM error 0x80040155
			if (ce.getCode() == -2147221163)
				throw RpExceptionFactory.getInstance().createRpTypeLibNotRegisteredException(ce);
			else
				throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}		
	}
	
	////////////////////////////////////////////////////////////////
	//	Constants
	///////////////////////////////////////////////////////////////
	public static final String ASSOCIATED_ELEMENT_URI = "AssociatedElementUri"; //$NON-NLS-1$
    
}
