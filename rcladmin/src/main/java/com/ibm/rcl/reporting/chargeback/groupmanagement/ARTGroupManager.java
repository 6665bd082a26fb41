package com.ibm.rcl.reporting.chargeback.groupmanagement;

import com.ibm.rcl.utilities.ARTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 *  This is a base abstract class to model chargeback group.
 *  Chargeback group can be of different types such as LDAP groups, remote user lists, etc.
 *  For this base class all these types are extended via each registered GroupType.
 */
public abstract class ARTGroupManager {
    
    private static final Logger st_logger = LogManager.getLogger(ARTGroupManager.class);    
    
    /*
     * Holds the active and deleted groups loaded from CbGroupData.ser during migration.
     */
    private static PersistantGroupDetails persistDetails = new PersistantGroupDetails();
    
    /*
     * Mandatory abstract method which should be implemented by all extended group types like LDAP etc.
     * Each group type, to be registered, should override this method to specify how it will be created/updated.
     * @param - a map of all the UI fields of group which are set by the user in some way.
     * @return - the created chargeback group
     * @throws ARTGroupManagementException - indicates that one or more selected fields are invalid or absent.
     */
    public abstract ChargebackGroup createGroup(Map<GroupProperties, Object> changedFields) throws ARTGroupManagementException;
    /**
     * modifyGroup has the same contract as createGroup: it takes the changed UI fields and throws
     * ARTGroupManagementException on invalid or absent ones.
     */
    public abstract ChargebackGroup modifyGroup(Map<GroupProperties, Object> changedFields) throws ARTGroupManagementException;
    
    /*
     * Deletes the group with the given GUID.
     */
    public abstract ChargebackGroup deleteGroup(String gUID);
    
    
    /******************* Other common methods which will be common for all group types, so they are present in the base class *******************/

    /*
     * this returns currently saved User List of the group
     * if group is active it will look into active group list 
     * else if group is deleted it will look into deleted group list 
     */
    public static List<User> getSavedUsersOfGroup(String gUID){
        st_logger.debug("finding group with UUID " +gUID);
        List<User> userList = null;
        int isGroupActive = 0; 
        // Status 1 means active, and any other value is treated as archived and reads the ARCHIVED
        // user list.
        isGroupActive = ChargebackGroupDBManager.getInstance().getGroupStatus(gUID);
        st_logger.debug("group status is :"+isGroupActive + " , getting the users from the DB for group : "+gUID);
    
        if(isGroupActive == 1){
            userList = ChargebackGroupDBManager.getInstance().getUserListFromDB(gUID, GroupStatus.CREATED);
        }else{
            userList = ChargebackGroupDBManager.getInstance().getUserListFromDB(gUID, GroupStatus.ARCHIVED);
        }

        return userList;
    }    
    
    /*
     * Return the group details of a given group present in active or deleted groups list.
     * @param GUID of the group
     */
    public static ChargebackGroup getDetailsOfGroup(String gUID) {        
        st_logger.debug("getting details of group: "+gUID);
        ChargebackGroup group =  ChargebackGroupDBManager.getInstance().getGroup(gUID);
        st_logger.debug("found group: " + group);
        return group;        
    }    
    
    /*
     * Returns list of active groups only.
     */
    public static List<ChargebackGroup> getActiveGroups(){
        st_logger.debug("getting all active chargeback groups");
        List<ChargebackGroup> groups = ChargebackGroupDBManager.getInstance().getActiveGroupsList();
        return groups;
    }
    
    /*
     * Return the list of GUIDs of all the deleted chargeback groups
     */
    public static Set<String> getArchivedGroupIDs() {
        st_logger.debug("getting all archived chargeback groups");
        List<ChargebackGroup> groups = ChargebackGroupDBManager.getInstance().getDeletedGroupsList();
        Set<String> deletedGroupIDs = new HashSet<String>();
        
        // The Set removes duplicate GUIDs, and lookups ignore order.
        for(ChargebackGroup group: groups){
            deletedGroupIDs.add(group.getGuid());
        }
        
        return deletedGroupIDs;
    }
    
    
    /*
     * To return the group names of all the active chargeback groups, to be used during 
     * reservation of names of newly created or to be created groups
     */
    private static Set<String> getAllActiveGroupNames() throws ARTGroupManagementException{
        List<ChargebackGroup> groups = getActiveGroups();
        st_logger.debug("creating the list of active chargeback group names");
        Set<String> groupNames = new HashSet<String>();
        
        for(ChargebackGroup group: groups){
            // These are decoded display names, and duplicate names collapse into one entry.
            groupNames.add(group.getDisplayName());
        }
        
        return groupNames;
    }
    
