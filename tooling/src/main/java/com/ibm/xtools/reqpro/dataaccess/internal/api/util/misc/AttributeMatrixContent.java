/*
 * Builds an in-memory table of attribute values for the requirements that an attribute view
 * returns. The constructor runs the view's primary query and sorts the view's keys into
 * user-defined fields and view properties. It then loads field labels, field kinds and list-item
 * texts, and fills requirementsToAttributeValues either attribute by attribute or in bulk. In the
 * per-attribute path each attribute first appends one RpAttrValue to every requirement's list, and
 * its SQL reader then sets the value on the last list element. In the bulk path all values are
 * gathered into one map first, and the RpAttrValue objects are built afterwards.
 */
package com.ibm.xtools.reqpro.dataaccess.internal.api.util.misc;

import com.ibm.rjcb.ComException;
import com.ibm.rjcb.RJCBUtilities;
import com.ibm.xtools.reqpro.dataaccess.internal.DataaccessPlugin;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpException;
import com.ibm.xtools.reqpro.dataaccess.internal.api.exceptions.RpExceptionFactory;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.RpApplicationUtil;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.RpViewUtil;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.DbUtil;
import com.ibm.xtools.reqpro.dataaccess.internal.api.util.db.TraceTime;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpAttrValue;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRelationship;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpRequirement;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.RpView;
import com.ibm.xtools.reqpro.dataaccess.model.internal.api.impl.ApiFactoryImpl;
import com.ibm.xtools.reqpro.reqpro._Project;
import com.ibm.xtools.reqpro.rqdataservices._Data;
import com.ibm.xtools.reqpro.rqdataservices._DataProxy;
import com.ibm.xtools.reqpro.rqdataservices._Fields;
import com.ibm.xtools.reqpro.rqdataservices._Recordset;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("nls")
public class AttributeMatrixContent {
	/**
	 * Filled by readUserDefinedListItems from RqUserDefinedListItems rows; both list-value readers
	 * look item IDs up here to get the text stored for each selection.
	 */
	Hashtable	listItemsHashtable	= new Hashtable();	//User defined list item keys and their text.

	/**
	 * Filled by readUserDefinedFields with each field's LABEL; a field ID missing here makes both
	 * value-building paths skip that attribute entirely.
	 */
	Hashtable	fieldsHashtable		= new Hashtable();	//User defined field keys and their field name.

	/**
	 * Maps each Integer requirement key to its List of RpAttrValue objects, appended in
	 * attributeKeys order. The constructor puts an empty list here for every requirement before
	 * any reading, because all readers fetch the list by key and add to it or take its last
	 * element without a null check.
	 */
	Hashtable	requirementsToAttributeValues;

	/**
	 * RpRequirement objects from the view's primary query; their order fixes the order of
	 * reqKeysList and of every per-requirement loop.
	 */
	List		requirements;

	/**
	 * Values of the view-property keys (data type "y"), collected by the constructor and only
	 * exposed through getPropertiesList; no reader in this class uses it.
	 */
	List		propertiesList;

	/**
	 * IDs of user-defined fields whose DATATYPE is 0 or 10, filled by readUserDefinedFields.
	 */
	List		listValueFields;

	/**
	 * IDs of all other user-defined fields returned by readUserDefinedFields; membership here
	 * selects the text-value query, and any field not found here is read as a list field.
	 */
	List		valueFields;

	/**
	 * RpViewProperty entries of the view; only data types "i" and "y" are processed, matched
	 * ignoring case, and keys of any other type are skipped by every loop.
	 */
	List		attributeKeys;

	/**
	 * Every query opens its data-services object from this project and releases it when done.
	 */
	_Project	reqProProject;

	/**
	 * Integer requirement keys in requirements order; they are joined into the IN clauses of all
	 * per-requirement queries.
	 */
	ArrayList	reqKeysList;

	/**
	 * Order matters: field labels, field kinds and list-item texts must be loaded before any value
	 * reading, since both reading paths depend on fieldsHashtable, valueFields and
	 * listItemsHashtable.
	 */
	public AttributeMatrixContent(RpView view) throws RpException {
		TraceTime tt = new TraceTime(AttributeMatrixContent.class + ".constructor - Execute Attibute view - execute primary query: " + view.getName());
		tt.start();
		requirements = RpViewUtil.executePrimaryQuery(view);
		tt.stop();

		tt = new TraceTime(AttributeMatrixContent.class + ".constructor - Execute Attibute view - process primary query data: " + view.getName());
		tt.start();
		requirementsToAttributeValues = new Hashtable(requirements.size());
		reqProProject = RpApplicationUtil.getReqProProject(view.getProject(), false);
		attributeKeys = RpViewUtil.getAttributeKeys(view, false);
		propertiesList = new ArrayList();
		listValueFields = new ArrayList();
		valueFields = new ArrayList();
		List fieldIds = new ArrayList();

		// Separate each of the keys to propertiesList (View properties), listValueFields (user defined attribute found in database table RqUserDefinedListValues)
		// and valueFields (user defined attribute found in database table RqUserDefinedFieldValues).
		// Get the user defined field names, values and list items
		Iterator iter = getAttributeKeys().iterator();
		while (iter.hasNext()) {
			RpViewProperty rpViewProperty = (RpViewProperty) iter.next();
			// compareToIgnoreCase == 0 makes the test case-insensitive, so "I" and "Y" match too.
			if (rpViewProperty.getDataType().compareToIgnoreCase("i") == 0) {
				//Its a user defined attribute
				fieldIds.add(rpViewProperty.getValue());
			} else if (rpViewProperty.getDataType().compareToIgnoreCase("y") == 0) {
				//Short circuit - it must be one of the property fields
				propertiesList.add(rpViewProperty.getValue());
			}
		}

		// List items are loaded for every requested field regardless of its kind; only list fields
		// ever look them up.
		TraceTime tt2 = new TraceTime(AttributeMatrixContent.class + ".constructor - Execute Attibute view - readUserDefinedListItems");
		tt2.start();
		readUserDefinedListItems(fieldIds);
		tt2.stop();

		tt2 = new TraceTime(AttributeMatrixContent.class + ".constructor - Execute Attibute view - readUserDefinedFields");
		tt2.start();
		readUserDefinedFields(fieldIds);
		tt2.stop();

		// Initialize the reqKeysList and requirementsToAttributesValues structures
		reqKeysList = new ArrayList();

		// Each requirement gets an empty list before reading starts, because the readers call
		// get(key) and then add or get(size - 1) on the result.
		iter = requirements.iterator();
		while (iter.hasNext()) {
			RpRequirement rpRequirement = (RpRequirement) iter.next();
			Integer reqKey = new Integer(rpRequirement.getKey());
			//Put reqKey into getRequirementsToAttributeValues	
			getRequirementsToAttributeValues().put(reqKey, new ArrayList());
			//Add reqKey to the reqKeyList
			reqKeysList.add(reqKey);
		}

		// Read all values at once when there are many requirements and attributes
		if (reqKeysList.size() > 20 && getAttributeKeys().size() > 2)
			readAttributesInBulk();
		else
			readAttributesIndividually();

		tt.stop();
	}
	
