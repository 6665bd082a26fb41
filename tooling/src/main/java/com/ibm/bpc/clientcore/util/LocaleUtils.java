package com.ibm.bpc.clientcore.util;

import com.ibm.bpc.clientcore.ColumnInfo;
import com.ibm.bpc.clientcore.converter.SimpleConverter;
import com.ibm.bpc.clientcore.converter.TimezoneConverter;
import com.ibm.bpe.client.BPCClientTrace;
import com.ibm.bpe.util.TraceLogger;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.TimeZone;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocaleUtils {

    public static final String COPYRIGHT = "\n\n" + "(C) Copyright IBM Corporation 2005, 2009." + "\n\n"; //$NON-NLS-1$
    
    static String MODEL_RESOURCE = new String("com.ibm.bpc.clientcore.resources.bpcclientcorePIINonMessages"); //$NON-NLS-1$

    static Map<Locale, String> DATETIME_PATTERNS = new HashMap<Locale, String>();
    static Map<Locale, String> DATE_PATTERNS = new HashMap<Locale, String>();

    static SimpleDateFormat ISODATEFORMAT = null;
    
    public static final String ISO_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    
    /**
     * Never returns null: with no bundle or no entry the key itself is returned, so a missing
     * label shows up as its key.
     */
    private static String getLabel(ResourceBundle bundle, Locale locale, String key) {
      String value = null;
      
      try {
        if (bundle == null) {
          if (BPCClientTrace.isTracing) {
            BPCClientTrace.entry(key);
            BPCClientTrace.trace(TraceLogger.TYPE_EVENT, "No resource bundle provided for " + key);
          }
          return key;
        }

        // Now lookup the label with this key in the given bundle
        value = bundle.getString(key);
      } catch (MissingResourceException ex) {
        // do not create stack trace in this case
      }
      
      if (BPCClientTrace.isTracing && value == null) {
        BPCClientTrace.trace(TraceLogger.TYPE_EVENT, "No localized string found for key " + key);
      }
      
      return value != null ? value : key;
    }

    public static String getLocalizedString(String key, Locale locale) {
      return getLocalizedString(MODEL_RESOURCE, locale, key); 
    }

    public static String getLocalizedString(String resource, Locale locale, String key) {

      if (BPCClientTrace.isTracing) {
        BPCClientTrace.entry(key, locale.getDisplayName());
      }
      
      ResourceBundle bundle = lookupResourceBundle(resource, locale);
      if (BPCClientTrace.isTracing) {
        BPCClientTrace.exit(key);
      }
      return getLabel(bundle, locale, key);
    }
  
    public static String formatDateTime(Calendar cal, int dateStyle, int timeStyle, Locale locale, TimeZone timeZone) {
	    	  
		if (BPCClientTrace.isTracing) {
	        BPCClientTrace.entry("Entry formatDateTime for " 
	        		+ cal.toString() + " using dateStyle " + dateStyle + " using timeStyle " + timeStyle 
	        		+ " using Locale " + locale.getDisplayName() + " timeZone " + timeZone);
	    }

	    DateFormat sdf = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
	    
	    if (timeZone != null) {
	    	sdf.setTimeZone(timeZone);
	    }
      
	    ((SimpleDateFormat)sdf).applyPattern(getAdjustedYearPattern(dateStyle, timeStyle, locale));
	    
	    String formattedTime = sdf.format(cal.getTime());
	    
      
	    // For Arabic the text is wrapped in HTML character references, a left-to-right mark and a
	    // pop directional formatting, so the result is meant for HTML output.
	    if (("ar").equals(locale.getLanguage())) {
	    	formattedTime = "&lrm; " + formattedTime + " &#x202C; ";  
	    }
	    
	    if (BPCClientTrace.isTracing) {
	    	BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, ">>> formatted date is " + formattedTime); //$NON-NLS-1$
	    }
	    
	    return formattedTime;
    }
  
    public static Calendar parseDateTime(String dateString, int dateStyle, int timeStyle, Locale locale, TimeZone timeZone) {
	    
	    if (BPCClientTrace.isTracing) {
	        BPCClientTrace.entry("Entry parseDate for " + dateString + " using dateStyle " + dateStyle + " using timeStyle " + timeStyle + " using Locale " + locale.getDisplayName() + " timeZone " + timeZone);
	    }
	    
	    Date date = null;
      
      try {
  	    // Parsing always uses the ISO pattern, whatever styles and locale are passed; input must
  	    // look like 2009-03-05 14:07:09.123.
  	    DateFormat sdf = getISODateFormat();
  	    synchronized (sdf) {
  	    
  	    if (timeZone != null) {
  	    	sdf.setTimeZone(timeZone);
  	    } else {
  	    	sdf.setTimeZone(TimeZone.getDefault());
  	    }
  	    
  	    // Strict, so out-of-range fields such as month 13 fail instead of rolling over.
  	    sdf.setLenient(false);
  	    
        date = sdf.parse(dateString);
  	    }
      }
      catch (ParseException ex) {
        // Unparsable input yields null rather than an exception.
        return null;
      }
      
      // The result uses the default time zone; only the instant parsed in timeZone is kept.
      Calendar time = Calendar.getInstance();
      time.setTime(date);
      
      if (BPCClientTrace.isTracing) {
    	  BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, ">>> parsed date is " + time.toString()); //$NON-NLS-1$
      }
      
      return time;
    }

    public static String getLocalizedLabel(ColumnInfo columnInfo, Locale locale) {
      String label = columnInfo.getLabel();
      // An explicit label wins over the localized key.
      if (label == null) {
        label = getLocalizedString(columnInfo.getLabelKey(), locale);
        if (label == null) {
          label = columnInfo.getPropertyName();
        }
      }
      return label;
    }

    /**
     * No converter and no time zone, so values are appended as they are.
     */
    public static String getSortedPropertiesMap(Map propertiesMap, Locale locale) {
      return getSortedPropertiesMap(propertiesMap, null, locale, null);
    }
    
    /**
     * Sorts the given properties map by key and returns a string representation of this properties map with "key=value" entries separated by ", " sorted in alphabetical order of the keys. 
     * If a {@link SimpleConverter} is passed, the <code>getAsString()</code> method of this converter is used as string representation of the value, otherwise the value itself
     * is appended. The {@link Collator} of the given locale is used for sorting.
     * 
     * @param propertiesMap a map of properties
     * @param converter allows to generate a string representation for values
     * @param locale the locale used for sorting and converting
     * @param tz the time zone passed to a {@link TimezoneConverter}
     * @return String representation of the properties map sorted by key
     */
    public static String getSortedPropertiesMap(Map propertiesMap, SimpleConverter converter, Locale locale, java.util.TimeZone tz) {

      if (BPCClientTrace.isTracing) {
        BPCClientTrace.entry();
      }

      // An empty map gives {}; {b=2, a=1} gives {a=1, b=2}.
      StringBuffer strPropMap = new StringBuffer();

      strPropMap.append("{");
      boolean next = false;
      List keys = new ArrayList(propertiesMap.keySet());
      // Keys are ordered by the locale's collation, not by code point.
      Collections.sort(keys, Collator.getInstance(locale));
      for (Iterator iter = keys.iterator(); iter.hasNext();) {
        Object key = iter.next();
        Object v = propertiesMap.get(key);
        Object value = v;
        if (converter != null) {
          // Only a TimezoneConverter receives tz; any other converter gets the locale alone.
          if (converter instanceof TimezoneConverter) {
            value = ((TimezoneConverter) converter).getAsString(v, locale, tz);
          }
          else {
            value = converter.getAsString(v, locale);
          }
        }
        if (next) {
          strPropMap.append(", ");
        }
        else {
          next = true;
        }
        strPropMap.append(key);
        strPropMap.append("=");
        strPropMap.append(value);
      }
      strPropMap.append("}");

      if (BPCClientTrace.isTracing) {
        BPCClientTrace.exit(strPropMap);
      }

      return strPropMap.toString();

    }
    
    /**
     * Returns a supported {@link Locale} for a given {@link Locale} and a list of supported <code>Locales</code>.
     * E.g: 
     * locale: en_US
     * supportedLocales: de, en
     * prefered locale: en - preferes matching Locales without variant
     * result: en
     * 
     * locale: en
     * supportedLocales: en_US, en
     * result: en
     * 
     * @param locale {@link Locale} to check
     * @param supportedLocales
     * @return supported {@link Locale}
     */
    public static Locale getSupportedLocale(Locale locale, List supportedLocales) {
      if (BPCClientTrace.isTracing) {
        BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "locale: " + locale + " - supported locales: " + supportedLocales); //$NON-NLS-1$ //$NON-NLS-2$
      }
      // Both sides are compared as lowercased toString forms.
      String localeStr = locale.toString().toLowerCase();
      Locale bestMatch = null;
      // Precedence is exact match over two-letter language over default, whatever the list order;
      // en_US against [en, en_US] gives en_US.
      for (Iterator iter = supportedLocales.iterator(); iter.hasNext();) {
        Locale supportedLocale = (Locale) iter.next();
        String supportedLocaleStr = supportedLocale.toString().toLowerCase();
        // default locale is always a better match then nothing
        if (supportedLocaleStr.equals("default")) {
          if (bestMatch == null) {
            bestMatch = supportedLocale;
          }
        }
        // a locale without variant is a better match then locale with variant or default locale
        else if (localeStr.length() >= 2 && supportedLocaleStr.equalsIgnoreCase(localeStr.substring(0, 2))) {
          if (bestMatch != null && !bestMatch.toString().equals("default")) { //$NON-NLS-1$
            continue;
          }
          bestMatch = supportedLocale;
        }
        // a corresponding 5 digit locale is always the best match
        else if (supportedLocaleStr.equalsIgnoreCase(localeStr)) {
          // An exact match always overrides, even a language match found earlier.
          bestMatch = supportedLocale;
        }
      }
      if (BPCClientTrace.isTracing) {
        BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "best match: " + bestMatch); //$NON-NLS-1$
      }
      return bestMatch;
    }
        
    /**
     * Returns the {@link ResourceBundle} with the given name for a specific {@link Locale}. 
     * The ResourceBundle object itself will be cached
     * to improve performance.
     * 
     * @param resource the base name of the resource bundle
     * @param locale the requested locale for the labels
     * @return the {@link ResourceBundle} containing the UI labels for the
     *         requested locale
     */
    static ResourceBundle lookupResourceBundle(String resource, Locale locale) {

      // The cache key joins locale and base name, e.g.
      // de_DE#com.ibm.bpc.clientcore.resources.bpcclientcorePIINonMessages, so each pair is loaded
      // once.
      String key = locale.toString() + "#" + resource; //$NON-NLS-1$
      ResourceBundle bundle = (ResourceBundle) RESOURCE_BUNDLE_CACHE.get(key);

      if (bundle == null) {
        // The context class loader comes first; the loader of this class is only the fallback.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
          classLoader = LocaleUtils.class.getClassLoader();
        }

        // getBundle throws MissingResourceException when no bundle is found, so nothing is cached
        // and the exception reaches the caller.
        bundle = ResourceBundle.getBundle(resource, locale, classLoader);
        RESOURCE_BUNDLE_CACHE.put(key, bundle);
      }

      return bundle;
    }
    
    /**
     * Synchronized because both pattern caches are plain HashMaps shared by all callers.
     */
    public static synchronized String getAdjustedYearPattern(Integer dateStyle, Integer timeStyle, Locale locale) {
        String pattern = null;
        if (dateStyle != null && timeStyle != null) {
        	// Patterns are cached per locale and styles, so each combination is built once.
        	Locale patternKey = new Locale(locale.toString(), "", dateStyle + "_" + timeStyle);
        	if (DATETIME_PATTERNS.containsKey(patternKey)) {
        		pattern = DATETIME_PATTERNS.get(patternKey);
        	} else {
		      SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
		      pattern = sdf.toPattern();
		      // Only a two-digit year is widened, and only its first occurrence, so M/d/yy becomes
		      // M/d/yyyy; a pattern that already holds yyyy is kept as it is.
		      if (!pattern.contains("yyyy")) {
		        pattern = pattern.replaceFirst("yy", "yyyy");
		      }
		      
		      // Arabic replaces the derived pattern by a fixed numeric one with a 12-hour hh
		      // field.
		      if (("ar").equals(locale.getLanguage())) {
		    	  pattern = "yyyy/MM/dd hh:mm:ss";  
		      }
		      
			    if (BPCClientTrace.isTracing) {
			        BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "Creating formatting pattern for locale " + locale.toString() + ": " + pattern);
			    }
		      
		      DATETIME_PATTERNS.put(patternKey, pattern);
        	}
        }
        // With dateStyle set and timeStyle null a date-only pattern is built; with dateStyle null
        // neither branch runs and null is returned.
        if (dateStyle != null && timeStyle == null) {
        	Locale patternKey = new Locale(locale.toString(), "", String.valueOf(dateStyle));
        	if (DATE_PATTERNS.containsKey(patternKey)) {
        		pattern = DATE_PATTERNS.get(patternKey);
        	} else {
        		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance(dateStyle, locale);
        		pattern = sdf.toPattern();
        		if (!pattern.contains("yyyy")) {
        			pattern = pattern.replaceFirst("yy", "yyyy");
        		}

        		if (("ar").equals(locale.getLanguage())) {
        			pattern = "yyyy/MM/dd";  
        		}

        		if (BPCClientTrace.isTracing) {
        			BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "Creating formatting pattern for locale " + locale.getLanguage() + ": " + pattern);
        		}
        		
        		DATE_PATTERNS.put(patternKey, pattern);
        	}
        }
        
        return pattern;
    }
    
    /**
     * One lazily created instance is shared by all callers; it starts from Locale.US symbols and
     * is then set to the ISO pattern.
     */
    public static synchronized SimpleDateFormat getISODateFormat() {
    	
    	if (ISODATEFORMAT == null) {
    		ISODATEFORMAT = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US);
    		ISODATEFORMAT.applyPattern(ISO_PATTERN);
    	}
    	
    	return ISODATEFORMAT;
    }
    
    private static Map RESOURCE_BUNDLE_CACHE = Collections.synchronizedMap(new HashMap());

    public static String getLocalizedDate(int dateStyle, int timeStyle, com.ibm.icu.util.Calendar cal, Locale locale, TimeZone timeZone) {
      
      GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"), locale); //$NON-NLS-1$
      TimeZone myTz = TimeZone.getTimeZone(timeZone.getID());
      myTz.setRawOffset(timeZone.getRawOffset());
      
      Calendar jcal = Calendar.getInstance();
      jcal.setTime(cal.getTime());
      return getLocalizedDate(dateStyle, timeStyle, jcal, locale, myTz);
    }
   
    public static String getLocalizedDate(int dateStyle, int timeStyle, Calendar cal, Locale locale, TimeZone timeZone) {  
      
      if (BPCClientTrace.isTracing) { 
          BPCClientTrace.entry("Entry formatDateTime for " + cal.toString() + " using dateStyle " + dateStyle + " using timeStyle " + timeStyle);       //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }

      // always uses the short date style and the long time style, regardless of the requested styles
      String formattedTime = formatDateTime(cal, DateFormat.SHORT, DateFormat.LONG, locale, timeZone);
      
      if (BPCClientTrace.isTracing) {
        BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, ">>> formatted date is " + formattedTime); //$NON-NLS-1$
      }
      
      return formattedTime;
    }  
    
    public static String getISODate(Calendar cal, Locale locale, TimeZone timeZone) {
      
      if (BPCClientTrace.isTracing) { 
        BPCClientTrace.entry("Entry getISODate for " + cal.toString()); //$NON-NLS-1$
      }      
      
      // Copies the instant of cal into a UTC-based calendar carrying a copy of timeZone with its
      // raw offset, so the shared format prints the instant in that zone.
      GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"), locale); //$NON-NLS-1$
      TimeZone myTz = TimeZone.getTimeZone(timeZone.getID());
      myTz.setRawOffset(timeZone.getRawOffset());
      gc.setTimeZone(myTz);
      gc.setTime(cal.getTime());
      
	    DateFormat sdf = getISODateFormat();
      
      // The calendar on the shared format is replaced on every call.
	    String formatted = null;
      synchronized (sdf) {
      sdf.setCalendar(gc);
	    sdf.setLenient(false);
	    try {
		    formatted = (((SimpleDateFormat)sdf).format(gc));
      } catch (Exception e) {
        if (BPCClientTrace.isTracing) {
          BPCClientTrace.trace(TraceLogger.TYPE_EVENT, e.getMessage());                
          BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, "Calender = " + cal.toString() + " locale = " + locale + " Tz = " + timeZone.getDisplayName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 
        }
        // Any formatting failure yields this placeholder instead of an exception.
        formatted = "????-??-?? ??:??:??";
      }
      }
	    
      if (BPCClientTrace.isTracing) {
        BPCClientTrace.trace(TraceLogger.TYPE_DEBUG, ">>> formatted date is " + formatted); //$NON-NLS-1$
      }

      return formatted;
    }
  
}
