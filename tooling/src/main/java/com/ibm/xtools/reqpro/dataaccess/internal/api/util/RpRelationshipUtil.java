/*
 * Static helpers that tie model relationships to ReqPro. getContents runs one SQL query over the
 * project's internal relationships, ordered by source requirement, and resolves both ends through
 * the project's requirement map. Type 0 rows become trace relationships, reused from relationHash
 * or newly created, and are linked on both ends; rows of any other type add the target as a child
 * requirement. The remaining methods find a relationship's COM object in its source requirement's
 * traces-to collection, then change its suspect state, delete it, or copy its suspect flag back.
 * The methods that change a relationship save both requirements afterwards.
 */
package com.ibm.xtools.reqpro.dataaccess.internal.api.util;

import com.ibm.rjcb.ComException;
import com.ibm.rjcb.RJCBUtilities;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpException;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpExceptionFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.DbUtil;
import com.ibm.xtools.reqpro.dataaccess.internal.l10n.ReqProDataAccessMessages;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpProject;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRelationship;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRequirement;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.impl.ApiFactoryImpl;
import com.ibm.xtools.reqpro.reqpro._Project;
import com.ibm.xtools.reqpro.reqpro._Relationship;
import com.ibm.xtools.reqpro.reqpro._Relationships;
import com.ibm.xtools.reqpro.reqpro._Requirement;
import com.ibm.xtools.reqpro.rqdataservices._Data;
import com.ibm.xtools.reqpro.rqdataservices._DataProxy;
import com.ibm.xtools.reqpro.rqdataservices._Fields;
import com.ibm.xtools.reqpro.rqdataservices._Recordset;

import java.io.IOException;
import java.util.Hashtable;

public class RpRelationshipUtil
{
	/**
	 * The from-requirement must be set, otherwise this throws NullPointerException.
	 */
	public static RpProject getProject(RpRelationship rpRel)
	{
		return rpRel.getFromRequirement().getProject();		
	}
	