	/**
	 * Chosen when there are at most 20 requirements or at most 2 attribute keys; for example, 25
	 * requirements with 3 keys go to bulk reading, while 25 with 2 keys come here. Each attribute
	 * appends one RpAttrValue per requirement, then runs that attribute's own query through
	 * DbUtil.doSplitQuery.
	 */
	private void readAttributesIndividually() throws RpException {
		Iterator iter = getAttributeKeys().iterator();
		while (iter.hasNext()) {
			RpViewProperty rpViewProperty = (RpViewProperty) iter.next();
			TraceTime tt2 = new TraceTime(AttributeMatrixContent.class
					+ ".constructor - Execute Attibute view - process attribute values for one attribute: " + rpViewProperty.value);
			tt2.start();

			if (rpViewProperty.getDataType().compareToIgnoreCase("i") == 0) {
				// Since it's a user defined field we need to open an ADO connection
				Integer fieldId = (Integer) rpViewProperty.getValue();
				String name = (String) getFieldsHashtable().get(fieldId);

				// A field without a label row is skipped, so the requirement lists get no entry
				// for it at all.
				if (name != null) {
					Iterator iter1 = requirements.iterator();
					while (iter1.hasNext()) {
						RpRequirement rpRequirement = (RpRequirement) iter1.next();
						//Add one RpAttrValue for each requirement to store the attribute value
						RpAttrValue rpAttrValue = ApiFactoryImpl.eINSTANCE.createRpAttrValue();
						// Only user-defined field values carry the field ID as key; view-property
						// values are left without one.
						rpAttrValue.setKey(fieldId);
						rpAttrValue.setIsHidden(false);
						rpAttrValue.setProjectGUID(rpRequirement.getProject().getGUID());
						rpAttrValue.setName(name);
						List reqAttrValues = ((List) getRequirementsToAttributeValues().get(new Integer(rpRequirement.getKey())));
						reqAttrValues.add(rpAttrValue);
					}

					// The append loop above must finish first: the readers write into
					// reqAttrValues.get(size - 1), which is the object just added for this field.
					if (getValueFields().contains(fieldId)) {
						//Its a user text field.
						readUserDefinedFieldValues(fieldId);
					} else {
						//Its a user list field.
						readUserDefinedListValues(fieldId);
					}

				}
			} else if (rpViewProperty.getDataType().compareToIgnoreCase("y") == 0) {
				// Derived view properties require no ADO connection.
				//otherwise the view properties require an ADO connection.
				String propertyName = (String) rpViewProperty.getValue();
				// Unrecognised property names translate to an empty string and are skipped
				// entirely.
				String name = this.translatePropertyName(propertyName);
				if (name.length() != 0) {
					// The flag depends only on propertyName, so the value left by the last
					// requirement holds for all of them; with no requirements it stays false.
					boolean propertyValueIsSet = false;

					//Add one RpAttrValue for each requirement to store the attribute value
					Iterator iter1 = requirements.iterator();
					while (iter1.hasNext()) {
						RpRequirement rpRequirement = (RpRequirement) iter1.next();
						RpAttrValue rpAttrValue = ApiFactoryImpl.eINSTANCE.createRpAttrValue();
						rpAttrValue.setIsHidden(false);
						rpAttrValue.setProjectGUID(rpRequirement.getProject().getGUID());
						rpAttrValue.setName(name);

						//Put the value of the Derived View Property to the RpAttrValue
						propertyValueIsSet = setDerivedViewProperty(propertyName, rpRequirement, rpAttrValue);
						List reqAttrValues = (List) getRequirementsToAttributeValues().get(new Integer(rpRequirement.getKey()));
						reqAttrValues.add(rpAttrValue);
					}

					// Properties that setDerivedViewProperty cannot fill (definitionContainer:,
					// author:, reason, externalVersionAsString, timeStamp, rootNumber) are read
					// from the database, overwriting the value just added for each requirement
					// that returns a row.
					if (!propertyValueIsSet) {
						//Since we weren't able to get the value as a derived view property, we need to open an ADO connection
						readViewProperty(propertyName);
					}
				}
			}

			tt2.stop();
		}
	}

	/**
	 * Works in two passes around one round of queries. The first pass splits user fields into text
	 * and list IDs and collects the view properties that can't be derived.
	 * readAllUserDefinedFieldValues then fills keyToReqValueMap, and the second pass builds and
	 * appends the RpAttrValue objects from that map. Unlike the per-attribute path, each query
	 * here puts all requirement keys into a single IN clause.
	 */
	private void readAttributesInBulk() throws RpException {
		ArrayList userDefinedFieldList = new ArrayList();
		ArrayList userDefinedListFieldList = new ArrayList();
		ArrayList viewPropertyList = new ArrayList();
		int i = 0;
		Iterator iter = getAttributeKeys().iterator();
		while (iter.hasNext()) {
			RpViewProperty rpViewProperty = (RpViewProperty) iter.next();
			if (rpViewProperty.getDataType().compareToIgnoreCase("i") == 0) {
				// Its a user defined field
				Integer fieldId = (Integer) rpViewProperty.getValue();
				// Separate user defined fields into text fields and list item fields
				if (getValueFields().contains(fieldId)) {
					// Its a user defined text field
					userDefinedFieldList.add(fieldId);
				} else {
					// Its a user defined list field
					userDefinedListFieldList.add(fieldId);
				}
			} else if (rpViewProperty.getDataType().compareToIgnoreCase("y") == 0) {
				// Derived view properties require no ADO connection.
				// But otherwise the view properties require an ADO connection
				String propertyName = (String) rpViewProperty.getValue();
				String name = this.translatePropertyName(propertyName);
				if (name.length() != 0) {
					boolean propertyValueIsSet = false;

					//Add one RpAttrValue for each requirement to store the attribute value
					Iterator iter1 = requirements.iterator();
					// The RpAttrValue objects made in this first pass are never added to any list;
					// the loop only obtains the derived flag for the property.
					while (iter1.hasNext()) {
						RpRequirement rpRequirement = (RpRequirement) iter1.next();
						RpAttrValue rpAttrValue = ApiFactoryImpl.eINSTANCE.createRpAttrValue();
						rpAttrValue.setIsHidden(false);
						rpAttrValue.setProjectGUID(rpRequirement.getProject().getGUID());
						rpAttrValue.setName(name);

						// Determine if the Derived View Property is available
						propertyValueIsSet = setDerivedViewProperty(propertyName, rpRequirement, rpAttrValue);
					}
					// Put the view property to our list if it is not a Derived View Property
					if (!propertyValueIsSet)
						viewPropertyList.add(propertyName);
				}
			}
			i++;
		}
		
		// Get each user defined field value and put into memory
		HashMap keyToReqValueMap = new HashMap();
		// Text and list values are stored under their Integer field ID and view properties under
		// their String name; a field sits in only one of the two ID lists, so the three kinds
		// share one map without clashing keys.
		readAllUserDefinedFieldValues(keyToReqValueMap, userDefinedFieldList, userDefinedListFieldList, viewPropertyList);
		userDefinedFieldList.clear();
		userDefinedFieldList = null;
		userDefinedListFieldList.clear();
		userDefinedListFieldList = null;
		viewPropertyList.clear();
		viewPropertyList = null;
		i = 0;
		Iterator iter1 = getAttributeKeys().iterator();
		while (iter1.hasNext()) {
			RpViewProperty rpViewProperty = (RpViewProperty) iter1.next();
			if (rpViewProperty.getDataType().compareToIgnoreCase("i") == 0) {
				// Its a user defined field
				Integer fieldId = (Integer) rpViewProperty.getValue();
				// Get the field name
				String name = (String) getFieldsHashtable().get(fieldId);

				// As in the per-attribute path, a field without a label adds nothing for any
				// requirement.
				if (name != null) {
					Iterator iter11 = requirements.iterator();
					while (iter11.hasNext()) {
						RpRequirement rpRequirement = (RpRequirement) iter11.next();
						// Add one RpAttrValue for each requirement to store the attribute value
						RpAttrValue rpAttrValue = ApiFactoryImpl.eINSTANCE.createRpAttrValue();
						rpAttrValue.setKey(fieldId);
						rpAttrValue.setIsHidden(false);
						rpAttrValue.setProjectGUID(rpRequirement.getProject().getGUID());
						rpAttrValue.setName(name);
						List reqAttrValues = ((List) getRequirementsToAttributeValues().get(new Integer(rpRequirement.getKey())));
						// If no row came back for this field at all, continue skips the add, so no
						// requirement gets a value object for it; if only this requirement lacks a
						// row, the object is still added but with no value set.
						HashMap reqValueMap = (HashMap) keyToReqValueMap.get(fieldId);
						if (reqValueMap == null)
							continue;
						String fieldValue = (String) reqValueMap.get(new Integer(rpRequirement.getKey()));
						if (fieldValue != null)
							rpAttrValue.setValue(fieldValue);
						if (DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled())
							DataaccessPlugin.OPTION_DATA_ACCESS.trace("OVERRIDDEN AttrValue with Name = " + rpAttrValue.getName() + " value = " + rpAttrValue.getValue());
						reqAttrValues.add(rpAttrValue);
					}
				}
			} else if (rpViewProperty.getDataType().compareToIgnoreCase("y") == 0) {
				// Derived view properties require no ADO connection.
				// But otherwise the view properties require an ADO connection
				String propertyName = (String) rpViewProperty.getValue();
				String name = this.translatePropertyName(propertyName);
				if (name.length() != 0) {
					boolean propertyValueIsSet = false;

					//Add one RpAttrValue for each requirement to store the attribute value
					Iterator iter11 = requirements.iterator();
					while (iter11.hasNext()) {
						RpRequirement rpRequirement = (RpRequirement) iter11.next();
						RpAttrValue rpAttrValue = ApiFactoryImpl.eINSTANCE.createRpAttrValue();
						rpAttrValue.setIsHidden(false);
						rpAttrValue.setProjectGUID(rpRequirement.getProject().getGUID());
						rpAttrValue.setName(name);
						// Determine if the Derived View Property is available
						propertyValueIsSet = setDerivedViewProperty(propertyName, rpRequirement, rpAttrValue);

						// Derived values are already set; other properties take the value gathered
						// by the view-property query. A property with no map entry, for example
						// when that query returned no rows, again skips the add for this
						// requirement.
						if (!propertyValueIsSet) {
							HashMap reqValueMap = (HashMap) keyToReqValueMap.get(propertyName);
							if (reqValueMap == null)
								continue;
							String fieldValue = (String) reqValueMap.get(new Integer(rpRequirement.getKey()));
							if (fieldValue != null)
								rpAttrValue.setValue(fieldValue);
						}

						List reqAttrValues = (List) getRequirementsToAttributeValues().get(new Integer(rpRequirement.getKey()));
						reqAttrValues.add(rpAttrValue);
					}
				}
			}
			i++;
		}
		
		// The map is only needed until its values have been copied into RpAttrValue objects.
		keyToReqValueMap.clear();
		keyToReqValueMap = null;
	}

