/* Stand-in for IBM's JSON4J JSONArray, which no registry serves: the served wink-json4j JSONArray
   under the name tooling imports. */
package com.ibm.json.java;

public class JSONArray extends org.apache.wink.json4j.JSONArray {
    private static final long serialVersionUID = 1L;
}
