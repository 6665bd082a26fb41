package com.ibm.bpe.api;

import java.io.Serializable;
import java.util.List;

/**
 * A stored query.
 *
 * For details have a look at ManageStoredQueries.
 *
 *
 * @see ManageStoredQueries
 */
public interface StoredQueryData extends Serializable
{
  /** Copyright string */
  public final static String COPYRIGHT = "\n\n(C) Copyright IBM Corporation 2001, 2009.\n\n";

  /** Public kind */
  public final static int KIND_PUBLIC = 2;
  /** Private kind */
  public final static int KIND_PRIVATE = 1;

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
   * Getter for the threshold
   *
   * @return threshold
   */
  public Integer getThreshold();


  /**
   * Getter for the stored query properties
   *
   * @return list of stored query properties available
   *
   * @throws WorkItemManagerException is thrown, if staff services are not available.
   */
  public List getStoredQueryProperties() throws WorkItemManagerException;


  /**
   * Getter for the client type
   *
   * @return client type
   */
  public String getClientType();


  /**
   * Getter for the kind
   *
   * @return kind
   */
  public int getKind();

  /**
   * Getter for the owner
   *
   * @return owner
   */
  public String getOwner();

  /**
   * Getter for the creator
   *
   * @return creator
   */
  public String getCreator();

}
