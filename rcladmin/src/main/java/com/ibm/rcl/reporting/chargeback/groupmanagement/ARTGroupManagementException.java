/*
 * Carries a group-management failure as three values, namely a message, an exception class name
 * and a list of stack frames. They are filled either directly or copied from another exception,
 * and read back through the three getters.
 */
package com.ibm.rcl.reporting.chargeback.groupmanagement;

import java.util.Arrays;
import java.util.List;

/**
 * This class is very generic and handles exceptions that are related to group management.
 */
public class ARTGroupManagementException extends Exception{
    
	private static final long serialVersionUID = -2576889117483863328L;
	private String message;
    private String className;
    private List<StackTraceElement> subStackTrace;
    
    public ARTGroupManagementException(String message, String className, List<StackTraceElement> trace){
        this.message = message;
        this.className = className;
        this.subStackTrace = trace;
    }
    
    /**
     * The message is the wrapped exception's cause rendered with toString, and stays null when
     * there is no cause. The frames are the wrapped exception's own, as a fixed-size list.
     */
    public ARTGroupManagementException(Exception e){
        if(e.getCause()!=null){
            this.message = e.getCause().toString();
        }
        this.className = e.getClass().getCanonicalName();
        this.subStackTrace = Arrays.asList(e.getStackTrace());
    }

    public String getErrorMessage(){
        return this.message;
    }
    
    public String getExceptionClassName(){
        return this.className;
    }
    
    public List<StackTraceElement> getExceptionStackTrace() {
        return this.subStackTrace;
    }
    
}
