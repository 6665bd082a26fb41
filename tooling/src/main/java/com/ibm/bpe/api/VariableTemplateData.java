package com.ibm.bpe.api;

import java.io.Serializable;

/**
 * A description of a variable template.
 * This class represents administrative properties of
 * variable templates in an internationalizable form.
 * For details have a look at ManageVariableTemplate.
 *
 * @see ManageVariableTemplate
 */
public interface VariableTemplateData extends Serializable
{
  /** Copyright string */
  public final static String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2001, 2009.\n\n";


  /**
   * Getter for the ID
   *
   * @return  id
   */
  public CTID getID();

  /**
   * Getter for the name
   *
   * @return  name
   */
  public String getName();
}
