/*
 * Builds GMF commands that copy the differences in a compare tree from one side, left or right,
 * onto the other. The public entry points go to a dispatcher that picks a builder by the compare
 * item's runtime type. Class items recurse over their children and compose the child commands.
 * Attributes become set commands, annotation details are added, set or deleted, and references
 * become clone commands. SynchronizationInfo fills, up front, a map from paired source elements to
 * their targets and a map of unpaired source elements; the class, reference and virtual-property
 * builders add root-element pairs to the first map and pass both maps to the clone commands they
 * create. Item types without a builder of their own are looked up by class name among factories
 * contributed through an extension point, loaded once when the class is initialised.
 */
package com.ibm.datatools.core.internal.ui.command.compare;

import com.ibm.datatools.compare.CompareItem;
import com.ibm.datatools.core.internal.ui.command.DataToolsCompositeCommand;
import com.ibm.datatools.core.ui.command.CommandFactory;
import com.ibm.datatools.core.ui.compare.ISynchronizationCommandFactory;
import com.ibm.datatools.core.ui.plugin.DMPlugin;
import com.ibm.datatools.internal.compare.ColumnOrderCompareItem;
import com.ibm.datatools.internal.compare.EAnnotationCompareItem;
import com.ibm.datatools.internal.compare.EAttributeCompareItem;
import com.ibm.datatools.internal.compare.EClassCompareItem;
import com.ibm.datatools.internal.compare.EReferenceCompareItem;
import com.ibm.datatools.internal.compare.SupplementCompareItem;
import com.ibm.datatools.internal.compare.VirtualPropertyCompareItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.datatools.modelbase.sql.constraints.Index;
import org.eclipse.datatools.modelbase.sql.tables.SQLTablesPackage;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

public class SynchronizationCommandFactory
{
	/**
	 * Label given to every command built here, including those built by the helper utilities.
	 */
	final static String name = Messages.SynchronizationCommandFactory_SYNCHRONIZE;
	/**
	 * Keyed by the "item" attribute of each contribution, with the created factory as the value;
	 * it is filled only by the static block and read by the dispatcher using the item's fully
	 * qualified class name.
	 */
	private static Hashtable synchronizers = new Hashtable();
	
	/**
	 * Runs once, when the class is first loaded, so factories contributed after that are not seen.
	 * If two contributions name the same item, the later put replaces the earlier one.
	 */
	static 
	{
       // load all contributed synchronization command factories
       IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();         
       IExtensionPoint extensionPoint = pluginRegistry.getExtensionPoint("com.ibm.datatools.core.ui", "synchronization"); //$NON-NLS-1$ //$NON-NLS-2$
       IExtension[] extensions = extensionPoint.getExtensions();
       for (int i = 0; i < extensions.length; i++)
       {
           IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
           for (int j = 0; j < configElements.length; j++)
           {
               // Only elements named "synchronizer" are read; any other element in the same
               // extension is ignored.
               if (configElements[j].getName().equals("synchronizer"))
               {
                   String itemName = configElements[j].getAttribute("item");
                   ISynchronizationCommandFactory factory = null;
                   try
                   {
                       // Instantiates the class named by the "class" attribute; only CoreException
                       // is caught here.
                       factory = (ISynchronizationCommandFactory)configElements[j]
                                             .createExecutableExtension("class");
                   }
                   catch (CoreException e)
                   {
                       IStatus status = new Status(IStatus.ERROR, DMPlugin.getDefault().
                               getBundle().getSymbolicName(), IStatus.ERROR,
                               "The error was detected when creating the synchronization command factory for item " + itemName, e);
                       DMPlugin.getDefault().getLog().log(status);

						// Skips the put, so a factory that failed to load is never stored and its
						// item type falls through to a null result in the dispatcher; Hashtable
						// would also reject a null value.
						continue;
                   }
                   // Each synchronizer element must carry an item attribute, since Hashtable
                   // rejects null keys.
                   synchronizers.put(itemName, factory);
               }
           }
       }   		
	}
	
