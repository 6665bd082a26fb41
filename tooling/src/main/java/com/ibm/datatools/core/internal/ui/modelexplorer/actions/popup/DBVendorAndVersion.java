package com.ibm.datatools.core.internal.ui.modelexplorer.actions.popup;

import org.eclipse.datatools.modelbase.sql.schema.Database;

/**
 * Utility module that collects DB vendor and version information.
 * 
 */
public class DBVendorAndVersion 
{
	public static final String IBMCLOUDSCAPE = "IBM Cloudscape";
	public static final String INFORMIX = "Informix";
	public static final String ORACLE = "Oracle";
	public static final String SQLSERVER = "SQL Server";
	public static final String DERBY = "Derby";
	public static final String DB2_UDB = "DB2 UDB";
	public static final String DB2_ISERIES = "DB2 UDB iSeries";
	public static final String DB2_ZSERIES = "DB2 UDB zSeries";
	public static final String SYBASE = "Sybase";
	public final static String NEW_FUNCTION_MODE = "V8 (New-Function Mode)";
	public final static String COMPACTIBILITY_MODE = "V8 (Compatibility Mode)";
	
	/**
	 * This method checks whether or not the given DB vendor is
	 * a core DB vendor.
	 * 
	 * @param vendor
	 * @return true if this is one of core DB vendors
	 */
	public static boolean isCoreDBVeondor(String vendor)
	{
		// Exact, case-sensitive match against the constants above. A null vendor throws a
		// NullPointerException, because equals is called on it.
		if ( vendor.equals(DB2_ZSERIES) ||
			 vendor.equals(DB2_UDB) ||
			 vendor.equals(DB2_ISERIES) ||
			 vendor.equals(DERBY) ||
			 vendor.equals(IBMCLOUDSCAPE) ||
			 vendor.equals(INFORMIX) ||
			 vendor.equals(ORACLE) ||
			 vendor.equals(SQLSERVER) ||
			 vendor.equals(SYBASE) )
		{
			return true;
		}
		else
			return false;
	}	
	
	public static boolean isDBVendorInformix( String vendor )
	{
		// With the constant as receiver, a null vendor yields false instead of throwing.
		if (INFORMIX.equals(vendor))
			return true;
		
		return false;
	}

    /**
     * Verify if the DB is Informix and the DB version is > 9
     * 
     * @param db
     * @return true if the DB is Informix and DB version > 9 
     */
    public static boolean verifyInformixDbVersion( Database db )
    {
        // A null database or a non-Informix vendor is never treated as newer than 9.
        if ( db == null )
            return false;
        if ( !INFORMIX.equals(db.getVendor()) )
            return false;
        
        // if version is > 9
        String v = db.getVersion();
        if ( v == null )
            return false;
        float vn = 0;
        try
        {
            // The version string is compared as a float. "9" gives false, while "9.4" and "10"
            // give true. A non-numeric string such as "9.x" is caught below and yields false.
            vn = Float.parseFloat(v);
            if ( vn > 9f )
                return true;
            else
                return false;
        }
        catch (NumberFormatException e)
        {
        }
    
        return false;
    }
}
