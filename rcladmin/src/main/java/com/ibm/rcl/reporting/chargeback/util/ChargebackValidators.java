/*
 * Static checks for chargeback group input. Each one returns the accepted value (the group name
 * comes back trimmed) or null when the value is invalid. A null input is returned as is, so a
 * caller sees null both for missing and for rejected input. Each check logs its failure reason,
 * and none of them throws.
 */
package com.ibm.rcl.reporting.chargeback.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChargebackValidators {
	private static final Logger     st_logger = LogManager.getLogger(ChargebackValidators.class);

	/**
	 * Example: "  Sales " returns "Sales"; "R&D" returns null because '&' is in the forbidden set;
	 * 51 characters after trimming returns null.
	 */
	public static String validateChargebackGroupName(String name){
		st_logger.debug("validateChrgebckGroupName :" + name);
		if(null == name){
			st_logger.error("Group Name is null");
			return name;
		}
		name = name.trim();
		// Rejects the name by stripping the forbidden characters (backslash # ? = + $ % , & | " *
		// < > : /) and comparing; any change means one was present.
		if( (name.isEmpty() || name.length() > 50) || 
			!(name.replaceAll("[\\\\#?=+$%,&|\"*<>:/]", "").equals(name)) 
		  ){
			st_logger.error("Group name is invalid");
			return null;
		}
		return name;
	}
	
	public static String validateChrgebckGroupDesc(String desc){
		st_logger.debug("validateChrgebckGroupDesc :" + desc);
		if(null == desc){
			st_logger.error("Description is null");
			return desc;
		}
		// Only the length is checked: no trimming, and an empty description passes.
		if(desc.length() > 250){
			st_logger.error("Description is invalid"); 
			return null;
		}
		return desc;
	}
	
	/**
	 * Checks a distinguished name piece by piece and, on success, returns the input string
	 * unchanged rather than a rebuilt value.
	 */
	public static String validateChrgebckBaseDN(String baseDN){
		st_logger.debug("validateChrgebckBaseDN :" + baseDN);
		if(null == baseDN){
			st_logger.error("Group baseDN is null");
			return baseDN;
		}
		if(!baseDN.matches(".+=.+") || baseDN.endsWith(",")){  // doesn't contain min 1 key=value pair or ends with ",", return NULL
			st_logger.error("Group baseDN does not contain atlease 1 key=value pair.");
			return null;
		}
		// split on unescaped commas eg: OU=shops\,ou=group,O=example would be split as OU=shops\,ou=group and O=example
		String[] splitDN = baseDN.replaceAll("\\\\[,]", "%2C").split(",");
		// Each piece has its placeholder turned back into a comma; in a replacement string a
		// backslash only escapes the next character, so the piece holds a bare comma. A literal
		// %2C typed in the input is turned into a comma the same way.
		for(String iKeyPair : splitDN){
			// assume keyPairs eg: "OU=shops", "ou=group" "O=example"
			iKeyPair=iKeyPair.replaceAll("%2C", "\\,");
			if(!iKeyPair.matches(".+=.+"))
				return null;
			// Splits on every '='; only the key before the first '=' and the value between the
			// first and second '=' are checked. For "O=a=b" only "a" is checked.
			String[] splitKeyPair = iKeyPair.split("=");
			// Keys must be purely letters and digits, so "ou" passes and "o-u" fails.
			if(splitKeyPair[0].matches(".*[^0-9a-zA-Z].*")){
				st_logger.error("Group baseDN key has non-alplhanumeric characters");
				return null;
			}
			
			// Escape values are only allowed for the char /\"\s\,=#+<>; so removing all the escaped chars. 
			String escValue = splitKeyPair[1].replaceAll("\\\\[/\"\\s\\,=#+<>;]", "");
			// Remaining " / # + < > ; characters are unescaped and fail; a lone backslash or an
			// unescaped comma is not in this set and passes.
			if(escValue.matches(".*[\"/\\#+<>;].*")){
				st_logger.error("Gorup baseDN has unescaped special characters /\"\\s\\,=#+<>;");
				return null;
			}
			
			if(escValue.startsWith(" ") || escValue.endsWith(" ")){  // escaped spaces were removed above, so these are unescaped
				st_logger.error("Group baseDN key has unescaped leading and trailling spaces.");
				return null;
			}
		}
		return baseDN;
	}
	
	/**
	 * An empty string passes, because the regex needs at least one non-alphanumeric character to
	 * reject. "mail" passes; "e-mail" returns null.
	 */
	public static String validateChrgebckUserAttrMap(String attrName){
		st_logger.debug("validateChrgebckUserAttrMap :" + attrName);
		if(null == attrName){
			st_logger.error("Attribute name is null");
			return attrName;
		}
		if(attrName.matches(".*[^0-9a-zA-Z].*")){
			st_logger.error("Attribute name has non-alphanumeric characters");
			return null;
		}
		return attrName;
	}
	
	/**
	 * Only parenthesis balance is checked; a blank filter is accepted as is.
	 */
	public static String validateChrgebckUserAttrFilter(String filter){
		st_logger.debug("validateChrgebckUserAttrFilter :" + filter);
		if(null == filter){
			st_logger.error("User attribute filter is null");
			return filter;
		}
		if(filter.trim().length()==0){
			st_logger.debug("User attribute filter is empty");
			return filter;
		}
		// Running depth of open parentheses. "(&(a=1)(b=2))" goes 1,2,1,2,1,0 and passes; "a)(b"
		// drops to -1 at the first ')' and is rejected at once.
		int validCurlyBracesCount = 0;
		for(int i=0;i<filter.length();i++){
			if(filter.charAt(i) == '('){
				validCurlyBracesCount++;
			}else if(filter.charAt(i) == ')'){
				validCurlyBracesCount--;
			}
			if(validCurlyBracesCount < 0){
				st_logger.error("User attribute filter syntax error. More ')' found");
				return null;
			}
		}
		// A depth left above zero after the loop means at least one '(' was never closed, as in
		// "(a=1".
		if(validCurlyBracesCount > 0){
			st_logger.error("User attribute filter syntax error. More '(' found");
			return null;
		}
		return filter;
	}
}
