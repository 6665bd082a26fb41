/*
 * Builds a DB2 deployment script (.sql file) for a set of routines, keeping only SQL-language
 * routines for the CREATE part. genDB2ScriptForSQLRoutine first calls createRoutineScript. That
 * method fetches each routine's source through the cached hasSource check and rewrites the
 * statement header so the schema and name follow the qualify/delimit flags. Only if that produced
 * text does it open the file and write a header, an optional commented connect plus SET CURRENT
 * SCHEMA/PATH, optional DROP statements, the CREATE text and a commented disconnect. Native SQL
 * procedures instead get CREATE plus ALTER ... VERSION statements, and repeats are detected
 * through generateKey. The header rewrite shares tokenizer state (st, currentToken, storeString)
 * across handleQualifyAndDelimiter, handleWord and handleComments, so those calls must run in that
 * order on one source at a time.
 */
package com.ibm.datatools.db2.routines.export.scriptgen;

import com.ibm.datatools.common.util.ConnectionProfileUtility;
import com.ibm.datatools.common.util.DB2Version;
import com.ibm.datatools.common.util.SQLIdentifier;
import com.ibm.datatools.db2.routines.export.ExportPlugin;
import com.ibm.datatools.db2.routines.export.ExportPluginMessages;
import com.ibm.datatools.db2.routines.export.util.ExportServicesHandler;
import com.ibm.datatools.project.dev.util.ProjectHelper;
import com.ibm.datatools.routines.core.model.ModelUtil;
import com.ibm.datatools.routines.core.util.Utility;
import com.ibm.datatools.routines.visitors.zseries.RoutineSourceEditUtilZSeries;
import com.ibm.db.models.db2.DB2Procedure;
import com.ibm.db.models.db2.DB2Routine;
import com.ibm.db.models.db2.DB2UserDefinedFunction;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Level;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.datatools.modelbase.sql.routines.Source;
import org.eclipse.datatools.modelbase.sql.routines.UserDefinedFunction;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;
import org.eclipse.osgi.util.NLS;

public class DB2ScriptGen {
	
	/**
	 * Return codes of createPrintWriter; ERROR makes genDB2ScriptForSQLRoutine stop before writing
	 * anything.
	 */
	private static final int OK = 0;
	private static final int ERROR = -1;
	
	private OperationCommand outItem;

	/**
	 * Appended after every statement as its terminator; lines that print only the first character
	 * use it as a bare terminator line, while the native SQL generators append a literal "@"
	 * instead of reading this field.
	 */
	private String separatorCharacters = "@";
	/**
	 * Opened by createPrintWriter and closed at the end of genDB2ScriptForSQLRoutine; it stays
	 * null until a file is opened.
	 */
	private PrintWriter out = null;
	private String targetFilename;

	protected String targetName;
	protected String targetDir;
	protected boolean isScript = false;
	protected boolean isZip = false;
	protected boolean doDrop = false;

	/**
	 * Header text matched so far on the current source line, flushed to the output together with
	 * the rest of that line.
	 */
	private String storeString = "";
	private boolean isFullyQualify = false;
	private boolean isDelimited = true;
	/**
	 * Line tokenizer over the routine source being rewritten; currentToken holds the
	 * still-unconsumed, trimmed remainder of the current line.
	 */
	private StringTokenizer st;
	private String currentToken;

	/**
	 * Set by createRoutineScript and read right after it, so it reflects only the most recent
	 * createRoutineScript call.
	 */
	private boolean routinesExported = false;
	
	/**
	 * Maps each Routine to a Boolean so source is fetched at most once per routine, even though
	 * both the CREATE pass and the DROP pass ask for it.
	 */
	private Hashtable hasSource;
	private ExportServicesHandler handler;
	

	/**
	 * Kinds of header word passed to handleWord; each kind decides whether the word is quoted,
	 * dropped or inserted when missing.
	 */
	private final int TYPE_NORMAL = 1;
	private final int TYPE_SCHEMA = 2;
	private final int TYPE_DOT = 3;
	private final int TYPE_PROCEDURE = 4;
	private final int TYPE_FUNCTION = 5;

	public DB2ScriptGen () {
	}

