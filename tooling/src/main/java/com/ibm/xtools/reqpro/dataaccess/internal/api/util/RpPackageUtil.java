package com.ibm.xtools.reqpro.dataaccess.internal.api.util;

import com.ibm.ccl.linkability.core.internal.g11n.StringUtil;
import com.ibm.rjcb.ComException;
import com.ibm.rjcb.RJCBUtilities;
import com.ibm.xtools.reqpro.dataaccess.internal.DataaccessPlugin;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpException;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpExceptionFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.DbUtil;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.RpQI;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.TraceTime;
import com.ibm.xtools.reqpro.dataaccess.internal.l10n.ReqProDataAccessMessages;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpDocument;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpPackage;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpProject;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRequirement;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpView;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.impl.ApiFactoryImpl;
import com.ibm.xtools.reqpro.reqpro._Project;
import com.ibm.xtools.reqpro.reqpro._Requirement;
import com.ibm.xtools.reqpro.reqpro._iPackage;
import com.ibm.xtools.reqpro.rqdataservices._Data;
import com.ibm.xtools.reqpro.rqdataservices._DataProxy;
import com.ibm.xtools.reqpro.rqdataservices._Fields;
import com.ibm.xtools.reqpro.rqdataservices._Recordset;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that load ReqPro packages, views, documents and requirements into the RpPackage
 * model, either by SQL against the project database or through the ReqPro package objects. The
 * load methods reuse model objects found in the caller's hash and remove each matched key, so the
 * keys left afterwards belong to objects not found in the database.
 */
public class RpPackageUtil 
{
	/**
	 * These four characters are rejected by isNormalizedName and replaced with under by
	 * normalizeName.
	 */
	private static final char dot = '.';
	
	private static final char comma = ',';
	
	private static final char semi = ';';
	
	private static final char equals = '=';
	
	private static final char under = '_';
	
