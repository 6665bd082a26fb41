/* Stand-in for the application server's J2EE archive framework, which can't be had here: an enterprise bean with its binding and extension, as one piece. */
package com.ibm.etools.commonarchive;

import com.ibm.ejs.models.base.bindings.ejbbnd.EnterpriseBeanBinding;
import com.ibm.ejs.models.base.extensions.ejbext.EnterpriseBeanExtension;
import com.ibm.etools.ejb.Session;

public class EJBComponent {
    private Session deploymentDescriptor;
    private EnterpriseBeanBinding bindings;
    private EnterpriseBeanExtension extensions;

    public Session getDeploymentDescriptor() {
        return deploymentDescriptor;
    }

    public void setDeploymentDescriptor(Session deploymentDescriptor) {
        this.deploymentDescriptor = deploymentDescriptor;
    }

    public EnterpriseBeanBinding getBindings() {
        return bindings;
    }

    public void setBindings(EnterpriseBeanBinding bindings) {
        this.bindings = bindings;
    }

    public EnterpriseBeanExtension getExtensions() {
        return extensions;
    }

    public void setExtensions(EnterpriseBeanExtension extensions) {
        this.extensions = extensions;
    }
}
