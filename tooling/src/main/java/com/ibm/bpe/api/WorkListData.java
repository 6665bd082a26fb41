package com.ibm.bpe.api;

import java.io.Serializable;

/**
 * A work list.
 *
 * For details have a look at ManageWorkList.
 *
 * @see ManageWorkList
 */
public interface WorkListData extends Serializable
{
  /** Copyright string */
  public final static String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2001, 2009.\n\n";

  /**
   * Getter for the name
   *
   * @return name
   */
  public String getName();

  /**
   * Getter for the select clause
   *
   * @return select clause
   */
  public String getSelectClause();

  /**
   * Getter for the where clause
   *
   * @return where clause
   */
  public String getWhereClause();

  /**
   * Getter for the order-by clause
   *
   * @return order-by clause
   */
  public String getOrderByClause();

  /**
   * Returns the threshold of this worklist.
   *
   * @return threshold or null
   */
  public Integer getThreshold();
}
