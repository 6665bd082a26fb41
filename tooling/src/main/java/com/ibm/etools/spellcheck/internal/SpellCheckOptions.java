/*
 * Reads and writes the spell checker's language and user-dictionary preferences in the plugin's
 * preference store and migrates settings held under older legacy keys and legacy language codes. A
 * single instance is created during class initialization and is reached through getInstance.
 * getLanguage moves a legacy language setting to the newer key on read.
 * getFullPOEUserDictionaryName and deletePOEUserDictionaryPreference share a comma-separated list
 * of legacy codes whose dictionaries count as converted.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.spellcheck.SpellCheckPlugin;
import com.ibm.icu.util.StringTokenizer;

import java.util.Locale;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.IPreferenceStore;

public class SpellCheckOptions {
	/**
	 * Preference store captured once in the constructor; the methods that handle legacy keys fetch
	 * the plugin's store again instead.
	 */
	private IPreferenceStore store;
	//Mapping of old poe internal language codes to jfrost internal language codes
	private static final String[][] langMapping={{"aus","en-AU"},			//en-AU	//$NON-NLS-1$ //$NON-NLS-2$
													{"uk","en-GB"},			//en-GB //$NON-NLS-1$ //$NON-NLS-2$
													{"us","en-US"},			//en-US //$NON-NLS-1$ //$NON-NLS-2$
													{"francais","fr-FR"},	//fr-FR //$NON-NLS-1$ //$NON-NLS-2$
													{"canadien","fr-CA"},	//fr-CA //$NON-NLS-1$ //$NON-NLS-2$
													{"deutsch","de-DE-Prereform"},		//de-DE-Prereform //$NON-NLS-1$ //$NON-NLS-2$
													{"deutsch2","de-DE-Reform"}, 	//de-DE-Reform //$NON-NLS-1$ //$NON-NLS-2$
													{"deut2dpa","de-DE-DPA"}, 	//de-DE-DPA //$NON-NLS-1$ //$NON-NLS-2$
													{"dschweiz","de-CH"},	//de-CH //$NON-NLS-1$ //$NON-NLS-2$
													{"italiano","it-IT"},	//it-IT //$NON-NLS-1$ //$NON-NLS-2$
													{"portugal","pt-PT"},	//pt-PT //$NON-NLS-1$ //$NON-NLS-2$
													{"brasil","pt-BR"},		//pt-BR //$NON-NLS-1$ //$NON-NLS-2$
													{"espana","es-ES"}		//es-ES //$NON-NLS-1$ //$NON-NLS-2$
	};
	/**
	 * Legacy keys, read only for migration: the language code, the dictionary file name, and the
	 * comma-separated list of legacy codes already converted.
	 */
	private static final String POE_PROP_LANGUAGE="language"; //$NON-NLS-1$
	private static final String POE_PROP_USER_DICTIONARY="user_dictionary"; //$NON-NLS-1$
	private static final String POE_DEFAULT_USER_DICT="user.adb"; //$NON-NLS-1$
	private static final String POE_PROP_CVTTED_DICTIONARY="cvtedpoeudics"; //$NON-NLS-1$
	
	/**
	 * Current keys: the language in the newer code format and the user dictionary file name.
	 */
	protected static final String JFROST_PROP_LANGUAGE="spellchecklang"; //$NON-NLS-1$
	protected static final String JFROST_PROP_USER_DICTIONARY="addenda_dictionary"; //$NON-NLS-1$
	final static String JFROST_DEFAULT_USER_DICT="addenda.dic"; //$NON-NLS-1$
	
	
	/**
	 * Each pair is {newer code, display label}; the code is taken from langMapping by row index,
	 * so that table's row order must stay aligned with these indices, e.g. row 6 gives
	 * de-DE-Reform.
	 */
	private static final String[] aus={langMapping[0][1],Messages._UI_English_Australian_};
	private static final String[] uk={langMapping[1][1],Messages._UI_English_United_Kingdom_};
	private static final String[] us={langMapping[2][1], Messages._UI_English_United_States_};
	private static final String[] francais={langMapping[3][1],Messages._UI_French_National_};
	private static final String[] canadien={langMapping[4][1],Messages._UI_French_Canadian_};
	private static final String[] deutsch={langMapping[5][1],Messages._UI_German_National_pre_form_};
	private static final String[] deutsch2={langMapping[6][1],Messages._UI_German_National_reform_};
	private static final String[] deut2dpa={langMapping[7][1],Messages._UI_German_National_DPA_rules_version_of_National_reform_};
	private static final String[] dschweiz={langMapping[8][1],Messages._UI_German_National_Swiss_};
	private static final String[] italiano={langMapping[9][1],Messages._UI_Italian};
	private static final String[] portugal={langMapping[10][1],Messages._UI_Portuguese_National_};
	private static final String[] brasil={langMapping[11][1],Messages._UI_Portuguese_Brazilian_};
	private static final String[] espana={langMapping[12][1],Messages._UI_Spanish};

	/**
	 * Chosen by exact Locale equality, so language and country must both match: fr_CA gives fr-CA,
	 * fr_FR or plain fr gives fr-FR, while fr_BE or es_ES falls through to en-US.
	 */
	static String DEFAULT_LANG;
	static {
		//Set default language depending on default locale		
		Locale loc=Locale.getDefault();
		
		if(Locale.ENGLISH.equals(loc) || Locale.US.equals(loc)) {
			DEFAULT_LANG=us[0];			
		}
		else if(Locale.UK.equals(loc)) {
			DEFAULT_LANG=uk[0];
		}
		else if(Locale.FRANCE.equals(loc) || Locale.FRENCH.equals(loc)) {
			DEFAULT_LANG=francais[0];
		}
		else if(Locale.CANADA_FRENCH.equals(loc)) {
			DEFAULT_LANG=canadien[0];
		}
		else if(Locale.GERMAN.equals(loc) || Locale.GERMANY.equals(loc)){
			DEFAULT_LANG=deutsch[0];
		}
		else if(Locale.ITALIAN.equals(loc) || Locale.ITALY.equals(loc)){ 
			DEFAULT_LANG=italiano[0];
		}
		else {
			DEFAULT_LANG=us[0];			
		}
	}

	/**
	 * Rows are {code, label} in the same order as langMapping; getSupportedLanguages hands out
	 * this array itself, not a copy.
	 */
	private static final String[][] langs={aus,uk,us,francais,canadien,deutsch,deutsch2,deut2dpa,dschweiz,italiano,portugal,brasil,espana};

