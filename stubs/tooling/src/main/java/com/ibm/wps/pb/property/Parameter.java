/* Stand-in for the portal property broker's action parameter type, which can't be had here: the
   wire interface of tooling only names it. */
package com.ibm.wps.pb.property;

public interface Parameter {
}
