package com.ibm.bpe.api;

import com.ibm.task.api.TKTID;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A description of a process template.
 * This class represents administrative properties of
 * process templates in an internationalizable form.
 * For details have a look at ManageProcessTemplate.
 *
 * @see ManageProcessTemplate
 */
public interface ProcessTemplateData extends Serializable
{
  /** Copyright string */
  public final static String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2001, 2009.\n\n";

  /** Started template state */
  public static final int STATE_STARTED   = 1;

  /** Stopped template state */
  public static final int STATE_STOPPED   = 2;

  /** Schema Version 6.0 */
  public static final int SCHEMA_6_0      = 600;

  /** Schema Version 5.1 */
  public static final int SCHEMA_5_1      = 3;

  /** Schema Version 5.1.1 */
  public static final int SCHEMA_5_1_1    = 4;

  /** Schema Version 6.0.2 */
  public static final int SCHEMA_6_0_2    = 602;

  /** Schema Version 7.0 */
  public static final int SCHEMA_7_0      = 700;

  /** Schema Version 6.1 */
  public static final int SCHEMA_6_1      = 610;

  /** Schema Version 6.1.2 */
  public static final int SCHEMA_6_1_2    = 612;

  /** Schema Version 6.2 */
  public static final int SCHEMA_6_2      = 620;

  /** Long-running execution */
  public static final int EXECUTION_MODE_LONG_RUNNING = 2;

  /** Microflow execution */
  public static final int EXECUTION_MODE_MICROFLOW = 1;

  /** Process can be the source of message correlations to other processes */
  public static final int AUTONOMY_PEER = 1;

  /** Process cannot be the source of message correlations to other processes */
  public static final int AUTONOMY_CHILD = 2;

  /** Autonomy not applicable */
  public static final int AUTONOMY_NOT_APPLICABLE = 3;

  /** Automatic deletion of process instances created from this template */
  public static final int AUTO_DELETE_YES = 1;

  /** Automatic deletion of process instances created from this template
   * on successful completion
   */
  public static final int AUTO_DELETE_ON_SUCCESSFUL_COMPLETION = 2;

  /** No automatic deletion of process instances created from this template */
  public static final int AUTO_DELETE_NO = 0;

  /** used for BlockTemplates */
  public static final int KIND_BLOCK        = 1;

  /** used for ProcessTemplates or SystemProcessTemplates */
  public static final int KIND_PROCESS      = 2;

  public PTID getID();
  /**
   * A boolean cannot tell AUTO_DELETE_YES from AUTO_DELETE_ON_SUCCESSFUL_COMPLETION. Use
   * getAutoDeletionMode where that difference matters.
   */
  public boolean getAutoDelete();
  public int[] getAvailableActions();
  public Calendar getCreationTime();
  public String getDescription();
  public String getDocumentation();
  /**
   * Compare with STATE_STARTED (1) and STATE_STOPPED (2); a value of 0 matches neither.
   */
  public int getState();
  /**
   * Compare with the SCHEMA_ constants. Their values grow with the version even though they are
   * not declared in that order: SCHEMA_5_1 (3) < SCHEMA_5_1_1 (4) < SCHEMA_6_0 (600) <
   * SCHEMA_6_0_2 (602) < SCHEMA_6_1 (610) < SCHEMA_6_1_2 (612) < SCHEMA_6_2 (620) < SCHEMA_7_0
   * (700). A numeric "at least" test therefore works.
   */
  public int getSchemaVersion();
  public Calendar getLastModificationTime();
  public String getName();
  public String getApplicationName();
  public String getDisplayName();
  /*
   * Gets the earliest date when runtime services like auditing
   * and task management may refer to the given process template and
   * to any of it's instances as a consequence of it's business relevance.
   *
   * @return earliest date when runtime services like auditing and
   *         task management may refer to the corresponding process instance
   */
  public Calendar getValidFromTime();
  /**
   * A String, separate from the numeric getSchemaVersion; the two are not interchangeable.
   */
  public String getVersion();
  /**
   * Getter for the execution mode
   *
   * @return execution mode
   */
  public int getExecutionMode();
  /**
   * Compare with AUTONOMY_PEER (1), AUTONOMY_CHILD (2) or AUTONOMY_NOT_APPLICABLE (3).
   */
  public int getAutonomy();

  /**
   * Determines if this process template has a
   * compensation handler attached that must be
   * executed when instances of this process template
   * are compensated.
   *
   * @return is compensation defined boolean
   */
  public boolean isCompensationDefined();

  /**
   * This method returns the qualified name of the message expected to start
   * an instance of this process.
   *
   * @return input message type name
   */
  public String getInputMessageTypeName();

  /**
   * This method returns the type system name of the input message.
   *
   * @return input message type type system name
   */
  public String getInputMessageTypeTypeSystemName();

  /**
   * This method returns the qualified name of the message returned
   * on normal termination of instances of this process.
   *
   * @return output message type name
   */
  public String getOutputMessageTypeName();

  /**
   * This method returns the type system name of the output message.
   *
   * @return output message type type system name
   */
  public String getOutputMessageTypeTypeSystemName();

  /**
   * This method returns the process administrators allowed
   * to administrate the process template in a
   * staff aware manner.
   *
   * @return list of process administrators
   * @throws WorkItemManagerException thrown if staff services are not available
   * @throws InvalidLengthException thrown if one of the user exceeds maximum length.
   *         Details can be found in the accompanying message for the
   *         INVALID_LENGTH_EXCEPTION error code of usign InvalidLengthException.getMessage().
   *         The maximum length of such attributes can be found in InvalidLengthException.getMaxLength().
   */
  public StaffResultSet getProcessAdministrators()
    throws WorkItemManagerException, InvalidLengthException;

  /**
   *  Returns the target namespace for the process template
   */
  public String getTargetNamespace();

  /**
   * Determines if instances of this process template
   * are per default business relevant
   *
   * @return is business relevant boolean
   */
  public boolean isBusinessRelevant();

  /**
   * This method returns the id of the administrative task
   * template associated with the process
   *
   * @return task template id
   */
  public TKTID getAdminTaskTemplateID();

  /**
   * Determines if this process by default ignore error and ignore further error
   *
   * @return is continue on error boolean
   */
  public boolean isContinueOnError();

  /**
   * Accessor method for the auto deletion mode.
   *
   * @return mode One of: AUTO_DELETE_YES, AUTO_DELETE_ON_SUCCESSFUL_COMPLETION, AUTO_DELETE_NO
   */
  public int getAutoDeletionMode();

} // ProcessTemplateData
