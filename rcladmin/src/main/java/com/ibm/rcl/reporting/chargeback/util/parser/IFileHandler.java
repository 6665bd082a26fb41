/*
 * Contract for turning an input stream of user entries into lists keyed by action; InputFileParser
 * picks an implementation by file type and hands its stream to that implementation's parse.
 */
package com.ibm.rcl.reporting.chargeback.util.parser;

import com.ibm.rcl.reporting.chargeback.util.InvalidFileFormatException;
import com.ibm.rcl.reporting.chargeback.util.InvalidUserFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Interface to specify parsing input user file
 *
 */
public interface IFileHandler {

    public Map<InputFileParser.ACTIONS, ArrayList<String>> parse(InputStream inStrem) throws InvalidUserFormatException,
            IOException, InvalidFileFormatException;
}
