package com.ibm.bpe.api;

import com.ibm.task.api.TKIID;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * A description of a process instance.
 * This class represents administrative properties of
 * process instances in an internationalizable form.
 * For details have a look at ManageProcessInstance.
 *
 * @see ManageProcessInstance
 */
public interface ProcessInstanceData extends Serializable
{
  /** Copyright string */
  public final static String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2001, 2009.\n\n";

  /** "Deleted" execution state */
  public static final int STATE_DELETED                  =  0;

  /** "Ready" execution state */
  public static final int STATE_READY                    =  1;

  /** "Running" execution state */
  public static final int STATE_RUNNING                  =  2;

  /** "Finished" execution state */
  public static final int STATE_FINISHED                 =  3;

  /** "Compensating" execution state */
  public static final int STATE_COMPENSATING             =  4;

  /** "Failed" execution state */
  public static final int STATE_FAILED                   =  5;

  /** "Terminated" execution state */
  public static final int STATE_TERMINATED               =  6;

  /** "Compensated" execution state */
  public static final int STATE_COMPENSATED              =  7;

  /** "Compensation Failed" execution state */
  public static final int STATE_COMPENSATION_FAILED      = 12;

  /** "Terminating" execution state */
  public static final int STATE_TERMINATING              =  8;

  /** "Failing" execution state */
  public static final int STATE_FAILING                  =  9;

  /** "In doubt" execution state */
  public static final int STATE_INDOUBT                  = 10;

  /** "SUSPENDED" execution state */
  public static final int STATE_SUSPENDED                = 11;


  /**
   * Getter for the process instance id
   *
   * @return process instance id
   */
  PIID getID();

  /**
   * Getter for the process instance completion time
   *
   * @return process instance completion time
   */
  Calendar getCompletionTime();

  /**
   * Getter for the process instance creation time
   *
   * @return process instance creation time
   */
  Calendar getCreationTime();

  /**
   * Getter for the process template name
   *
   * @return process template name
   */
  String getProcessTemplateName();

  /**
   * Getter for the process template
   *
   * @return process template id
   */
  PTID getProcessTemplateID();

  /**
   * Getter for the process instance last modification time
   *
   * @return process instance last modification time
   */
  Calendar getLastModificationTime();

  /**
   * Getter for the process instance last state
   * change time.
   *
   * @return process instance last state change time
   *
   * @see ManageProcessInstance#updateLastStateChangeTime
   */
  Calendar getLastStateChangeTime();

  /**
   * Getter for the process instance name
   *
   * @return process instance name
   */
  String getName();

  /**
   * Getter for the compenation sphere name
   *
   * @return compensation sphere name
   */
  String getCompensationSphereName();

  /**
   * Getter for the process instance display name
   *
   * @return process instance display name
   */
  String getDisplayName();

  /**
   * Getter for the process instance description
   *
   * @return process instance description
   */
  String getDescription();

  /**
   * Getter for the process instance start time
   *
   * @return process instance start time
   */
  Calendar getStartTime();

  /**
   * Getter for the process instance execution state
   *
   * @return process instance execution state
   */
  int getExecutionState();

  /**
   * Getter for the id of the top level process instance
   *
   * @return id of the top level process instance
   */
  PIID getTopLevelProcessInstanceID();

  /**
   * Getter for the name of the top level process instance
   *
   * @return name of the top level process instance
   */
  String getTopLevelProcessInstanceName();

  /**
   * Getter for the ID of the parental process instance
   *
   * @return ID of the parental process instance
   */
  PIID getParentProcessInstanceID();

  /**
   * Getter for the name of the parental process instance
   *
   * @return name of the parental process instance
   */
  String getParentProcessInstanceName();

  /**
   * Getter for the ID of the parent activity instance
   *
   * @return parent activity instance ID
   */
  AIID getParentActivityInstanceID();

  /**
   * Getter for the starter of the process instance
   *
   * @return starter of the process instance
   */
  String getStarter();

  /**
   * Determines if this process template has a
   * compensation handler attached that must be
   * executed when this process is compensated.
   *
   * @return is compensation defined boolean
   */
  boolean isCompensationDefined();