	/**
	 * Same as the three-argument form with no options.
	 */
	public static ICommand createSynchronizationCommand(CompareItem item, SynchronizationInfo syncInfo)
	{
		return createSynchronizationCommand(item, syncInfo, null);
	}
	
	/**
	 * The root item held by syncInfo is not passed on, so clone commands built this way get a null
	 * root item; createSynchronizationCommandWithRootItem is the variant that forwards it.
	 */
	public static ICommand createSynchronizationCommand(CompareItem item, SynchronizationInfo syncInfo, Properties options)
	{
		boolean leftToRight = syncInfo.leftToRight;
		boolean cloneCrossModelReference = syncInfo.cloneCrossModelReference;
		Map elementMap = syncInfo.elementMap;
		Map unpairedMap = syncInfo.unpairedMap;
		
		return createSynchronizationCommand(item, elementMap, unpairedMap, leftToRight, cloneCrossModelReference, options);
	}
	
	public static ICommand createSynchronizationCommand(CompareItem item, 
			Map elementMap,
			Map unpairedMap,
			boolean leftToRight,
			boolean cloneCrossModelReference,
			Properties options)
	{
		return createSynchronizationCommand(item, elementMap, unpairedMap, leftToRight, cloneCrossModelReference, options, null);		
	}
	
	/**
	 * Dispatcher: the instanceof tests run in this order and the first match wins. A null item, or
	 * a type with no builder and no contributed factory, yields null, so callers must check the
	 * result. Options reach only the class-item path, and rootItem reaches only the class,
	 * reference and virtual-property paths.
	 */
	public static ICommand createSynchronizationCommand(CompareItem item, 
			Map elementMap,
			Map unpairedMap,
			boolean leftToRight,
			boolean cloneCrossModelReference,
			Properties options,
			CompareItem rootItem)
	{
		if (item == null)
		{
			return null;
		}
		if (item instanceof EAttributeCompareItem)
		{
			return createSynchronizationCommand((EAttributeCompareItem)item, leftToRight, cloneCrossModelReference);
		}
		if (item instanceof EClassCompareItem)
		{			
			return createSynchronizationCommand((EClassCompareItem)item, elementMap, unpairedMap, leftToRight, cloneCrossModelReference, options, rootItem);			
		}
		if (item instanceof EAnnotationCompareItem)
		{
			return createSynchronizationCommand((EAnnotationCompareItem)item, leftToRight, cloneCrossModelReference);
		}
		if (item instanceof EReferenceCompareItem)
		{
			return createSynchronizationCommand((EReferenceCompareItem)item, elementMap, unpairedMap, leftToRight, cloneCrossModelReference, rootItem);
		}
		if (item instanceof VirtualPropertyCompareItem)
		{
			return createSynchronizationCommand((VirtualPropertyCompareItem)item, elementMap, unpairedMap, leftToRight, cloneCrossModelReference, rootItem);
		}
		if (item instanceof SupplementCompareItem)
		{
			return  CommandUtilities.createSynchronizationCommand(name, (SupplementCompareItem)item, leftToRight, cloneCrossModelReference);
		}
		
		if (item instanceof ColumnOrderCompareItem)
		{
			return  CommandUtilities.createSynchronizationCommand(name, (ColumnOrderCompareItem)item, leftToRight, cloneCrossModelReference);
		}
		// This local shadows the static label for the rest of the method. It holds the item's
		// fully qualified class name, which must equal a contributed item attribute exactly.
		// Contributed factories receive only the item and the direction, not the maps, options or
		// clone flag.
		String name = item.getClass().getName();
		ISynchronizationCommandFactory factory = (ISynchronizationCommandFactory)synchronizers.get(name);
		if (factory != null)
		{
			return factory.createSynchronizationCommand(item, leftToRight);
		}
		
		return null;
	}
	