	/**
	 * Writes tempFolder + targetName + ".sql" and adds its path to generatedFiles; targetDir and
	 * isZip are only stored, and nothing is written when no SQL routine yields text.
	 */
	public void genDB2ScriptForSQLRoutine (Collection routines, String targetName, String targetDir,
			boolean doDrop, boolean isScriptFolder, boolean isZip, ArrayList generatedFiles,
			String tempFolder) {
		
		if (ExportPlugin.getTraceManager().isTraceable("actions", Level.FINER))
        {
			ExportPlugin.getTraceManager().entering(getClass().getName(), "genDB2ScriptForSQLRoutine()");
        }
        

		this.targetName = targetName;
		this.targetDir = targetDir;
		this.isScript = isScriptFolder;
		this.isZip = isZip;
		this.doDrop = doDrop;
		hasSource = new Hashtable();
		handler = new ExportServicesHandler();

		// The CREATE text is built first, fully qualified and undelimited, with status shown in
		// the results view, because its outcome decides whether a file is created at all.
		Object[] obj = routines.toArray();
		String createScript = createRoutineScript(obj, true, false, true);
		if (routinesExported) {
			// create the output file
			if (createPrintWriter(tempFolder + targetName, "sql") == ERROR) 
				return;
	
			if(routines.size() >0) {
				// The first routine's project and connection profile supply the header, connect
				// line, schema and path for the whole file.
				DB2Routine routine = (DB2Routine) obj[0]; 
				out.println(generateComment(routine));

				generateNativeSQLComment(ExportPluginMessages.NATIVE_SQL_DEPLOY_COMMENT);
		
				// For a non-folder script, a commented connect line is written; when the profile
				// has no user id, the OS user name from the user.name property is used instead.
				if (!isScriptFolder ) {
					IProject project = ProjectHelper.getProject(routine);
					IConnectionProfile profile = ProjectHelper.getConnectionProfile(project);
					DatabaseDefinition dbDef = ConnectionProfileUtility.getDatabaseDefinition(profile);
					String userid = ConnectionProfileUtility.getUID(profile);
					if (userid == null || userid.trim().length() == 0){
						userid = System.getProperty("user.name"); //$NON-NLS-1$
					}
					out.println("-- connect to "+ getAliasOrDBFromConnectionInfo(profile) + " user " + userid + " using password");
					out.println(separatorCharacters.charAt(0));
					if (project !=null) {
						String currentSchema = ProjectHelper.getCurrentSchema(project);
						if (currentSchema !=null && currentSchema.trim().length() > 0) {
							// The schema is converted to catalog form because it is written as a
							// quoted string literal rather than as an identifier.
							currentSchema =
								SQLIdentifier.toCatalogFormat(currentSchema, dbDef);
							out.println( "SET CURRENT SCHEMA" + " " + "'" + currentSchema.trim() +"'" );
						    out.println(separatorCharacters.charAt(0));
						}
						String currentPath = ProjectHelper.getCurrentPath(project);
						if ( currentPath !=null && currentPath.trim().length() > 0) {
							out.println( "SET CURRENT PATH" + " " + currentPath.trim() );
							out.println(separatorCharacters.charAt(0));
						}
					}
				}
			}
			// DROP statements precede the CREATE text and are built with generateDDLAction false,
			// so routines of any language get a DROP unless createDropDDL returns an empty string.
			if (doDrop) {
				String dropScript = createDropScriptDDL(obj, true, false, false);
				if (dropScript != null) {
					out.println( createDropScriptDDL(obj, true, false, false));
				}
			}
			out.println(createScript);
			if (!isScriptFolder )
				out.println(getDisconnectDDL());

            if (!isScriptFolder )
			    out.println ("-- " + separatorCharacters.charAt(0));            
			out.close();
			generatedFiles.add(targetFilename);
			ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(targetFilename.toString()));
		}
		if (ExportPlugin.getTraceManager().isTraceable("actions", Level.FINER))
        {
            ExportPlugin.getTraceManager().exiting(getClass() .getName(), "genDB2ScriptForSQLRoutine()"); //$NON-NLS-1$ 
        }
		
		
	}
	
	/**
	 * Opens a buffered writer on name + "." + extension, replacing any existing file. On
	 * IOException it reports the file creation error in a new results view entry and returns
	 * ERROR; targetFilename is only set on success.
	 */
	private int createPrintWriter(String fullyQualifiedFileName, String fileExtension) {
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(fullyQualifiedFileName+"."+fileExtension)));
			targetFilename = fullyQualifiedFileName+"."+fileExtension;
			return OK;
		}
		catch (IOException e) {
			if (out!=null)
				out.close();

			outItem = new OperationCommand(13, "DDL", "123", null, null);
			ResultsViewAPI.getInstance().createNewInstance(outItem, null);
			ResultsViewAPI.getInstance().appendStatusMessage(outItem, ExportPluginMessages.EXPORT_MSG_FILE_CREATION_ERROR);

			return ERROR;
		}
	}

	/**
	 * Returns "" when the routine has no source, or when it is a native SQL procedure on DB2 for
	 * z/OS, so that no DROP is emitted for it. Otherwise, with doDelimited true, schema S and name
	 * P, the result is DROP PROCEDURE "S"."P" (signature), assuming toSQLFormat leaves the names
	 * unchanged.
	 */
	protected String createDropDDL( Routine aRoutine, boolean doFullyQualifiedName, boolean doDelimited ) {
		StringBuffer ddl = new StringBuffer();
        IConnectionProfile profile = ProjectHelper.getConnectionProfile(ProjectHelper.getProject(aRoutine));
        DB2Version db2Version= DB2Version.getSharedInstance(profile);
        DatabaseDefinition dbDef = ConnectionProfileUtility.getDatabaseDefinition(profile);

		// check if we have source
		if (hasSource( aRoutine, null, false)) {

            if ((db2Version.isDB390()) && (Utility.isNativeSQLSP(aRoutine, profile)))
			{
			   return "";
			}
			ddl.append("DROP ");			//$NON-NLS-1$

			if( aRoutine instanceof UserDefinedFunction ) {
				ddl.append("FUNCTION ");	//$NON-NLS-1$
			}
			else {
				ddl.append("PROCEDURE "); 	//$NON-NLS-1$
			}

			if(doFullyQualifiedName && aRoutine instanceof DB2Routine) {
				
				// The schema prefix is added only for an explicit, non-null schema; an implicit
				// schema leaves the name unqualified.
				if(!((DB2Routine)aRoutine).isImplicitSchema()&&
						( aRoutine.getSchema()!= null))
				{
					// Quotes are added only when the name is not already wrapped in double quotes,
					// which avoids doubled quoting.
					if( ( doDelimited && !isDelimited(aRoutine.getSchema().getName())) ) {
						ddl.append("\"");
						ddl.append(SQLIdentifier.toSQLFormat(aRoutine.getSchema().getName(),dbDef));
						ddl.append("\"");
			        }
					else {
						ddl.append(SQLIdentifier.toSQLFormat(aRoutine.getSchema().getName(),dbDef));
			        }
					ddl.append(".");
			    }
			}

			if( doDelimited && !isDelimited(aRoutine.getName()) ) {
				ddl.append("\"");
				ddl.append(SQLIdentifier.toSQLFormat(aRoutine.getName(),dbDef));
				ddl.append("\"");
	        }
			else {
				ddl.append(SQLIdentifier.toSQLFormat(aRoutine.getName(),dbDef));

	        }
			if (!((db2Version.isDB390()) && (Utility.isNativeSQLSP(aRoutine, profile))))
		    {
			 ddl.append(" (");			//$NON-NLS-1$ 
			ddl.append(ModelUtil.getParameterSignature(aRoutine,false,false));
			ddl.append(")");			//$NON-NLS-1$
		    }		
			
			
		}
		return ddl.toString();
	}
	
	/**
	 * Kept as an SQL comment, matching the commented connect line written at the top of the
	 * script.
	 */
	protected String getDisconnectDDL() {
		String ddlString = "-- CONNECT RESET";  //$NON-NLS-1$
		
		return ddlString;
	}
	
	/**
	 * Each non-empty DROP becomes a line separator, the statement, another line separator and the
	 * terminator. With generateDDLAction true, only SQL-language routines are considered; null
	 * entries are skipped.
	 */
	private String createDropScriptDDL (Object[] routines, boolean doFullyQualifiedName, boolean doDelimited, boolean generateDDLAction) {
		StringBuffer ddlString = new StringBuffer();
		
		for (int i = 0; i < routines.length; i++) {
			if (routines[i] != null) {
				Routine routine = (Routine)routines[i];

				if (generateDDLAction) {
					// only deal with sql routines
					if (routine.getLanguage().equalsIgnoreCase("SQL")) {
						// check if we have source
						String statement = createDropDDL(routine, doFullyQualifiedName, doDelimited);
						if (!statement.trim().equals("")) {
							ddlString.append(getLineSeparator());
							ddlString.append(statement);
							ddlString.append(getLineSeparator());
							ddlString.append(separatorCharacters);
						}
					}
				}
				else {
					String statement = createDropDDL(routine, doFullyQualifiedName, doDelimited);
					if (!statement.trim().equals("")) {
						ddlString.append(getLineSeparator());
						ddlString.append(createDropDDL(routine, doFullyQualifiedName, doDelimited));
						ddlString.append(getLineSeparator());
						ddlString.append(separatorCharacters);
					}
				}
			}
		}
		return ddlString.toString();
	}

	/**
	 * Returns the concatenated CREATE/ALTER text for the SQL-language routines and sets
	 * routinesExported. When showOutputViewMsgs is true, each routine gets its own results view
	 * entry, marked succeeded or failed according to whether source was obtained.
	 */
	protected String createRoutineScript(Object[] routines, boolean doFullyQualifiedName, boolean doDelimited, 
			boolean showOutputViewMsgs) {
		
		if (ExportPlugin.getTraceManager().isTraceable("actions", Level.FINER))
        {
			ExportPlugin.getTraceManager().entering(getClass().getName(), "createRoutineScript()");
        }
		
		// Keys of native SQL procedures already emitted. The first routine with a key gets CREATE
		// plus ALTER; a later routine with the same schema, name and signature gets only the ALTER
		// from generateAlter.
		HashSet hs = new HashSet();
		String hsKey = null;
		outItem=null;
		StringBuffer ddl = new StringBuffer();
		for (int i = 0; i < routines.length; i++) {
			if (routines[i] != null) {
				Routine routine = (Routine)routines[i];
				
				if (ExportPlugin.getTraceManager().isTraceable("actions", Level.FINEST)) {
					ExportPlugin.getTraceManager().logp(Level.FINEST, getClass().getName(), "createRoutineScript()", "\nCreating script for ...routine = {0}", routine); //$NON-NLS-1$
				}

				// only deal with sql routines
				if (routine.getLanguage().equalsIgnoreCase("SQL")) { //$NON-NLS-1$
				    IConnectionProfile profile = ProjectHelper.getConnectionProfile(ProjectHelper.getProject(routine));
				    DB2Version.getSharedInstance(profile);
					if (showOutputViewMsgs) {

						String identifier = ModelUtil.getTitleBarUniqueIdentifier(routine, profile) + "(" + ModelUtil.getParameterSignature(routine, true, true) + ")";
						outItem = new OperationCommand(7, NLS.bind(ExportPluginMessages.EXPORT_OPERATION, new Object[] { identifier }), routine.getName(),profile.getName(), ConnectionProfileUtility.getDatabaseName(profile));
						ResultsViewAPI.getInstance().createNewInstance(outItem, null);
						
						ResultsViewAPI.getInstance().appendStatusMessage(outItem, 
	                						OperationCommand.getStatusString(1));
					}

					// check if we have source
					if (hasSource( routine, outItem, showOutputViewMsgs)) {
						Source source = routine.getSource();

						String sourceCode = null;

						// On the native SQL path, sourceCode stays null, so the generic append
						// below is skipped and the text comes only from generateCreateAndAlter or
						// generateAlter.
						if ((Utility.isNativeSQLSP(routine, profile)))
						{	
							String tempDDL = "";
							if (sourceCode==null) 
							{
								hsKey = generateKey(routine);

								if (hsKey != null) 
								{
									if (hs.isEmpty()) 
									{
										hs.add(hsKey);
										tempDDL =generateCreateAndAlter(routine);	
									}
									else 
									{
										if (hs.contains(hsKey))
										{	
											tempDDL =generateAlter((DB2Routine) routine);
										}
										else 
										{
											tempDDL =generateCreateAndAlter(routine);
											hs.add(hsKey);

										}
									}
									ddl.append(tempDDL);
								}
							}
						}
						else
						{
							sourceCode = source.getBody();
						}
						// These flags take effect for the handleQualifyAndDelimiter call that
						// follows and for later routines; the native path above reads whatever
						// values were set earlier.
						setFullyQualify(doFullyQualifiedName);
						setDelimiter(doDelimited);
						if (sourceCode != null) {
							ddl.append(getLineSeparator());
							ddl.append(getLineSeparator());
							handleQualifyAndDelimiter(sourceCode, routine, ddl, false);
							ddl.append(getLineSeparator());
							ddl.append(separatorCharacters);
						}
						if (showOutputViewMsgs) {
							ResultsViewAPI.getInstance().updateStatus(outItem, OperationCommand.STATUS_SUCCEEDED);
                			ResultsViewAPI.getInstance().appendStatusMessage(outItem, 
                					NLS.bind(ExportPluginMessages.EXPORT_SUCCESS, new Object[] { routine.getName()}));
						}
					}
					else {
						if (showOutputViewMsgs) {
							ResultsViewAPI.getInstance().updateStatus(outItem, OperationCommand.STATUS_FAILED); 
                			ResultsViewAPI.getInstance().appendStatusMessage(outItem,
							   NLS.bind(ExportPluginMessages.EXPORT_FAILURE, new Object[] { routine.getName()}));
						}						
					}
				}
			}
		}
		// Whitespace-only output counts as nothing exported, which stops the caller from creating
		// the file.
		if (ddl.toString().trim().equals("")) { //$NON-NLS-1$
			routinesExported = false;
		}
		else {
			routinesExported = true;
		}
		
		if (ExportPlugin.getTraceManager().isTraceable("actions", Level.FINER))
        {
			ExportPlugin.getTraceManager().exiting(getClass().getName(), "createRoutineScript()");
        }
		
		return ddl.toString();
	}
	
	/**
	 * Builds schema.name + signature, or name + signature when the schema is implicit or null,
	 * with each identifier passed through toSQLFormat and the signature appended as returned. An
	 * empty signature leaves just the (qualified) name.
	 */
	private String generateKey(Routine routine)
	{
		String parmSignature   = null;
		StringBuffer genKey    = new StringBuffer(100); // Create a buffer for creation of the "unique" name.
		IConnectionProfile profile = ProjectHelper.getConnectionProfile(ProjectHelper.getProject(routine));
		DatabaseDefinition dbDef = ConnectionProfileUtility.getDatabaseDefinition(profile);
		parmSignature = ModelUtil.getParameterSignature(routine, true, true);
		if (parmSignature == null || parmSignature.length() == 0 ) {
			if ((routine instanceof DB2Routine && ((DB2Routine)routine).isImplicitSchema()) || routine.getSchema()== null)
			{ 
				genKey.append(SQLIdentifier.toSQLFormat(routine.getName(),dbDef));
				return genKey.toString();
			}
			else
			{	
				genKey.append(SQLIdentifier.toSQLFormat(routine.getSchema().getName(),dbDef)).append('.'); //$NON-NLS-1$
				genKey.append(SQLIdentifier.toSQLFormat(routine.getName(),dbDef));
				return genKey.toString();
			}
		}
		else
		{
			if ((routine instanceof DB2Routine && ((DB2Routine)routine).isImplicitSchema()) || routine.getSchema()== null)

			{

				genKey.append(SQLIdentifier.toSQLFormat(routine.getName(),dbDef));

				genKey.append(parmSignature);

				return genKey.toString();
			}
			else
			{	
				genKey.append(SQLIdentifier.toSQLFormat(routine.getSchema().getName(),dbDef)).append('.');

				genKey.append(SQLIdentifier.toSQLFormat(routine.getName(),dbDef));

				genKey.append(parmSignature);

				return genKey.toString();
			}
		}
	}

	/**
	 * Emits two statements: the stored body rewritten with a CREATE header, then the text from
	 * RoutineSourceEditUtilZSeries.convertToReplaceVersion rewritten with an ALTER header
	 * (forCreate false). Each is terminated by "@".
	 */
	private String generateCreateAndAlter(Routine rtn) 
	{
		StringBuffer tempddl = new StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		
		Source source = rtn.getSource();
		String sourceCode = source.getBody();
			
		sb1.append(getLineSeparator()); 
		sb1.append(getLineSeparator());
		handleQualifyAndDelimiter(sourceCode, rtn, sb1, true);
		sb1.append("@");
		tempddl.append(sb1.toString());
			
		sb2.append(getLineSeparator());
		sourceCode = RoutineSourceEditUtilZSeries.convertToReplaceVersion((DB2Routine) rtn);
		sb2.append(getLineSeparator()); 
		handleQualifyAndDelimiter(sourceCode, rtn, sb2, false);
		sb2.append("@");

		tempddl.append(sb2.toString());
		return tempddl.toString();
	}
	
	/**
	 * With doDrop, uses convertToReplaceVersion; otherwise it uses convertToAddVersion. In both
	 * cases the header is matched as ALTER on z/OS native procedures, and the body is discarded in
	 * favour of the converted text.
	 */
	private String generateAlter(DB2Routine rtn)
	{
		StringBuffer tempddl = new StringBuffer();
		Source source = rtn.getSource();
		String sourceCode = source.getBody();

		if (doDrop) 
		{
			tempddl.append(getLineSeparator()); 
			sourceCode = RoutineSourceEditUtilZSeries.convertToReplaceVersion(rtn);
			tempddl.append(getLineSeparator());
			handleQualifyAndDelimiter(sourceCode, rtn, tempddl, false);
			tempddl.append("@");
		}
		else
		{
			tempddl.append(getLineSeparator());
			sourceCode = RoutineSourceEditUtilZSeries.convertToAddVersion(rtn);
			tempddl.append(getLineSeparator());
			handleQualifyAndDelimiter(sourceCode, rtn, tempddl, false);
			tempddl.append("@");
		}
		return tempddl.toString();
		
	}
	
	public void setFullyQualify (boolean val) {
		isFullyQualify = val;
	}
	
	public void setDelimiter (boolean val) {
		isDelimited = val;
	}
	/**
	 * If currentToken starts with wd (case-insensitive prefix match), the word is consumed and
	 * added to storeString, quoted or dropped by type. Schema and dot words are dropped when
	 * isFullyQualify is false, so an existing qualifier is stripped. A missing schema or dot is
	 * inserted when isFullyQualify is true. A missing NORMAL, PROCEDURE or FUNCTION word throws,
	 * which aborts the header rewrite.
	 */
	private void handleWord (String wd, int type, StringBuffer ddl) throws Exception {
		if (currentToken.toUpperCase().startsWith(wd.toUpperCase())) {
			if (type==TYPE_NORMAL) {
				storeString += wd + " ";
			}
			else if (type==TYPE_SCHEMA) {
				if (isFullyQualify) {
					if (isDelimited) {
						if(!isDelimited(wd))
							storeString += "\"" + wd + "\"";
						else
							storeString += wd;  //already delimited
					}
					else 
						storeString += wd;
				}
			}
			else if (type==TYPE_DOT) {
				if (isFullyQualify)
					storeString += wd;
			}
			else if (type==TYPE_PROCEDURE) {
				if (isDelimited) {
					if (!isDelimited(wd))
						storeString += "\"" + wd + "\" ";
					else
						storeString += wd + " ";    //// already delimited
				}
				else
					storeString += wd + " ";
			}
			else if (type==TYPE_FUNCTION) {
				if (isDelimited) {
					if (!isDelimited(wd))
						storeString += "\"" + wd + "\" ";
					else 
						storeString += wd + " ";    //// already delimited
				}
				else
					storeString += wd + " ";
			}
			// Removes the matched word and the following spaces, so the next handleWord call
			// compares against the next header word.
			currentToken = (currentToken.substring(wd.length())).trim();
		}
		else if (type==TYPE_SCHEMA){	// not start with schema or spName
			// Example: for the line "CREATE PROCEDURE P (IN X INT)" with schema S, fully qualified
			// and undelimited, the absent S is inserted here and the absent dot below. The line
			// then becomes "CREATE PROCEDURE S.P (IN X INT)".
			if (isFullyQualify) {
				if (isDelimited) {
					storeString += "\"" + wd + "\"";
				}
				else {
					storeString += wd;
				}
			}
		}
		else if (type==TYPE_DOT) {
			if (isFullyQualify)
				storeString += ".";
		}
		else {
			throw new Exception();
		}
		// The header may span lines: once the line is exhausted, reaches a comment, reaches "("
		// after the name or reaches a VERSION clause, the accumulated text is flushed with the
		// rest of the line. Matching then moves to the next line after skipping comment lines.
		if (currentToken.startsWith("--") || currentToken.equals("") || (type==TYPE_PROCEDURE && currentToken.startsWith("(")) || (type==TYPE_FUNCTION && currentToken.startsWith("(")) || (type==TYPE_PROCEDURE && currentToken.startsWith("ADD VERSION")) || (type==TYPE_PROCEDURE && currentToken.startsWith("REPLACE VERSION"))) {   
			ddl.append(storeString + currentToken + getLineSeparator());
			storeString = "";
			if (st.hasMoreTokens())
				currentToken = st.nextToken().trim();
			else
				currentToken = "";
			handleComments(ddl);
		}
	}
	/**
	 * True only when the trimmed word both starts and ends with a double quote.
	 */
	private boolean isDelimited(String word) {
		boolean result = false;
		if (word.trim().startsWith("\"") && word.trim().endsWith("\"")) {
			result = true;
		}
		return result;
	}
	/**
	 * Copies whole-line "--" comments unchanged until a non-comment line is reached; at end of
	 * input, currentToken becomes "" so the loop stops.
	 */
	private void handleComments(StringBuffer ddl) {
		while (currentToken.startsWith("--")) {
			ddl.append(currentToken + getLineSeparator());
			if (st.hasMoreTokens())
				currentToken = st.nextToken().trim();
			else
				currentToken = "";
		}
	}
	
	/**
	 * Splits the trimmed source into lines, copies leading comment lines, rewrites the
	 * CREATE/ALTER header, then appends the remaining lines. If the header does not match, the
	 * error is logged and the method returns, leaving only the text flushed so far in ddl.
	 */
	private void handleQualifyAndDelimiter(String sourceCode, Routine routine, StringBuffer ddl, boolean forCreate) {
		// construct the schema name and procedure name
		String schemaName = null;
		IConnectionProfile profile = ProjectHelper.getConnectionProfile(ProjectHelper.getProject(routine));
		DB2Version db2Version= DB2Version.getSharedInstance(profile);
		DatabaseDefinition dbDef = ConnectionProfileUtility.getDatabaseDefinition(profile);
		
		if(routine instanceof DB2Routine && 
		  (!((DB2Routine)routine).isImplicitSchema())&&
		  routine.getSchema()!= null)
				  schemaName = routine.getSchema().getName();
		String spName = routine.getName();

		storeString = "";
		// StringTokenizer returns no empty tokens, so blank lines in the source are dropped from
		// the output.
		st = new StringTokenizer(sourceCode.trim(), "\n\r", false);
		if (!st.hasMoreTokens())
			return;
		currentToken = st.nextToken().trim();

		handleComments(ddl);

		try {
			// ALTER is expected only for z/OS native SQL procedures when forCreate is false; every
			// other case expects CREATE.
			if ((db2Version.isDB390()) && (Utility.isNativeSQLSP(routine, profile)))
			{
				if (forCreate)	
					handleWord("CREATE", TYPE_NORMAL, ddl); 
				else 
					handleWord("ALTER", TYPE_NORMAL, ddl); 
			}
			else
				handleWord("CREATE", TYPE_NORMAL, ddl); 
			
			if ( routine instanceof DB2Procedure ) 
				handleWord("PROCEDURE", TYPE_NORMAL, ddl);
			else if (routine	instanceof DB2UserDefinedFunction      )
				handleWord("FUNCTION" , TYPE_NORMAL, ddl);
			

			// The schema and dot steps run only for an explicit, non-null schema, so routines with
			// an implicit schema keep whatever qualifier the source has.
			if (( schemaName == null) == false) {
				String spSchemaNameSQL = SQLIdentifier.toSQLFormat(schemaName,dbDef);
				handleWord(spSchemaNameSQL, TYPE_SCHEMA, ddl);
				handleWord(".", TYPE_DOT, ddl);
			}
			String spNameSQL = SQLIdentifier.toSQLFormat(spName,dbDef);
			// The routine name is matched as TYPE_PROCEDURE for both procedures and functions.
			handleWord(spNameSQL, TYPE_PROCEDURE, ddl);
		}
		catch (Exception e) {
			ExportPlugin.getPlugin().writeLog(IStatus.ERROR, 0, e.getMessage(), e);
		return;
		}
		
		// Flushes any header text left on the current line. If handleWord already flushed, this
		// writes the next line in its trimmed form.
		ddl.append(storeString + currentToken+getLineSeparator());
		storeString = "";

		// Lines after the header are appended untrimmed, each followed by the platform line
		// separator.
		while (st.hasMoreTokens()) {
			currentToken = st.nextToken();
			ddl.append(currentToken + getLineSeparator());		
		}
	}
	



	/**
	 * Builds one comment line holding the current time and the product display string of the
	 * routine's database definition.
	 */
	private String generateComment(DB2Routine routine) {
			Date currentTime = new Date();
			IConnectionProfile profile = ProjectHelper.getConnectionProfile(ProjectHelper.getProject(routine));
			DatabaseDefinition dbDef = ConnectionProfileUtility.getDatabaseDefinition(profile);

			return "-- Generated on " + currentTime + " for " + dbDef.getProductDisplayString()
			+ getLineSeparator();
	}
	
	/**
	 * Every "--" in the message starts a new output comment line; a message that starts with "--"
	 * therefore yields a bare "--" first line.
	 */
	private void generateNativeSQLComment(String comment) {
		String[] comLines = comment.split("--");
		for (int i = 0; i<comLines.length;i++){
		 out.println("--"+comLines[i]);
		}
		out.println(getLineSeparator());
	}

	/**
	 * Uses the platform line separator, so the script's line endings follow the machine that
	 * generates it.
	 */
	private String getLineSeparator() {
		return System.getProperties().getProperty("line.separator");
	}
	
	/**
	 * The cache and handler are created lazily in case this runs before genDB2ScriptForSQLRoutine.
	 * Routines that need no fetch count as having source; otherwise
	 * ExportServicesHandler.getSource decides. A failure is cached too, so it is not retried until
	 * the map is recreated.
	 */
	private boolean hasSource( Routine routine, OperationCommand outItem, boolean showOutputViewMsgs) {
		boolean bHasSource = false;

		if (hasSource==null) {
			hasSource = new Hashtable();
		}
		if (handler == null){
			handler = new ExportServicesHandler();
		}
		
		if (hasSource.containsKey(routine)) {
			bHasSource = ((Boolean) hasSource.get(routine)).booleanValue();
		}
		else {
			if(Utility.needToGetSource(routine)) {
				if (showOutputViewMsgs) {
					ResultsViewAPI.getInstance().updateStatus(outItem, OperationCommand.STATUS_RUNNING);
				}
				bHasSource = handler.getSource(routine, outItem, showOutputViewMsgs);
			}
			else {
				bHasSource = true;
			}
			hasSource.put (routine, new Boolean(bHasSource));
		}
		return bHasSource;
	}
	public String getAliasOrDBFromConnectionInfo( ConnectionInfo conInfo )
	{
		return getAliasOrDBFromConnectionInfo( conInfo.getConnectionProfile() );
	}
	
	
	/**
	 * Defaults to the profile's database name. For the COM.ibm.db2.jdbc.app.DB2Driver driver, or
	 * for com.ibm.db2.jcc.DB2Driver when the URL has no "/", it takes the text after the last
	 * colon, so "jdbc:db2:SAMPLE" gives "SAMPLE".
	 */
	public String getAliasOrDBFromConnectionInfo( IConnectionProfile profile )
	{
	  String url = ConnectionProfileUtility.getURL(profile);
	  String jdbcDriverClass = ConnectionProfileUtility.getDriverClass(profile);
	  String result = ConnectionProfileUtility.getDatabaseName(profile);
	  if (url != null && url.length() > 0 && jdbcDriverClass != null)
	  {
	    if (jdbcDriverClass.equals("COM.ibm.db2.jdbc.app.DB2Driver"))
	    {
	      int index = url.lastIndexOf(":");
	      result = url.substring( index + 1 );
	    }
	    else if (jdbcDriverClass.equals("com.ibm.db2.jcc.DB2Driver") && url.indexOf("/") == -1)
	    {
	      int index = url.lastIndexOf(":");
	      result = url.substring( index + 1 );
	    }
	  }
	  return result;
	}


}
