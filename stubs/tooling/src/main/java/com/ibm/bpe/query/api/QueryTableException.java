/* Stand-in for the query table API's base exception, which can't be had here: its message names
   the message ID, the resource key and the parameters its subclasses in tooling hand it. */
package com.ibm.bpe.query.api;

public class QueryTableException extends Exception {
    private static final long serialVersionUID = 1L;

    public QueryTableException(String key, Object[] params, String messageId, Throwable cause) {
        super(messageId + ": " + key + (params == null ? "" : " " + java.util.Arrays.toString(params)), cause);
    }
}
