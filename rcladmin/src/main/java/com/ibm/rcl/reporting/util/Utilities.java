package com.ibm.rcl.reporting.util;

import com.ibm.rcl.datamigration.ConstantsForMigration;
import com.ibm.rcl.utilities.ARTConstants;
import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.sun.rowset.CachedRowSetImpl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * This class holds the state of one reporting request (locale, time zone, data duration, filters) and the utility
 * functions of the reporting part: reading the request parameters, turning the queried rows into report data, the
 * exports of that data and the date calculations of report definitions and schedules.
 * <p>
 * Report data is kept as XML, a <tt>Refined_Data</tt> root holding one <tt>Record</tt> element per row, whose children
 * are the columns. Dates inside the data and in {@link #strStartDate}/{@link #strEndDate} are GMT in the form
 * <tt>yyyy-MM-dd HH:mm:ss</tt>, the form the queries hand to TIMESTAMP_FORMAT. A data duration given by span and hops
 * counts <tt>hops</tt> units of the span back: span 0 is hours, 1 days, 2 weeks, 3 months, 4 years. Time zone offsets
 * are in hours ahead of GMT ({@link #fTimezoneOffset}) or in milliseconds ({@link #lClientTimeZoneOffset}).
 */
public class Utilities
{
	/**
	 * Reads the parameters of a report request. The map holds the parameters of the request or, for a scheduled report,
	 * those of the stored definition.
	 */
	public void readConfiguration(Map<String, String[]> mapParameters, int iMetric)
	{
		st_logger.trace("Entering the method");
		st_logger.debug("The no. of parameters in the request are :- " + mapParameters.size());

		strarrListOfProducts = new ArrayList<String>();
		strListOfLicenseTypes = new ArrayList<String>();
		mapLicenseServerHostAndUserGivenNames = new LinkedHashMap<String, String>();
		ArrayList<String> strarrListOfGroupUUIDs = new ArrayList<String>();
		TreeMap<Integer, String> mapServers = new TreeMap<Integer, String>(), mapServerNames = new TreeMap<Integer, String>();
		TreeMap<Integer, String> mapProducts = new TreeMap<Integer, String>(), mapTypes = new TreeMap<Integer, String>();

		for (Map.Entry<String, String[]> entry : mapParameters.entrySet())
		{
			String strName = entry.getKey();
			String strValue = (null == entry.getValue() || 0 == entry.getValue().length) ? null : entry.getValue()[0];
			if (null == strValue)
				continue;
			// Names, user-given server names and group ids come URL-encoded, as the definitions store them;
			// addresses, products and types come as they are.
			if (strName.startsWith("Server_"))
				mapServers.put(indexOf(strName), strValue);
			else if (strName.startsWith("UserGivenNames_"))
				mapServerNames.put(indexOf(strName), decode(strValue));
			else if (strName.startsWith("Product_"))
				mapProducts.put(indexOf(strName), strValue);
			else if (strName.startsWith("Type_"))
				mapTypes.put(indexOf(strName), strValue);
			else if (strName.startsWith("Chargeback_Group_UUID_") || strName.startsWith(ConstantsForReporting.strGroupUUID))
				strarrListOfGroupUUIDs.add(decode(strValue));
			else if (strName.equals("Name") && !strValue.isEmpty())
				strReportDefinitionName = decode(strValue);
			else if (strName.equals("Creation_Time") && !strValue.isEmpty())
				iTimeInMS = Long.parseLong(strValue.trim());
			else if (strName.equals("Frequency"))
				strFrequency = strValue;
			else if (strName.equals("Start_Date") && !strValue.isEmpty())
				strStartDate = strValue;
			else if (strName.equals("End_Date") && !strValue.isEmpty())
				strEndDate = strValue;
			else if (strName.equals("Start_Date_Span"))
				strStartDateSpan = strValue;
			else if (strName.equals("Start_Date_Hops"))
				strStartDateHops = strValue;
			else if (strName.equals("End_Date_Span"))
				strEndDateSpan = strValue;
			else if (strName.equals("End_Date_Hops"))
				strEndDateHops = strValue;
			else if (strName.equals("Locale_Code"))
			{
				setBaseLanguageFromLocaleCode(strValue);
				objRequestLocale = new Locale(strBaseLanguage, strVariantLanguage);
			}
			else if (strName.equals("Offset") && !strValue.isEmpty())
				fTimezoneOffset = Float.parseFloat(strValue);
			else if (strName.equals("TimeZoneID"))
				strClientTimeZoneID = strValue;
			else if (strName.equals("MetricFlavours"))
				bIsJazzRoleInformationNeeded = "includeRole".equalsIgnoreCase(strValue.trim());
			else if (strName.equals("Chart_Width") && !strValue.isEmpty())
				iChartWidth = Integer.parseInt(strValue.trim());
			else if (strName.equals("Chart_Height") && !strValue.isEmpty())
				iChartHeight = Integer.parseInt(strValue.trim());
			else if (strName.equals("Color_Codes"))
				strColorCodes = decode(strValue);
		}

		st_logger.trace("Initiliazing the list of license servers");
		for (Map.Entry<Integer, String> entry : mapServers.entrySet())
		{
			String strUserGivenName = mapServerNames.get(entry.getKey());
			mapLicenseServerHostAndUserGivenNames.put(entry.getValue(), (null == strUserGivenName || strUserGivenName.isEmpty()) ? entry.getValue() : strUserGivenName);
		}
		st_logger.trace("Initiliazing the list of products");
		strarrListOfProducts.addAll(mapProducts.values());
		st_logger.trace("Initiliazing the list of license types");
		strListOfLicenseTypes.addAll(mapTypes.values());

		// The lists go into the queries of the metric: SQL lists for the database, SPARQL filters for LQE (metric 2).
		if (2 == iMetric)
		{
			strRegularExpressionForLicenseServers = "?fact rcl:licenseServer ?server . FILTER (?server IN (" + joinQuoted(mapLicenseServerHostAndUserGivenNames.keySet(), '"') + "))";
			strListOfProducts = String.join("\",\"", escapeAll(strarrListOfProducts, '"'));
			strRegularExpressionForLicenseTypes = strListOfLicenseTypes.isEmpty() ? "" : "FILTER (?licenseType IN (" + joinQuoted(strListOfLicenseTypes, '"') + "))";
		}
		else
		{
			strRegularExpressionForLicenseServers = joinQuoted(mapLicenseServerHostAndUserGivenNames.keySet(), '\'');
			// The peak data of tokens is kept under either of the two names of the tokens product.
			ArrayList<String> strarrProductsQueried = new ArrayList<String>(strarrListOfProducts);
			if ((4 == iMetric || 5 == iMetric) && strarrProductsQueried.contains("Tokens") && !strarrProductsQueried.contains(ConstantsForReporting.strIBMRationalTokens))
				strarrProductsQueried.add(ConstantsForReporting.strIBMRationalTokens);
			strRegularExpressionForProducts = joinQuoted(strarrProductsQueried, '\'');
			strListOfProducts = strRegularExpressionForProducts;
			strRegularExpressionForLicenseTypes = licenseTypeCondition(strListOfLicenseTypes);
		}
		st_logger.trace("Initiliazing the list of Chargeback Group UUIDs");
		strRegularExpressionForGroupUUIDs = joinQuoted(strarrListOfGroupUUIDs, '\'');
		st_logger.debug("The SQL expression for the Chargeback Group UUIDs is as follows." + strRegularExpressionForGroupUUIDs);

		determineEffectiveTimeZoneIdAndDisplayName();

		// A data duration given as span and hops is turned into dates here, the end date without the client's
		// offset as the other callers do; given dates are GMT already.
		if (null == strEndDate && null != strEndDateSpan)
		{
			long lClientOffset = lClientTimeZoneOffset;
			lClientTimeZoneOffset = 0;
			calculateEffectiveEndDate(0L, strEndDateSpan, strEndDateHops);
			lClientTimeZoneOffset = lClientOffset;
		}
		if (null == strStartDate && null != strStartDateSpan && null != strEndDate)
			calculateEffectiveStartDate(strStartDateSpan, strStartDateHops, Float.toString(fTimezoneOffset));
		strEffectiveLocalizedStartDate = strStartDate;
		strEffectiveLocalizedEndDate = strEndDate;

		// The calendar fields and the xsd:dateTime forms of the duration, used by the LQE queries.
		Date dtStart = parseDate(strStartDate), dtEnd = parseDate(strEndDate);
		if (null != dtStart && null != dtEnd)
		{
			Calendar calGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			calGMT.setTime(dtStart);
			iStartYear = calGMT.get(Calendar.YEAR);
			iStartMonth = calGMT.get(Calendar.MONTH) + 1;
			iStartDay = calGMT.get(Calendar.DAY_OF_MONTH);
			calGMT.setTime(dtEnd);
			iEndYear = calGMT.get(Calendar.YEAR);
			iEndMonth = calGMT.get(Calendar.MONTH) + 1;
			iEndDay = calGMT.get(Calendar.DAY_OF_MONTH);
			strStartDateRDF = gmtFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(dtStart);
			strEndDateRDF = gmtFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(dtEnd);
		}
		st_logger.debug("The start date converted into GMT is :- " + strStartDate);
		st_logger.debug("The end date converted into GMT is :- " + strEndDate);
		st_logger.trace("Leaving the method");
	}

	/**
	 * Splits a locale code such as <tt>pt-BR</tt> or <tt>en_US</tt> into the base language and its variant. A language
	 * the application has no resources for falls back to US English.
	 */
	public void setBaseLanguageFromLocaleCode(String strLocaleCode)
	{
		String strCode = (null == strLocaleCode || strLocaleCode.trim().isEmpty()) ? "en-us" : strLocaleCode.trim().replace('_', '-');
		strCode = ARTUtilities.validateLanguageCode(strCode);
		String[] strarrParts = strCode.split("-");
		strBaseLanguage = strarrParts[0].toLowerCase(Locale.ENGLISH);
		strVariantLanguage = (1 < strarrParts.length) ? strarrParts[1].toUpperCase(Locale.ENGLISH) : "";
		// A script subtag names the country its resources are kept under.
		if (strVariantLanguage.equals("HANS"))
			strVariantLanguage = "CN";
		else if (strVariantLanguage.equals("HANT"))
			strVariantLanguage = "TW";
		st_logger.debug("Request Locale after computation is :- " + strBaseLanguage + "_" + strVariantLanguage);
	}

	/**
	 * Settles the client's time zone: the zone named by {@link #strClientTimeZoneID} when Java knows it, otherwise the
	 * fixed zone of {@link #fTimezoneOffset}. Sets the zone id, its display name and {@link #lClientTimeZoneOffset}.
	 */
	public void determineEffectiveTimeZoneIdAndDisplayName()
	{
		TimeZone tz = null;
		if (null != strClientTimeZoneID && !strClientTimeZoneID.trim().isEmpty())
		{
			tz = TimeZone.getTimeZone(strClientTimeZoneID.trim());
			if ("GMT".equals(tz.getID()) && !strClientTimeZoneID.trim().equals("GMT"))
				tz = null;
		}
		if (null == tz)
			tz = TimeZone.getTimeZone(offsetId(Math.round(fTimezoneOffset * 60)));
		lClientTimeZoneOffset = tz.getOffset(System.currentTimeMillis());
		strClientTimeZoneID = tz.getID();
		String strOffsetId = offsetId((int) (lClientTimeZoneOffset / 60000));
		String strName = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.LONG, objRequestLocale);
		strClientTimeZoneDisplayName = strName.equals(strOffsetId) ? strOffsetId : strName + " (" + strOffsetId + ")";
	}

	/**
	 * Calculates the start of the data duration: the effective end date moved back by the given hops of the span;
	 * from a day upwards the start is the beginning of that day in the client's time zone.
	 *
	 * @param strOffset the client's offset from GMT in hours
	 * @return the start date in GMT, which is also kept in {@link #strStartDate}
	 */
	public String calculateEffectiveStartDate(String strSpan, String strHops, String strOffset)
	{
		long lOffset = (long) (Float.parseFloat(strOffset) * 3600000L);
		Date dtEnd = parseDate(strEndDate);
		long lEnd = (null == dtEnd) ? currentHour() : dtEnd.getTime();
		int iUnit = spanToField(strSpan);
		Calendar cal = localCalendar(lEnd + lOffset);
		cal.add(iUnit, -parseHops(strHops));
		if (Calendar.HOUR_OF_DAY != iUnit)
			truncateToDay(cal);
		strStartDate = gmtFormat(DATE_FORMAT).format(new Date(cal.getTimeInMillis() - lOffset));
		st_logger.debug("The start date converted into GMT is :- " + strStartDate);
		return strStartDate;
	}

	/**
	 * Calculates the end of the data duration from the given hour (or the current hour when 0): the given hops of the
	 * span back; when that goes back by days or more, the duration ends with the end of that day. Days are those of
	 * {@link #lClientTimeZoneOffset}, which the callers set to 0 for GMT.
	 *
	 * @return the end date in GMT, which is also kept in {@link #strEndDate}
	 */
	public String calculateEffectiveEndDate(long lCurrentHourInMS, String strSpan, String strHops)
	{
		long lHour = (0 < lCurrentHourInMS) ? lCurrentHourInMS : currentHour();
		st_logger.debug("The current time rounded to the nearest hour is :- " + lHour);
		long lOffset = lClientTimeZoneOffset;
		int iUnit = spanToField(strSpan);
		int iHops = parseHops(strHops);
		Calendar cal = localCalendar(lHour + lOffset);
		cal.add(iUnit, -iHops);
		if (Calendar.HOUR_OF_DAY != iUnit && 0 < iHops)
		{
			truncateToDay(cal);
			cal.add(Calendar.DAY_OF_MONTH, 1);
			st_logger.debug("The end date till the end of that day is :- ." + cal.getTime());
		}
		strEndDate = gmtFormat(DATE_FORMAT).format(new Date(cal.getTimeInMillis() - lOffset));
		st_logger.debug("The end date converted into GMT is :- " + strEndDate);
		return strEndDate;
	}

	/**
	 * Converts a date and time of the client's time zone into GMT.
	 */
	public String calculateEffectiveGMTDateTime(String strLocalDateTime)
	{
		Date dtLocal = parseDate(strLocalDateTime);
		if (null == dtLocal)
			return strLocalDateTime;
		long lOffset = (long) (fTimezoneOffset * 3600000L);
		return gmtFormat(DATE_FORMAT).format(new Date(dtLocal.getTime() - lOffset));
	}

	/**
	 * Calculates the next time a schedule runs. The schedule runs every <tt>n</tt> units of its frequency type (Hourly,
	 * Daily, Weekly, Monthly, Quarterly, Yearly), counted from the lifetime start date, at the hour of the day given by
	 * the second option (<tt>HH</tt> or <tt>HH:mm</tt>; the hour of the lifetime start when missing). The first option is
	 * <tt>n</tt> (1 when missing). With the category <tt>Day</tt> (or 1) the
	 * third option fixes the day: the day of the week (1 Sunday to 7 Saturday) for weekly schedules, the day of the month
	 * for longer ones. Dates are the client's; the result is a GMT hour boundary.
	 *
	 * @param lFromTimeInMS the run time is later than this instant; 0 means now
	 * @return the next run time in ms, or -1 when it lies after the lifetime end date
	 */
	public long calculateNextScheduleRunTime(String strLifetimeStartDate, String strLifetimeEndDate, String strFrequencyType, String strFrequencyCategory, ArrayList<String> strarrListOfFrequencyOptions, long lFromTimeInMS)
	{
		st_logger.debug("The lifetime start date of the schedule is :- " + strLifetimeStartDate);
		st_logger.debug("The lifetime end date of the schedule is :- " + strLifetimeEndDate);
		st_logger.debug("The frequency type of the schedule is :- " + strFrequencyType);
		st_logger.debug("The frequency category of the schedule is :- " + strFrequencyCategory);
		long lOffset = (long) (fTimezoneOffset * 3600000L);
		long lFrom = (0 < lFromTimeInMS) ? lFromTimeInMS : System.currentTimeMillis();
		Date dtLifetimeStart = parseDate(strLifetimeStartDate), dtLifetimeEnd = parseDate(strLifetimeEndDate);
		if (null == dtLifetimeStart || null == dtLifetimeEnd)
			return -1;
		int iHops = Math.max(1, parseHops(option(strarrListOfFrequencyOptions, 0)));
		st_logger.debug("The frequency hops of the schedule is :- " + iHops);
		int iHour = parseHour(option(strarrListOfFrequencyOptions, 1));
		String strDay = option(strarrListOfFrequencyOptions, 2);
		boolean bOnADay = null != strDay && ("Day".equalsIgnoreCase(strFrequencyCategory) || "1".equals(strFrequencyCategory));
		int iField = frequencyToField(strFrequencyType);
		int iStep = iHops * (("Quarterly".equalsIgnoreCase(strFrequencyType) || "4".equals(strFrequencyType)) ? 3 : 1);

		// The lifetime end date covers that whole day unless it names an hour.
		Calendar calEnd = localCalendar(dtLifetimeEnd.getTime());
		if (0 == calEnd.get(Calendar.HOUR_OF_DAY) && 0 == calEnd.get(Calendar.MINUTE))
			calEnd.add(Calendar.DAY_OF_MONTH, 1);
		long lEnd = calEnd.getTimeInMillis() - lOffset;

		Calendar cal = localCalendar(dtLifetimeStart.getTime());
		if (Calendar.HOUR_OF_DAY != iField)
		{
			if (0 <= iHour)
				cal.set(Calendar.HOUR_OF_DAY, iHour);
			if (bOnADay && Calendar.WEEK_OF_YEAR == iField)
			{
				int iWeekDay = Integer.parseInt(strDay.trim());
				while (cal.get(Calendar.DAY_OF_WEEK) != iWeekDay)
					cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			else if (bOnADay && Calendar.DAY_OF_MONTH != iField)
			{
				int iMonthDay = Integer.parseInt(strDay.trim());
				if (cal.get(Calendar.DAY_OF_MONTH) > Math.min(iMonthDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)))
					cal.add(Calendar.MONTH, 1);
				cal.set(Calendar.DAY_OF_MONTH, Math.min(iMonthDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		}
		Calendar calFirst = (Calendar) cal.clone();
		long lNext = hourBoundary(cal.getTimeInMillis() - lOffset);
		for (int iRun = 1; lNext <= lFrom && lNext <= lEnd; iRun++)
		{
			cal = (Calendar) calFirst.clone();
			cal.add(iField, iRun * iStep);
			if (bOnADay && Calendar.MONTH == iField || bOnADay && Calendar.YEAR == iField)
				cal.set(Calendar.DAY_OF_MONTH, Math.min(Integer.parseInt(strDay.trim()), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			lNext = hourBoundary(cal.getTimeInMillis() - lOffset);
		}
		if (lNext >= lEnd)
		{
			st_logger.info("The next run time for the schedule of the current report definition is out of the range [Lifetime Start Date, Lifetime End Date].");
			return -1;
		}
		st_logger.debug("The next run time for the schedule in milliseconds is :- " + lNext);
		return lNext;
	}

	/**
	 * Puts the start and end of the data duration into the client's time zone and language. The localized dates replace
	 * {@link #strEffectiveLocalizedStartDate} and {@link #strEffectiveLocalizedEndDate}.
	 *
	 * @return the two dates and the time zone as request parameters: <tt>&amp;Localized_Start_Date=..&amp;Localized_End_Date=..&amp;TimeZone_Display_Name=..</tt>
	 */
	public String localizeDataDurationTime()
	{
		String strStart = localizeDate(null != strEffectiveLocalizedStartDate ? strEffectiveLocalizedStartDate : strStartDate, true);
		String strEnd = localizeDate(null != strEffectiveLocalizedEndDate ? strEffectiveLocalizedEndDate : strEndDate, true);
		strEffectiveLocalizedStartDate = strStart;
		strEffectiveLocalizedEndDate = strEnd;
		st_logger.debug("The start date converted into client locale is :- " + strStart);
		st_logger.debug("The end date converted into client locale is :- " + strEnd);
		StringBuilder sbOutput = new StringBuilder();
		if (null != strStart)
			sbOutput.append("&Localized_Start_Date=").append(encode(strStart));
		if (null != strEnd)
			sbOutput.append("&Localized_End_Date=").append(encode(strEnd));
		if (null != strClientTimeZoneDisplayName)
			sbOutput.append("&TimeZone_Display_Name=").append(encode(strClientTimeZoneDisplayName));
		return sbOutput.toString();
	}

	/** A number in the request's locale, with at most two decimals. */
	public String getLocalizedDisplayForNumbers(double dNumber)
	{
		NumberFormat nf = NumberFormat.getNumberInstance(objRequestLocale);
		nf.setMaximumFractionDigits(2);
		return nf.format(dNumber);
	}

	/** An amount in the currency of the global cost settings, written in the request's locale. */
	public String getLocalizedDisplayForCurrency(double dAmount)
	{
		if (null == strCurrency)
		{
			Map<String, String[]> mapCosts = new LinkedHashMap<String, String[]>();
			loadProductLicenseTypeRatePerUnits(mapCosts);
			strCurrency = mapCosts.containsKey("Currency") ? mapCosts.get("Currency")[0] : "USD";
		}
		try
		{
			NumberFormat nf = NumberFormat.getCurrencyInstance(objRequestLocale);
			nf.setCurrency(Currency.getInstance(strCurrency.trim().toUpperCase(Locale.ENGLISH)));
			return nf.format(dAmount);
		}
		catch (IllegalArgumentException e)
		{
			// Not an ISO 4217 code: the administrator's text is put before the number.
			return strCurrency + " " + getLocalizedDisplayForNumbers(dAmount);
		}
	}

	/**
	 * License Details: one record per served license.
	 */
	public String setupLicenseDetailsData(CachedRowSetImpl crs, String strUserName) throws Exception
	{
		st_logger.debug("The report in use is for Available Licenses data.");
		Element elemRoot = new Element("Refined_Data");
		while (crs.next())
		{
			Element elemRecord = new Element(ConstantsForReporting.strRecord);
			addChild(elemRecord, "Product", crs.getString("product"));
			addChild(elemRecord, "License_Server", serverName(crs.getString("hostname_portnumber")));
			addChild(elemRecord, "License_Type", licenseTypeOf(crs.getInt("token_count")));
			addChild(elemRecord, "Version", crs.getString("version"));
			addChild(elemRecord, "Issue_Date", crs.getString("issue_date"));
			addChild(elemRecord, "Expiry_Date", crs.getString("expiry_date"));
			addChild(elemRecord, "Quantity", crs.getString("quantity"));
			elemRoot.addContent(elemRecord);
		}
		return writeReportData(elemRoot, "License Details", null, strUserName);
	}

	/**
	 * Chargeback: license hours per user, host, product (and role) with their cost from the global cost settings.
	 */
	public String setupChargebackData(CachedRowSetImpl crs, String strUserName) throws Exception
	{
		Map<String, String[]> mapRates = new LinkedHashMap<String, String[]>();
		loadProductLicenseTypeRatePerUnits(mapRates);
		Map<String, Object[]> mapRows = new LinkedHashMap<String, Object[]>();
		boolean bRoles = hasColumn(crs, "role_name");
		while (crs.next())
		{
			String strType = licenseTypeOf(crs.getInt("token_count"));
			String[] strarrKey = { crs.getString("username"), crs.getString("hostname"), crs.getString("product"), bRoles ? crs.getString("role_name") : null, strType };
			Object[] objarrRow = mapRows.computeIfAbsent(String.join("\u0000", nonNull(strarrKey)), k -> new Object[] { strarrKey, new double[1] });
			((double[]) objarrRow[1])[0] += crs.getDouble("license_hours");
		}
		Element elemRoot = new Element("Refined_Data");
		for (Object[] objarrRow : mapRows.values())
		{
			String[] strarrKey = (String[]) objarrRow[0];
			double dHours = ((double[]) objarrRow[1])[0];
			String[] strarrRate = mapRates.get(strarrKey[2] + strarrKey[4]);
			double dRate = (null == strarrRate) ? 0 : parseDouble(strarrRate[0]);
			Element elemRecord = new Element(ConstantsForReporting.strRecord);
			addChild(elemRecord, "Username", strarrKey[0]);
			addChild(elemRecord, "Hostname", strarrKey[1]);
			addChild(elemRecord, "Product", strarrKey[2]);
			if (bRoles)
				addChild(elemRecord, "Role", strarrKey[3]);
			addChild(elemRecord, "License_Type", strarrKey[4]);
			addChild(elemRecord, "License_Hours", Double.toString(dHours));
			addChild(elemRecord, "Rate_Per_Unit", Double.toString(dRate));
			addChild(elemRecord, "Cost", Double.toString(dHours * dRate));
			elemRoot.addContent(elemRecord);
		}
		return writeReportData(elemRoot, "Chargeback", null, strUserName);
	}

	/**
	 * Peak Usage: the highest concurrent usage of each product (and role) in each period of the frequency.
	 */
	public String setupPeakUsageData(CachedRowSetImpl crs, String strUserName) throws Exception
	{
		st_logger.debug("The report in use is for either an hourly or daily Peak Denial or Peak Usage data.");
		boolean bRoles = hasColumn(crs, "role_name");
		Map<String, Object[]> mapRows = new LinkedHashMap<String, Object[]>();
		while (crs.next())
		{
			String[] strarrKey = { periodStart(crs.getTimestamp("time_of_day").getTime()), crs.getString("product"), bRoles ? crs.getString("role_name") : null };
			Object[] objarrRow = mapRows.computeIfAbsent(String.join("\u0000", nonNull(strarrKey)), k -> new Object[] { strarrKey, new double[1] });
			((double[]) objarrRow[1])[0] = Math.max(((double[]) objarrRow[1])[0], crs.getDouble("concurrent_peak_usage"));
		}
		Element elemRoot = new Element("Refined_Data");
		for (Object[] objarrRow : mapRows.values())
		{
			String[] strarrKey = (String[]) objarrRow[0];
			Element elemRecord = new Element(ConstantsForReporting.strRecord);
			addChild(elemRecord, "Time", strarrKey[0]);
			addChild(elemRecord, "Product", strarrKey[1]);
			if (bRoles)
				addChild(elemRecord, "Role", strarrKey[2]);
			addChild(elemRecord, "Peak_Usage", formatWhole(((double[]) objarrRow[1])[0]));
			elemRoot.addContent(elemRecord);
		}
		return writeReportData(elemRoot, "Peak Usage", strFrequency, strUserName);
	}

	/**
	 * User Based: the license hours of each user, host and product (and role) in each period of the frequency.
	 */
	public String setupUserBasedData(CachedRowSetImpl crs, String strUserName) throws Exception
	{
		st_logger.debug("The report in use is for daily User Based data.");
		boolean bRoles = hasColumn(crs, "role_name");
		Map<String, Object[]> mapRows = new LinkedHashMap<String, Object[]>();
		while (crs.next())
		{
			String[] strarrKey = { periodStart(crs.getTimestamp("time_of_day").getTime()), crs.getString("username"), crs.getString("hostname"), crs.getString("product"), bRoles ? crs.getString("role_name") : null, licenseTypeOf(crs.getInt("token_count")) };
			Object[] objarrRow = mapRows.computeIfAbsent(String.join("\u0000", nonNull(strarrKey)), k -> new Object[] { strarrKey, new double[1] });
			((double[]) objarrRow[1])[0] += crs.getDouble("license_hours");
		}
		Element elemRoot = new Element("Refined_Data");
		for (Object[] objarrRow : mapRows.values())
		{
			String[] strarrKey = (String[]) objarrRow[0];
			Element elemRecord = new Element(ConstantsForReporting.strRecord);
			addChild(elemRecord, "Time", strarrKey[0]);
			addChild(elemRecord, "Username", strarrKey[1]);
			addChild(elemRecord, "Hostname", strarrKey[2]);
			addChild(elemRecord, "Product", strarrKey[3]);
			if (bRoles)
				addChild(elemRecord, "Role", strarrKey[4]);
			addChild(elemRecord, "License_Type", strarrKey[5]);
			addChild(elemRecord, "License_Hours", Double.toString(((double[]) objarrRow[1])[0]));
			elemRoot.addContent(elemRecord);
		}
		return writeReportData(elemRoot, "User Based", strFrequency, strUserName);
	}

	/**
	 * Token Value: the token hours and the product usage hours of each user, product and role over the duration.
	 */
	public String setupTokenValueData(CachedRowSetImpl crs, String strUserName) throws Exception
	{
		st_logger.debug("The report in use is for Token Distribution data.");
		Map<String, Object[]> mapRows = new LinkedHashMap<String, Object[]>();
		while (crs.next())
		{
			String[] strarrKey = { crs.getString("username"), crs.getString("product"), crs.getString("role_name") };
			Object[] objarrRow = mapRows.computeIfAbsent(String.join("\u0000", nonNull(strarrKey)), k -> new Object[] { strarrKey, new double[2] });
			((double[]) objarrRow[1])[0] += crs.getDouble("license_hours");
			((double[]) objarrRow[1])[1] += crs.getDouble("product_usage_hours");
		}
		Element elemRoot = new Element("Refined_Data");
		for (Object[] objarrRow : mapRows.values())
		{
			String[] strarrKey = (String[]) objarrRow[0];
			Element elemRecord = new Element(ConstantsForReporting.strRecord);
			addChild(elemRecord, "Username", strarrKey[0]);
			addChild(elemRecord, "Product", strarrKey[1]);
			addChild(elemRecord, "Role", strarrKey[2]);
			addChild(elemRecord, "Token_Hours", Double.toString(((double[]) objarrRow[1])[0]));
			addChild(elemRecord, "Product_Usage_Hours", Double.toString(((double[]) objarrRow[1])[1]));
			elemRoot.addContent(elemRecord);
		}
		return writeReportData(elemRoot, "Token Value", null, strUserName);
	}

	/**
	 * User Count: the number of distinct users of each product (and role) in each period of the frequency.
	 */
	public String setupUserCountData(CachedRowSetImpl crs, String strUserName) throws Exception
	{
		boolean bRoles = bIsJazzRoleInformationNeeded && hasColumn(crs, "role_name");
		Map<String, Object[]> mapRows = new LinkedHashMap<String, Object[]>();
		while (crs.next())
		{
			String[] strarrKey = { periodStart(crs.getTimestamp("time_of_day").getTime()), crs.getString("product"), bRoles ? crs.getString("role_name") : null };
			Object[] objarrRow = mapRows.computeIfAbsent(String.join("\u0000", nonNull(strarrKey)), k -> new Object[] { strarrKey, new HashSet<String>() });
			@SuppressWarnings("unchecked")
			Set<String> setUsers = (Set<String>) objarrRow[1];
			setUsers.add(crs.getString("username"));
		}
		Element elemRoot = new Element("Refined_Data");
		for (Object[] objarrRow : mapRows.values())
		{
			String[] strarrKey = (String[]) objarrRow[0];
			Element elemRecord = new Element(ConstantsForReporting.strRecord);
			addChild(elemRecord, "Time", strarrKey[0]);
			addChild(elemRecord, "Product", strarrKey[1]);
			if (bRoles)
				addChild(elemRecord, "Role", strarrKey[2]);
			addChild(elemRecord, "User_Count", Integer.toString(((Set<?>) objarrRow[1]).size()));
			elemRoot.addContent(elemRecord);
		}
		return writeReportData(elemRoot, "User Count", strFrequency, strUserName);
	}

	/**
	 * Draws the chart of the queried rows into <tt>reporting/images</tt> of the expanded web application and keeps its
	 * data as JSON beside the user's report data. Metric 1 charts license counts per product, 7 token distribution per
	 * product, 4 and 5 the peak denials or usage of each product over time.
	 *
	 * @return 0 when there is no data, 1 when the chart is drawn, 2 when it is drawn but cannot show all the data
	 */
	public int createChartImage(CachedRowSetImpl crs, String strUserName, int iMetric) throws Exception
	{
		String strMetric = (1 == iMetric) ? "Available Licenses" : (4 == iMetric) ? "Peak Denial" : (5 == iMetric) ? "Peak Usage" : "Token Distribution";
		String strValueColumn = (1 == iMetric) ? "license_count" : (4 == iMetric) ? "concurrent_peak_denial" : (5 == iMetric) ? "concurrent_peak_usage" : "token_distribution";
		boolean bOverTime = (4 == iMetric || 5 == iMetric);
		// series name -> category -> value
		Map<String, Map<String, Double>> mapSeries = new TreeMap<String, Map<String, Double>>();
		Set<String> setCategories = new java.util.TreeSet<String>();
		JSONArray jsonarrData = new JSONArray();
		while (crs.next())
		{
			String strSeries = crs.getString("product");
			if (bOverTime && hasColumn(crs, "role_name"))
				strSeries += " - " + crs.getString("role_name");
			String strCategory = bOverTime ? periodStart(crs.getTimestamp("time_of_day").getTime()) : (1 == iMetric ? serverName(crs.getString("hostname_portnumber")) : strMetric);
			double dValue = crs.getDouble(strValueColumn);
			mapSeries.computeIfAbsent(strSeries, k -> new TreeMap<String, Double>()).merge(strCategory, dValue, bOverTime ? Math::max : Double::sum);
			setCategories.add(strCategory);
		}
		if (mapSeries.isEmpty())
			return 0;
		for (Map.Entry<String, Map<String, Double>> entry : mapSeries.entrySet())
			for (Map.Entry<String, Double> entryValue : entry.getValue().entrySet())
			{
				JSONObject jsonRecord = new JSONObject();
				jsonRecord.put(bOverTime ? "Time" : (1 == iMetric ? "License_Server" : "Metric"), entryValue.getKey());
				jsonRecord.put("Product", entry.getKey());
				jsonRecord.put(strMetric.replace(' ', '_'), formatWhole(entryValue.getValue()));
				jsonarrData.add(jsonRecord);
			}
		String strFileName = ((null == strReportDefinitionName) ? "" : fileNamePart(strReportDefinitionName) + "_") + strMetric + "&" + iTimeInMS;
		writeExportedDataToAFile(st_logger, jsonarrData.toString(), strFileName, "json", strUserName);

		int iReturnValue = 1;
		List<String> liCategories = new ArrayList<String>(setCategories);
		List<String> liSeries = new ArrayList<String>(mapSeries.keySet());
		if (MAX_CHART_SERIES < liSeries.size() || MAX_CHART_CATEGORIES < liCategories.size())
		{
			iReturnValue = 2;
			liSeries = liSeries.subList(0, Math.min(MAX_CHART_SERIES, liSeries.size()));
			liCategories = liCategories.subList(Math.max(0, liCategories.size() - MAX_CHART_CATEGORIES), liCategories.size());
		}
		BufferedImage image = drawChart(mapSeries, liSeries, liCategories, strMetric, bOverTime);
		File fiImages = new File(System.getProperty("RCLADMIN_HOME") + File.separator + "apps" + File.separator + "expanded" + File.separator + "rcladmin.war" + File.separator + "reporting" + File.separator + "images");
		fiImages.mkdirs();
		File fiImage = new File(fiImages, strFileName + ".png");
		ImageIO.write(image, "png", fiImage);
		st_logger.debug("The absolute path to the image created for the chart of this report is as follows." + fiImage.getCanonicalPath());
		return iReturnValue;
	}

	public void setContextPath(String strContextPath)
	{
		st_logger.trace("Setting the context path of the application");
		this.strContextPath = strContextPath;
	}

	public String getContextPath()
	{
		return strContextPath;
	}

	/**
	 * Whether user names are told apart by case, the <tt>Reporting.Username.CaseSensitivity</tt> setting of the
	 * configuration (true unless set to false).
	 */
	public boolean isUserNameCaseSensitive()
	{
		String strValue = readProperty("RCLServerAdminConfiguration.properties", ARTConstants.IS_USERNAME_CASE_SENSITIVE);
		return null == strValue || !strValue.trim().equalsIgnoreCase("false");
	}

	public boolean isbJazzRoleInformationNeeded()
	{
		return bIsJazzRoleInformationNeeded;
	}

	public void setJazzRoleInformationNeededFlag(boolean bIsJazzRoleInformationNeeded)
	{
		this.bIsJazzRoleInformationNeeded = bIsJazzRoleInformationNeeded;
	}

	/**
	 * Writes report data into the user's directory of the report data: <tt>Reports/Data/&lt;user&gt;/&lt;name&gt;.&lt;extension&gt;</tt>.
	 */
	public void writeExportedDataToAFile(Logger logger, String strData, String strFileName, String strExtension, String strUserName) throws IOException
	{
		File fiFile = new File(reportDirectory(strUserName, null), strFileName + "." + strExtension);
		logger.debug("The canonical path to the exported data files for the current report is :- " + fiFile.getCanonicalPath());
		FileUtils.writeStringToFile(fiFile, strData, StandardCharsets.UTF_8);
	}

	/**
	 * Localizes a report data file for display and export: dates into the client's time zone and language, numbers into
	 * the client's locale. The result is written beside the data file as <tt>_Attachment.xml</tt> (for License Details
	 * also as <tt>_Summary_Attachment.xml</tt>, the quantity per product and license type, and
	 * <tt>_Detailed_Attachment.xml</tt>). A JSON data file (chart data, chargeback presentation) is copied to
	 * <tt>_Attachment.json</tt> as it is.
	 *
	 * @return the localized data
	 */
	public String createAndLocalizeExportedData(String strMetric, String strFrequency, String strPathToDataFile) throws Exception
	{
		st_logger.debug("The canonical path to the data/parameters file for the current report/report definition is :- " + strPathToDataFile);
		File fiData = new File(strPathToDataFile);
		String strBase = strPathToDataFile.substring(0, strPathToDataFile.lastIndexOf('.'));
		if (strPathToDataFile.endsWith(".json"))
		{
			String strJSON = FileUtils.readFileToString(fiData, StandardCharsets.UTF_8);
			FileUtils.writeStringToFile(new File(strBase + "_Attachment.json"), strJSON, StandardCharsets.UTF_8);
			return strJSON;
		}
		Document docData = buildDocument(fiData);
		Element elemLocalized = new Element(docData.getRootElement().getName());
		for (Element elemRecord : docData.getRootElement().getChildren())
		{
			Element elemCopy = new Element(elemRecord.getName());
			for (Element elemField : elemRecord.getChildren())
				addChild(elemCopy, elemField.getName(), localizeValue(elemField.getName(), elemField.getText(), strFrequency));
			elemLocalized.addContent(elemCopy);
		}
		XMLOutputter xmlOutputter = new XMLOutputter(Format.getPrettyFormat());
		String strLocalized = xmlOutputter.outputString(new Document(elemLocalized));
		FileUtils.writeStringToFile(new File(strBase + "_Attachment.xml"), strLocalized, StandardCharsets.UTF_8);
		if ("License Details".equals(strMetric))
		{
			FileUtils.writeStringToFile(new File(strBase + "_Detailed_Attachment.xml"), strLocalized, StandardCharsets.UTF_8);
			Map<String, double[]> mapQuantities = new LinkedHashMap<String, double[]>();
			for (Element elemRecord : docData.getRootElement().getChildren())
				mapQuantities.computeIfAbsent(elemRecord.getChildText("Product") + "\u0000" + elemRecord.getChildText("License_Type"), k -> new double[1])[0] += parseDouble(elemRecord.getChildText("Quantity"));
			Element elemSummary = new Element(docData.getRootElement().getName());
			for (Map.Entry<String, double[]> entry : mapQuantities.entrySet())
			{
				String[] strarrKey = entry.getKey().split("\u0000", -1);
				Element elemRecord = new Element(ConstantsForReporting.strRecord);
				addChild(elemRecord, "Product", strarrKey[0]);
				addChild(elemRecord, "License_Type", strarrKey[1]);
				addChild(elemRecord, "Quantity", getLocalizedDisplayForNumbers(entry.getValue()[0]));
				elemSummary.addContent(elemRecord);
			}
			FileUtils.writeStringToFile(new File(strBase + "_Summary_Attachment.xml"), xmlOutputter.outputString(new Document(elemSummary)), StandardCharsets.UTF_8);
		}
		return strLocalized;
	}

	/**
	 * Converts an exported XML file of the report into CSV or TSV (or JSON when the extension says so): a header line of
	 * the column names, then one line per record.
	 *
	 * @param strFileName the file name without extension
	 * @param strReportType null for the current report data, 1 for manually saved reports, 2 for scheduled ones
	 */
	public void convertXMLToCSVTSV(String strFileName, String strExtension, String strSeparator, String strUserName, Locale locale, String strReportType) throws Exception
	{
		if ("json".equals(strExtension))
		{
			convertXMLToJSON(strFileName, strUserName, strReportType);
			return;
		}
		File fiDirectory = reportDirectory(strUserName, strReportType);
		Document docData = buildDocument(new File(fiDirectory, strFileName + ".xml"));
		List<List<String>> liRows = new ArrayList<List<String>>();
		List<String> liHeader = new ArrayList<String>();
		for (Element elemRecord : docData.getRootElement().getChildren())
			for (Element elemField : elemRecord.getChildren())
				if (!liHeader.contains(elemField.getName()))
					liHeader.add(elemField.getName());
		List<String> liHeaderLabels = new ArrayList<String>();
		for (String strColumn : liHeader)
			liHeaderLabels.add(strColumn.replace('_', ' '));
		liRows.add(liHeaderLabels);
		for (Element elemRecord : docData.getRootElement().getChildren())
		{
			List<String> liRow = new ArrayList<String>();
			for (String strColumn : liHeader)
				liRow.add(null == elemRecord.getChildText(strColumn) ? "" : elemRecord.getChildText(strColumn));
			liRows.add(liRow);
		}
		st_logger.debug("Trying to save the exported data in a CSV/TSV");
		FileUtils.writeStringToFile(new File(fiDirectory, strFileName + "." + strExtension), toSeparatedValues(liRows, strSeparator), StandardCharsets.UTF_8);
	}

	/**
	 * Converts an exported XML file of the report into JSON, an array with one object per record.
	 */
	public void convertXMLToJSON(String strFileName, String strUserName, String strReportType) throws Exception
	{
		File fiDirectory = reportDirectory(strUserName, strReportType);
		Document docData = buildDocument(new File(fiDirectory, strFileName + ".xml"));
		JSONArray jsonarrRecords = new JSONArray();
		for (Element elemRecord : docData.getRootElement().getChildren())
		{
			JSONObject jsonRecord = new JSONObject();
			for (Element elemField : elemRecord.getChildren())
				jsonRecord.put(elemField.getName(), elemField.getText());
			jsonarrRecords.add(jsonRecord);
		}
		st_logger.debug("Trying to save the exported data in a JSON");
		FileUtils.writeStringToFile(new File(fiDirectory, strFileName + ".json"), jsonarrRecords.toString(), StandardCharsets.UTF_8);
	}

	/**
	 * Converts an exported JSON file of the report (an array of records, or an object) into the report's XML form.
	 */
	public void convertJSONToXML(String strFileName, String strUserName, Locale locale, String strReportType) throws Exception
	{
		File fiDirectory = reportDirectory(strUserName, strReportType);
		String strJSON = FileUtils.readFileToString(new File(fiDirectory, strFileName + ".json"), StandardCharsets.UTF_8).trim();
		Element elemRoot = new Element("Refined_Data");
		JSONArray jsonarrRecords = strJSON.startsWith("[") ? new JSONArray(strJSON) : new JSONArray().put(new JSONObject(strJSON));
		for (Object objRecord : jsonarrRecords)
			elemRoot.addContent(jsonToElement(ConstantsForReporting.strRecord, objRecord));
		FileUtils.writeStringToFile(new File(fiDirectory, strFileName + ".xml"), new XMLOutputter(Format.getPrettyFormat()).outputString(new Document(elemRoot)), StandardCharsets.UTF_8);
	}

	/**
	 * Converts an XML document into JSON: an element becomes an object of its children (repeated names become an array)
	 * or, when it has no children, its text.
	 */
	public JSONObject convertXMLToJSON(String strXML) throws Exception
	{
		SAXBuilder saxBuilder = new SAXBuilder();
		saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
		Element elemRoot = saxBuilder.build(new StringReader(strXML)).getRootElement();
		JSONObject jsonResult = new JSONObject();
		jsonResult.put(elemRoot.getName(), elementToJSON(elemRoot));
		return jsonResult;
	}

	/**
	 * Converts the SPARQL result XML returned by LQE into CSV or TSV and saves it in the user's report data directory:
	 * a header of the variables, then one line per result.
	 */
	public void convertXMLToCSV(String strFileName, String strXML, String strSeparator, int iMetric, String strUserName) throws Exception
	{
		SAXBuilder saxBuilder = new SAXBuilder();
		saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
		Element elemRoot = saxBuilder.build(new StringReader(strXML)).getRootElement();
		List<String> liVariables = new ArrayList<String>();
		List<List<String>> liRows = new ArrayList<List<String>>();
		Element elemHead = childNamed(elemRoot, "head"), elemResults = childNamed(elemRoot, "results");
		if (null != elemHead)
			for (Element elemVariable : elemHead.getChildren())
				if (null != elemVariable.getAttributeValue("name"))
					liVariables.add(elemVariable.getAttributeValue("name"));
		liRows.add(liVariables);
		if (null != elemResults)
			for (Element elemResult : elemResults.getChildren())
			{
				Map<String, String> mapBindings = new LinkedHashMap<String, String>();
				for (Element elemBinding : elemResult.getChildren())
					mapBindings.put(elemBinding.getAttributeValue("name"), elemBinding.getValue().trim());
				List<String> liRow = new ArrayList<String>();
				for (String strVariable : liVariables)
					liRow.add(mapBindings.getOrDefault(strVariable, ""));
				liRows.add(liRow);
			}
		st_logger.debug("The number of records in the LQE response is :- " + (liRows.size() - 1));
		createAndSaveDataAsAFile(strFileName, toSeparatedValues(liRows, strSeparator), strUserName);
	}

	/**
	 * Saves data as the named file in the user's report data directory.
	 */
	public void createAndSaveDataAsAFile(String strFileName, String strData, String strUserName) throws IOException
	{
		File fiFile = new File(reportDirectory(strUserName, null), strFileName);
		st_logger.debug("Writing data to the file" + fiFile.getCanonicalPath());
		FileUtils.writeStringToFile(fiFile, strData, StandardCharsets.UTF_8);
	}

	/**
	 * Sends a SPARQL query to LQE, the <tt>LQE_Endpoint</tt> of the configuration, signed with the request's OAuth
	 * consumer and access token, and returns its XML result or, on a server error, the error text.
	 */
	public String queryLQE(HttpContext threadContext, String strQuery) throws Exception
	{
		String strEndPoint = readProperty("RCLServerAdminConfiguration.properties", "LQE_Endpoint");
		if (null == strEndPoint)
		{
			st_logger.error("The LQE endpoint has not been found.");
			return null;
		}
		st_logger.debug("The LQE endpoint is as follows." + strEndPoint);
		st_logger.trace("Creating/Updating a URI object");
		URI uriQuery = URI.create(strEndPoint + (strEndPoint.contains("?") ? "&" : "?") + "query=" + URLEncoder.encode(strQuery, "UTF-8"));
		st_logger.trace("Creating/Updating a HTTP Get object");
		HttpGet httpGet = new HttpGet(uriQuery);
		st_logger.trace("Adding Accept Header to the request for LQE");
		httpGet.addHeader("Accept", "application/sparql-results+xml");
		if (null != oauthConsumer)
			OAuthContextUtil.setOAuthConsumerProperties(threadContext, oauthConsumer);
		if (null != oauthAccessToken)
			OAuthContextUtil.setOAuthAccessToken(threadContext, oauthAccessToken);
		long lStart = System.currentTimeMillis();
		HttpResponse httpResponse = HttpClientBuilder.buildOAuthProviderClient().execute(httpGet, threadContext);
		st_logger.debug("The time taken by LQE to return the results in (ms) is :- " + (System.currentTimeMillis() - lStart));
		if (500 == httpResponse.getStatusLine().getStatusCode())
			return ConstantsForReporting.strLQEInternalServerError;
		return (null == httpResponse.getEntity()) ? "" : EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8);
	}

	/**
	 * Packs the given files into a ZIP file; a missing file is left out.
	 */
	public static void createAZIPFile(ArrayList<String> strarrListOfFileNames, String strPathToZIPFile)
	{
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(strPathToZIPFile)))
		{
			for (String strFileName : strarrListOfFileNames)
			{
				File fiFile = new File(strFileName);
				if (!fiFile.isFile())
				{
					st_logger.error("The following file does not exist." + strFileName);
					continue;
				}
				zos.putNextEntry(new ZipEntry(fiFile.getName()));
				Files.copy(fiFile.toPath(), zos);
				zos.closeEntry();
				st_logger.debug("The following file has been successfully archived." + strFileName);
			}
		}
		catch (IOException e)
		{
			st_logger.error("An exception occurred while creating an archive.", e);
		}
	}

	/**
	 * Copies a file; a missing source is skipped, as not every report has every data file.
	 */
	public void copyFile(String strSource, String strDestination) throws IOException
	{
		File fiSource = new File(strSource);
		if (!fiSource.isFile())
		{
			st_logger.debug("The following file does not exist." + strSource);
			return;
		}
		Files.copy(fiSource.toPath(), new File(strDestination).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public StringBuilder getFileContentInAString(String strPath) throws IOException
	{
		st_logger.trace("Reading the content of the file one line at a time");
		StringBuilder sbContents = new StringBuilder();
		for (String strLine : Files.readAllLines(new File(strPath).toPath(), StandardCharsets.UTF_8))
			sbContents.append(strLine).append(System.lineSeparator());
		return sbContents;
	}

	/**
	 * Reads the global cost settings (<tt>Reports/Global_Settings_Costs.xml</tt>) into the map: the rate of each product
	 * and license type under the key <tt>product + license type</tt>, and the currency under <tt>Currency</tt>. The map
	 * stays empty when no costs have been defined.
	 */
	public static void loadProductLicenseTypeRatePerUnits(Map<String, String[]> mapProductLicenseTypeAndRatePerUnit)
	{
		File fiCosts = new File(System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator + "Global_Settings_Costs.xml");
		if (!fiCosts.isFile())
		{
			st_logger.info("The costs for the products have not been defined yet.");
			return;
		}
		try
		{
			Element elemRoot = buildDocument(fiCosts).getRootElement();
			Element elemProducts = elemRoot.getChild("products");
			if (null != elemProducts)
			{
				List<Element> liChildren = elemProducts.getChildren();
				for (int i = 0; i + 2 < liChildren.size(); i += 3)
					mapProductLicenseTypeAndRatePerUnit.put(StringEscapeUtils.unescapeJava(liChildren.get(i).getText()) + liChildren.get(i + 1).getText(), new String[] { liChildren.get(i + 2).getText() });
			}
			if (null != elemRoot.getChildText("currency"))
				mapProductLicenseTypeAndRatePerUnit.put("Currency", new String[] { elemRoot.getChildText("currency") });
		}
		catch (Exception e)
		{
			st_logger.error("An unknown error has occurred.", e);
		}
	}

	/**
	 * The tokens of a product from <tt>conf/rcladmin/productToTokenMapping.properties</tt>: <tt>&lt;count&gt;</tt> or
	 * <tt>&lt;role&gt;_&lt;count&gt;</tt>, null when the product has no entry.
	 */
	public String getProductToTokenMappingPropertyValue(String strProduct)
	{
		return readProperty("productToTokenMapping.properties", strProduct);
	}

	/**
	 * The colour codes of a definition, as the definitions store them (a JSON object whose <tt>colorCodes</tt> array
	 * holds <tt>product:colour</tt> texts), as <tt>product:colour</tt> pairs separated by ';', ordered by product the
	 * way the charts order their products.
	 */
	public static String reorganizeColorCodes(String strColorCodes)
	{
		if (null == strColorCodes || strColorCodes.isEmpty())
			return strColorCodes;
		TreeMap<String, String> mapCodes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String strPairs = strColorCodes;
		try
		{
			if (strColorCodes.trim().startsWith("{"))
			{
				JSONArray jsonarrCodes = new JSONObject(strColorCodes).getJSONArray("colorCodes");
				strPairs = "";
				for (int i = 0; i < jsonarrCodes.length(); i++)
					strPairs += ";" + jsonarrCodes.getString(i);
			}
		}
		catch (Exception e)
		{
			st_logger.error("The colour codes are not a JSON object of a colorCodes array.", e);
		}
		for (String strPair : strPairs.split(";"))
		{
			int iColon = strPair.lastIndexOf(':');
			if (0 < iColon)
				mapCodes.put(strPair.substring(0, iColon), strPair.substring(iColon + 1));
		}
		StringBuilder sbCodes = new StringBuilder();
		for (Map.Entry<String, String> entry : mapCodes.entrySet())
			sbCodes.append(0 == sbCodes.length() ? "" : ";").append(entry.getKey()).append(':').append(entry.getValue());
		return sbCodes.toString();
	}

	/** A request value that must be present; null (logged) when it is missing or empty. */
	public static String validateInput(String strInput)
	{
		if (null != strInput && !strInput.trim().isEmpty())
			return strInput;
		st_logger.error("Input is set to null or it is empty : " + strInput);
		return null;
	}

	// ---------------------------------------------------------------- helpers

	private String writeReportData(Element elemRoot, String strMetric, String strFrequency, String strUserName) throws Exception
	{
		if (elemRoot.getChildren().isEmpty())
			return null;
		String strFileName = ((null == strReportDefinitionName) ? "" : fileNamePart(strReportDefinitionName) + "_") + strMetric + "&" + iTimeInMS;
		writeExportedDataToAFile(st_logger, new XMLOutputter(Format.getPrettyFormat()).outputString(new Document(elemRoot)), strFileName, "xml", strUserName);
		return createAndLocalizeExportedData(strMetric, strFrequency, new File(reportDirectory(strUserName, null), strFileName + ".xml").getPath());
	}

	private String localizeValue(String strColumn, String strValue, String strFrequency)
	{
		if (null == strValue || strValue.isEmpty())
			return strValue;
		if (strColumn.equals("Time"))
			return localizePeriod(strValue, strFrequency);
		if (strColumn.endsWith("_Date"))
			return localizeDate(strValue, false);
		if (strColumn.equals("Cost") || strColumn.equals("Rate_Per_Unit"))
			return getLocalizedDisplayForCurrency(parseDouble(strValue));
		if (strColumn.matches(".*(Hours|Count|Usage|Denial|Quantity|Distribution)") && strValue.matches("-?\\d+(\\.\\d+)?([eE]-?\\d+)?"))
			return getLocalizedDisplayForNumbers(parseDouble(strValue));
		return strValue;
	}

	/** A GMT date (and time) of the data in the client's time zone and language. */
	private String localizeDate(String strDate, boolean bWithTime)
	{
		Date dtDate = parseDate(strDate);
		if (null == dtDate)
			return strDate;
		boolean bTime = bWithTime || strDate.trim().length() > 10;
		DateFormat df = bTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, objRequestLocale) : DateFormat.getDateInstance(DateFormat.MEDIUM, objRequestLocale);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new Date(dtDate.getTime() + (bTime ? lClientTimeZoneOffset : 0)));
	}

	/** The start of a period of the data (a local time kept as text) as the frequency shows it. */
	private String localizePeriod(String strPeriod, String strFrequency)
	{
		Date dtPeriod = parseDate(strPeriod);
		if (null == dtPeriod)
			return strPeriod;
		String strPattern;
		if (null == strFrequency || "Hourly".equals(strFrequency) || strFrequency.isEmpty())
			return format(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, objRequestLocale), dtPeriod);
		else if ("Daily".equals(strFrequency) || "Weekly".equals(strFrequency))
			return format(DateFormat.getDateInstance(DateFormat.MEDIUM, objRequestLocale), dtPeriod);
		else if ("Monthly".equals(strFrequency))
			strPattern = "MMMM yyyy";
		else if ("Quarterly".equals(strFrequency))
		{
			Calendar cal = localCalendar(dtPeriod.getTime());
			return "Q" + (cal.get(Calendar.MONTH) / 3 + 1) + " " + cal.get(Calendar.YEAR);
		}
		else
			strPattern = "yyyy";
		return format(new SimpleDateFormat(strPattern, objRequestLocale), dtPeriod);
	}

	private static String format(DateFormat df, Date dtDate)
	{
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(dtDate);
	}

	/** The start, in the client's time zone, of the frequency period a GMT instant falls in. */
	private String periodStart(long lGMT)
	{
		Calendar cal = localCalendar(lGMT + lClientTimeZoneOffset);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (null != strFrequency && !strFrequency.isEmpty() && !"Hourly".equals(strFrequency))
		{
			cal.set(Calendar.HOUR_OF_DAY, 0);
			if ("Weekly".equals(strFrequency))
				cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7));
			else if ("Monthly".equals(strFrequency))
				cal.set(Calendar.DAY_OF_MONTH, 1);
			else if ("Quarterly".equals(strFrequency))
			{
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
			}
			else if ("Yearly".equals(strFrequency))
				cal.set(Calendar.DAY_OF_YEAR, 1);
		}
		return gmtFormat(DATE_FORMAT).format(cal.getTime());
	}

	private BufferedImage drawChart(Map<String, Map<String, Double>> mapSeries, List<String> liSeries, List<String> liCategories, String strTitle, boolean bLines)
	{
		int iWidth = Math.max(300, iChartWidth), iHeight = Math.max(200, iChartHeight);
		BufferedImage image = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, iWidth, iHeight);
		int iLeft = 60, iRight = iWidth - 160, iTop = 30, iBottom = iHeight - 40;
		double dMax = 1;
		for (String strSeries : liSeries)
			for (String strCategory : liCategories)
				dMax = Math.max(dMax, mapSeries.get(strSeries).getOrDefault(strCategory, 0d));
		g.setColor(Color.BLACK);
		g.drawString(strTitle, iLeft, 18);
		g.drawLine(iLeft, iBottom, iRight, iBottom);
		g.drawLine(iLeft, iTop, iLeft, iBottom);
		g.drawString(formatWhole(dMax), 5, iTop + 5);
		g.drawString("0", 5, iBottom);
		Map<String, String> mapColours = new LinkedHashMap<String, String>();
		if (null != strColorCodes)
			for (String strPair : reorganizeColorCodes(strColorCodes).split(";"))
				if (0 < strPair.lastIndexOf(':'))
					mapColours.put(strPair.substring(0, strPair.lastIndexOf(':')), strPair.substring(strPair.lastIndexOf(':') + 1));
		int iCategories = liCategories.size();
		double dSlot = (double) (iRight - iLeft) / Math.max(1, iCategories);
		for (int s = 0; s < liSeries.size(); s++)
		{
			Color colour = colourOf(mapColours.get(liSeries.get(s)), s);
			g.setColor(colour);
			g.fillRect(iRight + 10, iTop + s * 16, 10, 10);
			g.drawString(liSeries.get(s), iRight + 24, iTop + s * 16 + 10);
			int iPrevX = -1, iPrevY = -1;
			for (int c = 0; c < iCategories; c++)
			{
				double dValue = mapSeries.get(liSeries.get(s)).getOrDefault(liCategories.get(c), 0d);
				int iY = iBottom - (int) ((iBottom - iTop) * dValue / dMax);
				if (bLines)
				{
					int iX = iLeft + (int) (dSlot * c + dSlot / 2);
					g.setStroke(new BasicStroke(2));
					if (0 <= iPrevX)
						g.drawLine(iPrevX, iPrevY, iX, iY);
					g.fillOval(iX - 2, iY - 2, 5, 5);
					iPrevX = iX;
					iPrevY = iY;
				}
				else
				{
					double dBar = dSlot / (liSeries.size() + 1);
					g.fillRect(iLeft + (int) (dSlot * c + dBar * (s + 0.5)), iY, Math.max(1, (int) dBar), iBottom - iY);
				}
			}
		}
		g.setColor(Color.BLACK);
		for (int c = 0; c < iCategories; c += Math.max(1, iCategories / 6))
			g.drawString(localizePeriodOrText(liCategories.get(c)), iLeft + (int) (dSlot * c), iBottom + 15);
		g.dispose();
		return image;
	}

	private String localizePeriodOrText(String strCategory)
	{
		return null == parseDate(strCategory) ? strCategory : localizePeriod(strCategory, strFrequency);
	}

	private static Color colourOf(String strCode, int iIndex)
	{
		try
		{
			if (null != strCode)
				return Color.decode(strCode.startsWith("#") ? strCode : "#" + strCode);
		}
		catch (NumberFormatException e)
		{
			// the default colour of the series is used
		}
		return Color.getHSBColor((iIndex * 0.618034f) % 1f, 0.7f, 0.85f);
	}

	private static Element jsonToElement(String strName, Object objValue) throws Exception
	{
		Element elem = new Element(strName.replaceAll("[^A-Za-z0-9_.-]", "_"));
		if (objValue instanceof JSONObject)
		{
			JSONObject jsonObject = (JSONObject) objValue;
			for (Iterator<?> it = jsonObject.keys(); it.hasNext();)
			{
				String strKey = it.next().toString();
				Object objChild = jsonObject.get(strKey);
				if (objChild instanceof JSONArray)
					for (Object objItem : (JSONArray) objChild)
						elem.addContent(jsonToElement(strKey, objItem));
				else
					elem.addContent(jsonToElement(strKey, objChild));
			}
		}
		else if (objValue instanceof JSONArray)
			for (Object objItem : (JSONArray) objValue)
				elem.addContent(jsonToElement(ConstantsForReporting.strRecord, objItem));
		else if (null != objValue)
			elem.setText(objValue.toString());
		return elem;
	}

	private static Object elementToJSON(Element elem) throws Exception
	{
		if (elem.getChildren().isEmpty())
			return elem.getText();
		JSONObject jsonObject = new JSONObject();
		for (Element elemChild : elem.getChildren())
		{
			Object objChild = elementToJSON(elemChild);
			if (!jsonObject.containsKey(elemChild.getName()))
				jsonObject.put(elemChild.getName(), objChild);
			else
			{
				Object objExisting = jsonObject.get(elemChild.getName());
				JSONArray jsonarr = (objExisting instanceof JSONArray) ? (JSONArray) objExisting : new JSONArray().put(objExisting);
				jsonarr.add(objChild);
				jsonObject.put(elemChild.getName(), jsonarr);
			}
		}
		return jsonObject;
	}

	private static Element childNamed(Element elemParent, String strName)
	{
		for (Element elemChild : elemParent.getChildren())
			if (elemChild.getName().equals(strName))
				return elemChild;
		return null;
	}

	private static String toSeparatedValues(List<List<String>> liRows, String strSeparator)
	{
		StringBuilder sbOutput = new StringBuilder();
		for (List<String> liRow : liRows)
		{
			for (int i = 0; i < liRow.size(); i++)
			{
				String strValue = liRow.get(i);
				if (strValue.contains(strSeparator) || strValue.contains("\"") || strValue.contains("\n"))
					strValue = "\"" + strValue.replace("\"", "\"\"") + "\"";
				sbOutput.append(0 == i ? "" : strSeparator).append(strValue);
			}
			sbOutput.append("\r\n");
		}
		return sbOutput.toString();
	}

	/** The directory of a user's report data: current data, manually saved (1) or scheduled (2) reports. */
	private static File reportDirectory(String strUserName, String strReportType)
	{
		String strPath = System.getProperty("RCLADMIN_HOME") + File.separator + "Reports" + File.separator;
		if (null == strReportType)
			strPath += "Data";
		else
			strPath += "SavedReportData" + File.separator + ("1".equals(strReportType) ? "Manual" : "Scheduled");
		File fiDirectory = new File(strPath, strUserName);
		fiDirectory.mkdirs();
		return fiDirectory;
	}

	private static Document buildDocument(File fiXML) throws Exception
	{
		SAXBuilder saxBuilder = new SAXBuilder();
		saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
		return saxBuilder.build(fiXML);
	}

	static String readProperty(String strFileName, String strKey)
	{
		File fiProperties = new File(System.getProperty("RCLADMIN_HOME") + File.separator + "conf" + File.separator + "rcladmin" + File.separator + strFileName);
		Properties properties = new Properties();
		try (InputStream isProperties = new FileInputStream(fiProperties))
		{
			properties.load(isProperties);
		}
		catch (IOException e)
		{
			st_logger.error("An error occurred while configuring or reading a properties file." + fiProperties, e);
		}
		return properties.getProperty(strKey);
	}

	private static void addChild(Element elemParent, String strName, String strText)
	{
		Element elemChild = new Element(strName);
		elemChild.setText(null == strText ? "" : strText.trim());
		elemParent.addContent(elemChild);
	}

	/** The license type shown for the token count of a license, as the chargeback data names it. */
	private static String licenseTypeOf(int iTokenCount)
	{
		if (0 <= iTokenCount)
			return "Tokens";
		else if (ConstantsForMigration.featTypeFlexDebugValue == iTokenCount)
			return "Floating - Rational License Key Server";
		else if (ConstantsForMigration.featTypeJazzFloatingValue == iTokenCount)
			return "Floating - Collaborative Lifecycle Management";
		return "Authorized User - Collaborative Lifecycle Management";
	}

	/**
	 * The condition on the license types chosen. The database tells a license's type by its token count: 0 or more for
	 * tokens, -1 floating keys of the license key server, -2 floating and -3 authorized user licenses of the lifecycle
	 * management server. Types are named as the definitions store them or as the pages show them.
	 */
	private static String licenseTypeCondition(List<String> liTypes)
	{
		List<String> liConditions = new ArrayList<String>();
		for (String strType : liTypes)
		{
			String strCondition = null;
			if (strType.equals("Tokens"))
				strCondition = "token_count >= 0";
			else if (strType.equals("Flex Floating") || strType.equals(licenseTypeOf(ConstantsForMigration.featTypeFlexDebugValue)))
				strCondition = "token_count = -1";
			else if (strType.equals("Jazz Floating") || strType.equals(licenseTypeOf(ConstantsForMigration.featTypeJazzFloatingValue)))
				strCondition = "token_count = -2";
			else if (strType.equals("Jazz AuthorizedUser") || strType.equals(licenseTypeOf(ConstantsForMigration.featTypeJazzAuthorisedUserValue)))
				strCondition = "token_count = -3";
			if (null != strCondition && !liConditions.contains(strCondition))
				liConditions.add(strCondition);
		}
		return liConditions.isEmpty() ? "" : " and (" + String.join(" or ", liConditions) + ")";
	}

	private String serverName(String strHostPort)
	{
		String strName = mapLicenseServerHostAndUserGivenNames.get(strHostPort);
		return (null == strName || strName.equals(strHostPort)) ? strHostPort : strName + " (" + strHostPort + ")";
	}

	private static boolean hasColumn(CachedRowSetImpl crs, String strColumn) throws java.sql.SQLException
	{
		for (int i = 1; i <= crs.getMetaData().getColumnCount(); i++)
			if (crs.getMetaData().getColumnLabel(i).equalsIgnoreCase(strColumn))
				return true;
		return false;
	}

	/** A name made fit to be part of a single file name: path separators become '_'. */
	public static String fileNamePart(String strName)
	{
		return strName.replace('/', '_').replace('\\', '_');
	}

	private static String[] nonNull(String[] strarr)
	{
		String[] strarrCopy = new String[strarr.length];
		for (int i = 0; i < strarr.length; i++)
			strarrCopy[i] = (null == strarr[i]) ? "" : strarr[i];
		return strarrCopy;
	}

	private static String formatWhole(double dValue)
	{
		return (dValue == Math.rint(dValue)) ? Long.toString((long) dValue) : Double.toString(dValue);
	}

	private static double parseDouble(String strValue)
	{
		try
		{
			return Double.parseDouble(strValue.trim());
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}

	private static int indexOf(String strName)
	{
		try
		{
			return Integer.parseInt(strName.substring(strName.lastIndexOf('_') + 1));
		}
		catch (NumberFormatException e)
		{
			return Integer.MAX_VALUE;
		}
	}

	private static String decode(String strValue)
	{
		try
		{
			return URLDecoder.decode(strValue, "UTF-8");
		}
		catch (Exception e)
		{
			return strValue;
		}
	}

	private static String encode(String strValue)
	{
		try
		{
			return URLEncoder.encode(strValue, "UTF-8").replace("+", "%20");
		}
		catch (Exception e)
		{
			return strValue;
		}
	}

	private static List<String> escapeAll(List<String> liValues, char cQuote)
	{
		List<String> liEscaped = new ArrayList<String>();
		for (String strValue : liValues)
			liEscaped.add(('\'' == cQuote) ? strValue.replace("'", "''") : strValue.replace("\\", "\\\\").replace("\"", "\\\""));
		return liEscaped;
	}

	private static String joinQuoted(java.util.Collection<String> colValues, char cQuote)
	{
		StringBuilder sbList = new StringBuilder();
		for (String strValue : escapeAll(new ArrayList<String>(colValues), cQuote))
			sbList.append(0 == sbList.length() ? "" : ",").append(cQuote).append(strValue).append(cQuote);
		// An empty list matches nothing rather than breaking the query.
		return (0 == sbList.length()) ? (cQuote + "" + cQuote) : sbList.toString();
	}

	private static SimpleDateFormat gmtFormat(String strPattern)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(strPattern, Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf;
	}

	/** Reads a date of the forms the reporting pages and files use, taking its fields as they stand (no zone shift). */
	private static Date parseDate(String strDate)
	{
		if (null == strDate || strDate.trim().isEmpty())
			return null;
		for (String strPattern : new String[] { "yyyy-MM-dd HH:mm:ss.S", DATE_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy/HH:mm", "MM/dd/yyyy HH:mm", "yyyy-MM-dd", "MM/dd/yyyy" })
		{
			SimpleDateFormat sdf = gmtFormat(strPattern);
			sdf.setLenient(false);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			Date dt = sdf.parse(strDate.trim(), pos);
			if (null != dt && pos.getIndex() == strDate.trim().length())
				return dt;
		}
		return null;
	}

	private static Calendar localCalendar(long lMS)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.ENGLISH);
		cal.setTimeInMillis(lMS);
		return cal;
	}

	private static void truncateToDay(Calendar cal)
	{
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private static long currentHour()
	{
		return hourBoundary(System.currentTimeMillis());
	}

	private static long hourBoundary(long lMS)
	{
		return lMS - Math.floorMod(lMS, 3600000L);
	}

	private static int spanToField(String strSpan)
	{
		switch (null == strSpan ? "" : strSpan.trim())
		{
		case "0":
			return Calendar.HOUR_OF_DAY;
		case "2":
			return Calendar.WEEK_OF_YEAR;
		case "3":
			return Calendar.MONTH;
		case "4":
			return Calendar.YEAR;
		default:
			return Calendar.DAY_OF_MONTH;
		}
	}

	private static int frequencyToField(String strFrequencyType)
	{
		switch (null == strFrequencyType ? "" : strFrequencyType.trim())
		{
		case "Hourly":
		case "0":
			return Calendar.HOUR_OF_DAY;
		case "Weekly":
		case "2":
			return Calendar.WEEK_OF_YEAR;
		case "Monthly":
		case "3":
		case "Quarterly":
		case "4":
			return Calendar.MONTH;
		case "Yearly":
		case "5":
			return Calendar.YEAR;
		default:
			return Calendar.DAY_OF_MONTH;
		}
	}

	private static int parseHops(String strHops)
	{
		try
		{
			return Integer.parseInt(strHops.trim());
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}

	private static int parseHour(String strTime)
	{
		try
		{
			return Integer.parseInt(strTime.trim().split(":")[0]) % 24;
		}
		catch (RuntimeException e)
		{
			return -1;
		}
	}

	private static String option(ArrayList<String> strarrOptions, int iIndex)
	{
		return (null != strarrOptions && iIndex < strarrOptions.size()) ? strarrOptions.get(iIndex) : null;
	}

	private static String offsetId(int iMinutes)
	{
		return String.format("GMT%s%02d:%02d", iMinutes < 0 ? "-" : "+", Math.abs(iMinutes) / 60, Math.abs(iMinutes) % 60);
	}

	/** Whether the report is made for a scheduled report definition. */
	public boolean bIsThisScheduledReportDefinition = false;
	/** The client's offset from GMT in hours, as the client sends it. */
	public float fTimezoneOffset = 0;
	/** The client's offset from GMT in ms, used when dates are shown to the client. */
	public long lClientTimeZoneOffset = 0;
	/** The server's offset from GMT in ms. */
	public static long st_lServerTimeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
	public String strClientTimeZoneID = null;
	public String strClientTimeZoneDisplayName = null;
	public Locale objRequestLocale = Locale.US;
	public String strBaseLanguage = "en";
	public String strVariantLanguage = "US";
	/** The time of creation of the report data, part of its file names. */
	public long iTimeInMS = 0;
	public String strReportDefinitionName = null;
	public String strFrequency = null;
	public String strStartDate = null;
	public String strStartDateSpan = null;
	public String strStartDateHops = null;
	public String strEndDate = null;
	public String strEndDateSpan = null;
	public String strEndDateHops = null;
	public String strEffectiveLocalizedStartDate = null;
	public String strEffectiveLocalizedEndDate = null;
	public String strStartDateRDF = null;
	public String strEndDateRDF = null;
	public int iStartYear = 0, iStartMonth = 0, iStartDay = 0, iEndYear = 0, iEndMonth = 0, iEndDay = 0;
	public ArrayList<String> strarrListOfProducts = new ArrayList<String>();
	public ArrayList<String> strListOfLicenseTypes = new ArrayList<String>();
	public String strListOfProducts = "";
	/** The license servers of the report (host_port) and the names their administrators gave them. */
	public Map<String, String> mapLicenseServerHostAndUserGivenNames = new LinkedHashMap<String, String>();
	public String strRegularExpressionForLicenseServers = "''";
	public String strRegularExpressionForProducts = "''";
	public String strRegularExpressionForLicenseTypes = "";
	public String strRegularExpressionForGroupUUIDs = "''";
	public OAuthConsumerProperties oauthConsumer = null;
	public OAuthAccessToken oauthAccessToken = null;

	private boolean bIsJazzRoleInformationNeeded = false;
	private String strContextPath = "";
	private String strCurrency = null;
	private int iChartWidth = 800, iChartHeight = 400;
	private String strColorCodes = null;

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final int MAX_CHART_SERIES = 20, MAX_CHART_CATEGORIES = 366;
	private static final Logger st_logger = LogManager.getLogger(Utilities.class);
}
