/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: a module of an application; setting its application moves it there (null: out of any). */
package com.ibm.etools.application;

public class Module {
    private Application application;
    private String uri;
    private String altDD;

    public void setApplication(Application application) {
        if (this.application != null)
            this.application.modules.remove(this);
        this.application = application;
        if (application != null)
            application.modules.add(this);
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setAltDD(String altDD) {
        this.altDD = altDD;
    }
}