  /**
   * Getter for the input message type name
   *
   * @return input message type name
   */
  String getInputMessageTypeName();

  /**
   * Getter for the input message type type system name
   *
   * @return input message type type system name
   */
  String getInputMessageTypeTypeSystemName();

  /**
   * Getter for the output message type name
   *
   * @return output message type name
   */
  String getOutputMessageTypeName();

  /**
   * Getter for the output message type type system name
   *
   * @return output message type type system name
   */
  String getOutputMessageTypeTypeSystemName();

  /**
   * Getter for the fault name
   *
   * @return fault name
   * @see ManageProcessInstance#terminateWithFault(PIID, javax.xml.namespace.QName, java.lang.Object, int)
   * @see #getOutputMessageTypeName()
   */
  String getFaultName();

  /**
   * Getter for the allowed actions.
   *
   * @return allowed actions
   *
   * @see BpeApAdmapp.BPE_ACTION_TERMINATE
   * @see BpeApAdmapp.BPE_ACTION_SUSPEND
   * @see BpeApAdmapp.BPE_ACTION_RESUME
   * @see BpeApAdmapp.BPE_ACTION_HOLD
   * @see BpeApAdmapp.BPE_ACTION_CONTINUE
   * @see BpeApAdmapp.BPE_ACTION_COMPENSATE
   * @see BpeApAdmapp.BPE_ACTION_INPUT
   * @see BpeApAdmapp.BPE_ACTION_OUTPUT
   * @see BpeApAdmapp.BPE_ACTION_CUSTOM
   * @see BpeApAdmapp.BPE_ACTION_SHOWXML
   * @see BpeApAdmapp.BPE_ACTION_RESUBMIT
   * @see BpeApAdmapp.BPE_ACTION_DELETE
   */
  int[] getAvailableActions();

  /**
   * Getter for a custom attribute
   *
   * @param name custom property name
   * @return custom property
   *
   * @returns the string representation of
   *          the property or null, if no such
   *          property exists for the process
   *          instance
   *
   * @see #getNamesOfCustomProperties
   * @see ManageProcessInstance#setCustomPropertyNames
   */
  String getCustomProperty(
    String name);

  /**
   * Getter for custom properties' names
   *
   * @return list of custom property names
   * @see #getCustomProperty
   * @see ManageProcessInstance#setCustomPropertyNames
   */
  List getNamesOfCustomProperties();

  /**
   * Getter for the process administrators allowed
   * to administrate the process instance in a
   * staff aware manner.
   *
   * @return list of process administrators
   * @throws WorkItemManagerException thrown if staff services are not available
   * @throws InvalidLengthException thrown if one of the user exceeds maximum length.
   *         Details can be found in the accompanying message for the
   *         INVALID_LENGTH_EXCEPTION error code of usign InvalidLengthException.getMessage().
   *         The maximum length of such attributes can be found in InvalidLengthException.getMaxLength().
   */
  StaffResultSet getProcessAdministrators()
    throws WorkItemManagerException, InvalidLengthException;

  /**
   * Getter for the earliest date when runtime services like auditing
   * and task management may refer to the given process instance
   * as a consequence of it's business relevance.
   *
   * @return earliest date when runtime services like auditing and
   *         task management may refer to the corresponding process instance
   */
  Calendar getValidFromTime();

  /**
   * Getter for the administrative task id
   *
   * @return administrative task id
   * @see ManageProcessInstance#createAdministrativeTaskInstances
   */
  TKIID getAdminTaskID();

  /**
   * Determines if this process is business relevant
   *
   * @return is business relevant boolean
   */
  boolean isBusinessRelevant();

  /**
   * Determines if this process ignore error and ignore further error
   *
   * @return is continue on error boolean
   */
  boolean isContinueOnError();

  /**
   * Getter for the resumption time of a process instance.
   *
   * @return resumption time
   */
  Calendar getResumptionTime();

  /**
   * Getter for an exception identifying the propagated unhandled business exception.
   *
   * @return unhandled exception or null in all other cases
   */
  ProcessException getUnhandledException();

  /**
   * Determines if this process is migrated
   *
   * @return is migrated boolean
   */
  boolean isMigrated();
}