    /**
     * Get all the packages at all levels in the reqPro project
     * 
     * This is a very expensive operation and should only be called once on the
     * project root.
     * 
     * @param rpProject The parent project that is being loaded
     * @param rootRpPackage The parent package that is being loaded.
     * @param reqProProject Used to retrieve the RPPackage
     * @param packagesHash Used to determine whether the ReqProPackage already exists
     * @throws RpException
     */
    public static void getAllPackagePackages(RpProject rpProject, RpPackage rootRpPackage, 
            _Project reqProProject, Hashtable packagesHash) throws RpException
    {
        // List of packages (together with their child references) that have been deleted from the ReqPro project
        ArrayList deletedPackages = new ArrayList();
        
        // Hash used to keep track of the packages contained in the reqPro project. This must be new each time.
        Hashtable currentPackagesHash = new Hashtable();
        
        // Over all hash for remembering which packages point to which child packages
        Hashtable childKeyToParentKeyHash = new Hashtable();
        
        try
        {
            //----------------------------------------------------
            // Open DB connection
            //----------------------------------------------------          
            Object			dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());
            _Data           dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try
            {
            // The schema is prepended directly to each table name with nothing in between. A
            // non-empty schema must therefore already end with its own separator, and a null
            // schema leaves the table names unqualified.
            String			schema = dataPtr.getSchema();
            if (schema == null)
                schema = ""; //$NON-NLS-1$
            
            //----------------------------------------------------
            // Query the RqPackages table for package elements (plus name) associated with this package
            // Get package name for display in the navigator view
            //----------------------------------------------------
            StringBuffer sSQL = new StringBuffer("SELECT p.ID, p.Name, p.ParentID "); //$NON-NLS-1$
            sSQL.append("FROM ").append(schema).append("RqPackages p "); //$NON-NLS-1$ //$NON-NLS-2$
            sSQL.append("WHERE p.ProjectID = "); //$NON-NLS-1$
            sSQL.append(rpProject.getID());
            
            DbUtil.trace(new StringBuilder("reqpro: " + "SQL query string is: ").append(sSQL.toString()).toString()); //$NON-NLS-1$
            
            boolean skipSQLCheck = true;  
            int cursorParam = 3;
            // Every query in this class switches the cursor parameter for DBMS code 5 the same
            // way; keep them in step.
            if (dataPtr.getDBMSCode() == 5)
            {
                cursorParam = 2;
            }

            // Declare and initialize output parameters
            int[] recordCount = new int[1];
            // The count passed to GetRecordset2 is replaced below by the length of the fetched row
            // array, so the loop bound comes from the data.
            recordCount[0] = 0;

            reqsRecordSet = dataPtr.GetRecordset2(sSQL.toString(), 0, 1, 0, recordCount, skipSQLCheck, cursorParam); 
            
            // Fetch all rows; the data is indexed by column, then by row.
            Object[][] data = (Object[][])reqsRecordSet.getGetRows();
            if (data != null)
            {
                // Rows are counted from the first column; every column array has one entry per
                // row. For example, 3 packages give data[0].length == 3.
                Object[] col1 = data[0];
                int rowCount = col1.length;
                recordCount[0] = rowCount;
            }

            //----------------------------------------------------
            // Loop through the rows to load the appropriate data.
            //----------------------------------------------------
            int packageIdField = 0;
            // These indexes must match the order of the SELECT columns: ID, Name, ParentID.
            int packageNameField = 1;
            int parentIdField = 2;
            for (int i = 0; i < recordCount[0]; i++)
            {
                // ID
                Integer childKey = (Integer)(data[packageIdField][i]);
                RpPackage childRpPackage = null;
                // An existing model object is reused so that references held elsewhere stay valid.
                // Removing its key from packagesHash means that, after the loop, packagesHash
                // holds only packages no longer in the database.
                if (packagesHash.containsKey(childKey))
                {
                    childRpPackage = (RpPackage)packagesHash.get(childKey);
                    packagesHash.remove(childKey); // remove since it exists
                }
                else
                    childRpPackage = ApiFactoryImpl.eINSTANCE.createRpPackage();
                childRpPackage.setKey(childKey);
                
                // Name
                childRpPackage.setName( (String)data[packageNameField][i] );
                
                // ParentID
                Integer parentKey = (Integer)(data[parentIdField][i]);
                // A null ParentID marks the project's root row. That row is mapped to the caller's
                // rootRpPackage, so the root keeps its instance; the key and name set above went
                // to the other object, not to rootRpPackage.
                if (parentKey != null)
                {
                    // Store the parent - child relationship
                    childKeyToParentKeyHash.put(childKey, parentKey);
                }
                else
                {
                    // the package without a parent is the root package
                    childRpPackage = rootRpPackage;
                }
                
                // Every row, the root included, is stored under its key so that the second pass
                // can find parents by key.
                currentPackagesHash.put(childKey,childRpPackage);
            }
            
            // All elements remaining in packagesHash have been deleted from the package. Remove them from any entries in the currentPackagesHash.
            deletedPackages.addAll(packagesHash.values());
            // Linking runs as a second pass, after all rows are read, because a child row may come
            // before its parent's row. Linking inside the first loop would look up parents that
            // are not yet in currentPackagesHash.
            Iterator allPackageKeysIterator = currentPackagesHash.keySet().iterator();
            while (allPackageKeysIterator.hasNext())
            {
                Integer packageKey = (Integer)allPackageKeysIterator.next();
                
                RpPackage childRpPackage = (RpPackage)currentPackagesHash.get(packageKey);
                Integer parentKey = (Integer)childKeyToParentKeyHash.get(packageKey);
                
                if (parentKey != null)
                {
                    // Add this package to the parent.
                    RpPackage parentRpPackage = (RpPackage)currentPackagesHash.get(parentKey);
                    // The parent is looked up among this query's rows only. If a ParentID has no
                    // row of its own, parentRpPackage is null and the call throws
                    // NullPointerException, which the catch below rethrows as RuntimeException.
                    parentRpPackage.getPackages().add(childRpPackage);
                }
                
                // deletedPackages holds the leftovers of packagesHash. They are stripped from
                // every package's child list, so reused packages do not keep children that were
                // removed in ReqPro.
                childRpPackage.getPackages().removeAll(deletedPackages);
            }
            
            }
            finally
            {
            //----------------------------------------------------
            // Clean up DB Stuff
            //----------------------------------------------------
            if( fieldsPtr != null)
                RJCBUtilities.release(fieldsPtr);
                    
            if( reqsRecordSet != null)
                RJCBUtilities.release(reqsRecordSet);

            if( dataServices != null)
                RJCBUtilities.release(dataServices);

            if( dataPtr != null)
                RJCBUtilities.release(dataPtr);	
            }
        }
        catch (ComException ce)
        {
            // COM failures become RpException; IOException and NullPointerException are rethrown
            // unchecked.
            throw RpExceptionFactory.getInstance().createRpException(ce);
        }
        catch (IOException e)
        {
        	// Convert to RuntimeException because this should never happen.  Certainly can't recover.
            throw new RuntimeException(e);
        }
        catch (NullPointerException e)
        {
        	// Convert to RuntimeException because this should never happen.  Certainly can't recover.
            throw new RuntimeException(e);
        }	
    }
    
    /**
     * Populate the reqPro packages in a tree
     * 
     * @param rpProject The parent project that is being loaded
     * @param rootRpPackage The parent package that is being loaded.
     * @param reqProProject Used to retrieve the RPPackage
     * @param packagesHash Used to determine whether the ReqProPackage already exists
     * @throws RpException
     */
    public static void getPackagePackages(RpProject rpProject, RpPackage rootRpPackage, 
            _Project reqProProject, Hashtable packagesHash) throws RpException
    {
        // List of packages (together with their child references) that have been deleted from the ReqPro project
        ArrayList deletedPackages = new ArrayList();
        
        // Initialize the deleted package list with all the existing child packages
        deletedPackages.addAll(rootRpPackage.getPackages());
        
        // deletedPackages starts as every current child of rootRpPackage. Each child found in the
        // query is struck from it, so whatever is left after the loop is removed from
        // rootRpPackage below.
        try
        {
            //----------------------------------------------------
            // Open DB connection
            //----------------------------------------------------          
            Object			dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());
            _Data           dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try
            {
            String			schema = dataPtr.getSchema();
            if (schema == null)
                schema = ""; //$NON-NLS-1$
            
            //----------------------------------------------------
            // Query the RqPackages table for package elements (plus name) associated with this package
            // Get package name for display in the navigator view
            //----------------------------------------------------
            StringBuffer sSQL = new StringBuffer("SELECT p.ID, p.Name, p.ParentID "); //$NON-NLS-1$
            sSQL.append("FROM ").append(schema).append("RqPackages p "); //$NON-NLS-1$ //$NON-NLS-2$
            sSQL.append("WHERE p.ProjectID = "); //$NON-NLS-1$
            sSQL.append(rpProject.getID());
            // This limits the rows to direct children of rootRpPackage.
            sSQL.append(" AND p.ParentID = "); //$NON-NLS-1$
            sSQL.append(rootRpPackage.getKey());
            
            DbUtil.trace(new StringBuilder("reqpro: " + "SQL query string is: ").append(sSQL.toString()).toString()); //$NON-NLS-1$
            
            boolean skipSQLCheck = true;  
            int cursorParam = 3;
            if (dataPtr.getDBMSCode() == 5)
            {
                cursorParam = 2;
            }

            // Declare and initialize output parameters
            int[] recordCount = new int[1];
            recordCount[0] = 0;

            reqsRecordSet = dataPtr.GetRecordset2(sSQL.toString(), 0, 1, 0, recordCount, skipSQLCheck, cursorParam); 
            
            // Fetch all rows; the data is indexed by column, then by row.
            Object[][] data = (Object[][])reqsRecordSet.getGetRows();
            if (data != null)
            {
                Object[] col1 = data[0];
                int rowCount = col1.length;
                recordCount[0] = rowCount;
            }

            //----------------------------------------------------
            // Loop through the rows to load the appropriate data.
            //----------------------------------------------------
            int packageIdField = 0;
            int packageNameField = 1;
            for (int i = 0; i < recordCount[0]; i++)
            {
                // ID
                Integer childKey = (Integer)(data[packageIdField][i]);
                RpPackage childRpPackage = null;
                // Only keys still in packagesHash are reused. A key already removed by an earlier
                // call in the same recursion gets a fresh object.
                if (packagesHash.containsKey(childKey))
                {
                    childRpPackage = (RpPackage)packagesHash.get(childKey);
                    packagesHash.remove(childKey); // remove since it exists
                    // The package is still present in ReqPro, so it must not be stripped from
                    // rootRpPackage after the loop.
                    deletedPackages.remove(childRpPackage);
                }
                else
                    childRpPackage = ApiFactoryImpl.eINSTANCE.createRpPackage();
                childRpPackage.setKey(childKey);
                
                // Name
                childRpPackage.setName( (String)data[packageNameField][i] );

                // parent is always the root package for main package method
                
                // Add this package to the parent.
                rootRpPackage.getPackages().add(childRpPackage);
            }
            
            }
            finally
            {
            //----------------------------------------------------
            // Clean up DB Stuff
            //----------------------------------------------------
            if( fieldsPtr != null)
                RJCBUtilities.release(fieldsPtr);
                    
            if( reqsRecordSet != null)
                RJCBUtilities.release(reqsRecordSet);

            if( dataServices != null)
                RJCBUtilities.release(dataServices);

            if( dataPtr != null)
                RJCBUtilities.release(dataPtr);	
            }
        }
        catch (ComException ce)
        {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        }
        catch (IOException e)
        {
        	// Convert to RuntimeException because this should never happen.  Certainly can't recover.
            throw new RuntimeException(e);
        }
        catch (NullPointerException e)
        {
        	// Convert to RuntimeException because this should never happen.  Certainly can't recover.
            throw new RuntimeException(e);
        }	
        
        // All elements remaining in deletedPackages are truly deleted, so remove them as child packages of rootRpPackage.
        rootRpPackage.getPackages().removeAll(deletedPackages);
        
        // Process the remaining child packages.
        getChildPackagePackages(rpProject, rootRpPackage, reqProProject, packagesHash);
    }
    
    /**
     * Populate the reqPro packages for the subpackages
     * 
     * @param rpProject The parent project that is being loaded
     * @param rootRpPackage The parent package that is being loaded.
     * @param reqProProject Used to retrieve the RPPackage
     * @param packagesHash Used to determine whether the ReqProPackage already exists
     * @throws RpException
     */
    private static void getChildPackagePackages(RpProject rpProject, RpPackage rootRpPackage, 
            _Project reqProProject, Hashtable packagesHash) throws RpException
    {
        // Recursing into a child changes only that child's list, not the list being iterated here.
        Iterator iter = rootRpPackage.getPackages().iterator();
        while (iter.hasNext())
        {
            // Process the current child package
            RpPackage childRpPackage = (RpPackage)iter.next();
            // Each child runs its own query and then recurses, so a tree of one root and ten
            // packages costs eleven queries. getAllPackagePackages loads the same tree with one
            // query.
            getPackagePackages(rpProject, childRpPackage, reqProProject, packagesHash);
        }
    }
 
    /**
     * Populate the reqPro views
     * 
     * @param rpProject The parent project that is being loaded
     * @param rpPackage The parent package that is being loaded.
     * @param reqProProject Used to retrieve the RPPackage
     * @param viewsHash Used to determine whether the view already exists
     * @throws RpException
     */
    public static void getPackageViews(RpProject rpProject, RpPackage rpPackage, _Project reqProProject, Hashtable viewsHash) throws RpException
    {      
        // Load the views of the current package.
        RpViewUtil.getContents(rpProject, rpPackage, reqProProject, viewsHash);
            
        // Recurse into the child packages.
        Iterator iter = rpPackage.getPackages().iterator();
        // Depth-first: a package's views are loaded before those of its children.
        while (iter.hasNext())
        {
            // Process the current package
            RpPackage childRpPackage = (RpPackage)iter.next();
            getPackageViews(rpProject, childRpPackage, reqProProject, viewsHash);
        }
    }

    /**
     * Populate the reqPro views of all packages
     * 
     * @param rpProject The parent project that is being loaded
     * @param rpPackage The root package of the package tree.
     * @param reqProProject Used to retrieve the RPPackage
     * @param viewsHash Used to determine whether the view already exists
     * @throws RpException
     */
    public static void getAllPackageViews(RpProject rpProject, RpPackage rpPackage, 
            _Project reqProProject, Hashtable viewsHash) throws RpException
    {
        try
        {   
            //----------------------------------------------------
            // Open DB connection
            //----------------------------------------------------          
            Object			dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());
            _Data           dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try
            {
            String			schema = dataPtr.getSchema();
            if (schema == null)
                schema = ""; //$NON-NLS-1$

            //----------------------------------------------------
            // Query the RqViews table for the views contained in packages
            //----------------------------------------------------
            StringBuffer sSQL = new StringBuffer();
            // For DBMS code 3 the join is written with commas, and the join condition is repeated
            // in each OR branch. Other codes use INNER JOIN. Both forms select views with
            // Visibility 0 and views with Visibility 1 whose ViewUserID is the current user's key.
            if (dataPtr.getDBMSCode() == 3)
            {
                sSQL.append("SELECT RqPackageElements.ViewID, RqViews.ViewName, RqViews.ViewType, "); //$NON-NLS-1$ 
                sSQL.append("RqViews.Properties, RqPackageElements.PackageId "); //$NON-NLS-1$
                sSQL.append("FROM ").append(schema).append("RqViews, ").append(schema).append("RqPackageElements "); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
                sSQL.append("WHERE "); //$NON-NLS-1$
                sSQL.append("RqViews.ProjectID = ").append(rpProject.getID()).append(" "); //$NON-NLS-1$ //$NON-NLS-2$
                sSQL.append("AND (RqViews.ID = RqPackageElements.ViewID) "); //$NON-NLS-1$
                sSQL.append("AND ((RqViews.Visibility = 0) "); //$NON-NLS-1$
                sSQL.append("OR (RqViews.ID = RqPackageElements.ViewID) "); //$NON-NLS-1$
                sSQL.append("AND (RqViews.Visibility = 1) "); //$NON-NLS-1$
                sSQL.append("AND (RqViews.ViewUserID = ").append(reqProProject.getUserKey()).append(")) "); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
            	sSQL.append("SELECT pe.ViewID, v.ViewName, v.ViewType, "); //$NON-NLS-1$ 
            	sSQL.append("v.Properties, pe.PackageId ");  //$NON-NLS-1$
            	sSQL.append("FROM ").append(schema).append("RqViews v INNER JOIN ").append(schema).append("RqPackageElements pe "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            	sSQL.append("ON v.ID = pe.ViewID ");  //$NON-NLS-1$
            	sSQL.append("WHERE ");  //$NON-NLS-1$
            	sSQL.append("v.ProjectID = ").append(rpProject.getID()).append(" "); //$NON-NLS-1$//$NON-NLS-2$
            	sSQL.append("AND ((v.Visibility = 0) ");  //$NON-NLS-1$
            	sSQL.append("OR ((v.Visibility = 1) "); //$NON-NLS-1$
            	sSQL.append("AND (v.ViewUserID = ").append(reqProProject.getUserKey()).append("))) ");  //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            DbUtil.trace(new StringBuilder("reqpro: " + "SQL query string is: ").append(sSQL.toString()).toString()); //$NON-NLS-1$
            
            boolean skipSQLCheck = true;  
            int cursorParam = 3;
            if (dataPtr.getDBMSCode() == 5)
            {
                cursorParam = 2;
            }

            // Declare and initialize output parameters
            int[] recordCount = new int[1];
            recordCount[0] = 0;

            reqsRecordSet = dataPtr.GetRecordset2(sSQL.toString(), 0, 1, 0, recordCount, skipSQLCheck, cursorParam); 
            
            // Fetch all rows; the data is indexed by column, then by row.
            Object[][] data = (Object[][])reqsRecordSet.getGetRows();
            if (data != null)
            {
                Object[] col1 = data[0];
                int rowCount = col1.length;
                recordCount[0] = rowCount;
            }

            //----------------------------------------------------
            // Loop through the rows to load the appropriate data.
            //----------------------------------------------------
            HashMap idToPackageMap = new HashMap();
            // The key-to-package map is built from the model tree as it stands now, so the package
            // tree must be loaded before this runs. A view whose PackageId is not in the tree is
            // attached to no package but is still added to the project's reference list.
            populatePackages(rpPackage, idToPackageMap);
            
            // These indexes must match the order of the SELECT columns: view ID, name, type,
            // properties, package ID.
            int viewIdField = 0;
            int viewNameField = 1;
            int viewTypeIdField = 2;
            int viewPropertiesField = 3;
            int packageIdField = 4;
            
            for (int i = 0; i < recordCount[0]; i++)
            {
                Integer childKey = (Integer)(data[viewIdField][i]);
                RpView childRpView = null;
                if (viewsHash.containsKey(childKey))
                {
                    childRpView = (RpView)viewsHash.get(childKey);
                    viewsHash.remove(childKey);
                }
                else
                {
                    childRpView = ApiFactoryImpl.eINSTANCE.createRpView();
                }
                
            	childRpView.setKey(childKey);
            	String name;
            	name = DbUtil.dbValueToString(data[viewNameField][i]);
            	childRpView.setName(name);
            	// The model's view type is derived from both the stored type number and the
            	// Properties string.
            	int viewType = DbUtil.dbValueByteOrIntOrShortToInteger(data[viewTypeIdField][i]);
            	String props = DbUtil.dbValueToString(data[viewPropertiesField][i]);
                childRpView.setViewType(RpViewUtil.getViewType(viewType, props));
                
                // PackageId must arrive as an Integer to match the keys that populatePackages
                // stores.
                Integer packageId = (Integer)data[packageIdField][i];
                RpPackage parentPackage = (RpPackage)idToPackageMap.get(packageId);
                if (parentPackage != null) {
                    parentPackage.getViews().add(childRpView);
                }
                
                // Add the view to the project part of the model. Note that we don't have a reverse reference, in case the view is contained in the project or a package
                rpProject.getRefViews().add(childRpView);
            }
            
            }
            finally
            {
            //----------------------------------------------------
            // Clean up DB Stuff
            //----------------------------------------------------
            if( fieldsPtr != null)
                RJCBUtilities.release(fieldsPtr);
                    
            if( reqsRecordSet != null)
                RJCBUtilities.release(reqsRecordSet);

            if( dataServices != null)
                RJCBUtilities.release(dataServices);

            if( dataPtr != null)
                RJCBUtilities.release(dataPtr);
            }
        }
        catch (ComException ce)
        {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        }
        catch (IOException e)
        {
        	// Convert to RuntimeException because this should never happen.  Certainly can't recover.
            throw new RuntimeException(e);
        } 
    }
    
    /**
     * Populate the reqPro docs
     * 
     * @param rpProject The parent project that is being loaded
     * @param rpPackage The parent package that is being loaded.
     * @param reqProProject Used to retrieve the RPPackage
     * @param docsHash Used to determine whether the document already exists
     * @throws RpException
     */
    public static void getPackageDocs(RpProject rpProject, RpPackage rpPackage, _Project reqProProject, Hashtable docsHash) throws RpException
    {      
        // Load the documents of the current package.
        RpDocumentUtil.getContents(rpProject, rpPackage, reqProProject, docsHash);
            
        // Recurse into the child packages.
        Iterator iter = rpPackage.getPackages().iterator();
        // Depth-first: a package's documents are loaded before those of its children.
        while (iter.hasNext())
        {
            // Process the current package
            RpPackage childRpPackage = (RpPackage)iter.next();
            getPackageDocs(rpProject, childRpPackage, reqProProject, docsHash);
        }
    }
    
    /**
     * Populate the reqPro docs of all packages
     * 
     * @param rpProject The parent project that is being loaded
     * @param rpPackage The root package of the package tree.
     * @param reqProProject Used to retrieve the RPPackage
     * @param docsHash Used to determine whether the document already exists
     * @throws RpException
     */
    public static void getAllPackageDocs(RpProject rpProject, 
            RpPackage rpPackage, _Project reqProProject, 
            Hashtable docsHash) throws RpException {
        try
        {   
            //----------------------------------------------------
            // Open DB connection
            //----------------------------------------------------          
            Object			dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());
            _Data           dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try
            {
            String			schema = dataPtr.getSchema();
            if (schema == null)
                schema = ""; //$NON-NLS-1$
            
            //----------------------------------------------------
            // Query the RqDocuments table for the documents contained in packages
            //----------------------------------------------------
            StringBuffer sqlBuffer = new StringBuffer(128);
            sqlBuffer.append("SELECT pe.DocumentID, d.Name, d.FileExtension, d.FileDirectory, pe.PackageId "); //$NON-NLS-1$
            // RqProjectDocuments is what restricts the rows to this project. RqDocuments and
            // RqPackageElements are joined on the document ID only.
            sqlBuffer.append("FROM ").append(schema).append("RqDocuments d, ").append(schema).append("RqPackageElements pe, ").append(schema).append("RqProjectDocuments pd "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            sqlBuffer.append("WHERE d.ID = pe.DocumentID "); //$NON-NLS-1$
            sqlBuffer.append("AND pd.DOCUMENTID = d.ID "); //$NON-NLS-1$
            sqlBuffer.append("AND pd.PROJECTID = ").append(rpProject.getID()); //$NON-NLS-1$
            
            String sql = sqlBuffer.toString();
            DbUtil.trace(new StringBuilder("reqpro: " + "SQL query string is: ").append(sql).toString()); //$NON-NLS-1$
            
            boolean skipSQLCheck = true;  
            int cursorParam = 3;
            if (dataPtr.getDBMSCode() == 5)
            {
                cursorParam = 2;
            }

            // Declare and initialize output parameters
            int[] recordCount = new int[1];
            recordCount[0] = 0;

            reqsRecordSet = dataPtr.GetRecordset2(sql, 0, 1, 0, recordCount, skipSQLCheck, cursorParam); 
            
            // Fetch all rows; the data is indexed by column, then by row.
            Object[][] data = (Object[][])reqsRecordSet.getGetRows();
            if (data != null)
            {
                Object[] col1 = data[0];
                int rowCount = col1.length;
                recordCount[0] = rowCount;
            }

            //----------------------------------------------------
            // Loop through the rows to load the appropriate data.
            //----------------------------------------------------
            HashMap idToPackageMap = new HashMap();
            populatePackages(rpPackage, idToPackageMap);
            
            // These indexes must match the order of the SELECT columns: document ID, name,
            // extension, directory, package ID.
            int docIdField = 0;
            int docNameField = 1;
            int docFileExtensionField = 2;
            int docFileDiretoryField = 3;
            int packageIdField = 4;
            for (int i = 0; i < recordCount[0]; i++)
            {
                Integer childKey = (Integer)(data[docIdField][i]);
                RpDocument childRpDoc = null;
                if (docsHash.containsKey(childKey)) {
                    childRpDoc = (RpDocument)docsHash.get(childKey);
                    docsHash.remove(childKey); // remove since it exists
                }
                else {
                    childRpDoc = ApiFactoryImpl.eINSTANCE.createRpDocument();
                }
                
                childRpDoc.setKey(childKey);
                childRpDoc.setName(DbUtil.dbValueToString(data[docNameField][i]));
                
                String fileExtension = DbUtil.dbValueToString(data[docFileExtensionField][i]);
                String fileDir = DbUtil.dbValueToString(data[docFileDiretoryField][i]);
                StringBuffer fullPath = new StringBuffer(32);
                // A blank or whitespace-only directory gives a bare file name. For example,
                // directory "docs", name "Spec" and extension "doc" give "docs/Spec.doc" where the
                // separator is '/', and "Spec.doc" when the directory is blank.
                if ((fileDir != null) && (fileDir.trim().length() > 0)) {
                    fullPath.append(fileDir);
                    fullPath.append(File.separatorChar);
                }
                
                // The name just read from this row is used, so the path always matches the stored
                // document name.
                fullPath.append(childRpDoc.getName());
                fullPath.append('.');
                fullPath.append(fileExtension);
                
                childRpDoc.setFullPath(fullPath.toString());

                Integer packageId = (Integer)data[packageIdField][i];
                RpPackage parentPackage = (RpPackage)idToPackageMap.get(packageId);
                if (parentPackage != null) {
                    parentPackage.getDocuments().add(childRpDoc);
                }
                
                // Add the document to the project part of the model. Note that we don't have a reverse reference, in case the document is contained in the project or a package
                rpProject.getRefDocs().add(childRpDoc);
            }
            
            }
            finally
            {
            //----------------------------------------------------
            // Clean up DB Stuff
            //----------------------------------------------------
            if( fieldsPtr != null)
                RJCBUtilities.release(fieldsPtr);
                    
            if( reqsRecordSet != null)
                RJCBUtilities.release(reqsRecordSet);

            if( dataServices != null)
                RJCBUtilities.release(dataServices);

            if( dataPtr != null)
                RJCBUtilities.release(dataPtr);
            }
        }
        catch (ComException ce)
        {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        }
        catch (IOException e)
        {
        	// Convert to RuntimeException because this should never happen.  Certainly can't recover.
            throw new RuntimeException(e);
        } 
        
    }
    
	/**
	 * Loads the requirements of the passed package and, recursively, of all
	 * its child packages.
	 */
    public static void getPackageRequirements(RpProject rpProject,
			RpPackage rpPackage, _Project reqProProject) throws RpException {
		RpRequirementUtil.getContents(rpProject, rpPackage, reqProProject);

		Iterator iter = rpPackage.getPackages().iterator();
		// Depth-first: a package's requirements are loaded before those of its children.
		while (iter.hasNext()) {
			// Process the current package
			RpPackage childRpPackage = (RpPackage) iter.next();
			getPackageRequirements(rpProject, childRpPackage, reqProProject);
		}
	}

	/**
	 * Assigns the top level requirements of the project, already present in
	 * the requirement map, to the packages of the tree rooted at rpPackage.
	 */
	public static void getAllPackageRequirements(RpProject rpProject,
			RpPackage rpPackage, _Project reqProProject) throws RpException {
		try {
			// ----------------------------------------------------
			// Open DB connection
			// ----------------------------------------------------
			Object dataServices = reqProProject.getDataServices(reqProProject
					.getApplication().getServerInformation().getInstance());
			_Data dataPtr = new _DataProxy(dataServices);
			_Recordset reqsRecordSet = null;
			_Fields fieldsPtr = null;
			try {
			String schema = dataPtr.getSchema();
			if (schema == null)
				schema = ""; //$NON-NLS-1$

			StringBuffer sqlBuffer = new StringBuffer(128);
			sqlBuffer.append("SELECT pe.RequirementID, r.BookmarkDocumentID, pe.PackageID "); //$NON-NLS-1$
			sqlBuffer.append("FROM ").append(schema).append("RqRequirements r, ").append(schema).append("RqPackageElements pe, ").append(schema).append("RqProjectRequirements pr "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// There is no trailing space here because the next clause starts with one, and that
			// clause ends with the space "AND pr..." relies on. DBMS codes 1 and 5 use LEN, all
			// others LENGTH, and only rows whose LongTagNumber is exactly 10 characters are kept.
			sqlBuffer.append("WHERE r.ID = pe.RequirementID"); //$NON-NLS-1$
			// exclude child requirements
			if (dataPtr.getDBMSCode() == 1
					|| dataPtr.getDBMSCode() == 5)
				sqlBuffer.append(" AND LEN(r.LongTagNumber) = 10 "); //$NON-NLS-1$
			else
				sqlBuffer.append(" AND LENGTH(r.LongTagNumber) = 10 "); //$NON-NLS-1$
			sqlBuffer.append("AND pr.REQUIREMENTID = r.id "); //$NON-NLS-1$
			sqlBuffer.append("AND pr.ProjectID = ").append(rpProject.getID()); //$NON-NLS-1$

			boolean skipSQLCheck = true;
			int cursorParam = 3;
			if (dataPtr.getDBMSCode() == 5) {
				cursorParam = 2;
			}

			// Declare and initialize output parameters
			int[] recordCount = new int[1];
			recordCount[0] = 0;

			reqsRecordSet = dataPtr.GetRecordset2(sqlBuffer
					.toString(), 0, 1, 0, recordCount, skipSQLCheck, cursorParam);

			// Fetch all rows; the data is indexed by column, then by row.
			Object[][] data = (Object[][]) reqsRecordSet.getGetRows();
			if (data != null) {
				Object[] col1 = data[0];
				int rowCount = col1.length;
				recordCount[0] = rowCount;
			}
			if (DataaccessPlugin.OPTION_PERFORMANCE.isEnabled()) {
				DataaccessPlugin.OPTION_PERFORMANCE.trace(RpPackageUtil.class
						+ ".getAllPackageRequirements() returned " + recordCount[0] + " records for all reqTypes"); //$NON-NLS-1$ //$NON-NLS-2$
				DataaccessPlugin.OPTION_PERFORMANCE.trace(RpPackageUtil.class
						+ ".getAllPackageRequirements() Checkpoint. Project has " + rpProject.getRequirementMap().keySet().size() + " requirements"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// These indexes must match the order of the SELECT columns: requirement ID, bookmark
			// document ID, package ID.
			int reqIdField = 0;
			int docIdField = 1;
			int packageIdField = 2;
			HashMap idToPackageMap = new HashMap();
			populatePackages(rpPackage, idToPackageMap);
			for (int i = 0; i < recordCount[0]; i++) {
				Integer childKey = (Integer) (data[reqIdField][i]);

				// Requirements are never created here; they must already be in the project's
				// requirement map. A missing key yields null, which is traced when debugging is
				// on, and no document is set for it.
				RpRequirement childRpRequirement = (RpRequirement) rpProject
						.getRequirementMap().get(childKey);
				if (childRpRequirement == null
						&& DataaccessPlugin.OPTION_DEBUG.isEnabled()) {
					DataaccessPlugin.OPTION_DEBUG
							.trace(RpPackageUtil.class
									+ ".getAllPackageRequirements() Requirement is not in the requirement map.  This is unexpected. Key: " + childKey); //$NON-NLS-1$
				}

				// Look for a document for this requirement.
				Integer docId = (Integer) data[docIdField][i];
				if (docId != null) {
					// The document is looked up in the project model. If none is found, the
					// requirement keeps whatever document it already had.
					RpDocument document = RpProjectUtil.findDocument(rpProject,
							docId);
					if (document != null && childRpRequirement != null) {
						childRpRequirement.setDocument(document);
					}
				}

				Integer packageId = (Integer) data[packageIdField][i];
				RpPackage parentPackage = (RpPackage) idToPackageMap
						.get(packageId);
				if (parentPackage != null && childRpRequirement != null) {
					parentPackage.getRequirements().add(childRpRequirement);
				}
			}

			} finally {
			// ----------------------------------------------------
			// Clean up DB Stuff
			// ----------------------------------------------------
			if (fieldsPtr != null)
				RJCBUtilities.release(fieldsPtr);

			if (reqsRecordSet != null)
				RJCBUtilities.release(reqsRecordSet);

			if (dataServices != null)
				RJCBUtilities.release(dataServices);

			if (dataPtr != null)
				RJCBUtilities.release(dataPtr);
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
    
    /**
     * Maps the key of every package in the subtree, depth-first and parent before children, to its
     * model object. A duplicate key keeps the package visited last.
     */
    protected static void populatePackages(RpPackage rpPackage, HashMap idToPackageMap) {
        // The key is boxed so that lookups with the Integer values read from rows match by equals.
        idToPackageMap.put(new Integer(rpPackage.getKey()), rpPackage);
        
        Iterator it = rpPackage.getPackages().iterator();
        while (it.hasNext()) {
            RpPackage rpPackage2 = (RpPackage)it.next();
            populatePackages(rpPackage2, idToPackageMap);
        }
    }
 
    /**
     * Create a new rpRequirement associated with the rpPackage specified
     * 
     * @param rpProject parent ReqPro project
     * @param rpPackage parent ReqPro package to associate the requirement with
     * @param rpRequirement Requirement to add
     * @return Requirement added
     * @throws RpException ReqPro COM exception has occurred
     */
    public static RpRequirement addRequirement(RpProject rpProject, RpPackage rpPackage, RpRequirement rpRequirement) throws RpException {
        try {
            // Get the ReqPro project
            _Project reqProProject = RpApplicationUtil.getReqProProject(rpProject, false);

            // Create the requirement with the specified data
            String reqName = rpRequirement.getName();
            String reqText = rpRequirement.getText();
            String reqTypeName = rpRequirement.getReqType().getName();
            // Every requirement created here gets version "1.0" and an empty reason.
            String reqVersion = "1.0";   //$NON-NLS-1$
            String reqReason = "";   //$NON-NLS-1$
            _Requirement reqProRequirement = reqProProject.CreateRequirement(reqName, reqText, reqTypeName, 2, reqVersion, reqReason, null, 0); 

            // Add the requirement to the correct package
            _iPackage reqProPackage = null;
            // A project object stands for its own root package, so it is resolved through
            // GetRootPackage instead of by key.
            if (rpPackage instanceof RpProject) {
                // Handle root package case
                reqProPackage = RpQI.toPackage(reqProProject.GetRootPackage(false));
            }
            else {
                reqProPackage = RpQI.toPackage(reqProProject.GetPackage(rpPackage.getKey(), 0));
            }
            
            // The element is added to the package before Save. The model object gets its key and
            // tag only after Save returns, so a failure leaves rpRequirement without a key.
            reqProPackage.AddElement(reqProRequirement, 5, 8);

            reqProRequirement.Save();
            
            rpRequirement.setDocBased(false);
            rpRequirement.setKey(reqProRequirement.getKey());
            rpRequirement.setTag(reqProRequirement.getTag(2));
            
            return rpRequirement;
        }
        catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Creates a new package.
    public static RpPackage addPackage(RpPackage rpParentPackage, RpPackage rpPackage) throws RpException {
        // Only the key is copied back from ReqPro; the name stays as passed in. The new package is
        // not added to rpParentPackage's model child list.
        try {
            // Get the parent package
            _iPackage reqProParentPackage = getReqProObject(rpParentPackage);
            
            String packageName = rpPackage.getName();
            String packageDescription = "";
            int ignoredParam = 0;
            
            _iPackage reqProPackage = RpQI.toPackage(reqProParentPackage.CreatePackage(packageName, packageDescription, ignoredParam));
            
            rpPackage.setKey(reqProPackage.getKey());
            
            return rpPackage;
        }
        catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Get the reqProObject reference to a given rpPackage
     * 
     * @param rpPackage The RpPackage to find the underlying object for
     * @return Reference to rpPackage.reqProObject 
     * @throws RpException ReqPro Exception
     */
    public static _iPackage getReqProObject(RpPackage rpPackage) throws RpException
    {
        try {
            // Get the ReqPro project
            _Project reqProProject = RpProjectUtil.getReqProObject(NamedElementUtil.getProject(rpPackage));
            
            // Look up the corresponding ReqPro package
            _iPackage reqProPackage = null;
            // A project resolves to the ReqPro root package; any other package is looked up by its
            // key.
            if (rpPackage instanceof RpProject) {
                // Handle root package case
                reqProPackage = RpQI.toPackage(reqProProject.GetRootPackage(false));
            }
            else {
                reqProPackage = RpQI.toPackage(reqProProject.GetPackage(rpPackage.getKey(), 0));
            }
            
            // A null result means ReqPro has no package with this key. It is reported as an
            // RpException carrying the package name.
            if (reqProPackage == null)
            {
                throw RpExceptionFactory.getInstance().createRpException(ReqProDataAccessMessages.bind(ReqProDataAccessMessages.RpPackageUtil_PackageNotFound, rpPackage.getName()));
            }

            // Each call refreshes the package from ReqPro before returning it.
            reqProPackage.Refresh(1, false);
            return reqProPackage;
        }
        catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Determine whether name of package does not contain any invalid characters.
     * 
     * @param name Name to check
     * @return Return true if name is a normalized
     */
    public static boolean isNormalizedName(String name)
    {
        // A null name throws NullPointerException. The characters checked must stay the same set
        // that normalizeName replaces; for example, normalizeName("a.b,c") gives "a_b_c", which
        // passes this check.
        if ((name.indexOf(dot) >= 0) || 
            (name.indexOf(comma) >= 0) || 
            (name.indexOf(semi) >= 0) || 
            (name.indexOf(equals) >= 0) ) {
            return false;
        }
        else
            return true;
    }
    
    /**
     * Normalize the specified package name so that it does not contain any
     * of the restricted characters of '.' (dot), ',' (comma), '=' (equals),
     *  or ';' (semi)
     * 
     * @param name Name to apply normalization to
     * @return return Normalized name to use
     */
    public static String normalizeName(String name)
    {
        // Check all the restricted characters
        return name.replace(dot, under).replace(comma, under).replace(semi, under).replace(equals, under);
    }

    /**
     * Find the requirement with the associated RpPackage based on the key 
     * 
     * @param rpPackage RpPackage to search for requirement
     * @param key key of requirement to search for
     * @return null if no match found, else the RpRequirement based on key
     */
    public static RpRequirement getRequirementByKey(RpPackage rpPackage, int key)
    {
        // Only this package's direct requirements are searched, not those of its child packages;
        // the first match wins.
        Iterator iter = rpPackage.getRequirements().iterator();
        RpRequirement rpRequirement = null;
        while (iter.hasNext())
        {
            rpRequirement = (RpRequirement)iter.next();
            if (rpRequirement.getKey() == key)
            {
                return rpRequirement;
            }
        }

        return null;
  }
    
    /**
     * Returns true if the specified package has child packages.
     * @param pkg
     * @return true if the specified package has child packages.
     * @throws RpException
     */
    public static boolean hasPackages(RpPackage pkg)
									throws RpException {
		// These checks ask ReqPro directly and ignore what the model has loaded.
		RpProject rpProject = NamedElementUtil.getProject(pkg);
		_Project reqProProject = RpProjectUtil.getReqProObject(rpProject);
		try {
			_iPackage reqProPackage = RpQI.toPackage(reqProProject.GetPackage(
				pkg.getKey(), 1));
			// Only the count of child packages decides the result.
			if (reqProPackage.getCount(1) > 0) {
				return true;
			}
			return false;
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
    
    /**
     * Returns the child packages of the package, loading them from ReqPro
     * if none are loaded yet.
     * 
     * @param pkg The package whose child packages are requested
     * @return Collection of the child packages
     * @throws RpException
     */
    public static Collection getPackages(RpPackage pkg) throws RpException {

    	TraceTime tt = new TraceTime("getPackages"); //$NON-NLS-1$
    	tt.start();

    	// Children are loaded from ReqPro only while the model list is empty. A package that truly
    	// has no children therefore asks ReqPro again on every call.
    	if (!pkg.getPackages().isEmpty())
			return pkg.getPackages();

			RpProject rpProject = NamedElementUtil.getProject(pkg);
			_Project reqProProject = RpProjectUtil.getReqProObject(rpProject);
			try {
			_iPackage reqProPackage = RpQI.toPackage(reqProProject.GetPackage(
				pkg.getKey(), 1));
			loadPackages(pkg, reqProPackage);
		} 
		catch (RpException rp) {
			throw rp;
		}
		catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} 
		catch (IOException e) {
			throw new RuntimeException(e);
		}
    
	tt.stop();

	return pkg.getPackages();
}

    /**
     * Load all the packages at a particular level of package
     * @param rpPackage The requested package from the project
     * @param reqProPackage The associated reqpro package
     * @throws RpException
     */
    public static void loadPackages(RpPackage rpPackage,
			_iPackage reqProPackage) throws RpException {
		try {
			// Children are appended to the existing list and never replace it. getPackages calls
			// this only when that list is empty.
			reqProPackage
					.LoadElements(1);
			for (reqProPackage.MoveFirst(); !reqProPackage.IsEOF(); reqProPackage
					.MoveNext()) {
				Object o = reqProPackage.GetCurrentElement();
				_iPackage childReqProPackage = RpQI.toPackage(o);
				
				// Elements that do not convert to a package are skipped, so only child packages
				// end up in the model.
				if (childReqProPackage != null) {
					RpPackage childRpPackage = ApiFactoryImpl.eINSTANCE
							.createRpPackage();
					childRpPackage.setKey(childReqProPackage.getKey());
					childRpPackage.setName(childReqProPackage.getName());
					rpPackage.getPackages().add(childRpPackage);
				}
			}
		} 
	    catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
	    catch (IOException e) {
			throw new RuntimeException(e);
	    }
    }

    /**
     * Returns true if the specified package has requirements.
     * 
     * @param pkg
     * @return true if the specified package has requirements.
     * @throws RpException
     */
	public static boolean hasRequirements(RpPackage pkg)
			throws RpException {
		RpProject rpProject = NamedElementUtil.getProject(pkg);
		_Project reqProProject = RpProjectUtil.getReqProObject(rpProject);
		try {
			_iPackage reqProPackage = RpQI.toPackage(reqProProject.GetPackage(
				pkg.getKey(), 1));
			// Only the count of requirements decides the result.
			if (reqProPackage.getCount(8) > 0) {
				return true;
			}
			return false;
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
    }

    /**
     * Remove the package and any elements it may or may not have.
     * 
     * @param rpPackage The package to remove.
     * @throws RpException
     */
	public static void remove(RpPackage rpPackage)
			throws RpException {
		// This lookup sits outside the try because getReqProObject already turns its own COM and
		// IO failures into exceptions.
		_iPackage reqProPackage = getReqProObject(rpPackage);
		try {
			reqProPackage.DeletePackage();
		} 
		catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

    /**
	 * Looks for a child package of parent with the given name.
	 * 
	 * @param parent
	 *            The package whose child packages are searched.
	 * @param name
	 *            The name of the package to look for.
	 * @return The package reference if one exists, otherwise null.
	 */
	public static RpPackage getExistingPackage(final RpPackage parent,
			final String name) {
		// Only the model's loaded children are searched, and the first name match wins.
		RpPackage pkg = null;
		List packages = parent.getPackages();
		for (final Iterator iterator = packages.iterator(); iterator.hasNext();) {
			pkg = (RpPackage) iterator.next();
			if (StringUtil.equals(pkg.getName(), name)) {
				return pkg;
			}
		}
		return null;
	}

    /**
     * The new package is created in ReqPro under the parent and given its key. It is not added to
     * the parent's model child list here.
     */
    public static RpPackage createPackage(final RpPackage rpParentPackage, final String packageName) throws RpException {
    	RpPackage rpPackage = ApiFactoryImpl.eINSTANCE.createRpPackage();
    	rpPackage.setName(packageName);
        RpPackage newPack = RpPackageUtil.addPackage(rpParentPackage, rpPackage);
		return newPack;
	}
	
    /**
     * Only the ReqPro package is renamed; the model object's name is left unchanged.
     */
    public static void setName(final RpPackage rpPackage, String name) throws RpException {
        try {
            _iPackage reqProPackage = getReqProObject(rpPackage);
            reqProPackage.setName(name); 
        }
        catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