	/**
	 * Copies the attribute's value from the source side to the other side. For example, with
	 * leftToRight true the left object's value is read and set on the right object. Both sides
	 * must be non-null.
	 */
	private static ICommand createSynchronizationCommand(EAttributeCompareItem item, boolean leftToRight, boolean cloneCrossModelReference)
	{
		EAttribute attribute = item.getEAttribute();
		if (leftToRight)
		{
			Object value = item.getLeft().eGet(attribute);
			return new SetCommandExt(item, name, item.getRight(), attribute, value);
		}
		else
		{
			Object value = item.getRight().eGet(attribute);
			return new SetCommandExt(item, name, item.getLeft(), attribute, value);
		}
	}
	
	/*
	 * Map &lt;EObject, EObject&gt;
	 * leftToRight: true indicates left to right synchronizing.
	 * boolean cloneCrossModelReference true means to clone crossModelReference
	 */
	private static ICommand createSynchronizationCommand(EClassCompareItem item, 
			Map elementMap, 
			Map unpairedMap,
			boolean leftToRight, boolean cloneCrossModelReference, 
			Properties options,
			CompareItem rootItem)
	{
		// The root pair comes from the item's own getRootItem, not from the rootItem parameter,
		// which is only passed on to the commands.
		CompareItem root = item.getRootItem();
		EObject src = leftToRight ? root.getLeft() : root.getRight();
		EObject tgt = leftToRight ? root.getRight() : root.getLeft();
		
		EObject srcRoot = ContainmentServiceImpl.INSTANCE.getRootElement(src);
		EObject tgtRoot = ContainmentServiceImpl.INSTANCE.getRootElement(tgt);
				
		// Pairs the containment root of the source model with that of the target in the shared
		// map, so elements under the source root can be resolved to the target root. Every call
		// writes this entry again.
		elementMap.put(srcRoot, tgtRoot);
		
		// Only the right side exists. This clone command is built without the options.
		if (item.getLeft() == null && item.getRight() != null)
		{
			
			ElementItemCloneCommand cmd = new ElementItemCloneCommand(name, item, leftToRight, elementMap, unpairedMap, cloneCrossModelReference);
			cmd.setRootItem(rootItem);
			
			return cmd;
		}
		
		// Only the left side exists; this is the only constructor call that receives the options.
		if (item.getLeft() != null && item.getRight() == null)
		{
			ElementItemCloneCommand cmd = new ElementItemCloneCommand(name, item, leftToRight, elementMap, unpairedMap, cloneCrossModelReference, options);
			cmd.setRootItem(rootItem);
			
			return cmd;
		}
		
		// Both sides exist, so child commands are built recursively in the order from getChildren,
		// and children that yield null are left out.
		if (item.getLeft() != null && item.getRight() != null)
		{
			DataToolsCompositeCommand cmd = new DataToolsCompositeCommand(name);
			
			List children = getChildren(item, leftToRight);
			for (Iterator it = children.iterator(); it.hasNext(); )
			{
				CompareItem child = (CompareItem)it.next();				
				ICommand childCommand = createSynchronizationCommand(child, elementMap, unpairedMap, leftToRight, cloneCrossModelReference, options, rootItem);
				
				if (childCommand != null)
					cmd.compose(childCommand);				
			}			
			
			// An empty composite becomes null, so the parent also leaves this child out instead of
			// composing a no-op.
			if (cmd.isEmpty())
				return null;
			else
				return cmd;
		}	
		
		// Reached only when both sides are null.
		return null;
	}
	
	/**
	 * Calls getLeft().eClass(), so the left side must be non-null; the only caller is the branch
	 * where both sides exist. Table detection looks at the left side's class only. For children
	 * [colA paired, idx paired, colB left-only, colC right-only] with leftToRight true, the result
	 * is [colA, colC, colB, idx]: paired columns first, then dropped columns, then added columns,
	 * then everything that is not a column.
	 */
	private static List getChildren(EClassCompareItem item, boolean leftToRight) {
		List children = null;
		
		if (SQLTablesPackage.eINSTANCE.getTable().isSuperTypeOf( item.getLeft().eClass() ) )
		{
			children = getOrderedColumnList( item, leftToRight );
		}
		
		// A null list means the table has no added or dropped columns, so the item's own child
		// order is used unchanged. Otherwise the columns come from a new list and the remaining
		// children are appended after them.
		if (children != null)
		{
			List nonColumns = new ArrayList();
			nonColumns.addAll(item.getChildren());
			nonColumns.removeAll( children );
			
			children.addAll(nonColumns);
		}
		else children = item.getChildren();
		
		return children;
	}
	
