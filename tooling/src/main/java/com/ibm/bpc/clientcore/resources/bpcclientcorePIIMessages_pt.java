/*
 * Supplies the message patterns for client-core exceptions as a Java resource bundle, which
 * ResourceBundle.getBundle picks for a Portuguese locale. Its only behavior is to hand a static
 * key/value table to ListResourceBundle. On the first lookup, ListResourceBundle builds its own
 * map from getContents and then answers getString for each key. Callers ask for a key such as
 * clientcore.exception.MissingParameter and fill the numbered placeholders in the returned
 * pattern. For a pt_BR locale, getBundle makes this bundle the parent of the pt_BR one, so any key
 * missing there is looked up here next.
 */
package com.ibm.bpc.clientcore.resources;

import java.util.ListResourceBundle;

/**
 * The class name must be the bundle's base name followed by _pt, because getBundle finds a locale
 * bundle by adding the locale suffix to the base name and loading that class. A different name
 * would make the lookup skip this table. getBundle creates the instance by reflection, which needs
 * this public class and its implicit public no-argument constructor.
 */
public class bpcclientcorePIIMessages_pt extends ListResourceBundle {

	/**
	 * Returns the contents of this ResourceBundle.
	 * 
	 * @return the contents
	 */
	public Object[][] getContents() {
		// ListResourceBundle calls this once per bundle instance, on the first key lookup, and
		// copies every pair into its own map. A null key or a null value in any pair makes that
		// copy throw NullPointerException. If a key appears twice, the later pair wins.
		return resources;
	}

	/**
	 * Each inner array is a {key, pattern} pair, with keys in alphabetical order; the same 36 keys
	 * appear in the same order in the pt_BR table. The patterns follow MessageFormat syntax: {n}
	 * takes the nth argument and a doubled apostrophe prints as one. For example, MissingParameter
	 * formatted with "name" gives CWWBU0035E: The parameter 'name' is required. Each key starts
	 * with the same CWWBU code in both bundles, so the code stays the same whichever language is
	 * chosen.
	 */
	private static final Object[][] resources = { { "clientcore.exception.Communication",
													"CWWBU0001E: A communication error occurred when the ''{0}'' function was called." }, 
												  { "clientcore.exception.ConnectionNotSet",
													"CWWBU0009E: The connection to the API is not set in the class ''{0}''." }, 
												  { "clientcore.exception.ContextNotSet",
													"CWWBU0004E: The class ''{0}'' does not contain a context." }, 
												  { "clientcore.exception.DataObjectCreationFailure",
													"CWWBU0022E:  The creation of a data object for URI ''{0}'' and type ''{1}'' failed." }, 
												  { "clientcore.exception.ElementCreationFailure",
													"CWWBU0023E:  The element ''{0}'' could not be created." }, 
												  { "clientcore.exception.GenericCommandBarMessage", "CWWBU0013E: {0}" }, 
												  { "clientcore.exception.GenericException", "CWWBU0014E: {0}" }, 
												  { "clientcore.exception.InvalidAttributeForQuery",
													"CWWBU0020W: The attribute name ''{0}'' is not valid for ''{1}''. Valid names are ''{2}''." }, 
												  { "clientcore.exception.InvalidAttributeTypeForQuery",
													"CWWBU0021W: The type ''{0}'' is not valid for attribute ''{1}'' of ''{2}''. The expected type is ''{3}''." }, 
												  { "clientcore.exception.InvalidContext",
													"CWWBU0008E: The context of class ''{0}'' does not match the type ''{1}'' expected by the class ''{2}''." },
												  { "clientcore.exception.InvalidDateInput",
													"CWWBU0025E: The value ''{0}'' could not be parsed as a date. Use the following format: ''{1}''." }, 
												  { "clientcore.exception.InvalidDateTimeInput",
													"CWWBU0026E: The value ''{0}'' could not be parsed as date and time. Use the following format: ''{1}''. " }, 
												  { "clientcore.exception.InvalidExpression",
													"CWWBU0029E: The {0} value does not comply with the {1} regular expression for the {2} type." },
												  { "clientcore.exception.InvalidNumberInput",
													"CWWBU0019E: The value ''{0}'' could not be parsed as a number. Use the following format: ''{1}''." }, 
												  { "clientcore.exception.InvalidNumberOfObjectsSelected",
													"CWWBU0007E: The command implementation expects at most ''{0}'' items but the actual number is ''{1}''." },
												  { "clientcore.exception.InvalidQName",
													"CWWBU0028E: The value ''{0}'' could not be parsed as QName. Use the following format: ''<namespace>#<localpart>''. " }, 
												  { "clientcore.exception.InvalidTimeInput",
													"CWWBU0027E: The value ''{0}'' could not be parsed as time. Use the following format: ''{1}''. " }, 
												  { "clientcore.exception.InvalidTypeForQuery",
													"CWWBU0006E: The type ''{0}'' is not supported by the query class ''{1}''." }, 
												  { "clientcore.exception.LockConflictDuringTerminate",
													"CWWBU0018E: A database access conflict occurred. Try again." }, 
												  { "clientcore.exception.MissingParameter", "CWWBU0035E: The parameter ''{0}'' is required." }, 
												  { "clientcore.exception.MissingParameters", "CWWBU0036E: The parameters ''{0}'' are required." }, 
												  { "clientcore.exception.NoFaultsExist", "CWWBU0015E: No fault templates exist. " }, 
												  { "clientcore.exception.NoObjectsSelected", "CWWBU0005E: An object was not selected." }, 
												  { "clientcore.exception.NoSVGData",
													"CWWBU0017E: The Business Flow Manager API did not return any Scalable Vector Graphics (SVG) data." }, 
												  { "clientcore.exception.NotAuthorized", "CWWBU0011E: Authorization is required for the requested action." }, 
												  { "clientcore.exception.NumberOutOfBounds",
													"CWWBU0033W: Value ''{0}'' cannot be represented as a value of type {1}. The value was rounded to ''{2}''.  " }, 
												  { "clientcore.exception.NumberOverflow",
													"CWWBU0034E: Only integer values between ''{0}'' and ''{1}'' are allowed." }, 
												  { "clientcore.exception.PropertyNotFoundInContext",
													"CWWBU0002E: The context object of the class ''{0}'' passed to the command ''{1}'' does not contain the property ''{2}''." }, 
												  { "clientcore.exception.PropertyNotSet",
													"CWWBU0010E: The property ''{0}'' in the object of the class ''{1}'' is not set." }, 
												  { "clientcore.exception.Query",
													"CWWBU0000E: An error occurred during the query operation. Reason: ''{0}''." }, 
												  { "clientcore.exception.QueryPropertiesNotUnique",
													"CWWBU0031W: The following query property names are not unique in the process instance: {0} " }, 
												  { "clientcore.exception.Service",
													"CWWBU0032E: The service request reports the following error: {0}" }, 
												  { "clientcore.exception.TooManyCustomPropertiesInQuery",
													"CWWBU0016E: More than 10 custom properties were selected for the query." }, 
												  { "clientcore.exception.TooManyQueryPropertiesInQuery",
													"CWWBU0024E: More than 10 query properties were selected for the query." }, 
												  { "clientcore.exception.WrongObjectKind",
													"CWWBU0030E: The kind ''{0}'' does not allow this action. The action is only available for the following kinds: ({1})." }, 
												  { "clientcore.exception.WrongTypeForCommand",
													"CWWBU0003E: The object the command ''{0}'' is to operate on is of the type ''{1}'' but the type ''{2}'' is expected." } }; 
}
