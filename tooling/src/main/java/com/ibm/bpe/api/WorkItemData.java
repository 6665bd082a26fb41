package com.ibm.bpe.api;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A description of a work item.
 * This class represents administrative properties of
 * work items in an internationalizable form.
 * For details have a look at ManageWorkItem.
 *
 * @see ManageWorkItem
 */
public interface WorkItemData extends Serializable
{
  /** Copyright string */
  public final static String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2001, 2009.\n\n";

  /** Activity object type */
  public final static int OBJECT_TYPE_ACTIVITY = 1;

  /** Process instance object type */
  public final static int OBJECT_TYPE_PROCESS_INSTANCE = 3;

  /** Process template object type */
  public final static int OBJECT_TYPE_PROCESS_TEMPLATE = 2;

  /** Task instance object type */
  public final static int OBJECT_TYPE_TASK_INSTANCE = 5;

  /** Event object type */
  public final static int OBJECT_TYPE_EVENT = 4;

  /** Task template object type */
  public final static int OBJECT_TYPE_TASK_TEMPLATE = 6;

  /** Escalation instance object type */
  public final static int OBJECT_TYPE_ESCALATION_INSTANCE = 7;

  /** Application component object type */
  public final static int OBJECT_TYPE_APPLICATION_COMPONENT = 9;

  /** Escalation template object type */
  public final static int OBJECT_TYPE_ESCALATION_TEMPLATE = 8;

  /** State machine template object type */
  public final static int OBJECT_TYPE_STATE_MACHINE_TEMPLATE = 1002;

  /** Maximum object type */
  public final static int OBJECT_TYPE_MAX = 32000;

  /** State machine instance object type */
  public final static int OBJECT_TYPE_STATE_MACHINE_INSTANCE = 1001;

  /** State machine event object type */
  public final static int OBJECT_TYPE_STATE_MACHINE_EVENT = 1003;

  /** Initial assignment reason of a work item */
  public final static int REASON_STATE_MACHINE_START = 1001;

  /** Assignment reason of a work item */
  public final static int REASON_STATE_MACHINE_EVENT_AVAILABLE = 1002;

  /** Editor assignment reason of a work item */
  public final static int REASON_EDITOR = 2;

  /** Assignment reason of a work item */
  public final static int REASON_STARTER = 6;

  /** Maximum assignment reason of a work item */
  public final static int REASON_MAX = 32000;

  /** Assignment reason of a work item */
  public final static int REASON_POTENTIAL_SENDER = 8;

  /** Assignment reason of a work item */
  public final static int REASON_ADMINISTRATOR = 7;

  /** Assignment reason of a work item */
  public final static int REASON_POTENTIAL_OWNER = 1;

  /** Assignment reason of a work item */
  public final static int REASON_ORIGINATOR = 9;

  /** Assignment reason of a work item */
  public final static int REASON_POTENTIAL_STARTER = 5;

  /** Assignment reason of a work item */
  public final static int REASON_POTENTIAL_INSTANCE_CREATOR = 11;

  /** Owner assignment reason of a work item */
  public final static int REASON_OWNER = 4;

  /** Final assignment reason of a work item */
  public final static int REASON_STATE_MACHINE_END = 1100;

  /** Assignment reason of a work item */
  public final static int REASON_READER = 3;

  /** Assignment reason of a escalation receiver work item */
  public final static int REASON_ESCALATION_RECEIVER = 10;

  /**
   * Getter for the work item id
   *
   * @return work item id
   */
  WIID getID();

  /**
   * Getter for the id of the user who owns the work item
   *
   * @return id of the user who owns the work item
   */
  String getOwnerID();

  /**
   * Captures if a given work item is assigned to everybody
   *
   * @return boolean
   *
   */
  boolean getIsAssignedToEverybody();

  /**
   * Getter for the work item's object type
   *
   * @return object type
   */
  int getObjectType();

  /**
   * Getter for the work item's object id
   *
   * @return object id
   */
  OID getObjectID();

  /**
   * getter for the object type of the associated object instance
   *
   * @return associated object type
   */
  int getAssociatedObjectType();

  /**
   * Getter for the associated object id
   *
   * @return associated object id
   */
  OID getAssociatedOid();

  /**
   * Getter for the reason why the work item was assigned.
   *
   * @return reason
   */
  int getAssignmentReason();

  /**
   * Getter for the creation time
   *
   * @return creation time
   */
  Calendar getCreationTime();

  /**
   * Getter for the group name
   *
   * @return group name
   */
  String getGroupName();
}