	/**
	 * Sorts column children into paired, added (present only on the source side) and dropped
	 * (present only on the target side). The result lists paired columns, then dropped, then
	 * added, so removals are built before additions.
	 */
	private static List getOrderedColumnList(EClassCompareItem item, boolean leftToRight)
	{
		List 	ret = new ArrayList(),
				dropped = new ArrayList(),
				added = new ArrayList();
		
		for( Iterator it = item.getChildren().iterator(); it.hasNext(); )
		{
			CompareItem child = (CompareItem)it.next();
			
			EObject childLeft = child.getLeft(),
					childRight = child.getRight();
			
			// Takes the class from whichever side exists, preferring the left.
			EClass childClass = childLeft != null ? childLeft.eClass() :
								childRight != null ? childRight.eClass() :
								null;
			
			if ( SQLTablesPackage.eINSTANCE.getColumn().isSuperTypeOf( childClass )  )
			{
				// Source is left when leftToRight is true and right otherwise. A column that
				// exists only on the source side is added to the target, and one that exists only
				// on the target side is dropped from it.
				if ( childLeft != null && childRight != null )
					ret.add(child);
				else if (childLeft != null && leftToRight || childRight != null && !leftToRight)
					added.add( child );
				else if (childLeft != null && !leftToRight || childRight != null && leftToRight)
					dropped.add( child );
			}
		}
		
		// Null tells getChildren that no reordering is needed.
		if (dropped.isEmpty() && added.isEmpty())
			return null;
		
		dropped.addAll( added );
		ret.addAll( dropped );
		return ret;
	}
	
	/**
	 * Uses the first annotation source that the source side has, trying "UDP", then
	 * "ColumnDomain", then the resource one, and reads the target side with the same source so
	 * that the two match. If the source side has none of the three, both come from the last
	 * lookup. Both sides must be non-null EModelElements because of the casts.
	 */
	public static ICommand createSynchronizationCommand(EAnnotationCompareItem item, boolean leftToRight, boolean cloneCrossModelReference)
	{
		String key = item.getKey();
		EAnnotation sourceAnnotation = null, targetAnnotation = null;
		EObject targetOwner = null;
		if (leftToRight)
		{
			sourceAnnotation = ((EModelElement)item.getLeft()).getEAnnotation("UDP");
			targetAnnotation = ((EModelElement)item.getRight()).getEAnnotation("UDP");
			
			if(sourceAnnotation == null)
			{
				sourceAnnotation = ((EModelElement)item.getLeft()).getEAnnotation("ColumnDomain");
				targetAnnotation = ((EModelElement)item.getRight()).getEAnnotation("ColumnDomain");
			}
			
			if(sourceAnnotation == null)
			{
				sourceAnnotation = ((EModelElement)item.getLeft()).getEAnnotation("com.ibm.datatools.mdsi.resource");
				targetAnnotation = ((EModelElement)item.getRight()).getEAnnotation("com.ibm.datatools.mdsi.resource");
			}
			
			// Owner that receives a new annotation when the target side has none with this source.
			targetOwner = item.getRight();		
		}
		else
		{
			sourceAnnotation = ((EModelElement)item.getRight()).getEAnnotation("UDP");
			targetAnnotation = ((EModelElement)item.getLeft()).getEAnnotation("UDP");
						
			if(sourceAnnotation == null)
			{
				sourceAnnotation = ((EModelElement)item.getRight()).getEAnnotation("ColumnDomain");
				targetAnnotation = ((EModelElement)item.getLeft()).getEAnnotation("ColumnDomain");
			}
				
			if(sourceAnnotation == null)
			{
				sourceAnnotation = ((EModelElement)item.getRight()).getEAnnotation("com.ibm.datatools.mdsi.resource");
				targetAnnotation = ((EModelElement)item.getLeft()).getEAnnotation("com.ibm.datatools.mdsi.resource");
			}
							
			targetOwner = item.getLeft();
		}
		
		return synchronizeEAnnotations(item, key, sourceAnnotation, targetAnnotation, targetOwner);
	}
	
