/* Stand-in for the application server's J2EE deployment-descriptor model, which can't be had here: a session bean; setting its EJB module moves it
   there (null: out of any). */
package com.ibm.etools.ejb;

public class Session {
    private String name;
    private TransactionType transactionType;
    private SessionType sessionType;
    private String homeInterfaceName;
    private String remoteInterfaceName;
    private String ejbClassName;
    private EJBJar ejbJar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public String getHomeInterfaceName() {
        return homeInterfaceName;
    }

    public void setHomeInterfaceName(String homeInterfaceName) {
        this.homeInterfaceName = homeInterfaceName;
    }

    public String getRemoteInterfaceName() {
        return remoteInterfaceName;
    }

    public void setRemoteInterfaceName(String remoteInterfaceName) {
        this.remoteInterfaceName = remoteInterfaceName;
    }

    public String getEjbClassName() {
        return ejbClassName;
    }

    public void setEjbClassName(String ejbClassName) {
        this.ejbClassName = ejbClassName;
    }

    public void setEjbJar(EJBJar ejbJar) {
        if (this.ejbJar != null)
            this.ejbJar.sessionBeans.remove(this);
        this.ejbJar = ejbJar;
        if (ejbJar != null)
            ejbJar.sessionBeans.add(this);
    }
}
