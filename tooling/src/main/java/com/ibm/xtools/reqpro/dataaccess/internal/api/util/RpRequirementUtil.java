package com.ibm.xtools.reqpro.dataaccess.internal.api.util;

import com.ibm.ccl.linkability.core.internal.g11n.StringUtil;
import com.ibm.rjcb.ComException;
import com.ibm.rjcb.RJCBUtilities;
import com.ibm.xtools.reqpro.RqCallback._Callback;
import com.ibm.xtools.reqpro.RqRotServ.RqRot;
import com.ibm.xtools.reqpro.dataaccess.internal.DataaccessPlugin;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpException;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpExceptionFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.DbUtil;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.TraceTime;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.misc.RpCallbackFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.l10n.ReqProDataAccessMessages;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpAttrDataType;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpAttrValue;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpDocument;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpPackage;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpProject;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRelationship;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpReqType;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRequirement;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.impl.ApiFactoryImpl;
import com.ibm.xtools.reqpro.reqpro._Attr;
import com.ibm.xtools.reqpro.reqpro._AttrValue;
import com.ibm.xtools.reqpro.reqpro._Document;
import com.ibm.xtools.reqpro.reqpro._ListItem;
import com.ibm.xtools.reqpro.reqpro._ListItemValue;
import com.ibm.xtools.reqpro.reqpro._ListItemValues;
import com.ibm.xtools.reqpro.reqpro._Project;
import com.ibm.xtools.reqpro.reqpro._Relationship;
import com.ibm.xtools.reqpro.reqpro._Relationships;
import com.ibm.xtools.reqpro.reqpro._ReqType;
import com.ibm.xtools.reqpro.reqpro._Requirement;
import com.ibm.xtools.reqpro.reqpro._iPackage;
import com.ibm.xtools.reqpro.reqproguiappwrapper.IReqProGUIAppWrapper;
import com.ibm.xtools.reqpro.reqproguiappwrapper.ReqProGUIAppWrapper;
import com.ibm.xtools.reqpro.rqdataservices._Data;
import com.ibm.xtools.reqpro.rqdataservices._DataProxy;
import com.ibm.xtools.reqpro.rqdataservices._Fields;
import com.ibm.xtools.reqpro.rqdataservices._Recordset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Static helpers that move requirement data between the RpRequirement model and ReqPro's COM
 * objects and database. In each method, ComException becomes RpException and IOException is
 * rethrown unchecked. COM objects obtained for queries are released through RJCBUtilities after
 * use.
 */
@SuppressWarnings("deprecation")
public class RpRequirementUtil {

    /**
     * The maximum length of a requirement tag.
     */
    private static final int REQUIREMENT_TAG_MAX_LENGTH = 20;

    /**
     * Get the _AttrValue object for the AttrValue with the Name=<tt>attrName</tt>
     * 
     * @param reqProRequirement
     *            The requirement whose _AttrValue object is to be returned.
     * @param attrName
     *            The name of the AttrValue whose _AttrValue object is to be
     *            returned.
     * @return the _AttrValue object or null the if attrName was not found.
     */
    private static _AttrValue getAttrValueByName(_Requirement reqProRequirement, String attrName) {
        // Any IOException from the lookup becomes null, so callers cannot tell a missing attribute
        // from a failed lookup.
        try {
            _AttrValue reqProAttrValue = reqProRequirement.getAttrValue(attrName, 4);
            return reqProAttrValue;
        } catch (IOException e) {
            // if an error is thrown return null
            return null;
        }
    }

    /**
     * Add a new AttrValue to the requirement.
     * 
     * @param rpRequirement
     *            The requirement to add the AttrValue to
     * @param attrName
     *            The name of the AttrVale to add.
     * @param attrValue
     *            The value of the AttValue to add.
     * 
     * @return RpAttrValue the new object added to the requirement.
     * 
     * @exception RpException
     *                if an error occurs adding the AttrValue to the requirement.
     */
    public static RpAttrValue addAttrValue(RpRequirement rpRequirement, String attrName, String attrValue)
        throws RpException {
        return addAttrValue(rpRequirement, attrName, attrValue, true);

    }

    /**
     * Add a new AttrValue to the requirement.
     * 
     * @param rpRequirement
     *            The requirement to add the AttrValue to
     * @param attrName
     *            The name of the AttrVale to add.
     * @param attrValue
     *            The value of the AttValue to add.
     * @param refreshProject
     *            A boolean indicating whether to refresh the project before the
     *            operation.
     * 
     * @return RpAttrValue the new object added to the requirement.
     * 
     * @exception RpException
     *                if an error occurs adding the AttrValue to the requirement.
     */
    public static RpAttrValue addAttrValue(RpRequirement rpRequirement, String attrName, String attrValue,
        boolean refreshProject) throws RpException {
        // The new RpAttrValue only carries the name and value; the overload it calls does the
        // write to ReqPro.
        RpAttrValue rpAttrValue = ApiFactoryImpl.eINSTANCE.createRpAttrValue();
        rpAttrValue.setName(attrName);
        rpAttrValue.setValue(attrValue);
        return addAttrValue(rpRequirement, rpAttrValue, refreshProject);
    }

    /**
     * Add a new AttrValue to the requirement.
     * 
     * @param rpRequirement
     *            The requirement to add the AttrValue to
     * @param rpAttrValue
     *            the AttrValue to add to the Requirement.
     * 
     * @return RpAttrValue the new object added to the requirement.
     * 
     * @exception RpException
     *                if an error occurs adding the AttrValue to the requirement.
     */
    public static RpAttrValue addAttrValue(RpRequirement rpRequirement, RpAttrValue rpAttrValue)
        throws RpException {
        return addAttrValue(rpRequirement, rpAttrValue, true);
    }

