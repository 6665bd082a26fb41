/*
 * Maps data operations on the INCREMENT table (PRIMARYKEY, THEVALUE) onto JDBC prepared
 * statements. A caller passes a WSInteractionSpec whose function name execute looks up in
 * functionHash to pick one of eight methods. Each method binds values from an IndexedRecord (index
 * 0 the key string, index 1 the Integer value) into its statement. Writes and existence checks
 * report a zero-row outcome as a ResourceException wrapping NoSuchEntityException, while the two
 * finders return a Record built from the open result set. Statements are obtained and handed back
 * through the inherited prepareStatement and returnPreparedStatement helpers.
 */
package com.ibm.defaultapplication.websphere_deploy.CLOUDSCAPE_V50_1;

import com.ibm.websphere.rsadapter.DataAccessFunctionSet;
import com.ibm.websphere.rsadapter.WSInteractionSpec;
import com.ibm.ws.rsadapter.cci.WSResourceAdapterBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Record;

public class IncrementBeanFunctionSet_501bb55e extends WSResourceAdapterBase
        implements DataAccessFunctionSet {

    /**
     * Function name to dispatch code; the Integer values must match the case labels in execute, so
     * adding an operation means adding both a key here and a case there.
     */
    private HashMap functionHash = new HashMap(8);  

    public IncrementBeanFunctionSet_501bb55e() {
        super();

        functionHash.put("Create", new Integer(0));

        functionHash.put("Remove", new Integer(1));

        functionHash.put("Store", new Integer(2));

        functionHash.put("StoreUsingOCC", new Integer(3));

        functionHash.put("FindByPrimaryKey", new Integer(4));

        functionHash.put("FindByPrimaryKey444Update", new Integer(5));

        functionHash.put("ReadReadChecking", new Integer(6));

        functionHash.put("ReadReadCheckingForUpdate", new Integer(7));

    }

    /**
     * Looks up the spec's function name and runs the matching method; only FindByPrimaryKey and
     * FindByPrimaryKey444Update produce a Record, so every other operation returns null. The name
     * must be one of the eight keys put in the constructor, since the lookup result is unboxed
     * directly and the switch has no default branch.
     */
    public Record execute(WSInteractionSpec functionName,
            IndexedRecord inputRecord,
            Object connection)
            throws ResourceException {

        Record outputRecord = null;

        switch (((Integer) functionHash.get(functionName.getFunctionName())).intValue()) {

            case 0:
                Create(inputRecord, connection, functionName);
                break;

            case 1:
                Remove(inputRecord, connection, functionName);
                break;

            case 2:
                Store(inputRecord, connection, functionName);
                break;

            case 3:
                StoreUsingOCC(inputRecord, connection, functionName);
                break;

            case 4:
                outputRecord = FindByPrimaryKey(inputRecord, connection, functionName);
                break;

            case 5:
                outputRecord = FindByPrimaryKey444Update(inputRecord, connection, functionName);
                break;

            case 6:
                ReadReadChecking(inputRecord, connection, functionName);
                break;

            case 7:
                ReadReadCheckingForUpdate(inputRecord, connection, functionName);
                break;

        }
        return outputRecord;
    }

    public void Create(IndexedRecord inputRecord, Object connection,
            WSInteractionSpec ispec)
            throws ResourceException
    {

        PreparedStatement stmt = null;
        try
        {
            // Placeholder order follows the column list: parameter 1 is PRIMARYKEY and parameter 2
            // is THEVALUE.
            stmt = prepareStatement(connection, "INSERT INTO INCREMENT (PRIMARYKEY, THEVALUE) VALUES (?, ?)");
            String primaryKey = (String) inputRecord.get(0);
            // A null key or value is bound with setNull and the matching SQL type rather than
            // skipped, so every placeholder is set before the statement runs.
            if (primaryKey != null) {
                stmt.setString(1, primaryKey);
            } else {
                stmt.setNull(1, Types.VARCHAR);
            }

            Integer value6 = (Integer) inputRecord.get(1);
            if (value6 != null) {
                stmt.setInt(2, value6.intValue());
            } else {
                stmt.setNull(2, Types.INTEGER);
            }

            // An insert that affects no rows is reported the same way as a missing row in the
            // other write methods.
            if (executeUpdate(connection, stmt) == 0) {
                throw createResourceException(new javax.ejb.NoSuchEntityException(), this.getClass());
            }

        } catch (SQLException ex) {
            throw createResourceException(ex, this.getClass());

        } finally
        {
            // The statement is handed back in finally, so this runs both on success and after a
            // thrown ResourceException; a failure while handing it back is ignored so it cannot
            // replace the original exception.
            try {
                if (stmt != null) {
                    returnPreparedStatement(connection, stmt);
                }
            } catch (SQLException exclose) {
            }
        }
    }

    public void Remove(IndexedRecord inputRecord, Object connection,
            WSInteractionSpec ispec)
            throws ResourceException
    {

        PreparedStatement stmt = null;
        try
        {
            // Only record index 0 is read; a key that matches no row makes executeUpdate return 0,
            // which becomes NoSuchEntityException.
            stmt = prepareStatement(connection, "DELETE FROM INCREMENT  WHERE PRIMARYKEY = ?");
            String primaryKey = (String) inputRecord.get(0);
            if (primaryKey != null) {
                stmt.setString(1, primaryKey);
            } else {
                stmt.setNull(1, Types.VARCHAR);
            }

            if (executeUpdate(connection, stmt) == 0) {
                throw createResourceException(new javax.ejb.NoSuchEntityException(), this.getClass());
            }

        } catch (SQLException ex) {
            throw createResourceException(ex, this.getClass());

        } finally
        {
            try {
                if (stmt != null) {
                    returnPreparedStatement(connection, stmt);
                }
            } catch (SQLException exclose) {
            }
        }
    }

    public void Store(IndexedRecord inputRecord, Object connection,
            WSInteractionSpec ispec)
            throws ResourceException
    {

        PreparedStatement stmt = null;
        try
        {
            // Placeholder positions differ from record positions because SET comes before WHERE:
            // record index 1 (the value) binds to parameter 1 and record index 0 (the key) binds
            // to parameter 2. For key "a" and value 7 the statement runs as SET THEVALUE = 7 WHERE
            // PRIMARYKEY = 'a'.
            stmt = prepareStatement(connection, "UPDATE INCREMENT  SET THEVALUE = ? WHERE PRIMARYKEY = ?");
            String primaryKey = (String) inputRecord.get(0);
            if (primaryKey != null) {
                stmt.setString(2, primaryKey);
            } else {
                stmt.setNull(2, Types.VARCHAR);
            }

            Integer value7 = (Integer) inputRecord.get(1);
            if (value7 != null) {
                stmt.setInt(1, value7.intValue());
            } else {
                stmt.setNull(1, Types.INTEGER);
            }

            if (executeUpdate(connection, stmt) == 0) {
                throw createResourceException(new javax.ejb.NoSuchEntityException(), this.getClass());
            }

        } catch (SQLException ex) {
            throw createResourceException(ex, this.getClass());

        } finally
        {
            try {
                if (stmt != null) {
                    returnPreparedStatement(connection, stmt);
                }
            } catch (SQLException exclose) {
            }
        }
    }

    public void StoreUsingOCC(IndexedRecord inputRecord, Object connection,
            WSInteractionSpec ispec)
            throws ResourceException
    {

        PreparedStatement stmt = null;
        try
        {
            // Optimistic concurrency: the row is updated only if THEVALUE still equals the value
            // read earlier. With old value 5 and new value 6, if another transaction has already
            // changed the row to 7, the WHERE matches nothing, zero rows change and
            // NoSuchEntityException is raised.
            stmt = prepareStatement(connection, "UPDATE INCREMENT  SET THEVALUE = ? WHERE PRIMARYKEY = ? AND THEVALUE = ?");
            String primaryKey = (String) inputRecord.get(0);
            if (primaryKey != null) {
                stmt.setString(2, primaryKey);
            } else {
                stmt.setNull(2, Types.VARCHAR);
            }

            Integer value8 = (Integer) inputRecord.get(1);
            if (value8 != null) {
                stmt.setInt(1, value8.intValue());
            } else {
                stmt.setNull(1, Types.INTEGER);
            }

            // The expected old value comes from the spec's old record rather than from
            // inputRecord, so the caller must set it on the WSInteractionSpec before calling.
            Integer oldValue9 = (Integer) ispec.getOldRecord().get(1);
            if (oldValue9 != null) {
                stmt.setInt(3, oldValue9.intValue());
            } else {
                stmt.setNull(3, Types.INTEGER);
            }

            if (executeUpdate(connection, stmt) == 0) {
                throw createResourceException(new javax.ejb.NoSuchEntityException(), this.getClass());
            }

        } catch (SQLException ex) {
            throw createResourceException(ex, this.getClass());

        } finally
        {
            try {
                if (stmt != null) {
                    returnPreparedStatement(connection, stmt);
                }
            } catch (SQLException exclose) {
            }
        }
    }

    public Record FindByPrimaryKey(IndexedRecord inputRecord, Object connection,
            WSInteractionSpec ispec)
            throws ResourceException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // A null key is bound as SQL NULL, which an equality test never matches, so the result
            // set is then empty.
            stmt = prepareStatement(connection, " SELECT T1.PRIMARYKEY, T1.THEVALUE FROM INCREMENT  T1 WHERE T1.PRIMARYKEY = ?");
            String value10 = (String) inputRecord.get(0);
            if (value10 != null) {
                stmt.setString(1, value10);
            } else {
                stmt.setNull(1, Types.VARCHAR);
            }

            rs = executeQuery(connection, stmt);
        } catch (Throwable rrex)
        {
            // Any Throwable, including a ClassCastException from a wrongly typed record entry, is
            // wrapped in a ResourceException. The statement is handed back only on this failure
            // path; on success the open ResultSet is passed on to createCCIRecord.
            try {
                if (stmt != null) {
                    returnPreparedStatement(connection, stmt);
                }

            } catch (SQLException exclose) {
            }
            throw createResourceException(rrex, this.getClass());
        }

        return createCCIRecord(connection, rs);
    }

    public Record FindByPrimaryKey444Update(IndexedRecord inputRecord, Object connection,
            WSInteractionSpec ispec)
            throws ResourceException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // Same as FindByPrimaryKey except for FOR UPDATE OF THEVALUE, which asks the database
            // to lock the selected row for a later update in the same transaction.
            stmt = prepareStatement(connection, " SELECT T1.PRIMARYKEY, T1.THEVALUE FROM INCREMENT  T1 WHERE T1.PRIMARYKEY = ? FOR UPDATE  OF THEVALUE");
            String value11 = (String) inputRecord.get(0);
            if (value11 != null) {
                stmt.setString(1, value11);
            } else {
                stmt.setNull(1, Types.VARCHAR);
            }

            rs = executeQuery(connection, stmt);
        } catch (Throwable rrex)
        {
            try {
                if (stmt != null) {
                    returnPreparedStatement(connection, stmt);
                }

            } catch (SQLException exclose) {
            }
            throw createResourceException(rrex, this.getClass());
        }

        return createCCIRecord(connection, rs);
    }

    public void ReadReadChecking(IndexedRecord inputRecord, Object connection,
            WSInteractionSpec ispec)
            throws ResourceException
    {
        PreparedStatement stmt = null;
        try
        {
            // Selects a constant instead of columns because only whether a row matches both key
            // and value matters.
            stmt = prepareStatement(connection, " SELECT 1 FROM INCREMENT  T1 WHERE T1.PRIMARYKEY = ? AND T1.THEVALUE = ?");
            String value12 = (String) inputRecord.get(0);
            if (value12 != null) {
                stmt.setString(1, value12);
            } else {
                stmt.setNull(1, Types.VARCHAR);
            }

            Integer value13 = (Integer) inputRecord.get(1);
            if (value13 != null) {
                stmt.setInt(2, value13.intValue());
            } else {
                stmt.setNull(2, Types.INTEGER);
            }

            // A missing or changed row is reported as NoSuchEntityException.
            if (!executeQuery(connection, stmt).next()) {
                throw createResourceException(new javax.ejb.NoSuchEntityException(), this.getClass());
            }
        } catch (SQLException ex)
        {
            throw createResourceException(ex, this.getClass());
        } finally
        {
            try {
                if (stmt != null) {
                    returnPreparedStatement(connection, stmt);
                }
            } catch (SQLException exclose) {
            }
        }
    }

    public void ReadReadCheckingForUpdate(IndexedRecord inputRecord, Object connection,
            WSInteractionSpec ispec)
            throws ResourceException
    {
        PreparedStatement stmt = null;
        try
        {
            // Locking variant of ReadReadChecking: a matching row is also locked for update.
            stmt = prepareStatement(connection, " SELECT 1 FROM INCREMENT  T1 WHERE T1.PRIMARYKEY = ? AND T1.THEVALUE = ? FOR UPDATE  OF THEVALUE");
            String value14 = (String) inputRecord.get(0);
            if (value14 != null) {
                stmt.setString(1, value14);
            } else {
                stmt.setNull(1, Types.VARCHAR);
            }

            Integer value15 = (Integer) inputRecord.get(1);
            if (value15 != null) {
                stmt.setInt(2, value15.intValue());
            } else {
                stmt.setNull(2, Types.INTEGER);
            }

            if (!executeQuery(connection, stmt).next()) {
                throw createResourceException(new javax.ejb.NoSuchEntityException(), this.getClass());
            }
        } catch (SQLException ex)
        {
            throw createResourceException(ex, this.getClass());
        } finally
        {
            try {
                if (stmt != null) {
                    returnPreparedStatement(connection, stmt);
                }
            } catch (SQLException exclose) {
            }
        }
    }

}
