/*
 * Keeps an in-memory JSON snapshot of license servers and lets callers read it, look up a service
 * name, and add, update or remove single servers in place. The snapshot holds a "TreeData" array
 * of server entries matched by "Name" and a "NonTreeData" array of objects, each keyed by a server
 * or node name. createTimer must be called once to schedule this task on a shared Timer; each run
 * then puts back the current snapshot, stamps the refresh time and clears the dirty flag. Readers
 * get data only while the flag is clear, and the mutating methods and setters are synchronized on
 * this object. shutDown stops later runs.
 */
package com.ibm.rcl.serverAdmin;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class ServerStatusCacheService extends TimerTask  {

    /**
     * Supplies SERVER_ADMIN_CACHE_TIMEOUT, which is read when createTimer computes the timer
     * period.
     */
    @Autowired
	@Resource
	private Environment environment;

	private static final Logger st_logger = LogManager.getLogger(ServerStatusCacheService.class);

	/**
	 * Static, so only the first bean to call createTimer is scheduled; a TimerTask can be
	 * scheduled just once, and later calls on any instance return without touching the timer.
	 */
	private static ServerStatusCacheService instance= null;
	/**
	 * Gate for run: false until createTimer and again after shutDown, so runs outside that window
	 * do nothing.
	 */
	private boolean initialized = false;
	/**
	 * Starts true, so getStatusData returns null until the first run or setCompleteDateForServers
	 * clears it.
	 */
	private boolean isDirty = true ;
	/**
	 * Set at construction and then by each successful run; a direct call to
	 * setCompleteDateForServers leaves it unchanged.
	 */
	private long timeOfLastRefresh = System.currentTimeMillis();
	/**
	 * Root snapshot holding the "TreeData" and "NonTreeData" arrays; while it is null, the add,
	 * update and remove methods either do nothing or only log.
	 */
	private JSONObject rootObjectUpdated = null;
	private static Timer refreshTimer = null;
	
	@Autowired
    private GetServerStatusService serviceProvider;
	
	/**
	 * Converts the configured seconds to milliseconds: 600 gives 600000, and 0 or a negative value
	 * falls back to 1800000, which is 30 minutes. A missing or non-numeric property makes
	 * Integer.valueOf throw NumberFormatException out of createTimer after instance and the Timer
	 * are already set, so a later createTimer call does not retry.
	 */
	private long getTimeToForceRefresh() {
		// configured timeout is in seconds
		long refreshTimerDelay =  Integer.valueOf(environment.getProperty("SERVER_ADMIN_CACHE_TIMEOUT")).intValue() *1000;
		
		if (refreshTimerDelay <= 0) {
			refreshTimerDelay = (long) 30 * 60 * 1000; // default is 30 min
		} 
		st_logger.debug("refreshTimerDelay --> "+refreshTimerDelay);
		return refreshTimerDelay;
	}
	
	//Singleton instance
	public void createTimer(){
		// Double-checked locking on the class: the outer test skips the lock once instance is set,
		// and the inner test stops two racing callers from both scheduling.
		if (instance == null ) {
			synchronized( ServerStatusCacheService.class) {
				if ( instance == null )  {
					instance = this;
					instance.initialized = true;
					instance.isDirty = true;
					refreshTimer=new Timer();
					// The first run fires at once (delay 0), and later runs repeat at the fixed
					// period from getTimeToForceRefresh.
					getRefreshTimer().schedule(instance, 0, instance.getTimeToForceRefresh() );
					st_logger.info("ServerStatusCacheService initialized");
				}
			}
		}
	}
	
	@Override
	public void run() {
		if(initialized){
			st_logger.debug("Update required as Cache is dirty");
			st_logger.debug("Updating the cache : "+new Date(System.currentTimeMillis()).toString());
			try {
				// The servers are added, edited and removed in the cache as they change, so a refresh keeps them.
				JSONObject updatedServerDetails = (null == rootObjectUpdated) ? new JSONObject() : rootObjectUpdated;
				// With no snapshot yet, an empty JSONObject is installed. After that first run
				// isDirty reports false and getStatusData returns an object without TreeData.
				// removeServerFromCache and updateDataForServer then throw JSONException because
				// TreeData is missing, while addNewlyAddedServer creates the arrays.
				setCompleteDateForServers(updatedServerDetails);
				setTimeOfLastRefresh(System.currentTimeMillis());
				setDirty(false);
			} catch (Exception e) {
				 st_logger.error("Exception occured while geting License Server status information for cache:JSONException =  ", e);
				// A failed run leaves the flag dirty, so getStatusData returns null until a later
				// run succeeds.
				setDirty(true);
			}
		}
	}
	
	
	
	//For a calling client to get the updated Status Data.
	public JSONObject getStatusData() {
		// Returns the live snapshot object itself, so callers share later in-place edits; it
		// checks only the flag, not whether the snapshot is null.
		if ( !isDirty) {
			st_logger.info("ServerStatusCacheService getStatusData returning cached value");
			return rootObjectUpdated;
		} else {
			return null;
		}
	}	
	
	private synchronized void setDirty(boolean dirtyFlag) {
		st_logger.info("ServerStatusCacheService setDirty setting value: "+dirtyFlag);
		isDirty = dirtyFlag;
	}
	
	//For a calling client to check where the refresh from the Provider Service is required 
	public boolean isDirty() {
		st_logger.info("ServerStatusCacheService getDirty getting value: "+isDirty);
		// A missing snapshot counts as dirty whatever the flag holds.
		if(rootObjectUpdated==null){
			return true;
		}else{
		    return isDirty;
		}
	}
	
	/**
	 * Scans TreeData for the first entry whose Name matches case-insensitively, and that entry
	 * alone decides the result, even if later entries share the name: with a ServiceName key its
	 * value comes back, and without one the result is null. No snapshot, a null name, no match, or
	 * a JSON error such as an entry without Name all end in null.
	 */
	public String getLicenseServerServiceName(String serverName){
		st_logger.debug("Trying to get the service Name from the TREE info for : "+serverName);
		if(rootObjectUpdated != null && serverName != null){
		    try{
		        JSONArray arrayOfTreeObjects = rootObjectUpdated.getJSONArray("TreeData");
		        int treeObjectsLength = arrayOfTreeObjects.length();
		        for (int i = 0; i < treeObjectsLength; i++) {
		            JSONObject eachServerObject = arrayOfTreeObjects.getJSONObject(i);	            
		            if(eachServerObject.getString("Name").equalsIgnoreCase(serverName)){
		                if(eachServerObject.has("ServiceName")){
		                    String serviceName = "";
		                    try {
		                        // a missing or null service name is returned as an empty String
		                        serviceName = eachServerObject.getString("ServiceName");
		                        if(serviceName == null){
		                            serviceName = "";
		                        }
		                        st_logger.debug("Got the service Name : "+ serviceName);
		                        return serviceName;
		                    } catch (JSONException e) {
		                        st_logger.debug("ServiceName Present, but NULL");
		                        return serviceName;
		                    }
		                   
		                }else{
		                    st_logger.debug("Could Not get the service Name "+ serverName);
		                    return null;
		                }
		            }
		        }
		        
		    }catch (JSONException e){
			    // The error is logged and swallowed, and the method falls through to return null.
			    st_logger.error(e);
			}
		}
		st_logger.debug("Could Not get the service Name");		
		return null;
	}
	
	/**
	 * Removes the first TreeData entry whose Name matches removedServerUpdate case-insensitively,
	 * then its NonTreeData entries, found by trying getJSONArray with a server or node name as the
	 * key. A snapshot without TreeData or NonTreeData, or a matched entry without Type, throws
	 * JSONException to the caller. An unknown name changes nothing.
	 */
	public synchronized void removeServerFromCache(String removedServerUpdate) throws JSONException{
	    JSONObject removedObjectFromCache = null;
	    if(rootObjectUpdated != null && removedServerUpdate != null){
	        JSONArray arrayOfTreeObjects = rootObjectUpdated.getJSONArray("TreeData");
            int treeObjectsLength = arrayOfTreeObjects.length();
            for (int i = 0; i < treeObjectsLength; i++) {
                JSONObject eachServerObject = arrayOfTreeObjects.getJSONObject(i);             
                if(eachServerObject.getString("Name").equalsIgnoreCase(removedServerUpdate)){                   
                    // The break right after the removal means the indices shifted by it are never
                    // read.
                    removedObjectFromCache = (JSONObject) arrayOfTreeObjects.remove(i);
                    break;
                }
            }
            if(removedObjectFromCache != null){ 
                JSONArray arrayOfNonTreeObjects = rootObjectUpdated.getJSONArray("NonTreeData");
                // A redundant server's NonTreeData is keyed per node, so the node names are
                // collected from its Nodes array before the search.
                if(removedObjectFromCache.getString("Type").equalsIgnoreCase("RLKS Redundant")){
                    JSONArray arrayOfNodesRemoved = removedObjectFromCache.getJSONArray("Nodes");
                    String[] serverNames = new String[arrayOfNodesRemoved.length()];                    
                    for(int nodesIndex=0; nodesIndex < serverNames.length;nodesIndex++){
                        serverNames[nodesIndex] = arrayOfNodesRemoved.getJSONObject(nodesIndex).getString("Name");
                    }
                    // Counts node entries removed across all node names; once three have been
                    // removed, the first non-matching entry in any later node's search ends that
                    // search.
                    int removeCounter = 0;
                    for(String eachServerName : serverNames){
                        // Read again for each node, because every removal shortens the array.
                        int nonTreeObjectsSize = arrayOfNonTreeObjects.length();
                        for (int i = 0; i < nonTreeObjectsSize; i++) {
                            JSONObject eachServerObject = arrayOfNonTreeObjects.getJSONObject(i);                   
                            try{
                                // throws when this entry does not belong to the node
                                eachServerObject.getJSONArray(eachServerName);
                                arrayOfNonTreeObjects.remove(i);
                                removeCounter++;
                                break;
                            }catch(JSONException e){
                                st_logger.debug("JSONException when attempting to find the NonTreeObject");
                                if (removeCounter > 2)
                                    break;
                            }
                        }
                    }
                }else{
                    // A non-redundant server is looked up by its own name as key, and only the
                    // first matching entry is removed.
                    int nonTreeObjectsSize = arrayOfNonTreeObjects.length();
                    for (int i = 0; i < nonTreeObjectsSize; i++) {
                        JSONObject eachServerObject = arrayOfNonTreeObjects.getJSONObject(i);                   
                        try{
                            // throws when this entry does not belong to the server
                            eachServerObject.getJSONArray(removedServerUpdate);
                            arrayOfNonTreeObjects.remove(i);
                            break;
                        }catch(JSONException e){
                            st_logger.debug("JSONException when attempting to find the NonTreeObject");
                        }
                    }
                }                    
            }
	    }else{	        
	        st_logger.info("ServerStatusCacheService tried to find a server which is not known to the ServerAdmin");
	    }
	}
	
	/**
	 * Appends the first TreeData entry of newServerToAdd and its NonTreeData entries to the
	 * snapshot, creating either array when the snapshot lacks it. Nothing happens while the
	 * snapshot or the argument is null. No check is made for an existing entry of the same name,
	 * so adding the same server twice leaves two entries.
	 */
	public synchronized void addNewlyAddedServer(JSONObject newServerToAdd) throws JSONException{
	    st_logger.debug("Entering addNewlyAddedServer for newly added License Server");
	    st_logger.debug("Incoming server details are as follows.");
	    st_logger.debug(String.valueOf(newServerToAdd));
	    
	    if(rootObjectUpdated != null && newServerToAdd != null){
	        JSONObject treeObjectOfNewObject = newServerToAdd.getJSONArray("TreeData").getJSONObject(0);
	        JSONArray arrayOfTreeObjects = null;
	        try{
	            arrayOfTreeObjects = rootObjectUpdated.getJSONArray("TreeData");	            
	        }catch(JSONException e){
	            arrayOfTreeObjects = new JSONArray();	            
	        }
	        // A put at index length appends; the put that follows attaches the array to the root,
	        // which matters only when a new array was created.
	        arrayOfTreeObjects.put(arrayOfTreeObjects.length(), treeObjectOfNewObject);
	        rootObjectUpdated.put("TreeData", arrayOfTreeObjects);
	       
	        // The branch depends on the new entry's Type, and only "RLKS Redundant", in any case,
	        // copies more than one NonTreeData entry.
	        if(treeObjectOfNewObject.getString("Type").equalsIgnoreCase("RLKS Redundant")){
	            JSONObject nonTreeObject1 = newServerToAdd.getJSONArray("NonTreeData").getJSONObject(0);
                JSONArray  arrayOfNonTreeObjects = null;
                try{
                    arrayOfNonTreeObjects = rootObjectUpdated.getJSONArray("NonTreeData");
                }catch(JSONException e){
                    arrayOfNonTreeObjects = new JSONArray();
                }
                arrayOfNonTreeObjects.put(arrayOfNonTreeObjects.length(), nonTreeObject1);
                rootObjectUpdated.put("NonTreeData", arrayOfNonTreeObjects);
                
                //The NonTreeData may also hold the entries of the other two redundant nodes
                if((newServerToAdd.getJSONArray("NonTreeData").length())>1){
                    JSONObject nonTreeObject2 = newServerToAdd.getJSONArray("NonTreeData").getJSONObject(1);
                    arrayOfNonTreeObjects.put(arrayOfNonTreeObjects.length(), nonTreeObject2);
    	            
                    JSONObject nonTreeObject3 = newServerToAdd.getJSONArray("NonTreeData").getJSONObject(2);
                    arrayOfNonTreeObjects.put(arrayOfNonTreeObjects.length(), nonTreeObject3);
                    rootObjectUpdated.put("NonTreeData", arrayOfNonTreeObjects);
                }
	        }else{
	            JSONObject nonTreeObject = newServerToAdd.getJSONArray("NonTreeData").getJSONObject(0);
	            JSONArray  arrayOfNonTreeObjects = null;
	            try{
	                arrayOfNonTreeObjects = rootObjectUpdated.getJSONArray("NonTreeData");
	            }catch(JSONException e){
	                arrayOfNonTreeObjects = new JSONArray();
	            }
	            arrayOfNonTreeObjects.put(arrayOfNonTreeObjects.length(), nonTreeObject);
	            rootObjectUpdated.put("NonTreeData", arrayOfNonTreeObjects);
	        }	        
	    }
	}
	
	/**
	 * Merges one server's fresh data into the cached entry with the same Name, taken from the
	 * first TreeData entry of singleServerUpdate, then refreshes the matching NonTreeData details.
	 * A null argument throws NullPointerException before the null check below. A cache without
	 * TreeData, or a tree field missing from the update, throws JSONException. An unknown name
	 * only logs.
	 */
	public synchronized void updateDataForServer(JSONObject singleServerUpdate) throws JSONException{
	    st_logger.debug("Entering updateDataForServer for update of an updated License Server");
	    String  toUpdateserverName = singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getString("Name");
	    if(rootObjectUpdated != null && toUpdateserverName != null){
	        st_logger.debug("Cache has some content and incoming server is a known server");
	        JSONArray arrayOfTreeObjects = rootObjectUpdated.getJSONArray("TreeData");
	        int treeObjectsLength = arrayOfTreeObjects.length();
	        JSONObject serverFromCacheUpdate = null;
	        
            for (int i = 0; i < treeObjectsLength; i++) {
	            JSONObject eachServerObject = arrayOfTreeObjects.getJSONObject(i);	            
	            if(eachServerObject.getString("Name").equalsIgnoreCase(toUpdateserverName)){
	                serverFromCacheUpdate = eachServerObject;	                
	                st_logger.debug("Found incoming server in Tree data");
	                break;
	            }
	        }
            if(serverFromCacheUpdate != null){ 	            
	                // serverType is the cached Type, read before any update, and it chooses both
	                // the branch and which NonTree fields are copied below.
	                String serverType = serverFromCacheUpdate.getString("Type");
                    if(serverType.equalsIgnoreCase("RLKS Redundant")){                	    
                	    st_logger.debug("Incoming refresh is for a Redundant license server node");
                	    JSONArray arrayOfAllRedundantNodesFromCache = serverFromCacheUpdate.getJSONArray("Nodes");
                	    // Only the first node in the update's Nodes array is applied to the cache.
                	    JSONArray arrayOfRedundantServerNodeFromUpdateObject = singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getJSONArray("Nodes");
                	    String specificServerNodeName = arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).getString("Name");
                	    
                	    //Put updated data of status, reporting, host, type and port into the cached node
        			    int redundantNodesLength = arrayOfAllRedundantNodesFromCache.length();
                	    for(int i=0;i<redundantNodesLength;i++){
        			        JSONObject eachServerObject = arrayOfAllRedundantNodesFromCache.getJSONObject(i);            
        			        if(eachServerObject.getString("Name").equalsIgnoreCase(specificServerNodeName)){
        			            eachServerObject.put("Status", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).get("Status"));
        			    	    eachServerObject.put("Reporting", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).get("Reporting"));
        			    	    eachServerObject.put("Host", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).get("Host"));
        			    	    eachServerObject.put("Type", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).get("Type"));
        			    	    eachServerObject.put("Port", arrayOfRedundantServerNodeFromUpdateObject.getJSONObject(0).getInt("Port"));                		          
                		        break;
                		    }            		     
                		}
                	    
                		//Corresponding NonTree Nodes
                		JSONArray arrayOfNonTreeNodesForUpdate = singleServerUpdate.getJSONArray("NonTreeData").getJSONObject(0).getJSONArray(specificServerNodeName);
                		
                		// Each cached NonTreeData object is probed with the node name as key. A
                		// JSONException from a non-matching object, or from a field missing in the
                		// update, is logged and the search goes on, and any fields already put
                		// stay in place.
                		JSONArray allNonTreeDataFromCache = rootObjectUpdated.getJSONArray("NonTreeData");
        		        int lengthOfNonTreeNodes = allNonTreeDataFromCache.length();
        		        for(int serverIndex=0; serverIndex < lengthOfNonTreeNodes; serverIndex++){
        		        	JSONObject incomingNonTreeObject = allNonTreeDataFromCache.getJSONObject(serverIndex);
        		        	st_logger.debug("reached the incoming NonTree object");
        					try {
        						JSONArray nonTreeArrayToUpdate = incomingNonTreeObject.getJSONArray(specificServerNodeName);
        						nonTreeArrayToUpdate.getJSONObject(0).put("LogFile", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("LogFile"));
        						
        						// In this branch serverType is always "RLKS Redundant", so
        						// LicenseFile, ServerPort and VendorPort are copied along with
        						// LogFile.
        						if (!serverType.equalsIgnoreCase("CLM Server") && !serverType.equalsIgnoreCase("CLM AU Server")){
        						    nonTreeArrayToUpdate.getJSONObject(0).put("LicenseFile", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("LicenseFile"));
            	        		    nonTreeArrayToUpdate.getJSONObject(0).put("ServerPort", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("ServerPort"));
            	        		    nonTreeArrayToUpdate.getJSONObject(0).put("VendorPort", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("VendorPort"));        
            	        		   
            	        		    // ServedLicenses is copied only when the update has it;
            	        		    // otherwise the cached value stays.
            	        		    if (arrayOfNonTreeNodesForUpdate.getJSONObject(0).has("ServedLicenses") ) {
            	        			    nonTreeArrayToUpdate.getJSONObject(0).put("ServedLicenses", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getJSONArray("ServedLicenses"));
            	        		    }
        						}
        						break;
        					}catch(JSONException ed){
        						 st_logger.error("Not the correct incoming NonTree object, continue iterating",ed);
        					}
        		        }	        
                    }else{
                    	st_logger.debug("Incoming refresh is for either a Jazz server or a Flex license server node");
        		        
                    	// Copies the five tree fields straight onto the cached entry. Type may
                    	// change here, but serverType keeps the old value for the check below.
                    	// Example: an entry cached as "CLM Server" gets only LogFile refreshed,
                    	// while any other type also gets LicenseFile, ServerPort and VendorPort,
                    	// which must then be present in the update.
                    	serverFromCacheUpdate.put("Status", singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getString("Status"));
        		    	serverFromCacheUpdate.put("Reporting", singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getString("Reporting"));
        		    	serverFromCacheUpdate.put("Type", singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getString("Type"));
        		    	serverFromCacheUpdate.put("Host", singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getString("Host"));
        		    	serverFromCacheUpdate.put("Port", singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getInt("Port"));                		          
                		        
                		// Here the NonTree key is the server's own name, not a node name.
                		String specificServerNodeName = singleServerUpdate.getJSONArray("TreeData").getJSONObject(0).getString("Name");
                		JSONArray arrayOfNonTreeNodesForUpdate = singleServerUpdate.getJSONArray("NonTreeData").getJSONObject(0).getJSONArray(specificServerNodeName);
                		
                		JSONArray allNonTreeDataFromCache = rootObjectUpdated.getJSONArray("NonTreeData");
        		        int lengthOfNonTreeNodes = allNonTreeDataFromCache.length();
        		        for(int serverIndex=0; serverIndex < lengthOfNonTreeNodes; serverIndex++){
        		        	JSONObject incomingNonTreeObject = allNonTreeDataFromCache.getJSONObject(serverIndex);
        		        	st_logger.info("reached the incoming NonTree object");
        					try {
        						JSONArray nonTreeArrayToUpdate = incomingNonTreeObject.getJSONArray(specificServerNodeName);
        						nonTreeArrayToUpdate.getJSONObject(0).put("LogFile", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("LogFile"));
        						st_logger.info("Server type is :- "+serverType);
        						if (!serverType.equalsIgnoreCase("CLM Server") && !serverType.equalsIgnoreCase("CLM AU Server")){
        						    nonTreeArrayToUpdate.getJSONObject(0).put("LicenseFile", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("LicenseFile"));
            	        		    nonTreeArrayToUpdate.getJSONObject(0).put("ServerPort", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("ServerPort"));
            	        		    nonTreeArrayToUpdate.getJSONObject(0).put("VendorPort", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getString("VendorPort"));        
            	        		   
            	        		    if (arrayOfNonTreeNodesForUpdate.getJSONObject(0).has("ServedLicenses") ) {
            	        			    nonTreeArrayToUpdate.getJSONObject(0).put("ServedLicenses", arrayOfNonTreeNodesForUpdate.getJSONObject(0).getJSONArray("ServedLicenses"));
            	        		    }
        						}
        						break;
        					}catch(JSONException ed){
        						 st_logger.error("Not the correct incoming NonTree object, continue iterating",ed);
        					}
        		        }
        		    }
            }else{
                st_logger.info("ServerStatusCacheService tried to find a server which is not known to the ServerAdmin");
            }
        }else{
            st_logger.info("Either cache does not have any value yet or incoming server detail is not valid");
        }
		
	}
	
	//Calling client sets the value obtained from the Provider service.
	public synchronized void setCompleteDateForServers(JSONObject rootObject) {
		st_logger.debug("ServerStatusCacheService setCompleteDateForServers setting value at : "+new Date(System.currentTimeMillis()).toString());
		rootObjectUpdated = rootObject;
		setDirty(false);
	}
	
	//to check the state of the cache.
	public long getTimeOfLastRefresh() {
		st_logger.debug("ServerStatusCacheService getTimeOfLastRefresh getting value: "+timeOfLastRefresh);
		return timeOfLastRefresh;
	}
		
	private synchronized void setTimeOfLastRefresh(long timeOfLastRefresh) {
		st_logger.debug("ServerStatusCacheService setTimeOfLastRefresh setting value: "+timeOfLastRefresh );
		this.timeOfLastRefresh = timeOfLastRefresh;
	}
	
	/**
	 * Stops run from refreshing and cancels the timer.
	 */
	public void shutDown() {
		// Later runs return at once and the shared timer is cancelled, but createTimer will not
		// schedule again, because instance stays set.
		this.initialized = false;
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	/**
	 * Null until createTimer runs, and shared by all instances because the field is static.
	 */
	public static Timer getRefreshTimer() {
		return refreshTimer;
	}
	
}
