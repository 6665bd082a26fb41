package com.ibm.bpe.api;

import java.io.Serializable;

/**
 * A description of a variable instance.
 * This class represents administrative properties of
 * variable instances in an internationalizable form.
 * For details have a look at ManageVariableInstance.
 *
 * @see ManageVariableInstance
 */
public interface VariableInstanceData extends Serializable
{
  /** Copyright string */
  public final static String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2001, 2009.\n\n";


  /**
   * Getter for the data object
   *
   * @return data object
   */
  public Serializable getData();

  /**
   * Getter for the process instance id
   *
   * @return process instance id
   */
  public PIID getProcessInstanceID();

  /**
   * Getter for business relevance
   *
   * @return is the variable instance business relevant
   */
  public boolean isBusinessRelevant();
}