/**
 * Created eagerly during class initialization. The constructor calls
 * SpellCheckPlugin.getDefault(), so initializing this class before the plugin object exists throws
 * NullPointerException.
 */
private static SpellCheckOptions instance=new SpellCheckOptions();

/**
 * Linear scan of langMapping for an exact, case-sensitive legacy code, e.g. deutsch2 yields
 * de-DE-Reform; null, empty or unknown input yields null.
 */
private String cvt2JFrost(String poeLang) {
	if(poeLang==null || poeLang.length()<=0) return null;
	int len=langMapping.length;
	for(int i=0;i<len;i++) {
		String target=langMapping[i][0];
		if(target!=null && target.compareTo(poeLang)==0) return langMapping[i][1]; 
	}
	return null;	
}

/**
 * Reverse of cvt2JFrost, e.g. en-GB yields uk; a code with no legacy row yields null.
 */
private String cvt2POE(String jfrostLang) {
	if(jfrostLang==null || jfrostLang.length()<=0) return null;
	int len=langMapping.length;
	for(int i=0;i<len;i++) {
		String target=langMapping[i][1];
		if(target!=null && target.compareTo(jfrostLang)==0) return langMapping[i][0]; 
	}
	return null;	
}


private SpellCheckOptions() {
	store=SpellCheckPlugin.getDefault().getPreferenceStore();
}

protected static SpellCheckOptions getInstance() {
	return instance;
}

protected String[][] getSupportedLanguages() {
	return langs;
}

protected String getDefaultLanguage() {
	return store.getDefaultString(JFROST_PROP_LANGUAGE);
}

/**
 * Migrates on read. A non-empty legacy value such as uk is converted to en-GB, the legacy key is
 * reset to its default, and en-GB is saved under the newer key and returned. An unknown legacy
 * code is still reset but not saved, so the newer key is read instead; an empty result falls back
 * to the store default.
 */
protected String getLanguage() {
	String lang=SpellCheckPlugin.getDefault().getPreferenceStore().getString(POE_PROP_LANGUAGE);
	
	if(lang!=null && lang.compareTo("")!=0) { //$NON-NLS-1$
		lang=cvt2JFrost(lang);
		//Reset
		SpellCheckPlugin.getDefault().getPreferenceStore().setValue(POE_PROP_LANGUAGE,SpellCheckPlugin.getDefault().getPreferenceStore().getDefaultString(POE_PROP_LANGUAGE));
		if(lang!=null) setLanguage(lang);
	}
	else {
		lang=null;
	}
	if(lang==null) lang=store.getString(JFROST_PROP_LANGUAGE);
	return (lang==null || lang.compareTo("")==0 ? getDefaultLanguage() : lang);	 //$NON-NLS-1$
} 

protected void setLanguage(String lang) {
	store.setValue(JFROST_PROP_LANGUAGE,lang);
}

/**
 * Returns the display label for a code from langs, or null when the code is not listed.
 */
protected String getLanguageLabel(String lang) {
	for (int i = 0; i < langs.length; i++) {
		if(langs[i][0].equals(lang)) { 
			return langs[i][1];
		}
	}
	return null;
}

/**
 * Builds language.dict, e.g. en-US and addenda.dic give en-US.addenda.dic; String.valueOf turns a
 * null language into the text null.
 */