	public static void getContents(RpProject rpProject, _Project reqProProject, Hashtable relationHash) throws RpException
    {
		try
		{
			// The data-services object is created before the inner try, so the inner finally can
			// release it along with the proxy.
			Object dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());
			_Data dataPtr = new _DataProxy(dataServices);
			_Recordset reqsRecordSet = null;
			_Fields fieldsPtr = null;
			try
			{

			// Adjust table names
			String schema = dataPtr.getSchema();
			if (schema == null)
				schema = ""; //$NON-NLS-1$
		
			// Query SQL Statement
			StringBuffer sSQL = new StringBuffer("SELECT rel.RequirementID, rel.ToID, "); //$NON-NLS-1$
			sSQL.append("rel.State, rel.Type, rel.ID "); //$NON-NLS-1$
			sSQL.append("FROM ").append(schema).append("RqToRelationships rel, ").append(schema).append("RqProjectRequirements pr "); //$NON-NLS-1$ //$NON-NLS-2$
			// The project ID is appended as a number, and the join limits rows to requirements of
			// this project.
			sSQL.append(new StringBuilder("WHERE pr.ProjectID = ").append(rpProject.getID()).toString()); //$NON-NLS-1$
			sSQL.append(" AND pr.RequirementID = rel.RequirementID"); //$NON-NLS-1$
			// Together with the next condition, this keeps only relationships whose both ends are
			// in the project, excluding cross-project links.
			sSQL.append(" AND rel.ExternalProjectToID = 0"); //$NON-NLS-1$
			sSQL.append(" AND rel.ExternalProjectID = 0"); //$NON-NLS-1$
			// Sorting by source requirement lets the loop look up the parent once for each run of
			// rows with the same RequirementID.
			sSQL.append(" ORDER BY rel.RequirementID ASC");        	 //$NON-NLS-1$

			DbUtil.trace("reqpro: SQL query string is: " + sSQL.toString()); //$NON-NLS-1$


			//Issue the query either with GetRecordset or GetRecordset2
			boolean skipSQLCheck = true;
			// Second client parameter - int cursor type
			// 2 - RQDS_CUR_FORWARD (FORWARD will create hybrid 
			//	fast-forward and static cursors depending on the
			//	flavor of DB)
			// For non-MSSQL use 3 (STATIC cursor type)
			int cursorParam;
			if (dataPtr.getDBMSCode() == 5) 
			{
				cursorParam = 2;
			}
			else
			{
				cursorParam = 3;
			}
			int[] recordCount = new int[1];
			reqsRecordSet = dataPtr.GetRecordset2(sSQL.toString(), 0, 1, 0, recordCount, skipSQLCheck, cursorParam);

			// Fill the array, taking the fields out in the
			// sequence in which they were specified.
			Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

			// set row count for static case
			if (data != null)
			{
				// Replaces the count with the number of rows actually returned, for example 3 when
				// data[0] holds three IDs. When data is null, the count set by GetRecordset2
				// remains.
				recordCount[0] = data[0].length;
			}

			RpRequirement rpRequirement = null;
			RpRequirement childRpRequirement = null;
			RpRelationship rpRelationship = null;

			int reqIDField = 0;
			int toIDField = 1;
			int stateField = 2;
			int typeField = 3;
			int relIDField = 4;

			// The -1 sentinel makes the first row always trigger a parent lookup.
			Integer oldParentReqId = new Integer(-1);
			Integer parentReqId = new Integer(-1);
			Integer relatedReqId = new Integer(-1);

			reqsRecordSet.RowCount();

			for (int i=0;i<recordCount[0];i++)
			{
				parentReqId = (Integer)data[reqIDField][i];
				// Compares Integer values rather than references; for rows with RequirementID 7, 7
				// and 9, lookups happen on the first 7 and on 9.
				if (oldParentReqId.compareTo(parentReqId) != 0) 
				{
					oldParentReqId = parentReqId;
					DbUtil.trace(new StringBuilder("reqpro: -parent id ").append(oldParentReqId).toString()); //$NON-NLS-1$
					// Can be null when the parent is not in the map, in which case every row of
					// that run is skipped below.
					rpRequirement = (RpRequirement)rpProject.getRequirementMap().get(parentReqId);
				}
				relatedReqId = (Integer)data[toIDField][i];
				childRpRequirement = (RpRequirement)rpProject.getRequirementMap().get(relatedReqId);

				// skip relationship if linking to a req that is not in the loaded project
				if (rpRequirement == null || childRpRequirement == null) 
				{
					DbUtil.trace("One or both requirements with trace or child relationship are missing!"); //$NON-NLS-1$
				}
				else 
				{
					// The type column's width varies between databases, and the helper normalises
					// it to an int. Only 0 means a trace; any other value is treated as hierarchy.
					int relType = DbUtil.dbValueByteOrIntOrShortToInteger(data[typeField][i]);
					if (relType == 0) 
					{
						DbUtil.trace(new StringBuilder("reqpro: trace-to req id ").append(relatedReqId).toString()); //$NON-NLS-1$

						int relState = DbUtil.dbValueByteOrIntOrShortToInteger(data[stateField][i]);
						Integer relKey = (Integer) data[relIDField][i];

						// relationHash works like a pool keyed by relationship ID: reused entries
						// are removed, so the ones left afterwards were not found in the database.
						if (relationHash.containsKey(relKey))
						{
							rpRelationship = (RpRelationship) relationHash.get(relKey);
							relationHash.remove(relKey);
						}
						else
						{
							rpRelationship = ApiFactoryImpl.eINSTANCE.createRpRelationship();
							// Only new objects get a key; reused ones already carry the same key
							// they are hashed under.
							rpRelationship.setKey(relKey.intValue());
						}

						// set state
						rpRelationship.setSuspect(relState == 1);

						// link relationship
						rpRequirement.getToTraces().add(rpRelationship);
						// The same relationship object is shared by the parent's to-traces and the
						// child's from-traces.
						childRpRequirement.getFromTraces().add(rpRelationship);
					} 
					else 
					{
						// Store hierarchy ref in RpRequirement's "reqs" field
						DbUtil.trace(new StringBuilder("reqpro: child req id ").append(relatedReqId).toString()); //$NON-NLS-1$
						
						// link child requirement
						rpRequirement.getRequirements().add(childRpRequirement);
					}
				}
			} // end for rows
			}
			finally
			{
				// Release COM objects
				if (fieldsPtr != null) RJCBUtilities.release (fieldsPtr);
				// Released in finally, each only if acquired, so COM references are freed even
				// when the query or the loop fails.
				if (reqsRecordSet != null) RJCBUtilities.release (reqsRecordSet);
				if (dataServices != null) RJCBUtilities.release (dataServices);
				if (dataPtr != null) RJCBUtilities.release (dataPtr);
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
    }

	/**
	 * The relationship is resolved through its from-requirement, since only that side's traces-to
	 * collection is searched.
	 */
	public static _Relationship getReqProObject(RpRelationship rpRelationship) throws RpException
	{
		_Requirement reqProRequirement = RpRequirementUtil.getReqProObject(rpRelationship.getFromRequirement());
		return getReqProRel(reqProRequirement, rpRelationship.getKey());
	}
	
	 // get relationship with given Key
	 private static _Relationship getReqProRel(_Requirement reqProRequirement, int key) throws RpException 
	 {
		 _Relationship reqProRel = null;
		 try
		 {
			 _Relationships reqProRels = reqProRequirement.getTracesTo();
			 // Looks the item up by key with lookup type 8; null is reported as an RpException
			 // naming the source requirement.
			 reqProRel = reqProRels.getItem(new Integer(key), 8);
			 if (reqProRel == null) 
			 {
				throw RpExceptionFactory.getInstance().createRpException(ReqProDataAccessMessages.bind(ReqProDataAccessMessages.RpRelationshipUtil_RelationshipNotFound, reqProRequirement.getName()));						
			 }
			 return reqProRel;
		 } catch (ComException ce) {
			 throw RpExceptionFactory.getInstance().createRpException(ce);
		 } catch (IOException e) {
			 throw new RuntimeException(e);
		 }	
	}

	 // set relationship suspectness
	public static void setSuspect(RpRelationship rpRelationship, boolean suspectness) throws RpException 
	{
		// Both requirements are resolved before the try, and any lookup failure propagates as the
		// RpException from RpRequirementUtil.
		_Requirement reqProRequirement = RpRequirementUtil.getReqProObject(rpRelationship.getFromRequirement());
		_Requirement toRequirement = RpRequirementUtil.getReqProObject(rpRelationship.getToRequirement());
		try
		{
			_Relationship reqProRel = getReqProRel(reqProRequirement, rpRelationship.getKey());
			// Relationship revision logging is switched on before the change; saving both ends
			// writes the change for both requirements.
			reqProRequirement.getProject().setLogRelationshipRevisions(true);
			reqProRel.setSuspect(suspectness);
			reqProRequirement.Save();		
			toRequirement.Save();
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// remove relationship
	public static void remove(RpRelationship rpRelationship) throws RpException 
	{
		_Requirement reqProRequirement = RpRequirementUtil.getReqProObject(rpRelationship.getFromRequirement());
		_Requirement toReqProRequirement = RpRequirementUtil.getReqProObject(rpRelationship.getToRequirement());		
		
		try
		{
			_Relationship reqProRel = getReqProRel(reqProRequirement, rpRelationship.getKey());
			reqProRequirement.getProject().setLogRelationshipRevisions(true);
			// Delete happens before the saves, which then persist the removal on both
			// requirements.
			reqProRel.Delete();		
			reqProRequirement.Save();
			toReqProRequirement.Save();
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}		
	}
	
	// refresh suspectness of relationship
	public static void refreshSuspectness(RpRelationship rpRelationship) throws RpException
	{
		_Relationship reqProRel = getReqProObject(rpRelationship);
		try
		{
			// Copies the COM suspect flag into the model only; nothing is saved to ReqPro.
			rpRelationship.setSuspect(reqProRel.getSuspect());
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}		
	}
	
}
