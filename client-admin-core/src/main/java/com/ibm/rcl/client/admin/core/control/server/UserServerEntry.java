/*
 * Holds one user-entered license server as four strings (port, host, name and index), each null
 * until its setter runs. Equality compares all four fields ignoring case through the static
 * helpers imported from the core package's entry. The hash folds the same four fields through the
 * matching case-insensitive hash, so entries that differ only in letter case compare equal and
 * hash alike. The text form prints name, host and port on separate lines.
 */
package com.ibm.rcl.client.admin.core.control.server;

import static com.ibm.rcl.client.admin.core.UserServerEntry.caseInsensitiveHash;
import static com.ibm.rcl.client.admin.core.UserServerEntry.sameIgnoreCase;

/**
 * this bean defines the structure of the User Server Entry
 */
public class UserServerEntry{
    
    private String portVal = null;;
    private String hostname = null;;
    private String name = null;
    private String index = null;
    
    public UserServerEntry(){
        
    }
    
    public String getHostname(){
        return hostname;
    }

    public void setHostname(String hostname){
        this.hostname = hostname;
    }

    public String getPortVal(){
        return portVal;
    }

    public void setPortVal(String portVal){
        this.portVal = portVal;
    }
    /**
     * setter method for name
     */
    public void setName(String name){
        this.name = name;
    }
    
    /**
     * @return getter method for name
     */
    public String getName(){
        return name;
    }
    
    /**
     * overridden toString, returns string form of the bean
     */
    @Override
    public String toString(){
        // The index is never printed, so two entries that differ only in index show the same text
        // yet compare unequal.
        StringBuilder userServerEntry = new StringBuilder();
        userServerEntry.append("ServerName: ");
        userServerEntry.append(name+"\n");
        userServerEntry.append("Host-Pointing-To: ");
        userServerEntry.append(hostname+"\n");
        userServerEntry.append("Port-on-Host: ");
        userServerEntry.append(portVal+"\n");
        return(userServerEntry.toString());
        
    }
    
    /**
     * overridden equals, returns true iff both UserServerEntry match
     */
    @Override
    public boolean equals(Object obj){
        // Any other type, including the core package's class of the same name, falls to identity
        // comparison, which gives false for null and for any different object.
        if (obj == null || ! (obj instanceof UserServerEntry)) {
            return super.equals(obj);
        }
        
        UserServerEntry compareBean = (UserServerEntry)obj;
        // A null field matches only null: host "Srv" against "srv" matches, but a null index
        // against "1" fails the whole comparison.
        if(sameIgnoreCase(portVal, compareBean.getPortVal()) &&
                sameIgnoreCase(hostname, compareBean.getHostname()) &&
                sameIgnoreCase(name, compareBean.getName()) &&
                sameIgnoreCase(index, compareBean.getIndex())){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * overridden hashCode, consistent with the case-insensitive equals
     */
    @Override
    public int hashCode(){
        // Fields combine in the order port, host, name, index with factor 31, and a null field
        // adds 0, so an all-null entry hashes to 0.
        int result = caseInsensitiveHash(portVal);
        result = 31 * result + caseInsensitiveHash(hostname);
        result = 31 * result + caseInsensitiveHash(name);
        result = 31 * result + caseInsensitiveHash(index);
        return result;
    }
    
    /**
     * setIndex for server
     */
    public void setIndex(String index) {
        this.index = index;
    }
    
    /**
     * getIndex for server
     */
    public String getIndex() {
        return index;
    }
}