	/**
	 * Returns one of four commands. If the source value is missing, the target's entry for the key
	 * is deleted. If the target annotation is missing, a new annotation holding just this key is
	 * added to the owner. If the key is missing on the target, a detail entry is added. Otherwise
	 * the existing entry's value is set. Returns null when neither side has the key.
	 */
	private static ICommand synchronizeEAnnotations(EAnnotationCompareItem item, String key, EAnnotation sourceAnnotation, EAnnotation targetAnnotation, EObject targetOwner)
	{
		String sourceValue = null;
		if (sourceAnnotation != null)
		{
			sourceValue = sourceAnnotation.getDetails().get(key);
		}

		if (sourceValue == null)
		{
			if (targetAnnotation != null && targetAnnotation.getDetails().containsKey(key))
			{
				// The delete command needs the map-entry EObject itself, not the key, so the
				// details are scanned to find it.
				for (Iterator it = targetAnnotation.getDetails().entrySet().iterator(); it.hasNext();)
				{
					EStringToStringMapEntryImpl entry = (EStringToStringMapEntryImpl)it.next();
					if (entry.getKey().equals(key))
					{
						return CommandFactory.INSTANCE.createDeleteCommand(name,  entry);
					}
				}
			}			
		}
		else if (targetAnnotation == null)
		{
			EAnnotation newAnnotation = EcoreFactory.eINSTANCE.createEAnnotation();
			newAnnotation.setSource(sourceAnnotation.getSource());
			newAnnotation.getDetails().put(key, sourceValue);
			
			EStructuralFeature feature = EcorePackage.eINSTANCE.getEModelElement_EAnnotations();
			return new AddCommandExt( item, name, 
					targetOwner, 
					feature,
					newAnnotation);
		}
		else if (!targetAnnotation.getDetails().containsKey(key))
		{
			// The entry is created from the EStringToStringMapEntry EClass so that it is an
			// EObject that can be added to the annotation's details feature.
			EStringToStringMapEntryImpl entry = (EStringToStringMapEntryImpl)EcoreFactory.eINSTANCE.create(EcorePackage.eINSTANCE.getEStringToStringMapEntry());
			entry.setTypedKey(key);
			entry.setTypedValue(sourceValue);
			
			return new AddCommandExt(item, name, 
					targetAnnotation, 
					EcorePackage.eINSTANCE.getEAnnotation_Details(),
					entry);
		}
		else
		{
			for (Iterator it = targetAnnotation.getDetails().entrySet().iterator(); it.hasNext();)
			{
				EStringToStringMapEntryImpl entry = (EStringToStringMapEntryImpl)it.next();
				if (entry.getKey().equals(key))
				{
					// Looks up the entry's "value" feature by name so the set command changes only
					// the value and leaves the key alone.
					EStructuralFeature feature = entry.eClass().getEStructuralFeature("value");
					
					return CommandFactory.INSTANCE.createSetCommand(name, entry, feature, sourceValue);
				}
			}
		}
		
		return null;
	}

