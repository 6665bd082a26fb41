/*
 * Turns SAX events from one RDF/XML document into LicenseData objects and hands them to the
 * migrator in one batch. startElement picks the object to build by matching substrings of the
 * element name and stores the element's first attribute. characters gathers the element text, and
 * endElement writes that text into the current object and adds finished objects to the container.
 * supportsFeature facts wait in a side list until their LicenseServer element ends, so each server
 * is added ahead of the features it supports. UserHost entries go into a static map that later
 * documents can also resolve references against.
 */
package com.ibm.rcl.datamigration;

import com.ibm.rcl.data.AllUserFact;
import com.ibm.rcl.data.ChargebackGroup;
import com.ibm.rcl.data.ChargebackGroupAction;
import com.ibm.rcl.data.ChargebackUser;
import com.ibm.rcl.data.FeatureFact;
import com.ibm.rcl.data.LicenseData;
import com.ibm.rcl.data.LicenseDataContainer;
import com.ibm.rcl.data.LicenseServer;
import com.ibm.rcl.data.LicenseServerFeatureSupportFact;
import com.ibm.rcl.data.LicenseUsageData;
import com.ibm.rcl.data.PerUserFact;
import com.ibm.rcl.data.UserHost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseHandler extends DefaultHandler 
{
	private Logger logger = LogManager.getLogger(ParseHandler.class);
	/**
	 * Objects collected for the current document; dump empties it after each bulk write.
	 */
	private LicenseDataContainer _objList = new LicenseDataContainer();
	/**
	 * supportsFeature facts waiting for the enclosing LicenseServer end tag, which moves them into
	 * _objList after the server.
	 */
	private List<LicenseData> _objSupportedFeatureList = new ArrayList<LicenseData>();
	/**
	 * First attribute of the most recent start tag, or null when that tag had none. endElement
	 * reads it too, so at an end tag it may hold a nested child's attribute rather than the ending
	 * element's.
	 */
	private String attrValue="";
	/**
	 * Server name from the LicenseServer attribute, copied into each supportsFeature fact started
	 * while it is set.
	 */
	private String currLicServer=null;
	/**
	 * Static, so entries keyed by the UserHost attribute value survive across handler instances
	 * and documents in the same JVM.
	 */
	private static Map<String,UserHost> _userHostMap = new HashMap<String,UserHost> ();
	String tab="";
	/**
	 * Reset at every start tag, so an element's text is complete only when it has no child
	 * elements.
	 */
	private java.lang.StringBuffer _tempString;
	private LicenseData _currLicenseObj;
	private LicenseData _currentServer;
	private UserHost _currUserHost; 
	private String _currentUserHostKey;
	/**
	 * True from a PerUserFact or AllUserFact start until its end tag; gates the usage-field
	 * branches in endElement.
	 */
	private boolean _bInsideObject = false;  // Need a better logic to do a context sensitive parse for XML
	private boolean _bInsideSupportsFeature = false;
	private boolean _bInsideAllUserFact= false;
	private boolean _bInsidePerUserFact= false;
	private LicenseDataMigrator ldmInstance;
	
	private enum factTypeInParsing {
		FEATURE, SERVER, SERVED, USERHOST, PRODUCT_FACT, USER_FACT
	}
	
	public ParseHandler(LicenseDataMigrator ldm)
	{
		ldmInstance = ldm;
	}
	
	public LicenseDataContainer getObjList() {
		return _objList;
	}
	
	/**
	 * Runs after the last element, so everything collected from this document is written in a
	 * single batch.
	 */
	public void endDocument() throws MigrationSAXException
	{
		dump();
	}
	
	/**
	 * Branches are tested in order with case-sensitive contains, and the first match wins. For
	 * example, a userHost reference does not match UserHost, and groupid or groupname tags are
	 * kept out of the group branch.
	 */
	public void startElement(String uri, String localName, String qName, 
            Attributes attributes) throws SAXException 
	{
		_tempString = new StringBuffer();
		if (attributes!=null)
			attrValue = attributes.getValue(0);

		if (qName!=null)
		{
			if (qName.contains("PerUserFact"))
			{				
				// Store any pending object and start a new
				// Per User Fact instance
				if ((_bInsideObject==true) && (_currLicenseObj!=null))
					_objList.add(_currLicenseObj);
				_bInsideObject = true;
				_bInsidePerUserFact = true;
				_currLicenseObj = new PerUserFact();
			}
			else if (qName.contains("AllUserFact"))
			{
				// Store any pending object and start a new
				// All User Fact instance
				if ((_bInsideObject==true) && (_currLicenseObj!=null))
					_objList.add(_currLicenseObj);
				_bInsideObject = true;
				_bInsideAllUserFact = true;				
				_currLicenseObj = new AllUserFact();
			}			
			else if (qName.contains("LicenseFeature"))
			{
				// Added to _objList only when the LicenseFeature end tag is seen.
				_currLicenseObj = new FeatureFact();
			}
			else if (qName.contains("supportsFeature"))
			{
				_bInsideSupportsFeature = true;
				// Takes the server name from the enclosing LicenseServer, so this relies on
				// supportsFeature being nested inside it.
				_currLicenseObj = new LicenseServerFeatureSupportFact();
				((LicenseServerFeatureSupportFact) _currLicenseObj).setLicServerName(currLicServer);
			}
			else if (qName.contains("isOf")&& (_bInsideSupportsFeature==true))
			{
				((LicenseServerFeatureSupportFact) _currLicenseObj).setFeatureName(parseFeatureNameLicServerFromServed(attrValue));
			}
			else if (qName.contains("LicenseServer"))
			{
				// The greedy first group keeps only the text after the last '#', e.g.
				// 'a#b#srv_27000' gives 'srv_27000'.
				currLicServer = parseFeatureNameLicServerFromServed(attrValue);
				// _currentServer is not cleared at the end tag, so later serverName or serverType
				// tags still land on this server.
				_currentServer = new LicenseServer();
			}
			else if (qName.contains("timePeriod"))
			{
				if (attrValue!=null)
				((LicenseUsageData)_currLicenseObj).setTimePeriod(parseTimeFromHourPeriod(attrValue));
			}
			else if (qName.contains("UserHost"))
			{
				_currUserHost = new UserHost();
				// The key is the raw attribute value, the same form later userHost references are
				// looked up by.
				_currUserHost.setKey(attrValue);
			}
			else if (qName.contains("Description") && (attrValue.contains("PerUserFact")))
			{
				// Store any pending object and start a new
				// Per User Fact instance
				if ((_bInsideObject==true) && (_currLicenseObj!=null))
					_objList.add(_currLicenseObj);
				_bInsideObject = true;
				_bInsidePerUserFact = true;
				_currLicenseObj = new PerUserFact();				
			}
			else if (qName.contains("Description") && (attrValue.contains("AllUserFact")))
			{
				// Store any pending object and start a new
				// All User Fact instance
				if ((_bInsideObject==true) && (_currLicenseObj!=null))
					_objList.add(_currLicenseObj);
				_bInsideObject = true;
				_bInsideAllUserFact = true;
				_currLicenseObj = new AllUserFact();
			}
			else if (qName.contains("group") && (!qName.contains("groupid"))
					&& (!qName.contains("groupname")))
			{
				// A new Chargeback group instance to create; the groupid
				// and groupname blocks must not be counted as a group
				_currLicenseObj = new ChargebackGroup();
			}
			else if (qName.contains("userchange"))
			{
				// A new Chargeback group action instance to create
				_currLicenseObj = new ChargebackGroupAction();

			}
			else if (qName.contains("hasTimeperiod"))
			{
				if(attrValue!= null)
				{
					// parseTimeFromHourPeriod turns a '#hour-Y-M-DTh-m-sZ' suffix into six
					// dash-joined fields, the layout this format reads.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
					// A failed parse is logged and leaves the action time unset; parsing carries
					// on.
					try
					{
						((ChargebackGroupAction)_currLicenseObj).setGrpActTime(sdf.parse(parseTimeFromHourPeriod(attrValue)));
					}
					catch (ParseException e) 
					{
						logger.error("A SQL execution error has ocurred.");
						logger.debug("Date parsing failed for attribute value : "+ attrValue);
						logger.error(e.getMessage(), e);		
					}

				}
			}
		}
	}
	
	/**
	 * Passes every collected object to writeBulk in one call; a non-zero return code is rethrown
	 * as MigrationSAXException carrying that code. Locking _objList serialises this with other
	 * code synchronising on the same container.
	 */
	public void dump()throws MigrationSAXException
	{
		logger.trace("Entering the method");
		synchronized(_objList) 
		{
			int ret=ldmInstance.writeBulk(_objList);
			// Cleared before the code is checked, so a failed batch is dropped rather than kept.
			_objList.clear();
			if(ret != 0)
			{
				logger.error("A bulk write to DB failed for the current XML.");
				throw new MigrationSAXException(ret);
			}
		}
		logger.trace("Leaving the method");
	}
	
	/**
	 * Splits an encoded feature reference after its last '#'. For 'ns#lichost_27000TLSTOK_ABC',
	 * the lazy group 1 stops at the first '_' followed by digits, giving host port 'lichost_27000'
	 * and remainder 'TLSTOK_ABC'. That yields feature 'ABC' with the token type. Without a match
	 * licData is left untouched.
	 */
	private String parseAndSetFeatureDetails(LicenseUsageData licData, String featName)
	{			
		logger.trace("Entering the method");
		String _feat = featName;
		Pattern featurePattern = Pattern.compile("(?:.*)#(.+?)_(\\d+)(.*)");
		Matcher matcher = featurePattern.matcher(featName);
		if (matcher.find()) 
		{
			if(matcher.groupCount() == 3)
			{
				_feat = matcher.group(3);
				licData.setLicHostPort(matcher.group(1)+"_"+matcher.group(2));
				if (_feat.startsWith("TLSTOK_"))
				{
					licData.setFeatureName(_feat.substring((new String("TLSTOK_")).length()));
					licData.setFeatureType(ConstantsForMigration.featTypeTokenValue);
				}
				else if (_feat.equals("TLSTOK"))
				{
					licData.setFeatureName("TLSTOK");
					licData.setFeatureType(-1);
				}
				else if (_feat.startsWith("JAZZ_AUTHORIZED_USER_TRIAL_"))
				{
					licData.setFeatureName(_feat.substring((new String("JAZZ_AUTHORIZED_USER_TRIAL_")).length()));
					licData.setFeatureType(ConstantsForMigration.featTypeJazzAuthorisedUserTrialValue);
				}
				else if (_feat.startsWith("JAZZ_AUTHORIZED_USER_"))
				{
					licData.setFeatureName(_feat.substring((new String("JAZZ_AUTHORIZED_USER_")).length()));
					licData.setFeatureType(ConstantsForMigration.featTypeJazzAuthorisedUserValue);
				}
				else if (_feat.startsWith("JAZZ_FLOATING_"))
				{
					licData.setFeatureName(_feat.substring((new String("JAZZ_FLOATING_")).length()));
					licData.setFeatureType(ConstantsForMigration.featTypeJazzFloatingValue);
				}
				else
				{
					licData.setFeatureName(_feat);
					licData.setFeatureType(ConstantsForMigration.featTypeFlexDebugValue);
				}
			}
		}
		logger.trace("Leaving the method");
		return _feat;
	}
	
	/**
	 * Returns the text after the last '#', or the input unchanged when it has no '#'; featName
	 * must be non-null for the matcher.
	 */
	private String parseFeatureNameLicServerFromServed(String featName)
	{
		logger.trace("Entering the method");
		String _feat = featName;
		Pattern featurePattern = Pattern.compile("(.*)#(.*)");
		Matcher matcher = featurePattern.matcher(featName);
		if (matcher.find()) 
		{
			if(matcher.groupCount() == 2)
				_feat = matcher.group(2);
		}
		logger.trace("Leaving the method");
		return _feat;
	}
	
	/**
	 * Input without the '#hour-...Z' suffix is returned unchanged.
	 */
	private String parseTimeFromHourPeriod(String timevalue) 
	{
		logger.trace("Entering the method");
		String _time = timevalue;
		Pattern timePattern = Pattern.compile("(.*)#hour-([0-9]*)-([0-9]*)-([0-9]*)T([0-9]*)-([0-9]*)-([0-9]*)Z");
		Matcher matcher = timePattern.matcher(timevalue);
		if (matcher.find()) 
		{
			if(matcher.groupCount() == 7)
				_time = matcher.group(2)+"-"+matcher.group(3)+"-"+matcher.group(4)+"-"+matcher.group(5)+"-"+matcher.group(6)+"-"+matcher.group(7);
		}
		logger.trace("Leaving the method");
		return _time;
	}
	
	/**
	 * Any value containing 'permanent' maps to a fixed far-future timestamp. Otherwise a
	 * 'Y-M-DTh:m:sZ' value becomes the same six dash-joined fields as parseTimeFromHourPeriod, and
	 * unmatched text is returned as is.
	 */
	private String parseTimeFromStart(String timevalue) 
	{
		logger.trace("Entering the method");
		String _time = timevalue;
		if (timevalue.contains("permanent"))
			return "2090-01-15-00-00-00";
		Pattern timePattern = Pattern.compile("([0-9]*)-([0-9]*)-([0-9]*)T([0-9]*):([0-9]*):([0-9]*)Z");
		Matcher matcher = timePattern.matcher(timevalue);
		if (matcher.find()) 
		{
			if(matcher.groupCount() == 6)
				_time = matcher.group(1)+"-"+matcher.group(2)+"-"+matcher.group(3)+"-"+matcher.group(4)+"-"+matcher.group(5)+"-"+matcher.group(6);
		}
		logger.trace("Leaving the method");
		return _time;
	}
	
	/**
	 * Splits the text after '#' at its last hyphen, because group 2 is greedy: 'ns#user1-host-a'
	 * gives user 'user1-host' and host 'a'. Returns null when the key does not match.
	 */
	private UserHost parseUserHost(String key)
	{
		logger.trace("Entering the method");
		UserHost _tempUH = null;
		Pattern uhPattern = Pattern.compile("(.*)#(\\S*)-(\\S*)");
		Matcher matcher = uhPattern.matcher(key);
		if (matcher.find()) 
		{
			if(matcher.groupCount() == 3)
			{
				_tempUH = new UserHost();
				_tempUH.setKey(key);
				_tempUH.setHostName(matcher.group(3));
				_tempUH.setUserName(matcher.group(2));
			}
		}
		logger.trace("Leaving the method");
		return _tempUH;
	}
	
	/**
	 * Uses the text gathered since the latest start tag and dispatches in a fixed else-if order
	 * where the first match wins. Narrower names come before the ones they contain, e.g.
	 * featureName, featureExpires and featureCount before feature, and userHost before user and
	 * host.
	 */
	public void endElement(java.lang.String uri, java.lang.String localName, 
			java.lang.String qName) throws SAXException 
	{
		if (qName.contains("timePeriod"))
		{
		}
		// Inside a usage fact, any element whose name contains 'start' supplies the time period in
		// parseTimeFromStart's layout.
		if ((_bInsideObject==true) && qName.contains("start"))
		{
			((LicenseUsageData)_currLicenseObj).setTimePeriod(parseTimeFromStart(_tempString.toString()));
		}			
		else if(qName.contains("LicenseServer"))
		{			
			currLicServer = null;
			// The server goes in before its held-back features so they follow it in the container.
			_objList.add(_currentServer);
			_objList.addAll(_objSupportedFeatureList);
			_objSupportedFeatureList.clear();
		}
		else if (qName.contains("featureName")) 
		{
			((FeatureFact)_currLicenseObj).setFeatureName(parseFeatureNameLicServerFromServed(_tempString.toString()));			
		}
		else if (qName.contains("forProduct")) 
		{					
			((FeatureFact)_currLicenseObj).setProductName(_tempString.toString());	
		} 
		else if (qName.contains("tokenCost")) 
		{
			((FeatureFact)_currLicenseObj).setTokenCost(Integer.parseInt(_tempString.toString()));
		} 		
		else if(qName.contains("LicenseFeature"))
		{				
			_objList.add(_currLicenseObj);		
		}
		else if(qName.contains("featureExpires"))
		{
			((LicenseServerFeatureSupportFact)_currLicenseObj).setExpiryDate(parseTimeFromStart(_tempString.toString()));			
		}
		else if(qName.contains("featureDeleted"))
		{
			((LicenseServerFeatureSupportFact) _currLicenseObj).setFeatureDeleted(
					_tempString.toString().equals("true"));			
		}
		else if(qName.contains("featureCount"))
		{
			((LicenseServerFeatureSupportFact) _currLicenseObj).setFeatureCount(Integer.parseInt(_tempString.toString()));			
		}
		else if ((_bInsideObject==true) && qName.contains("feature"))
		{
			// The encoded feature reference comes from the last start tag's attribute, not the
			// element text.
			parseAndSetFeatureDetails((LicenseUsageData)_currLicenseObj,attrValue);
		}
		else if ((_bInsideObject==true) && qName.contains("productName"))
		{
			((LicenseUsageData)_currLicenseObj).setProductName(_tempString.toString());
		}		
		else if ((_bInsideObject==true) && qName.contains("licenseHours"))
		{
			((PerUserFact)_currLicenseObj).setLicenseHours(_tempString.toString());
		}
		else if ((_bInsideObject==true) && qName.contains("licenseType"))
		{
			((LicenseUsageData)_currLicenseObj).setLicenseTypeString(_tempString.toString());
		}
		else if ((_bInsideObject==true) && qName.contains("peakHourlyUsage"))
		{
			((AllUserFact)_currLicenseObj).setPeakUsage(_tempString.toString());
		}
		else if ((_bInsideObject==true) && qName.contains("peakHourlyDenial"))
		{
			((AllUserFact)_currLicenseObj).setPeakDenial(_tempString.toString());
		}
		else if ((_bInsideObject==true) && qName.contains("totalHourlyUsage"))
		{
			((AllUserFact)_currLicenseObj).setTotalUsage(_tempString.toString());
		}
		else if((_bInsideObject==true) && qName.contains("jazzRoleName") && (_bInsideAllUserFact==true))
		{
			((AllUserFact)_currLicenseObj).setRoleName(_tempString.toString());
		}
		else if((_bInsideObject==true) && qName.contains("jazzRoleName") && (_bInsidePerUserFact==true))
		{
			((PerUserFact)_currLicenseObj).setRoleName(_tempString.toString());
		}
		else if ((_currentServer!=null) && qName.contains("serverName"))
		{
			// Stored whole as the port value, with the part before the first '_' as server name;
			// text without '_' makes indexOf return -1 and substring throw.
			String hostport = _tempString.toString();
			((LicenseServer)_currentServer).setServer_port(hostport);
			((LicenseServer)_currentServer).setServerName(hostport.substring(0, hostport.indexOf("_")));
		}
		else if ((_currentServer!=null) && qName.contains("serverType"))
		{
			((LicenseServer)_currentServer).setServerType(_tempString.toString());
		}
		else if (qName.contains("UserHost"))
		{
			// We have a UserHost object to create
			_objList.add(_currUserHost);
			// Registering the entry lets later userHost references, in this or another document,
			// be resolved from the map.
			_userHostMap.put(_currUserHost.getKey(),_currUserHost);
			// Inside a usage fact the UserHost stays current so the following userHost end tag can
			// copy its user and host.
			if (_bInsideObject==false)
				_currUserHost = null;
		}
		else if (qName.contains("userHost"))
		{
			if (_currUserHost!=null)
			{
				// We have a UserHost reference to point to current UserHost
				((PerUserFact)_currLicenseObj).setUser(_currUserHost.getUserName());
				((PerUserFact)_currLicenseObj).setHost(_currUserHost.getHostName());
				_userHostMap.put(_currentUserHostKey,_currUserHost);
				_currUserHost = null;
			}
			else
			{
				// We have a UserHost reference value to parse from the local map
				UserHost _temp = _userHostMap.get(attrValue);
				if (_temp!=null)
				{
					((PerUserFact)_currLicenseObj).setUser(_temp.getUserName());
					((PerUserFact)_currLicenseObj).setHost(_temp.getHostName());
				}
				else
				{
					if (attrValue!=null)
					{
						// We need to parse the UserHost value ourself
						UserHost _tempUH = parseUserHost(attrValue);
						((PerUserFact)_currLicenseObj).setUser(_tempUH.getUserName());
						((PerUserFact)_currLicenseObj).setHost(_tempUH.getHostName());
					}
				}
			}
		}
		else if ((qName.contains("user")) && (null != _currUserHost))
		{
			// We have a UserHost reference value to set for the _currUserHost object
			_currUserHost.setUserName(_tempString.toString());			
		}
		else if ((qName.contains("host")) && (null != _currUserHost))
		{
			// We have a UserHost reference value to set for the _currUserHost object
			_currUserHost.setHostName(_tempString.toString());
		}
		else if (_bInsideSupportsFeature && qName.contains("supportsFeature"))
		{
			// We are done with this Supports Feature block
			_bInsideSupportsFeature = false;				
			// Held back until the enclosing LicenseServer ends.
			_objSupportedFeatureList.add(_currLicenseObj);
		}
		else if ((_bInsideObject==true) && qName.contains("AllUserFact"))
		{
			// The start branches add a pending object only while _bInsideObject is true, so
			// clearing it here stops the fact from being added twice.
			_objList.add(_currLicenseObj);
			_bInsideObject = false;
			_bInsideAllUserFact = false;
		}
		else if ((_bInsideObject==true) && qName.contains("PerUserFact"))
		{
			_objList.add(_currLicenseObj);
			_bInsideObject = false;
			_bInsidePerUserFact = false;
		}
		else if(qName.contains("ID"))
		{
			((ChargebackGroup) _currLicenseObj).setGrpKey((_tempString.toString()));
		}
		else if (qName.contains("groupname"))
		{
			((ChargebackGroup) _currLicenseObj).setGrpName((_tempString.toString()));
		}
		else if (qName.contains("group") && (!qName.contains("groupid")))
		{
			// Reached only for group end tags not already claimed by groupname or groupid, so each
			// ChargebackGroup is added once.
			_objList.add(_currLicenseObj);
		}
		else if (qName.contains("userchange"))
		{
			// The action is added first; createAndAddObjectToList is then given the container for
			// whatever further objects it adds.
			_objList.add(_currLicenseObj);
			((ChargebackGroupAction)_currLicenseObj).createAndAddObjectToList(_objList);

		}
		else if (qName.contains("user"))
		{
			((ChargebackGroupAction) _currLicenseObj).addToUserList((_tempString.toString()));
			// Each user named in a change also becomes its own ChargebackUser object in the batch.
			ChargebackUser userObj = new ChargebackUser();
			userObj.setUserName((_tempString.toString()));
			_objList.add(userObj);
		}
		else if (qName.contains("groupid"))
		{
			((ChargebackGroupAction) _currLicenseObj).setGrpKey((_tempString.toString()));
		}
		else if (qName.contains("action"))
		{
			((ChargebackGroupAction) _currLicenseObj).setAction((_tempString.toString()));
		}
	}

	public void characters(char[] ch, int start, int length) 
            throws SAXException 
	{
		// SAX may split one element's text across several calls, so chunks are appended rather
		// than assigned.
		_tempString.append(new String(ch, start, length));
	}
}
