package com.ibm.websphere.personalization.ui.tag;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

/**
 * Container for subclasses of {@link IPickerDescriptor}. 
 */
public class PersonalizationPickers
{
	/**
	 * Standard copyright statement.
	 */
	public static final String COPYRIGHT = "Licensed Materials - " +
	"Property of IBM, 5724-E76 and 5724-E77, " +
	"(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. US Government " +
	"Users Restricted Rights - Use, duplication or disclosure restricted " +
	"by GSA ADP Schedule Contract with IBM Corp.";
    
	/**
	 * Make utility constructor private.
	 */
	private PersonalizationPickers()
	{
		// empty
	}

	/**
	 * Abstract base picker class for base pickers.
	 */
	public static abstract class AbstractCommonPicker implements IPickerDescriptor
	{
		/**
		 * Logger.
		 */
		private static final Logger log = LogFactory.getLog(
				AbstractCommonPicker.class);

		/**
		 * Name of the workspace
		 */
		private String _workspaceName = null;
		
		/**
		 * The item to preselect in the picker.
		 */
		private String [] _selectedItems = null;
		
		/**
		 * Dictates whether a selection must be made or not.
		 */
		private boolean _selectionRequired = true;
		
		/**
		 * Dictates whether more than one item may be selected.
		 */
		private boolean _multiSelect = false;

		/**
		 * Root item of display tree.
		 */
		private String _pickerRoot = null;

		/**
		 * Whether order is important when more than one item is selected.
		 */
		private boolean _orderImportant = false;
		
		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#apply(com.ibm.websphere.personalization.ui.tag.IContext)
		 */
		public void apply(IContext context)
		{
			// Only values that were set are written. Unset fields and false flags leave their keys
			// out of the context, and the selection-required flag is never written here.
			if (_workspaceName != null)
				context.put("cm.workspace", _workspaceName);

			if (_pickerRoot != null)
				context.put("rootid", _pickerRoot);

			if (_multiSelect)
				context.put("ms", String.valueOf(true));

			if (_orderImportant)
				context.put("ord", String.valueOf(true));

			// The selection goes in as a String[] even when setSelectedItem stored a single id.
			if (_selectedItems != null)
				context.put("id", _selectedItems);
		}

        /**
		 * Sets the workspace name of the picker to be opened.
         * 
         * @param workspaceName the CM workspace to limit picker to.
         */
        public void setWorkspaceName(String workspaceName)
        {
        	_workspaceName = workspaceName;
        }

        /**
         * Gets the workspace name overridden for the picker to be opened.
         * 
         * @return The CM workspace to limit picker to.
         */
        public String getWorkspaceName()
        {
			return _workspaceName;
        }

		/**
		 * Sets the item that should be selected when the picker is opened
		 * initially. This item should be specified using an OID.
		 * 
		 * @param itemId The initially selected item.
		 */
		public void setSelectedItem(String itemId)
		{
			// Wraps one id as a one-element array so apply always puts the same type. A null id
			// still gives a non-null array, so the "id" key is written.
			_selectedItems = new String[] { itemId };
		}

		/**
		 * Sets the items that should be selected when the picker is opened
		 * initially. Each item should be specified using an OID.
		 * 
		 * @param itemIds The initially selected items.
		 */
		public void setSelectedItems(String [] itemIds)
		{
			// Keeps the caller's array itself, so later changes to it show up when apply runs. A
			// null clears the selection.
			_selectedItems = itemIds;
		}

		/**
		 * Sets whether or not a selection is required to close the picker. 
		 * 
		 * @param required If true, a selection must be made before close.
		 */
		public void setSelectionRequired(boolean required)
		{
			_selectionRequired = required;
		}

		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#isSelectionRequired()
		 */
		public boolean isSelectionRequired(){
		    return _selectionRequired;
		}

		/**
		 * Sets the root item to display in the picker.  This will be a folder
		 * identified by an OID.
		 * 
		 * @param pickerRoot The root folder to limit picker to.
		 */
		public void setPickerRootItem(String pickerRoot)
		{
			this._pickerRoot = pickerRoot;
		}

		/**
		 * Returns the root item to display in the picker. This will be a folder
		 * identified by an OID.
		 * 
		 * @return The root folder to limit picker to.
		 */
		public String getPickerRootItem()
		{
			return _pickerRoot;
		}

		/**
		 * Returns whether the picker allows multiple selections or not.
		 * 
		 * @return Whether the picker allows multiple selections.
		 */
		public boolean isMultiSelect()
		{
			return _multiSelect;
		}

		/**
		 * Sets whether the picker allows multiple selections or not.
		 * 
		 * @param multiSelect Whether the picker allows multiple selections.
		 */
		public void setMultiSelect(boolean multiSelect)
		{
			this._multiSelect = multiSelect;
		}

