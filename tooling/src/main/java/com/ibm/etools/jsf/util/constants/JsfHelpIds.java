/*
 * Holds string identifiers for the tooling's dialogs, wizard pages and preference pages as
 * constants in an interface. Any class can read them as JsfHelpIds.NAME, or unqualified by
 * implementing the interface. Each field is a compile-time constant, so javac copies its value
 * into every class that refers to it, and changing a value means rebuilding those classes.
 */
package com.ibm.etools.jsf.util.constants;

public interface JsfHelpIds {
	
	/**
	 * Nothing checks these values, so two constants could share a value without a compile error;
	 * keep each value distinct, as every value here currently is.
	 */
	public static final String SELECT_FACELET_COMPOSITES_FOLDER = "com.ibm.etools.jsf.library.SelectFaceletCompositesFolder";	//$NON-NLS-1$
	public static final String EXPORT_FACELET_COMPOSITES_CHOOSE_PROJECT = "com.ibm.etools.jsf.library.ExportFaceletCompositesChooseProject";	//$NON-NLS-1$
	public static final String COMPOSITE_BEHAVIOR_DIALOG = "com.ibm.etools.jsf.facelet.CompositeBehaviorDialog";	//$NON-NLS-1$
	public static final String COMPOSITE_FACET_DIALOG = "com.ibm.etools.jsf.facelet.CompositeFacetDialog";	//$NON-NLS-1$
	public static final String COMPOSITE_ATTRIBUTE_DIALOG = "com.ibm.etools.jsf.facelet.CompositeAttributeDialog";	//$NON-NLS-1$
	
	/**
	 * The object-formatting preference page and its edit dialog get separate ids, and the
	 * child-template pair below does the same.
	 */
	public static final String OBJECT_FORMATTING_TEMPLATE_PREFERENCE_PAGE = "com.ibm.etools.jsf.ObjectFormattingPreferencePage"; //$NON-NLS-1$

	public static final String CHILD_TEMPLATE_PREFERENCE_PAGE = "com.ibm.etools.jsf.ChildTemplatePreferencePage"; //$NON-NLS-1$

	public static final String OBJECT_FORMATTING_TEMPLATE_EDIT_DIALOG = "com.ibm.etools.jsf.ObjectFormattingDialog"; //$NON-NLS-1$

	public static final String CHILD_TEMPLATE_EDIT_DIALOG = "com.ibm.etools.jsf.ChildTemplateDialog"; //$NON-NLS-1$
	
	/**
	 * These two values differ only in their trailing digit, so each page of the create flow has an
	 * id of its own.
	 */
	public static final String CREATEJLD_PAGE1 = "com.ibm.etools.jsf.library.CreateJLD_Page1"; //$NON-NLS-1$

	public static final String CREATEJLD_PAGE2 = "com.ibm.etools.jsf.library.CreateJLD_Page2"; //$NON-NLS-1$

	public static final String SELECT_TLD = "com.ibm.etools.jsf.library.SelectTld"; //$NON-NLS-1$

	public static final String COMPONENT_ATTRIBUTE = "com.ibm.etools.jsf.composite.DefCompAttr"; //$NON-NLS-1$
	
	/**
	 * Unlike its neighbours, this value has no dotted namespace in front of it and is just the
	 * bare key CompPropPage.
	 */
	public static final String COMPONENT_PROPERTYPAGE = "CompPropPage"; //$NON-NLS-1$
	
	public static final String MULTIBEHAVIORACTION = "com.ibm.etools.jsf.MultiBehaviorAction"; //$NON-NLS-1$

	public static final String MODIFYATTRTYPEDIALOG = "com.ibm.etools.jsf.library.ModifyAttrType"; //$NON-NLS-1$

	public static final String EXPRESSIONDLG = "com.ibm.etools.jsf.ExpressionDlg"; //$NON-NLS-1$

	public static final String EDITVALIDATORDLG = "com.ibm.etools.jsf.ri.EditValidatorDlg"; //$NON-NLS-1$

	public static final String TAGLIBSELECTIONDLG = "com.ibm.etools.jsf.library.TaglibSelectionDlg"; //$NON-NLS-1$

	public static final String CONFIGURECONVERTERDLG = "com.ibm.etools.jsf.ConfigureConverterDlg"; //$NON-NLS-1$

	public static final String CUSTOMCONVERTERDLG = "com.ibm.etools.jsf.CustomConverterDlg"; //$NON-NLS-1$

	public static final String SELECTCONVERTERDLG = "com.ibm.etools.jsf.SelectConverterDlg"; //$NON-NLS-1$

	public static final String MANAGEDBEANDLG = "com.ibm.etools.jsf.ManagedBeanDialog"; //$NON-NLS-1$

	public static final String MODIFYVISUALIZATIONDLG = "com.ibm.etools.jsf.ModifyVisualizationDlg"; //$NON-NLS-1$

	public static final String PICKTEMPLATEDLG = "com.ibm.etools.jsf.PickVisualTemplateDlg"; //$NON-NLS-1$

	/**
	 * The plain, iterative and method template pages each have their own preference-page id and a
	 * matching edit-dialog id further down.
	 */
	public static final String TEMPLATEPREFERENCEPAGE = "com.ibm.etools.jsf.TemplatePreferencePage"; //$NON-NLS-1$

	public static final String ITERATIVETEMPLATEPREFERENCEPAGE = "com.ibm.etools.jsf.IterativeTemplatePreferencePage"; //$NON-NLS-1$

	public static final String METHODTEMPLATEPREFERENCEPAGE = "com.ibm.etools.jsf.MethodTemplatePreferencePage"; //$NON-NLS-1$

	public static final String EDITTEMPLATEDIALOG = "com.ibm.etools.jsf.EditTemplateDialog"; //$NON-NLS-1$

	public static final String EDITITERATIVETEMPLATEDIALOG = "com.ibm.etools.jsf.EditIterativeTemplateDialog"; //$NON-NLS-1$

	public static final String EDITMETHODTEMPLATEDIALOG = "com.ibm.etools.jsf.EditMethodTemplateDialog"; //$NON-NLS-1$

	public static final String GENERATIONTEMPLATEPREFERNCEPAGE = "com.ibm.etools.jsf.GenerationTemplatesPreferencePage"; //$NON-NLS-1$

	public static final String NAVIGATIONRULEDIALOG = "com.ibm.etools.jsf.NavigationRuleDialog"; //$NON-NLS-1$
	
	/**
	 * The JSF2 form is a second, distinct id rather than a copy of NAVIGATIONRULEDIALOG's value.
	 */
	public static final String NAVIGATIONRULEDIALOG_JSF20 = "com.ibm.etools.jsf.NavigationRuleDialogJSF2"; //$NON-NLS-1$

}