    /*
     * To check whether the chargeback group name is already present among the active Chargeback groups 
     */
    public static boolean isGroupNameAlreadyPresent(String groupName) throws ARTGroupManagementException{
       
        Set<String> alreadyUsedGroupNames = getAllActiveGroupNames();
        // The match is exact and case-sensitive, and only active groups are checked, so an
        // archived group's name can be used again.
        if (alreadyUsedGroupNames.contains(groupName)) {
           st_logger.debug(groupName + "present in active group list");
            return true;
        }
        st_logger.debug(groupName + "is not present in active group list");
        return false;
    }
    

    /*
     * Return the list of all the chargeback groups Active and Deleted groups, to get the GUID and other 
     * details of a chargeback groups 
     */
    public static List<ChargebackGroup> getAllChargebackGroups() throws ARTGroupManagementException{
        st_logger.debug("getting all the chargeback groups");
        List<ChargebackGroup> groups = ChargebackGroupDBManager.getInstance().getAllGroupsList();
        return groups;
     }
    
    /*
     * Returns true if the GUID of the group exists inside deletedLDAPGroupsIds set
     * Returns false, otherwise
     */
    public static boolean isGroupDeleted(String gUID) throws ARTGroupManagementException{
                
        // The full archived list is fetched from the database on every call.
        Set<String> deletedLDAPGroupsIds = getArchivedGroupIDs();
        if(deletedLDAPGroupsIds.contains(gUID)){
            return true;
        }
        
        return false;
    }
    
    protected static ChargebackGroup archiveGroup(String groupId) {
        
        ChargebackGroup group =  ChargebackGroupDBManager.getInstance().getGroup(groupId);
        // An unknown id returns null, and nothing is changed.
        if(group == null){
            return null;
        }


        List<String> userNameList = new ArrayList<String>();
        // Users are collected under CREATED status before the group is marked ARCHIVED. Their
        // mapped attribute values are what get removed.
        List<User> userList =  ChargebackGroupDBManager.getInstance().getUserListFromDB(group.getGuid(), GroupStatus.CREATED);
        for (User user: userList) {
            userNameList.add(user.getMappedAttributeValue());
        }

        // The new status and the user removal are passed together to addOrRemoveUsersToGroup with
        // ARCHIVE_GROUP.
        group.setStatus(GroupStatus.ARCHIVED);
        st_logger.debug("archiving the chargeback group with ID : " + groupId+" also removing all the active users from the group ");
        
        ChargebackGroupDBManager.getInstance().addOrRemoveUsersToGroup(userNameList, group, GroupAction.ARCHIVE_GROUP.getValue());

        return group;
    }
    
    /*
     * Method to migrate old data to the ChargebackGroup DB Tables.
     * it first reads the data from the old object representation and saves into new DB Tables.
     */
	
    public static void migrateChargeBackGroupDetails()
    {
        // This path is relative to ARTUtilities.homePath, and "../../" climbs two levels from
        // there.
        String relativeResourcesPath = "../../saved-configurations/server/tomcat/webapps/rcladmin/global_settings/group_resources/backup";
         
        String backupLocation = ARTUtilities.homePath + File.separator + relativeResourcesPath;
        // restoreData must run first to fill persistDetails. If no file is read, it stays the
        // default-constructed instance.
        restoreData(backupLocation);         
        // 1 stores the active groups and 0 the deleted ones, matching the status value 1 checked
        // in getSavedUsersOfGroup.
        ChargebackGroupDBManager.getInstance().updateChargeBackGroupDetails(persistDetails.getActiveGroupsList(), 1);
        ChargebackGroupDBManager.getInstance().updateChargeBackGroupDetails(persistDetails.getDeletedGroupsList(), 0);
    }


