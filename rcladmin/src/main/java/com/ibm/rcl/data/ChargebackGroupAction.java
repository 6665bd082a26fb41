/*
 * Represents one action on a chargeback group, together with the names of the users it affects.
 * The row in chargeback_group_action needs the group's database ID, which is read from
 * ChargebackGroupMap. That means the group must already be inserted and its callback run. After
 * this row is inserted, callback stores its ID in ChargebackGroupActionMap under the group key
 * plus the action time. createAndAddObjectToList then expands the user list into
 * ChargebackGroupActionDetails records, which look that ID up.
 */
package com.ibm.rcl.data;

import com.ibm.icu.text.SimpleDateFormat;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChargebackGroupAction extends LicenseData{
	private int grpActID;
	private String grpKey;
	private Date grpActTime;
	private ArrayList<String> userList;
	private int action;
	
	public ChargebackGroupAction()
	{
		this.fact_Type = LicenseData.factType.GROUPACTION_FACT;
		this.userList = new ArrayList<String>();
	}

	public String toDBString()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A group missing from the map yields -1, and that value is written into the row.
		int grpID = ChargebackGroupMap.getInstance().getID(grpKey);
		String date = sdf.format(this.grpActTime);
		// The group ID and the action are both written inside quotes.
		String retString = " ('"+ grpID + "', '"+ action + "', TIMESTAMP('"+ date + "'))";
		return retString;
	}

	public String getDef()
	{
		return "  (group_id, action, time_of_day )  values (?,?,?) ";
	}

	public String getDefShort()
	{
		return "  (group_id, action, time_of_day ) ";
	}

	public String getTableName()
	{
		return " chargeback_group_action ";
	}

	/**
	 * Stores the first generated ID under getKeyForMap and always returns 0. It logs, without
	 * rethrowing, any SQLException.
	 */
	public int callback(ResultSet rs){
		try
		{
			if (rs.next()) {
				grpActID = rs.getInt(1);
				//Populate the ID into the map
				ChargebackGroupActionMap.getInstance().insert(this, grpActID);
			}
		}
		catch (SQLException e)
		{
			logger.error("A SQL execution error has ocurred.");
			this.logger.debug("Exception in ChargebackGroupAction to get :" + this);
			this.logger.error(e.getMessage(), e);
			e.printStackTrace();
		}
		return 0;
	}

	public String getKeyForMap()
	{
		// The key is the group key followed by the Date's toString text. Details rebuild the same
		// string from the same group key and time, so neither value may change between this insert
		// and theirs.
		return grpKey+grpActTime;
	}

	public void AssembleString(PreparedStatement ps) throws SQLException
	{
		int groupID = ChargebackGroupMap.getInstance().getID(this.grpKey);
		ps.setInt(1, groupID);
		ps.setInt(2, this.action);
		ps.setTimestamp(3, new Timestamp(this.grpActTime.getTime()));
	}

	public int getGrpActID() {
		return grpActID;
	}

	public void setGrpActID(int grpActID) {
		this.grpActID = grpActID;
	}

	public String getGrpKey() {
		return grpKey;
	}

	public void setGrpKey(String grpKey) {
		this.grpKey = grpKey;
	}

	public Date getGrpActTime() {
		return grpActTime;
	}

	public void setGrpActTime(Date grpActTime) {
		this.grpActTime = grpActTime;
	}
	
	public int getAction() {
		return action;
	}

	/**
	 * Only "add" sets the action, mapping it to 1. Any other string leaves the current value (0 by
	 * default), and a null argument throws.
	 */
	public void setAction(String action) {
		if(action.equals("add"))
			this.action = 1;
	}
	
	public void setAction(int action)
	{
		this.action = action;
	}
	
	public void addToUserList(String name)
	{
		this.userList.add(name);
	}
	
    public String toString() 
    {
      String retString = "GroupAction : " + this.grpKey + " ," + this.action + "\n";
      // Each user name goes on its own line after the group key and action.
      for (String uName : this.userList) {
        retString = retString + uName + "\n";
      }
      return retString;
    }
	
	/**
	 * The argument must be a LicenseDataContainer or the cast throws. One detail record is added
	 * per user name, so a name listed twice produces two records.
	 */
	public void createAndAddObjectToList(Object o)
	{
		LicenseDataContainer objList = (LicenseDataContainer)o;
		for(String userName : this.userList)
		{
			ChargebackGroupActionDetails details = new ChargebackGroupActionDetails();
			details.setUserName(userName);
			details.setGroupKey(this.getGrpKey());
			//Details share the action's time so they can look up the action's ID by group key and time.
			details.setGrpActTime(this.getGrpActTime());
			objList.add(details);
		}
	}
	
	private Logger logger = LogManager.getLogger(FeatureFact.class);

	@Override
	public String getStoreProcHeader() {
		return null;
	}

	@Override
	public boolean AssembleStringForSP(CallableStatement ps) {
		return true;
	}
}
