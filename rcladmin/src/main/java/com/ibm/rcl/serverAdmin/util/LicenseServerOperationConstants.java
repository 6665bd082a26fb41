package com.ibm.rcl.serverAdmin.util;

/**
 * Interface to hold all the operation types and related setting names for license server operations
 */
public interface LicenseServerOperationConstants {
	
	//Decides the operation to be performed for the license server
	public final static String OPERATION_TYPE                   = "Operation";
	
	//Different values of operation 
	public final static String OPERATION_STARTLICENSESERVER       = "ServerStart";
    /**
     * The value stored under OPERATION_TYPE selects one of these operations. They are matched as
     * exact strings, so renaming one changes what a request must send.
     */
    public final static String OPERATION_STOPLICENSESERVER        = "ServerStop";
    public final static String OPERATION_REREADLICENSESERVER      = "ServerReread";
    public final static String OPERATION_LICENSEIMPORT            = "LicenseImport";
    public final static String OPERATION_START_REPORTING          = "startReporting";
    public final static String OPERATION_STOP_REPORTING           = "stopReporting";
    public final static String OPERATION_PAUSE_REPORTING          = "pauseReporting";
    public final static String OPERATION_RESUME_REPORTING         = "resumeReporting";
    public final static String OPERATION_ADDLICENSESERVER         = "ServerAdd";
    public final static String OPERATION_EDITLICENSESERVER        = "ServerEdit";
    public final static String OPERATION_REMOVELICENSESERVER      = "ServerRemove";
    
    public final static String OPERATION_TESTSERVERFOREDIT        = "TestForEdit";
    
    // Constants to describe the timeout settings for connecting to and reading from the Agent
    public static final String strAgentConnectionTimeout       = "LICENSE_SERVER_CONNECT_TIMEOUT";
    /**
     * These are setting names, not values; the timeouts themselves are looked up under these keys.
     */
    public static final String strAgentReadTimeout             = "LICENSE_SERVER_READ_TIMEOUT";
    
    public static final String strRefreshTimerDelay            = "SERVER_ADMIN_CACHE_TIMEOUT";
    
    /**
     * Setting names under which the upload size limit and upload timeout are looked up.
     */
    public static final String strFileUploadMaxSize            = "SERVER_ADMIN_FILEUPLOAD_SIZE";
    public static final String strFileUploadTimeout            = "SERVER_ADMIN_FILEUPLOAD_TIMEOUT";
}
