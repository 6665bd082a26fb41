/*
 * Keeps one shared map of reporting agents, keyed by host and port joined with "_", and drives
 * data collection from those agents. On construction the map is filled from the REPORTING_AGENTS
 * table if the .recompute marker file exists under the home path. If the marker is absent, the map
 * is rebuilt from the managed license server JSON: old report data is cleared, and each agent is
 * asked over HTTPS to restart reporting before it is recorded again. Construction also loads
 * served-license and user-host rows into DatabaseEntityManager lists. As a TimerTask, each run
 * schedules a ReportingDataParser for every mapped agent. addServerToDatabase adds agents to the
 * map and removeReportingAgentData drops them.
 */
package com.ibm.rcl.data.pull;

import com.ibm.icl.database.entities.DatabaseEntityManager;
import com.ibm.rcl.base.configuration.ARTContextLoaderListener;
import com.ibm.rcl.data.LicenseDataContainer;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.data.LicenseServer;
import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.AgentCommunication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/**
 * This class is responsible to start data pulling for an Reporting Agent
 * 
 *
 */
public class DataPullManager extends TimerTask {

   /**
    * Lazily initialized singleton instance.
    * 
    * Synchronized in lazy initialization method
   */
   private static   DataPullManager _instance;
   
   /**
    * Timer method can be used to run this method every some mil-seconds
    */
   private static Timer _myTimer = null;

   
   /**
    * This static is controlling the creation of object of Timer
    */
   public static final Timer getMytimer(){
      
      // The Timer is created on the first call and reused afterwards, so every caller schedules on
      // the same Timer.
      if(_myTimer == null) {
         
         _myTimer = new Timer();
      }
      
      return _myTimer;
   }
   
   /**
    * Map of all the agents, keyed by host_port
    */
   private Map<String, Agent> serverMap = new HashMap<String, Agent>();
   
