/*
 * Supplies a portlet-creation data model: default values, the extra property names it adds,
 * enablement rules between dependent options, and the files to generate. getPortletResourceEntries
 * reads settings from the nested creation model, picks the chosen markup types and modes, and
 * returns one entry per JSP or Java source, each pairing a content template with a target path.
 * propertySet and isPropertyEnabled keep FORM_SAMPLE tied to REQ_HANDLER and PREF_VAL tied to
 * PREF_HANDLER.
 */
package com.ibm.etools.portlet.wizard.internal.basic;

import com.ibm.etools.portlet.wizard.ibm.internal.templates.DefaultWMLJSPTemplate;
import com.ibm.etools.portlet.wizard.internal.NamingConventions;
import com.ibm.etools.portlet.wizard.internal.PortletCreationResourceEntry;
import com.ibm.etools.portlet.wizard.internal.PortletDataModelUtil;
import com.ibm.etools.portlet.wizard.internal.basic.templates.BasicPortletClassTemplate;
import com.ibm.etools.portlet.wizard.internal.basic.templates.BasicPortletConfigJSPTemplate;
import com.ibm.etools.portlet.wizard.internal.basic.templates.BasicPortletEditDefaultsJSPTemplate;
import com.ibm.etools.portlet.wizard.internal.basic.templates.BasicPortletEditJSPTemplate;
import com.ibm.etools.portlet.wizard.internal.basic.templates.BasicPortletHelpJSPTemplate;
import com.ibm.etools.portlet.wizard.internal.basic.templates.BasicPortletPrefValidatorClassTemplate;
import com.ibm.etools.portlet.wizard.internal.basic.templates.BasicPortletSessionBeanClassTemplate;
import com.ibm.etools.portlet.wizard.internal.basic.templates.BasicPortletViewJSPTemplate;
import com.ibm.etools.portlet.wizard.internal.ext.PortletTypeExtensionDataModelProvider;
import com.ibm.etools.portlet.wizard.internal.newportlet.CommonPortletModeSupport;
import com.ibm.etools.portlet.wizard.internal.util.PortletNameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class BasicPortletCreationDataModelProvider extends PortletTypeExtensionDataModelProvider implements IBasicJSRPortletCreationDataModelProperties{

	public IDataModelOperation getDefaultOperation() {		
		return new  BasicPortletCreationDataModelOperation(model);		
	}
	
	/**
	 * return the resources to be created
	 * @return the resource entries for the portlet's JSPs and classes
	 */
	protected PortletCreationResourceEntry[] getPortletResourceEntries() {
			
		// Takes the first nesting model, then that model's first nesting model; each level must
		// have at least one, or indexing element 0 throws, and the set's iteration order decides
		// which counts as first.
		IDataModel portletAPIDataModel = (IDataModel) model.getNestingModels().toArray()[0];
		IDataModel portletCreationDataModel = (IDataModel) portletAPIDataModel.getNestingModels().toArray()[0];
	
		// className is the prefix used to name JSPs; fullclassName is the dotted class name used
		// for the validator and session bean names.
		String className = portletCreationDataModel.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSPFX");		
		String fullclassName = portletCreationDataModel.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSNAME");
		
		// Device copies are wanted if any of the three flags is set or the other-devices list,
		// read from this provider's own model rather than the nested one, holds at least one
		// entry.
		boolean isSmartPhone = portletCreationDataModel.getBooleanProperty("IPortletCreationDataModelProperties.BLACKBERRY")
			|| portletCreationDataModel.getBooleanProperty("IPortletCreationDataModelProperties.IPHONE")
			|| portletCreationDataModel.getBooleanProperty("IPortletCreationDataModelProperties.ANDROID")
			|| ((String[])PortletDataModelUtil.getProperty(getDataModel(), "IPortletCreationDataModelProperties.OTHERS_SUPPORT_LIST")).length > 0;
		
		
		// Entries are appended in a fixed order: HTML view, portlet class, validator, session
		// bean, edit, help, config, edit-defaults, then WML view, each device copy right after its
		// page; 2 is only the initial capacity.
		List ret = new ArrayList(2); 
		String portletName = portletCreationDataModel.getStringProperty("IPortletAPIExtensionDataModelProperties.PORTLET_NAME");
		// The name is normalized before it becomes a folder; with a normalized name of MyPortlet,
		// the view JSP goes under /_MyPortlet/jsp/html/ with the view name and .jsp appended.
		portletName = PortletNameUtil.getValidPortletIdentifier(portletName);
		CommonPortletModeSupport modeSupport = (CommonPortletModeSupport)portletCreationDataModel.getProperty("IPortletAPIExtensionDataModelProperties.MODES");
												
		String [] markups = modeSupport.getSupportedMarkupTypes();
		List markupList = Arrays.asList(markups);
		// Only text/html and text/vnd.wap.wml produce entries; other markup types are ignored, and
		// with neither present the returned array is empty.
		if(markupList.contains("text/html")) {
			
			
			// JSP entries are built with false and Java source entries with true throughout this
			// method.
			PortletCreationResourceEntry one = new PortletCreationResourceEntry(false); 
			PortletCreationResourceEntry smartPhoneJSP = new PortletCreationResourceEntry(false);
			// Only the HTML and WML view JSPs are set to reveal on finish; the device copy is set
			// false.
			one.setRevealOnFinish(true);
			one.setSourceContentTemplate(new BasicPortletViewJSPTemplate());
			one.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getViewJSPName(className) + ".jsp");
			ret.add(one);
			
			if(isSmartPhone){
				smartPhoneJSP.setRevealOnFinish(false);
				smartPhoneJSP.setSourceContentTemplate(new BasicPortletViewJSPTemplate());
				smartPhoneJSP.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getViewJSPName(className) + "_Devices" + ".jsp");
				ret.add(smartPhoneJSP);
			}
			
			if (PortletDataModelUtil.getBooleanProperty(model, "IPortletTypeExtensionDataModelProperties.GENERATECUST"))
			{		
				String fullClassName = portletCreationDataModel.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSNAME");
				// For a class name a.b.MyPortlet this gives the source path a/b/MyPortlet.java.
				String fullClassPath= fullClassName.replace('.', '/');
							
				one = new PortletCreationResourceEntry(true);
				one.setSourceContentTemplate(new BasicPortletClassTemplate());
				one.setTargetFilePath(fullClassPath + ".java");			
				ret.add(one);
			}
			
			// add preference validator class if necessary 
			boolean validatePref = portletCreationDataModel.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.PREF_VAL");
			// The validator path is computed whether or not a validator is requested, but only
			// used inside the branch below.
			String validatorClassName = BasicPortletNamingConventions.getPreferenceValidatorClassName(fullclassName);			
			String fullValidatorClassPath = validatorClassName.replace('.', '/');
			if(validatePref){
				one = new PortletCreationResourceEntry(true);
				one.setSourceContentTemplate(new BasicPortletPrefValidatorClassTemplate());
				one.setTargetFilePath(fullValidatorClassPath + ".java");
				ret.add(one);
			}		
			
			
			//add session bean for edit or view mode if necessary
			boolean handleAction = portletCreationDataModel.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER");	
			boolean handlePref = portletCreationDataModel.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER");
			// A session bean needs a handler option and GENERATECUST together; either handler
			// alone adds nothing.
			if((handleAction || handlePref)  && PortletDataModelUtil.getBooleanProperty(model, "IPortletTypeExtensionDataModelProperties.GENERATECUST")){
				String sessionBean = NamingConventions.getPortletSessionBeanName(fullclassName);
				one = new PortletCreationResourceEntry(true);				
				one.setSourceContentTemplate(new BasicPortletSessionBeanClassTemplate());
				one.setTargetFilePath(sessionBean.replace('.', '/') + ".java");
				ret.add(one);			
			}

			// Modes are read for text/html only; the WML branch below adds just a view JSP
			// whatever modes it has.
			List modes = Arrays.asList(modeSupport.getSupportedModes("text/html"));
			// add edit jsp if necessary
			if(modes.contains("edit") || handlePref){
				// Reached when edit mode is listed or PREF_HANDLER is on, so preference handling
				// yields an edit JSP even without edit mode, matching shouldAddEditMode.
				one = new PortletCreationResourceEntry(false);		
				one.setSourceContentTemplate(new BasicPortletEditJSPTemplate());
				one.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getEditJSPName(className) + ".jsp");
				ret.add(one);
				
				if(isSmartPhone){				
					smartPhoneJSP = new PortletCreationResourceEntry(false);
					smartPhoneJSP.setSourceContentTemplate(new BasicPortletEditJSPTemplate());
					smartPhoneJSP.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getEditJSPName(className) + "_Devices" + ".jsp");
					ret.add(smartPhoneJSP);
				}

			}
			
			// add help jsp if necessary
			if(modes.contains("help")){
				one = new PortletCreationResourceEntry(false);		
				one.setSourceContentTemplate(new BasicPortletHelpJSPTemplate());
				one.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getHelpJSPName(className) + ".jsp");				
				ret.add(one);
				
				if(isSmartPhone){				
					smartPhoneJSP = new PortletCreationResourceEntry(false);
					smartPhoneJSP.setSourceContentTemplate(new BasicPortletHelpJSPTemplate());
					smartPhoneJSP.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getHelpJSPName(className) + "_Devices" + ".jsp");
					ret.add(smartPhoneJSP);
				}
			}

			// add config jsp if necessary
			if(modes.contains("config")){
				// Config and edit-defaults pages get no _Devices copy, unlike view, edit and help.
				one = new PortletCreationResourceEntry(false);		
				one.setSourceContentTemplate(new BasicPortletConfigJSPTemplate());
				one.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getConfigJSPName(className) + ".jsp");				
				ret.add(one);
			}
			
			if(modes.contains("edit_defaults")){
				one = new PortletCreationResourceEntry(false);		
				one.setSourceContentTemplate(new BasicPortletEditDefaultsJSPTemplate());
				one.setTargetFilePath("/_" + portletName + "/jsp/html/" + com.ibm.etools.portlet.wizard.ibm.internal.NamingConventions.getEditDefaultsJSPName(className) + ".jsp");				
				ret.add(one);
			}
			
			
		}
		if(markupList.contains("text/vnd.wap.wml")) {
					
			PortletCreationResourceEntry one = new PortletCreationResourceEntry(false);
			one.setRevealOnFinish(true);
			one.setSourceContentTemplate(new DefaultWMLJSPTemplate());
			one.setTargetFilePath("/_" + portletName + "/jsp/wml/" + NamingConventions.getViewJSPName(className) + ".jsp");			
			ret.add(one);		
		}
		
		return (PortletCreationResourceEntry[])ret.toArray(new PortletCreationResourceEntry[0]);
	}
	
	/**
	 * REQ_HANDLER and FORM_SAMPLE start true; PREF_HANDLER, PREF_VAL and the validator name fall
	 * back to the superclass default.
	 */
	public Object getDefaultProperty(String propertyName) {
		if("IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER".equals(propertyName)) return Boolean.TRUE;
		if("IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE".equals(propertyName)) return Boolean.TRUE;
		return super.getDefaultProperty(propertyName);
	}
		
	public Set getPropertyNames() {
		// Adds to the set returned by the superclass, so that set must accept additions.
		Set names = super.getPropertyNames();
		names.add("IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER");
		names.add("IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE");
		names.add("IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER");
		names.add("IBasicJSRPortletCreationDataModelProperties.PREF_VAL");
		names.add("IJSRPortletCreationDataModelProperties.PREF_VAL_NAME");
		return names; 
	}
	
	public boolean isPropertyEnabled(String propertyName) {
		boolean enabled = true;
		// FORM_SAMPLE is enabled only while REQ_HANDLER is true and PREF_VAL only while
		// PREF_HANDLER is true; other properties start enabled.
		if("IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE".equals(propertyName)) enabled = model.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER");
		else if("IBasicJSRPortletCreationDataModelProperties.PREF_VAL".equals(propertyName)) enabled = model.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER");
		// Checking enablement also forces a disabled property to false, so a dependent option is
		// cleared once it is checked while its controller is off.
		if(!enabled) setBooleanProperty(propertyName, false);
		if(enabled) return super.isPropertyEnabled(propertyName);
		return false;
	}
	
	public boolean propertySet(String propertyName, Object propertyValue) {
		
		if("IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER".equals(propertyName)){			
			// Flipping RE_EVALUATE_MODES instead of setting a fixed value makes every PREF_HANDLER
			// change produce a changed value there, whatever its previous state.
			boolean change = PortletDataModelUtil.getBooleanProperty(model, "IPortletAPIExtensionDataModelProperties.RE_EVALUATE_MODES");
			PortletDataModelUtil.setBooleanProperty(model, "IPortletAPIExtensionDataModelProperties.RE_EVALUATE_MODES", !change);
			model.notifyPropertyChange("IBasicJSRPortletCreationDataModelProperties.PREF_VAL", IDataModel.ENABLE_CHG);
			// Returns true without calling the superclass, so the superclass's handling of this
			// property is skipped.
			return true;
		}		
		
		if("IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER".equals(propertyName)){
			// Signals that FORM_SAMPLE's enablement may have changed, so listeners can ask
			// isPropertyEnabled again and have it cleared.
			model.notifyPropertyChange("IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE", IDataModel.ENABLE_CHG);
		}
		return super.propertySet(propertyName, propertyValue);
	}

	/**
	 * Jsr always generate custom portlet classes by default
	 */
	protected boolean isGenerateCustomPortletClassByDefault(){
		return true;
	}
	
	protected String getDefaultPortletSuperClass() {		
		return "javax.portlet.GenericPortlet";
	}
	
	protected boolean shouldAddEditMode()
	{
		// Returns false only when the superclass declines edit mode and PREF_HANDLER is off, the
		// same rule that decides the edit JSP in getPortletResourceEntries.
		if( !super.shouldAddEditMode() && !this.getBooleanProperty("IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER"))
			return false;
			
		return true;
	}
}