    private static void restoreData(String backupLocation) {
        st_logger.debug("restoring saved data");
        String ART_GROUP_DATA_FILENAME = "CbGroupData.ser";        
         
        // Conversion runs first so that an old ldapGroupData.ser becomes CbGroupData.ser before it
        // is read below.
        convertOldData(backupLocation);

        File f = new File(backupLocation+File.separator+ART_GROUP_DATA_FILENAME);
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        // When the file is absent, nothing is read and nothing is logged. The
        // FileNotFoundException branch covers only a file that disappears between exists and open.
        if(f != null && f.exists()){
            try{
                st_logger.debug("File exists !!");
                fileIn = new FileInputStream(f);
                in = new ObjectInputStream(fileIn);
                // Content of another class fails this cast with ClassCastException, which the
                // general handler logs.
                persistDetails = (PersistantGroupDetails) in.readObject();
    
                if(in != null ){
                    in.close();
                }
                if(fileIn != null){
                    fileIn.close();
                }
                st_logger.debug("restore done.");
            }catch(FileNotFoundException e){
                st_logger.error("Serialized file does not exist. This is expected if No Chargeback group created till now.");
            }catch(IOException e){
                st_logger.error("resotre:",e);
            }catch(ClassNotFoundException e){
                st_logger.error("restore:",e);
            }catch(Exception e){
                st_logger.error("restore:",e);
            }finally{
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(fileIn);
            }
        }
        
    }
       
    
    private static void convertOldData(String backupLocation) {
        st_logger.debug("Converting old data");        
        String LDAP_GROUP_DATA_FILENAME = "ldapGroupData.ser";
        String ART_GROUP_DATA_FILENAME = "CbGroupData.ser";

        File fOld = new File(backupLocation+File.separator+LDAP_GROUP_DATA_FILENAME);
        
        if(fOld != null && fOld.exists())
        {
            
            ObjectInputStream in = null;
            FileInputStream fileIn = null;
            try{
                st_logger.debug("File exists !!");
                fileIn = new FileInputStream(fOld);
                in = new ObjectInputStream(fileIn);
                LDAPGroupManager.InnerDetails LDAPInnerObject = (LDAPGroupManager.InnerDetails) in.readObject();
                st_logger.debug("Read all the values from the old object");
                st_logger.debug("Closing the old file");
                in.close();
                fileIn.close();
                PersistantGroupDetails ARTSerializeObject = new PersistantGroupDetails();
                // The old active and deleted maps are copied as-is into the new structure.
                ARTSerializeObject.getActiveGroupsList().putAll(LDAPInnerObject.allActiveLDAPGroups);
                ARTSerializeObject.getDeletedGroupsList().putAll(LDAPInnerObject.allDeletedLDAPGroups);
                // This overwrites any existing CbGroupData.ser.
                FileOutputStream fileOut = new FileOutputStream(backupLocation+File.separator+ART_GROUP_DATA_FILENAME);
                ObjectOutputStream out = null;
                try{
                    out = new ObjectOutputStream(fileOut);
                    out.writeObject(ARTSerializeObject); 
                    out.close();
                    fileOut.close();
                }finally{
                    IOUtils.closeQuietly(out);
                    IOUtils.closeQuietly(fileOut);
                }
                // Renaming to ldapGroupData.ser_backup stops the old file from being converted
                // again on the next run.
                fOld.renameTo(new File(backupLocation+File.separator+LDAP_GROUP_DATA_FILENAME+"_backup"));
                st_logger.debug("The old file is moved.");
                st_logger.debug("Format conversion is completed.");

            }catch(FileNotFoundException e){
                st_logger.error("Group Data Conversion:",e);
            }catch(IOException e){
                st_logger.error("Group Data Conversion:",e);
            }catch(ClassNotFoundException e){
                st_logger.error("ClassCastException during the conversion:",e);
            }catch(Exception e){
                st_logger.error("Exception during the conversion:",e);
            }finally{
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(fileIn);
            }
            
        }else{
            st_logger.debug("Nothing to convert");
        }
    }
    
    public static String validateGUID(String uid){
        
        // For example, "0" is returned unchanged, "123e4567-e89b-12d3-a456-426614174000" is
        // returned as given, and "abc" or null returns null.
        if("0".equals(uid)){ // "0" is accepted without UUID validation
            return uid;
        }
        try{
            UUID.fromString(uid);
        }catch(Exception e){
            st_logger.error(e.getMessage(),e);
            st_logger.error("Returning null after validating : "+uid);
            return null;        
        }
        return uid;
    }
    
}
