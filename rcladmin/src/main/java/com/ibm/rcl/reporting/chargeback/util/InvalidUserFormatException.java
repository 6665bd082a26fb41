package com.ibm.rcl.reporting.chargeback.util;

/**
 * This exception is thrown when a user entry is of invalid format.
 * 
 */
public class InvalidUserFormatException extends Exception
{
   /**
    * Carries no message or cause; the type alone signals the failure.
    */
   private static final long serialVersionUID = -4929365865026142174L;
}
