package com.ibm.rcl.reporting.chargeback.util.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Utilities {

    /**
     * Logger for this class
     */
    private static final Logger st_logger = LogManager.getLogger(Utilities.class);

    /**
     *
     * Checks for valid user format
     *
     * @param line single user entry
     * @param userLists user list AddList and RemoveList
     * @return true if given user entry valid
     *
     */
    public static boolean validateUserEntry(String line, Map<InputFileParser.ACTIONS, ArrayList<String>> userLists) {

        st_logger.trace("Validating user entry :" + line);

        if (line.length() > 254) {
            st_logger.error("User entry length more than 254 characters.");
            return false;
        } else if (isDuplicateUser(line, userLists)) {
            return false;
        }
        return true;
    }

    /**
     * Check for duplicate entries. Check if a user name exists in a list or
     * exists across the lists.
     *
     * @param userName user name
     * @param userLists user list AddList and RemoveList
     * @return true if duplicate user in the lists provided
     */
    public static boolean isDuplicateUser(String userName, Map<InputFileParser.ACTIONS, ArrayList<String>> userLists) {
        st_logger.debug("Check if duplicate users present");
        boolean isUserExist = false;
        if (null != userLists) {
            Iterator iterator = userLists.values().iterator();
            ArrayList<String> iUserList;

            while (iterator.hasNext()) {
                iUserList = (ArrayList<String>) iterator.next();
                if (null != iUserList && iUserList.contains(userName)) {
                    // Duplicate entry within the list or across the lists
                    st_logger.error("Duplicate user entry within the list or across the lists.");
                    isUserExist = true;
                    break;
                }
            }
            return isUserExist;
        } else {
            // null userlist: So no duplicate entries
            return isUserExist;
        }
    }
}