	/*
	 * Map &lt;EObject, EObject&gt;
	 * leftToRight: true indicates left to right synchronizing.
	 */
	private static ICommand createSynchronizationCommand(EReferenceCompareItem item,
			Map elementMap,
			Map unpairedMap,
			boolean leftToRight,
			boolean cloneCrossModelReference,
			CompareItem rootItem)
	{
		item.getRootItem();
		// The source is the left side when leftToRight is true, otherwise the right side.
		EObject src = leftToRight ? item.getLeft() : item.getRight();
		EObject tgt = leftToRight ? item.getRight() : item.getLeft();
		
		// Index and trigger references produce no command unless the source's EClass name is one
		// of the four listed; those fall through the empty branch and are cloned.
		if(src instanceof Index || src instanceof Trigger)
		{
			String classname = src.eClass().getName();
			if("OracleIndex".equals(classname) || "OracleCatalogIndex".equals(classname) || "ZSeriesIndex".equals(classname) || "ZSeriesCatalogIndex".equals(classname))
			{
				
			}
			else
			{
				return null;
			}
		}
		
		// Same root pairing as the class-item path, written to the shared map.
		EObject srcRoot = ContainmentServiceImpl.INSTANCE.getRootElement(src);
		EObject tgtRoot = ContainmentServiceImpl.INSTANCE.getRootElement(tgt);
		
		elementMap.put(srcRoot, tgtRoot);		
		EReference ref = item.getEReference();
		
		// Direction and root item are set after construction, so both setters must run before the
		// command executes.
		ReferenceItemCloneCommand cmd = new ReferenceItemCloneCommand(name, item, src, tgt, ref, elementMap, unpairedMap, cloneCrossModelReference);
		cmd.setLeftToRight(leftToRight);
		cmd.setRootItem(rootItem);
		return cmd;
	}
	
	/**
	 * Builds one clone command per reference of the virtual property and composes them all. Unlike
	 * the class-item path, the composite is returned even when there are no references.
	 */
	private static ICommand createSynchronizationCommand(VirtualPropertyCompareItem item,
			Map elementMap,
			Map unpairedMap,
			boolean leftToRight,
			boolean cloneCrossModelReference,
			CompareItem rootItem)
	{
		item.getRootItem();
		EObject src = leftToRight ? item.getLeft() : item.getRight();
		EObject tgt = leftToRight ? item.getRight() : item.getLeft();
		
		EObject srcRoot = ContainmentServiceImpl.INSTANCE.getRootElement(src);
		EObject tgtRoot = ContainmentServiceImpl.INSTANCE.getRootElement(tgt);
		
		elementMap.put(srcRoot, tgtRoot);		
		EReference[] refs = item.getEReferences();
		
		DataToolsCompositeCommand cmd = new DataToolsCompositeCommand(name);
		
		for(int i=0;i<refs.length;i++)
		{
			ReferenceItemCloneCommand clone_cmd = new ReferenceItemCloneCommand(name, item, src, tgt, refs[i], elementMap, unpairedMap, cloneCrossModelReference);
			clone_cmd.setLeftToRight(leftToRight);
			clone_cmd.setRootItem(rootItem);
			cmd.compose(clone_cmd);
		}
		return cmd;
	}
	/**
	 * Map &lt;EObject, EObject&gt;
	 */
	private static void mapping(CompareItem rootItem, CompareItem item, Map map, boolean leftToRight)
	{
		if (item == null)
		{
			return;
		}
		
		LinkedList queue = new LinkedList();
		
		if (item instanceof EClassCompareItem)
		{
			queue.add((EClassCompareItem)item);		
			
			while (!queue.isEmpty())
			{
				CompareItem visit = (CompareItem)queue.removeFirst();
				EObject left = visit.getLeft();
				EObject right = visit.getRight();
				
				if (left != null && right != null)
				{
					if(leftToRight)
					{
						map.put(left, right);
					}
					else
					{
						map.put(right, left);
					}
				}
				List children = visit.getChildren();
				if (children != null)
				{
					for(Iterator it = children.iterator(); it.hasNext(); )
					{
						queue.add(it.next());
					}
				}
			}
			/*
			 * also map the paired ancestors of the item.
			 */
			CompareItem parentItem = item;
			// The do-while climbs through getParent until it returns null, so every ancestor pair
			// up to the top of the tree is mapped.
			do
			{
				parentItem = parentItem.getParent();
				if (parentItem != null)
				{
					EObject left = parentItem.getLeft();
					EObject right = parentItem.getRight();
					
					if (left != null && right != null)
					{
						if(leftToRight)
						{
							map.put(left, right);
						}
						else
						{
							map.put(right, left);
						}
					}
				}				
			}while(parentItem != null);
		}		
	}
	
