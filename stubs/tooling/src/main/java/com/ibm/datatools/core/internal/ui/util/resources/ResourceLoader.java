/* Stand-in for the data tools' UI texts (com.ibm.datatools.core.internal.ui.util.resources), which
   can't be had here: the texts the model-explorer actions and the reverse-engineering wizard page show, from
   ResourceLoader.properties beside this class. */
package com.ibm.datatools.core.internal.ui.util.resources;

import org.eclipse.osgi.util.NLS;

public final class ResourceLoader extends NLS {
    public static String DATATOOLS_CORE_UI_ACTION_CANNOT_PERFORM;
    public static String DATATOOLS_CORE_UI_ACTION_CANNOT_PERFORM_1;
    public static String DATATOOLS_CORE_UI_COMMAND_ADD_INDEX;
    public static String DATATOOLS_CORE_UI_COMMAND_ADD_SEQUENCE;
    public static String DATATOOLS_CORE_UI_COMMAND_ADD_UNIQUE_CONSTRAINT;
    public static String DATATOOLS_CORE_UI_COMMAND_ADD_VIEW;
    public static String DATATOOLS_CORE_UI_COMMAND_DELETE;
    public static String DATATOOLS_CORE_UI_DELETE;
    public static String DATATOOLS_CORE_UI_DELETE_CONFIRM_MESSAGE;
    public static String DATATOOLS_CORE_UI_DELETE_CONFIRM_TITLE;
    public static String DATATOOLS_CORE_UI_DROP_COMPLETED;
    public static String DATATOOLS_CORE_UI_DROP_DIALOG_HEADING;
    public static String DATATOOLS_CORE_UI_DROP_DIALOG_TEXT;
    public static String DATATOOLS_CORE_UI_DROP_DIALOG_TITLE;
    public static String DATATOOLS_CORE_UI_DROP_FAILED;
    public static String DATATOOLS_CORE_UI_DROP_STARTED;
    public static String DATATOOLS_CORE_UI_NEW_SEQUENCE;
    public static String DATATOOLS_CORE_UI_NEW_TABLEINDEX;
    public static String DATATOOLS_CORE_UI_NEW_UNIQUECONSTRAINT;
    public static String DATATOOLS_CORE_UI_NEW_VIEW;
    public static String DATATOOLS_CORE_UI_REFRESH_ACTION;
    public static String DATATOOLS_CORE_UI_REFRESH_ACTION_TITLE;
    public static String DATATOOLS_CORE_UI_FILTER;
    public static String DATATOOLS_CORE_UI_FILTER_MESSAGE;
    public static String ReverseEngineerWizard_CannotPerformMessage;
    public static String ReverseEngineerWizard_clearFilter;
    public static String ReverseEngineerWizard_deselectAll;
    public static String ReverseEngineerWizard_nameFilter;
    public static String ReverseEngineerWizard_selectAll;
    public static String ReverseEngineerWizard_selectObjects;
    public static String ReverseEngineerWizard_title;
    public static String SelectObjectsWizardPage_Databases_button;
    public static String SelectObjectsWizardPage_SchemaAndDatabase_description;
    public static String SelectObjectsWizardPage_SchemaAndDatabase_mustSpecifyMessage;
    public static String SelectObjectsWizardPage_SchemaAndDatabase_noDatabaseMessage;
    public static String SelectObjectsWizardPage_SchemaAndDatabase_noSchemaMessage;
    public static String SelectObjectsWizardPage_SchemaAndDatabase_title;
    public static String SelectObjectsWizardPage_SchemaOnly_description;
    public static String SelectObjectsWizardPage_SchemaOnly_mustSpecifyMessage;
    public static String SelectObjectsWizardPage_SchemaOnly_title;
    public static String SelectObjectsWizardPage_Schemas_button;

    static {
        NLS.initializeMessages("com.ibm.datatools.core.internal.ui.util.resources.ResourceLoader", ResourceLoader.class);
    }

    private ResourceLoader() {
    }
}
