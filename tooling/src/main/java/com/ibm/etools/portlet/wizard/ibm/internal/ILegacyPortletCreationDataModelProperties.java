package com.ibm.etools.portlet.wizard.ibm.internal;

import com.ibm.etools.portlet.wizard.internal.ext.IPortletAPIExtensionDataModelProperties;

/*****************************************************************************
 * DataModel properties for Legacy Portlet.
 * 
 */
public interface ILegacyPortletCreationDataModelProperties extends IPortletAPIExtensionDataModelProperties{

	/**
	 * <b>Property : APAPPUID </b>
	 * <p>
	 * Type : @String
	 * Description : Application UID
	 */
	public static final String PORTLET_APP_UID = "ILegacyPortletCreationDataModelProperties.APAPPUID"; //$NON-NLS-1$

	/**
	 * <b>Property : INITPARAM </b>
	 * <p>
	 * Type : @Map
	 * Description : Any init parameter that the user may have chosen to add
	 */
	public static final String PORTLET_CONFIG_PARAMS = "ILegacyPortletCreationDataModelProperties.INITPARAM"; //$NON-NLS-1$
	
	/**
	 * <b>Property : APP_NAME </b>
	 * <p>
	 * Type : @String
	 * Description : Application name 
	 */
	public static final String PORTLET_APP_NAME = "ILegacyPortletCreationDataModelProperties.APP_NAME";  //$NON-NLS-1$

	/**
	 * <b>Property : APID </b>
	 * <p>
	 * Type : @String
	 * Description : Portlet Id
	 */
	public static final String PORTLET_ID = "ILegacyPortletCreationDataModelProperties.APID";  //$NON-NLS-1$

	/**
	 * <b>Property : APHREF </b>
	 * <p>
	 * Type : @String
	 * Description : Portlet UID
	 */
	public static final String PORTLET_HREF = "ILegacyPortletCreationDataModelProperties.APHREF";  //$NON-NLS-1$
	
	/**
	 * <b>Property : CPAPPUID </b>
	 * <p>
	 * Type : @String
	 * Description : Concrete Application UID 
	 */
	public static final String CONCRETE_PORTLET_APP_UID = "ILegacyPortletCreationDataModelProperties.CPAPPUID";  //$NON-NLS-1$
	
	/**
	 * <b>Property : CTX </b>
	 * <p>
	 * Type : @Map
	 * Description : User defined properties (CTX); c2a-* and com.ibm.portal.* properties
	 */
	public static final String PORTLET_APP_SETTINGS_PARAMS = "ILegacyPortletCreationDataModelProperties.CTX"; //$NON-NLS-1$
	
	/**
	 * <b>Property : CPHREF </b>
	 * <p>
	 * Type : @String
	 * Description : Concrete Portlet UID
	 */
	public static final String CONCRETE_PORTLET_HREF = "ILegacyPortletCreationDataModelProperties.CPHREF"; //$NON-NLS-1$

	/**
	 * <b>Property : PSTNG </b>
	 * <p>
	 * Type : @Map
	 * Description : User defined properties (PSTNG)
	 */
	public static final String PORTLET_SETTINGS_PARAMS = "ILegacyPortletCreationDataModelProperties.PSTNG"; //$NON-NLS-1$

}
