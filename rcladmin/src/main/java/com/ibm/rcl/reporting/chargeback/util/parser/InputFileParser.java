package com.ibm.rcl.reporting.chargeback.util.parser;

import com.ibm.rcl.reporting.chargeback.util.InvalidFileFormatException;
import com.ibm.rcl.reporting.chargeback.util.InvalidUserFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * This class is used to create a list of all actions [ADD and REMOVE] which
 * contains a list of user names present in the given file.
 *
 */
public class InputFileParser {

    IFileHandler inputFileHandler;

    public enum ACTIONS {

        NOT_AN_ACTION, ADD, REMOVE
    };

    public enum FILE_TYPE {

        CUSTOM, OPTIONS
    };

    private static final Logger st_logger = LogManager.getLogger(InputFileParser.class);

    /**
     * @param fileType type of file
     */
    public InputFileParser(InputFileParser.FILE_TYPE fileType) {

        switch (fileType) {
            case CUSTOM:
                st_logger.debug("Its a custom file type. Instantiating CustomFileHandler");
                inputFileHandler = new CustomFileHandler();
                break;
            default:
                break;
        }
    }

    /**
     * This method is used to parse the input user file that will be specified
     * by the administrator as part of user on boarding feature. All actions
     * [ADD, REMOVE] are retrieved along with all user names which are specified
     * under each action. All actions are stored in a Map, where every action is
     * associated with its corresponding user list.
     * <Pre>
     * [ADD]
     * first_name_1 last_name_1:user_name_1@mail.example
     * ...
     * ...
     * [REMOVE]
     * login_id_1
     * ...
     * ...
     * </pre> In the above example, [ADD] stores the records by specifying the
     * user_name along with a first and last name. [REMOVE] stores only the
     * user_name to be removed.
     *
     * @param inStream stream of the file that contains user list categorized
     * under actions [ADD, REMOVE].
     *
     * @return Map<Actions, ArrayList<String>>: contains all the actions and
     * their corresponding user names.
     * @throws com.ibm.rcl.reporting.chargeback.util.InvalidUserFormatException
     * @throws java.io.IOException
     * @throws com.ibm.rcl.reporting.chargeback.util.InvalidFileFormatException
     */
    public Map<ACTIONS, ArrayList<String>> getAllUserListFromInputFile(InputStream inStream)
            throws IOException, InvalidUserFormatException, InvalidFileFormatException {

        return inputFileHandler.parse(inStream);
    }
}
