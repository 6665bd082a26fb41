/* Stand-in for the application server's bindings and extensions model, which can't be had here: the extensions of an enterprise bean. */
package com.ibm.ejs.models.base.extensions.ejbext;

import com.ibm.etools.ejb.Session;

public class EnterpriseBeanExtension {
    private Session enterpriseBean;
    private EJBJarExtension ejbJarExtension;

    public void setEnterpriseBean(Session enterpriseBean) {
        this.enterpriseBean = enterpriseBean;
    }

    public void setEjbJarExtension(EJBJarExtension ejbJarExtension) {
        this.ejbJarExtension = ejbJarExtension;
    }
}
