/*
 * Builds the portlet wizard's chain of data models around the basic JSR 286 portlet type provider
 * and fills in a portlet's class, name and modes. It then checks the target paths of the resource
 * entries that the provider lists for the chosen modes and for the preference-handler flag.
 */
package com.ibm.etools.portlet.wizard.internal.basic.jsr286;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.etools.portlet.wizard.internal.PortletCreationResourceEntry;
import com.ibm.etools.portlet.wizard.internal.basic.IBasicJSRPortletCreationDataModelProperties;
import com.ibm.etools.portlet.wizard.internal.ext.PortletTypeExtensionDataModelProvider;
import com.ibm.etools.portlet.wizard.internal.newportlet.CommonPortletModeSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.jupiter.api.Test;

class BasicPortletCreationDataModelProviderTest {
    /** The wizard's outer models, as its pages fill them: properties by name, with no defaults. */
    static class Properties extends AbstractDataModelProvider {
        private final String[] names;

        /**
         * names are the property names the model accepts, added to those of the base provider;
         * none of them gets a default value.
         */
        Properties(String... names) {
            this.names = names;
        }

        public Set getPropertyNames() {
            Set set = super.getPropertyNames();
            for (String n : names)
                set.add(n);
            return set;
        }
    }

    private static List<String> paths(boolean prefHandler, String... modes) {
        // The outer creation model declares the portlet class, name, modes and device properties
        // under these literal names; the three device booleans are declared but left unset.
        IDataModel creation = DataModelFactory.createDataModel(new Properties("IPortletAPIExtensionDataModelProperties.CLASSPFX",
                "IPortletAPIExtensionDataModelProperties.CLASSNAME", "IPortletAPIExtensionDataModelProperties.PORTLET_NAME",
                "IPortletAPIExtensionDataModelProperties.MODES", "IPortletCreationDataModelProperties.BLACKBERRY",
                "IPortletCreationDataModelProperties.IPHONE", "IPortletCreationDataModelProperties.ANDROID",
                "IPortletCreationDataModelProperties.OTHERS_SUPPORT_LIST"));
        // The models are nested as in the wizard: creation holds api and api holds the type model,
        // whose provider takes the portlet's settings from the outer models.
        IDataModel api = DataModelFactory.createDataModel(new Properties("IPortletAPIExtensionDataModelProperties.RE_EVALUATE_MODES"));
        IDataModel type = DataModelFactory.createDataModel(new BasicPortletCreationDataModelProvider());
        creation.addNestedModel("api", api);
        api.addNestedModel("type", type);

        CommonPortletModeSupport support = new CommonPortletModeSupport();
        // Each requested mode is registered for text/html markup.
        for (String mode : modes)
            support.addMode("text/html", mode);
        creation.setProperty("IPortletAPIExtensionDataModelProperties.CLASSPFX", "Stock");
        creation.setProperty("IPortletAPIExtensionDataModelProperties.CLASSNAME", "com.example.StockPortlet");
        creation.setProperty("IPortletAPIExtensionDataModelProperties.PORTLET_NAME", "Stock quotes");
        creation.setProperty("IPortletAPIExtensionDataModelProperties.MODES", support);
        // The list of other devices is empty.
        creation.setProperty("IPortletCreationDataModelProperties.OTHERS_SUPPORT_LIST", new String[0]);
        type.setBooleanProperty(IBasicJSRPortletCreationDataModelProperties.PREF_HANDLER, prefHandler);

        List<String> paths = new ArrayList<>();
        // Entries are read in the provider's order, and each one contributes its target path.
        for (PortletCreationResourceEntry e : (PortletCreationResourceEntry[]) type
                .getProperty(PortletTypeExtensionDataModelProvider.PORTLET_RESOURCE_ENTRIES))
            paths.add(e.getTargetFilePath());
        return paths;
    }

    @Test
    void viewAndHelpModesGiveTheirJspsBesideClassAndSessionBean() {
        // For name "Stock quotes" and prefix "Stock": the JSP folder is "/_" plus the name with
        // its space made "_", each JSP is the prefix plus the capitalised mode under jsp/html, and
        // com.example.StockPortlet gives the class path and its SessionBean sibling.
        assertEquals(List.of("/_Stock_quotes/jsp/html/StockView.jsp", "com/example/StockPortlet.java",
                "com/example/StockPortletSessionBean.java", "/_Stock_quotes/jsp/html/StockHelp.jsp"), paths(false, "view", "help"));
    }

    @Test
    void preferenceHandlingAddsAnEditJspWithoutEditMode() {
        // With preference handling on, an edit JSP follows even though only view mode was chosen.
        assertEquals(List.of("/_Stock_quotes/jsp/html/StockView.jsp", "com/example/StockPortlet.java",
                "com/example/StockPortletSessionBean.java", "/_Stock_quotes/jsp/html/StockEdit.jsp"), paths(true, "view"));
    }
}
