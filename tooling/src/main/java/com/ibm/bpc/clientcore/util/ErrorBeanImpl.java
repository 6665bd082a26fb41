/*
 * Wraps one exception and renders it for display: the message or stack trace of the exception
 * itself, of its immediate cause, of its deepest cause, or of the whole chain joined by a dashed
 * separator line. Every walk along the chain goes through getCause, which reads getRootCause() for
 * JSP, servlet and naming exceptions and getCause() for everything else. Messages come from a
 * getMessage(Locale) method looked up by reflection, with a fallback to the class name plus the
 * plain message. When no exception is set, the getters return localized text looked up by key in
 * the stored locale, so setException must be called first to get exception data.
 */
package com.ibm.bpc.clientcore.util;

import com.ibm.bpe.client.BPCClientTrace;
import com.ibm.bpe.util.TraceLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;

/**
 * This is an error bean implementation which wraps exceptions.
 *
 */
public class ErrorBeanImpl implements ErrorBean {

	public static final String COPYRIGHT = "\n\n(C) Copyright Example Software Inc. 2005, 2008.\n\n";
	private Exception exception;
	/**
	 * Stays English/US unless setException(Exception, Locale) replaces it; it is passed both to
	 * getMessage(Locale) and to every localized fallback lookup.
	 */
	private Locale locale = new Locale("en", "us");
	
