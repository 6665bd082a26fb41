/*
 * Builds the data model for a basic JSR 286 portlet wizard and decides which files the wizard
 * generates. It adds properties for request handling, a form sample, preference handling and
 * preference validation, along with their defaults. FORM_SAMPLE is enabled only while REQ_HANDLER
 * is true, and PREF_VAL only while PREF_HANDLER is true. Changes to those two switches send
 * notifications so the dependent properties are checked again. getPortletResourceEntries reads the
 * nested API and creation models and turns the markup types, supported modes and flags into an
 * ordered list of JSP and Java entries. getDefaultOperation hands this same model to a
 * BasicPortletCreationDataModelOperation.
 */
package com.ibm.etools.portlet.wizard.internal.basic.jsr286;

import com.ibm.etools.portlet.wizard.ibm.internal.templates.DefaultWMLJSPTemplate;
import com.ibm.etools.portlet.wizard.internal.NamingConventions;
import com.ibm.etools.portlet.wizard.internal.PortletCreationResourceEntry;
import com.ibm.etools.portlet.wizard.internal.PortletDataModelUtil;
import com.ibm.etools.portlet.wizard.internal.basic.BasicPortletNamingConventions;
import com.ibm.etools.portlet.wizard.internal.basic.IBasicJSRPortletCreationDataModelProperties;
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

