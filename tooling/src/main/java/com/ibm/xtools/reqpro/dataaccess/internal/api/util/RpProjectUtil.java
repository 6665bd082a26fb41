package com.ibm.xtools.reqpro.dataaccess.internal.api.util;

import com.ibm.rjcb.ComException;
import com.ibm.rjcb.MissingVariant;
import com.ibm.rjcb.RJCBUtilities;
import com.ibm.xtools.reqpro.RqCallback._Callback;
import com.ibm.xtools.reqpro.dataaccess.internal.DataaccessPlugin;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpException;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpExceptionFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.RpQI;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.TraceTime;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.misc.IniFileCache;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.misc.RpCallbackFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.l10n.ReqProDataAccessMessages;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpDocument;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpPackage;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpProject;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRelationship;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpReqType;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRequirement;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpView;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.impl.ApiFactoryImpl;
import com.ibm.xtools.reqpro.reqpro._Project;
import com.ibm.xtools.reqpro.reqpro._ReqType;
import com.ibm.xtools.reqpro.reqpro._Requirement;
import com.ibm.xtools.reqpro.reqpro._Requirements;
import com.ibm.xtools.reqpro.reqpro._iPackage;
import com.ibm.xtools.reqpro.reqproguiappwrapper.IReqProGUIAppWrapper;
import com.ibm.xtools.reqpro.rqdataservices._Data;
import com.ibm.xtools.reqpro.rqdataservices._DataProxy;
import com.ibm.xtools.reqpro.rqgeneralservices._INIFile;
import com.ibm.xtools.reqpro.rqqueryengine.QueryEngine;
import com.ibm.xtools.reqpro.rqqueryengine._QueryDef;
import com.ibm.xtools.reqpro.rqqueryengine._QueryEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.swt.widgets.Display;

/**
 * Utility class for RpProject related services.
 */
public class RpProjectUtil {

	// total # units of work for open project progress monitor
	private static final int TOTAL_OPEN_PROJECT_WORK = 9;

	// one unit of work
	private static final int WORK_UNIT = 1;

	// total # units of work for refresh project progress monitor
	private static final int TOTAL_REFRESH_PROJECT_WORK = TOTAL_OPEN_PROJECT_WORK - WORK_UNIT;

	// the section name in the rqs file for retrieving and storing properties
	// associated with the project
	public static final String RA_SECTION = "Rational Architect"; //$NON-NLS-1$

