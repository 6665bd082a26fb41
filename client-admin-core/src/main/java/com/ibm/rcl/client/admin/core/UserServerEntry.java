package com.ibm.rcl.client.admin.core;

/**
 * Holds one user-entered license server: display name, host, port and index. All four are kept as
 * strings and are not validated.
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
        // The index is left out of this text, so two entries that differ only in index print the
        // same.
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
        // For null or any other type this falls back to Object identity, which is always false for
        // such arguments.
        if (obj == null || ! (obj instanceof UserServerEntry)) {
            return super.equals(obj);
        }
        
        UserServerEntry compareBean = (UserServerEntry)obj;
        // All four fields must match ignoring case, so "HOST1" and "host1" with the same port,
        // name and index count as equal.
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
        int result = caseInsensitiveHash(portVal);
        result = 31 * result + caseInsensitiveHash(hostname);
        result = 31 * result + caseInsensitiveHash(name);
        result = 31 * result + caseInsensitiveHash(index);
        return result;
    }
    
    /** equalsIgnoreCase that takes null as equal to null only; control.server's entry uses it too. */
    public static boolean sameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
    
    /** A hash that is equal for strings that equalsIgnoreCase finds equal; 0 for null. */
    public static int caseInsensitiveHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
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
