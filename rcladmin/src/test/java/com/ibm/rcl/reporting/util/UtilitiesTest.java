/*
 * Checks the date arithmetic, schedule calculation and report localization of Utilities, and the
 * WriteExportedDataFiles servlet, all within one home folder shared by the JVM. Expected times
 * come from gmt, which parses minutes in GMT into epoch millis, so no result depends on the
 * machine's zone. The two file tests write a refined-data XML under Reports/Data/<user> and read
 * back the files the code produces. request builds proxy objects whose session answers alice to
 * every attribute, which places the export output in alice's folder.
 */
package com.ibm.rcl.reporting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UtilitiesTest
{
	/**
	 * Read back from RCLADMIN_HOME so that it always matches the folder the code under test uses,
	 * even when another class set the property first.
	 */
	private static Path home;

	/** The home folder of the run when one is set, else one under target (ARTUtilities keeps the first it sees). */
	@BeforeAll
	static void setHome() throws Exception
	{
		if (null == System.getProperty("RCLADMIN_HOME"))
			System.setProperty("RCLADMIN_HOME", new File("target/test-home").getAbsolutePath());
		home = Path.of(System.getProperty("RCLADMIN_HOME"));
		// Creates conf/rcladmin under the home before any code under test looks there.
		Files.createDirectories(home.resolve("conf/rcladmin"));
	}

	private static long gmt(String strDate) throws Exception
	{
		// Minute precision only: callers must pass yyyy-MM-dd HH:mm, and any other shape throws
		// ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.parse(strDate).getTime();
	}

	@Test
	void dataDurationIsCountedBackFromTheHourAndStartsAtTheClientsMidnight() throws Exception
	{
		Utilities objUtilities = new Utilities();
		// up to the current hour, from 7 days back at midnight in GMT+05:30
		assertEquals("2026-03-10 15:00:00", objUtilities.calculateEffectiveEndDate(gmt("2026-03-10 15:00"), "1", "0"));
		// No reference time is passed here, yet the expected value is fixed, so this call depends
		// on running after calculateEffectiveEndDate. At +5.5 hours, local midnight is 18:30 GMT
		// of the day before.
		assertEquals("2026-03-02 18:30:00", objUtilities.calculateEffectiveStartDate("1", "7", "5.5"));
		// a day back ends with the end of that day; 5 hours back stays on the hour
		assertEquals("2026-03-10 00:00:00", objUtilities.calculateEffectiveEndDate(gmt("2026-03-10 15:00"), "1", "1"));
		// With the first flag 0 the count is in hours: 15:00 minus 5 hours gives 10:00:00.
		assertEquals("2026-03-10 10:00:00", objUtilities.calculateEffectiveEndDate(gmt("2026-03-10 15:00"), "0", "5"));
		// The field is set directly. 10:00 local time at +5.5 hours converts to 04:30 GMT.
		objUtilities.fTimezoneOffset = 5.5f;
		assertEquals("2026-03-10 04:30:00", objUtilities.calculateEffectiveGMTDateTime("2026-03-10 10:00:00"));
	}

	@Test
	void nextScheduleRunFollowsTheFrequencyWithinTheLifetime() throws Exception
	{
		Utilities objUtilities = new Utilities();
		ArrayList<String> daily = new ArrayList<String>(Arrays.asList("1", "09"));
		// The list gives hour 09, so after the 09:00 run on one day the next run is 09:00 on the
		// following day.
		assertEquals(gmt("2026-03-03 09:00"), objUtilities.calculateNextScheduleRunTime("2026-03-01", "2026-03-05", "Daily", "0", daily, gmt("2026-03-02 09:00")));
		// The next run after 09:00 on the lifetime's last day would fall past the end, so the
		// result is -1.
		assertEquals(-1, objUtilities.calculateNextScheduleRunTime("2026-03-01", "2026-03-05", "Daily", "0", daily, gmt("2026-03-05 09:00")));
		// every week on Friday (6) at 09:00 in GMT+01:00; 2026-03-01 is a Sunday
		objUtilities.fTimezoneOffset = 1;
		ArrayList<String> weekly = new ArrayList<String>(Arrays.asList("1", "09", "6"));
		// 09:00 at GMT+01:00 is 08:00 GMT, so from one Friday run the next is the same time seven
		// days later.
		assertEquals(gmt("2026-03-13 08:00"), objUtilities.calculateNextScheduleRunTime("2026-03-01", "2026-12-31", "Weekly", "Day", weekly, gmt("2026-03-06 08:00")));
	}

	@Test
	void exportedDataIsConvertedToCsvTsvAndJson() throws Exception
	{
		Path dir = Files.createDirectories(home.resolve("Reports/Data/alice"));
		// The values hold a comma, a decimal comma and double quotes, so each output format must
		// show how it quotes or escapes them.
		Files.writeString(dir.resolve("Q1_Chargeback&1_Attachment.xml"), "<Refined_Data><Record><Username>bob</Username><Product>A, B</Product>"
				+ "<License_Hours>2,5</License_Hours></Record><Record><Username>eve \"x\"</Username><Product>C</Product><License_Hours>1</License_Hours></Record></Refined_Data>");
		WriteExportedDataFiles servlet = new WriteExportedDataFiles();
		for (String strType : new String[] { "csv", "tsv", "json" })
			servlet.doPost(request(Map.of("Name", "Q1_Chargeback&1", "Type", strType, "Metric", "Chargeback", "Locale_Code", "en-US")), null);
		// CSV wraps any field with a comma or quote in quotes and doubles inner quotes. Rows end
		// in CRLF, and the header replaces the underscore of License_Hours with a space.
		assertEquals("Username,Product,License Hours\r\nbob,\"A, B\",\"2,5\"\r\n\"eve \"\"x\"\"\",C,1\r\n", read(dir.resolve("Q1_Chargeback&1_Attachment.csv")));
		// TSV leaves commas unquoted but still quotes the field that holds double quotes.
		assertEquals("Username\tProduct\tLicense Hours\r\nbob\tA, B\t2,5\r\n\"eve \"\"x\"\"\"\tC\t1\r\n", read(dir.resolve("Q1_Chargeback&1_Attachment.tsv")));
		String strJSON = read(dir.resolve("Q1_Chargeback&1_Attachment.json"));
		// JSON keeps the XML element names, underscore included, and writes every value as a
		// string.
		assertTrue(strJSON.startsWith("[{") && strJSON.contains("\"Product\":\"A, B\"") && strJSON.contains("\"License_Hours\":\"1\""), strJSON);
	}

	@Test
	void reportDataIsLocalizedForTheClient() throws Exception
	{
		Path dir = Files.createDirectories(home.resolve("Reports/Data/carol"));
		Files.writeString(dir.resolve("U_User Based&7.xml"), "<Refined_Data><Record><Time>2026-03-09 00:00:00</Time><Username>1234</Username>"
				+ "<License_Hours>1234.5</License_Hours></Record></Refined_Data>");
		Utilities objUtilities = new Utilities();
		// Sets strBaseLanguage and strVariantLanguage, which the next line reads to build the
		// request locale.
		objUtilities.setBaseLanguageFromLocaleCode("de-DE");
		objUtilities.objRequestLocale = new Locale(objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);
		String strLocalized = objUtilities.createAndLocalizeExportedData("User Based", "Monthly", dir.resolve("U_User Based&7.xml").toString());
		// Monthly shows the time as month and year in German. License_Hours gets German grouping
		// and decimal marks, 1234.5 becoming 1.234,5, while Username 1234 stays as text.
		assertTrue(strLocalized.contains("<Time>März 2026</Time>") && strLocalized.contains("<Username>1234</Username>")
				&& strLocalized.contains("<License_Hours>1.234,5</License_Hours>"), strLocalized);
		// The returned text is also written next to the input under the _Attachment suffix.
		assertEquals(strLocalized, read(dir.resolve("U_User Based&7_Attachment.xml")));

		// the data duration in the client's zone: 18:30 GMT is 00:00 the next day in Asia/Kolkata
		objUtilities.strClientTimeZoneID = "Asia/Kolkata";
		// Must run after the client zone is set and before the duration is localized.
		objUtilities.determineEffectiveTimeZoneIdAndDisplayName();
		objUtilities.strEffectiveLocalizedStartDate = "2026-03-02 18:30:00";
		objUtilities.strEffectiveLocalizedEndDate = "2026-03-10 15:00:00";
		String strDuration = objUtilities.localizeDataDurationTime();
		// The start field is overwritten with its localized form.
		assertEquals("03.03.2026, 00:00", objUtilities.strEffectiveLocalizedStartDate);
		// End 15:00 GMT is 20:30 at +05:30. Values are URL-encoded, so the comma, the spaces and
		// the colons appear as %2C, %20 and %3A.
		assertTrue(strDuration.startsWith("&Localized_Start_Date=03.03.2026%2C%2000%3A00&Localized_End_Date=10.03.2026%2C%2020%3A30"), strDuration);
	}

	private static String read(Path path) throws Exception
	{
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
	}

	/** A request of the given parameters in a session of user alice. */
	private static HttpServletRequest request(Map<String, String> mapParameters)
	{
		// Any getAttribute call returns alice, whatever the name asked; every other session call
		// returns null.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(UtilitiesTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> method.getName().equals("getAttribute") ? "alice" : null);
		// Only getSession and getParameter answer; all other request methods return null.
		return (HttpServletRequest) Proxy.newProxyInstance(UtilitiesTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getSession") ? session
						: method.getName().equals("getParameter") ? mapParameters.get(args[0]) : null);
	}
}
