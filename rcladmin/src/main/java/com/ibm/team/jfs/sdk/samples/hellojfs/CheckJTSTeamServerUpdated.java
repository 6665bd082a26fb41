/*
 * Background task that waits for JTS setup to finish by re-reading conf/jts/teamserver.properties
 * under the server path, about every two seconds for up to 50 attempts. When
 * com.ibm.team.repository.setup.completed.setup equals true, it sets
 * AppInitializer.isSetupComplete, which the setup gate in AuthorizationFilter reads, and stops.
 * Each attempt also replaces the shared HelloBase.teamServerprop object.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.AppInitializer;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Polls the JTS teamserver.properties file until it reports the setup as completed.
 */
class CheckJTSTeamServerUpdated implements Runnable
{
    private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(CheckJTSTeamServerUpdated.class.getName());

    public void run()
    {
        // 50 attempts with two one-second sleeps each bound the wait to about 100 seconds; when
        // the server path is null, an attempt has only one sleep.
        for (int i = 0; i < 50; i++)
        {
            try
            {
                Thread.sleep(1000);

                final String PATH_URL = RuntimeParams.getInstance().getServerPath();
                logger.debug("Setup status in JTS is null. Reloading the JTS propeties file.");

                if (PATH_URL != null)
                {
                    // A fresh object is assigned before loading, so other readers of
                    // teamServerprop see it empty until load returns.
                    HelloBase.teamServerprop = new Properties();

                    try
                    {
                        logger.debug("Is setup complete before wait thread "+AppInitializer.isSetupComplete);
                        Thread.sleep(1000);
                        logger.debug("Is setup complete after wait is complete "+AppInitializer.isSetupComplete);
                        try (FileInputStream in = new FileInputStream(PATH_URL + "conf" + System.getProperty("file.separator") + "jts" +
                            System.getProperty("file.separator") + "teamserver.properties"))
                        {
                            HelloBase.teamServerprop.load(in);
                        }

                        String setupstatus = HelloBase.teamServerprop.getProperty("com.ibm.team.repository.setup.completed.setup");
                        logger.info("Setup completed  : " + setupstatus);

                        // The match is exact and case-sensitive, so TRUE or a missing key keeps
                        // polling.
                        if ((setupstatus != null) && (setupstatus.equals("true")))
                        {
                            AppInitializer.isSetupComplete = true;
                            break;
                        }

                    }
                    catch (InterruptedException ex)
                    {
                        logger.error("Error while looking for teamserver properties.", ex);
                        Thread.currentThread().interrupt();
                        break;
                    }
                    catch (Exception ex)
                    {
                        // Other failures, such as a missing file, are logged, and the next attempt
                        // follows.
                        logger.error("RCL_ADMIN_ERROR Exception occured", ex);
                    }

                    logger.debug("App initialization complete");
                }
                else
                {
                    logger.error("Intialization failed");
                }

            }
            catch (InterruptedException ex)
            {
                // An interrupt during the first sleep of an attempt also ends polling.
                logger.error("Error while looking for teamserver properties.", ex);
                break;
            }

        }   //end of for loop

    }   //end of run
}
