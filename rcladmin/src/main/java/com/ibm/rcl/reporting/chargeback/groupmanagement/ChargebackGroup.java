/*
 * Holds one chargeback group's serializable state, such as creator, timestamps, status, type,
 * identifier, name, description and filter, mostly behind plain accessors. The display name is the
 * exception: it is URL-encoded as UTF-8 when set and decoded when read, so callers see plain text
 * while the field keeps the encoded form.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * This is a base abstract class for all the baseGroup objects such as LDAP_Group etc.
 */
public abstract class ChargebackGroup implements Serializable {
    
    /**
     * Kept fixed because groups are written with Java serialization; changing it makes previously
     * serialized groups unreadable.
     */
    private static final long serialVersionUID = 6668660162342429075L;
    private ARTUser creator;
    private Long createdOn;
    private Long lastModified;
    private GroupStatus status;
    private List<User> userList;
    private GroupType gType;
    private String guid;
    private String displayName; // stored URL-encoded
    private String description;    
	private String groupFilter;

    private static final Logger st_logger = LogManager.getLogger(ChargebackGroup.class);
    
    public ARTUser getCreator() {
        return creator;
    }
    public void setCreator(ARTUser creator) {
        this.creator = creator;
    }
    public Long getCreatedOn() {
        return createdOn;
    }
    public void setCreatedOn(Long createdOn) {
        this.createdOn = createdOn;
    }
    public Long getLastModified() {
        return lastModified;
    }
    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }
    public GroupStatus getStatus() {
        return status;
    }
    public void setStatus(GroupStatus status) {
        this.status = status;
    }
    public GroupType getgType() {
        return gType;
    }
    public void setgType(GroupType gType) {
        this.gType = gType;
    }
    public String getGuid() {
        return guid;
    }
    public void setGuid(String guid) {
        this.guid = guid;
    }
    /**
     * Reverses the encoding done in setDisplayName, so a name stored as "Sales+Team" comes back as
     * "Sales Team"; if decoding fails, the error is logged and null is returned.
     */
    public String getDisplayName() {
    	String iDisplayName = null;
    	try {
			iDisplayName = URLDecoder.decode(displayName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			st_logger.error("Error decoding displayname", e);
		}
        return iDisplayName;
    }
    /**
     * Spaces become "+" and "&" becomes "%26"; if encoding fails, the previous value is kept and
     * only a log entry is made.
     */
    public void setDisplayName(String displayName) {
    	try {
			this.displayName = URLEncoder.encode(displayName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			st_logger.error("Error encoding displayname", e);
		}
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
	
	public String getGroupFilter(){
		return groupFilter;
	}
	
	public void setGroupFilter(String groupFilter){
		this.groupFilter = groupFilter;
	}

    @Override
    public String toString() {
        // Prints displayName in its stored, encoded form, and calls creator.getLoginID(), so
        // creator must be set first.
        return "Group [creator=" + creator.getLoginID() + ", createdOn=" + createdOn + ", lastModified=" + lastModified + ", status=" + status + ", userList=" + userList 
                + ", gType="+ gType + ", guid=" + guid + ", displayName=" + displayName + ", description=" + description + "]";
    }    
    
}