   /**
    * Registers an agent only when its key is not yet mapped, so a repeat call with the same host
    * and port does nothing. For example, host "srv" and port "9443" give the key "srv_9443". The
    * map entry is added before any database work, so it stays even when the stored procedure or
    * the insert fails.
    */
   public void addServerToDatabase(final String serverHost,final String serverPort,final String type){
      
      Agent agent = serverMap.get(serverHost+"_"+serverPort);
      
      if(null == agent){
         
         String artifactType = null;
         
         // The type chooses the artifact list recorded for the agent. Any type other than the
         // three handled cases leaves artifactType null.
         switch(type){
         
            case "LKS": 
               artifactType = "LICENSES";
            break;
            
            case "ELM_FLOATING":
            case "ELM_AUTHORIZED": 
               // The four artifact names are joined by "===", and each carries the suffix "_0".
               artifactType = "USERHOST"+"_"+"0"+"===ACTIVITY"+"_"+"0"+"===PEAKUSAGE"+"_"+"0"+"===DENIAL"+"_"+"0";
            break;
         }
         
         agent = new Agent(serverHost+"_"+serverPort,type,artifactType);
         
         serverMap.put(serverHost+"_"+serverPort, agent);
         
         try {
            
            // The pool hands out managers by name. This is the shared reporting-operation manager,
            // and the finally block releases it.
            LicenseDataManagerPool.getInstance().getManager(DataPullUtils.DB_CON_NAME_REPORTING_OPERATION).
            callSPAddAgent(serverHost+"_"+serverPort,type,new Timestamp(new java.util.Date().getTime()),artifactType);
            logger.debug("Updated the table \"reporting_agents\"");
            
            // The LicenseServer carries the bare host as its name and the full host_port key in
            // its port field.
            LicenseServer ls = new LicenseServer();
            
            ls.setServerName(serverHost);
            ls.setServer_port(serverHost+"_"+serverPort);
            
            switch(type){
               case "LKS": ls.setServerType("FLEXLM_DEBUG");
               break;
               case "ELM_FLOATING": ls.setServerType("JAZZ_FLOATING");
               break;
               case "ELM_AUTHORIZED": ls.setServerType("JAZZ_AUTHORIZED_USER");
               break;
            }
            
            LicenseDataContainer ldc = new LicenseDataContainer();
            
            ldc.add(ls);
            
            // This uses the manager named after the current thread, which is released in finally
            // together with the reporting one.
            LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).pushDataToDBThroughSP(ldc);
            logger.debug("Updated the table \"license_server\"");
            
            // The new agent's parser first runs three minutes later on the shared executor.
            ARTContextLoaderListener.getExecutorService().schedule(new ReportingDataParser(agent), 3, TimeUnit.MINUTES);
            
         } catch (Exception ex) {
            
            // Failures are logged and not rethrown, so the caller cannot tell that registration
            // only partly happened.
            logger.error(ex.getMessage(),ex);
            
         }finally{
         
            LicenseDataManagerPool.getInstance().releaseManager(DataPullUtils.DB_CON_NAME_REPORTING_OPERATION);
            
            LicenseDataManagerPool.getInstance().releaseManager(Thread.currentThread().getName());
         }
         
      }
   }
   
   /**
    * Removes the entry from the in-memory map only. DataRemoveThread first calls removeFromDB and
    * then calls this.
    */
   public void removeReportingAgentData(final AgentData agentData){
      
      serverMap.remove(agentData.getHostname_portnumber());
      
   }
   
   /**
    * DB to create the serverMap => List of AgentData. 
    * 
    * If no recompute marker exists, the map is rebuilt from the configured agents instead.
    */
   public void constructReportingServerMapFromDB() throws Exception{
      
      
      // The marker exists only if an earlier recompute created it and reAddAgent has not deleted
      // it since. In that case the table is used. Otherwise the configured agents are reloaded and
      // registered again.
      if(Files.exists(Paths.get(ARTUtilities.homePath+"/Reports/Agent/.recompute").normalize(), LinkOption.NOFOLLOW_LINKS)){
         
          logger.info("Exists");
         
          logger.debug("Constructing reporting agent data map from DB");

          StringBuffer _query = new StringBuffer();

          _query.append("SELECT * FROM REPORTING_AGENTS");
          
          try {

                // Columns are read by position: 1 is the host_port key, 2 is the agent type, and 4
                // is the artifact type.
                ResultSet rs = LicenseDataManagerPool.getInstance().getManager(DataPullUtils.DB_CON_NAME_REPORTING_OPERATION).executeQuery(_query.toString(), true);

                if (null != rs) {

                   while (rs.next()) {
                      
                      // Each row has its own try, so a bad row is logged and skipped while the
                      // remaining rows still load.
                      try{
                       
                         String host_port = rs.getString(1);
                         
                         if (null != host_port) {
   
                            Agent ad = new Agent(host_port, rs.getString(2),rs.getString(4));
                            
                            //Adding entry to server map
                            serverMap.put(host_port, ad);
   
                            logger.debug("Constructed agent Data :\n " + ad);
                         }

                      }catch(Exception e){
                         
                         logger.error("Error while reading a row from reporting_status table.", e);
                         
                      }

                   }

                   rs.close();

                   rs = null;
                }

          } catch (Exception e) {
             
                // The exception is rethrown to the constructor, which logs it. The finally block
                // still releases the reporting manager.
                logger.error("Error in constructing agentData from DB", e);
                
                throw e;
             
          }finally{
          
              LicenseDataManagerPool.getInstance().releaseManager(DataPullUtils.DB_CON_NAME_REPORTING_OPERATION);
              
          }

          if (!serverMap.isEmpty())
             logger.debug("Added " + serverMap.size() + " reporting agent datas from DB to server map.");
          else
             logger.debug("No reporting agent datas from DB");
         
      } else{
         
         // The marker is created before recomputing, so a later start reads from the table even if
         // loadAgentDetails fails partway. createFile throws if the Reports/Agent directory does
         // not exist, and that exception reaches the constructor.
         Files.createFile(Paths.get(ARTUtilities.homePath+"/Reports/Agent/.recompute").normalize());
         logger.info("Created");
         loadAgentDetails();
         logger.info("Recomputation is done.");
         
      }
      
      
   }
   
   /**
    * Returns early, leaving the map empty, when the config file is missing or holds an empty
    * array. Otherwise it wipes stored report data and every REPORTING_AGENTS row, then registers
    * each agent again. Any exception stops the remaining work and is only logged.
    */
   private void loadAgentDetails(){
      
      try{ 

         String strPathToManagedServerFile = ARTUtilities.homePath + File.separator + "conf" + File.separator
               + "rcladmin" + File.separator + "ManagedLicenseServers.json";

         logger.trace(strPathToManagedServerFile);

         if (!Files.exists(Paths.get(strPathToManagedServerFile).normalize(), LinkOption.NOFOLLOW_LINKS)) {

            logger.info("No Agents configured");

            return;
         }

         JSONArray jsonarrConfiguredAgents = new JSONArray(
               FileUtils.readFileToString(new File(ARTUtilities.validateFilePath(strPathToManagedServerFile)), "UTF-8"));

         if (0 == jsonarrConfiguredAgents.size()) {

            logger.info("No Agents configured");

            return;
         }

         // Each node of a redundant server has its own agent.
         for (int i = 0, n = jsonarrConfiguredAgents.size(); i < n; i++) {
            // n is fixed before the loop, so nodes appended to the end are not scanned again. For
            // example, [A, R{Nodes:[N1,N2]}] becomes [A, R, N1, N2] while n stays 2. The parent
            // entry R remains in the array and is skipped below.
            if (jsonarrConfiguredAgents.getJSONObject(i).containsKey("Nodes")) {
               jsonarrConfiguredAgents.addAll(jsonarrConfiguredAgents.getJSONObject(i).getJSONArray("Nodes"));
            }
         }
         
         ListIterator<JSONObject> liConfiguredAgents = jsonarrConfiguredAgents.listIterator();

         Agent currentAgent;
         String deleteCall = null;
         
         while (liConfiguredAgents.hasNext()) {

            JSONObject jsonobjCurrentAgent = liConfiguredAgents.next();
            if (jsonobjCurrentAgent.containsKey("Nodes")) {
               continue;
            }

            // The key is Host_Port and the type is mapped through agentType. The artifact type
            // stays empty until reAddAgent sets it.
            currentAgent = new Agent((String) jsonobjCurrentAgent.get("Host") + "_" + jsonobjCurrentAgent.get("Port"),
                  agentType((String) jsonobjCurrentAgent.get("Type")), "");

            currentAgent.setDisplayName((String) jsonobjCurrentAgent.get("Name"));

            serverMap.put((String) jsonobjCurrentAgent.get("Host") + "_" + jsonobjCurrentAgent.get("Port"),
                  currentAgent);
            
			// Report data is removed under both the host key and a "localhost_" key with the same
			// port. Each value is escaped because it is spliced into the call text.
			deleteCall = "call rcladmin.REMOVE_REPORT_DATA('"+escapeSqlLiteral(currentAgent.getHostname() + "_" + currentAgent.getPort())+"')";
			logger.trace(deleteCall);
			LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).executeQuery(deleteCall, true);
			deleteCall = "call rcladmin.REMOVE_REPORT_DATA('"+escapeSqlLiteral("localhost_"+currentAgent.getPort())+"')";
			logger.trace(deleteCall);
			LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).executeQuery(deleteCall, true);
         }
         
         // Clears every agent row, including agents that are not in the config. reAddAgent then
         // inserts one row for each mapped agent.
         deleteCall = "DELETE FROM REPORTING_AGENTS";
         LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).executeQuery(deleteCall, true);
         
         Iterator<Map.Entry<String,Agent>> mapIterator = serverMap.entrySet().iterator();
         Map.Entry<String,Agent> entry = null;
         
         while(mapIterator.hasNext()){
            
            entry = mapIterator.next();
            
            currentAgent = entry.getValue();
            
            logger.trace(currentAgent);
            
            // Agents are contacted one after another, and reAddAgent does not return until its
            // agent gives a usable reply.
            reAddAgent(currentAgent,currentAgent.getHostname(),currentAgent.getPort(),currentAgent.getType());
            
         }
         
         logger.info("Reporting restarted");
         
         
      }catch(Exception ex){
         
         logger.error(ex.getMessage(), ex);      
         
      }
      
      
   }
   
   private void reAddAgent(Agent currentAgent,String serverHostname,String serverPort,String serverType) throws Exception{
      
      String agentURI = null;
      String agentResponse = null;
      
      agentURI = "https://" + serverHostname + ":" + serverPort +"/iclagent/art/communication/GetServerStatus";
      
      // A thrown request leaves agentResponse unchanged, so the loop retries at once. Only a
      // non-null reply other than "Unreachable" ends the loop.
      while(null == agentResponse || agentResponse.equals("Unreachable")){
         
         try{ 
            
            // Request fields are separated by ";;;", for example
            // "Type=Add;;;Agent=LKS;;;Host=srv".
            agentResponse = (AgentCommunication.getInstance().executeRequest((short) 2,agentURI,"Type=Add;;;Agent=" + serverType + ";;;Host=" + serverHostname));
            logger.trace(agentResponse);
            
            // This reply deletes the marker and skips all database updates for this agent, so the
            // next construction of the manager recomputes from the config again.
            if(agentResponse.equals("LicensesMissing")){
               
               Files.deleteIfExists(Paths.get(ARTUtilities.homePath+"/Reports/Agent/.recompute").normalize());
               logger.error("Licenses Missing. Import licenses first. Then restart ART.");
               return;
               
            }
            
         }catch (Exception ex) {
            
            logger.trace("Unable to contact the Agent");
            
         }
         
      }   
      
      logger.trace("Restarted Reporting on the Agent");
      
      String artifactType = null;
      
      // Same artifact mapping as in addServerToDatabase; an unknown type leaves the value null.
      switch(serverType){
      
         case "LKS": 
            artifactType = "LICENSES";
         break;
         
         case "ELM_FLOATING":
         case "ELM_AUTHORIZED": 
            artifactType = "USERHOST"+"_"+"0"+"===ACTIVITY"+"_"+"0"+"===PEAKUSAGE"+"_"+"0"+"===DENIAL"+"_"+"0";
         break;
      }
      
      LicenseDataManagerPool.getInstance().getManager(DataPullUtils.DB_CON_NAME_REPORTING_OPERATION).
      callSPAddAgent(serverHostname+"_"+serverPort,serverType,new Timestamp(new java.util.Date().getTime()),artifactType);
      logger.debug("Updated the table \"reporting_agents\"");
      
      String type=null;
      
      // An unknown type leaves this null. escapeSqlLiteral returns null unchanged, and
      // concatenation then writes the text null into the statement.
      switch(serverType){
      
         case "LKS": 
            type = "FLEXLM_DEBUG";
         break;
         
         case "ELM_FLOATING":
            type = "JAZZ_FLOATING";
         break;
         
         case "ELM_AUTHORIZED": 
            type = "JAZZ_AUTHORIZED_USER";
         break;
      }
      
      String insertStatement = null;
      
      // Values are positional: display name, host_port key, server type.
      insertStatement = "insert into license_server values ('"+escapeSqlLiteral(currentAgent.getDisplayName())+"', '"+escapeSqlLiteral(serverHostname + "_" + serverPort)+"', '"+escapeSqlLiteral(type)+"')";
      logger.trace(insertStatement);
      LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).executeQuery(insertStatement, true);
      logger.debug("Updated the table \"license_server\"");
      // The artifact type is set on the in-memory agent only after both database writes succeed.
      currentAgent.setArtifactType(artifactType);
      
      ARTContextLoaderListener.getExecutorService().schedule(new ReportingDataParser(currentAgent), 3, TimeUnit.MINUTES);
      
   }
   
   /**
    * The agent type (LKS, ELM_FLOATING, ELM_AUTHORIZED) of a server type that LicenseServersManagementService saves.
    */
   public static String agentType(String type) {
      // Unknown types pass through unchanged. A null type makes the String switch throw
      // NullPointerException.
      switch (type) {
         case "RLKS":
         case "RLKS Redundant":
            return "LKS";
         case "CLM Server":
            return "ELM_FLOATING";
         case "CLM AU Server":
            return "ELM_AUTHORIZED";
         default:
            return type;
      }
   }
   
   /**
    * Doubles single quotes so the value can be placed inside an SQL string literal.
    */
   private static String escapeSqlLiteral(String value) {
      // For example, a'b becomes a''b.
      return value == null ? null : value.replace("'", "''");
   }
   
   /**
    * This only creates Singleton obj through Synchronized Lazy instantiation
    */
   public static DataPullManager getInstance () {
      
               // The outer check skips locking once the instance exists. The inner check stops a
               // second thread that also saw null from building another instance.
               if (_instance == null) {
                  synchronized (DataPullManager.class) {
                      if (_instance == null) {
                    	  // The constructor performs the file and database loading, so the first
                    	  // caller pays that cost.
                    	  _instance = new DataPullManager();
                      }
                  }
              }
               return _instance;
   } 
   
   /**
    * Using getInstance for Singleton in multi threaded
    */
   private DataPullManager() {
      
      // The loads run in this order, so a failure in the first skips loadDatabaseEntities. Either
      // failure is only logged, and the instance keeps whatever was already loaded.
      try {
         
         constructReportingServerMapFromDB();
      
         loadDatabaseEntities();
         
      } catch (Exception e) {
         
         logger.error("Error while construction DataPullManager.",e);
         
      }
      
   }
   
   @Override
   public void run() {
      
      logger.debug("The Manager Started");
      
      // The serverMap lock is held for the scan, and each mapped agent gets a parser one minute
      // from now.
      synchronized (serverMap) {
         
         for(String server: serverMap.keySet()){
             
            Agent ad = serverMap.get(server);
            
            if (ad != null){
               ARTContextLoaderListener.getExecutorService().schedule(new ReportingDataParser(ad), 1, TimeUnit.MINUTES);
            }
            
         }
         
      }
      
      logger.debug("The Manager Ending");
   }
   
   public void updateAgentInDatabase(Agent agent){
      
      try{
            
            ZonedDateTime currentDateTime = LocalDateTime.now().atZone(ZoneId.of("UTC"));
            
            String currentDateTimeString = null;
            
            // The pattern yields text such as yyyy-MM-dd HH:mm:ss, which is placed inside the
            // TIMESTAMP(...) call below.
            currentDateTimeString = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(currentDateTime);
            
            String updateString = null;
            
            // The row is matched by the key built from the agent's getHostname() and getPort().
            // String values are escaped, and the pattern's output contains no quotes.
            updateString = "update REPORTING_AGENTS set artifact_type = '"+escapeSqlLiteral(agent.getArtifactType())+"', time_of_last_data_fetch = TIMESTAMP('"+currentDateTimeString+"') where hostname_portnumber = '"+escapeSqlLiteral(agent.getHostname()+"_"+agent.getPort())+"'";
            
            LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).
                                executeQuery(updateString, true);
            
            
           }catch(Exception ex){
              
              logger.error(ex.getMessage(),ex);
           }
      
   }

   /**
    * Runs two queries through plain JDBC statements on the thread-named manager's connection. Each
    * row is appended as an entity to DatabaseEntityManager's lists, after whatever they already
    * hold. SQL errors propagate to the caller.
    */
   public void loadDatabaseEntities() throws Exception{
      
      Statement jdbcStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).
            getConnection().createStatement();
      
      // Joins each served license to its license to get the product. The id is read as a short.
      ResultSet rs = jdbcStatement.executeQuery("SELECT served_license_id, product, hostname_portnumber FROM SERVED_LICENSE sl"
            + " JOIN LICENSE l ON sl.LICENSE_ID = l.LICENSE_ID");
      
      while(rs.next()){
         
         com.ibm.icl.database.entities.ServedLicense servedLicense = new com.ibm.icl.database.entities.ServedLicense();
         
         servedLicense.setID(rs.getShort("served_license_id"));
         servedLicense.setFeature(rs.getString("product"));
         servedLicense.setHostnamePortnumber(rs.getString("hostname_portnumber"));
         
         DatabaseEntityManager.getInstance().getListOfServedLicenses().add(servedLicense);
         
      }
      
      rs.close();
      
      DatabaseEntityManager.getInstance().getListOfServedLicenses().forEach(x -> logger.trace(x.getID()+"==="+x.getFeature()+"==="+x.getHostnamePortnumber()));
      
      jdbcStatement = null;
      rs = null;
      
      jdbcStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).
            getConnection().createStatement();
      
      // Each USER_HOST row becomes a UserHost with its id, user name and host name.
      rs = jdbcStatement.executeQuery("SELECT user_host_id, username, hostname FROM USER_HOST");
      
      while(rs.next()){
         
         com.ibm.icl.database.entities.UserHost userHost = new com.ibm.icl.database.entities.UserHost();
         
         userHost.setID(rs.getInt("user_host_id"));
         userHost.setUser(rs.getString("username"));
         userHost.setHost(rs.getString("hostname"));
         
         DatabaseEntityManager.getInstance().getListOfUserHost().add(userHost);
         
      }
      
      rs.close();
      
      DatabaseEntityManager.getInstance().getListOfUserHost().forEach(x -> logger.trace(x.getID()+"==="+x.getUser()+"==="+x.getHost()));
      
   }
   
   private Logger logger = LogManager.getLogger(DataPullManager.class);
   
}
