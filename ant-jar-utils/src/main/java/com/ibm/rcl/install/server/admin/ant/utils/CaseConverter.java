/*
 * Ant task that expands property references in the given string, changes its case, and stores the
 * result in the named project property; the attributes must be set before execute runs.
 */
package com.ibm.rcl.install.server.admin.ant.utils;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class CaseConverter extends Task {

    private String input = null;

    /**
     * Only "true", in any letter case, selects upper case; any other value lowercases.
     */
    private String upperCase = "false";

    private String retProp = null;

    public CaseConverter() {
        super();
    }

    public void setStr(String str) {
        this.input = str;
    }

    public void setToUpperCase(String toUpperCase) {
        this.upperCase = toUpperCase;
    }

    public void setReturnProperty(String str) {
        this.retProp = str;
    }

    @Override
    public void execute() {
        Project prj = getProject();
        String op = null;
        log("Input string :" + this.input);
        // Expansion runs before the case change, so references resolve under their real names and
        // the change applies to the expanded value.
        this.input = prj.replaceProperties(this.input);
        op = this.input;
        try {
            if (this.upperCase.equalsIgnoreCase("true")) {
                log("converting to upper case.");
                op = this.input.toUpperCase();
            } else {
                log("converting to lower case.");
                op = this.input.toLowerCase();
            }
        } catch (Exception ex) {
            // On failure, op keeps the expanded, unconverted input, which is still stored below.
            log("Exception occured : " + ex.getMessage());
            log(ex, Project.MSG_WARN);
        }
        prj.setProperty(this.retProp, op);
        log("Return property value is set: " + "\n\tKey  :" + this.retProp + "\n\tvalue:"
            + op);

    }
}
