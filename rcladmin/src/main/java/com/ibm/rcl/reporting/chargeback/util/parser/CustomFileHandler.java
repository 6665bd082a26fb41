/*
 * Reads a user-list file as UTF-8 lines, dropping a leading byte order mark, and sorts each
 * non-blank line into either a section header or a user entry for the most recent header. parse
 * drives the loop and checkAndGetAction classifies each trimmed line. Utilities.validateUserEntry
 * checks each entry against every list built so far, and isUserListsEmpty rejects the finished
 * result if any section is missing or empty. The returned map holds one list per header kind seen,
 * keyed by ADD or REMOVE, and a user name may appear only once across all lists.
 */
package com.ibm.rcl.reporting.chargeback.util.parser;

import com.ibm.rcl.reporting.chargeback.util.InvalidFileFormatException;
import com.ibm.rcl.reporting.chargeback.util.InvalidUserFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of IFileHandler that InputFileParser creates for the CUSTOM file type.
 */
public class CustomFileHandler implements IFileHandler {

    private static final Logger st_logger = LogManager.getLogger(CustomFileHandler.class);

    @Override
    public Map<InputFileParser.ACTIONS, ArrayList<String>> parse(InputStream inStream)
            throws InvalidUserFormatException, IOException, InvalidFileFormatException {

        st_logger.debug("Parse the input file.");
        Map<InputFileParser.ACTIONS, ArrayList<String>> userLists = new HashMap<InputFileParser.ACTIONS, ArrayList<String>>();
        String line;
        InputFileParser.ACTIONS actionType;
        InputFileParser.ACTIONS currentAction = InputFileParser.ACTIONS.NOT_AN_ACTION;

        // BOMInputStream drops a UTF-8 byte order mark, so a first line of "[ADD]" still matches
        // the exact header test; the whole stream is read into memory before any line is
        // inspected.
        List<String> lines = IOUtils.readLines(new BOMInputStream(inStream), "UTF-8");
        Iterator<String> fileElemsItr = lines.iterator();

        while (fileElemsItr.hasNext()) {
            line = fileElemsItr.next();
            st_logger.trace("Inspecting Line :" + line);

            // Headers and user names are compared and stored without surrounding whitespace, so "
            // alice " and "alice" count as the same user.
            line = line.trim();
            if (line.isEmpty()) {
                // Buggy files could contain empty lines: Do not process them.
                // Nothing to do if empty line.
            } else {
                actionType = checkAndGetAction(line);
                // If NOT_AN_ACTION, then its a user name.
                if (actionType.compareTo(InputFileParser.ACTIONS.NOT_AN_ACTION) == 0) {
                    // Add the user-name read from the file to a list stated in
                    // the preceding line
                    st_logger.trace("Its an user entry");
                    // The map only gains keys on a header line, so an empty map means a user line
                    // came before any [ADD] or [REMOVE] header; currentAction is still
                    // NOT_AN_ACTION and has no list to add to.
                    if (userLists.isEmpty()) {
                        // Its an user entry without specifying the action
                        // earlier.
                        st_logger.error("Ivalid File format. File does not starts with Action");
                        throw new InvalidFileFormatException();
                    } else {
                        // The entry is checked against every list, not just the current one:
                        // "alice" under [ADD] followed by "alice" under [REMOVE] fails here and
                        // aborts the whole parse.
                        if (Utilities.validateUserEntry(line, userLists)) {
                            userLists.get(currentAction).add(line);
                            st_logger.trace("Added user entry to list :" + currentAction.toString());
                        } else {
                            st_logger.error("User entry is invalid.");
                            throw new InvalidUserFormatException();
                        }
                    }
                } else {
                    // Its an action
                    st_logger.debug("Its an action line.");
                    // A repeated header reuses the existing list, so two [ADD] sections are merged
                    // into one list in file order.
                    if (userLists.containsKey(actionType)) {
                        st_logger.debug("Found another section for existing action list :" + actionType.toString());
                    } else {
                        userLists.put(actionType, new ArrayList<String>());
                        st_logger.debug("Created list entry for Type: " + actionType.toString());
                    }
                    // Following user lines go to this action until the next header line.
                    currentAction = actionType;
                }
            }
        }

        // Rejects a file with no headers and also a file with a header that has no users, e.g.
        // "[ADD]", "bob", "[REMOVE]" fails because the REMOVE list is empty.
        if (isUserListsEmpty(userLists)) {
            st_logger.error("No lists found in file.");
            // If no user lists: Invalid file
            throw new InvalidFileFormatException();
        }

        st_logger.info("Input file parsed SUCCESSFULLY. User list are: " + userLists.keySet().toString());

        return userLists;
    }

    private boolean isUserListsEmpty(Map<InputFileParser.ACTIONS, ArrayList<String>> userLists) {

        InputFileParser.ACTIONS iAction;
        if (null != userLists && !userLists.isEmpty()) {
            // Check whether each of the list has some entries.
            Iterator<InputFileParser.ACTIONS> iterator = userLists.keySet().iterator();
            while (iterator.hasNext()) {
                iAction = iterator.next();
                // Returns on the first empty list found, so one empty section is enough to report
                // the whole map as empty.
                if (userLists.get(iAction).isEmpty()) {
                    st_logger.error("Empty " + iAction.toString() + " list.");
                    // log: Empty add or remove list present
                    return true;
                }
            }
        } else {
            st_logger.error("User list is null or Empty.");
            // log: AddList and RemoveList are empty
            return true;
        }
        return false;
    }

    private InputFileParser.ACTIONS checkAndGetAction(String line) {
        st_logger.trace("Check is this action line:" + line);
        InputFileParser.ACTIONS actionType = InputFileParser.ACTIONS.NOT_AN_ACTION;

        // The match is exact and case-sensitive after trimming: "[add]" or "[ ADD ]" is not a
        // header and is treated as a user name.
        if (line.trim().equals("[ADD]")) {
            actionType = InputFileParser.ACTIONS.ADD;
            st_logger.debug("Its an ADD action.");
        } else if (line.trim().equals("[REMOVE]")) {
            actionType = InputFileParser.ACTIONS.REMOVE;
            st_logger.debug("Its an REMOVE action.");
        }
        // Logs the enum ordinal: 0 for NOT_AN_ACTION, 1 for ADD, 2 for REMOVE.
        st_logger.trace("actionType=" + Integer.toString(actionType.ordinal()));
        return actionType;
    }
}