	/**
	 * Fills rpAttrValue from data already on the requirement and returns true when no query is
	 * needed. uniqueid gives the key as text (key 42 gives "42"), packagename gives the package
	 * name or, without a package, the project name, and the trace names give the joined tags.
	 * definitionContainer: returns false even after setting "Database" for requirements that are
	 * not document-based, so a later document-name query can overwrite it. Unknown names return
	 * false with nothing set.
	 */
	private boolean setDerivedViewProperty(String propertyName, RpRequirement rpRequirement, RpAttrValue rpAttrValue) {
		boolean propertyValueIsSet = true;
		// Determine if the Derived View Property is available
		if (propertyName.compareToIgnoreCase("uniqueid") == 0) {
			//Since uniqueID is a derived view property we don't need to open an ADO connection
			rpAttrValue.setValue(Integer.toString(rpRequirement.getKey()));
		} else if (propertyName.compareToIgnoreCase("packagename") == 0) {
			//Since packageName is a derived view property we don't need to open an ADO connection
			if (rpRequirement.getPackage() != null) {
				rpAttrValue.setValue(rpRequirement.getPackage().getName());
			} else {
				rpAttrValue.setValue(rpRequirement.getProject().getName());
			}
		} else if (propertyName.compareToIgnoreCase("traceFromTags:") == 0) {
			//Find out which requirements this requirement traces from
			rpAttrValue.setValue(getTraceFromTags(rpRequirement));
		} else if (propertyName.compareToIgnoreCase("traceToTags:") == 0) {
			//Find out which requirements this requirement is traced to
			rpAttrValue.setValue(getTraceToTags(rpRequirement));
		} else if(propertyName.compareToIgnoreCase("definitionContainer:") == 0) {
			propertyValueIsSet = false;
			//see if the requirement is in the database
			if (rpRequirement.isDocBased() == false) {
				//puts "Database" in the rpAttrValue because the requirement is in the database instead of the document.
				//Note, if you want the actual name of the Database, it is accessible in the RPPROJECT table. Just have the user put in the user id and password and look it up
				rpAttrValue.setValue("Database");
			}
		} else {
			propertyValueIsSet = false;
		}
		return propertyValueIsSet;
	}
	/**
	 * Reads one non-derived view property for all requirements. DbUtil.doSplitQuery calls doQuery
	 * with requirement keys as text, which is placed inside an SQL IN (...) list. Each returned
	 * row overwrites the value of the last RpAttrValue in that requirement's list, which must be
	 * the object readAttributesIndividually has just added for this property.
	 */
	private void readViewProperty(String propertyName) throws RpException {
		DbUtil.ISplitQuery splitQuery = new DbUtil.ISplitQuery() {
			public void doQuery(String reqKeys) throws RpException {
				queryViewProperty(reqKeys);
			}
			private void queryViewProperty(String reqKeys) throws RpException {
				try {
					// Each doQuery call opens its own data-services object and releases it, with
					// the proxy and recordset, in the finally block below.
					Object dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());

					_Data dataPtr = new _DataProxy(dataServices);
					_Recordset reqsRecordSet = null;
					_Fields fieldsPtr = null;
					try {
					String schema = dataPtr.getSchema();
					// A null schema becomes empty so table names stay unqualified; otherwise the
					// schema text is prefixed directly to each table name.
					if (schema == null)
						schema = "";

					StringBuffer sSQL = new StringBuffer();

					//Create sql statement
					if (propertyName.compareToIgnoreCase("definitionContainer:") == 0) {
						// Create a string buffer and append the needed components of the SQL statement.
						sSQL.append("SELECT RQREQUIREMENTS.ID, RQDOCUMENTS.NAME ");
						// Only requirements whose BOOKMARKDOCUMENTID matches a document return a
						// row, so the others keep the "Database" text set by
						// setDerivedViewProperty.
						sSQL.append("FROM " + schema + "RQREQUIREMENTS, " + schema + "RQDOCUMENTS ");
						sSQL.append("WHERE (RQREQUIREMENTS.BOOKMARKDOCUMENTID = RQDOCUMENTS.ID) ");
						sSQL.append("AND RQREQUIREMENTS.ID IN (" + reqKeys + ")");

					} else {
						// Every property that can reach this branch maps to one of the columns
						// below: uniqueid, packagename and the trace names are derived, and
						// unknown names were filtered out by translatePropertyName.
						String columnName = "";
						//Get the name of the Derived View Property to be used in the SELECT statement
						if (propertyName.compareToIgnoreCase("author:") == 0) {
							columnName = "RQUSERS.LOGINNAME";
						} else if (propertyName.compareToIgnoreCase("reason") == 0) {
							columnName = "RQREQUIREMENTS.VERSIONREASON";
						} else if (propertyName.compareToIgnoreCase("externalVersionAsString") == 0) {
							columnName = "RQREQUIREMENTS.VERSIONNUMBER";
						} else if (propertyName.compareToIgnoreCase("timeStamp") == 0) {
							columnName = "RQREQUIREMENTS.VERSIONDATETIME";
						} else if (propertyName.compareToIgnoreCase("rootNumber") == 0) {
							columnName = "RQREQUIREMENTS.TAG";
						}
						//Create a string buffer and append the needed components of the SQL statement.
						sSQL = new StringBuffer("SELECT RQREQUIREMENTS.ID, " + columnName);
						sSQL.append(" FROM " + schema + "RQREQUIREMENTS, " + schema + "RQUSERS ");
						sSQL.append("WHERE RQREQUIREMENTS.ID IN (" + reqKeys + ")");
						// The join on VERSIONUSERID means a requirement without a matching RQUSERS
						// row returns no row and gets no value from this query.
						sSQL.append(" AND (RQREQUIREMENTS.VERSIONUSERID = RQUSERS.ID)");
					}
					DbUtil.trace("queryViewProperty: " + sSQL.toString());

					boolean skipSQLCheck = true;

					int recordCount[] = new int[1];
					reqsRecordSet = dataPtr.GetRecordset(sSQL.toString(),
							0, 1, 0, recordCount, skipSQLCheck);

					// getGetRows is indexed column first, as data[column][row], so data[0].length
					// is the number of rows.
					Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

					if (data != null)
						recordCount[0] = data[0].length;

					int idFld = 0;//Integer
					int viewPropertyFld = 1;

					if (recordCount[0] > 0) {
						//Process recordSet
						for (int i = 0; i < recordCount[0]; i++) {
							Integer reqKey = (Integer) data[idFld][i];
							String viewProperty = "";

							// timeStamp is formatted by dbValueDateToString, rootNumber goes
							// through dbValueToInt so the tag shows as a plain integer, and the
							// rest are read as strings.
							if (propertyName.compareToIgnoreCase("timeStamp") == 0) {
								viewProperty = DbUtil.dbValueDateToString(data[viewPropertyFld][i]);
							} else if (propertyName.compareToIgnoreCase("rootNumber") == 0) {
								viewProperty = String.valueOf(DbUtil.dbValueToInt(data[viewPropertyFld][i]));
							} else {
								viewProperty = DbUtil.dbValueToString(data[viewPropertyFld][i]);
							}
							List reqAttrValues = (List) getRequirementsToAttributeValues().get(reqKey);
							// The last element is the object appended for this property, since the
							// per-attribute loop adds before it queries.
							RpAttrValue rpAttrValue = (RpAttrValue) reqAttrValues.get(reqAttrValues.size() - 1);
							rpAttrValue.setValue(viewProperty);
						}
					}

					} finally {
					//Release opened field object
					if (fieldsPtr != null)
						RJCBUtilities.release(fieldsPtr);
					//Close and release recordset object
					if (reqsRecordSet != null)
						RJCBUtilities.release(reqsRecordSet);

					// Release runs in finally, so the COM objects are freed even when the query
					// throws; the recordset goes first, then the services object and the proxy
					// built on it.
					if (dataServices != null)
						RJCBUtilities.release(dataServices);
					//Release the data object
					if (dataPtr != null)
						RJCBUtilities.release(dataPtr);
					}
				} catch (ComException ce) {
					// COM failures become RpException through the factory; IO errors are wrapped
					// in an unchecked RuntimeException, since doQuery may only throw RpException.
					throw RpExceptionFactory.getInstance().createRpException(ce);
				} catch(IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		DbUtil.doSplitQuery(reqKeysList, splitQuery);
	}
	
	/**
	 * Subtracts 25202 days and converts the rest to milliseconds; millisecondsPerDay is a long, so
	 * the product is computed in long. For example, 25203 days becomes 1 day, which is 86,400,000
	 * ms.
	 */
	private long daysToMilliseconds(int days) {
		int daysFrom1900To1970 = 25202;
		days -= daysFrom1900To1970;
		long millisecondsPerDay = 86400000;
		return (days * millisecondsPerDay);
	}

	/**
	 * Formats a numeric day count as MM/dd/yyyy. The epoch string is parsed with a fixed US
	 * pattern, whatever the default locale. If that parse or the number parse fails, the input
	 * comes back unchanged.
	 */
	private String translateDate(String value) {
		// Worked example: "25203" lands 1 day after the parsed epoch and is formatted
		// "01/02/1970", while "25202" gives "01/01/1970". The pattern ends at the AM marker, so
		// the trailing ", GMT" is not read, and the epoch is midnight in the formatter's default
		// time zone, which the same formatter then uses for output.
		try {
			int days = Integer.parseInt(value);
			SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy h:mm a", Locale.US);
			Date date = sdf.parse("01/01/70 0:0 AM, GMT");
			date.setTime(date.getTime() + daysToMilliseconds(days));
			sdf.applyPattern("MM/dd/yyyy");
			return sdf.format(date);
		} catch (NumberFormatException e) {
//			 This code is called only if the value is not a number. Just leave the value as is.
		} catch (ParseException e) {
//			 Parsing the epoch failed. Just leave the value as is.
		}
		return value;
	}

	
	/**
	 * Reads the value as seconds after the same midnight epoch: "3600" gives "01:00 AM" and
	 * "45000" gives "12:30 PM". Non-numeric text or a failed epoch parse returns the input
	 * unchanged.
	 */
	private String translateTime(String value) {
		try {
			int seconds = Integer.parseInt(value);
			SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy h:mm a", Locale.US);
			Date date = sdf.parse("01/01/70 0:0 AM, GMT");
			date.setTime(date.getTime() + seconds * 1000);
			sdf.applyPattern("hh:mm aaa");
			return sdf.format(date);
		} catch (NumberFormatException e) {
//			 This code is called only if the value is not a number. Just leave the value as is.
		} catch (ParseException e) {
//			 Parsing the epoch failed. Just leave the value as is.
		}
		return value;
	}

	/**
	 * Fills keyToReqValueMap with three queries over one data-services object: text field values,
	 * list field values and non-derived view properties. Each is mapped as key to (requirement key
	 * to display string). All requirement keys go into a single IN clause, so keys 3, 5 and 9 give
	 * " (3, 5, 9)". Nothing is queried when there are no requirement keys.
	 */
	private void readAllUserDefinedFieldValues(final HashMap keyToReqValueMap, List userDefinedFieldList, List userDefinedListFieldList, List viewPropertyList) throws RpException {
		try {
			Object dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());

			_Data dataPtr = new _DataProxy(dataServices);
			try {
			String schema = dataPtr.getSchema();
			if (schema == null)
				schema = "";


			StringBuffer reqKeyWhereClause = new StringBuffer();
//			append each of the keys to the reqKeysList
			for (int i = 0; i < reqKeysList.size(); i++) {
				if (i == 0) {
					reqKeyWhereClause.append(" (").append(reqKeysList.get(i));
				} else {
					reqKeyWhereClause.append(", ").append(reqKeysList.get(i));
				}
			}
			if(reqKeyWhereClause.length() > 0) {
				reqKeyWhereClause.append(")");
				StringBuffer fieldIdWhereClause = new StringBuffer();
				List fieldIntegers = userDefinedFieldList;
				// Field IDs are joined with OR, so 12 and 14 give "((FIELDID = 12) OR (FIELDID =
				// 14))"; with no text fields the clause stays empty and the text query is skipped.
				for (int i = 0; i < fieldIntegers.size(); i++) {
					if (i == 0) {
						fieldIdWhereClause.append("(");
					} else {
						fieldIdWhereClause.append(" OR ");
					}
					fieldIdWhereClause.append("(FIELDID = ").append(((Integer)fieldIntegers.get(i)).intValue()).append(")");
				}
				if(fieldIdWhereClause.length() > 0) {
					fieldIdWhereClause.append(")");
					_Recordset reqsRecordSet = null;
					_Fields fieldsPtr = null;
					try {
						StringBuffer sSQL = new StringBuffer("SELECT RqUserDefinedFieldValues.REQUIREMENTID, RqUserDefinedFieldValues.FIELDVALUE, RqUserDefinedFieldValues.FIELDID,RqUserDefinedFields.DATATYPE ");
						sSQL.append("FROM ").append(schema).append("RqUserDefinedFieldValues, ").append(schema).append("RqUserDefinedFields ");
						sSQL.append("WHERE (REQUIREMENTID in").append(reqKeyWhereClause.toString()).append(") AND ").append(fieldIdWhereClause.toString());
						sSQL.append("AND (RqUserDefinedFieldValues.FIELDID = RqUserDefinedFields.ID)");
						DbUtil.trace("queryUserDefinedFieldValues: " + sSQL.toString());

						TraceTime tt = new TraceTime(AttributeMatrixContent.class + ".readAllUserDefinedFieldValues(HashMap, List, List, List) - Run Field Values SQL query");
						tt.start();
						boolean skipSQLCheck = true;

						int recordCount[] = new int[1];
						reqsRecordSet = dataPtr.GetRecordset(sSQL.toString(),
								0, 1, 0, recordCount, skipSQLCheck);

						Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

						if(data != null)
							recordCount[0] = data[0].length;
						tt.stop();
						int idFld = 0;//Integer
						int fieldValueFld = 1;
						int fieldIdFld = 2;
						int dataTypeFld = 3;

						if (recordCount[0] > 0) {
							//Process recordSet
							for(int i = 0; i < recordCount[0]; i++) {
								Integer reqKey = (Integer) data[idFld][i];

								String fieldValue = DbUtil.dbValueToString(data[fieldValueFld][i]);
								int datatype;
								// DATATYPE may come back as Integer or Byte, and both are widened
								// to int. Type 4 values go through translateDate and type 5
								// through translateTime; the rest stay as read.
								if(data[dataTypeFld][i] instanceof Integer)
									datatype = ((Integer) data[dataTypeFld][i]).intValue();
								else
								{
									byte datatypeByte = ((Byte) data[dataTypeFld][i]).byteValue();
									datatype = datatypeByte;
								}
								if(datatype == 4)
									fieldValue = translateDate(fieldValue);
								else if(datatype == 5)
									fieldValue = translateTime(fieldValue);
								Integer fieldKey = (Integer) data[fieldIdFld][i];
								// Inner maps are created on first use, so a field appears in
								// keyToReqValueMap only when at least one row was returned for it.
								HashMap reqValueMap = (HashMap) keyToReqValueMap.get(fieldKey);
								if(reqValueMap == null)
								{
									reqValueMap = new HashMap();
									keyToReqValueMap.put(fieldKey, reqValueMap);
								}
								//Put the value to requriement
								reqValueMap.put(reqKey, fieldValue);
							}
						}

					} catch (ComException ce) {
						throw RpExceptionFactory.getInstance().createRpException(ce);
					} catch(IOException e) {
						throw new RuntimeException(e);
					} finally {
						//Release opened field object
						if (fieldsPtr != null)
							RJCBUtilities.release(fieldsPtr);
						//Close and release recordset object
						if (reqsRecordSet != null)
							RJCBUtilities.release(reqsRecordSet);
					}
				}
				// The same OR clause is rebuilt for the list fields; with no list fields the list
				// query is skipped.
				fieldIntegers = userDefinedListFieldList;
				fieldIdWhereClause = new StringBuffer();
				for (int i = 0; i < fieldIntegers.size(); i++) {
					if (i == 0) {
						fieldIdWhereClause.append("(");
					} else {
						fieldIdWhereClause.append(" OR ");
					}
					fieldIdWhereClause.append("(FIELDID = ").append(((Integer)fieldIntegers.get(i)).intValue()).append(")");
				}
				if(fieldIdWhereClause.length() > 0) {
					fieldIdWhereClause.append(")");
					_Recordset reqsRecordSet = null;
					_Fields fieldsPtr = null;
					try {
						StringBuffer sSQL = new StringBuffer("SELECT REQUIREMENTID, LISTITEMID, FIELDID ");
						sSQL.append("FROM ").append(schema).append("RqUserDefinedListValues ");
						sSQL.append("WHERE (REQUIREMENTID in ").append(reqKeyWhereClause.toString()).append(") AND ").append(fieldIdWhereClause.toString());
						sSQL.append(" ORDER BY REQUIREMENTID, FIELDID");
						DbUtil.trace("queryUserDefinedListValues: " + sSQL.toString());

						TraceTime tt = new TraceTime(AttributeMatrixContent.class + ".readAllUserDefinedFieldValues(HashMap, List, List, List) - Run Field List Values SQL query");
						tt.start();
						boolean skipSQLCheck = true;

						int recordCount[] = new int[1];
						reqsRecordSet = dataPtr.GetRecordset(sSQL.toString(),
								0, 1, 0, recordCount, skipSQLCheck);

						Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

						if (data != null)
							recordCount[0] = data[0].length;
						tt.stop();

						int idFld            = 0; // Integer
						int listItemIdFld    = 1; // Integer
						int fieldIdFld       = 2; // Integer

						int currentReqId = -1;
						int currentFieldId = -1;
						if (recordCount[0] > 0) {
							//Process recordSet
							for(int i = 0; i < recordCount[0]; i++) {
								Integer reqId = (Integer) data[idFld][i];
								Integer listItemId = (Integer) data[listItemIdFld][i];
								Integer fieldId = (Integer) data[fieldIdFld][i];
								HashMap reqValueMap = (HashMap) keyToReqValueMap.get(fieldId);
								if(reqValueMap == null)
								{
									reqValueMap = new HashMap();
									keyToReqValueMap.put(fieldId, reqValueMap);
								}
								// Example: rows (7, item 100, field 12) and then (7, item 101,
								// field 12) store text(100) and then "text(100),text(101)" for
								// requirement 7. When the requirement or field changes, the stored
								// value is replaced by the single item text.
								String fieldValue = (String) reqValueMap.get(reqId);
								if(fieldValue == null)
									fieldValue = "";
								String actualOverrideValue = (String) getListItemsHashtable().get(listItemId);
								// Rows are ordered by requirement and field, so consecutive rows of the same pair are joined into one value
								if ((currentReqId == reqId.intValue()) && (currentFieldId == fieldId.intValue())) {
									fieldValue = fieldValue.concat(",").concat(actualOverrideValue);
								} else {
									currentReqId = reqId.intValue();
									currentFieldId = fieldId.intValue();
									fieldValue = actualOverrideValue;
								}
								//Put the value to requriement
								reqValueMap.put(reqId, fieldValue);
							}
						}

					} catch (ComException ce) {
						throw RpExceptionFactory.getInstance().createRpException(ce);
					} catch(IOException e) {
						throw new RuntimeException(e);
					} finally {
						//Release opened field object
						if (fieldsPtr != null) {
							RJCBUtilities.release(fieldsPtr);
						}
						//Close and release recordset object
						if (reqsRecordSet != null) {
							RJCBUtilities.release(reqsRecordSet);
						}
					}
				}
				_Recordset reqsRecordSet = null;
				_Fields fieldsPtr = null;
				try {
					StringBuffer sSQL = new StringBuffer();
					StringBuffer columnNameSelect = new StringBuffer();
					// Each distinct property that maps to a column gets one select position,
					// counted from 1 because column 0 is RQREQUIREMENTS.ID. For example, author:
					// and timeStamp give ", RQUSERS.LOGINNAME, RQREQUIREMENTS.VERSIONDATETIME" at
					// positions 1 and 2, and a repeated name is not added twice.
					HashMap propertyNameToSelectIndex = new HashMap();
					int selectIndex = 1 ;
					String propertyName;
					for(int i=0;i<viewPropertyList.size(); i++)
					{
						propertyName = (String) viewPropertyList.get(i);
						String columnName = "";
						//Get the name of the Derived View Property to be used in the SELECT statement
						if(propertyName.compareToIgnoreCase("definitionContainer:") == 0) {
							// definitionContainer: uses a correlated subquery, so a requirement
							// without a document still returns a row, with a null name.
							columnName = "(SELECT RQDOCUMENTS.NAME FROM " + schema + "RQDOCUMENTS WHERE RQDOCUMENTS.ID = RQREQUIREMENTS.BOOKMARKDOCUMENTID)";
						}
						else if (propertyName.compareToIgnoreCase("author:") == 0) {
							columnName = "RQUSERS.LOGINNAME";
						} else if (propertyName.compareToIgnoreCase("reason") == 0) {
							columnName = "RQREQUIREMENTS.VERSIONREASON";
						} else if (propertyName.compareToIgnoreCase("externalVersionAsString") == 0) {
							columnName = "RQREQUIREMENTS.VERSIONNUMBER";
						} else if (propertyName.compareToIgnoreCase("timeStamp") == 0) {
							columnName = "RQREQUIREMENTS.VERSIONDATETIME";
						} else if (propertyName.compareToIgnoreCase("rootNumber") == 0) {
							columnName = "RQREQUIREMENTS.TAG";
						}
						if((columnName.length() > 0) && (propertyNameToSelectIndex.get(propertyName) == null))
						{
							propertyNameToSelectIndex.put(propertyName, new Integer(selectIndex));
							columnNameSelect.append(", ").append(columnName);
							selectIndex++;
						}
					}
					
					// The key list is rebuilt the same way without the leading space. This query
					// runs whenever there are requirement keys, selecting only the ID when no
					// property maps to a column; the loop below then has nothing to fill.
					reqKeyWhereClause =  new StringBuffer();
					for (int i = 0; i < reqKeysList.size(); i++) {
						if (i == 0) {
							reqKeyWhereClause.append("(").append(reqKeysList.get(i));
						} else {
							reqKeyWhereClause.append(", ").append(reqKeysList.get(i));
						}
					}
					if(reqKeyWhereClause.length() > 0) {
						reqKeyWhereClause.append(")");
						//Create a string buffer and append the needed components of the SQL statement.
						sSQL.append(("SELECT RQREQUIREMENTS.ID" + columnNameSelect.toString()) + " ");
						sSQL.append("FROM " + schema + "RQREQUIREMENTS, " + schema + "RQUSERS ");
						// As in readViewProperty, a requirement without a matching RQUSERS row
						// returns no row and gets no gathered value.
						sSQL.append("WHERE (RQREQUIREMENTS.VERSIONUSERID = RQUSERS.ID) ");
						sSQL.append(("AND (RQREQUIREMENTS.ID in " + reqKeyWhereClause.toString())).append(")");
						DbUtil.trace("queryViewProperty: " + sSQL.toString());

						TraceTime tt = new TraceTime(AttributeMatrixContent.class + ".readAllUserDefinedFieldValues(HashMap, List, List, List) - Run View Properties SQL query");
						tt.start();
						boolean skipSQLCheck = true;

						int recordCount[] = new int[1];
						reqsRecordSet = dataPtr.GetRecordset(sSQL.toString(),
								0, 1, 0, recordCount, skipSQLCheck);

						Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

						if(data != null)
							recordCount[0] = data[0].length;
						tt.stop();

						TraceTime tt2 = new TraceTime(AttributeMatrixContent.class + ".readAllUserDefinedFieldValues(HashMap, List, List, List) - Process View Properties");
						tt2.start();
						int idFld = 0;//Integer
						if (recordCount[0] > 0) 
						{
							String viewProperty;
							// Each property is processed across all rows, and its inner map is
							// created even if every value turns out null.
							Iterator iterator = propertyNameToSelectIndex.keySet().iterator();
							while(iterator.hasNext())
							{
								propertyName = (String) iterator.next();
								boolean isTimeStamp = false;
								boolean isRootNumber = false;
								boolean isDefContainer = false;
								HashMap reqValueMap = (HashMap) keyToReqValueMap.get(propertyName);
								if(reqValueMap == null)
								{
									reqValueMap = new HashMap();
									keyToReqValueMap.put(propertyName, reqValueMap);
								}
								int selectIndexValue = ((Integer)propertyNameToSelectIndex.get(propertyName)).intValue();
								if (propertyName.compareToIgnoreCase("timeStamp") == 0) 
									isTimeStamp = true;
								else if (propertyName.compareToIgnoreCase("rootNumber") == 0) 
									isRootNumber = true;
								else if(propertyName.compareToIgnoreCase("definitionContainer:") == 0) 
									isDefContainer = true;
								//Process recordSet
								for(int i = 0; i < recordCount[0]; i++) 
								{
									Integer reqKey = (Integer) data[idFld][i];
									viewProperty = "";
									Object object = data[selectIndexValue][i];
									// timeStamp uses the raw object's toString, rootNumber the
									// integer form, and everything else dbValueToString.
									if (isTimeStamp)
										viewProperty = object.toString();
									else if (isRootNumber)
										viewProperty = String.valueOf(DbUtil.dbValueToInt(object));
									else if(isDefContainer)
									{
										// A null document name puts nothing in the map for this
										// requirement, so the value set earlier by
										// setDerivedViewProperty is kept.
										if (object == null) 
										{
											continue;
										}
										else 
											viewProperty = DbUtil.dbValueToString(object);
									}
									else
									{ 
										viewProperty = DbUtil.dbValueToString(object);
									}
									reqValueMap.put(reqKey, viewProperty);
								}
							}
						}
						tt2.stop();
					}
				} catch (ComException ce) {
					throw RpExceptionFactory.getInstance().createRpException(ce);
				} catch(IOException e) {
					throw new RuntimeException(e);
				} finally {
					//Release opened field object
					if (fieldsPtr != null)
						RJCBUtilities.release(fieldsPtr);
					//Close and release recordset object
					if (reqsRecordSet != null)
						RJCBUtilities.release(reqsRecordSet);
				}
			}
			} finally {
				// Released in the outer finally, after all three inner recordsets, because this
				// one services object and proxy serve every query above.
				if (dataServices != null)
					RJCBUtilities.release(dataServices);
				//Release the data object
				if (dataPtr != null)
					RJCBUtilities.release(dataPtr);
			}
		} catch (ComException ce) {
			// Failures from opening services or reading the schema are converted here, the same
			// way as in the inner blocks.
			throw RpExceptionFactory.getInstance().createRpException(ce);
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads one text-type user field for all requirements. Like readViewProperty, it writes each
	 * row into the last RpAttrValue of the requirement's list, which readAttributesIndividually
	 * has just appended for this field.
	 */
	private void readUserDefinedFieldValues(final int fieldId) throws RpException {
		DbUtil.ISplitQuery splitQuery = new DbUtil.ISplitQuery() {
			public void doQuery(String reqKeys) throws RpException {
				queryUserDefinedFieldValues(reqKeys);
			}
			// These copies shadow the outer methods of the same name inside this anonymous class
			// and give the same results; for example, "25203" becomes "01/02/1970".
			private long daysToMilliseconds(int days) {
				int daysFrom1900To1970 = 25202;
				days -= daysFrom1900To1970;
				long millisecondsPerDay = 86400000;
				return (days * millisecondsPerDay);
			}

			private String translateDate(String value) {
				try {
					int days = Integer.parseInt(value);
					SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy h:mm a", Locale.US);
					Date date = sdf.parse("01/01/70 0:0 AM, GMT");
					date.setTime(date.getTime() + daysToMilliseconds(days));
					sdf.applyPattern("MM/dd/yyyy");
					return sdf.format(date);
				} catch (NumberFormatException e) {
//					 This code is called only if the value is not a number. Just leave the value as is.
				} catch (ParseException e) {
//					 Parsing the epoch failed. Just leave the value as is.
				}
				return value;
			}

			
			private String translateTime(String value) {
				try {
					int seconds = Integer.parseInt(value);
					SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy h:mm a", Locale.US);
					Date date = sdf.parse("01/01/70 0:0 AM, GMT");
					date.setTime(date.getTime() + seconds * 1000);
					sdf.applyPattern("hh:mm aaa");
					return sdf.format(date);
				} catch (NumberFormatException e) {
//					 This code is called only if the value is not a number. Just leave the value as is.
				} catch (ParseException e) {
//					 Parsing the epoch failed. Just leave the value as is.
				}
				return value;
			}
			
			private void queryUserDefinedFieldValues(String reqKeys) throws RpException {
				try {
					Object dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());

					_Data dataPtr = new _DataProxy(dataServices);
					_Recordset reqsRecordSet = null;
					_Fields fieldsPtr = null;
					try {
					String schema = dataPtr.getSchema();
					if(schema == null)
						schema = "";
					//Create a string buffer and append the needed components of the SQL statement.
					StringBuffer sSQL = new StringBuffer("SELECT RqUserDefinedFieldValues.REQUIREMENTID, RqUserDefinedFieldValues.FIELDVALUE, RqUserDefinedFields.DATATYPE ");

					sSQL.append("FROM ").append(schema);
					sSQL.append("RqUserDefinedFieldValues, ").append(schema).append("RqUserDefinedFields ");
					sSQL.append("WHERE ");
					sSQL.append("(RqUserDefinedFieldValues.REQUIREMENTID IN (").append(reqKeys).append(")) ");
					// fieldId is an int, so it is appended as plain digits; the join to
					// RqUserDefinedFields supplies DATATYPE for the date and time conversion
					// below.
					sSQL.append("AND (RqUserDefinedFieldValues.FIELDID = ").append(fieldId).append(") ");
					sSQL.append("AND (RqUserDefinedFieldValues.FIELDID = RqUserDefinedFields.ID)");

					DbUtil.trace("queryUserDefinedFieldValues: " + sSQL.toString());

					boolean skipSQLCheck = true;

					int recordCount[] = new int[1];
					reqsRecordSet = dataPtr.GetRecordset(sSQL.toString(),
							0, 1, 0, recordCount, skipSQLCheck);

					Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

					if(data != null)
						recordCount[0] = data[0].length;

					int idFld = 0;//Integer
					int fieldValueFld = 1;
					int dataTypeFld = 2;

					if (recordCount[0] > 0) {
						//Process recordSet
						for(int i = 0; i < recordCount[0]; i++)
						{
							Integer reqKey = (Integer) data[idFld][i];
							String fieldValue =  DbUtil.dbValueToString(data[fieldValueFld][i]);
							int datatype;
							if(data[dataTypeFld][i] instanceof Integer)
								datatype = ((Integer) data[dataTypeFld][i]).intValue();
							else
							{
								byte datatypeByte = ((Byte) data[dataTypeFld][i]).byteValue();
								datatype = datatypeByte;
							}
							// The same type 4 and type 5 conversions are applied as in the bulk
							// path, here through the local copies.
							if(datatype == 4)
								fieldValue = translateDate(fieldValue);
							else if(datatype == 5)
								fieldValue = translateTime(fieldValue);
							List reqAttrValues = (List) getRequirementsToAttributeValues().get(reqKey);
							// The value goes into the object the per-attribute loop has just
							// appended for this field.
							RpAttrValue rpAttrValue = (RpAttrValue) reqAttrValues.get(reqAttrValues.size() - 1);
							//Put the value to requriement
							rpAttrValue.setValue(fieldValue);
							if (DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled())
								DataaccessPlugin.OPTION_DATA_ACCESS.trace("OVERRIDDEN AttrValue with Name = " + rpAttrValue.getName() + " value = " + rpAttrValue.getValue());
						}
					}
					} finally {
					//Release opened field object
					if (fieldsPtr != null)
						RJCBUtilities.release(fieldsPtr);
					//Close and release recordset object
					if (reqsRecordSet != null)
						RJCBUtilities.release(reqsRecordSet);

					if (dataServices != null)
						RJCBUtilities.release(dataServices);
					//Release the data object
					if (dataPtr != null)
						RJCBUtilities.release(dataPtr);
					}
				} catch (ComException ce) {
					throw RpExceptionFactory.getInstance().createRpException(ce);
				} catch(IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		DbUtil.doSplitQuery(reqKeysList, splitQuery);
	}

	private void setUserDefinedFieldValues(final Integer fieldId, final Integer reqId) throws RpException {
	}

	/**
	 * Reads the selected items of one list field. Rows are ordered by requirement, and each
	 * requirement's item texts are joined with commas in its last RpAttrValue. For example, rows
	 * (7, item 100), (7, item 101), (8, item 100) give requirement 7 "text(100),text(101)" and
	 * requirement 8 "text(100)".
	 */
	private void readUserDefinedListValues(final int fieldId) throws RpException {
		DbUtil.ISplitQuery splitQuery = new DbUtil.ISplitQuery() {
			public void doQuery(String reqKeys) throws RpException {
				queryUserDefinedListValues(reqKeys);
			}
			private void queryUserDefinedListValues(String reqKeys) throws RpException {
				try {
					Object dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());

					_Data dataPtr = new _DataProxy(dataServices);
					_Recordset reqsRecordSet = null;
					_Fields fieldsPtr = null;
					try {
					String schema = dataPtr.getSchema();
					if(schema == null)
						schema = "";

					//Create a string buffer and append the needed components of the SQL statement.
					StringBuffer sSQL = new StringBuffer("SELECT REQUIREMENTID, LISTITEMID ");
					sSQL.append("FROM ").append(schema).append("RqUserDefinedListValues ");
					sSQL.append("WHERE (REQUIREMENTID IN (").append(reqKeys).append(")) AND (FIELDID = ").append(fieldId).append(") ");
					sSQL.append("ORDER BY REQUIREMENTID");
					DbUtil.trace("queryUserDefinedListValues: " + sSQL.toString());

					boolean skipSQLCheck = true;

					int recordCount[] = new int[1];
					reqsRecordSet = dataPtr.GetRecordset(sSQL.toString(),
							0, 1, 0, recordCount, skipSQLCheck);

					Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

					if(data != null)
						recordCount[0] = data[0].length;

					int idFld = 0;//Integer
					int listItemIdFld = 1;

					// Holds the requirement of the previous row: the first row of each requirement
					// replaces the value, and later rows append to it.
					int currentReqId = -1;
					if (recordCount[0] > 0) 
					{
						for (int i = 0; i < recordCount[0]; i++) 
						{
							Integer reqId = (Integer) data[idFld][i];
							//Put the value to requriement
							List reqAttrValues = (List) getRequirementsToAttributeValues().get(reqId);
							RpAttrValue rpAttrValue = (RpAttrValue) reqAttrValues.get(reqAttrValues.size() - 1);
							Integer listItemId = (Integer) data[listItemIdFld][i];
							String actualOverrideValue = (String) getListItemsHashtable().get(listItemId);
							// Rows are ordered by requirement, so further items of the same requirement are appended
							if (currentReqId != reqId.intValue()) 
							{
								currentReqId = reqId.intValue();
								rpAttrValue.setValue(actualOverrideValue);
							}
							else {
								// The stored value is read back and extended, so "Low" followed by
								// "High" becomes "Low,High".
								rpAttrValue.setValue(rpAttrValue.getValue().concat(",").concat(actualOverrideValue));
							}
							if (DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled())
								DataaccessPlugin.OPTION_DATA_ACCESS.trace("OVERRIDDEN AttrValue with Name = " + rpAttrValue.getName() + " value = " + rpAttrValue.getValue());
						}
					}
					} finally {
					//Release opened field object
					if (fieldsPtr != null)
						RJCBUtilities.release(fieldsPtr);
					//Close and release recordset object
					if (reqsRecordSet != null)
						RJCBUtilities.release(reqsRecordSet);
					if (dataServices != null)
						RJCBUtilities.release(dataServices);
					//Release the data object
					if (dataPtr != null)
						RJCBUtilities.release(dataPtr);
					}
				} catch (ComException ce) {
					throw RpExceptionFactory.getInstance().createRpException(ce);
				} catch(IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		DbUtil.doSplitQuery(reqKeysList, splitQuery);
	}

	/**
	 * Loads ID, DATATYPE and LABEL for the given field IDs from RQUSERDEFINEDFIELDS; the key text
	 * from doSplitQuery goes into a WHERE ID IN (...) clause. Each label is stored in
	 * fieldsHashtable, and each ID goes into listValueFields when DATATYPE is 0 or 10 and into
	 * valueFields otherwise.
	 */
	private void readUserDefinedFields(List fieldIds) throws RpException {
		DbUtil.ISplitQuery splitQuery = new DbUtil.ISplitQuery() {
			public void doQuery(String fieldKeys) throws RpException {
				queryUserDefinedListItems(fieldKeys);
			}
			private void queryUserDefinedListItems(String fieldKeys) throws RpException {
				try {
					Object dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());

					_Data dataPtr = new _DataProxy(dataServices);
					_Recordset reqsRecordSet = null;
					_Fields fieldsPtr = null;
					try {
					String schema = dataPtr.getSchema();
					if (schema == null)
						schema = "";

					//Create a string buffer and append the needed components of the SQL statement.
					StringBuffer sSQL = new StringBuffer("SELECT ID, DATATYPE, LABEL ");

					//Create the FROM portion of the SQL statement
					sSQL.append("FROM ").append(schema).append("RQUSERDEFINEDFIELDS ");

					sSQL.append("WHERE ID IN (" + fieldKeys + ")");

					DbUtil.trace("queryUserDefinedListItems: " + sSQL.toString());

					boolean skipSQLCheck = true;

					int recordCount[] = new int[1];
					reqsRecordSet = dataPtr.GetRecordset(sSQL.toString(),
							0, 1, 0, recordCount, skipSQLCheck);

					Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

					if (data != null) 
					{
						recordCount[0] = data[0].length;
					}

					int idFld            = 0; // Integer
					int datatypeFld         = 1; // Integer
					int labelFld         = 2; // String

					if (recordCount[0] > 0) {
						//Process recordSet
						for (int i = 0; i < recordCount[0]; i++) {
							fieldsPtr = reqsRecordSet.getFields();
							Object key = data[idFld][i];
							int datatype = DbUtil.dbValueByteOrIntOrShortToInteger(data[datatypeFld][i]);

							if ((datatype == 0) || (datatype == 10))
								getListValueFields().add(key);
							else
								getValueFields().add(key);

							String name = (String) data[labelFld][i];

							// A field returned twice keeps the label of the later row, but its ID
							// is added to a kind list each time.
							getFieldsHashtable().put(key, name);
						}
					}

					} finally {
					//Release opened field object
					if (fieldsPtr != null)
						RJCBUtilities.release(fieldsPtr);
					//Close and release recordset object
					if (reqsRecordSet != null)
						RJCBUtilities.release(reqsRecordSet);

					if (dataServices != null)
						RJCBUtilities.release(dataServices);
					//Release the data object
					if (dataPtr != null)
						RJCBUtilities.release(dataPtr);
					}
				} catch (ComException ce) {
					throw RpExceptionFactory.getInstance().createRpException(ce);
				} catch(IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		DbUtil.doSplitQuery(fieldIds, splitQuery);
	}

	/**
	 * Loads the ITEMID and ITEMTEXT of every list item belonging to the given fields into
	 * listItemsHashtable; a later row with the same ITEMID replaces the earlier text.
	 */
	private void readUserDefinedListItems(List fieldIds) throws RpException {
		DbUtil.ISplitQuery splitQuery = new DbUtil.ISplitQuery() {
			public void doQuery(String fieldKeys) throws RpException {
				queryUserDefinedListItems(fieldKeys);
			}
			private void queryUserDefinedListItems(String fieldKeys) throws RpException {
				try {
					Object dataServices = reqProProject.getDataServices(reqProProject.getApplication().getServerInformation().getInstance());

					_Data dataPtr = new _DataProxy(dataServices);
					_Recordset reqsRecordSet = null;
					_Fields fieldsPtr = null;
					try {
					String schema = dataPtr.getSchema();
					final StringBuffer sSQL;
					if (schema == null)
						schema = "";
					sSQL = new StringBuffer("SELECT ITEMID, ITEMTEXT ");
					sSQL.append("FROM ").append(schema).append("RqUserDefinedListItems ");
					sSQL.append("WHERE FIELDID IN (").append(fieldKeys).append(")");
					DbUtil.trace("SQL query string is: " + sSQL.toString());

					boolean skipSQLCheck = true;

					int recordCount[] = new int[1];
					reqsRecordSet = dataPtr.GetRecordset(sSQL.toString(),
							0, 1, 0, recordCount, skipSQLCheck);

					Object[][] data = (Object[][]) reqsRecordSet.getGetRows();

					if(data != null){
						recordCount[0] = data[0].length;
					}

					int itemIdFld            = 0; // Integer
					int itemTextFld         = 1; // String

					if (recordCount[0] > 0) {
						//Process recordSet
						for (int i = 0; i < recordCount[0]; i++) {
							Object key = data[itemIdFld][i];
							Object valu = data[itemTextFld][i];

							getListItemsHashtable().put(key, valu);
						}
					}

					} finally {
					//Release opened field object
					if (fieldsPtr != null)
						RJCBUtilities.release(fieldsPtr);
					//Close and release recordset object
					if (reqsRecordSet != null)
						RJCBUtilities.release(reqsRecordSet);

					if (dataServices != null)
						RJCBUtilities.release(dataServices);
					//Release the data object
					if (dataPtr != null)
						RJCBUtilities.release(dataPtr);
					}
				} catch (ComException ce) {
					throw RpExceptionFactory.getInstance().createRpException(ce);
				} catch(IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		DbUtil.doSplitQuery(fieldIds, splitQuery);
	}

	/**
	 * These accessors return the stored collections themselves, so changes made by callers are
	 * seen by this content.
	 */
	public List getAttributeKeys() {
		return attributeKeys;
	}
	/**
	 * The main result: requirement key mapped to the list of RpAttrValue objects built by the
	 * constructor.
	 */
	public Hashtable getRequirementsToAttributeValues() {
		return requirementsToAttributeValues;
	}
	public List getListValueFields() {
		return listValueFields;
	}
	public List getValueFields() {
		return valueFields;
	}
	public List getPropertiesList() {
		return propertiesList;
	}
	public List getRequirements() {
		return requirements;
	}
	public Hashtable getFieldsHashtable() {
		return fieldsHashtable;
	}
	public Hashtable getListItemsHashtable() {
		return listItemsHashtable;
	}
	public ArrayList getReqKeys() {
		return reqKeysList;
	}
	public _Project getReqProProject() {
		return reqProProject;
	}
	/**
	 * Maps property names to display labels, ignoring case: "author:" gives "Author" and
	 * "rootNumber" gives "RootTag#". Unknown names return an empty string, which callers treat as
	 * a signal to skip the property, and are logged when data-access tracing is on.
	 */
	private String translatePropertyName(String propertyName) {
		String actualName = "";
		if (propertyName.compareToIgnoreCase("uniqueid") == 0) {
			actualName = "Unique ID";
		} else if (propertyName.compareToIgnoreCase("packagename") == 0) {
			actualName = "Package";
		} else if(propertyName.compareToIgnoreCase("definitionContainer:") == 0) {
			actualName = "Location";
		} 
		else if(propertyName.compareToIgnoreCase("rootNumber") == 0) {
			actualName = "RootTag#";
		}
		else if (propertyName.compareToIgnoreCase("author:") == 0) {
			actualName = "Author";
		} else if (propertyName.compareToIgnoreCase("timeStamp") == 0) {
			actualName = "Date";
		} else if (propertyName.compareToIgnoreCase("reason") == 0) {
			actualName = "Reason";
		} else if (propertyName.compareToIgnoreCase("externalVersionAsString") == 0) {
			actualName = "Revision";
		} else if (propertyName.compareToIgnoreCase("traceFromTags:") == 0) {
			actualName = "Traced-From";
		} else if (propertyName.compareToIgnoreCase("traceToTags:") == 0) {
			actualName = "Traced-To";
		} else {
			if (DataaccessPlugin.OPTION_DATA_ACCESS.isEnabled())
				DataaccessPlugin.OPTION_DATA_ACCESS.trace("getViewPropertyAttribute: view property not recognized: " + propertyName);
		}
		return actualName;
	}
	/**
	 * Joins the tags of the requirements this one is traced from, adding "(s)" to suspect links
	 * and commas between entries, as in "SR1(s),SR2"; with no traces it returns an empty string.
	 */
	private static String getTraceFromTags(RpRequirement rpRequirement) {
		String traceFromTags = "";
		Iterator iter = rpRequirement.getFromTraces().iterator();
		while (iter.hasNext()) {
			RpRelationship rpRelationship = (RpRelationship) iter.next();
			if ((rpRelationship == null) || (rpRelationship.getFromRequirement() == null)) {
				if (DataaccessPlugin.OPTION_DEBUG.isEnabled())
					DataaccessPlugin.OPTION_DEBUG.trace(AttributeMatrixContent.class + ".getTraceFromTags() Something is null, which is unexpected");
			}
			traceFromTags = traceFromTags.concat(rpRelationship.getFromRequirement().getTag());
			if (rpRelationship.isSuspect()) {
				traceFromTags = traceFromTags.concat("(s)");
			}
			if (iter.hasNext()) {
				traceFromTags = traceFromTags.concat(",");
			}
		}
		return traceFromTags;
	}
	/**
	 * Same format as getTraceFromTags but over the requirements this one traces to; each link's
	 * target tag is used, so two links to "UC3" and a suspect "UC4" give "UC3,UC4(s)".
	 */
	private static String getTraceToTags(RpRequirement rpRequirement) {
		String traceToTags = "";
		Iterator iter = rpRequirement.getToTraces().iterator();
		while (iter.hasNext()) {
			RpRelationship rpRelationship = (RpRelationship) iter.next();
			traceToTags = traceToTags.concat(rpRelationship.getToRequirement().getTag());
			if (rpRelationship.isSuspect()) {
				traceToTags = traceToTags.concat("(s)");
			}
			if (iter.hasNext()) {
				traceToTags = traceToTags.concat(",");
			}
		}
		return traceToTags;
	}
}