	protected static final String NO_NESTED_EXCEPTION_KEY = "ERROR.NO_NESTED_EXCEPTION";
	protected static final String NO_EXCEPTION_SET_KEY = "ERROR.NO_EXCEPTION_SET";
	protected static final String NO_NESTED_STACK_KEY = "ERROR.NO_NESTED_STACK";
	protected static final String NO_EXCEPTION_MESSAGE_KEY = "ERROR.NO_EXCEPTION_MESSAGE";
	/**
	 * Separates chain entries in getAllExceptionMessages and getAllExceptionStacks; it already
	 * ends in a newline, so the next entry starts on its own line.
	 */
	private static final String SEPARATOR_LINE = "--------------------------------------------------------\n";
	
	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getException()
	 */
	public Exception getException() {
		return this.exception;
	}

	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#setException(java.lang.Exception)
	 */
	public void setException(Exception e) {
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); }        

		this.exception = e;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#setException(java.lang.Exception, java.util.Locale)
	 */
	public void setException(Exception e, Locale locale)
	{
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); }        
		// Delegating keeps the assignment in one place; the locale is then replaced, whereas the
		// one-argument setException leaves any earlier locale in effect.
		setException(e);  
		this.locale = locale;
	}

	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getExceptionMessage()
	 */
	public String getExceptionMessage() {
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(this.exception); }

    	 if (this.exception!=null)
    	    {
    	        return getExceptionMessage(this.exception);
    	    }
    	    else
    	    {
    	    	return LocaleUtils.getLocalizedString(NO_EXCEPTION_SET_KEY,locale);
    	    }
	}

	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getNestedExceptionMessage()
	 */
	public String getNestedExceptionMessage() {
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); } 

    	if (this.exception!=null)
		{
			// Only one level down: for A caused by B caused by C this yields B's message, and when
			// there is no exception or no cause the no-nested text is returned.
			Throwable nested = getCause(this.exception);
			if (nested != null)
		        return getExceptionMessage(nested);
		}
        
		return LocaleUtils.getLocalizedString(NO_NESTED_EXCEPTION_KEY,locale);
	}

	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getRootExceptionMessage()
	 */
	public String getRootExceptionMessage() {
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); } 

		if (this.exception!=null) {
			// getRootCause returns the exception itself when it has no cause, so in that case this
			// matches getExceptionMessage.
			return getExceptionMessage(getRootCause(this.exception));
		} 

    	return LocaleUtils.getLocalizedString(NO_EXCEPTION_SET_KEY,locale);
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getAllExceptionMessages()
	 */
	public String getAllExceptionMessages()
	{
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(this.exception); }        

		if (this.exception != null) {
			String messages = getExceptionMessage(this.exception);
			Throwable t = getCause(this.exception);
			// The loop stops when getCause returns null; for A caused by B it builds "msgA\n" +
			// separator + "msgB".
			while (t != null) {
				messages = messages + "\n" + SEPARATOR_LINE + getExceptionMessage(t);
				t = getCause(t);
			}
	    	if (BPCClientTrace.isTracing) { BPCClientTrace.exit("Exception Messages:\n" + messages); }
			return messages;
		} 

    	if (BPCClientTrace.isTracing) { BPCClientTrace.exit(NO_EXCEPTION_SET_KEY); }
		return LocaleUtils.getLocalizedString(NO_EXCEPTION_SET_KEY,locale);
	}


	/**
	 * Return the locale sensitive message of the given exception. This method
	 * uses reflection to minimize subclass dependencies. First, the getMessage(Locale) method is 
     * invoked. If that fails, a generic message (includes exception classname)
     * containing the standard getMessage() result is constructed and returned.
	 */
	private String getExceptionMessage(Throwable exception) {
    	if (exception != null) {
        	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(exception.getClass().getName()); }     		
			try
			{
				// getMethod finds only public methods, inherited ones included, and looks them up
				// on the runtime class, so any exception type declaring getMessage(Locale) is used
				// without a compile-time dependency.
				Method method = exception.getClass().getMethod("getMessage", new Class[]{Locale.class});
				// While tracing, getMessage(Locale) is invoked once for the trace output and again
				// for the return value.
				if (BPCClientTrace.isTracing) { BPCClientTrace.exit((String) method.invoke(exception, new Object[]{locale})); }     		
				return (String) method.invoke(exception, new Object[]{locale});
			} 
			catch(SecurityException se)
			{
				if (BPCClientTrace.isTracing) { BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "No 'getMessage(Locale)' Method found -> localized message not available"); }        
			}
			catch(NoSuchMethodException nsme)
			{
				if (BPCClientTrace.isTracing) { BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "No 'getMessage(Locale)' Method found -> localized message not available"); }        
			}
			catch (IllegalArgumentException iae)
			{
				if (BPCClientTrace.isTracing) { BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "No 'getMessage(Locale)' Method found -> localized message not available"); }        				
			} 
			catch (IllegalAccessException iae)
			{
				if (BPCClientTrace.isTracing) { BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "No 'getMessage(Locale)' Method found -> localized message not available"); }        				
			}
			catch (InvocationTargetException ite)
			{
				if (BPCClientTrace.isTracing) { BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "No 'getMessage(Locale)' Method found -> localized message not available"); }        				
			}
			// Reached after any of the caught reflection failures; an IOException with message
			// "disk full" gives "java.io.IOException - disk full", and a null plain message reads
			// "- null".
			String message = exception.getClass().getName() + " - " + exception.getMessage();
	    	if (BPCClientTrace.isTracing) { BPCClientTrace.exit(message); }     		
			return message;
		}
    	
		return LocaleUtils.getLocalizedString(NO_EXCEPTION_MESSAGE_KEY,locale);
    	
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getExceptionKey(java.lang.Throwable)
	 */
	public String getExceptionKey(Throwable exception) {
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(exception); }
    	
    	String messageKey = null;

		if (exception != null) {
			try {
				// Looks for a public no-argument getMessageID; any failure, including a missing
				// method or a non-String result, is caught, so the key is null in those cases and
				// for a null argument.
				Method method = exception.getClass().getMethod("getMessageID", (Class[]) null);
			    messageKey = (String) method.invoke(exception, (Object[]) null);
			} catch(Exception e) {
	        	if (BPCClientTrace.isTracing) { BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "No message key available."); }        
			}
		}

        if (BPCClientTrace.isTracing) { BPCClientTrace.exit(messageKey); }
		return messageKey;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getStack()
	 */	
	public String getStack()
	{
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); }
    	if (this.exception!=null)
    	    {
			if (BPCClientTrace.isTracing) { BPCClientTrace.exit(); }
    		return getExceptionStack(this.exception);
    	    }	
        else
        {
        	if (BPCClientTrace.isTracing) { BPCClientTrace.exit(); }
        	return LocaleUtils.getLocalizedString(NO_EXCEPTION_SET_KEY,locale);
        }
	}


	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getNestedExceptionStack()
	 */
	public String getNestedExceptionStack()
	{
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); }        
		
		if (this.exception!=null)
		{
			Throwable nested = getCause(this.exception);
			if (nested != null)
			{
				if (BPCClientTrace.isTracing) { BPCClientTrace.exit(); }
				return getExceptionStack(nested);
		    }
		}	
		if (BPCClientTrace.isTracing) { BPCClientTrace.exit(); }
		return LocaleUtils.getLocalizedString(NO_NESTED_STACK_KEY,locale);
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getRootExceptionStack()
	 */	
	public String getRootExceptionStack()
	{
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); }
    	
		// No null check is needed first: getRootCause(null) returns null through getCause, which
		// leads to the no-exception text.
		Throwable root = getRootCause(this.exception);
		
		if (root != null)
		{
			if (BPCClientTrace.isTracing) { BPCClientTrace.exit(); }
			return getExceptionStack(root);
		}
		
		if (BPCClientTrace.isTracing) { BPCClientTrace.exit(); }
		return LocaleUtils.getLocalizedString(NO_EXCEPTION_SET_KEY,locale);	
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getAllExceptionStacks()
	 */
	public String getAllExceptionStacks()
	{
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); }        

		if (this.exception != null) {
			String stacks = getExceptionStack(this.exception);
			Throwable t = getCause(this.exception);
			while (t != null) {
				// No newline goes before the separator because each stack line produced by
				// getExceptionStack already ends with one.
				stacks = stacks + SEPARATOR_LINE + getExceptionStack(t);
				t = getCause(t);
			}
        	if (BPCClientTrace.isTracing) { BPCClientTrace.exit(); }
			return stacks;
		}
		
    	if (BPCClientTrace.isTracing) { BPCClientTrace.exit(); }
		return LocaleUtils.getLocalizedString(NO_EXCEPTION_SET_KEY,locale);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#isNestedExceptionAvailable()
	 */
	public boolean isNestedExceptionAvailable()
	{
		// True exactly when getNestedExceptionMessage and getNestedExceptionStack would take their
		// nested-cause branch instead of returning the no-nested text.
		if (this.exception != null) {
			return getCause(this.exception) != null;
		}
		return false;
	}
	
	/**
	 * Return the stacktrace for the given exception, or null if it has no stack elements.
	 */
	private String getExceptionStack(Throwable e)
	{
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); } 

		// Every caller in this class checks for null first, so this guards only against new
		// callers.
		if( e == null) throw new IllegalArgumentException();
    	
		String stack = null;
		StackTraceElement[] stackElements = e.getStackTrace();		
		if(stackElements != null){
			for(int i=0; i<stackElements.length; ++i)
			{
				// stack starts as null and becomes "" only at the first element, so an empty trace
				// returns null; two elements give "elem1\nelem2\n".
				stack = (stack == null ? "" : stack) + stackElements[i].toString() + "\n";   
		
			}
		}
		if (BPCClientTrace.isTracing) { BPCClientTrace.exit(stack); }
		return stack;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bpc.clientcore.util.ErrorBean#getRootCause(java.lang.Throwable)
	 */	
	public Throwable getRootCause(Throwable exception)
	{
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(); }        

		// Starting from the given exception makes a cause-less exception its own root; a null
		// argument returns null because getCause(null) is null.
		Throwable root = exception;
		Throwable cause = getCause(exception);
		while (cause != null) {
			root = cause;
			cause = getCause(cause);
		}
		if (BPCClientTrace.isTracing) { BPCClientTrace.exit(root); }

		return root;
	}
	
	/**
	 * Return the nested exception for the given exception.
	 * JSP, servlet and naming exceptions provide it through getRootCause(),
	 * so the concrete class is checked first.
	 */
	public Throwable getCause(Throwable exception) {
		if (exception == null) 
			return null;
					
    	if (BPCClientTrace.isTracing) { BPCClientTrace.entry(exception.getClass().getName()); }        

		Throwable cause = null;
		
		// The first matching instanceof branch decides where the cause is read from; a type
		// matching none of the three falls to Throwable.getCause().
		if (exception instanceof JspException) {
			cause = ((JspException)exception).getRootCause();
		} else if (exception instanceof ServletException) {
			cause = ((ServletException)exception).getRootCause();
		} else if (exception instanceof NamingException) {
            cause = ((NamingException)exception).getRootCause();		    
		} else {
			cause = exception.getCause(); // call for all other cases 
		}

		// The exit trace records the cause's class name, or null when there is no cause.
		if (BPCClientTrace.isTracing) { 
			if (cause == null)
	    		BPCClientTrace.exit(cause); 
			else
	    		BPCClientTrace.exit(cause.getClass().getName()); 
		}
		
		return cause;
	}
}
