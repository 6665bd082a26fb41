/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: a session bean. */
package com.ibm.etools.ejb;

public class Session {
    private String name;
    private TransactionType transactionType;
    private SessionType sessionType;
    private String homeInterfaceName;
    private String remoteInterfaceName;
    private String ejbClassName;
    private EJBJar ejbJar;

    public void setName(String name) {
        this.name = name;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void setHomeInterfaceName(String homeInterfaceName) {
        this.homeInterfaceName = homeInterfaceName;
    }

    public void setRemoteInterfaceName(String remoteInterfaceName) {
        this.remoteInterfaceName = remoteInterfaceName;
    }

    public void setEjbClassName(String ejbClassName) {
        this.ejbClassName = ejbClassName;
    }

    public void setEjbJar(EJBJar ejbJar) {
        this.ejbJar = ejbJar;
    }
}