private String generateUserDictionaryName(String dict,String language) {
	//dictionary name follows the <lang>.<dict> format
	return new StringBuilder(String.valueOf(language)).append(".").append(dict).toString(); //$NON-NLS-1$
}

/**
 * Places the file in the plugin's state location; callers convert the result with toOSString for
 * platform separators.
 */
private IPath getFullUserDictionaryName(String dict,String language) {
	IPath path=SpellCheckPlugin.getDefault().getStateLocation();
	return path.addTrailingSeparator().append(generateUserDictionaryName(dict,language));
}

protected String getFullUserDictionaryName() {
	return getFullUserDictionaryName(getUserDictionary(),getLanguage()).toOSString();
}

protected String getDefaultUserDictionary() {
	return store.getDefaultString(JFROST_PROP_USER_DICTIONARY);
}

/**
 * An empty stored name falls back to the store's default for the same key.
 */
protected String getUserDictionary() {
	String dict=store.getString(JFROST_PROP_USER_DICTIONARY);
	dict=(dict==null || dict.length()==0 ? getDefaultUserDictionary() : dict);
	return dict;
}
/**
 * Returns the legacy dictionary path for the current language, named with its legacy code, e.g.
 * stateLocation/uk.user.adb. If that code already appears in the converted list, e.g. us,uk while
 * the language is en-GB, it returns null to show there is nothing left to convert.
 */
protected String getFullPOEUserDictionaryName() {
	String poeDic=getPOEUserDictionary();
	if(poeDic==null || poeDic.length() <=0 ) {
		return null;
	}
	String poeLanguage=cvt2POE(getLanguage());
	
	String cvtedUserDicLangNames=SpellCheckPlugin.getDefault().getPreferenceStore().getString(POE_PROP_CVTTED_DICTIONARY);
	cvtedUserDicLangNames=(cvtedUserDicLangNames!=null ? cvtedUserDicLangNames.trim() : null);
	if(cvtedUserDicLangNames==null || cvtedUserDicLangNames.length()<=0) return getFullUserDictionaryName(getPOEUserDictionary(),poeLanguage).toOSString();
	String cvtedLang;

	StringTokenizer token=new StringTokenizer(cvtedUserDicLangNames,","); //$NON-NLS-1$
	while(token.hasMoreTokens()) {
		cvtedLang=token.nextToken();
		if(cvtedLang==null || cvtedLang.compareTo(poeLanguage)!=0) continue;
		return null; //Only convert once
	}
	return getFullUserDictionaryName(getPOEUserDictionary(),poeLanguage).toOSString();
}

private String getPOEUserDictionary() {
	String udic=SpellCheckPlugin.getDefault().getPreferenceStore().getString(POE_PROP_USER_DICTIONARY);
	if(udic!=null && udic.length()>0) {
		return udic;
	}
	return POE_DEFAULT_USER_DICT;
}

/**
 * No preference is removed here. The current legacy code is appended to the converted list, e.g.
 * us becomes us,uk, unless it is already present, so getFullPOEUserDictionaryName then returns
 * null for that language.
 */
protected void deletePOEUserDictionaryPreference() {
	String poeLanguage=cvt2POE(getLanguage());
	String cvtedUserDicLangNames=SpellCheckPlugin.getDefault().getPreferenceStore().getString(POE_PROP_CVTTED_DICTIONARY);
	cvtedUserDicLangNames=(cvtedUserDicLangNames!=null ? cvtedUserDicLangNames.trim() : null);
	if(cvtedUserDicLangNames!=null && cvtedUserDicLangNames.length()>0 ) {
		//Use POE language as the name of the user dictionary to convert.  Only need to do this once.
		String cvtedLang;
		StringTokenizer token=new StringTokenizer(cvtedUserDicLangNames,","); //$NON-NLS-1$
		while(token.hasMoreTokens()) {
			cvtedLang=token.nextToken();
			if(cvtedLang==null || cvtedLang.compareTo(poeLanguage)!=0) continue;
			//already converted
			return;
		}
	}
	// A comma is added only when the list already has entries, so an empty list becomes just the
	// code.
	if(cvtedUserDicLangNames!=null && cvtedUserDicLangNames.length()>0) {
		cvtedUserDicLangNames=new StringBuilder(String.valueOf(cvtedUserDicLangNames)).append(",").append(poeLanguage).toString(); //$NON-NLS-1$
		SpellCheckPlugin.getDefault().getPreferenceStore().setValue(POE_PROP_CVTTED_DICTIONARY,cvtedUserDicLangNames);
	}
	else {
		SpellCheckPlugin.getDefault().getPreferenceStore().setValue(POE_PROP_CVTTED_DICTIONARY,poeLanguage);			
	}
}

/**
 * A null name is ignored; any other name is stored trimmed.
 */
protected void setUserDictionary(String dict) {
	if(dict==null) return;
	dict=dict.trim();
	store.setValue(JFROST_PROP_USER_DICTIONARY,dict);
}

}
