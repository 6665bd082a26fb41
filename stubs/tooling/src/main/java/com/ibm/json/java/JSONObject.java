/* Stand-in for IBM's JSON4J JSONObject, which no registry serves: the served wink-json4j JSONObject
   under the name tooling imports, whose put(String, ...) reports a value JSON can't hold as an
   IllegalArgumentException (as Map.put does) instead of a checked JSONException. */
package com.ibm.json.java;

public class JSONObject extends org.apache.wink.json4j.JSONObject {
    private static final long serialVersionUID = 1L;

    @Override
    public JSONObject put(String key, Object value) {
        super.put((Object) key, value);
        return this;
    }

    @Override
    public JSONObject put(String key, java.util.Collection value) {
        super.put((Object) key, value);
        return this;
    }
}