	/**
	 * Refreshes the metamodel for an RpProject from the project in ReqPro.
	 * 
	 * @param project
	 *            reference to the RpProject in the current model that needs
	 *            refreshing
	 * @param monitor
	 *            progress monitor for the refresh
	 * @throws RpException
	 *             if project cannot be accessed
	 */
	public static void refreshContents(RpProject project, IProgressMonitor monitor) throws RpException {
		int refreshStatus = 0;

		// Get _Project from RpProject
		_Project reqProProject = RpProjectUtil.getReqProObject(project);

		// Validate typelibs are registered
		validateRequiredTypelibs(reqProProject);

		// notify listeners that the project is being refreshed
		RpApplicationUtil.notifyProjectRefreshing(project);

		try {
			// Refresh reports 1+2+1+1+1+1+1 = 8 units, the requirements step counting double. That
			// is one less than opening, which also spends a unit after registering the project.
			monitor.beginTask(ReqProDataAccessMessages
					.bind(ReqProDataAccessMessages.RefreshProject_Refreshing, reqProProject.getName()),
					TOTAL_REFRESH_PROJECT_WORK);

			// refresh the project properties
			setProjectProperties(project, reqProProject);

			if (!monitor.isCanceled()) {
				// use this hash to retain objects that are currently in the
				// model.
				// By the time this processing is complete, the hash will only
				// contain objects that are to be deleted.
				monitor.subTask(ReqProDataAccessMessages.RefreshProject_RefreshingReqTypes);
				Hashtable reqTypesHash = new Hashtable();

				Iterator iter = project.getReqTypes().iterator();
				while (iter.hasNext()) {
					RpReqType rpReqType = (RpReqType) iter.next();
					// Entries are keyed by object key, so two entries with the same key keep only
					// the last one. The ReqPro read below takes surviving entries out of the hash.
					reqTypesHash.put(new Integer(rpReqType.getKey()), rpReqType);
				}

				// read the req types from RQS, updating as necessary
				RpReqTypeUtil.getAllReqTypes(project, reqProProject, reqTypesHash);

				// remove remaining objects from the metamodel
				// that were deleted from the RQS
				project.getReqTypes().removeAll(reqTypesHash.values());
				reqTypesHash.clear();
				monitor.worked(WORK_UNIT);

				// use this hash to retain objects that are currently in the
				// model.
				// By the time this processing is complete, the hash will only
				// contain objects that are to be deleted.
				Hashtable relationsHash = new Hashtable();
				// Relationships are collected from each requirement's outgoing traces before the
				// requirements are refreshed, so the snapshot reflects the model as it was. Keying
				// by relationship key stores each relationship once.
				Iterator reqIter = project.getRequirementMap().values().iterator();
				while (reqIter.hasNext()) {
					RpRequirement req = (RpRequirement) reqIter.next();
					Iterator traceIter = req.getToTraces().iterator();
					while (traceIter.hasNext()) {
						RpRelationship rel = (RpRelationship) traceIter.next();
						relationsHash.put(new Integer(rel.getKey()), rel);
					}
				}

				if (!monitor.isCanceled()) {
					// update reqs currently in PRM
					monitor.subTask(ReqProDataAccessMessages.RefreshProject_RefreshingRequirements);
					RpRequirementUtil.getAllRequirements(project, reqProProject);
					monitor.worked(WORK_UNIT + WORK_UNIT);

					if (!monitor.isCanceled()) {
						monitor.subTask(ReqProDataAccessMessages.RefreshProject_RefreshingPackages);
						Hashtable packagesHash = new Hashtable();
						Hashtable viewsHash = new Hashtable();
						Hashtable docsHash = new Hashtable();
						// build hashes of all referenced packages, views and
						// documents
						traversePackages(project, packagesHash, viewsHash, docsHash);
						// traversePackages must run first, because it snapshots the existing
						// package tree before this call updates it.
						RpPackageUtil.getAllPackagePackages(project, project, reqProProject, packagesHash);
						packagesHash.clear();
						monitor.worked(WORK_UNIT);

						if (!monitor.isCanceled()) {
							monitor.subTask(ReqProDataAccessMessages.RefreshProject_RefreshingPackageRequirements);
							RpPackageUtil.getAllPackageRequirements(project, project, reqProProject);
							monitor.worked(WORK_UNIT);

							if (!monitor.isCanceled()) {
								monitor.subTask(ReqProDataAccessMessages.RefreshProject_RefreshingPackageDocuments);
								RpPackageUtil.getAllPackageDocs(project, project, reqProProject, docsHash);
								// docsHash now only contains deleted docs
								Iterator docIter = docsHash.values().iterator();
								// A deleted document is removed both from its parent package and
								// from the project's reference list. Removing it from only one
								// would leave it reachable from the other.
								while (docIter.hasNext()) {
									RpDocument doc = (RpDocument) docIter.next();
									RpPackage parentPkg = doc.getPackage();
									parentPkg.getDocuments().remove(doc);
									project.getRefDocs().remove(doc);
								}
								docsHash.clear();
								monitor.worked(WORK_UNIT);

								if (!monitor.isCanceled()) {
									monitor.subTask(ReqProDataAccessMessages.RefreshProject_RefreshingPackageViews);
									RpPackageUtil.getAllPackageViews(project, project, reqProProject, viewsHash);
									// viewsHash now only contains deleted views
									Iterator viewIter = viewsHash.values().iterator();
									// As with documents, a deleted view is dropped from its parent
									// package and from the project's reference list.
									while (viewIter.hasNext()) {
										RpView vw = (RpView) viewIter.next();
										RpPackage parentPkg = vw.getPackage();
										parentPkg.getViews().remove(vw);
										project.getRefViews().remove(vw);
									}
									viewsHash.clear();
									monitor.worked(WORK_UNIT);
								}

								if (!monitor.isCanceled()) {
									monitor.subTask(ReqProDataAccessMessages.RefreshProject_RefreshingRelationships);
									RpRelationshipUtil.getContents(project, reqProProject, relationsHash);
									// remove deleted relation from the model
									Iterator relIter = relationsHash.values().iterator();
									// Each deleted relationship is detached from both ends: the
									// source's outgoing traces and the target's incoming traces.
									while (relIter.hasNext()) {
										RpRelationship rel = (RpRelationship) relIter.next();
										RpRequirement req = rel.getFromRequirement();
										req.getToTraces().remove(rel);
										req = rel.getToRequirement();
										req.getFromTraces().remove(rel);
									}
									relationsHash.clear();
									monitor.worked(WORK_UNIT);
								}
							}
						}
					}
				}
			}

			// Listeners get status 8 after a cancel at any step, 4 on a COM or I/O failure, and 0
			// otherwise. The status is set before the throw so the finally block sees it.
			if (monitor.isCanceled()) {
				refreshStatus = 8;
			}

		} catch (ComException ce) {
			refreshStatus = 4;
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			refreshStatus = 4;
			throw new RuntimeException(e);			
		} finally {
			// Runs on success, cancel and failure, so every refresh that got into the try is
			// paired with a refreshed notification.
			RpApplicationUtil.notifyProjectRefreshed(project, refreshStatus);
		}
	}

	/**
	 * Depth-first walk that records every document, view and nested package under pkg by key. The
	 * starting package itself is not added to packagesHash.
	 */
	private static void traversePackages(RpPackage pkg, Hashtable packagesHash, Hashtable viewsHash, Hashtable docsHash) {
		Iterator docIter = pkg.getDocuments().iterator();
		while (docIter.hasNext()) {
			RpDocument childDoc = (RpDocument) docIter.next();
			docsHash.put(new Integer(childDoc.getKey()), childDoc);
		}
		Iterator viewIter = pkg.getViews().iterator();
		while (viewIter.hasNext()) {
			RpView childView = (RpView) viewIter.next();
			viewsHash.put(new Integer(childView.getKey()), childView);
		}

		Iterator pkgIter = pkg.getPackages().iterator();
		while (pkgIter.hasNext()) {
			RpPackage childPkg = (RpPackage) pkgIter.next();
			packagesHash.put(new Integer(childPkg.getKey()), childPkg);
			traversePackages(childPkg, packagesHash, viewsHash, docsHash);
		}
	}