	/**
	 * Map &lt;EObject, CompareItem&gt;
	 */
	private static void collectUnpaired(CompareItem item, Map map, boolean leftToRight)
	{
		LinkedList queue = new LinkedList();
		
		if (item instanceof EClassCompareItem)
		{
			queue.add((EClassCompareItem)item);		
			
			while (!queue.isEmpty())
			{
				CompareItem visit = (CompareItem)queue.removeFirst();				
				EObject left = visit.getLeft();
				EObject right = visit.getRight();
				
				if (leftToRight && left != null && right == null)
				{
					map.put(left, visit);
				}
				else if(!leftToRight && left == null && right != null)
				{
					map.put(right, visit);
				}
				List children = visit.getChildren();
				if (children != null)
				{
					for(Iterator it = children.iterator(); it.hasNext(); )
					{
						queue.add(it.next());
					}
				}
			}
		}	
	}
	
	/**
	 * Holds the direction, clone flag, both maps and the root item for one synchronization run.
	 * The constructor fills the maps at once, and the getters return the same map objects, which
	 * the builders and clone commands go on to extend.
	 */
	public static class SynchronizationInfo
	{
		private CompareItem rootItem;
		private CompareItem item;
		
		/**
		 * With the root item used as the item too, the element map covers the whole tree.
		 */
		public SynchronizationInfo(CompareItem rootItem, boolean leftToRight, boolean cloneCrossModelReference)
		{
			this(rootItem, rootItem, leftToRight, cloneCrossModelReference);
		}
		
		public SynchronizationInfo(CompareItem rootItem, CompareItem item, boolean leftToRight, boolean cloneCrossModelReference)
		{
			this.rootItem = rootItem;
			this.item = item;
			this.leftToRight = leftToRight;
			this.cloneCrossModelReference = cloneCrossModelReference;
			
			// The element map covers only the item's subtree and its ancestors, while unpaired
			// elements are collected from the whole root tree. The map fields declared below are
			// initialised before this body runs, so neither call sees null.
			mapping(rootItem, item, elementMap, leftToRight);
			collectUnpaired(rootItem, unpairedMap, leftToRight);
		}
		
		public CompareItem getRootItem()
		{
			return rootItem;
		}
		
		public HashMap getElementMap()
		{
			return elementMap;
		}
		
		public HashMap getUnpairedMap()
		{
			return unpairedMap;
		}
		
		public boolean isLeftToRight()
		{
			return leftToRight;
		}
		
		public boolean isCloneCrossModelReference()
		{
			return cloneCrossModelReference;
		}
		
		/**
		 * Both maps start with a capacity of 301 and are never replaced.
		 */
		private HashMap elementMap = new HashMap(301);
		private HashMap unpairedMap = new HashMap(301);
		private boolean leftToRight;
		private boolean cloneCrossModelReference;
	}
	/**
	 * Like the three-argument entry point, but passes syncInfo's root item on to the clone
	 * commands.
	 */
	public static ICommand createSynchronizationCommandWithRootItem(CompareItem item, SynchronizationInfo syncInfo, Properties options)
	{
		boolean leftToRight = syncInfo.leftToRight;
		boolean cloneCrossModelReference = syncInfo.cloneCrossModelReference;
		Map elementMap = syncInfo.elementMap;
		Map unpairedMap = syncInfo.unpairedMap;
		
		/* 
		 * Pass root item as an argument.
		 */
		return createSynchronizationCommand(item, elementMap, unpairedMap, leftToRight, cloneCrossModelReference, options, syncInfo.rootItem);
	}
	
}