public class BasicPortletCreationDataModelProvider extends PortletTypeExtensionDataModelProvider
		implements IBasicJSRPortletCreationDataModelProperties {

	public IDataModelOperation getDefaultOperation() {
		return new BasicPortletCreationDataModelOperation(model);
	}

	protected PortletCreationResourceEntry[] getPortletResourceEntries() {

		// Takes the first nesting model as the API model and its first nesting model as the
		// creation model. If either set of nesting models is empty, toArray()[0] throws
		// ArrayIndexOutOfBoundsException.
		IDataModel portletAPIDataModel = (IDataModel) model.getNestingModels().toArray()[0];
		IDataModel portletCreationDataModel = (IDataModel) portletAPIDataModel.getNestingModels().toArray()[0];

		// className is only a prefix passed to NamingConventions for JSP names, while
		// fullclassName is the dotted class name used to derive Java source paths.
		String className = portletCreationDataModel.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSPFX"); //$NON-NLS-1$
		String fullclassName = portletCreationDataModel.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSNAME"); //$NON-NLS-1$

		// The result is true if any of the three device flags is set or the other-support list has
		// at least one element. That list is read from getDataModel(), not from the creation
		// model.
		boolean isSmartPhone = portletCreationDataModel.getBooleanProperty("IPortletCreationDataModelProperties.BLACKBERRY")|| //$NON-NLS-1$
				portletCreationDataModel.getBooleanProperty("IPortletCreationDataModelProperties.IPHONE")|| //$NON-NLS-1$
				portletCreationDataModel.getBooleanProperty("IPortletCreationDataModelProperties.ANDROID")|| //$NON-NLS-1$
				((String[]) PortletDataModelUtil.getProperty(getDataModel(),
						"IPortletCreationDataModelProperties.OTHERS_SUPPORT_LIST")).length > 0; //$NON-NLS-1$
		
		// The capacity of 2 is only an initial size, and the list grows as entries are added.
		List ret = new ArrayList(2);
		String portletName = portletCreationDataModel.getStringProperty("IPortletAPIExtensionDataModelProperties.PORTLET_NAME"); //$NON-NLS-1$
		// The name is normalized before it is used in the folder name, so "MyPortlet" yields paths
		// under "/_MyPortlet/jsp/...".
		portletName = PortletNameUtil.getValidPortletIdentifier(portletName);

		CommonPortletModeSupport modeSupport = (CommonPortletModeSupport) portletCreationDataModel
				.getProperty("IPortletAPIExtensionDataModelProperties.MODES"); //$NON-NLS-1$

		// The markup types decide which branches run. If the list holds neither "text/html" nor
		// "text/vnd.wap.wml", an empty array is returned.
		String[] markups = modeSupport.getSupportedMarkupTypes();

		List markupList = Arrays.asList(markups);

		// In the HTML branch, the view JSP is always added and is the entry revealed when the
		// wizard finishes.
		if (markupList.contains("text/html")) {//$NON-NLS-1$
			PortletCreationResourceEntry one = new PortletCreationResourceEntry(false);
			// This entry is created even when isSmartPhone is false, but it is only added to the
			// list inside the check below.
			PortletCreationResourceEntry smartPhoneJSP = new PortletCreationResourceEntry(false);
			one.setRevealOnFinish(true);
			one.setSourceContentTemplate(new BasicPortletViewJSPTemplate());
			one.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getViewJSPName(className) + ".jsp");//$NON-NLS-3$//$NON-NLS-1$//$NON-NLS-2$
			ret.add(one);
			if(isSmartPhone){
				smartPhoneJSP.setRevealOnFinish(false);
				smartPhoneJSP.setSourceContentTemplate(new BasicPortletViewJSPTemplate());
				// The device variant inserts "_Devices" before ".jsp" in the same folder and is
				// not revealed on finish.
				smartPhoneJSP.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getViewJSPName(className) +"_Devices"+ ".jsp");//$NON-NLS-3$//$NON-NLS-1$//$NON-NLS-2$
				ret.add(smartPhoneJSP);
			}
			// Java sources are built with a true constructor argument, and JSPs with false.
			if (PortletDataModelUtil.getBooleanProperty(model,
					"IPortletTypeExtensionDataModelProperties.GENERATECUST")) { //$NON-NLS-1$
				String fullClassName = portletCreationDataModel.getStringProperty("IPortletAPIExtensionDataModelProperties.CLASSNAME"); //$NON-NLS-1$
				// Dots become slashes, so "com.x.MyPortlet" maps to "com/x/MyPortlet.java".
				String fullClassPath = fullClassName.replace('.', '/');
				one = new PortletCreationResourceEntry(true);
				one.setSourceContentTemplate(new BasicPortletClassTemplate());
				one.setTargetFilePath(fullClassPath + ".java");//$NON-NLS-1$
				ret.add(one);
			}

			boolean validatePref = portletCreationDataModel.getBooleanProperty(PREF_VAL);
			// The validator name and path are worked out even when validatePref is false. They are
			// only used if it is true.
			String validatorClassName = BasicPortletNamingConventions.getPreferenceValidatorClassName(fullclassName);
			String fullValidatorClassPath = validatorClassName.replace('.', '/');

			if (validatePref) {
				one = new PortletCreationResourceEntry(true);
				one.setSourceContentTemplate(new BasicPortletPrefValidatorClassTemplate());
				one.setTargetFilePath(fullValidatorClassPath + ".java");//$NON-NLS-1$
				ret.add(one);
			}

			boolean handleAction = portletCreationDataModel.getBooleanProperty(REQ_HANDLER);
			boolean handlePref = portletCreationDataModel.getBooleanProperty(PREF_HANDLER);

			// The session bean is added only when at least one handler flag is set and
			// GENERATECUST is also true.
			if (handleAction || handlePref) {
				if(PortletDataModelUtil.getBooleanProperty(model,
						"IPortletTypeExtensionDataModelProperties.GENERATECUST")){ //$NON-NLS-1$
					String sessionBean = NamingConventions.getPortletSessionBeanName(fullclassName);
					one = new PortletCreationResourceEntry(true);
					one.setSourceContentTemplate(new BasicPortletSessionBeanClassTemplate());
					one.setTargetFilePath(sessionBean.replace('.', '/') + ".java");//$NON-NLS-1$
					ret.add(one);
				}
			}

			// Only the modes declared for "text/html" are consulted, so modes declared for other
			// markups add no HTML JSPs.
			List modes = Arrays.asList(modeSupport.getSupportedModes("text/html")); //$NON-NLS-1$
			// The edit JSP is also produced when PREF_HANDLER is on without an edit mode, which
			// matches shouldAddEditMode below.
			if (modes.contains("edit") || handlePref) { //$NON-NLS-1$
				one = new PortletCreationResourceEntry(false);
				one.setSourceContentTemplate(new BasicPortletEditJSPTemplate());
				one.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getEditJSPName(className) + ".jsp");//$NON-NLS-3$//$NON-NLS-1$//$NON-NLS-2$
				ret.add(one);
				
				if(isSmartPhone){
					smartPhoneJSP = new PortletCreationResourceEntry(false);
					smartPhoneJSP.setSourceContentTemplate(new BasicPortletEditJSPTemplate());
					smartPhoneJSP.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getEditJSPName(className) +"_Devices"+ ".jsp");//$NON-NLS-3$//$NON-NLS-1$//$NON-NLS-2$
					ret.add(smartPhoneJSP);
				}
			}

			// The help JSP gets a device variant when isSmartPhone is true, just like view and
			// edit.
			if (modes.contains("help")) { //$NON-NLS-1$
				one = new PortletCreationResourceEntry(false);
				one.setSourceContentTemplate(new BasicPortletHelpJSPTemplate());
				one.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getHelpJSPName(className) + ".jsp");//$NON-NLS-3$//$NON-NLS-1$//$NON-NLS-2$
				ret.add(one);
				
				if(isSmartPhone){
					smartPhoneJSP = new PortletCreationResourceEntry(false);
					smartPhoneJSP.setSourceContentTemplate(new BasicPortletHelpJSPTemplate());
					smartPhoneJSP.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getHelpJSPName(className) +"_Devices"+ ".jsp");//$NON-NLS-3$//$NON-NLS-1$//$NON-NLS-2$
					ret.add(smartPhoneJSP);
				}
			}

			// The config and edit_defaults JSPs never get a "_Devices" variant.
			if (modes.contains("config")) { //$NON-NLS-1$
				one = new PortletCreationResourceEntry(false);
				one.setSourceContentTemplate(new BasicPortletConfigJSPTemplate());
				one.setTargetFilePath("/_" + portletName + "/jsp/html/" + NamingConventions.getConfigJSPName(className) + ".jsp");//$NON-NLS-3$//$NON-NLS-1$//$NON-NLS-2$
				ret.add(one);
			}

			if (modes.contains("edit_defaults")) { //$NON-NLS-1$
				one = new PortletCreationResourceEntry(false);
				one.setSourceContentTemplate(new BasicPortletEditDefaultsJSPTemplate());
				// This name comes from the NamingConventions class in the ibm package, not the one
				// imported at the top.
				one.setTargetFilePath("/_" + portletName + "/jsp/html/" + com.ibm.etools.portlet.wizard.ibm.internal.NamingConventions.getEditDefaultsJSPName(className) + ".jsp");//$NON-NLS-3$//$NON-NLS-1$//$NON-NLS-2$
				ret.add(one);
			}
		}

		// The WML check runs independently of the HTML branch, so both view JSPs can be produced,
		// the WML one under "/jsp/wml/".
		if (markupList.contains("text/vnd.wap.wml")) {//$NON-NLS-1$
			PortletCreationResourceEntry one = new PortletCreationResourceEntry(false);
			one.setRevealOnFinish(true);
			one.setSourceContentTemplate(new DefaultWMLJSPTemplate());
			one.setTargetFilePath("/_" + portletName + "/jsp/wml/" + NamingConventions.getViewJSPName(className) + ".jsp");//$NON-NLS-3$//$NON-NLS-1$//$NON-NLS-2$
			ret.add(one);
		}

		// The array keeps insertion order: view, device view, class, validator, session bean,
		// edit, device edit, help, device help, config, edit defaults, then WML view.
		return (PortletCreationResourceEntry[]) ret.toArray(new PortletCreationResourceEntry[0]);
	}

	/**
	 * REQ_HANDLER and FORM_SAMPLE default to true, and every other property falls through to the
	 * superclass.
	 */
	@Override
	public Object getDefaultProperty(String propertyName) {
		if (IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER.equals(propertyName)) {
			return Boolean.TRUE;
		}
		if (IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE.equals(propertyName)) {
			return Boolean.TRUE;
		}
		return super.getDefaultProperty(propertyName);
	}

	@Override
	public Set getPropertyNames() {
		// The five names are added to the set that super returns, so that set must be mutable.
		Set names = super.getPropertyNames();
		names.add(IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER);
		names.add(IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE);
		names.add(IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER);
		names.add(IBasicJSRPortletCreationDataModelProperties.PREF_VAL);
		names.add("IJSRPortletCreationDataModelProperties.PREF_VAL_NAME"); //$NON-NLS-1$
		return names;
	}

	/**
	 * Asking whether a property is enabled can write to the model. When FORM_SAMPLE or PREF_VAL is
	 * disabled because its controlling flag is false, the property is forced to false, so no stale
	 * true value remains.
	 */
	@Override
	public boolean isPropertyEnabled(String propertyName) {
		boolean enabled = true;

		if (IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE.equals(propertyName)) {
			enabled = model.getBooleanProperty(IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER);
		} else if (IBasicJSRPortletCreationDataModelProperties.PREF_VAL.equals(propertyName)) {
			enabled = model.getBooleanProperty(IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER);
		}

		if (!enabled) {
			setBooleanProperty(propertyName, false);
		}

		if (enabled) {
			// An enabled result from the dependency check can still be overruled by the
			// superclass.
			return super.isPropertyEnabled(propertyName);
		}

		return false;
	}

	@Override
	public boolean propertySet(String propertyName, Object propertyValue) {
		// When PREF_HANDLER changes, RE_EVALUATE_MODES is flipped rather than set to a fixed
		// value, so every change registers as a new value.
		if (IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER.equals(propertyName)) {
			// toggling the flag makes listeners re-evaluate the supported modes
			boolean change = PortletDataModelUtil.getBooleanProperty(model,
					"IPortletAPIExtensionDataModelProperties.RE_EVALUATE_MODES"); //$NON-NLS-1$
			PortletDataModelUtil.setBooleanProperty(model,
					"IPortletAPIExtensionDataModelProperties.RE_EVALUATE_MODES", !change); //$NON-NLS-1$
			// Signals that PREF_VAL's valid values have changed, prompting isPropertyEnabled to
			// run again and clear PREF_VAL if the handler was switched off.
			model.notifyPropertyChange(IBasicJSRPortletCreationDataModelProperties.PREF_VAL, IDataModel.VALID_VALUES_CHG);
			// Returns true directly, so super.propertySet is not called for PREF_HANDLER.
			return true;
		}
		if (IBasicJSRPortletCreationDataModelProperties.REQ_HANDLER.equals(propertyName)) {
			// After notifying FORM_SAMPLE, a REQ_HANDLER change still continues to
			// super.propertySet.
			model.notifyPropertyChange(IBasicJSRPortletCreationDataModelProperties.FORM_SAMPLE,
					IDataModel.VALID_VALUES_CHG);

		}

		return super.propertySet(propertyName, propertyValue);
	}

	/**
	 * The custom portlet class is generated by default.
	 */
	protected boolean isGenerateCustomPortletClassByDefault() {
		return true;
	}

	/**
	 * The fully qualified default superclass for the generated portlet class.
	 */
	protected String getDefaultPortletSuperClass() {
		return "javax.portlet.GenericPortlet"; //$NON-NLS-1$
	}

	@Override
	protected boolean shouldAddEditMode() {
		// Turning on preference handling forces edit mode even when the superclass would not add
		// it.
		if (super.shouldAddEditMode() || getBooleanProperty(IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER)) {
			return true;
		}
		return false;
	}

}
