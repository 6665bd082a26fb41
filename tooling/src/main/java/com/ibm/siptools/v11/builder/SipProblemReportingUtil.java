package com.ibm.siptools.v11.builder;

/**
 * Puts the SIP 1.1 builder's problems on the file they were found in, as the SIP 1.0 builder does.
 */
class SipProblemReportingUtil extends com.ibm.siptools.builder.SipProblemReportingUtil {
}
