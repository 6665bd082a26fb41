/* Stand-in for the portal property broker's property type, which can't be had here: the wire
   interface of tooling only names it. */
package com.ibm.wps.pb.property;

public interface Property {
}
