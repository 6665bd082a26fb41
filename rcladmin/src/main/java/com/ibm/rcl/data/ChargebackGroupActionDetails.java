/*
 * Represents a link row in chargeback_group_action_users that joins a group action to a user. Both
 * IDs are resolved only when the row is rendered: the action ID comes from
 * ChargebackGroupActionMap by group key plus action time, and the user ID from ChargebackUserMap
 * by user name. The action and the user must therefore already be inserted with their callbacks
 * run, because an unknown key gives -1. These rows keep no generated ID, have no map key, and do
 * nothing on the stored-procedure path.
 */
package com.ibm.rcl.data;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ChargebackGroupActionDetails extends LicenseData
{
  private String  userName;
  private String  groupKey;
  private Date    grpActTime;
  /**
   * Shown by toString and set only through its setter.
   */
  private int     actionDetailsID;

  public String toString()
  {
    return "ChargebackGroupActionDetails : " + this.actionDetailsID + ", " + this.userName + 
      ", " + this.groupKey + ", " + this.grpActTime;
  }
  
  public Date getGrpActTime() {
	  return grpActTime;
  }
		
  public void setGrpActTime(Date grpActTime) {
	  this.grpActTime = grpActTime;
  }
		
  public String getGroupKey() {
	  return groupKey;
  }
	
  public void setGroupKey(String groupKey) {
	  this.groupKey = groupKey;
  }

  public ChargebackGroupActionDetails()
  {
    this.fact_Type = factType.GROUPACTION_DETAILS_FACT;
  }

  public String getDef()
  {
    return " (group_action_id, group_user_id )  values (?,?) ";
  }

  public String getDefShort()
  {
    return " (group_action_id, group_user_id ) ";
  }

  public String getTableName()
  {
    return " chargeback_group_action_users ";
  }

  public String getKeyForMap()
  {
    return null;
  }

  public void AssembleString(PreparedStatement ps) throws SQLException
  {
    // The key must be built exactly as ChargebackGroupAction.getKeyForMap builds it: the group key
    // followed by the Date's toString text.
    int group_actionID =ChargebackGroupActionMap.getInstance().getID(this.getGroupKey()+this.getGrpActTime());
    int userID = ChargebackUserMap.getInstance().getID(this.userName);
    ps.setInt(1, group_actionID);
    ps.setInt(2, userID);
  }

  public String getUserName()
  {
    return this.userName;
  }
  
  public void setUserName(String userID)
  {
    this.userName = userID;
  }

  public int getActionDetailsID()
  {
    return this.actionDetailsID;
  }

  public void setActionDetailsID(int actionDetailsID)
  {
    this.actionDetailsID = actionDetailsID;
  }

  /**
   * Resolves the IDs the same way as AssembleString but writes them inside quotes.
   */
  public String toDBString()
  {
    int group_actionID = ChargebackGroupActionMap.getInstance().getID(getGroupKey()+getGrpActTime());
    int userID = ChargebackUserMap.getInstance().getID(this.userName);
    String retString = " ('"+ group_actionID + "', '" + userID + "')";
    return retString;
  }

  public int callback(ResultSet id)
  {
    return 0;
  }

	public String getStoreProcHeader() {
		return null;
	}
	
	public boolean AssembleStringForSP(CallableStatement ps)
	{
		return true;
	}
}
