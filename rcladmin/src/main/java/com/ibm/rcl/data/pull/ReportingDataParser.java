/*
 * Pulls license-usage data from one agent over HTTPS and writes it to the reporting database
 * through a JDBC connection keyed by the current thread's name. The run loop asks the agent for
 * one artifact type at a time, in the cycle USERHOST, ACTIVITY, PEAKUSAGE, DENIAL and back to
 * USERHOST, with LICENSES requested only when the parser is created for it. Each non-empty reply
 * is parsed as a JSON array and inserted, and the per-type serial counters move forward and are
 * saved on the agent. An in-memory cache of served licenses and user/host pairs maps reply records
 * to database IDs. When the agent has no more data, the loop commits and sleeps before starting
 * the cycle again.
 */
package com.ibm.rcl.data.pull;

import com.ibm.icl.database.entities.DatabaseEntityManager;
import com.ibm.icl.database.entities.ServedLicense;
import com.ibm.rcl.base.configuration.ARTContextLoaderListener;
import com.ibm.rcl.converter.data.ConcurrentPeakUsage;
import com.ibm.rcl.converter.data.DenialActivity;
import com.ibm.rcl.converter.data.License;
import com.ibm.rcl.converter.data.LicenseActivity;
import com.ibm.rcl.converter.data.UserHost;
import com.ibm.rcl.data.LicenseDataManagerPool;
import com.ibm.rcl.reporting.util.GenerateDenialReport;
import com.ibm.rcl.utilities.AgentCommunication;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Thread which fetches data from Agent and parses it for database insertion.
 */

public class ReportingDataParser implements Runnable
{
    /**
     * Seeds the fetch state from the agent's stored artifact type, which is either "LICENSES" or
     * four "NAME_n" segments joined by "===". For example
     * "USERHOST_12===ACTIVITY_7===PEAKUSAGE_3===DENIAL_5" sets the counters to 12, 7, 3 and 5 and
     * the first request to "USERHOST_12".
     */
    public ReportingDataParser(Agent agent)
    {
        this.agent = agent;

        st_logger.trace(agent.getArtifactType());

        // A LICENSES start leaves all four counters at 0, so the user/host request that follows
        // the license batch is "USERHOST_0".
        if (agent.getArtifactType().equals("LICENSES")) {
            st_NextArtifact = "LICENSES";
        } else {
            // The segments are read by position, so they must come in the order user/host,
            // activity, peak, denial. A missing segment or a non-numeric counter throws out of the
            // constructor.
            String st_Splitter[] = agent.getArtifactType().split("===");

            st_UserDataFetchCounter = Integer.valueOf(st_Splitter[0].split("_")[1]);
            st_ActivityFetchCounter = Integer.valueOf(st_Splitter[1].split("_")[1]);
            st_PeakFetchCounter = Integer.valueOf(st_Splitter[2].split("_")[1]);
            st_DenialFetchCounter = Integer.valueOf(st_Splitter[3].split("_")[1]);

            // Later artifact types are reached from here through the cycle in run and
            // parseAgentResponse.
            st_NextArtifact = "USERHOST_" + st_UserDataFetchCounter;
        }
    }

