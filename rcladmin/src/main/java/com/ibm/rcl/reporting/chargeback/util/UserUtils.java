package com.ibm.rcl.reporting.chargeback.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility operations on user list
 */
public class UserUtils
{

   /**
    * this is like minus operation.
    * 
    * @param first list to subtract from
    * @param second users to remove
    * @return a copy of first without the users of second, or null if first is null or empty
    */
   public static List<String> minus(List<String> first, List<String> second)
   {
      if (null == first || first.size() == 0)
      {
         return null;
      }
      List<String> result = new ArrayList<String>();
      result.addAll(first);

      if (second != null && second.size() != 0)
      {
         for (String user : second)
         {
            // remove(Object) drops only the first match, so duplicates in first can survive. For
            // example, ["a","a","b"] minus ["a"] gives ["a","b"].
            result.remove(user);
         }
      }
      return result;
   }

   /**
    * common users.
    * @param first first user list
    * @param second second user list
    * @return users of first that are also in second, or null if first is null or empty
    */
   public static List<String> common(List<String> first, List<String> second)
   {
      List<String> result = new ArrayList<String>();
      if (null == first || first.size() == 0) return null;
      // An empty second gives an empty list, whereas an empty first gives null.
      if (null == second || second.size() == 0) return result;

      for (String username : first)
      {
         // Order follows first, and duplicates in first are kept when present in second.
         if (second.contains(username)) result.add(username);
      }

      return result;
   }

}