		/**
		 * Returns whether the order of multiple selections is important or
		 * not.
		 * 
		 * @return Whether order is important when more than once object is
		 * 	selected.
		 */
		public boolean isOrderImportant()
		{
			return _orderImportant;
		}

		/**
		 * Sets whether the order of multiple selections is important or
		 * not.
		 * 
		 * @param orderImportant Sets whether order is important when more than 
		 * 	once object is selected.
		 */
		public void setOrderImportant(boolean orderImportant)
		{
			this._orderImportant = orderImportant;
		}

		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#allowDirectEdit()
		 */
		public boolean allowDirectEdit()
		{
			return true;
		}
	}

	/**
	 * Picker for selecting tree of folders.
	 */
	public static class Folders extends AbstractCommonPicker
	{
		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getPickerId()
		 */
		public String getPickerId()
		{
			return "pickFolders";
		}

        /**
         * Folders, Collections, ContentSpots, PreviewProfiles and Rules return a repository node
         * type. The other pickers return null.
         */
        public String getObjectTypeName(){
            return "jcr/node#icm:folder";
        }

	}
	
	/**
	 * Picker for selecting list of resource collections.
	 */
	public static class Collections extends AbstractCommonPicker
	{
		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getPickerId()
		 */
		public String getPickerId()
		{
			return "pickCollections";
		}
		public String getObjectTypeName(){
		    return "jcr/node#ibmpersonalization:resourceCollection";

		}
	}
    
	/**
	 * Picker for selecting list of content spots.
	 */
	public static class ContentSpots extends AbstractCommonPicker
	{
		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getPickerId()
		 */
		public String getPickerId()
		{
			return "pickSpots";
		}

		public String getObjectTypeName(){
		    return "jcr/node#ibmpersonalization:contentSpot";

		}
	}

	/**
	 * Picker for selecting content rules and content spots.
	 */
	public static class RulesAndContentSpots extends AbstractCommonPicker
	{
		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getPickerId()
		 */
		public String getPickerId()
		{
			return "pickRulesAndContentSpots";
		}

		public String getObjectTypeName(){
            return null;
        }
		/**
		 * Returns the same value as the inherited method.
		 */
		public boolean allowDirectEdit()
        {
            return true;
        }

        public void apply(IContext context){
            // Runs after the base keys so this picker always sends the content rule type.
            super.apply(context);
            context.put("ruleType","contentRules");
        }
	}
	/**
	 * Picker for selecting a list of content selectors.
	 */
	public static class ContentSelectors extends AbstractCommonPicker
	{
		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getPickerId()
		 */
		public String getPickerId()
		{
			return "pickContentSelector";
		}

		public String getObjectTypeName(){
            return null;
        }
		/**
		 * Unlike most pickers here, the content selector does not allow direct edit.
		 */
		public boolean allowDirectEdit()
        {
            return false;
        }

        public void apply(IContext context){
            super.apply(context);
            context.put("ruleType","contentRules");
        }
	}

	
	/**
	 * Picker for selecting list of preview profiles.
	 */
	public static class PreviewProfiles extends AbstractCommonPicker
	{
		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getPickerId()
		 */
		public String getPickerId()
		{
			return "pickPreviewProfiles";
		}

		public String getObjectTypeName()
		{
			return "jcr/node#ibmpersonalization:previewProfile";
		}
	}

    public static class Groups extends AbstractCommonPicker{
    
        public String getPickerId(){
            return "pickGroups";
        }
        public boolean allowDirectEdit(){
            return false;
        }  
        public String getObjectTypeName(){
            return null;
        }
    
      }
    /**
     * The picker id is whatever the caller passes in, null included, and is returned unchanged.
     */
    public static class GenericPicker extends AbstractCommonPicker{
    	
    	private String id;
    	
    	public GenericPicker(String id)
    	{
    		this.id = id;
    	}
    
        public String getPickerId(){
            return id;
        }
        public boolean allowDirectEdit(){
            return false;
        }  
        public String getObjectTypeName(){
            return null;
        }
    
      }
    /**
     * Picker for misc rules.
     *
     */
    public static class EmbeddedRules extends AbstractCommonPicker{
        public String getObjectTypeName(){
            return null;
        }
        /**
         * Adds a fixed "select" rule type to the base keys. EmbeddedRules keeps the inherited
         * direct-edit value of true.
         */
        public void apply(IContext context){
            super.apply(context);
            context.put("ruleType","select");
        }
        public String getPickerId(){
            return "embedRules";
        }
            
    }
	/**
	 * Picker for selected rules.
	 */
	public static class Rules extends AbstractCommonPicker
	{
		/**
		 * Rule-type for use by picker.
		 */
		private String _ruleType = null;
		
		/**
		 * Keeps track of output type, if required.
		 */
		private String _outputType = null;
		
		/**
		 * Keeps track of collection-id, if required.
		 */
		private String _collectionUuid = null;

