package com.ibm.rcl.reporting.chargeback.util;

/**
 * This exception is thrown when a file is of invalid format.
 * 
 */
public class InvalidFileFormatException extends Exception
{
   /**
    * Carries no message or cause; the type alone signals the failure.
    */
   private static final long serialVersionUID = 4379985027727465331L;
}
