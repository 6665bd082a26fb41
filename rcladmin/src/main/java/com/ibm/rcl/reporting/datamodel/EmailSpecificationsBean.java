/*
 * Holds one process-wide set of email settings: TO, CC and BCC recipient lists, subject, body,
 * locale, and attachment paths keyed by file name. Callers reach it only through getInstance, so
 * every caller reads and changes the same object. Each collection stays null until its first add,
 * so its getter returns null rather than an empty collection before then.
 */
package com.ibm.rcl.reporting.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class EmailSpecificationsBean implements Serializable 
{
	private static final long serialVersionUID = -5900354939760906115L;

	/**
	 * Creates the single instance on the first call and returns that same object afterwards;
	 * nothing here resets it, so values added earlier stay until they are overwritten.
	 */
	public static EmailSpecificationsBean getInstance()
	{
		if(null==st_objEmailSpecificationsBean)
		{
			st_objEmailSpecificationsBean = new EmailSpecificationsBean();
		}
		
		return st_objEmailSpecificationsBean;
	}
	
	private EmailSpecificationsBean()
	{
		//Private Empty Constructor
	}
	
	/**
	 * Returns the field itself, not a copy, so changes the caller makes to this list show up in
	 * the shared bean; the CC and BCC getters work the same way.
	 */
	public ArrayList<String> getListOfTORecipients()
	{
		return this.strarrListOfTORecipients;
	}

	public void addATORecipient(String strATORecipient)
	{
		if(null==this.strarrListOfTORecipients)
		{
			this.strarrListOfTORecipients = new ArrayList<String>();
		}
		
		this.strarrListOfTORecipients.add(strATORecipient);
	}
	
	public ArrayList<String> getListOfCCRecipients()
	{
		return this.strarrListOfCCRecipients;
	}

	public void addACCRecipient(String strACCRecipient)
	{
		if(null==this.strarrListOfCCRecipients)
		{
			this.strarrListOfCCRecipients = new ArrayList<String>();
		}
		
		this.strarrListOfCCRecipients.add(strACCRecipient);
	}
	
	public ArrayList<String> getListOfBCCRecipients()
	{
		return this.strarrListOfBCCRecipients;
	}

	public void addABCCRecipient(String strABCCRecipient)
	{
		if(null==this.strarrListOfBCCRecipients)
		{
			this.strarrListOfBCCRecipients = new ArrayList<String>();
		}
		
		this.strarrListOfBCCRecipients.add(strABCCRecipient);
	}
	
	public String getSubject()
	{
		return this.strSubject;
	}

	public void setSubject(String strSubjectSource)
	{
		this.strSubject = strSubjectSource;
	}
	
	public String getBody()
	{
		return this.strBody;
	}

	public void setBody(String strBodySource)
	{
		this.strBody = strBodySource;
	}
	
	public String getLocale()
	{
		return this.strLocale;
	}

	public void setLocale(String strLocaleSource)
	{
		this.strLocale = strLocaleSource;
	}
	
	public Map<String, String> getMapOfAttachments()
	{
		return this.mapFileNamesAndPaths;
	}
	

	/**
	 * Keyed by file name: adding a second attachment with a name already present replaces its
	 * path, so the map keeps one entry per name.
	 */
	public void addAnAttachment(String strFileName, String strFilePath)
	{
		if(null==this.mapFileNamesAndPaths)
		{
			this.mapFileNamesAndPaths = new HashMap<String, String>();
		}
		
		this.mapFileNamesAndPaths.put(strFileName, strFilePath);
	}
	
	private ArrayList<String> strarrListOfTORecipients = null;
	private ArrayList<String> strarrListOfCCRecipients = null;
	private ArrayList<String> strarrListOfBCCRecipients = null;
	private String strSubject = null;
	private String strBody = null;
	private String strLocale = null;
	private Map<String, String> mapFileNamesAndPaths = null;
	private static EmailSpecificationsBean st_objEmailSpecificationsBean = null;
}
