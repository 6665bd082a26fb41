/* Stand-in for the tools' environment framework log that records nothing, which can't be had here. */
package com.ibm.etools.environment.common;

public class NullLog {
}
