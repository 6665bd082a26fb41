package com.ibm.etools.portlet.wizard.ibm;

/**
 * Constants for the legacy WP4 portlet wizard; interface fields are implicitly public, static and
 * final.
 */
public interface ILegacyPortletWizardConstants {
	
	/***************************************************************************
	 * Id for LEGACY
	 **************************************************************************/
	public final String PORTLET_TYPE_LEGACY = "WP4"; //$NON-NLS-1$
	/**
	 * BPUtil looks up this name. Only the exact value "true" makes isProcessInitPortlet return
	 * false.
	 */
	public final String PAGE_CONTEXT_ENABLE = "com.ibm.portal.pagecontext.enable"; //$NON-NLS-1$
	
	/**
	 * Init parameter naming the application portlet class for BP tasks
	 */
	public final String BP_TASK_SPECIAL_INIT_PARAM = "c2a-application-portlet-class";
	public final String PORTLET_WRAPPER_CLASS = "com.ibm.wps.pb.wrapper.PortletWrapper"; //$NON-NLS-1$
	
	/*************************************************************************
	 * Credential vault specific things
	 */
	public final String CV_SECRET_TYPE = "SecretType";
	public final String CV_SLOT_NAME = "VaultSlotName";

}