    /**
     * Add a new AttrValue to the requirement.
     * 
     * @param rpRequirement
     *            The requirement to add the AttrValue to
     * @param rpAttrValue
     *            the AttrValue to add to the Requirement.
     * @param refreshProject
     *            A boolean indicating whether to refresh the project before the
     *            operation.
     * 
     * @return RpAttrValue the new object added to the requirement.
     * 
     * @exception RpException
     *                if an error occurs adding the AttrValue to the requirement.
     */
    public static RpAttrValue addAttrValue(RpRequirement rpRequirement, RpAttrValue rpAttrValue,
        boolean refreshProject) throws RpException {
        try {
            _Requirement reqProRequirement = getReqProObject(rpRequirement, 4,
                refreshProject);
            // When the lookup gives null, no text is set and no key is copied. The requirement is
            // still saved and the project GUID still set.
            _AttrValue reqProAttrValue = getAttrValueByName(reqProRequirement, rpAttrValue.getName());
            if (reqProAttrValue != null) {
                reqProAttrValue.setText(rpAttrValue.getValue());
            }
            //TODO - should a create AttrValue call be implemented in ReqPro ?
            reqProRequirement.Save();
            // set the project GUID and the key of the attribute value
            rpAttrValue.setProjectGUID(rpRequirement.getProject().getGUID());
            if (reqProAttrValue != null) {
                rpAttrValue.setKey(reqProAttrValue.getKey());
            }
            // The returned object is the one passed in, now carrying the project GUID and, when
            // the attribute was found, its key.
            return rpAttrValue;
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set the value of an AttrValue on this Requirement.
     * 
     * @param rpRequirement
     *            the requirement to set the AttrValue on
     * @param attrName
     *            the name of the AttrValue to set.
     * @param attrValue
     *            the value of the AttrValue to set.
     * 
     * @exception RpException
     *                if an error occurs setting the AttrValue of the requirement.
     */
    public static void setAttrValue(RpRequirement rpRequirement, String attrName, String attrValue)
        throws RpException {
        try {
            _Requirement reqProRequirement = getReqProObject(rpRequirement, 4);
            _AttrValue reqProAttrValue = getAttrValueByName(reqProRequirement, attrName);
            reqProAttrValue.setText(attrValue);
            reqProRequirement.Save();
            return;
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set the value of an AttrValue on this Requirement.
     * 
     * @param rpRequirement
     *            the requirement to set the AttrValue on
     * @param attrName
     *            the name of the AttrValue to set.
     * @param listAttrValue
     *            the list of values of the AttrValue to set.
     * 
     * @exception RpException
     *                if an error occurs setting the AttrValue of the requirement.
     */
    public static void setAttrValue(RpRequirement rpRequirement, String attrName, List listAttrValue)
        throws RpException {
        // An empty list returns without touching the selection, so this overload cannot clear
        // every selected item.
        if (listAttrValue.size() == 0) {
            return;
        }
        try {
            _Requirement reqProRequirement = getReqProObject(rpRequirement, 4);
            _AttrValue reqProAttrValue = getAttrValueByName(reqProRequirement, attrName);
            if (reqProAttrValue != null) {
                _ListItemValues reqproListItemValues = reqProAttrValue.getListItemValues();

                //clear the current selection of the attrValue
                for (int i = 1; i <= reqproListItemValues.getCount(); i++) {
                    // This loop runs from 1 to getCount(), addressing list item values by 1-based
                    // index.
                    _ListItemValue reqproListItemValue = reqproListItemValues.getItem(new Integer(i),
                        2);
                    reqproListItemValue.setSelected(false);
                }

                // Second pass: selects every item whose text matches one of the requested values,
                // ignoring case. Requested values with no matching item are ignored, and
                // duplicates have no extra effect. Because everything was deselected first, the
                // result is exactly the matched set.
                for (int i = 1; i <= reqproListItemValues.getCount(); i++) {
                    _ListItemValue reqproListItemValue = reqproListItemValues.getItem(new Integer(i),
                        2);
                    String itemText = reqproListItemValue.getText();
                    //check if the itemText exists in the list of values
                    Iterator iter = listAttrValue.iterator();

                    while (iter.hasNext()) {
                        String currentSelection = (String) iter.next();
                        // Every list element is cast to String; an element of any other type
                        // throws ClassCastException.
                        if (itemText.equalsIgnoreCase(currentSelection)) {
                            reqproListItemValue.setSelected(true);
                        }
                    }

                }

            }
            // Save runs even when the attribute was not found, in which case nothing was changed.
            reqProRequirement.Save();
            return;
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Whether the AttrValue (named attrName) has a Default value assigned in 
     * the requirementType.
     * 
     * @param rpRequirement
     *            the requirement
     * @param attrName
     *            the name of the AttrValue to check.
     * 
     * @exception RpException
     *                if an error occurs reading the attribute of the requirement type.
     */
    public static boolean hasDefaultAttrValue(RpRequirement rpRequirement, String attrName)
        throws RpException {

        try {
            RpReqType rpReqType = rpRequirement.getReqType();
            _Attr reqProAttr = RpReqTypeUtil.getAttrByName(rpReqType, attrName);
            if (reqProAttr == null) {
                return false;
            }
            // A null default text and an empty one both count as having no default.
            if (reqProAttr.getDefText() == null) {
                return false;
            }

            if (reqProAttr.getDefText().length() == 0) {
                return false;
            }
            return true;
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Reset the value of an AttrValue to the default in the requirementType.
     * 
     * @param rpRequirement
     *            the requirement to reset the AttrValue on
     * @param attrName
     *            the name of the AttrValue to reset.
     * 
     * @exception RpException
     *                if an error occurs setting the AttrValue of the requirement.
     */
    public static void resetAttrValue(RpRequirement rpRequirement, String attrName) throws RpException {

        try {
            RpReqType rpReqType = rpRequirement.getReqType();
            _Attr reqProAttr = RpReqTypeUtil.getAttrByName(rpReqType, attrName);
            if (reqProAttr == null) {
                return;
            }
            // Data types that RpAttrDataType does not know leave the value unchanged.
            if (RpAttrDataType.get(reqProAttr.getDataType()) == null) {
                return;
            }

            // A null default text ends the reset for every data type, including the list types
            // whose defaults come from list items.
            if (reqProAttr.getDefText() == null) {
                return;
            }

            // For data types 0 and 10, the default is the set of list items flagged as default,
            // applied as a selection. All other types copy the default text.
            if (reqProAttr.getDataType() == 0 || reqProAttr.getDataType() == 10) {
                //get the default values and set them into the attrValue.
                List defaultValues = new ArrayList();
                // This loop indexes list items from 1 to getCount(), as the collection is 1-based.
                for (int i = 1; i <= reqProAttr.getListItems().getCount(); i++) {
                    _ListItem reqProListItem = reqProAttr.getListItem(new Integer(i), 2);
                    if (reqProListItem.getDefault()) {
                        defaultValues.add(reqProListItem.getText());
                    }
                }
                // If no item is flagged default the list is empty, and the selection is left as it
                // was.
                setAttrValue(rpRequirement, attrName, defaultValues);
                return;
            }

            setAttrValue(rpRequirement, attrName, reqProAttr.getDefText());
            return;

        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the value of an AttrValue on this Requirement.
     * 
     * @param rpRequirement
     *            the requirement to get the AttrValue from
     * @param attrName
     *            the name of the AttrValue to get.
     * 
     * @exception RpException
     *                if an error occurs getting the AttrValue of the requirement.
     */
    public static String getAttrValue(RpRequirement rpRequirement, String attrName)
        throws RpException {
        try {
            _Requirement reqProRequirement = getReqProObject(rpRequirement, 4);
            _AttrValue reqProAttrValue = getAttrValueByName(reqProRequirement, attrName);
            if (reqProAttrValue != null) {
                return reqProAttrValue.getText();
            } else {
                return null;
            }
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set the name of a requirement.
     * 
     * @param rpRequirement
     *            the requirement to set the name on.
     * @param name
     *            the name to set on the requirement.
     * 
     * @exception RpException
     *                if an error occurs setting the name of the requirement.
     */
    public static void setName(RpRequirement rpRequirement, String name) throws RpException {
        try {
            _Requirement reqProRequirement = getReqProObject(rpRequirement, 2);
            reqProRequirement.setName(name);
            reqProRequirement.Save();
            // Runs after Save so the UI reloads the stored name.
            refreshReqProUI(rpRequirement);
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Refreshes the requirement in the running ReqPro UI if the same project
     * is open there.
     */
    private static void refreshReqProUI(RpRequirement rpRequirement)
        throws RpException {
        // Looks up the running ReqPro UI in the running object table; if none is registered,
        // nothing is done.
        RqRot rqRot = null;
        IReqProGUIAppWrapper wrapper = null;
        try {
            rqRot = new RqRot();
            Object reqProGUIApp = rqRot.getFromRot("ReqPro40.GUIApp");
            if (reqProGUIApp != null) {
                if (DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled()) {
                    DataaccessPlugin.OPTION_DATA_ACCESS.trace("refreshReqProUI: ReqPro is running");
                }
                wrapper = new ReqProGUIAppWrapper(reqProGUIApp);

                // Refreshes only when the UI has the same project open. Path comparison is left to
                // areProjectPathsEqual.
                if (RpApplicationUtil.areProjectPathsEqual(wrapper.CurrentProjectPath(), rpRequirement
                    .getProject().getPath())) {
                    if (DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled()) {
                        DataaccessPlugin.OPTION_DATA_ACCESS
                            .trace("refreshReqProUI: same project open in ReqPro, refreshing requirement");
                    }
                    wrapper.RefreshRequirement(rpRequirement.getKey());
                }
            }
        } catch (ComException ce) {
            // COM failures here are only traced. A requirement that was already saved is therefore
            // not reported as failed because the UI could not be refreshed.
            if (DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled()) {
                DataaccessPlugin.OPTION_DATA_ACCESS.trace("refreshReqProUI: refreshing requirement failed: "
                    + ce.getMessage());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (rqRot != null) {
                RJCBUtilities.release(rqRot);
            }
            if (wrapper != null) {
                RJCBUtilities.release(wrapper);
            }
        }
    }

    /**
     * Set the text of a requirement.
     * 
     * @param rpRequirement
     *            the requirement to set the text on.
     * @param text
     *            the text to set on the requirement.
     * 
     * @exception RpException
     *                if an error occurs setting the text of the requirement.
     */
    public static void setText(RpRequirement rpRequirement, String text) throws RpException {
        try {
            _Requirement reqProRequirement = getReqProObject(rpRequirement, 1);
            reqProRequirement.setText(text);
            reqProRequirement.Save();
            // Runs after Save so the UI reloads the stored text.
            refreshReqProUI(rpRequirement);
            return;
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Add a requirement to a project.
     * 
     * @param rpProject
     *            the project where the requirement will be added.
     * @param rpParentRequirement
     *            the parent requirement of the requirement which will be added.
     * @param rpRequirement
     *            the requirement to add.
     * 
     * @exception RpException
     *                if an error occurs adding the requirement the project.
     */
    public static RpRequirement addRequirement(RpProject rpProject, RpRequirement rpParentRequirement,
        RpRequirement rpRequirement) throws RpException {
        try {
            _Project reqProProject = RpApplicationUtil.getReqProProject(rpProject, false);
            String reqName = rpRequirement.getName();
            String reqText = rpRequirement.getText();
            String reqTypeName = rpRequirement.getReqType().getName();
            // New requirements always start at version 1.0 with an empty reason.
            String reqVersion = "1.0";
            String reqReason = "";
            // rpParentRequirement must be non-null; its key becomes the parent key in ReqPro.
            Integer reqParentKey = new Integer(rpParentRequirement.getKey());
            _Requirement reqProRequirement = reqProProject.CreateRequirement(reqName, reqText, reqTypeName,
                2, reqVersion, reqReason, reqParentKey, 1);
            reqProRequirement.Save();
            // The key and tag are copied back only after Save. A requirement created here is never
            // document-based.
            rpRequirement.setDocBased(false);
            rpRequirement.setKey(reqProRequirement.getKey());
            rpRequirement.setTag(reqProRequirement.getTag(2));
            return rpRequirement;
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Remove the requirement.
     * 
     * @param rpRequirement
     *            the requirement to remove.
     * 
     * @exception RpException
     *                if an error occurs removing the requirement. 
     */
    public static void removeRequirement(RpRequirement rpRequirement) throws RpException {

        try {
            RpProject rpProject = rpRequirement.getProject();
            _Project reqProProject = RpApplicationUtil.getReqProProject(rpProject, false);
            // Only ReqPro is changed. The cached RpRequirement stays in the project map and under
            // its parent until a later getAllRequirements finds it unmarked and drops it.
            reqProProject.DeleteRequirementHierarchy(new Integer(rpRequirement.getKey()),
                1, 0, null, 0);
            return;
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Public method to get the reqpro requirement
     */
    public static _Requirement getReqProObject(RpRequirement rpRequirement, int reqWeight,
        boolean refresh) throws RpException {
        _Requirement reqProRequirement = null;
        try {
            // refresh is passed on to the project lookup only. The requirement itself is always
            // refreshed below with the given weight.
            _Project reqProProject = RpApplicationUtil.getReqProProject(rpRequirement.getProject(), refresh);
            if (reqProRequirement == null) {
                Integer key = new Integer(rpRequirement.getKey());
                reqProRequirement = reqProProject.GetRequirement(key, 1, 1,
                    0);

            }
            // A null result from GetRequirement becomes an RpException naming the requirement.
            if (reqProRequirement == null) {
                throw RpExceptionFactory
                    .getInstance()
                    .createRpException(
                        ReqProDataAccessMessages.bind(
                            ReqProDataAccessMessages.RpRequirementUtil_RequirementNotFound, rpRequirement
                                .getName()));
            } else {
                // Every fetch refreshes the requirement at the given weight before returning it.
                doReqProRefresh(rpRequirement, reqProRequirement, reqWeight, true);
            }
            return reqProRequirement;
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * Public method to get the reqpro requirement
     */
    public static _Requirement getReqProObject(RpRequirement rpRequirement, int reqWeight)
        throws RpException {
        // Same as the three-argument form, without refreshing the project.
        _Requirement reqProRequirement = RpRequirementUtil.getReqProObject(rpRequirement, reqWeight, false);
        return reqProRequirement;
    }

    /**
     * Re-runs the Refresh call on the _Requirement
     *
     * @param rpRequirement
     * @param reqProRequirement
     * @param reqWeight
     */
    private static void doReqProRefresh(RpRequirement rpRequirement, _Requirement reqProRequirement, int reqWeight, boolean refreshReq)
        throws IOException {

        // Captured before Refresh so it can be compared with the name the _Requirement reports
        // afterwards.
        String preRefreshName = rpRequirement.getName();

        // Every caller shown passes true, so the requirement is always refreshed.
        if (refreshReq) {
        	reqProRequirement.Refresh(reqWeight);
        }
        String postRefreshName = reqProRequirement.getName();

        /*
         * Restore the name if the refresh dropped its leading or trailing
         * white space.
         */
        if (preRefreshName != null && !preRefreshName.equals(postRefreshName)) {
            // Only a loss of surrounding white space is undone. Example: '  Login ' before and
            // 'Login' after restores '  Login '. If the name after is 'Logout', that change is
            // kept.
            if (StringUtil.equals(preRefreshName.trim(), postRefreshName)) {
                if (DataaccessPlugin.OPTION_DEBUG.isEnabled()) {
                    DataaccessPlugin.OPTION_DEBUG.trace("Detected Refresh Bug!" + //$NON-NLS-1$
                        " preRefreshName: [" + preRefreshName + "]" + //$NON-NLS-1$ //$NON-NLS-2$
                        ", postRefreshName: [" + postRefreshName + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // This sets the name on the COM object only; nothing here saves it.
                reqProRequirement.setName(preRefreshName);
            }
        }
    }
    
    private static void doReqProRefresh(RpRequirement rpRequirement, _Requirement reqProRequirement, int reqWeight)
    throws IOException {
		doReqProRefresh(rpRequirement, reqProRequirement, reqWeight, true);
	}

    /** 
     * Reloads the RpRequirement name and text from ReqPro.  Optimized for
     * performance as it does a "targeted" refresh and only refreshes these 
     * fields.
     * 
     */
    public static void refreshNameAndText(RpRequirement rpRequirement) throws RpException {    	
    	// RpRequirement is a copy of a reqpro _Requirement, so the cached name and
    	// text may differ from the ones in ReqPro.
    	try {
    		_Requirement reqProRequirement = getReqProObject(rpRequirement, 1);

    		// Copy the values from the reqpro requirement into the RpRequirement.
    		rpRequirement.setName(reqProRequirement.getName());
			rpRequirement.setText(reqProRequirement.getText());
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
    }

    /*
     * Public method to get the reqpro requirement (with name)
     */
    public static _Requirement getReqProObject(RpRequirement rpRequirement)
        throws RpException {
        // Uses weight 2, the same weight setName passes.
        return RpRequirementUtil.getReqProObject(rpRequirement, 2);
    }

    /*
     * Copies the properties of the reqpro requirement into the RpRequirement
     * and caches it in the project.
     */
    public static void setProperties(RpProject rpProject, RpRequirement rpRequirement,
        _Requirement reqProRequirement) throws RpException {
        try {
            rpRequirement.setName(reqProRequirement.getName());
            rpRequirement.setKey(reqProRequirement.getKey());
            rpRequirement.setText(reqProRequirement.getText());
            rpRequirement.setTag(reqProRequirement.getTag(2));
            rpRequirement.setDocBased(reqProRequirement.IsDocBased());
            _ReqType reqProReqType = reqProRequirement.getReqType();
            RpReqType rpReqType = RpProjectUtil.getReqTypeByName(rpProject, reqProReqType.getName(),
                reqProReqType.getReqPrefix());
            rpRequirement.setReqType(rpReqType);
            // The URI is copied only when the requirement has an AssociatedElementUri attribute;
            // otherwise the previous value is kept.
            _AttrValue reqProAttrValue = getAttrValueByName(reqProRequirement, "AssociatedElementUri");
            if (reqProAttrValue != null) {
                rpRequirement.setAssociatedElementURL(reqProAttrValue.getText());
            }

            // Registers the requirement under its key, replacing any entry with the same key.
            rpProject.getRequirementMap().put(new Integer(rpRequirement.getKey()), rpRequirement);
            rpRequirement.setProject(rpProject);
            return;
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * This method will return a select statement for the requirements of the
     * package with their document ids.
     */
    private static final String getRequirementSelectStatement(RpPackage rpPackage, _Data dataPtr)
        throws IOException {
        // The schema is prepended verbatim to every table name, so a null schema means no prefix
        // at all.
        String schema = dataPtr.getSchema();
        if (schema == null) {
            schema = "";
        }
        //only requirements whose long tag number is 10 characters long are selected.
        StringBuffer sqlBuffer = new StringBuffer(128);
        sqlBuffer.append("SELECT RqRequirements.ID, RqRequirements.BookmarkDocumentID ");
        sqlBuffer.append("FROM ").append(schema).append("RqRequirements, ").append(schema).append(
            "RqPackageElements ");

        sqlBuffer.append(
            "WHERE RqRequirements.ID = RqPackageElements.RequirementID " +
            "AND RqPackageElements.PackageID = ").append(rpPackage.getKey());
        // DBMS codes 1 and 5 use the length function LEN; all other codes use LENGTH.
        if (dataPtr.getDBMSCode() == 1 || dataPtr.getDBMSCode() == 5) {
            sqlBuffer.append(" AND LEN(RqRequirements.LongTagNumber) = 10 ");
        } else {
            sqlBuffer.append(" AND LENGTH(RqRequirements.LongTagNumber) = 10 ");
        }

        return sqlBuffer.toString();
    }
    
    /*
     * Adds the cached requirements of the package, read from the database,
     * to the package and sets their documents.
     */
    public static void getContents(RpProject rpProject, RpPackage rpPackage, _Project reqProProject)
        throws RpException {
        try {
            Object dataServices =
                reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
                    .getInstance());
            _Data dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try {
            String sql = RpRequirementUtil.getRequirementSelectStatement(rpPackage, dataPtr);
            DbUtil.trace("reqpro: SQL query string is: " + sql);

            boolean skipSQLCheck = true;
            int[] recordCount = new int[1];

            reqsRecordSet =
                dataPtr.GetRecordset(sql, 0, 1, 0,
                    recordCount, skipSQLCheck);

            // getGetRows yields a column-major array, data[column][row], with the columns in
            // SELECT order. Index 0 is RqRequirements.ID and index 1 is BookmarkDocumentID.
            Object[][] data = (Object[][]) reqsRecordSet.getGetRows();


            int reqIdField = 0;
            int docIdField = 1;

            // The row count here is the recordCount[0] filled in by GetRecordset. It is not
            // re-derived from data[0].length as in the GetRecordset2 paths.
            for (int i = 0; i < recordCount[0]; i++) {
                Integer childKey = (Integer) data[reqIdField][i];

                // The requirement map must already hold every ID the query returns, because the
                // object found here is the one added to the package.
                RpRequirement childRpRequirement = (RpRequirement) rpProject.getRequirementMap().get(childKey);
                Integer docId = (Integer) data[docIdField][i];
                // A null BookmarkDocumentID, or an ID with no matching document in the project,
                // leaves the document unset. The requirement is still added to the package.
                if (docId != null) {
                    RpDocument document = RpProjectUtil.findDocument(rpProject, docId);
                    if (document != null) {
                        childRpRequirement.setDocument(document);
                    }
                }
                rpPackage.getRequirements().add(childRpRequirement);

            }
            } finally {
            if (fieldsPtr != null) {
                RJCBUtilities.release(fieldsPtr);
            }

            if (reqsRecordSet != null) {
                RJCBUtilities.release(reqsRecordSet);
            }

            if (dataServices != null) {
                RJCBUtilities.release(dataServices);
            }

            if (dataPtr != null) {
                RJCBUtilities.release(dataPtr);
            }
            }

        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * This method is used to execute a query against the DB to get the overflow
     * text of requirements and set it on the cached requirements.
     * 
     * The method expects a comma separated list of Requirement Ids to query.
     */
    private static void getOverflowText(String reqIds, RpProject rpProject, _Project reqProProject)
        throws RpException {
        try {
            Object dataServices =
                reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
                    .getInstance());
            _Data dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try {

            String schema = dataPtr.getSchema();
            if (schema == null) {
                schema = "";
            }

            StringBuffer sSQL = new StringBuffer();
            sSQL.append("SELECT RqOverflowText.OverflowID, RqOverflowText.OverflowText ");
            sSQL.append("FROM ").append(schema).append("RqOverflowText ");
            // reqIds is inserted as is, so it must be a non-empty comma-separated list of IDs, for
            // example '12,15,40'.
            sSQL.append("WHERE RqOverflowText.OverflowID IN " + "(").append(reqIds).append(")");

            DbUtil.trace("reqpro: SQL query string is: " + sSQL.toString());

            boolean skipSQLCheck = true;
            int[] recordCount = new int[1];

            reqsRecordSet =
                dataPtr.GetRecordset(sSQL.toString(), 0,
                    1, 0, recordCount, skipSQLCheck);
            RpRequirement rpRequirement = null;
            Integer[] reqIDField = {new Integer(0)};
            Integer[] textField = {new Integer(1)};

            // MoveFirst is called only when rows exist; with no rows, the EOF check ends the loop
            // at once.
            if (reqsRecordSet.RowCount() != 0)
                reqsRecordSet.MoveFirst();

            while (!reqsRecordSet.getEOF()) {
                fieldsPtr = reqsRecordSet.getFields();
                Integer reqId = (Integer) fieldsPtr.getItem(reqIDField).getValue();
                rpRequirement = (RpRequirement) rpProject.getRequirementMap().get(reqId);

                // The overflow text replaces any text already set. Each OverflowID must be present
                // in the requirement map.
                rpRequirement.setText((String) fieldsPtr.getItem(textField).getValue());
                
                reqsRecordSet.MoveNext();
            }

            } finally {
            if (fieldsPtr != null) {
                RJCBUtilities.release(fieldsPtr);
            }

            if (reqsRecordSet != null) {
                RJCBUtilities.release(reqsRecordSet);
            }

            if (dataServices != null) {
                RJCBUtilities.release(dataServices);
            }

            if (dataPtr != null) {
                RJCBUtilities.release(dataPtr);
            }
            }
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /*
     * Executes queries against the DB to get the AssociatedElementUri values
     * of the requirements.
     */
    private static void getURIs(Map reqTypeKeys, RpProject rpProject, _Project reqProProject)
        throws RpException {
        try {
            Object dataServices =
                reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
                    .getInstance());
            _Data dataPtr = new _DataProxy(dataServices);

            String schema = dataPtr.getSchema();

            if (schema == null) {
                schema = "";
            }

            // DBMS code 1 takes the per-type path, which queries each type's keys in chunks of 20.
            // Every other code builds one combined query from the type/field pairs read below.
            if (dataPtr.getDBMSCode() == 1) {
                //for this DBMS, execute the queries per Req Type
                for (Iterator iter = rpProject.getReqTypes().iterator(); iter.hasNext();) {
                    RpReqType rpReqType = (RpReqType) iter.next();
                    int attrKey =
                        RpReqTypeUtil.getAttrKey(rpReqType, "AssociatedElementUri");
                    // Types without an AssociatedElementUri attribute report -1 and are skipped.
                    if (attrKey != -1) {
                        int reqTypeKey = rpReqType.getKey();
                        List reqKeys =
                            (List) reqTypeKeys.get(new Integer(reqTypeKey));
                        // reqTypeKeys holds a list for every type of the project, filled by
                        // getAllRequirements. An empty list makes the callee return without
                        // querying.
                        getURIs(reqKeys, attrKey, rpProject, reqProProject);
                    }
                }
                return;
            }

            StringBuffer sSQL = new StringBuffer();
            sSQL.append("SELECT rtf.RequirementTypeId, rtf.UserDefinedFieldId ");
            sSQL.append("FROM ").append(schema).append("RqRequirementTypeFields rtf,").append(
                schema).append("RqUserDefinedFields udf, ").append(schema).append(
                "RqProjectRequirementTypes prt ");
            sSQL.append("WHERE udf.Label = 'AssociatedElementUri' ");
            sSQL.append("AND udf.Id = rtf.UserDefinedFieldId ");
            sSQL.append("AND prt.REQUIREMENTTYPEID = rtf.REQUIREMENTTYPEID ");
            sSQL.append("AND prt.ProjectID = ").append(rpProject.getID());

            DbUtil.trace("reqpro: SQL query string is: " + sSQL);

            boolean skipSQLCheck = true;
            int[] recordCount = new int[1];

            // The cursor argument of GetRecordset2 is 2 for DBMS code 5 and 3 for every other
            // code. getAllURIs and getAllRequirements make the same choice.
            int cursorParam;
            if (dataPtr.getDBMSCode() == 5) {
                cursorParam = 2;
            } else {
                cursorParam = 3;
            }

            _Recordset reqsRecordSet =
                dataPtr.GetRecordset2(sSQL.toString(), 0,
                    1, 0, recordCount, skipSQLCheck, cursorParam);
            Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

            // With GetRecordset2 the row count is taken from the returned array. data[0] is the
            // first column, so its length is the number of rows. If data is null, recordCount[0]
            // keeps whatever GetRecordset2 wrote.
            if (data != null) {
                recordCount[0] = data[0].length;
            }

            // Maps each requirement type ID to the ID of its AssociatedElementUri field. A type
            // returned twice keeps its last field ID.
            HashMap reqTypeKeyToURIAttrKeyMap = new HashMap();
            for (int i = 0; i < recordCount[0]; i++) {
                Integer reqTypeKey = (Integer) data[0][i];
                Integer uriAttrKey = (Integer) data[1][i];
                reqTypeKeyToURIAttrKeyMap.put(reqTypeKey, uriAttrKey);

            }
            getAllURIs(reqTypeKeyToURIAttrKeyMap, rpProject, reqProProject);
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /*
     * This method breaks the list of keys into chunks of 20 and queries each chunk
     */
    private static void getURIs(List reqKeys, int attrKey, RpProject rpProject, _Project reqProProject)
        throws RpException {

        // An empty list returns here, so no query with an empty IN list is built.
        if (reqKeys.size() == 0)
            return;

        // REQUIREMENT_TAG_MAX_LENGTH is also the chunk size of each IN list. Example with 45 keys:
        // mostCnt is 2, this loop queries keys 0-19 and 20-39, and the remainder loop below
        // queries keys 40-44.
        int mostCnt = reqKeys.size() / REQUIREMENT_TAG_MAX_LENGTH;
        String reqIds = "";
        int j=0;
        for (int i = 0; i < (mostCnt); i++) {
            for (j = (i * REQUIREMENT_TAG_MAX_LENGTH); j < ((i + 1) * REQUIREMENT_TAG_MAX_LENGTH); j++) {
                reqIds += reqKeys.get(j);
                // A comma goes between the keys of a chunk but not after its last key, so 20 keys
                // give 19 commas.
                if (j < ((i + 1) * REQUIREMENT_TAG_MAX_LENGTH) - 1) {
                    reqIds += ",";
                }

            }
            getURIs(reqIds, attrKey, rpProject, reqProProject);
            // Reset so the next chunk starts with no keys.
            reqIds = "";
        }
        //Now query up  the remaining keys
        for (j = mostCnt * REQUIREMENT_TAG_MAX_LENGTH; j < reqKeys.size(); j++) {
            reqIds += reqKeys.get(j);
            if (j < reqKeys.size() - 1) {
                reqIds += ",";
            }
        }
        // When the key count is an exact multiple of 20, for example 40, the remainder loop
        // appends nothing. reqIds is then still the literal it was reset to, so no further query
        // is made.
        if (reqIds != "") {
            //make the URI query to get the associated details.
            getURIs(reqIds, attrKey, rpProject, reqProProject);
        }
    }

    private static void getURIs(int reqTypeKey, List reqKeys, int attrKey, RpProject rpProject, _Project reqProProject)
        throws RpException {

        if (reqKeys.size() == 0)
            return;

        //create the string of requirement keys
        String reqIds = "";
        // All keys go into one IN list here, without the 20-key chunking of the other list
        // overload.
        for (int h = 0; h < reqKeys.size(); h++) {
            reqIds += reqKeys.get(h);
            if (h < reqKeys.size() - 1) {
                reqIds += ",";
            }
        }
        if (reqIds != "") {
            //make the URI query to get the associated details.
            getURIs(reqTypeKey, reqIds, attrKey, rpProject, reqProProject);
        }

    }

    /*
     * Executes queries against the DB to get the AssociatedElementUri values
     * of the given requirements.
     */
    private static void getURIs(String reqKeysString, int attrKey, RpProject rpProject, _Project reqProProject)
        throws RpException {

        try {
            Object dataServices =
                reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
                    .getInstance());
            _Data dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try {

            String schema = dataPtr.getSchema();
            if (schema == null) {
                schema = "";
            }

            StringBuffer sSQL = new StringBuffer();

            sSQL.append("SELECT RqUserDefinedFieldValues.FieldValue,  RqUserDefinedFieldValues.OverFlowInd, ");
            sSQL.append("RqUserDefinedFieldValues.RequirementID ");
            sSQL.append("FROM ").append(schema).append("RqUserDefinedFieldValues ");
            // reqKeysString goes into the IN list verbatim; the chunking overload passes at most
            // 20 IDs.
            sSQL.append("WHERE RqUserDefinedFieldValues.RequirementID IN " + "(").append(reqKeysString).append(")");
            sSQL.append(" AND RqUserDefinedFieldValues.FieldID = ").append(attrKey);

            DbUtil.trace("reqpro: SQL query string is: " + sSQL.toString());

            boolean skipSQLCheck = true;
            int[] recordCount = new int[1];

            reqsRecordSet =
                dataPtr.GetRecordset(sSQL.toString(), 0,
                    1, 0, recordCount, skipSQLCheck);
            Integer[] fieldValueField = {new Integer(0)};
            Integer[] overflowIndField = {new Integer(1)};
            Integer[] reqIdField = {new Integer(2)};
            boolean overflowInd = false;

            if (reqsRecordSet.RowCount() != 0)
                reqsRecordSet.MoveFirst();
            while (!reqsRecordSet.getEOF()) {
                fieldsPtr = reqsRecordSet.getFields();
                Integer reqKey = (Integer) fieldsPtr.getItem(reqIdField).getValue();
                RpRequirement rpRequirement = (RpRequirement) rpProject.getRequirementMap().get(reqKey);
                // Each overflowing value costs one extra query through getOverflowUri, using the
                // same attrKey for every row.
                overflowInd = DbUtil.dbValueToBool(fieldsPtr.getItem(overflowIndField).getValue());
                if (!overflowInd) {
                    rpRequirement.setAssociatedElementURL(DbUtil.dbValueToString(fieldsPtr.getItem(
                        fieldValueField).getValue()));
                } else {
                    rpRequirement.setAssociatedElementURL(getOverflowUri(reqKey, attrKey, reqProProject));
                }
                reqsRecordSet.MoveNext();
            }

            } finally {
            if (fieldsPtr != null) {
                RJCBUtilities.release(fieldsPtr);
            }

            if (reqsRecordSet != null) {
                RJCBUtilities.release(reqsRecordSet);
            }

            if (dataServices != null) {
                RJCBUtilities.release(dataServices);
            }

            if (dataPtr != null) {
                RJCBUtilities.release(dataPtr);
            }
            }
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /*
     * Executes queries against the DB to get the AssociatedElementUri values
     * of the requirements. This runs a single large query
     * for requirements of all param-specified ReqTypes
     */
    private static void getAllURIs(HashMap reqTypeKeyToUriAttrKeyMap, RpProject rpProject, _Project reqProProject)
        throws RpException {

    	// With no type/field pair, no WHERE clause would be written and the join would be
    	// unrestricted. An empty map therefore returns before any COM object is acquired.
    	if (reqTypeKeyToUriAttrKeyMap.isEmpty()) {
    		return;
    	}
    	
        try {
            Object dataServices =
                reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
                    .getInstance());
            _Data dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try {

            String schema = dataPtr.getSchema();
            if (schema == null) {
                schema = "";
            }

            StringBuffer sSQL = new StringBuffer();

            sSQL.append("SELECT RqUserDefinedFieldValues.FieldValue,  RqUserDefinedFieldValues.OverFlowInd, ");
            sSQL.append("RqUserDefinedFieldValues.RequirementID, RqUserDefinedFieldValues.FieldId ");
            sSQL.append("FROM ").append(schema).append("RqUserDefinedFieldValues, ").append(schema).append("RqRequirements ");

            // Each usable pair adds one parenthesised clause: the first after WHERE, the rest
            // after OR. Example with {5=12, 7=13}: WHERE (RequirementTypeID = 5 AND ... FieldID =
            // 12) OR (RequirementTypeID = 7 AND ... FieldID = 13). Clause order follows HashMap
            // iteration and is not fixed.
            Iterator reqTypeToUriAttrIterator = reqTypeKeyToUriAttrKeyMap.keySet().iterator();
            int i = 0;
            while(reqTypeToUriAttrIterator.hasNext())
            {
            	Integer reqTypeKey = (Integer)reqTypeToUriAttrIterator.next();
            	Integer uriAttrKey = (Integer)reqTypeKeyToUriAttrKeyMap.get(reqTypeKey);
            	
            	if (reqTypeKey != null && uriAttrKey != null) {
            		if (i == 0) {
            			sSQL.append("WHERE ");
            		} else {
            			sSQL.append("OR ");
            		}
                	sSQL.append(" (RqRequirements.RequirementTypeID = ").append(reqTypeKey.intValue());
                	sSQL.append(" AND RqUserDefinedFieldValues.RequirementID = RqRequirements.id");
                	sSQL.append(" AND RqUserDefinedFieldValues.FieldID = ").append(uriAttrKey.intValue()).append(") ");
            	}
            	i++;
            }
                        
            DbUtil.trace("reqpro: SQL query string is: " + sSQL.toString());

            boolean skipSQLCheck = true;
            int[] recordCount = new int[1];

            int cursorParam;
            if (dataPtr.getDBMSCode() == 5) {
                cursorParam = 2;
            } else {
                cursorParam = 3;
            }
            
        	TraceTime tt = new TraceTime(RpRequirementUtil.class + ".getAllURIs() - Search for requirements with URIs");
            tt.start();            

            reqsRecordSet =
                dataPtr.GetRecordset2(sSQL.toString(), 0,
                    1, 0, recordCount, skipSQLCheck, cursorParam);
            
            Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

            tt.stop();
            
            if (data != null) {
                recordCount[0] = data[0].length;
            }

            if (DataaccessPlugin.OPTION_PERFORMANCE.isEnabled()) {
                DataaccessPlugin.OPTION_PERFORMANCE.trace("URI query returned " + recordCount[0] + " records for all reqTypes");
            }
            
            int fieldValueField = 0;
            int overflowIndField = 1;
            int reqIdField = 2;
            int fieldIdField = 3;
            boolean overflowInd = false;
            // Columns are FieldValue, OverFlowInd, RequirementID and FieldId in SELECT order, and
            // data is indexed [column][row].
            for (i = 0; i < recordCount[0]; i++) {
                Integer reqKey = (Integer) data[reqIdField][i];
                
                if (reqKey.intValue() == 148) {
                	System.out.println(reqKey); 
                }
                
                boolean exists = rpProject.getRequirementMap().containsKey(reqKey);
                
                RpRequirement rpRequirement = (RpRequirement) rpProject.getRequirementMap().get(reqKey);
                // When OverFlowInd is set, the URI is read from RqOverflowValues instead of
                // FieldValue, at the cost of one extra query per such row.
                overflowInd = DbUtil.dbValueToBool(data[overflowIndField][i]);
                if (!overflowInd) {
                    rpRequirement.setAssociatedElementURL(DbUtil.dbValueToString(data[fieldValueField][i]));
                } else {
                    // Rows here span several attributes. The overflow lookup therefore takes the
                    // field ID from the row's FieldId column instead of a single attrKey.
                    rpRequirement.setAssociatedElementURL(getOverflowUri(reqKey, DbUtil.dbValueToInt(data[fieldIdField][i]), reqProProject));
                }
            }

            } finally {
            if (fieldsPtr != null) {
                RJCBUtilities.release(fieldsPtr);
            }

            if (reqsRecordSet != null) {
                RJCBUtilities.release(reqsRecordSet);
            }

            if (dataServices != null) {
                RJCBUtilities.release(dataServices);
            }

            if (dataPtr != null) {
                RJCBUtilities.release(dataPtr);
            }
            }
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }    
    
    /*
     * Executes queries against the DB to get the AssociatedElementUri values
     * of the requirements of the given ReqType.
     */
    private static void getURIs(int reqTypeKey, String reqKeysString, int attrKey, RpProject rpProject, _Project reqProProject)
        throws RpException {

        try {
            Object dataServices =
                reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
                    .getInstance());
            _Data dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try {

            String schema = dataPtr.getSchema();
            if (schema == null) {
                schema = "";
            }

            StringBuffer sSQL = new StringBuffer();

            sSQL.append("SELECT RqUserDefinedFieldValues.FieldValue,  RqUserDefinedFieldValues.OverFlowInd, ");
            sSQL.append("RqUserDefinedFieldValues.RequirementID ");
            sSQL.append("FROM ").append(schema).append("RqUserDefinedFieldValues, ").append(schema).append("RqRequirements ");
            sSQL.append("WHERE RqRequirements.RequirementTypeID = ").append(reqTypeKey);
            sSQL.append(" AND RqUserDefinedFieldValues.RequirementID = RqRequirements.id");
            sSQL.append(" AND RqUserDefinedFieldValues.FieldID = ").append(attrKey);

            DbUtil.trace("reqpro: SQL query string is: " + sSQL.toString());

            boolean skipSQLCheck = true;
            int[] recordCount = new int[1];

        	TraceTime tt = new TraceTime(RpRequirementUtil.class + ".getURIs() - Query Req Type " + reqTypeKey + " for requirements with URIs");
            tt.start();            

            reqsRecordSet =
                dataPtr.GetRecordset(sSQL.toString(), 0,
                    1, 0, recordCount, skipSQLCheck);

            tt.stop();
            
            // recordCount[0] here comes from GetRecordset, not from data[0].length.
            Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

            if (DataaccessPlugin.OPTION_PERFORMANCE.isEnabled()) {
                DataaccessPlugin.OPTION_PERFORMANCE.trace("URI query returned " + recordCount[0] + " records for reqtype " + reqTypeKey);
            }
            
            int fieldValueField = 0;
            int overflowIndField = 1;
            int reqIdField = 2;
            boolean overflowInd = false;
            for (int i = 0; i < recordCount[0]; i++) {
                Integer reqKey = (Integer) data[reqIdField][i];
                RpRequirement rpRequirement = (RpRequirement) rpProject.getRequirementMap().get(reqKey);
                overflowInd = DbUtil.dbValueToBool(data[overflowIndField][i]);
                if (!overflowInd) {
                    rpRequirement.setAssociatedElementURL(DbUtil.dbValueToString(data[fieldValueField][i]));
                } else {
                    rpRequirement.setAssociatedElementURL(getOverflowUri(reqKey, attrKey, reqProProject));
                }
            }

            } finally {
            if (fieldsPtr != null) {
                RJCBUtilities.release(fieldsPtr);
            }

            if (reqsRecordSet != null) {
                RJCBUtilities.release(reqsRecordSet);
            }

            if (dataServices != null) {
                RJCBUtilities.release(dataServices);
            }

            if (dataPtr != null) {
                RJCBUtilities.release(dataPtr);
            }
            }
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }
    /*
     * Executes query against the DB to get the UriValue of the specified 
     * requirement key for the specified attribute. 
     * @returns string representing the UnifiedElementUri/ UriValue for the requirement.
     * @throws RpException
     */
    private static String getOverflowUri(Integer reqKey, int attrKey, _Project reqProProject)
        throws RpException {

        try {
            // Stays empty when no overflow row exists.
            String result = new String();
            Object dataServices =
                reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
                    .getInstance());
            _Data dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            try {

            String schema = dataPtr.getSchema();
            if (schema == null) {
                schema = "";
            }

            StringBuffer sSQL =
                new StringBuffer("SELECT RqOverflowValues.OverflowFieldValue ");
            sSQL.append("FROM ").append(schema).append("RqOverflowValues ");
            sSQL.append("WHERE RqOverflowValues.OverflowRequirementID = ").append(reqKey);
            sSQL.append(" AND RqOverflowValues.OverflowFieldID = ").append(attrKey);

            DbUtil.trace("reqpro: SQL query string is: " + sSQL.toString());
            boolean skipSQLCheck = true;
            int[] recordCount = new int[1];
            reqsRecordSet =
                dataPtr.GetRecordset(sSQL.toString(), 0,
                    1, 0, recordCount, skipSQLCheck);
            Integer[] overflowFieldValueField = {new Integer(0)};

            // Only the first row is read.
            if (reqsRecordSet.RowCount() != 0) {
                reqsRecordSet.MoveFirst();
                fieldsPtr = reqsRecordSet.getFields();
                result = DbUtil.dbValueToString(fieldsPtr.getItem(overflowFieldValueField).getValue());
            }

            } finally {
            if (fieldsPtr != null) {
                RJCBUtilities.release(fieldsPtr);
            }

            if (reqsRecordSet != null) {
                RJCBUtilities.release(reqsRecordSet);
            }

            if (dataServices != null) {
                RJCBUtilities.release(dataServices);
            }

            if (dataPtr != null) {
                RJCBUtilities.release(dataPtr);
            }
            }

            return result;

        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    /*
     * Returns the RqRequirementType object given the Key.
     */
    private static RpReqType getReqType(RpProject rpProject, Integer reqTypeKey) {
        return RpProjectUtil.getReqTypeByKey(rpProject, reqTypeKey);
    }

    /**
     * Trace To/From this Requirement to the toobject with the key of
     * <tt>toRequirement</tt>
     * 
     * @param fromRequirement
     * @param toRequirement
     * 
     * @return the relationship key if the trace is successful, -1 if not a trace to be created
     */
    public static int setTraceability(RpRequirement fromRequirement, RpRequirement toRequirement)
        throws RpException {
        try {
            // The project is refreshed before the existing traces are checked.
            _Requirement reqProFromRequirement = getReqProObject(fromRequirement, 8, true);

            _Relationships reqProTracesToRels = reqProFromRequirement.getTracesTo();
            Integer toKey = new Integer(toRequirement.getKey());

            //if a trace to the given key exists do not do anything
            if (reqProTracesToRels.getItem(toKey, 4) != null) {
                // An existing trace to the same key returns -1 and changes nothing.
                return -1;
            }

            // Relationship revision logging is switched on for the project before the trace is
            // added, and it stays on afterwards.
            if (!reqProFromRequirement.getProject().getLogRelationshipRevisions()) {
                reqProFromRequirement.getProject().setLogRelationshipRevisions(true);
            }
            
        	TraceTime tt3 = new TraceTime(RpRequirementUtil.class + ".setTraceability() Save the reqpro proxy");
        	tt3.start();
        	
            _Relationship reqProRel =
                reqProTracesToRels.Add(
                    toKey,
                    1,
                    reqProFromRequirement.getProject(),
                    0, 
                    false);

            // The new relationship is persisted only by saving the from-requirement.
            reqProFromRequirement.Save();
            
            tt3.stop();
            
            return reqProRel.getSourceRelKey();
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * If there is a *to trace* relationship between this requriement and the
     * *to requrement*, return true, else false.
     * 
     * @param fromRequirement
     * @param toRequirement
     * @return
     * @throws RpException
     */
    public static boolean tracesTo(RpRequirement fromRequirement, RpRequirement toRequirement)
        throws RpException {
        try {
            _Requirement reqProRequirement = getReqProObject(fromRequirement, 8);
            _Relationship relationship = reqProRequirement.getTraceTo(new Integer(toRequirement.getKey()),
                4);
            if (relationship == null) {
                return false;
            } else {
                return true;
            }

        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * If there is a *from trace* relationship between this requriement and the
     * *from requrement*, return true, else false.
     * 
     * @param toRequirement
     * @param fromRequirement
     * @return
     * @throws RpException
     */
    public static boolean tracesFrom(RpRequirement toRequirement, RpRequirement fromRequirement)
        throws RpException {
        try {
            _Requirement reqProRequirement =
                getReqProObject(toRequirement, 8);
            _Relationship relationship = reqProRequirement.getTraceFrom(new Integer(fromRequirement.getKey()),
                3);
            if (relationship == null) {
                return false;
            } else {
                return true;
            }

        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get a list of requirements which the given requirement traces from. The list
     * will be populated with requirements.
     * No particular order for the requirements is guaranteed.
     * @param rpRequirement
     * @return list of requirements
     * @throws RpException 
     */
    public static List getTracesFrom(RpRequirement rpRequirement) throws RpException
    {
        return loadTraces(rpRequirement, true);
    }

    /**
     * Get a list of requirements which trace to the given requirement. The list
     * will be populated with requirements.
     * No particular order for the requirements is guaranteed.
     * @param rpRequirement
     * @return list of requirements
     */
    public static List getTracesTo(RpRequirement rpRequirement) throws RpException
    {
        return loadTraces(rpRequirement, false);
    }

    /**
	 * Collects the requirements at the other end of the from or to traces
	 * of the RpRequirement passed in.
	 * @param rpRequirement
	 * @param fromRequirement (true if we want to load the traces from the requirement)
	 * @return
	 */
	private static List loadTraces(RpRequirement rpRequirement, boolean fromRequirement) throws RpException {
		
		List traceRequirements = new ArrayList();
		List traces = null;
		
		if (fromRequirement) {
			traces = rpRequirement.getFromTraces();
        } else {
            traces = rpRequirement.getToTraces();
		}
        
        Iterator iter = traces.iterator();
        while(iter.hasNext())
        {
        	RpRelationship rpRel = (RpRelationship)iter.next();
        	// fromRequirement decides both which list is read and which end of each relationship
        	// is collected. Relationships whose end on that side is null are skipped. Only the
        	// cached model is read; ReqPro is not queried.
        	if (fromRequirement) {
        		if (rpRel.getFromRequirement() != null) {
        			traceRequirements.add(rpRel.getFromRequirement());        			
        		}
        		
        	} else {
        		if (rpRel.getToRequirement() != null) {
        			traceRequirements.add(rpRel.getToRequirement());        			
        		}
        	}
        }
        
		return traceRequirements;
	}
	
    /**
     * If there is a *to trace* relationship between this requriement and a requrement, 
     * return true, else false.
     * @param rpRequirement
     * @return
     */
    public static boolean hasToTraces(RpRequirement rpRequirement)
    {
		// Reads only the cached relationships of the model.
		return !rpRequirement.getToTraces().isEmpty();
    }

    /**
     * If there is a *from trace* relationship between this requriement and a requrement, 
     * return true, else false.
     * @param rpRequirement
     * @return
     */
    public static boolean hasFromTraces(RpRequirement rpRequirement)
    {
		return !rpRequirement.getFromTraces().isEmpty();
    }
    
    /*
     * Loads all requirements of the project from the DB, including their
     * overflow text and uris, and removes the cached requirements that no
     * longer exist.
     */
    public static void getAllRequirements(RpProject rpProject, _Project reqProProject) throws RpException {
        try {
            Object dataServices =
                reqProProject.getDataServices(reqProProject.getApplication().getServerInformation()
                    .getInstance());
            _Data dataPtr = new _DataProxy(dataServices);
            _Recordset reqsRecordSet = null;
            _Fields fieldsPtr = null;
            TraceTime tt;
            Map reqTypeKeys;
            List reqsWithTextOverflow;
            try {

            String schema = dataPtr.getSchema();
            if (schema == null) {
                schema = "";
            }
            
            StringBuffer sSQL = new StringBuffer();
            sSQL.append("SELECT r.ID, r.RequirementName, r.RequirementTypeID, ");
            sSQL.append("r.RequirementPrefix, r.RequirementText, r.BookmarkDocumentID, r.OverflowInd ");
            sSQL.append("FROM ").append(schema).append("RqRequirements r,").append(schema).append("RqProjectRequirements pr ");
            sSQL.append("WHERE r.ID = pr.RequirementID ");
            sSQL.append("AND pr.ProjectID = ").append(rpProject.getID());
            
            DbUtil.trace("reqpro: SQL query string is: " + sSQL);

            boolean skipSQLCheck = true;
            int[] recordCount = new int[1];

            int cursorParam;
            if (dataPtr.getDBMSCode() == 5) {
                cursorParam = 2;
            } else {
                cursorParam = 3;
            }
            
        	tt = new TraceTime(RpRequirementUtil.class + ".getAllRequirements() - Running SQL query to retrieve all requirements");
            tt.start();            

            reqsRecordSet =
                dataPtr.GetRecordset2(sSQL.toString(), 0,
                    1, 0, recordCount, skipSQLCheck, cursorParam);
            Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

            if (data != null) {
                recordCount[0] = data[0].length;
            }

            tt.stop();
            
            if (DataaccessPlugin.OPTION_PERFORMANCE.isEnabled()) {
                DataaccessPlugin.OPTION_PERFORMANCE.trace(RpRequirementUtil.class + ".getAllRequirements() returned " + recordCount[0] + " records for all reqTypes");
            }
            


            // Create a Map of all ReqTypes. This is used to build a list of all the reqs for
        	// a given req type. This List is then used when we use SQL to query for the
        	// req URIs.
            reqTypeKeys = initReqTypeKeysMap(rpProject);
            
            // Collects the IDs whose OverflowInd is set. Their text is filled in later by
            // getOverflowText instead of from RequirementText.
            reqsWithTextOverflow = new ArrayList();
            int reqIdField = 0;
            int reqNameField = 1;
            int reqTypeIdField = 2;
            int reqPrefixField = 3;
            int reqTextField = 4;
            int reqDocIdField = 5;
            int overflowIndField = 6;

        	tt = new TraceTime(RpRequirementUtil.class + ".getAllRequirements() - Processing retrieved requirements from SQL statement");
            tt.start();            

            // Columns follow the SELECT order: ID, RequirementName, RequirementTypeID,
            // RequirementPrefix, RequirementText, BookmarkDocumentID, OverflowInd. data is indexed
            // [column][row].
            for (int i = 0; i < recordCount[0]; i++) {
                fieldsPtr = reqsRecordSet.getFields();

                Integer childKey = (Integer) data[reqIdField][i];

                RpRequirement rpRequirement = null;
                boolean isInCache = false;

                if (rpProject.getRequirementMap().containsKey(childKey)) {
                    rpRequirement = (RpRequirement) rpProject.getRequirementMap().get(childKey);
                    isInCache = true;
                } else {
                    rpRequirement = ApiFactoryImpl.eINSTANCE.createRpRequirement();    
                }

                // Marks the requirement as seen in this load. After all rows are read, the sweep
                // below treats any cached requirement not marked 1 as deleted from the project.
                // Every returned row must therefore pass through here before that sweep.
                rpRequirement.setChecked(1);
                rpRequirement.setKey(childKey);
                
                // A null name is stored as an empty name, and a null text below likewise.
                String name = (String) data[reqNameField][i];
                if (name == null) {
                	name = "";
                }
                rpRequirement.setName(name);
                rpRequirement.setTag((String) data[reqPrefixField][i]);
                
                // DBMS code 3 reads the overflow flag as an integer equal to 1; all other codes go
                // through dbValueToBool.
                if (dataPtr.getDBMSCode() == 3) {
	                //If the requirement text overflows,
	                //it is read later with a separate sql query
	                if (DbUtil.dbValueToInt(data[overflowIndField][i]) == 1) {
	                	reqsWithTextOverflow.add(childKey);
	                } else {
	                	String text = (String) data[reqTextField][i];
	                	if (text == null) {
	                		text = "";
	                	}
	                	rpRequirement.setText(text);
	                }            	
                } else {
                    //If the requirement text overflows,
                    //it is read later with a separate sql query
                    if (DbUtil.dbValueToBool(data[overflowIndField][i])) {
                        reqsWithTextOverflow.add(childKey);
                    } else {
                    	String text = (String) data[reqTextField][i];
                    	if (text == null) {
                    		text = "";
                    	}
                        rpRequirement.setText(text);
                    }
                }
                
                // A non-zero BookmarkDocumentID marks the requirement as document-based.
                rpRequirement.setDocBased(DbUtil.dbValueToInt(data[reqDocIdField][i]) != 0);
                Integer reqTypeKey = (Integer)data[reqTypeIdField][i];
                RpReqType rpReqType = getReqType(rpProject, reqTypeKey);
                rpRequirement.setReqType(rpReqType);
                // A cached requirement is updated in place, so references held elsewhere see the
                // new values.
                if (!isInCache) {
                	rpProject.getRequirementMap().put(childKey, rpRequirement);
                }
                // The row's type ID must be a key of reqTypeKeys, which holds only the project's
                // types. The next line adds the ID to that type's list.
                rpRequirement.setProject(rpProject);

                //Map requirementType keys to the its requirements
                ((List)reqTypeKeys.get(reqTypeKey)).add(childKey);
            }

            tt.stop();
            
            } finally {
            if (fieldsPtr != null) {
                RJCBUtilities.release(fieldsPtr);
            }

            if (reqsRecordSet != null) {
                RJCBUtilities.release(reqsRecordSet);
            }

            if (dataServices != null) {
                RJCBUtilities.release(dataServices);
            }

            if (dataPtr != null) {
                RJCBUtilities.release(dataPtr);
            }
            }

        	// Wraps getOverflowText so DbUtil.doSplitQuery can pass it comma-separated key
        	// strings.
        	DbUtil.ISplitQuery splitQuery = new DbUtil.ISplitQuery()
        	{
				public void doQuery(String reqKeys) throws RpException 
				{
					getOverflowText(reqKeys, rpProject, reqProProject);			
				}
            };
            
            /*
             * First execute the sql query to get the overflow text for requirements 
             * from ReqPro. Then execute the query to get the associated element
             * URI values for requirements in ReqPro.
             * 
             */
            DbUtil.doSplitQuery(reqsWithTextOverflow, splitQuery);
            
            tt = new TraceTime("Executing method 'getURIs' to set all requirement uris");
            tt.start();            
            // reqTypeKeys must already hold each loaded requirement under its type, because the
            // DBMS code 1 path queries by those lists.
            getURIs(reqTypeKeys, rpProject, reqProProject);
            tt.stop();
            // delete any old unused requirements.
            ArrayList deletedRequirementKeys = new ArrayList();
            
            // Sweep of the check marks set while reading the rows. Unmarked requirements are
            // detached from their package or parent requirement, and their keys are queued for
            // removal. Marked ones are reset to 0, so the next load starts with every mark
            // cleared. The map itself is not changed inside this loop; its iteration over values
            // stays undisturbed, and removal happens in the loop after it.
            for (Iterator iter = rpProject.getRequirementMap().values().iterator(); iter.hasNext();) {
            	RpRequirement rpRequirement = (RpRequirement) iter.next();
                if (rpRequirement.getChecked() != 1) {
                    deletedRequirementKeys.add(new Integer(rpRequirement.getKey()));

                    //remove any instances from the parent
                    if (rpRequirement.getPackage() != null) {
                        RpPackage rpParentPackage = rpRequirement.getPackage();
                        rpParentPackage.getRequirements().remove(rpRequirement);
                    } else {
                        // A requirement with no package is taken to belong to a parent
                        // requirement, and that parent must then be non-null.
                        RpRequirement rpParentRequirement = rpRequirement.getParent();
                        rpParentRequirement.getRequirements().remove(rpRequirement);
                    }

                } else {
                    rpRequirement.setChecked(0);
                }
            }

            //remove any keys which were removed from the ReqPro project
            for (Iterator iter = deletedRequirementKeys.iterator(); iter.hasNext();) {
                // Keys leave the map only after the sweep has finished, once every deleted key is
                // known.
                rpProject.getRequirementMap().removeKey(iter.next());
            }
            
        } catch (ComException ce) {
            throw RpExceptionFactory.getInstance().createRpException(ce);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

	/*
	 * Job used to extract the data of one requirement record from the DB
	 * Should execute on UI thread
	 */
	public static class ReqUIJob extends UIJob
	{
		/**
		 * Fields of the current record. setFieldPointer replaces them for the next record, so one
		 * job can be reused.
		 */
		protected _Fields fieldsPtr = null;
		protected List reqsWithTextOverflow = null;
		Map reqTypeKeys = null;
    	RpProject rpProject = null;
		
		public ReqUIJob()
		{
			super("Req Processing"); //$NON-NLS-1$
		}

		public ReqUIJob(_Fields field, List reqsList, Map reqTypeKeysMap, RpProject project)
		{
			super("Req Processing"); //$NON-NLS-1$
			this.fieldsPtr = field;
			this.reqsWithTextOverflow = reqsList;
			this.reqTypeKeys = reqTypeKeysMap;
			this.rpProject = project;
		}

		/* (non-Javadoc)
         * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
         */
        public IStatus runInUIThread(IProgressMonitor monitor) 
        {
        	// Any exception while reading the record is swallowed; null is returned on both paths.
        	try 
        	{
		        // Field indices follow the SELECT order used by getAllRequirements.
		        Integer[] reqIdField = {new Integer(0)};
	            Integer[] reqNameField = {new Integer(1)};
	            Integer[] reqTypeIdField = {new Integer(2)};
	            Integer[] reqPrefixField = {new Integer(3)};
	            Integer[] reqTextField = {new Integer(4)};
	            Integer[] reqDocIdField = {new Integer(5)};
	            Integer[] overflowIndField = {new Integer(6)};
	            Integer childKey = (Integer) fieldsPtr.getItem(reqIdField).getValue();
	
	            RpRequirement rpRequirement = null;
	            
	            if (rpProject.getRequirementMap().containsKey(childKey)) {
	                rpRequirement = (RpRequirement) rpProject.getRequirementMap().get(childKey);
	            } else {
	                rpRequirement = ApiFactoryImpl.eINSTANCE.createRpRequirement();    
	            }
	
	            // Sets the same check mark that the getAllRequirements sweep tests.
	            rpRequirement.setChecked(1);
	            rpRequirement.setKey(childKey);
	            String name = (String) fieldsPtr.getItem(reqNameField).getValue();
	            if (name == null) {
	            	name = "";
	            }
	            rpRequirement.setName(name);
	            rpRequirement.setTag((String) fieldsPtr.getItem(reqPrefixField).getValue());
	            
	            //If the requirement text overflows,
	            //remember it so that it can be read with a separate sql query
	            if (DbUtil.dbValueToBool(fieldsPtr.getItem(overflowIndField).getValue())) {
	                 // reqsWithTextOverflow is shared with whoever created the job and must be
	                 // non-null.
	                 reqsWithTextOverflow.add(childKey);
	            } else {
	            	rpRequirement.setText(DbUtil.dbValueToString(fieldsPtr.getItem(reqTextField).getValue()));
	            }
	            rpRequirement.setDocBased(DbUtil.dbValueToInt(fieldsPtr.getItem(reqDocIdField).getValue()) != 0);
	            Integer reqTypeKey = (Integer)fieldsPtr.getItem(reqTypeIdField).getValue();
	            RpReqType rpReqType = getReqType(rpProject, reqTypeKey);
	            rpRequirement.setReqType(rpReqType);
	            if (!rpProject.getRequirementMap().containsKey(childKey)) {
	            	rpProject.getRequirementMap().put(childKey, rpRequirement);
	            }
	            rpRequirement.setProject(rpProject);
	
	            //Map requirementType keys to the its requirements
	            ((List)reqTypeKeys.get(reqTypeKey)).add(childKey);
	            return null;    	
        	}
        	catch(Exception e)
        	{
        		//protect this long running operation
        		return null;
        	}
        }
        
        public void setFieldPointer(_Fields field, List reqsList, Map reqTypeKeysMap)
        {
			this.fieldsPtr = field;
			this.reqsWithTextOverflow = reqsList;
			this.reqTypeKeys = reqTypeKeysMap;
        }
	}
	
	/*
	 * Private helper to create a new synchronized map filled with the ReqType Keys
	 */
	private static Map initReqTypeKeysMap(RpProject rpProject)
	{
		// The map is synchronized, but the ArrayLists stored in it are not. Adding to one list
		// from two threads still needs outside locking.
		Map reqTypeMap = Collections.synchronizedMap(new HashMap());
		for (Iterator iter = rpProject.getReqTypes().iterator(); iter.hasNext();) {
			RpReqType rpReqType = (RpReqType) iter.next();
			// Every project type gets an empty list up front, so lookups by a project type key
			// never return null.
			Integer reqTypeKey = new Integer(rpReqType.getKey());
			List reqKeys = new ArrayList(); 
			reqTypeMap.put(reqTypeKey, reqKeys);
        }
		return reqTypeMap;
	}

	/*
	 * Indicates if it is a valid Requirement Type tag
	 */
	public static boolean isValidRequirementTypeTag(String typeTag)
	{
		//the length of the tag should be at most 20 chars.
		if(typeTag.length() > REQUIREMENT_TAG_MAX_LENGTH)
			return false;
		
		// An empty tag passes, since the loop below has nothing to reject; a null tag throws.
		char[] chars = new char[typeTag.length()];
		typeTag.getChars(0, typeTag.length(), chars, 0);
		
		//the tag should have only alphabhets.
		for(int i = 0; i < chars.length; i++)
		{
			// Character.isLetter accepts letters of any script, not only A-Z. Digits, spaces and
			// punctuation fail.
			if(!Character.isLetter(chars[i]))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Select the given requirement in the ReqPro UI.
	 * 
	 * @param rpRequirement the requirement
	 * @exception RpException
	 *                if an error occurs
	 */
	public static void selectInReqPro(RpRequirement rpRequirement) throws RpException {
		try {
			IReqProGUIAppWrapper wrapper = new ReqProGUIAppWrapper();
			RpProject rpProject = rpRequirement.getProject();
			// If the project cannot be opened in the ReqPro UI, the method returns without
			// selecting anything.
			boolean retval = RpProjectUtil.openProjectInReqProUI(wrapper, rpProject);
			if (retval) {
				retval = wrapper.SelectExplorerKey(8, rpRequirement.getKey());
				if (!retval) {
					throw RpExceptionFactory.getInstance().createRpException(
							ReqProDataAccessMessages.Navigate_ReqProUISelectExplorerKeyFailed);
				}
				wrapper.ShowToolPalette();
			}
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Select the given requirement in its document in Word.
	 * 
	 * @param rpRequirement the requirement
	 * @exception RpException
	 *                if an error occurs
	 */
	public static void selectInWord(RpRequirement rpRequirement) throws RpException {
		try {
			IReqProGUIAppWrapper wrapper = new ReqProGUIAppWrapper();
			RpProject rpProject = rpRequirement.getProject();
			RpRequirement requirementToSelect = rpRequirement;
			boolean retval = RpProjectUtil.openProjectInReqProUI(wrapper, rpProject);
			if (retval) {
				_Requirement reqProRequirement = getReqProObject(requirementToSelect);
				_Document reqProDoc = reqProRequirement.getDocument();
				// A requirement without a document does nothing and raises no error.
				if (reqProDoc != null) {
					retval = RpDocumentUtil.openDocumentInReqProUI(wrapper, reqProDoc);
					if (retval) {
						// PositionDocument takes its arguments as one-element arrays, and the
						// callback is read back from oCallback[0] afterwards.
						Object[] oCallback = {RpCallbackFactory.getRpCallback()};
						Object[] oDoc = {reqProDoc};
						retval = wrapper.PositionDocument(oDoc, reqProRequirement.getBookmark(),
								1, oCallback);
						if (retval) {
							_Callback callback = RpCallbackFactory.to_Callback(oCallback[0]);
							// Pumps SWT events until the callback reports done. This must run on
							// the UI thread, because Display.getCurrent() is null elsewhere.
							while (!callback.IsDone()) {
								RpProjectUtil.checkIfReqProUIRunning(wrapper);
								Display.getCurrent().readAndDispatch();
							}
							wrapper.ShowWord();
						} else {
							throw RpExceptionFactory
									.getInstance()
									.createRpException(
											ReqProDataAccessMessages
													.bind(
															ReqProDataAccessMessages.Navigate_ReqProUIPositionDocumentFailed,
															reqProDoc.getName()));
						}

					}

				}
			}

		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * @param rpRequirement
	 * @param rpNewParentPackage
	 * @param rpOldParentPackage
	 * @throws RpException 
	 */
	public static void moveRequirement(RpRequirement rpRequirement,
			RpPackage rpNewParentPackage, RpPackage rpOldParentPackage) throws RpException 
	{
        // Packages are compared by identity; the same instance means there is nothing to move.
        if(rpNewParentPackage == rpOldParentPackage)
            return;
        
        _iPackage reqProNewParentPackage = RpPackageUtil.getReqProObject(rpNewParentPackage);
        
        try 
        {
			// Only ReqPro is changed here; the caller updates the package lists.
			reqProNewParentPackage.AddElement(
				new Integer(rpRequirement.getKey()), 
				1, 
				8);
        
		} catch (ComException ce) {
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}       
	
	/**
	 * @param proxyPackage
	 * @param proxyRequirement
	 * @param path
	 * @throws RpException 
	 */
	public static void organizeProxy(RpPackage proxyPackage, RpRequirement proxyRequirement, String[] path) throws RpException 
	{
		RpPackage rpOldParentPackage = proxyRequirement.getPackage();
		RpPackage rpNewParentPackage = getProxyParent(proxyPackage, path);
		
		if(rpOldParentPackage != rpNewParentPackage)
		{
			// ReqPro is updated first. If moveRequirement throws, the package lists below are left
			// as they were.
			moveRequirement(proxyRequirement, rpNewParentPackage, rpOldParentPackage);
			
			rpOldParentPackage.getRequirements().remove(proxyRequirement);
			rpNewParentPackage.getRequirements().add(proxyRequirement);
		}
		
	}
	
	/*
	 * Private helper returns a new Rp Package or loads it from the 
	 * project. 
	 * @param parent
	 * @param name
	 * @return
	 * @throws RpException 
	 */
	private static RpPackage getPackage(RpPackage parent, String name) throws RpException
	{
		// Lookup and creation both use the normalized name, so two names that normalize alike
		// resolve to one package.
		String normalName = RpPackageUtil.normalizeName(name);
		RpPackage rpPackage = RpPackageUtil.getExistingPackage(parent, normalName);
		if(rpPackage == null)
		{
			rpPackage = RpPackageUtil.createPackage(parent,normalName);
			parent.getPackages().add(rpPackage);
		}
		
		return rpPackage;
	}
	
	/**
	 * 
	 * @param parent
	 * @param path
	 * @return
	 * @throws RpException
	 */
	public static RpPackage getProxyParent(RpPackage parent, String[] path) throws RpException
	{		
		for(int i = 0; i < path.length; i++)
		{
			String token = path[i];
			// Null and empty segments are skipped, so {"A", "", "B"} resolves to parent/A/B.
			if(token == null || token.length() == 0)
				continue;
			
			// Missing packages are created and added to their parent's list, so this call can
			// change the model.
			parent = getPackage(parent, token);
		}
		
		return parent;
	}        

	/*
	 * Return the requirements sorted in ascending order via the 
	 * requirement type and requirement long tag.
	 */
	public static final RpRequirement[] sortRequirements(RpRequirement[] requirements)
	{
		// Sorts the given array in place and returns that same array.
		Arrays.sort(requirements, new Comparator() 
		{
    		public int compare(Object arg0, Object arg1) 
    		{
          		RpRequirement req0 = (RpRequirement)arg0; 
          		RpRequirement req1 = (RpRequirement)arg1;
          		
          		RpReqType reqType0 = req0.getReqType();
          		RpReqType reqType1 = req1.getReqType();
          		// Requirements are ordered by the prefix text of their type first. Tag numbers are
          		// compared only when the prefixes are equal.
          		int comparePrefix = reqType0.getReqPrefix().compareTo(reqType1.getReqPrefix());
          			
          		if(comparePrefix != 0)
          			return comparePrefix;
          		
          		String tag0 = getNumericPartOfTag(req0); 
          		String tag1 = getNumericPartOfTag(req1); 
          			
          		return compareSequencedNumbers(tag0,tag1); 
          	}
        });
		return requirements;
	}
	
	/*
	 * Each number is stored in the tag as segment
	 * separated by a "." 
	 * e.g 1.2.3.4.5.6
	 * 
	 * Return values are either 1 (greater), -1 (less than) 
	 * or 0 (same)
	 */
	public static final int compareSequencedNumbers(String num0, String num1)
	{
		
		// Walks both numbers one '.'-separated segment at a time. Example: '1.2.3' against
		// '1.2.10' strips '1.' and '2.' while the segments match, then compares 3 with 10 as
		// integers and returns -1.
		while(true)
		{
			// Both leading segments are parsed before the last-segment test. A non-numeric segment
			// therefore throws NumberFormatException even when the result would come from text
			// comparison.
			boolean isLastSeg0 = isLastSegment(num0);
			boolean isLastSeg1 = isLastSegment(num1);
		
			//compare the numbers segment by segment
			int currInt0 = getCurrentDigit(num0);
			int currInt1 =  getCurrentDigit(num1);
		
			//we have reached the end of the tag or only one number was left 
			if(isLastSeg0 || isLastSeg1)
			{
				if(isLastSeg0 && isLastSeg1)
				{
					if(currInt0 == currInt1)
						return 0;
					if(currInt0<currInt1)			
						return -1;
					else
						return 1;
				}
				else
				{
					// Only one side is on its last segment, so the remaining strings are compared
					// as text. The result is String.compareTo's value, not only -1 or 1: '2'
					// against '2.1' gives -2.
					return num0.compareTo(num1);
				}
				
			}
			else if(currInt0 == currInt1)
			{
				// Drops the matching leading segment from both sides, for example '4.7.1' becomes
				// '7.1'.
				num0 = num0.substring(num0.indexOf('.')+ 1);
				num1 = num1.substring(num1.indexOf('.')+ 1);
			}
			
			else if(currInt0<currInt1)			
				return -1;
			else
				return 1;
		}	
	}
	
	/*
	 * Returns the value of the first segment of the number.
	 */
	final static int getCurrentDigit(String string)
	{
		// The segment is parsed with new Integer, so an empty segment (as in '1..2') or any
		// non-digit raises NumberFormatException.
		int index = string.indexOf('.');
		
		if (index == -1)
			return new Integer(string).intValue();

		String temp = string.substring(0,index); 
		return new Integer(temp).intValue();
	}

	/*
	 * Returns true if the number has no further "." separated segment.
	 */
	static boolean isLastSegment(String number)
	{
		if (number.indexOf('.') == -1)
		{
			return true;
		}
		return false;
	}
	
	/*
	 * Return the numeric part of the tag in the requirement.
	 */
	final static String getNumericPartOfTag(RpRequirement requirement)
	{
		String tag = requirement.getTag();
		String typePart = requirement.getReqType().getReqPrefix();
		
		// Example: tag 'SR12.3' with prefix 'SR' gives '12.3'. A tag that does not start with the
		// prefix is returned whole and then parsed as a number by the comparator.
		if(!tag.startsWith(typePart))
			return tag;
		
		return tag.substring(typePart.length());
	}
}
