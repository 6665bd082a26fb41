/* Stand-in for the personalization runtime's log factory, which can't be had here: one Logger per
   class, over java.util.logging. */
package com.ibm.websphere.personalization.log;

public final class LogFactory {
    private LogFactory() {
    }

    public static Logger getLog(Class<?> type) {
        return new Logger(java.util.logging.Logger.getLogger(type.getName()));
    }
}