	/**
	 * Returns an RpProject that reflects the content of the ReqPro repository
	 * represented by the given ReqPro project instance.
	 * 
	 * @param reqProProject
	 *            ReqPro project from which to read the contents of the
	 *            repository
	 * @return RpProject that reflects the content of the ReqPro repository
	 *         represented by the given ReqPro project instance
	 */
	public static RpProject getContents(_Project reqProProject, IProgressMonitor monitor) throws RpException {
		// Validate typelibs are registered
		validateRequiredTypelibs(reqProProject);

		RpProject project = ApiFactoryImpl.eINSTANCE.createRpProject();

        try {
			// Opening reports 1+1+2+1+1+1+1+1 = 9 units, the requirements step counting double.
			monitor.beginTask(ReqProDataAccessMessages
					.bind(ReqProDataAccessMessages.OpenProject_OpeningProject, reqProProject.getName()),
					TOTAL_OPEN_PROJECT_WORK);

			// set properties for the RpProject
			setProjectProperties(project, reqProProject);

			// Add project to the PRM, even though it is not fully initialized
			// until the end of this method.
			RpApplicationUtil.getRpApplication().getProjects().add(project);

			monitor.worked(WORK_UNIT);

			// After a cancel, the caller gets a project with only the steps finished so far
			// loaded, and it stays in the application's project list. The same holds when an
			// exception is thrown after the add.
			if (!monitor.isCanceled()) {
				monitor.subTask(ReqProDataAccessMessages.OpenProject_ReadingReqTypes);
				// load up the project's requirement types
				RpReqTypeUtil.getAllReqTypes(project, reqProProject, new Hashtable());
				monitor.worked(WORK_UNIT);

				if (!monitor.isCanceled()) {
					monitor.subTask(ReqProDataAccessMessages.OpenProject_ReadingRequirements);
					// Load up the project's requirements
					RpRequirementUtil.getAllRequirements(project, reqProProject);
					monitor.worked(WORK_UNIT + WORK_UNIT);

					if (!monitor.isCanceled()) {
						monitor.subTask(ReqProDataAccessMessages.OpenProject_ReadingPackages);
						// Load up the project's documents, views and packages
						RpPackageUtil.getAllPackagePackages(project, project, reqProProject, new Hashtable());
						monitor.worked(WORK_UNIT);

						if (!monitor.isCanceled()) {
							monitor.subTask(ReqProDataAccessMessages.OpenProject_ReadingPackageDocuments);
							RpPackageUtil.getAllPackageDocs(project, project, reqProProject, new Hashtable());
							monitor.worked(WORK_UNIT);

							if (!monitor.isCanceled()) {
								monitor.subTask(ReqProDataAccessMessages.OpenProject_ReadingPackageRequirements);
								RpPackageUtil.getAllPackageRequirements(project, project, reqProProject);
								monitor.worked(WORK_UNIT);

								if (!monitor.isCanceled()) {
									monitor.subTask(ReqProDataAccessMessages.OpenProject_ReadingPackageViews);
									RpPackageUtil.getAllPackageViews(project, project, reqProProject,
											new Hashtable());
									monitor.worked(WORK_UNIT);

									if (!monitor.isCanceled()) {
										// Load up the project's relations
										monitor.subTask(ReqProDataAccessMessages.OpenProject_ReadingRelationships);
										RpRelationshipUtil.getContents(project, reqProProject, new Hashtable());
										monitor.worked(WORK_UNIT);
									}
								}
							}
						}
					}
				}
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}

		return project;
	}

	/**
	 * Sets the properties of a given RpProject object based on a corresponding
	 * reqPro project.
	 * 
	 * @param project
	 *            model object to update
	 * @param reqProProject
	 *            to get the properties from
	 * @throws RpException
	 *             when the dataaccess isn't functioning.
	 */
	private static void setProjectProperties(RpProject project, _Project reqProProject) throws RpException {
		// Shared by open and refresh. The project's ID comes from the project key, while its model
		// key is the root package's key.
		try {
			// set project properties
			project.setPath(reqProProject.getRQSFilepath());
			project.setGUID(reqProProject.getGUID());
			project.setName(reqProProject.getName());
			project.setID(reqProProject.getKey());

			// set reference key
			project.setKey(reqProProject.GetRootPackage(false).getKey());
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}
	}

	/**
	 * Returns the referenced requirement in the RpProject that has the
	 * specified key.
	 * 
	 * @param rpProject
	 *            the RpProject that holds the referenced requirement
	 * @param reqKey
	 *            int key value of the desired RpRequirement
	 * @return <code>RpRequirement</code> object for the requirement in the
	 *         RpProject
	 */
	public static RpRequirement getRefRequirementByKey(RpProject rpProject, int reqKey) {
		// Null when the key is absent from the requirement map. Only loaded requirements are
		// found.
		return (RpRequirement) rpProject.getRequirementMap().get(new Integer(reqKey));
	}

	/**
	 * Returns the RpRequirement that matches the specified guid, or null.
	 * 
	 * @param rpProject
	 *            the RpProject to search in
	 * @param reqGuid
	 *            guid of the requirement to find
	 * @return the RpRequirement found
	 */
	public static RpRequirement getRequirementByGUID(RpProject rpProject, String reqGuid) throws RpException {
		RpRequirement rpRequirement = null;

		try {
			// Get _Project from RpProject
			_Project reqProProject = RpProjectUtil.getReqProObject(rpProject);

			// Get requirement by GUID
			_Requirement reqProReq = reqProProject.GetRequirement(reqGuid, 9, 1, 0);

			// Null is returned both when ReqPro has no requirement with that GUID and when the
			// model has no entry for its key.
			if (reqProReq != null) {
				// Get RpRequirement from requirementMap
				rpRequirement = (RpRequirement) rpProject.getRequirementMap().get(
						new Integer(reqProReq.getKey()));
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}

		return rpRequirement;
	}

	/**
	 * Adds a new RpReqType to the project and returns it with its key set.
	 * 
	 * @param rpProject
	 *            the RpProject to add the ReqType to
	 * @param rpReqType
	 *            the RpReqType to add to the project
	 */
	public static RpReqType addReqType(RpProject rpProject, RpReqType rpReqType) throws RpException {

		_Project reqProProject = RpProjectUtil.getReqProObject(rpProject);

		// check to see if the project is locked
		if (isProjectLocked(reqProProject)) {
			// Checked before any change is made, so a locked project is left untouched.
			throw RpExceptionFactory.getInstance()
					.createRpException(
							ReqProDataAccessMessages.bind(
									ReqProDataAccessMessages.RpProjectUtil_AddReqTypeProjectLocked, rpReqType
											.getName()));
		}

		try {
			// default values aside from name and tag
			String reqTypeName = rpReqType.getName();
			String reqTypeTagPrefix = rpReqType.getReqPrefix();
			int reqTypeInitialReqNumber = 1;
			String reqTypeDescription = ""; //$NON-NLS-1$
			String reqTypeMustContain = ""; //$NON-NLS-1$

			// Must refresh security to get correct value for the call to Add()
			reqProProject.RefreshSecurity();

			// The new type starts numbering at 1, with an empty description and must-contain.
			_ReqType reqProReqType = reqProProject.getReqTypes().Add(reqTypeName, reqTypeTagPrefix,
					2, 1, reqTypeInitialReqNumber, reqTypeDescription, reqTypeMustContain, false);

			reqProProject.Save();

			// The key is assigned by ReqPro and copied back after the save. The same instance that
			// was passed in is returned.
			rpReqType.setKey(reqProReqType.getKey());

		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}

		return rpReqType;
	}

	/**
	 * Returns whether or not the ReqPro project in question is locked.
	 * 
	 * @param reqProProject
	 *            the _Project to check for locks
	 */
	public static boolean isProjectLocked(_Project reqProProject) throws RpException {

		boolean isProjectLocked = false;
		Object dataServices = null;
		_Data dataPtr = null;

		try {
			dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
					.getInstance());
			dataPtr = new _DataProxy(dataServices);

			// set tables that contain the record to be locked
			// into an array, then into a variant for Lock
			String table[] = new String[1];

			// The table name gets the schema as a prefix unless the DBMS code is 1 or there is no
			// schema.
			if (dataPtr.getDBMSCode() != 1 && dataPtr.getSchema() != null)
				table[0] = dataPtr.getSchema() + "RqProjects";
			else
				table[0] = "RqProjects";

			// set columns for the records to lock in corresponding tables
			// into an array, then into a variant for Lock
			String userId[] = new String[1];
			userId[0] = "VersionUserID";

			// set tables for the records to lock in corresponding tables
			// into an array, then into a variant for Lock
			String projId[] = new String[1];
			// For a project whose key is 42 the condition is "ID=42".
			projId[0] = "ID=" + reqProProject.getKey();

			// begin transaction for locking
			dataPtr.BeginTrans();

			// lock the applicable records
			try {
				// Taking the lock is only a probe. The rollback in the finally below always runs,
				// including before the early return, so no lock is left held. A failed lock is
				// read as another user holding the project, giving true. Table, column and
				// condition are parallel one-element arrays.
				dataPtr.LockRecords(table, userId, projId);
			} catch (IOException ioe) {
				// if execution gets here, locks could not be made
				// so, this project is locked
				return true;
			} finally {
				// rollback transaction
				dataPtr.RollbackTrans();
			}

		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		} finally {
			// release com objects
			if (dataServices != null) {
				RJCBUtilities.release(dataServices);
			}

			if (dataPtr != null) {
				RJCBUtilities.release(dataPtr);
			}
		}

		// if we get here the lock could be made,
		// so the project is not locked
		return isProjectLocked;
	}

	/**
	 * Returns the <code>RpReqType</code> object from the specified RpProject
	 * that has the specified reqType key value.
	 * 
	 * @param rpProject
	 *            the reference RpProject to search
	 * @param reqTypeKey
	 *            int key value specifying which <code>RpReqType</code> to get
	 * @return <code>RpReqType</code> that matches the given key or null if
	 *         there was no match
	 */
	public static RpReqType getReqTypeByKey(RpProject rpProject, int reqTypeKey) {
		// Linear scan. The first type with the key wins, and null means no match.
		Iterator iter = rpProject.getReqTypes().iterator();
		RpReqType rpReqType;

		while (iter.hasNext()) {
			rpReqType = (RpReqType) iter.next();

			if (rpReqType.getKey() == reqTypeKey) {
				return rpReqType;
			}
		}

		return null;
	}

	/**
	 * Searches the RpProject for the rpReqType that matches the tag passed in.
	 * 
	 * @param rpProject
	 *            (RpProject) to use in the search
	 * @param tag
	 *            (String) tag to search by
	 * @return the first <code>RpReqType</code> that contains the tag passed in
	 *         or null if the RqReqType can't be found.
	 */
	public static RpReqType getReqTypeByTag(RpProject rpProject, String tag) {
		// Delegates to the name-or-tag search with the tag as the tag argument.
		return getReqTypeByName(rpProject, "", tag); //$NON-NLS-1$
	}

	/**
	 * Searches the RpProject for the rpReqType that matches either the tag or
	 * the name passed in.
	 * 
	 * @param rpProject
	 *            (RpProject) to use in the search
	 * @param reqTypeName
	 *            the name of the <code>RpReqType</code> to return
	 * @param reqTypeTag
	 *            the tag of the <code>RpReqType</code> to return
	 * @return the first <code>RpReqType</code> that matches the tag or name
	 *         passed in or null if the RqReqType can't be found.
	 */
	public static RpReqType getReqTypeByName(RpProject rpProject, String reqTypeName, String reqTypeTag) {
		Iterator iter = rpProject.getReqTypes().iterator();
		RpReqType rpReqType;

		while (iter.hasNext()) {
			rpReqType = (RpReqType) iter.next();

			// Both comparisons ignore case, and the first type in list order that matches either
			// one wins. A null argument never matches, since equalsIgnoreCase(null) is false.
			if (rpReqType.getReqPrefix().equalsIgnoreCase(reqTypeTag)
					|| rpReqType.getName().equalsIgnoreCase(reqTypeName)) {
				return rpReqType;
			}
		}

		return null;
	}

	/**
	 * Sets a given key to the given value in the ra section, creating the
	 * section if necessary.
	 * 
	 * @param rpProject
	 *            the RpProject to update
	 * @param key
	 *            the key within the ra section to set the value
	 * @param value
	 *            the value to set
	 * @throws RpException
	 *             if setting the property fails
	 */
	public static void setKeyValue(RpProject rpProject, String key, String value) throws RpException {
		try {
			// see if the key exists already. if it has the value
			// then there is no reason to set it!
			String currentValue = getKeyValue(rpProject, key);
			// An unchanged value returns without touching the file, so nothing is saved.
			if ((currentValue != null) && currentValue.equals(value))
				return;

			// get the rqs file object for the project
			_INIFile reqProRQSFile = IniFileCache.get(rpProject);

			// check and see if the Rational Architect section exists.
			// if not, create it
			if (reqProRQSFile.getSection(RA_SECTION) == null) {
				// The optional arguments of the COM call are left unspecified.
				reqProRQSFile.CreateSection(RA_SECTION, MissingVariant.VALUE, MissingVariant.VALUE);
			}

			// recheck the value we are going to change, just in case.
			String oldValue = reqProRQSFile.getKeyValue(RA_SECTION, key);
			// Reread from the cached file object, which is the one that gets written and saved.
			if ((oldValue != null) && oldValue.equals(value))
				return;

			// create the key
			reqProRQSFile.CreateKey(RA_SECTION, key, value, MissingVariant.VALUE, MissingVariant.VALUE);

			// save it
			reqProRQSFile.Save(null);
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}
	}

	/**
	 * Gets a given key's value for the given project.
	 * 
	 * @param rpProject
	 *            the project to read the key from
	 * @return the value of the key, or null if the key is not set
	 * @throws RpException
	 *             if reading the property fails
	 */
	public static String getKeyValue(RpProject rpProject, String key) throws RpException {
		String value = null;

		try {
			// get the rqs file object for the project
			_INIFile reqProRQSFile = IniFileCache.get(rpProject);

			// check to see if the section exists.
			if (reqProRQSFile.getSection(RA_SECTION) != null) {
				// Null when the section is absent, and also when the key is not set.
				value = reqProRQSFile.getKeyValue(RA_SECTION, key);
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}
		return value;
	}

	/**
	 * Returns the _Project Object represented by the specified RpProject object
	 * if it is currently opened in ReqPro.
	 * 
	 * @param rpProject
	 *            the RpProject instance to retrieve the _Project from
	 * @return _Project Object for the specified RpProject object or null if it
	 *         can't be found
	 */
	public static _Project getReqProObject(RpProject rpProject) throws RpException {

		_Project reqProProject = null;

		// May be null when the project is not open in ReqPro.
		reqProProject = RpApplicationUtil.getReqProProject(rpProject);

		return reqProProject;
	}

	/**
	 * Finds all requirements that are associated to the given artifact URI.
	 * 
	 * @param project
	 *            RpProject in which to search for requirements
	 * @param uri
	 *            URI for which requirements are being searched
	 * @return A list of RpRequirements associated to the uri.
	 */
	public static Object[] findLinkedTo(RpProject project, String uri) throws RpException {
		List requirements = new ArrayList();

		try {
			// use a query to find the requirements linked to this specific
			// element
			// for each requirement type within the project
			_QueryEngine queryEngine = new QueryEngine();
			try {
			Iterator Iter = project.getReqTypes().iterator();
			while (Iter.hasNext()) {
				// One query per requirement type. For prefix PR and uri x the query is
				// REQTYPE.PREFIX(PR) PR.CRITERIA(AssociatedElementUri="x").
				String reqTypePrefix = ((RpReqType) Iter.next()).getReqPrefix();

				// Build the req query, with the uri enclosed in quotes.
				String queryString = "REQTYPE.PREFIX(" + reqTypePrefix + ") " + reqTypePrefix + ".CRITERIA(" + //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
						"AssociatedElementUri=" + //$NON-NLS-1$
						"\"" + uri + "\"" + //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
						")"; //$NON-NLS-1$
				
				_Project reqProProject = getReqProObject(project);

				_QueryDef[] queryDef = new _QueryDef[1];
				_Requirements[] queryResults = new _Requirements[1];
				String[] sErrorInfo = new String[1];
	
				// Fetch fills the single-element arrays with its results.
				queryEngine.Fetch(1, 1, reqProProject, queryString, sErrorInfo, queryResults, queryDef, false);

				// check if the query results are valid.
				if (queryResults[0] != null) {
					// Requirements matched in ReqPro but missing from the model's requirement map
					// are skipped.
					while (!queryResults[0].IsEOF()) {
						// Get the reqKey of the associated requirement and get
						// the RpRequirement from the project for that key
						int reqKey = queryResults[0].getCurrentKey();
						RpRequirement requirement = RpProjectUtil.getRefRequirementByKey(project, reqKey);
						if (requirement != null) {
							requirements.add(requirement);
						}
						// move to the next requirement in this results list
						queryResults[0].MoveNext();
					}
				}
			}
			} finally {
				queryEngine.CloseQueryEngine();
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}

		// The array holds RpRequirement objects, is typed Object[], and is empty when nothing
		// matches.
		return requirements.toArray();
	}

	/**
	 * Determines whether a RpProject has packages or not without need to load the 
	 * contents of the project.
	 * 
	 * @param rpProject RpProject that is looked at for packages
	 * @return boolean indicator that is true (project has packages) or false (project
	 * does not have packages)
	 */
	public static boolean hasPackages(RpProject rpProject) throws RpException {

		// return value that will be true if rpProject has packages after all
		// is said and done
		boolean hasSubPkgs = true;
		
		// Packages already loaded in the model answer the question without a call to ReqPro.
		if (!rpProject.getPackages().isEmpty()) {
			return hasSubPkgs;
		}

		// get reqPro project for the rpProject
		_Project reqProProject = getReqProObject(rpProject);
		
		try {
			// get reqPro root package for reqPro project
			_iPackage reqProPackage = RpQI.toPackage(reqProProject.GetRootPackage(false));
			
			// if the package has more than zero sub packages
			if (reqProPackage.getCount(1) > 0) {
				// Only the root package's count is consulted.
				return hasSubPkgs;
			} else {
				// if project has no packages at the root level then presumably
				// there are no packages below the root level either
				hasSubPkgs = false;
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}

		return hasSubPkgs;
	}

	/**
	 * Gets packages for a given RpProject, returning a filled outer packages
	 * collection.
	 * @param project the RpProject to get the packages for
	 * @return the packages of the project
	 * @throws RpException if the packages cannot be read
	 */
	public static Collection getPackages(RpProject project) throws RpException {
		TraceTime tt = new TraceTime("getPackages for:" + project.getName()); //$NON-NLS-1$
		tt.start();
		
		// Packages load once. Later calls return the same live list without reloading.
		if (!project.getPackages().isEmpty()) {
			return project.getPackages();
		}

		_Project reqProProject = getReqProObject(project);

		try {
			_iPackage reqProRootPackage = RpQI.toPackage(reqProProject.GetRootPackage(false));
			
			RpPackageUtil.loadPackages(project, reqProRootPackage);
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}
		
		tt.stop();
		return project.getPackages();
	}
	
	/**
	 * Determines whether a RpProject has requirements or not without need to load the 
	 * contents of the project.
	 * 
	 * @param rpProject RpProject that is looked at for requirements
	 * @return boolean indicator that is true (project has requirements) or false (project
	 * does not have requirements)
	 */
	public static boolean hasRequirements(RpProject rpProject) throws RpException {

		// return value that will be true if rpProject has requirements after all
		// is said and done
		boolean hasReqs = true;
		
		if (!rpProject.getRequirements().isEmpty()) {
			return hasReqs;
		}

		// get reqPro project for the rpProject
		_Project reqProProject = getReqProObject(rpProject);
		
		try {
			// get reqPro root package for reqPro project
			_iPackage reqProPackage = RpQI.toPackage(reqProProject.GetRootPackage(false));

			// if the root package has requirements, the project has requirements
			if (reqProPackage.getCount(8) > 0) {
				// Only the root package's count is consulted.
				return hasReqs;
			} else {
				// if project has no requirements at the root level then 
				// there is no need to continue because there are no requirements
				// anywhere in the metamodel
				hasReqs = false;
			}

		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}

		return hasReqs;
	}

	/**
	 * Opens the ReqPro UI, if it isn't already connected to the project.
	 * 
	 * @param wrapper
	 *            wrapper of the ReqPro UI application
	 * @param project
	 *            the project to open
	 * @return true if the project is open in the ReqPro UI
	 * @throws RpException
	 *             if the project cannot be opened
	 */
	public static boolean openProjectInReqProUI(IReqProGUIAppWrapper wrapper, RpProject project)
			throws RpException {

		boolean retval = false;

		try {
			String currentProjectPath = wrapper.CurrentProjectPath();
			
			// An empty current path means the UI has no project open, and only then is an open
			// attempted.
			if (currentProjectPath.length() == 0) {
				// The trace flag is read once at class initialisation, so later changes to the
				// option are not seen.
				if (trace) {
					String mesg = "openProjectInReqProUI: no project is open"; //$NON-NLS-1$
					DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
				}
				if (trace) {
					String mesg = "openProjectInReqProUI: Creating Callback"; //$NON-NLS-1$
					DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
				}
				// The callback goes in as a one-element array. The same element is read back
				// afterwards to wait on completion.
				Object[] oCallback = { RpCallbackFactory.getRpCallback() };
				
				if (trace) {
					String mesg = (oCallback == null) ? "openProjectInReqProUI: Callback is null" : "openProjectInReqProUI: Callback is not null"; //$NON-NLS-1$ //$NON-NLS-2$
					DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
				}
				if (trace) {
					String mesg = "openProjectInReqProUI: opening project"; //$NON-NLS-1$
					DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
				}
				retval = wrapper.OpenProject(project.getPath(), 1, project
						.getUserName(), project.getPassword(), 0, oCallback);
				
				if (retval) {
					if (trace) {
						String mesg = "openProjectInReqProUI: OpenProject is true. now waiting for it to be done."; //$NON-NLS-1$
						DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
					}
					_Callback callback = RpCallbackFactory.to_Callback(oCallback[0]);
					// This loop only ends when the callback reports done or when the liveness
					// check throws, so a UI that never finishes and never dies blocks here. It
					// pumps SWT events through Display.getCurrent(), which is null off the UI
					// thread, so this method must be called on the UI thread.
					while (!callback.IsDone()) {
						RpProjectUtil.checkIfReqProUIRunning(wrapper);
						Display.getCurrent().readAndDispatch();
					}
					if (trace) {
						String mesg = "openProjectInReqProUI: OpenProject is complete."; //$NON-NLS-1$
						DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
					}
				} else {
					// A failed open throws instead of returning false, so this method either
					// returns true or throws.
					throw RpExceptionFactory.getInstance().createRpException(
							ReqProDataAccessMessages.Navigate_ReqProUIOpenProjectFailed);
				}
			} else {
				// A different open project is not replaced. The caller gets an exception naming
				// its path.
				if (RpApplicationUtil.areProjectPathsEqual(project.getPath(), currentProjectPath)) {
					if (trace) {
						String mesg = "openProjectInReqProUI: requested project is already open"; //$NON-NLS-1$
						DataaccessPlugin.OPTION_DATA_ACCESS.trace(mesg);
					}
					retval = true;
				} else {
					throw RpExceptionFactory.getInstance().createRpException(
							ReqProDataAccessMessages
									.bind(ReqProDataAccessMessages.Navigate_AnotherProjectIsOpen,
											currentProjectPath));
				}
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}

		return retval;
	}

	/**
	 * Checks if ReqPro UI is still running.
	 * 
	 * @param wrapper
	 *            wrapper of the ReqPro UI application
	 * @throws RpException
	 *             if the ReqPro UI is not running
	 */
	public static void checkIfReqProUIRunning(IReqProGUIAppWrapper wrapper) throws RpException {

		try {
			// Used only as a liveness probe: any COM failure here is reported as the UI not
			// running.
			wrapper.Name();
			try {
				// The 100 ms pause throttles the polling loop in openProjectInReqProUI.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// We really don't care if we get interrupted in this,
				// can just move on.
			}
		} catch (ComException e) {
			throw RpExceptionFactory.getInstance().createRpException(
					ReqProDataAccessMessages.Navigate_ReqProUINotRunning);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		} 
	}
	
	// global trace attribute
	private static boolean trace = DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled();

	/**
	 * Validates that the required typelibs are available.
	 * 
	 * @param reqProProject
	 *            The project for which to validate the availablility of the
	 *            required typelibs.
	 */
	private static void validateRequiredTypelibs(_Project reqProProject) throws RpException {
		Object dataServices = null;
		_Data dataPtr = null;

		try {
			// Any COM failure while getting data services is reported as the typelibs not being
			// registered. The objects are released right away because only the attempt matters.
			dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
					.getInstance());
			dataPtr = new _DataProxy(dataServices);

			// release com objects
			if (dataServices != null) {
				RJCBUtilities.release(dataServices);
			}
			if (dataPtr != null) {
				RJCBUtilities.release(dataPtr);
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpTypeLibNotRegisteredException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);			
		}
	}

    /**
     * Retrieves all RpRequirement objects of the given RpProject
     * 
     * @param project
     *            <code>RpProject</code> object to retrieve the
     *            requirements from
     * @param sort
     *            <code>boolean to sort in alphabetical order</code>
     * @return Array of <code>RpRequirement</code>, sorted or not 
     * @throws IOException
     */
    public static final RpRequirement[] getAllRequirements(RpProject project,
            boolean sort) throws RpException, IOException {
        EMap map = project.getRequirementMap();
        Collection reqCollection = map.values();
        // The array is a snapshot of the map's values, so later map changes do not affect it.
        RpRequirement[] requirements = new RpRequirement[reqCollection.size()];

        reqCollection.toArray(requirements);

        if (sort) {
            return RpRequirementUtil.sortRequirements(requirements);
        }

        return requirements;
    }

    /**
     * Returns a sorted or unsorted collection if RpDocuments for a given
     * RpProject.
     * 
     * @param project
     *            RpProject object to get documents from
     * @param sort
     *            boolean to representing if RpDocuments are sorted
     * @return sorted or unsorted Collections of RpDocuments
     */
    public static final RpDocument[] getAllDocuments(RpProject project,
            boolean sort) throws RpException, IOException {
        List list = project.getRefDocs();
        RpDocument[] documents = new RpDocument[list.size()];
        list.toArray(documents);

        if (sort) {
            return RpDocumentUtil.sortDocuments(documents);
        }

        return documents;
    }
    
    /**
     * Determines if a requirement is in a document by comparing the
     * document with the requirement's document.
     * 
     * @param requirement
     *            the requirement to check
     * @param document
     *            the document to compare against
     * @return true if the requirement's document equals the given document
     * @throws RpException
     * @throws IOException
     */
    public static final boolean isInDoc(RpRequirement requirement, RpDocument document) 
    throws RpException, IOException {
        RpDocument reqDoc = requirement.getDocument();
        
        // Null when the requirement has no document, and document must not be null.
        return document.equals(reqDoc);
    }
    
    /**
     * Looks up this RpDocument from the project's reference documents.
     * Assumes that the document list for the project is complete and fully loaded.
     * 
     * @param project
     *            the project whose reference documents are searched
     * @param key
     *            key of the document to find
     * @return the matching document or null
     */
    public static final RpDocument findDocument(RpProject project, int key) {
        List docs = project.getRefDocs();
        
        // Linear scan; the first document with the key wins.
        for (int i = 0; i < docs.size(); i++) {
        	RpDocument doc = (RpDocument) docs.get(i);
            if (doc.getKey() == key) {
            	return doc;
            }
        }

        return null;
    }

    /**
     * Returns all RpReqType objects in a RpProject.
     * 
     * @param project
     *            <code>RpProject</code> object to retrieve the
     *            RpReqTypes from
     * @param sort
     *            <code>boolean to sort in alphabetical order</code>
     * @return Array of <code>RpReqType</code>, sorted or not 
     * @throws IOException
     */
    public static final RpReqType[] getAllReqTypes(RpProject project,
            boolean sort) throws RpException, IOException {
        List list = project.getReqTypes();
        RpReqType[] types = new RpReqType[list.size()];
        list.toArray(types);
        
        if (sort) {
        	return sortReqTypes(types);
        }

        return types;
    }
    
    /**
     * Sorts alphabetically an unsorted collection of RpReqType
     * 
     * @param types
     *            unsorted Array of RpReqType objects
     * @return sorted Array of RpReqType objects
     */
    public static final RpReqType[] sortReqTypes(RpReqType[] types) {
        // Sorts the given array in place and returns that same array. String.compareTo is
        // case-sensitive, so {"beta", "alpha", "Alpha"} becomes {"Alpha", "alpha", "beta"}. A null
        // name throws.
        Arrays.sort(types, new Comparator() {
            public int compare(Object first, Object second) {
                RpReqType type0 = (RpReqType) first;
                RpReqType type1 = (RpReqType) second;

                String key0 = type0.getName();
                String key1 = type1.getName();

                return key0.compareTo(key1);
            }
        });

        return types;                
    }
}
