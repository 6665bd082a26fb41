/*
 * Generates the portlet class source from a data model that a map answers. It checks the generated
 * text for the package, the class declaration, the JSP constants of each chosen mode, and the
 * device constants and agents that a non-empty device list adds.
 */
package com.ibm.etools.portlet.wizard.internal.basic.templates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.etools.portlet.wizard.internal.newportlet.CommonPortletModeSupport;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.jupiter.api.Test;

class BasicPortletClassTemplateTest {
    /** The wizard's data model as the new-portlet wizard fills it. */
    private static IDataModel model(String[] otherDevices, String... htmlModes) {
        CommonPortletModeSupport modes = new CommonPortletModeSupport();
        for (String mode : htmlModes)
            modes.addMode("text/html", mode);
        Map<String, Object> props = new HashMap<>();
        props.put("IPortletAPIExtensionDataModelProperties.CLASSPFX", "Stock");
        props.put("IPortletAPIExtensionDataModelProperties.PACKAGE", "com.example.stock");
        props.put("IPortletAPIExtensionDataModelProperties.PORTLET_NAME", "Stock quotes");
        props.put("IPortletAPIExtensionDataModelProperties.MODES", modes);
        // The locales come as one comma-separated string.
        props.put("IPortletAPIExtensionDataModelProperties.LOCAL", "en, de");
        props.put("IPortletCreationDataModelProperties.OTHERS_SUPPORT_LIST", otherDevices);
        // A dynamic proxy answers three getters from the map: getStringProperty casts the value,
        // getBooleanProperty is true only for a stored Boolean.TRUE, so absent keys read as false,
        // and getProperty returns the raw value; every other method returns null, which throws if
        // that method returns a primitive.
        return (IDataModel) Proxy.newProxyInstance(IDataModel.class.getClassLoader(), new Class<?>[] { IDataModel.class },
                (p, m, a) -> switch (m.getName()) {
                    case "getStringProperty" -> (String) props.get(a[0]);
                    case "getBooleanProperty" -> Boolean.TRUE.equals(props.get(a[0]));
                    case "getProperty" -> props.get(a[0]);
                    default -> null;
                });
    }

    @Test
    void generatesPortletClassForChosenModes() {
        // With no other devices and the modes view and help, the class gets VIEW and HELP
        // constants but neither EDIT nor device constants.
        String code = new BasicPortletClassTemplate().generate(model(new String[0], "view", "help"), false);
        assertTrue(code.startsWith("package com.example.stock;"));
        assertTrue(code.contains("public class Stock extends GenericPortlet"));
        // The folder is "/_" plus the portlet name with its space turned into "_".
        assertTrue(code.contains("JSP_FOLDER    = \"/_Stock_quotes/jsp/\""));
        assertTrue(code.contains("VIEW_JSP      = \"StockView\""));
        assertTrue(code.contains("HELP_JSP"));
        assertFalse(code.contains("EDIT_JSP"));
        assertFalse(code.contains("VIEW_JSP_DEVICES"));
    }

    @Test
    void otherDevicesAddDeviceJspsAndTheirAgents() {
        // Listing a device adds a devices JSP constant for view, and choosing edit mode adds
        // EDIT_JSP.
        String code = new BasicPortletClassTemplate().generate(model(new String[] { "Kindle" }, "view", "edit"), true);
        assertTrue(code.contains("VIEW_JSP_DEVICES      = \"StockView_Devices\""));
        assertTrue(code.contains("EDIT_JSP"));
        assertTrue(code.contains("Kindle"));
        // a request without a user agent gets the default JSP instead of a NullPointerException
        assertTrue(code.contains("if(userAgent == null)"));
    }
}
