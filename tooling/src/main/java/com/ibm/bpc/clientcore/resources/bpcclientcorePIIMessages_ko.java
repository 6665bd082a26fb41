/*
 * Supplies Korean text for the client core's exception and warning messages as a
 * java.util.ListResourceBundle, mapping each "clientcore.exception.*" key to a localized template.
 * A caller resolves the bundle through ResourceBundle.getBundle, which calls getContents and
 * indexes the returned key/value pairs; lookups by key then return the template from the static
 * resources table. Every template begins with a message identifier such as CWWBU0001E, ending in E
 * or W, and may hold numbered placeholders such as {0} that the caller fills with arguments.
 */
package com.ibm.bpc.clientcore.resources;

import java.util.ListResourceBundle;

/**
 * The _ko suffix on the base name com.ibm.bpc.clientcore.resources.bpcclientcorePIIMessages is
 * what lets ResourceBundle.getBundle choose this class for a Korean locale. Keys absent here fall
 * through to a parent bundle in the usual ResourceBundle chain, so a key added elsewhere and not
 * added here still resolves, but not in Korean. The class declares no constructor, so getBundle
 * relies on the implicit public no-argument one.
 */
public class bpcclientcorePIIMessages_ko extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this when it first needs to look up a key and builds its own lookup
	 * table from the pairs. In each inner array, element 0 must be the String key and element 1
	 * the value; the table's order does not affect lookups.
	 */
	public Object[][] getContents() {
		// Hands back the shared static array itself rather than a copy, so every instance and
		// every caller of getContents sees the same table. Changing an entry through the returned
		// array would alter what later lookups return.
		return resources;
	}

	/**
	 * Key/message pairs, with keys held identical to the Polish bundle so that both locales answer
	 * the same lookups. Placeholder numbers refer to argument positions, not to where they appear
	 * in the text, so the Korean wording may use them out of order. For example,
	 * InvalidAttributeTypeForQuery places {0}, then {2}, then {1}, then {3}: for arguments ("int",
	 * "name", "Q", "String") the second value shown is "Q". InvalidContext and
	 * PropertyNotFoundInContext likewise reorder {1} and {2}. Pairs of single quotes around
	 * placeholders are written for a formatter that turns '' into one literal quote; passed to
	 * java.text.MessageFormat, each template keeps its quotes and its {n} markers are still
	 * filled.
	 */
	private static final Object[][] resources = {

	{
			"clientcore.exception.Communication",
			"CWWBU0001E: ''{0}'' \ud568\uc218\ub97c \ud638\ucd9c\ud588\uc744 \ub54c \ud1b5\uc2e0 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4." },
	{
			"clientcore.exception.ConnectionNotSet",
			"CWWBU0009E: ''{0}'' \ud074\ub798\uc2a4\uc5d0\uc11c API \uc5f0\uacb0\uc774 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4." },
	{ "clientcore.exception.ContextNotSet", "CWWBU0004E: ''{0}'' \ud074\ub798\uc2a4\uc5d0 \ucee8\ud14d\uc2a4\ud2b8\uac00 \uc5c6\uc2b5\ub2c8\ub2e4." },
	{
			"clientcore.exception.DataObjectCreationFailure",
			"CWWBU0022E:  ''{0}'' URI \ubc0f ''{1}'' \uc720\ud615\uc5d0 \ub300\ud55c \ub370\uc774\ud130 \uc624\ube0c\uc81d\ud2b8 \uc791\uc131\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4." },
	{ "clientcore.exception.ElementCreationFailure",
			"CWWBU0023E: ''{0}'' \uc694\uc18c\ub97c \uc791\uc131\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4." },

	{ "clientcore.exception.GenericCommandBarMessage", "CWWBU0013E: {0}" },
	{ "clientcore.exception.GenericException", "CWWBU0014E: {0}" },

	{
			"clientcore.exception.InvalidAttributeForQuery",
			"CWWBU0020W: ''{0}'' \uc18d\uc131 \uc774\ub984\uc774 ''{1}''\uc5d0 \ub300\ud574 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc720\ud6a8\ud55c \uc774\ub984\uc740 ''{2}''\uc785\ub2c8\ub2e4." },
	{
			"clientcore.exception.InvalidAttributeTypeForQuery",
			"CWWBU0021W: ''{0}'' \uc720\ud615\uc774 ''{2}''\uc758 ''{1}'' \uc18d\uc131\uc5d0 \ub300\ud574 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc608\uc0c1 \uc720\ud615\uc740 ''{3}''\uc785\ub2c8\ub2e4." },
	{
			"clientcore.exception.InvalidContext",
			"CWWBU0008E: ''{0}'' \ud074\ub798\uc2a4\uc758 \ucee8\ud14d\uc2a4\ud2b8\uac00 ''{2}'' \ud074\ub798\uc2a4\uc5d0\uc11c \uc608\uc0c1\ud558\ub294 ''{1}'' \uc720\ud615\uacfc \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4." },
	{
			"clientcore.exception.InvalidDateInput",
			"CWWBU0025E: ''{0}'' \uac12\uc744 \ub0a0\uc9dc\ub85c \uad6c\ubb38 \ubd84\uc11d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \ub2e4\uc74c \ud615\uc2dd\uc744 \uc0ac\uc6a9\ud558\uc2ed\uc2dc\uc624. ''{1}''"},
	{
			"clientcore.exception.InvalidDateTimeInput",
			"CWWBU0026E: ''{0}'' \uac12\uc744 \ub0a0\uc9dc \ubc0f \uc2dc\uac04\uc73c\ub85c \uad6c\ubb38 \ubd84\uc11d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \ub2e4\uc74c \ud615\uc2dd\uc744 \uc0ac\uc6a9\ud558\uc2ed\uc2dc\uc624. ''{1}''"},
	{
			"clientcore.exception.InvalidExpression",
			"CWWBU0029E: {0} \uac12\uc774 {2} \uc720\ud615\uc758 {1} \uc77c\ubc18 \ud45c\ud604\uc2dd\uc744 \uc900\uc218\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4."},
	{
			"clientcore.exception.InvalidNumberInput",
			"CWWBU0019E: ''{0}'' \uac12\uc744 \uc22b\uc790\ub85c \uad6c\ubb38 \ubd84\uc11d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \ub2e4\uc74c \ud615\uc2dd\uc744 \uc0ac\uc6a9\ud558\uc2ed\uc2dc\uc624. ''{1}''"},
	{
			"clientcore.exception.InvalidNumberOfObjectsSelected",
			"CWWBU0007E: \uba85\ub839 \uad6c\ud604\uc774 \ucd5c\ub300 ''{0}'' \ud56d\ubaa9\uc744 \uc608\uc0c1\ud588\uc73c\ub098 \uc2e4\uc81c \uc218\ub294 ''{1}''\uac1c\uc785\ub2c8\ub2e4." },
	{ "clientcore.exception.InvalidQName",
			"CWWBU0028E: ''{0}'' \uac12\uc744 QName\uc73c\ub85c \uad6c\ubb38 \ubd84\uc11d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \ub2e4\uc74c \ud615\uc2dd\uc744 \uc0ac\uc6a9\ud558\uc2ed\uc2dc\uc624. ''<namespace>#<localpart>'' " },
	{ "clientcore.exception.InvalidTimeInput",
			"CWWBU0027E: ''{0}'' \uac12\uc744 \uc2dc\uac04\uc73c\ub85c \uad6c\ubb38 \ubd84\uc11d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \ub2e4\uc74c \ud615\uc2dd\uc744 \uc0ac\uc6a9\ud558\uc2ed\uc2dc\uc624. ''{1}'' " },
	{
			"clientcore.exception.InvalidTypeForQuery",
			"CWWBU0006E: \uc870\ud68c \ud074\ub798\uc2a4 ''{1}''\uc5d0\uc11c\ub294 ''{0}'' \uc720\ud615\uc744 \uc9c0\uc6d0\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4." },
	{
			"clientcore.exception.LockConflictDuringTerminate",
			"CWWBU0018E: \ub370\uc774\ud130\ubca0\uc774\uc2a4 \uc561\uc138\uc2a4 \ucda9\ub3cc\uc774 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc2ed\uc2dc\uc624." },
	{ "clientcore.exception.MissingParameter", "CWWBU0035E: \ub9e4\uac1c\ubcc0\uc218 ''{0}''\uc774(\uac00) \ud544\uc694\ud569\ub2c8\ub2e4." },
	{ "clientcore.exception.MissingParameters", "CWWBU0036E: \ub9e4\uac1c\ubcc0\uc218 ''{0}''\uc774(\uac00) \ud544\uc694\ud569\ub2c8\ub2e4." },
	{ "clientcore.exception.NoFaultsExist", "CWWBU0015E: \uacb0\ud568 \ud15c\ud50c\ub9ac\ud2b8\uac00 \uc5c6\uc2b5\ub2c8\ub2e4. " },
	{ "clientcore.exception.NoObjectsSelected", "CWWBU0005E: \uc624\ube0c\uc81d\ud2b8\ub97c \uc120\ud0dd\ud558\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4." },
	{
			"clientcore.exception.NoSVGData",
			"CWWBU0017E: \ube44\uc988\ub2c8\uc2a4 \ud50c\ub85c\uc6b0 \uad00\ub9ac\uc790 API\uc5d0\uc11c SVG(Scalable Vector Graphics) \ub370\uc774\ud130\ub97c \ub9ac\ud134\ud558\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4." },
	{ "clientcore.exception.NotAuthorized", "CWWBU0011E: \uc694\uccad\ub41c \uc870\uce58\uc5d0 \ub300\ud55c \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4." },
	{
			"clientcore.exception.NumberOutOfBounds",
			"CWWBU0033W: ''{0}'' \uac12\uc744 {1} \uc720\ud615\uc758 \uac12\uc73c\ub85c \ud45c\uc2dc\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uac12\uc744 ''{2}''(\uc73c)\ub85c \ubc18\uc62c\ub9bc\ud574\uc57c \ud569\ub2c8\ub2e4."},
	{ "clientcore.exception.NumberOverflow", "CWWBU0034E: ''{0}'' - ''{1}'' \uc0ac\uc774\uc758 \uc815\uc218 \uac12\ub9cc \uc0ac\uc6a9\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4." },
	{
			"clientcore.exception.PropertyNotFoundInContext",
			"CWWBU0002E: ''{1}'' \uba85\ub839\uc73c\ub85c \uc804\ub2ec\ub41c ''{0}'' \ud074\ub798\uc2a4\uc758 \ucee8\ud14d\uc2a4\ud2b8 \uc624\ube0c\uc81d\ud2b8\uc5d0 ''{2}'' \ud2b9\uc131\uc774 \uc5c6\uc2b5\ub2c8\ub2e4."},
	{
			"clientcore.exception.PropertyNotSet",
			"CWWBU0010E: ''{1}'' \ud074\ub798\uc2a4\uc758 \uc624\ube0c\uc81d\ud2b8\uc5d0\uc11c ''{0}'' \ud2b9\uc131\uc774 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4." },
	{ "clientcore.exception.Query", "CWWBU0000E: \uc870\ud68c \uc870\uc791 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \uc774\uc720: ''{0}''" },
	{
			"clientcore.exception.QueryPropertiesNotUnique",
			"CWWBU0031W: {0} \uc870\ud68c \ud2b9\uc131 \uc774\ub984\uc740 \ud504\ub85c\uc138\uc2a4 \uc778\uc2a4\ud134\uc2a4\uc5d0\uc11c \uace0\uc720\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. " },
	{ "clientcore.exception.Service",
			"CWWBU0032E: \uc11c\ube44\uc2a4 \uc694\uccad\uc5d0\uc11c \ub2e4\uc74c \uc624\ub958\ub97c \ubcf4\uace0\ud569\ub2c8\ub2e4. {0}" },
	{
			"clientcore.exception.TooManyCustomPropertiesInQuery", "CWWBU0016E: \uc870\ud68c \ub300\uc0c1\uc73c\ub85c \uc5f4 \uac1c \uc774\uc0c1\uc758 \uc0ac\uc6a9\uc790 \uc815\uc758 \ud2b9\uc131\uc744 \uc120\ud0dd\ud588\uc2b5\ub2c8\ub2e4." },
	{ "clientcore.exception.TooManyQueryPropertiesInQuery", "CWWBU0024E: \uc870\ud68c \ub300\uc0c1\uc73c\ub85c 11\uac1c \uc774\uc0c1\uc758 \uc870\ud68c \ud2b9\uc131\uc744 \uc120\ud0dd\ud588\uc2b5\ub2c8\ub2e4." },
	{
			"clientcore.exception.WrongObjectKind",
			"CWWBU0030E: \uc774 \uc870\uce58\uc5d0\uc11c\ub294 ''{0}'' \uc885\ub958\uac00 \ud5c8\uc6a9\ub418\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ub2e4\uc74c \uc885\ub958\uc5d0 \ub300\ud574\uc11c\ub9cc \uc870\uce58\ub97c \uc0ac\uc6a9\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4. ({1})."},
	{
			"clientcore.exception.WrongTypeForCommand",
			"CWWBU0003E: ''{0}'' \uba85\ub839\uc744 \uc2e4\ud589\ud560 \uc624\ube0c\uc81d\ud2b8\uc758 \uc720\ud615\uc73c\ub85c ''{2}''\uc744(\ub97c) \uc608\uc0c1\ud588\uc9c0\ub9cc ''{1}'' \uc720\ud615\uc785\ub2c8\ub2e4." },

	};
}
