/* Stand-in for the SIP tools' converged-project checks (SIP Servlet 1.1), which can't be had here:
   the 1.0 checks, and a servlet-selection that names a main-servlet and also has servlet-mappings,
   or a main-servlet that is not declared, is an error. */
package com.ibm.siptools.common.validation;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SIP11ConvergedProjectSpecValidator extends SIP10ConvergedProjectSpecValidator {
    @Override
    protected void validateMore(Document doc, Set<String> siplets) {
        for (Element selection : all(doc, "servlet-selection")) {
            String main = text(selection, "main-servlet");
            if (main == null)
                continue;
            if (!children(selection, "servlet-mapping").isEmpty())
                errors.add("servlet-selection has both main-servlet and servlet-mapping");
            if (!siplets.contains(main))
                errors.add("main-servlet names an undeclared siplet: " + main);
        }
    }
}
