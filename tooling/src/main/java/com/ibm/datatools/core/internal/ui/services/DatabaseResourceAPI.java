/*
 * Builds and saves a new physical data model resource holding copies of a set of SQL model
 * objects. The public makeDatabaseResource creates an empty model through the physical data model
 * service. It sorts the inputs into base tables, derived tables, sequences, other schema-owned
 * objects, database-owned objects and instance-owned objects, then copies each group into the
 * target before saving. Schema-owned objects are grouped by source schema and matched by name to
 * target schemas, which are created when absent. Database-level and instance-level objects first
 * drop any object whose class and name already occur in the target. The two services and the
 * definition registry are static, so every instance shares them.
 */
package com.ibm.datatools.core.internal.ui.services;

import com.ibm.datatools.core.DataToolsPlugin;
import com.ibm.datatools.core.internal.ui.util.SQLObjectUtilities;
import com.ibm.datatools.core.ui.services.IDataToolsUIServiceManager;
import com.ibm.datatools.core.ui.services.IDatabaseResourceAPI;
import com.ibm.datatools.core.ui.services.IDnDTransfer;
import com.ibm.datatools.core.ui.services.IMappingProvider;
import com.ibm.datatools.core.ui.services.IPhysicalDataModelService;
import com.ibm.datatools.core.ui.services.IResourceAPIProvider;
import com.ibm.datatools.core.ui.services.MappingProviderRegistry;
import com.ibm.datatools.core.ui.services.ResourceAPIProviderRegistry;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinitionRegistry;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.internal.core.ResourceUtil;
import org.eclipse.datatools.modelbase.sql.accesscontrol.AuthorizationIdentifier;
import org.eclipse.datatools.modelbase.sql.datatypes.UserDefinedType;
import org.eclipse.datatools.modelbase.sql.routines.Procedure;
import org.eclipse.datatools.modelbase.sql.routines.UserDefinedFunction;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.SQLSchemaPackage;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.schema.Sequence;
import org.eclipse.datatools.modelbase.sql.tables.BaseTable;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class DatabaseResourceAPI implements IDatabaseResourceAPI
{
	private static final String NO_OBJECTS_PROVIDED = "No Objects Provided";

	
    /**
     * Creates the empty physical model file that all later copies go into.
     */
    private static final IPhysicalDataModelService modelService = IDataToolsUIServiceManager.INSTANCE.getPhysicalDataModelService();

	/**
	 * Used whenever copySource is true, which is the only path the public method takes.
	 */
	private static final IDnDTransfer transferService = IDataToolsUIServiceManager.INSTANCE.getDnDTransferService();
	
	/**
	 * Maps a Database to its vendor definition; used for the source object's definition and for
	 * the factory that builds new target schemas.
	 */
	private static final DatabaseDefinitionRegistry registry = DataToolsPlugin.getDefault().getDatabaseDefinitionRegistry();

	/**
	 * the constructor of the class
	 */
	public DatabaseResourceAPI()
	{}
	
	/**
	 * The target model is created with the same definition as the database owning the first source
	 * object, so its element factory matches the source vendor.
	 */
	private DatabaseDefinition getDatabaseDefinition(EObject object) 
	{
		return registry.getDefinition(SQLObjectUtilities.getDatabase(object));
	}
		
	private Resource createResource(ResourceSet resourceSet, IPath path, EObject object, IProgressMonitor monitor) throws Exception
	{
		try 
		{
			return modelService.createPhysicalDataModel(resourceSet, path, getDatabaseDefinition(object), monitor);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	
	/**
	 * Groups objects by owning schema, keeping input order within each list. Tables and sequences
	 * use their typed getter. Other objects are probed reflectively for a public no-argument
	 * getSchema; if there is none or the call fails, the object lands under the null key. Example:
	 * [T1 in S1, Q in S2, T2 in S1] gives {S1:[T1,T2], S2:[Q]}. Key order follows HashMap and is
	 * unspecified.
	 */
	private Map createSchemaMap(SQLObject[] objects)
	{
		Map schemaMap = new HashMap();
		int n = objects.length;
		for(int i = 0; i < n; i++) 
		{
			SQLObject object = objects[i];
			Schema schema= null;
			if (object instanceof Table) {
				schema = ((Table) object).getSchema();
			} else if(object instanceof Sequence) {
				schema = ((Sequence) object).getSchema();
			} else {
				Class objClz = object.getClass();
				try {
					Method method = objClz.getMethod("getSchema", null);
					schema = (Schema) method.invoke(object, null);
				} catch ( Exception e) {
				}
			}
			if (!schemaMap.containsKey(schema)) {
				List tableList = new ArrayList();
				tableList.add(object);
				schemaMap.put(schema, tableList);
			} else {
				List tableList = (List)schemaMap.get(schema);
				tableList.add(object);				
			}
		}
		return schemaMap;
	}
	
	/**
	 * Linear, case-sensitive search by exact name; returns the first match or null, so schemaName
	 * must be non-null.
	 */
	private Schema findSchema(Database database, String schemaName)
	{
		Schema schema = null;
		for(Iterator iter = database.getSchemas().iterator(); iter.hasNext(); )
		{
			schema = (Schema) iter.next();
			if( schemaName.equals(schema.getName())) {
				return schema;
			}
		}
		return null;
	}
	
	/**
	 * Maps each source schema to the target schema with the same name in the first root Database
	 * of the target resource. The result carries the source object lists unchanged. Because lookup
	 * is by name, a schema created for an earlier group is reused by later groups.
	 */
	private Map createTargetSchemaMap(Resource targetDatabaseResource, Map sourceSchemaMap) 
	{
		// The target resource's first root element must be a Database, otherwise this cast fails.
		Database database = (Database)ResourceUtil.getRootElements(targetDatabaseResource)[0];
		Map targetSchemaMap = new HashMap();
		for(Iterator iterator = sourceSchemaMap.keySet().iterator(); iterator.hasNext(); )
		{
			Schema sourceSchema = (Schema)iterator.next();
			// Objects under the null key have no schema to go under in the target and are skipped.
			if( sourceSchema == null ) continue;
			String schemaName = sourceSchema.getName();			
			Schema targetSchema = findSchema(database, schemaName);
			assert targetSchema == null;
			if( targetSchema != null ) {
				targetSchemaMap.put(targetSchema, sourceSchemaMap.get(sourceSchema));
			} else {
				// create a new schema in the target database
				targetSchema = (Schema) registry.getDefinition(database).getDataModelElementFactory().create(
						SQLSchemaPackage.eINSTANCE.getSchema());
				// The new schema is attached to the database's schema list and is also added at
				// 149 as a top-level content of the resource.
				database.getSchemas().add( targetSchema );
				targetSchema.setName(schemaName);
				targetDatabaseResource.getContents().add(targetSchema);
				targetSchemaMap.put(targetSchema, sourceSchemaMap.get(sourceSchema));
			}	
		}
		return targetSchemaMap;
	}
	
	
	/**
	 * Delegates the copy to the drag-and-drop transfer service with no target features, eCommand
	 * false and isNewResource true. The target's resource is returned, not the transferred
	 * objects.
	 */
	private Resource makeDatabaseResource(EObject[] objectsToTransfer, EObject targetPhysicalModel, IProgressMonitor monitor, boolean copyReferenceObjects) throws Exception
	{
		try {
	        transferService.transfer(objectsToTransfer, targetPhysicalModel, null, null, 
	                        1, monitor, copyReferenceObjects, false, true);
			return targetPhysicalModel.eResource();
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Writes the model with an XML declaration and UTF-8 encoding; an IOException propagates to
	 * the caller.
	 */
	private Resource saveResource(Resource resource) throws Exception
	{
		try {
			Map options = new HashMap();
			options.put(XMLResource.OPTION_DECLARE_XML, Boolean.TRUE);
			options.put(XMLResource.OPTION_ENCODING, "UTF-8");
			resource.save(options);
			return resource;
		} catch (IOException ex) {
			throw ex;
		}		
	}
	
	private EObject copySource(EObject originalSource)
	{
		// EcoreUtil.copy deep-copies the object and everything it contains; references to objects
		// outside that tree still point at the originals.
		return EcoreUtil.copy(originalSource);
	}

	/**
	 * Copy path that does not use the transfer service. For a Schema target it covers tables,
	 * procedures, functions, user-defined types, sequences and triggers. For a Database target it
	 * covers authorization ids, schemas and user-defined types. Each is copied with EcoreUtil and
	 * added to the matching list. Anything else, and any other target type, is passed to the
	 * provider registered for the object's EClass. The instanceof chain is ordered, so the first
	 * matching type wins.
	 */
	private Resource copyObjectsResource(SQLObject[] objectsToTransfer, SQLObject targetPhysicalModel) throws Exception
	{
		try {
			if( targetPhysicalModel instanceof Schema )
			{
				for(int i = 0; i < objectsToTransfer.length; i++ )
				{
					if( objectsToTransfer[i] instanceof Table )
					{
						 ((Schema)targetPhysicalModel).getTables().add(copySource(objectsToTransfer[i]));
					}
					else if( objectsToTransfer[i] instanceof Procedure )
					{
						((Schema)targetPhysicalModel).getProcedures().add(copySource(objectsToTransfer[i]));
					}
					else if( objectsToTransfer[i] instanceof UserDefinedFunction )
					{
						((Schema)targetPhysicalModel).getUDFs().add(copySource(objectsToTransfer[i]));
					}
					else if( objectsToTransfer[i] instanceof UserDefinedType )
					{
						((Schema)targetPhysicalModel).getUserDefinedTypes().add(copySource(objectsToTransfer[i]));
					}
					else if( objectsToTransfer[i] instanceof Sequence )
					{
						((Schema)targetPhysicalModel).getSequences().add(copySource(objectsToTransfer[i]));
					}
					else if( objectsToTransfer[i] instanceof Trigger )
					{
						((Schema)targetPhysicalModel).getTriggers().add(copySource(objectsToTransfer[i]));
					}
					else
					{
						IResourceAPIProvider provider = ResourceAPIProviderRegistry.INSTANCE.getProvider(objectsToTransfer[i].eClass());
						provider.copy(objectsToTransfer[i], targetPhysicalModel);
					}
				}
			}
			else if( targetPhysicalModel instanceof Database)
			{
				for(int i = 0; i < objectsToTransfer.length; i++ )
				{
					
					if( objectsToTransfer[i] instanceof AuthorizationIdentifier )
					{
						objectsToTransfer[i].eClass();
						((Database)targetPhysicalModel).getAuthorizationIds().add(copySource(objectsToTransfer[i]));
					}
					else if( objectsToTransfer[i] instanceof Schema )
					{
						((Database)targetPhysicalModel).getSchemas().add(copySource(objectsToTransfer[i]));						
					}					
					else if( objectsToTransfer[i] instanceof UserDefinedType )
					{
						((Database)targetPhysicalModel).getUserDefinedTypes().add(copySource(objectsToTransfer[i]));
					}	
					else
					{
						IResourceAPIProvider provider = ResourceAPIProviderRegistry.INSTANCE.getProvider(objectsToTransfer[i].eClass());
						provider.copy(objectsToTransfer[i], targetPhysicalModel);
					}
				}
			}	
			else 
			{
				for(int i = 0; i < objectsToTransfer.length; i++ )
				{
					IResourceAPIProvider provider = ResourceAPIProviderRegistry.INSTANCE.getProvider(objectsToTransfer[i].eClass());
					provider.copy(objectsToTransfer[i], targetPhysicalModel);
				}
			}
			return targetPhysicalModel.eResource();
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Handles one group: groups it by source schema, matches or creates the target schemas, then
	 * copies each list into its target schema. The null-schema list is dropped when the target map
	 * is built, so objects with no reachable schema are not copied.
	 */
	private void copySchemaObjectsToResource(Collection objects, Resource targetResource, boolean copySource, IProgressMonitor monitor) throws Exception
	{
		Map sourceSchemaMap = createSchemaMap((SQLObject[]) objects.toArray(new SQLObject[objects.size()]));
		Map targetSchemaMap = createTargetSchemaMap(targetResource, sourceSchemaMap); // also create the schema in the target database
		
		for(Iterator iterator = targetSchemaMap.keySet().iterator();iterator.hasNext();)
		{
			SQLObject targetSchema = (SQLObject)iterator.next();
			List sourceObjectsList = (List) targetSchemaMap.get(targetSchema);
			SQLObject[] sourceObjects = (SQLObject[]) sourceObjectsList.toArray(new SQLObject[sourceObjectsList.size()]);
			if(copySource)
			{
				makeDatabaseResource(sourceObjects, targetSchema, monitor, copySource);
			} 
			else 
			{
				copyObjectsResource(sourceObjects, targetSchema);
			}
		}	
	}
	
	
	/**
	 * Reads the source database reflectively from the first object only and returns the first root
	 * Database of the target resource. The name comparison runs only when assertions are enabled.
	 */
	private Database getTargetDatabase(Resource targetResource, ArrayList objectsList) 
	{
		Database sourceDatabase = null;
		if( !objectsList.isEmpty() ) {
			SQLObject obj = (SQLObject)objectsList.get(0);
			Class objClz = obj.getClass();
			try {
				Method method = objClz.getMethod("getDatabase", null);
				sourceDatabase = (Database)method.invoke(obj, null);
			} catch ( Exception e) {
			}
		}

		Database targetDatabase = (Database)org.eclipse.datatools.connectivity.sqm.internal.core.ResourceUtil.getRootElements(targetResource)[0];
		String sourceDatabaseName = sourceDatabase.getName();
		assert(sourceDatabaseName.equals(targetDatabase.getName()));
		return targetDatabase;
	}
	
	/**
	 * Database-level objects are copied as one batch into the target database after objects
	 * already present there are filtered out. Empty input, or nothing left after filtering,
	 * returns without copying.
	 */
	private void copyDatabaseObjectsToResource(ArrayList objectsList, Resource targetResource, boolean copySource, IProgressMonitor monitor) throws Exception
	{
		if( objectsList.size() == 0 ) return;
		
		Database targetDatabase = getTargetDatabase(targetResource, objectsList);
		if( targetDatabase == null ) return;
		
		List newlist = removeDuplicates(objectsList, targetResource);
		if( newlist.isEmpty() ) return;
		
		SQLObject[] sourceObjects = (SQLObject[]) newlist.toArray(new SQLObject[newlist.size()]);
		if(copySource)
		{
			makeDatabaseResource(sourceObjects, targetDatabase, monitor, copySource);
		} 
		else 
		{
			copyObjectsResource(sourceObjects, targetDatabase);
		}
	}
	
	/**
	 * Keeps source order and drops each object that already has a counterpart in the target
	 * resource.
	 */
	private List removeDuplicates(List sourceList, Resource targetResource)
	{
		ArrayList newlist = new ArrayList();
		for( int index=0; index<sourceList.size(); index++ )
		{
			if( !existInResource((SQLObject)sourceList.get(index), targetResource) )
				newlist.add(sourceList.get(index));
		}
		return newlist;
	}
	
	/**
	 * Walks every object contained anywhere in the resource, resolving proxies. A match needs the
	 * same EClass and an equal name. Target objects with a null name are skipped, and a source
	 * object with a null name never matches. Example: a source Schema named S1 counts as present
	 * if any Schema named S1 exists in the target.
	 */
	private boolean existInResource(SQLObject object, Resource targetResource)
	{
		for( TreeIterator iter = EcoreUtil.getAllContents(targetResource, true); iter.hasNext(); )
		{
			Object obj = iter.next();
			if( obj instanceof SQLObject ) {
				if( ((SQLObject)obj).eClass() == object.eClass() ) {
					if( ((SQLObject)obj).getName() == null ) continue;
					if( ((SQLObject)obj).getName().equals(object.getName()) )
						return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Like createSchemaMap but groups by a reflective getDatabaseInstance call. Objects lacking
	 * that method, or whose call fails, go under the null key.
	 */
	private Map createDatabaseInstanceMap(SQLObject[] objects)
	{
		SQLObject databaseInstance=null;
		SQLObject sqlObj=null;
		Map databaseInstanceMap = new HashMap();
		int n = objects.length;
		for(int i = 0; i < n; i++) 
		{
			sqlObj = objects[i];
			databaseInstance = null;
			Class objClz = sqlObj.getClass();
			try {
				Method method = objClz.getMethod("getDatabaseInstance", null);
				databaseInstance = (SQLObject)method.invoke(sqlObj, null);
			} catch ( Exception e) {
			}
			if (!databaseInstanceMap.containsKey(databaseInstance)) {
				List objectList = new ArrayList();
				objectList.add(sqlObj);
				databaseInstanceMap.put(databaseInstance, objectList);
			} else {
				List objectList = (List)databaseInstanceMap.get(databaseInstance);
				objectList.add(sqlObj);				
			}
		}
		return databaseInstanceMap;
	}
	
	/**
	 * The mapping provider is looked up only from the first object's EClass, and it builds the
	 * target map for every object in the list. Each target instance then receives its own
	 * de-duplicated list; empty lists are skipped.
	 */
	private void copyDatabaseInstanceObjectsToResource(ArrayList objectsList, Resource targetResource, boolean copySource, IProgressMonitor monitor) throws Exception
	{
		if( objectsList.size() == 0 ) return;
		SQLObject obj = (SQLObject)objectsList.get(0);
		IMappingProvider provider = MappingProviderRegistry.INSTANCE.getProvider(obj.eClass());	    
	    Map sourceDatabaseInstanceMap = createDatabaseInstanceMap((SQLObject[]) objectsList.toArray(new SQLObject[objectsList.size()]));
	    Map targetDatabaseInstanceMap = provider.createTargetDatabaseMap(targetResource, sourceDatabaseInstanceMap);
		for(Iterator iterator = targetDatabaseInstanceMap.keySet().iterator(); iterator.hasNext();)
		{
			SQLObject targetDatabaseInstance = (SQLObject)iterator.next();
			List sourceObjectsList = (List) targetDatabaseInstanceMap.get(targetDatabaseInstance);
			List newlist = removeDuplicates(sourceObjectsList, targetResource);
			if( newlist.isEmpty() ) continue;
			
			SQLObject[] sourceObjects = (SQLObject[]) newlist.toArray(new SQLObject[newlist.size()]);
			if(copySource)
			{
				makeDatabaseResource(sourceObjects, targetDatabaseInstance, monitor, copySource);
			} 
			else 
			{
				copyObjectsResource(sourceObjects, targetDatabaseInstance);
			}
		}	
	}
	
    /**
     * True only if the object's class has a public method, possibly inherited, with this name and
     * no parameters.
     */
    private boolean hasMethod(SQLObject sqlObj, String methodName)
    {
    	try {
			sqlObj.getClass().getMethod(methodName, null);
			return true;
		} catch ( Exception e) {
		}
		return false;
    }
	
	/**
	 * An empty array throws an Exception with the message "No Objects Provided". Otherwise the
	 * resource is created from the first object's database definition.
	 */
	private Resource makeDatabaseResource(SQLObject[] list, ResourceSet resourceSet, IPath pathToBeCreatedWithFileExtension, boolean copySource, IProgressMonitor monitor) throws Exception
	{
		if( list.length > 0 ) 
		{
			SQLObject obj = list[0];
			Resource targetResource = createResource(resourceSet, pathToBeCreatedWithFileExtension, obj, monitor);
			// For catalog objects, the new target database takes the catalog database's name,
			// which getTargetDatabase later compares against.
			if( obj instanceof ICatalogObject ) {
				Database database = (Database)org.eclipse.datatools.connectivity.sqm.internal.core.ResourceUtil.getRootElements(targetResource)[0];
				database.setName( ((ICatalogObject)obj).getCatalogDatabase().getName() );
			}
			ArrayList baseTablesList = new ArrayList();
			ArrayList derivedTableList = new ArrayList();
			ArrayList sequencesList =  new ArrayList();
			ArrayList schemaObjects =  new ArrayList();
			ArrayList databaseObjects =  new ArrayList();
			ArrayList databaseInstObjects =  new ArrayList();
			
			// Each object goes to the first category it matches: Table, then Sequence, then
			// getSchema, getDatabase and getDatabaseInstance. Objects matching none of these are
			// not copied.
			for(int i = 0; i < list.length; i++) {
				 
				obj = list[i];
				if( obj instanceof Table ) {
					if( obj instanceof BaseTable ) {
						baseTablesList.add(obj);
					} else {
						derivedTableList.add(obj);
					}
				} else if (obj instanceof Sequence) {
					sequencesList.add(obj);
				} else if (hasMethod(obj, "getSchema") ) {
					schemaObjects.add(obj);
				} else if( hasMethod(obj, "getDatabase") ) {
					databaseObjects.add(obj);
				} else if( hasMethod(obj, "getDatabaseInstance") ) {
					databaseInstObjects.add(obj);
				}
			}
			
			copySchemaObjectsToResource( baseTablesList, targetResource, copySource, monitor);
			copySchemaObjectsToResource( derivedTableList, targetResource, copySource, monitor);
			copySchemaObjectsToResource( sequencesList, targetResource, copySource, monitor);
			copySchemaObjectsToResource( schemaObjects, targetResource, copySource, monitor);
			
			copyDatabaseObjectsToResource( databaseObjects, targetResource, copySource, monitor);
			
			copyDatabaseInstanceObjectsToResource( databaseInstObjects, targetResource, copySource, monitor);
			
			// The save happens only after every group has been copied; an exception in any group
			// propagates and nothing is saved.
			saveResource(targetResource);
			return targetResource;
			
		} 
		
		throw new Exception(NO_OBJECTS_PROVIDED);
	}
	
	
	/**
	 * @see com.ibm.datatools.core.ui.services.IDatabaseResourceAPI#makeDatabaseResource(org.eclipse.datatools.modelbase.sql.schema.SQLObject[], org.eclipse.emf.ecore.resource.ResourceSet, org.eclipse.core.runtime.IPath, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Resource makeDatabaseResource(SQLObject[] list, ResourceSet resourceSet, IPath pathToBeCreatedWithFileExtension, IProgressMonitor monitor) throws Exception
	{
		// The public entry always uses the transfer-service copy path, passing copySource as true.
		return makeDatabaseResource(list, resourceSet, pathToBeCreatedWithFileExtension, true/*copy*/, monitor);
	}

}