		/**
		 * Specifies that only profiling rules should be shown.
		 */
		private static final String TYPE_PROFILE = "profilers";

		/**
		 * Specifies that only content rules (both advanced and embedded)
		 * should be shown.
		 */
		private static final String TYPE_CONTENT = "contentRules";
        /**
         * Specifies that only content rules and content spots
         * should be shown.
         */
        private static final String TYPE_CONTENT_RULES_AND_SPOTS = "contentRulesAndSpots";

		/**
		 * Specifies that only action rules should be shown.
		 */
		private static final String TYPE_ACTION = "actionRules";
		
		/**
		 * Specifies that only user resource rules should be shown.
		 */
		private static final String TYPE_USER_RESOURCE = "userRules";

		/**
		 * Specifies that only navigation rules should be shown.
		 */
		private static final String TYPE_NAVIGATION = "navigationRules";

		/**
		 * Specifies that only profiling or navigation rules should be shown.
		 */
		private static final String TYPE_PROFILE_AND_NAVIGATION = 
			"profilersAndNavigationRules";

		/**
		 * Standard constructor.
		 */
		public Rules()
		{
			// empty
		}
		
		/**
		 * Specifies that only rules with designated 'profiling' should
		 * be displayed.
		 */
		public void showProfilers()
		{
			// The show* methods without an argument leave any output type or collection id set
			// earlier in place, and apply still sends it.
			_ruleType = TYPE_PROFILE;
		}

		/**
		 * Specifies that only content rules (both advanced and embedded)
		 * should be displayed.
		 */
		public void showAllContentRules()
		{
			_ruleType = TYPE_CONTENT;
		}

		/**
		 * Specifies that only content rules and content spots
		 * should be displayed.
		 */
		public void showAllContentRulesAndSpots()
		{
			_ruleType = TYPE_CONTENT_RULES_AND_SPOTS;
		}

		/**
		 * Specifies that only rules with designated 'navigation' should
		 * be displayed.
		 */
		public void showNavigationRules()
		{
			_ruleType = TYPE_NAVIGATION;
		}

		/**
		 * Specifies that only rules with designated 'profiling' and
		 * then 'navigation' should be displayed.
		 */
		public void showProfilersAndNavigationRules()
		{
			_ruleType = TYPE_PROFILE_AND_NAVIGATION;
		}

		/**
		 * Specifies that only rules with designated 'content' and 
		 * pertaining to the output type specified should
		 * be displayed.
		 * 
		 * @param outputType Type of rules to be output rules.
		 */
		public void showContentRulesByOutputType(String outputType)
		{
			// Output type and collection id exclude each other: setting one clears the other.
			_ruleType = TYPE_CONTENT;
			_outputType = outputType;
			_collectionUuid = null;
		}

		/**
		 * Specifies that only rules with designated 'content' and 
		 * pertaining to the collection specified should
		 * be displayed.
		 * 
		 * @param collectionUuid Id of the collection the rules pertain to.
		 */
		public void showContentRulesByCollectionUuid(String collectionUuid)
		{
			// Clearing the output type matters because apply checks it first and would otherwise
			// hide the collection id.
			_ruleType = TYPE_CONTENT;
			_collectionUuid = collectionUuid;
			_outputType = null;
		}

		/**
		 * Specifies that only rules with designated 'action' should
		 * be displayed.
		 */
		public void showActionRules()
		{
			_ruleType = TYPE_ACTION;
		}

		/**
		 * Specifies that only 'userResource' (i.e. registration)
		 * rules should be shown.
		 */
		public void showUserResourceRules()
		{
			_ruleType = TYPE_USER_RESOURCE;
		}

		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#apply(com.ibm.websphere.personalization.ui.tag.IContext)
		 */
		public void apply(IContext context)
		{
			// Base keys go first. outputType and collectionUuid are sent only when a rule type is
			// set, and outputType wins if both are present.
			super.apply(context);
			if (_ruleType != null)
			{
				context.put("ruleType", _ruleType);
				if (_outputType != null)
					context.put("outputType", _outputType);
				else
					if (_collectionUuid != null)
						context.put("collectionUuid", _collectionUuid);
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.websphere.personalization.ui.tag.IPickerDescriptor#getPickerId()
		 */
		public String getPickerId()
		{
			return "pickRules";
		}
		
        public String getObjectTypeName(){
            return "jcr/node#ibmpersonalization:rule";
        }
		
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("[PersonalizationPickers.Rules@");
			// Uses the identity hash so the text names this instance whatever hashCode does.
			buffer.append(System.identityHashCode(this));
			buffer.append(" ruleType=");
			buffer.append(_ruleType);
			buffer.append(" outputType=");
			buffer.append(_outputType);
			buffer.append(" collectionId=");
			buffer.append(_collectionUuid);
			buffer.append("]");
			return buffer.toString();
		}
	
	}

}
