/* Stand-in for the application server's bindings and extensions model, which can't be had here: the bindings of an enterprise bean (its JNDI name). */
package com.ibm.ejs.models.base.bindings.ejbbnd;

import com.ibm.etools.ejb.Session;

public class EnterpriseBeanBinding {
    private Session enterpriseBean;
    private EJBJarBinding moduleBinding;
    private String jndiName;

    public void setEnterpriseBean(Session enterpriseBean) {
        this.enterpriseBean = enterpriseBean;
    }

    public void setModuleBinding(EJBJarBinding moduleBinding) {
        this.moduleBinding = moduleBinding;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }
}