    @Override
    public void run()
    {
        // Auto-commit is turned off, so inserts stay pending on this thread's connection until a
        // commit in parseActivitiesAndAddToDatabase or in the rest step below.
        try {
            LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().setAutoCommit(false);

            boolean shouldWeRest = false;

            // The loop has no exit condition. Only an exception that escapes fetchData or
            // parseAgentResponse ends it, through the catch at the bottom.
            while (true) {
                Instant start = Instant.now();
                // A null reply means the request failed, and it leads straight to the rest step.
                // An empty string means the agent has nothing for the current type.
                String agentResponse = this.fetchData(agent);
                Instant finish = Instant.now();

                st_logger.debug(Duration.between(start, finish).toMillis() + " milliseconds");

                if (null != agentResponse) {
                    if (agentResponse.isEmpty()) {
                        st_logger.info("Empty :- " + st_NextArtifact);

                        // Splitting on "_" gives "LICENSES" unchanged and, for example, "ACTIVITY"
                        // from "ACTIVITY_7", so one switch covers every request type.
                        String type = st_NextArtifact.split("_")[0];

                        switch (type) {
                            case "LICENSES":
                                // An empty reply moves to the next type but keeps that type's
                                // counter, because only a parsed batch moves a counter forward.
                                st_NextArtifact = "USERHOST_" + st_UserDataFetchCounter;
                                break;
                            case "USERHOST":
                                st_NextArtifact = "ACTIVITY_" + st_ActivityFetchCounter;
                                break;
                            case "ACTIVITY":
                                st_NextArtifact = "PEAKUSAGE_" + st_PeakFetchCounter;
                                // After an empty ACTIVITY reply the peak type is queued, but the
                                // rest flag makes this same pass commit, sleep and restart at
                                // USERHOST. An empty ACTIVITY reply therefore ends the cycle
                                // early.
                                shouldWeRest = true;
                                break;
                            case "PEAKUSAGE":
                                st_NextArtifact = "DENIAL_" + st_DenialFetchCounter;
                                break;
                            case "DENIAL":
                                // DENIAL wraps round to USERHOST, so a busy agent is polled
                                // without sleeping until a request fails or an ACTIVITY reply
                                // comes back empty.
                                st_NextArtifact = "USERHOST_" + st_UserDataFetchCounter;
                                break;
                        }
                    } else {
                        // A non-empty reply is parsed, and parseAgentResponse itself chooses the
                        // next artifact and stores the new counters.
                        this.parseAgentResponse(agentResponse);
                    }
                }

                // The flag is cleared at once so the next pass only rests again if a new trigger
                // arrives.
                if (shouldWeRest || null == agentResponse) {
                    shouldWeRest = false;

                    st_logger.info("Sleeping for 5 minutes; No more data from the Agent :- "
                            + agent.getHostname() + "_" + agent.getPort());

                    // Commits everything batched since the last commit, then waits 300000 ms (five
                    // minutes) below before polling again.
                    LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().commit();

                    // Every rest restarts the cycle at USERHOST, so LICENSES is never requested
                    // again by this instance.
                    st_NextArtifact = "USERHOST_" + st_UserDataFetchCounter;
                    // The artifact string is rebuilt in the format the constructor parses, so a
                    // parser created later for this agent resumes from these counters. Only the
                    // in-memory agent is updated here. Saving to the database happens in
                    // parseAgentResponse.
                    agent.setArtifactType("USERHOST_" + st_UserDataFetchCounter + "===ACTIVITY_" + st_ActivityFetchCounter
                            + "===PEAKUSAGE_" + st_PeakFetchCounter + "===DENIAL_" + st_DenialFetchCounter);

                    /*
                     * Waiting for incoming data from Agent.
                     */
                    Thread.sleep(300000);
                }
            }
        } catch (Exception ex) {
            // An exception here has already left the while loop, so the thread stops polling this
            // agent once it is logged.
            st_logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Fetches data from Agent via HTTPRequest.
     * 
     * @param agent Target Agent
     * @return Agent response, or null if the request failed
     */
    private String fetchData(Agent agent)
    {
        String agentResponse = null;
        String agentURI = null;

        agentURI = "https://" + agent.getHostname() + ":" + agent.getPort() + "/iclagent/art/communication/FetchConvertedData";

        st_logger.trace(agentURI);

        // The payload names the type and the last acknowledged serial, for example
        // "type=ACTIVITY_7". It is "type=LICENSES" with no counter for the license request.
        String payload = "type=" + st_NextArtifact;

        st_logger.trace(payload);

        try {
            // Any exception from the request is logged and swallowed, so the method returns null
            // and run treats the failure as "no more data" and rests.
            agentResponse = AgentCommunication.getInstance().executeRequest((short) 2, agentURI, payload);

            st_logger.trace(agentResponse);
        } catch (Exception ex) {
            st_logger.error(ex.getMessage(), ex);
        }

        return agentResponse;
    }

    /**
     * Parser to parse the various artifacts which come from the agent.
     * 
     * @param agentResponse Agent Response
     * @throws Exception 
     */
    private void parseAgentResponse(String agentResponse) throws Exception
    {
        // run only calls this with non-empty text, so the guard matters only for other callers.
        if (!agentResponse.isEmpty()) {
            String type = st_NextArtifact;

            // A LICENSES request's reply is the bare JSON. Every other reply is expected to start
            // with a head and the "===" separator.
            if (!type.equals("LICENSES")) {
                type = type.split("_")[0];
            }

            int serialNumber = 0;

            if (!type.equals("LICENSES")) {
                // For a reply such as "42===[...]" the head is "42" and the body is "[...]". If no
                // separator is present, indexOf returns -1, substring throws, and the exception
                // leaves run's loop.
                int indexOfSeparator = agentResponse.indexOf("===");
                String responseHead = agentResponse.substring(0, indexOfSeparator);

                // The agent may answer any request with a "LICENSES" head. The body is then
                // handled as licenses and serialNumber stays 0, but no counter changes because the
                // LICENSES case does not assign one.
                if (responseHead.equals("LICENSES")) {
                    type = "LICENSES";
                } else {
                    // A non-numeric head throws NumberFormatException, which propagates to run.
                    serialNumber = Integer.valueOf(responseHead);
                }

                // Skips the three separator characters so only the JSON array is passed on.
                agentResponse = agentResponse.substring(indexOfSeparator + 3);
            }

            // Each case parses first and then records the reply's serial as the new counter, so
            // the next request for that type asks for data after it. The parse methods catch their
            // own exceptions, so the counter and next type are set even when the parse logged an
            // error.
            switch (type) {
                case "LICENSES":
                    this.parseLicensesAndAddToDatabase(agentResponse);
                    st_NextArtifact = "USERHOST_" + st_UserDataFetchCounter;
                    break;
                case "USERHOST":
                    this.parseUserHostsAndAddToDatabase(agentResponse);
                    // With the reply "42===[...]" to "USERHOST_12", the user/host counter becomes
                    // 42 and the next request is "ACTIVITY_" with the current activity counter.
                    st_UserDataFetchCounter = serialNumber;
                    st_NextArtifact = "ACTIVITY_" + st_ActivityFetchCounter;
                    break;
                case "ACTIVITY":
                    this.parseActivitiesAndAddToDatabase(agentResponse);
                    st_ActivityFetchCounter = serialNumber;
                    st_NextArtifact = "PEAKUSAGE_" + st_PeakFetchCounter;
                    break;
                case "PEAKUSAGE":
                    this.parsePeakUsageDetailsAndAddToDatabase(agentResponse);
                    st_PeakFetchCounter = serialNumber;
                    st_NextArtifact = "DENIAL_" + st_DenialFetchCounter;
                    break;
                case "DENIAL":
                    this.parseDenialDetailsAndAddToDatabase(agentResponse);
                    st_DenialFetchCounter = serialNumber;
                    st_NextArtifact = "USERHOST_" + st_UserDataFetchCounter;
                    break;
            }

            // Progress is written to the agent object and saved to the database after every batch.
            // If the thread stops, a new parser built from the saved artifact string resumes from
            // these counters.
            agent.setArtifactType("USERHOST_" + st_UserDataFetchCounter + "===ACTIVITY_" + st_ActivityFetchCounter
                    + "===PEAKUSAGE_" + st_PeakFetchCounter + "===DENIAL_" + st_DenialFetchCounter);

            DataPullManager.getInstance().updateAgentInDatabase(agent);
        }
    }

    /**
     * Convert the JSON to license object and add to cache and then database.
     * 
     * @param agentResponse License JSON
     */
    private void parseLicensesAndAddToDatabase(String agentResponse)
    {
        List<License> listOfLicenses = null;

        try {
            // The whole reply is read as one JSON array of licenses. A parse error goes to the
            // catch, and nothing is inserted.
            listOfLicenses = Arrays.asList(ARTContextLoaderListener.getObjectMapper()
                    .readValue(agentResponse, License[].class));

            // First marks as inactive every served-license row for the same feature and server
            // "host_port", so the insert pass below can reactivate or add the current set. All
            // updates run before any insert.
            for (License license : listOfLicenses) {
                String updateString = null;
                updateString = "update served_license set isactive = '0' where license_id in (select license_id from license where feature = ?) AND HOSTNAME_PORTNUMBER = ?";

                PreparedStatement updateStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().prepareStatement(updateString);

                updateStatement.setString(1, license.getFeature());
                // The host_port key is built the same way here as in the cache entries and in the
                // activity, peak and denial lookups, with an underscore between host and port.
                updateStatement.setString(2, license.getServerHost() + "_" + license.getServerPort());

                updateStatement.executeUpdate();

                updateStatement.close();
            }

            // Expiry and issue dates arrive as "yyyy-MM-dd-HH-mm-ss", with dashes between every
            // field.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            String calledStatement = "{ call insert_license_served (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) }";
            // One callable statement is reused for all licenses. Parameter 13 is an output that
            // returns the served-license ID.
            CallableStatement callableStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().prepareCall(calledStatement);

            for (License license : listOfLicenses) {
                callableStatement.setString(1, license.getServerHost());
                callableStatement.setString(2, license.getServerPort());
                callableStatement.setString(3, license.getFeature());
                callableStatement.setString(4, license.getProduct());
                callableStatement.setString(5, license.getDaemon());
                callableStatement.setShort(6, (short) license.getTokenCost());

                // "permanent", in any letter case, becomes a fixed timestamp literal because the
                // column needs a real timestamp. Any other text must match the pattern above, or
                // parse throws and the remaining licenses are skipped.
                if (license.getDateOfExpiry().equalsIgnoreCase("permanent")) {
                    callableStatement.setTimestamp(7, new Timestamp(sdf.parse("2090-01-15-00-00-00").getTime()));
                } else {
                    callableStatement.setTimestamp(7, new Timestamp(sdf.parse(license.getDateOfExpiry()).getTime()));
                }

                if (license.getDateOfIssue().equalsIgnoreCase("permanent")) {
                    callableStatement.setTimestamp(8, new Timestamp(sdf.parse("2090-01-15-00-00-00").getTime()));
                } else {
                    callableStatement.setTimestamp(8, new Timestamp(sdf.parse(license.getDateOfIssue()).getTime()));
                }

                callableStatement.setString(9, license.getVersion());
                callableStatement.setInt(10, license.getQuantity());
                // The in-use flag is stored as the text "1" or "0".
                callableStatement.setString(11, String.valueOf(true == license.getIsInUse() ? "1" : "0"));
                // Newness is compared case-sensitively, so only exactly "true" gives "Y" and
                // anything else gives "N".
                callableStatement.setString(12, String.valueOf(true == license.getNewness().equals("true") ? "Y" : "N"));
                callableStatement.registerOutParameter(13, java.sql.Types.INTEGER);

                callableStatement.execute();

                ServedLicense servedLicense = new ServedLicense();

                // The cache entry's feature field is given the product name. The activity, peak
                // and denial methods match product names against this field, so product plus
                // host_port is the lookup key.
                servedLicense.setFeature(license.getProduct());
                servedLicense.setHostnamePortnumber(license.getServerHost() + "_" + license.getServerPort());
                // The database ID is narrowed to short, the same type the fact inserts bind with
                // setShort.
                servedLicense.setID((short) callableStatement.getInt(13));

                // Entries are appended without checking for an existing one, so findFirst in the
                // lookups returns whichever matching entry was added first.
                DatabaseEntityManager.getInstance().getListOfServedLicenses().add(servedLicense);
            }

            callableStatement.close();

            listOfLicenses = null;

            // Dumps the whole served-license cache at trace level as "id===feature===host_port".
            DatabaseEntityManager.getInstance().getListOfServedLicenses().forEach(x -> {
                st_logger.trace(x.getID() + "===" + x.getFeature() + "===" + x.getHostnamePortnumber());
            });
        } catch (Exception ex) {
            st_logger.error(ex.getMessage(), ex);
        } finally {
            // Runs on both success and failure, so the thread's manager is released even when
            // parsing or inserting fails.
            LicenseDataManagerPool.getInstance().releaseManager(Thread.currentThread().getName());
        }
    }

    /**
     * Convert the JSON to User Host object and add to cache and then database.
     * 
     * @param agentResponse UserHost JSON
     */
    private void parseUserHostsAndAddToDatabase(String agentResponse)
    {
        List<UserHost> listOfUserHosts = null;

        try {
            listOfUserHosts = Arrays.asList(ARTContextLoaderListener.getObjectMapper()
                    .readValue(agentResponse, UserHost[].class));

            String calledStatement = "{ call insert_user_host (?, ?, ?) }";
            CallableStatement callableStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().prepareCall(calledStatement);

            // A user/host pair is inserted only when the cache has no entry with the same user and
            // the same host, so pairs the cache already holds are not inserted again.
            for (UserHost userHost : listOfUserHosts) {
                Optional<com.ibm.icl.database.entities.UserHost> existingUserHost = null;

                existingUserHost = DatabaseEntityManager.getInstance().getListOfUserHost().stream()
                        .filter(x -> x.getUser().equals(userHost.getUser()) && x.getHost().equals(userHost.getHost()))
                        .findFirst();

                if (!existingUserHost.isPresent()) {
                    callableStatement.setString(1, userHost.getUser());
                    callableStatement.setString(2, userHost.getHost());
                    // The procedure returns the new row's ID in parameter 3, and that ID is cached
                    // for later activity and denial rows.
                    callableStatement.registerOutParameter(3, java.sql.Types.INTEGER);

                    callableStatement.execute();

                    com.ibm.icl.database.entities.UserHost localUserHost = new com.ibm.icl.database.entities.UserHost();

                    localUserHost.setUser(userHost.getUser());
                    localUserHost.setHost(userHost.getHost());
                    localUserHost.setID(callableStatement.getInt(3));

                    // Adding each new pair to the cache right away means a pair that appears twice
                    // in one reply is inserted only once.
                    DatabaseEntityManager.getInstance().getListOfUserHost().add(localUserHost);
                }
            }

            callableStatement.close();

            listOfUserHosts = null;

            // Dumps the whole user/host cache at trace level as "id===user===host".
            DatabaseEntityManager.getInstance().getListOfUserHost().forEach(x -> {
                st_logger.trace(x.getID() + "===" + x.getUser() + "===" + x.getHost());
            });
        } catch (Exception ex) {
            st_logger.error(ex.getMessage(), ex);
        } finally {
            LicenseDataManagerPool.getInstance().releaseManager(Thread.currentThread().getName());
        }
    }

    /**
     * Convert the JSON to License Activity object and add to database.
     * 
     * @param agentResponse License Activity JSON
     */
    private void parseActivitiesAndAddToDatabase(String agentResponse)
    {
        List<LicenseActivity> listOfActivities = null;

        // Times the whole parse-and-insert pass for the debug log below.
        Instant start = Instant.now();

        try {
            listOfActivities = Arrays.asList(ARTContextLoaderListener.getObjectMapper()
                    .readValue(agentResponse, LicenseActivity[].class));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            String calledStatement = "INSERT INTO PER_USER_FACT (TIME_OF_DAY, SERVED_LICENSE_ID, LICENSE_HOURS, ROLE_NAME, USER_HOST_ID, PRODUCT_USAGE_HOURS) VALUES (?, ?, ?, ?, ?, ?)";
            PreparedStatement preparedStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().prepareStatement(calledStatement);

            // Each activity becomes one PER_USER_FACT row. Its served license is matched by
            // product and by this agent's "host_port", not by any host in the record.
            for (LicenseActivity activity : listOfActivities) {
                preparedStatement.setTimestamp(1, new Timestamp(sdf.parse(activity.getTime()).getTime()));

                Optional<ServedLicense> matchedServedLicense = null;

                matchedServedLicense = DatabaseEntityManager.getInstance().getListOfServedLicenses().stream()
                        .filter(x -> x.getFeature().equals(activity.getProduct()) && x.getHostnamePortnumber().equals(agent.getHostname() + "_" + agent.getPort()))
                        .findFirst();

                if (matchedServedLicense.isPresent()) {
                    preparedStatement.setShort(2, matchedServedLicense.get().getID());
                } else {
                    // For an "LKS" agent an unmatched activity is logged and dropped. It is not
                    // added to the batch, so leftover parameters from earlier rows are never sent
                    // for it.
                    if (agent.getType().equals("LKS")) {
                        st_logger.error(agent + "; Failed :- " + activity);

                        continue;
                    }

                    /* Unknown served license: register a placeholder record for it first. */
                    String insertLicenseRecords = "{ call insert_license_served (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) }";
                    CallableStatement callableStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName())
                            .getConnection().prepareCall(insertLicenseRecords);

                    // The placeholder record takes its server host and port from the agent, so it
                    // matches later lookups for this agent.
                    callableStatement.setString(1, agent.getHostname());
                    callableStatement.setString(2, agent.getPort());
                    callableStatement.setString(3, activity.getFeature());
                    callableStatement.setString(4, activity.getProduct());
                    callableStatement.setString(5, "");

                    // The token-cost column gets -2 for an "ELM_FLOATING" agent and -3 for any
                    // other type that is not "LKS".
                    if (agent.getType().equals("ELM_FLOATING")) {
                        callableStatement.setShort(6, (short) -2);
                    } else {
                        callableStatement.setShort(6, (short) -3);
                    }

                    // Both the expiry and issue dates are set to the activity's own time.
                    callableStatement.setTimestamp(7, new Timestamp(sdf.parse(activity.getTime()).getTime()));
                    callableStatement.setTimestamp(8, new Timestamp(sdf.parse(activity.getTime()).getTime()));
                    callableStatement.setString(9, "1.0");
                    callableStatement.setInt(10, 1);
                    callableStatement.setString(11, "1");
                    callableStatement.setString(12, "Y");
                    callableStatement.registerOutParameter(13, java.sql.Types.INTEGER);

                    callableStatement.execute();

                    ServedLicense servedLicense = new ServedLicense();

                    servedLicense.setFeature(activity.getProduct());
                    servedLicense.setHostnamePortnumber(agent.getHostname() + "_" + agent.getPort());
                    servedLicense.setID((short) callableStatement.getInt(13));

                    // Caching the new record means later activities for the same product from this
                    // agent match it and do not create another placeholder.
                    DatabaseEntityManager.getInstance().getListOfServedLicenses().add(servedLicense);

                    // The fact row points at the ID the procedure just returned.
                    preparedStatement.setShort(2, (short) callableStatement.getInt(13));

                    callableStatement.close();
                }

                preparedStatement.setDouble(3, activity.getLicenseHours());
                // A missing role name is stored as the four-letter text "null", not as SQL NULL.
                preparedStatement.setString(4, (null != activity.getElmRoleName()) ? activity.getElmRoleName() : "null");

                Optional<com.ibm.icl.database.entities.UserHost> userHost = null;

                // Looks up the user/host ID by exact username and host. A miss inserts the pair
                // and caches it, so later rows for the same pair find it.
                userHost = DatabaseEntityManager.getInstance().getListOfUserHost().stream()
                        .filter(x -> x.getUser().equals(activity.getUsername()) && x.getHost().equals(activity.getHost()))
                        .findFirst();

                if (userHost.isPresent()) {
                    preparedStatement.setInt(5, userHost.get().getID());
                } else {
                    Instant start1 = Instant.now();

                    String calledUserHostStatement = "insert into USER_HOST(USERNAME, HOSTNAME) values (?, ?)";

                    // RETURN_GENERATED_KEYS makes the new USER_HOST key readable without a second
                    // query.
                    PreparedStatement preparedUserHostStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().prepareStatement(calledUserHostStatement, Statement.RETURN_GENERATED_KEYS);

                    preparedUserHostStatement.setString(1, activity.getUsername());
                    preparedUserHostStatement.setString(2, activity.getHost());

                    preparedUserHostStatement.executeUpdate();

                    ResultSet rs = preparedUserHostStatement.getGeneratedKeys();

                    // Each generated key is cached and bound as the fact row's user/host ID. With
                    // one inserted row this runs once.
                    while (rs.next()) {
                        com.ibm.icl.database.entities.UserHost localUserHost = new com.ibm.icl.database.entities.UserHost();

                        localUserHost.setUser(activity.getUsername());
                        localUserHost.setHost(activity.getHost());

                        localUserHost.setID(rs.getInt(1));

                        DatabaseEntityManager.getInstance().getListOfUserHost().add(localUserHost);

                        preparedStatement.setInt(5, rs.getInt(1));
                    }

                    preparedUserHostStatement.close();

                    Instant finish1 = Instant.now();

                    st_logger.debug(Duration.between(start1, finish1).toMillis() + " milliseconds");
                }

                preparedStatement.setDouble(6, activity.getProductUsageHours());
                // Rows are queued and sent together by executeBatch after the loop. Rows skipped
                // with continue never reach addBatch.
                preparedStatement.addBatch();
            }

            // The batch runs only after every activity has been bound. An exception earlier in the
            // loop means none of this reply's fact rows are sent.
            preparedStatement.executeBatch();

            Instant finish = Instant.now();

            st_logger.debug(Duration.between(start, finish).toMillis() + " milliseconds");

            preparedStatement.close();

            listOfActivities = null;

            // Commits the fact rows together with any placeholder licenses and user/host rows
            // inserted in this pass.
            LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().commit();
        } catch (Exception ex) {
            st_logger.error(ex.getMessage(), ex);
        } finally {
            LicenseDataManagerPool.getInstance().releaseManager(Thread.currentThread().getName());
        }
    }

    /**
     * Convert the JSON to Peak Usage object and add to database.
     * 
     * @param agentResponse Peak Usage JSON
     */
    private void parsePeakUsageDetailsAndAddToDatabase(String agentResponse)
    {
        List<ConcurrentPeakUsage> listOfPeakUsages = null;

        Instant start = Instant.now();

        try {
            listOfPeakUsages = Arrays.asList(ARTContextLoaderListener.getObjectMapper()
                    .readValue(agentResponse, ConcurrentPeakUsage[].class));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            String calledStatement = "INSERT INTO ALL_USER_FACT (TIME_OF_DAY, SERVED_LICENSE_ID, CONCURRENT_PEAK_USAGE, ROLE_NAME) VALUES (?, ?, ?, ?)";
            PreparedStatement preparedStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().prepareStatement(calledStatement);

            for (ConcurrentPeakUsage peakUsage : listOfPeakUsages) {
                // Each peak record becomes one ALL_USER_FACT row, with its time in the same dashed
                // timestamp pattern.
                preparedStatement.setTimestamp(1, new Timestamp(sdf.parse(peakUsage.getTime()).getTime()));

                Optional<ServedLicense> matchedServedLicense = null;

                // Uses the same product plus agent "host_port" key as the activity method.
                matchedServedLicense = DatabaseEntityManager.getInstance().getListOfServedLicenses().stream()
                        .filter(x -> x.getFeature().equals(peakUsage.getProduct()) && x.getHostnamePortnumber().equals(agent.getHostname() + "_" + agent.getPort()))
                        .findFirst();

                if (matchedServedLicense.isPresent()) {
                    preparedStatement.setShort(2, matchedServedLicense.get().getID());
                } else {
                    // Unlike activities, an unmatched peak is always logged and dropped, for every
                    // agent type. No placeholder license is created.
                    st_logger.error(agent + "; Failed :- " + peakUsage);

                    continue;
                }

                preparedStatement.setInt(3, peakUsage.getPeak());
                // As with activities, a missing role name is stored as the text "null".
                preparedStatement.setString(4, (null != peakUsage.getElmRoleName()) ? peakUsage.getElmRoleName() : "null");

                preparedStatement.addBatch();
            }

            // Sends all matched peaks in one batch. This method does not commit, so the rows are
            // made durable by the commit in run's rest step.
            preparedStatement.executeBatch();

            Instant finish = Instant.now();

            st_logger.debug(Duration.between(start, finish).toMillis() + " milliseconds");

            preparedStatement.close();

            listOfPeakUsages = null;
        } catch (Exception ex) {
            st_logger.error(ex.getMessage(), ex);
        } finally {
            LicenseDataManagerPool.getInstance().releaseManager(Thread.currentThread().getName());
        }
    }

    /**
     * Convert the JSON to Denial Activity object and add to database.
     * 
     * @param agentResponse Denial JSON
     */
    private void parseDenialDetailsAndAddToDatabase(String agentResponse)
    {
        List<DenialActivity> listOfDenials = null;

        try {
            listOfDenials = Arrays.asList(ARTContextLoaderListener.getObjectMapper()
                    .readValue(agentResponse, DenialActivity[].class));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

            String calledStatement = "insert into PER_USER_DENIAL(TIME_OF_DAY,SERVED_LICENSE_ID,ROLE_NAME,REASON,LICENSES,ATTEMPTS,USER_HOST_ID) values (?, ?, ?, ?, ?, ?, ?)";
            PreparedStatement preparedStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().prepareStatement(calledStatement);

            // Each denial is inserted with its own execute call, not batched, so rows before a
            // failing record are already sent when the catch runs.
            for (DenialActivity denial : listOfDenials) {
                preparedStatement.setTimestamp(1, new Timestamp(sdf.parse(denial.getTime()).getTime()));

                Optional<ServedLicense> matchedServedLicense = null;

                matchedServedLicense = DatabaseEntityManager.getInstance().getListOfServedLicenses().stream()
                        .filter(x -> x.getFeature().equals(denial.getProduct()) && x.getHostnamePortnumber().equals(agent.getHostname() + "_" + agent.getPort()))
                        .findFirst();

                // The served license is matched as in the other fact methods, and unmatched
                // denials are logged and skipped.
                if (matchedServedLicense.isPresent()) {
                    preparedStatement.setShort(2, matchedServedLicense.get().getID());
                } else {
                    st_logger.error(agent + "; Failed :- " + denial);

                    continue;
                }

                // The role name is passed as it is, so a missing role becomes SQL NULL here, not
                // the "null" text used by the other fact tables.
                preparedStatement.setString(3, denial.getElmRoleName());
                preparedStatement.setString(4, denial.getReason());
                preparedStatement.setInt(5, denial.getLicenses());
                preparedStatement.setShort(6, denial.getAttempts());

                Optional<com.ibm.icl.database.entities.UserHost> userHost = null;

                // On a miss the user/host pair is inserted and cached the same way as in the
                // activity method.
                userHost = DatabaseEntityManager.getInstance().getListOfUserHost().stream()
                        .filter(x -> x.getUser().equals(denial.getUsername()) && x.getHost().equals(denial.getHost()))
                        .findFirst();

                if (userHost.isPresent()) {
                    preparedStatement.setInt(7, userHost.get().getID());
                } else {
                    String calledUserHostStatement = "insert into USER_HOST(USERNAME,HOSTNAME) values (?, ?)";

                    PreparedStatement preparedUserHostStatement = LicenseDataManagerPool.getInstance().getManager(Thread.currentThread().getName()).getConnection().prepareStatement(calledUserHostStatement, Statement.RETURN_GENERATED_KEYS);

                    preparedUserHostStatement.setString(1, denial.getUsername());
                    preparedUserHostStatement.setString(2, denial.getHost());

                    preparedUserHostStatement.executeUpdate();

                    ResultSet rs = preparedUserHostStatement.getGeneratedKeys();

                    while (rs.next()) {
                        com.ibm.icl.database.entities.UserHost localUserHost = new com.ibm.icl.database.entities.UserHost();

                        localUserHost.setUser(denial.getUsername());
                        localUserHost.setHost(denial.getHost());

                        localUserHost.setID(rs.getInt(1));

                        DatabaseEntityManager.getInstance().getListOfUserHost().add(localUserHost);

                        preparedStatement.setInt(7, rs.getInt(1));
                    }

                    preparedUserHostStatement.close();
                }

                // Binds parameter 7 from the lookup or the generated key. All seven parameters
                // must be set before this execute.
                preparedStatement.execute();
            }

            preparedStatement.close();

            listOfDenials = null;

            // Called once after all denial rows are inserted. It is skipped if any earlier step
            // throws.
            GenerateDenialReport.writeDetails();
        } catch (Exception ex) {
            st_logger.error(ex.getMessage(), ex);
        } finally {
            LicenseDataManagerPool.getInstance().releaseManager(Thread.currentThread().getName());
        }
    }

    /* For next artifact to fetch from Agent. */
    private String st_NextArtifact = null;
    /**
     * Last serial number handled for each artifact type. Each counter is sent back in the
     * "type=NAME_n" payload and stored on the agent in the "===" format.
     */
    private int st_UserDataFetchCounter = 0;
    private int st_ActivityFetchCounter = 0;
    private int st_PeakFetchCounter = 0;
    private int st_DenialFetchCounter = 0;

    /**
     * The agent this parser polls. Its host and port form the request URL and the "host_port" key,
     * and its type decides how unmatched activities are handled.
     */
    private Agent agent = null;

    /**
     * One logger shared by all instances. Trace output includes full agent replies and cache
     * dumps.
     */
    private static final Logger st_logger = LogManager.getLogger(ReportingDataParser.class);
}
