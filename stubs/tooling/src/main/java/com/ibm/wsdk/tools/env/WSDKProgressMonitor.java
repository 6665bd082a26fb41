/* Stand-in for the web services toolkit's console progress monitor, which can't be had here: a
   console command shows no progress. */
package com.ibm.wsdk.tools.env;

public class WSDKProgressMonitor {
}
