package com.ibm.rcl.reporting.chargeback.util;

/**
 * Exception carrying an HTTP status code.
 * 
 */
public class HTTPStatusException extends Exception
{
   private static final long serialVersionUID = 1887501586240009292L;

   private int               httpStatus;
   
   /**
    * Exception with given http status.
    * @param newhttpStatus - http status code
    */
   public HTTPStatusException(int newhttpStatus)
   {
      this.httpStatus = newhttpStatus;
   }
   
   /**
    * Default constructor with http status 200.
    */
   public HTTPStatusException()
   {
      // The no-argument form carries 200, so catching this exception does not by itself imply an
      // error status.
      this.httpStatus = 200;
   }
   
   /**
    * Method to retrieve the HTTP status.
    * @return - httpStatus
    */
   public int getHTTPStatus()
   {
      return this.httpStatus;
   }
}
