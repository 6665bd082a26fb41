/*
 * Holds one scheduled report definition (its name, metric, servers, products, chargeback groups,
 * license types, schedule and email settings), fills it through setters and add-methods, then
 * emails a notice about the report run. determineAndTakeActions is the entry point. When the email
 * status is "Enabled", SendAnEmail URL-decodes and splits the recipient lists into the
 * EmailSpecificationsBean and copies the locale and time zone onto this object's Utilities helper.
 * It then builds a localized subject, can build attachments through
 * setupAttachmentsForGridBasedReports, fills an HTML template in prepareBody and hands off to the
 * MAIL work horse. Every instance method is synchronized on the object, and the email path reads
 * the fields directly, so they must be set before determineAndTakeActions runs.
 */
package com.ibm.rcl.reporting.datamodel;

import com.ibm.icu.text.MessageFormat;
import com.ibm.rcl.reporting.actionperformers.ARTWorkHorseFactory;
import com.ibm.rcl.reporting.actionperformers.EnumARTAction;
import com.ibm.rcl.reporting.actionperformers.IARTWorkHorse;
import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.rcl.utilities.ARTUtilities;
import com.ibm.rcl.utilities.GetResourcesFromBundles;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * getInstance builds a new object on every call, so separate definitions share only the static
 * logger. Each one keeps its own lists, its own strAttachments value and its own Utilities helper.
 */
@Component
public final class ReportDefinition {

    /**
     * Returns a fresh definition whose fields all hold their declared defaults: nulls, zeros and
     * false flags.
     */
    public static ReportDefinition getInstance() {
        return new ReportDefinition();
    }

    /**
     * Private, so code outside the class can obtain objects only through getInstance. The field
     * initializers below do all the setup.
     */
    private ReportDefinition() {
    }

    /**
     * Before SendAnEmail runs, this is the name exactly as passed to setName. After SendAnEmail
     * runs, it is the URL-decoded form, because that method writes the decoded text back into the
     * field.
     */
    public synchronized String getName() {
        return strName;
    }

    public synchronized String getMetric() {
        return strMetric;
    }

    public synchronized long getCreationTime() {
        return lCreationTime;
    }

    public synchronized String getDescription() {
        return strDescription;
    }

    /**
     * Returns the list object held by this definition, not a copy. It stays null until
     * addAServerAddress is first called.
     */
    public synchronized ArrayList<String> getListOfServerAddress() {
        return strarrListOfServerAddresses;
    }

    /**
     * Entries pair by index with getListOfServerAddress. prepareBody puts name i and address i in
     * the same table row.
     */
    public synchronized ArrayList<String> getListOfServerNames() {
        return strarrListOfServerNames;
    }

    public synchronized ArrayList<String> getListOfProducts() {
        return strarrListOfProducts;
    }

    public synchronized ArrayList<String> getListOfChargebackGroupNames() {
        return strarrListOfChargebackGroupNames;
    }

    public synchronized ArrayList<String> getListOfLicenseTypes() {
        return strarrListOfLicenseTypes;
    }

    public synchronized String getFrequency() {
        return strFrequency;
    }

    public synchronized String getColorCodesForProducts() {
        return strColorCodesForProducts;
    }

    public synchronized String getChartType() {
        return strChartType;
    }

    public synchronized String getChartWidth() {
        return strChartWidth;
    }

    public synchronized String getChartHeight() {
        return strChartHeight;
    }

    public synchronized String getLocaleCode() {
        return strLocaleCode;
    }

    public synchronized String getOffset() {
        return strOffset;
    }

    public synchronized String getScheduleLifetimeStartDate() {
        return strScheduleLifetimeStartDate;
    }

    public synchronized String getScheduleLifetimeEndDate() {
        return strScheduleLifetimeEndDate;
    }

    public synchronized String getScheduleFrequencyType() {
        return strScheduleFrequencyType;
    }

    public synchronized String getScheduleFrequencyCategory() {
        return strScheduleFrequencyCategory;
    }
    
    /**
     * Null until addAScheduleFrequencyOptions is first called. The email path shown here never
     * reads this list.
     */
    public synchronized ArrayList<String> getListOfScheduleFrequencyOptions() {
        return strScheduleFrequencyOptions;
    }
    
    public synchronized String getScheduleNextRunTime() {
        return strScheduleNextRunTime;
    }

    public synchronized String getEmailStatus() {
        return strEmailStatus;
    }

    /**
     * Returns the raw semicolon-separated text until SendAnEmail runs, and the decoded text after
     * that, because the decode result replaces the field.
     */
    public synchronized String getListOfTORecipients() {
        return strListOfTORecipients;
    }

    public synchronized String getListOfCCRecipients() {
        return strListOfCCRecipients;
    }

    public synchronized String getListOfBCCRecipients() {
        return strListOfBCCRecipients;
    }

    public synchronized ArrayList<String> getListOfAttachmentFormats() {
        return strarrListOfAttachmentFormats;
    }

    public synchronized String getEmailSubject() {
        return strSubject;
    }

    public synchronized String getEmailBody() {
        return strBody;
    }

    public synchronized String getEmailLocale() {
        return strEmailLocale;
    }

    /**
     * When true, SendAnEmail sets the Jazz role flag on the Utilities helper, and prepareBody adds
     * a localized note to the metric text.
     */
    public synchronized boolean getIsReportBasedOnCLMRoles() {
        return bIsReportBasedOnCLMRoles;
    }

    /**
     * Clearing bIsNameDecoded makes the next SendAnEmail URL-decode this new name once. Without
     * the reset, a replacement name would go into the subject and file paths still encoded.
     */
    public synchronized void setName(String strNameSource) {
        strName = strNameSource;
        bIsNameDecoded = false;
    }

    /**
     * The login id becomes a folder name under RCLADMIN_HOME/Reports/SavedReportData/Scheduled in
     * every attachment path, and it fills the "created by" cell of the body.
     */
    public synchronized void setCreatorLoginId(String strCreatorLoginIdSource) {
        strCreatorLoginId = strCreatorLoginIdSource;
    }

    /**
     * Epoch milliseconds. Every attachment and zip file name carries this value after an "&".
     * prepareBody also formats it as the report date when no effective end date was set.
     */
    public synchronized void setMostRecentRunTime(long lMostRecentRunTimeSource) {
        lMostRecentRunTime = lMostRecentRunTimeSource;
    }

    /**
     * prepareBody compares the metric against exact, case-sensitive English labels such as
     * "License Details", "Chargeback" and "Peak Usage". Any other spelling gets no localized
     * metric text, and only these labels hide their template rows. A null metric makes
     * prepareBody's first compare throw, which prepareBody catches before the template is filled.
     */
    public synchronized void setMetric(String strMetricSource) {
        strMetric = strMetricSource;
    }

    public synchronized void setCreationTime(long lCreationTimeSource) {
        lCreationTime = lCreationTimeSource;
    }

    public synchronized void setDescription(String strDescriptionSource) {
        strDescription = strDescriptionSource;
    }

    /**
     * Creates the list on first use, so the getter returns null until then. Call order matters
     * because prepareBody pairs entry i here with server name i. The two lists must end with equal
     * sizes, or prepareBody returns an empty body.
     */
    public synchronized void addAServerAddress(String strServerAddress) {
        if (null == strarrListOfServerAddresses) {
            strarrListOfServerAddresses = new ArrayList<String>();
        }

        strarrListOfServerAddresses.add(strServerAddress);
    }

    /**
     * The counterpart list to addAServerAddress. Add one name for each address, in the same order.
     */
    public synchronized void addAServerName(String strServerNames) {
        if (null == strarrListOfServerNames) {
            strarrListOfServerNames = new ArrayList<String>();
        }

        strarrListOfServerNames.add(strServerNames);
    }

    /**
     * prepareBody loops over this list without a null check. A definition that never received a
     * product ends up in prepareBody's catch, and no filled body is produced.
     */
    public synchronized void addAProduct(String strProduct) {
        if (null == strarrListOfProducts) {
            strarrListOfProducts = new ArrayList<String>();
        }

        strarrListOfProducts.add(strProduct);
    }

    /**
     * A non-empty list sends setupAttachmentsForGridBasedReports down the three-file chargeback
     * branch, whatever the metric. With no groups, the chargeback table in the body stays empty,
     * and for the Chargeback metric that row is hidden.
     */
    public synchronized void addAChargebackGroupName(String strGroupName) {
        if (null == strarrListOfChargebackGroupNames) {
            strarrListOfChargebackGroupNames = new ArrayList<String>();
        }

        strarrListOfChargebackGroupNames.add(strGroupName);
    }

    /**
     * If this is never called, the list stays null and the license type cell shows the localized
     * "notRequired" text instead of table rows.
     */
    public synchronized void addALicenseType(String strLicenseType) {
        if (null == strarrListOfLicenseTypes) {
            strarrListOfLicenseTypes = new ArrayList<String>();
        }

        strarrListOfLicenseTypes.add(strLicenseType);
    }

    /**
     * A null frequency is shown as the localized "notRequired" text. The non-chargeback grid
     * export receives the frequency, while the License Details export receives "" instead.
     */
    public synchronized void setFrequency(String strFrequencySource) {
        strFrequency = strFrequencySource;
    }

    public synchronized void setColorCodesForProducts(String strColorCodesForProductsSource) {
        strColorCodesForProducts = strColorCodesForProductsSource;
    }

    public synchronized void setChartType(String strChartTypeSource) {
        strChartType = strChartTypeSource;
    }

    public synchronized void setChartWidth(String strChartWidthSource) {
        strChartWidth = strChartWidthSource;
    }

    public synchronized void setChartHeight(String strChartHeightSource) {
        strChartHeight = strChartHeightSource;
    }

    /**
     * Stored for the getter only. The email path takes its language from setEmailLocale instead.
     */
    public synchronized void setLocaleCode(String strLocaleCodeSource) {
        strLocaleCode = strLocaleCodeSource;
    }

    public synchronized void setOffset(String strOffsetSource) {
        strOffset = strOffsetSource;
    }

    public synchronized void setScheduleLifetimeStartDate(String strScheduleLifetimeStartDateSource) {
        strScheduleLifetimeStartDate = strScheduleLifetimeStartDateSource;
    }

    public synchronized void setScheduleLifetimeEndDate(String strScheduleLifetimeEndDateSource) {
        strScheduleLifetimeEndDate = strScheduleLifetimeEndDateSource;
    }

    public synchronized void setScheduleFrequencyType(String strScheduleFrequencyTypeSource) {
        strScheduleFrequencyType = strScheduleFrequencyTypeSource;
    }

    public synchronized void setScheduleFrequencyCategory(String strScheduleFrequencyCategorySource) {
        strScheduleFrequencyCategory = strScheduleFrequencyCategorySource;
    }

    /**
     * Creates the options list on first use and then appends, so duplicate values are kept.
     */
    public synchronized void addAScheduleFrequencyOptions(String strFrequencyOption) {
        if (null == strScheduleFrequencyOptions) {
            strScheduleFrequencyOptions = new ArrayList<String>();
        }

        strScheduleFrequencyOptions.add(strFrequencyOption);
    }

    public synchronized void setScheduleNextRunTime(String strScheduleNextRunTimeSource) {
        strScheduleNextRunTime = strScheduleNextRunTimeSource;
    }

    /**
     * determineAndTakeActions sends mail only when this is exactly "Enabled". Case matters, and
     * null or any other value does nothing.
     */
    public synchronized void setEmailStatus(String strEmailStatusSource) {
        strEmailStatus = strEmailStatusSource;
    }

    /**
     * Expects URL-encoded addresses separated by ";". SendAnEmail decodes the text twice before
     * splitting it.
     */
    public synchronized void setListOfTORecipients(String strListOfTORecipientsSource) {
        strListOfTORecipients = strListOfTORecipientsSource;
    }

    public synchronized void setListOfCCRecipients(String strListOfCCRecipientsSource) {
        strListOfCCRecipients = strListOfCCRecipientsSource;
    }

    public synchronized void setListOfBCCRecipients(String strListOfBCCRecipientsSource) {
        strListOfBCCRecipients = strListOfBCCRecipientsSource;
    }

    /**
     * Format codes are stored as numeric strings. The same code means different formats in
     * different methods. prepareBody's list uses 0 CSV, 1 JSON, 2 PDF, 3 XML, 4 TSV, as do the
     * chart-based attachments. The chargeback grid branch reads 0, 1, 3 and 4 as CSV, JSON, XML
     * and TSV. The other grid branches read 0 to 3 as CSV, JSON, XML and TSV.
     */
    public synchronized void addAnAttachmentFormat(String strFormat) {
        if (null == strarrListOfAttachmentFormats) {
            strarrListOfAttachmentFormats = new ArrayList<String>();
        }

        strarrListOfAttachmentFormats.add(strFormat);
    }

    public synchronized void setEmailSubject(String strSubjectSource) {
        strSubject = strSubjectSource;
    }

    public synchronized void setEmailBody(String strBodySource) {
        strBody = strBodySource;
    }

    /**
     * May hold a full locale code. SendAnEmail passes it to setBaseLanguageFromLocaleCode and then
     * overwrites this field with the resulting base language.
     */
    public synchronized void setEmailLocale(String strEmailLocaleSource) {
        strEmailLocale = strEmailLocaleSource;
    }

    /**
     * Chooses the success or failure subject and body texts. It also decides whether attachments
     * are built, because attachments are made only when this is true. The default false yields the
     * failure wording.
     */
    public synchronized void setReportGenerationStatus(boolean bStatus) {
        bIsReportGenerationFine = bStatus;
    }

    /**
     * The parameter shadows the field, so "this." is needed to store the value.
     */
    public synchronized void setIsReportBasedOnCLMRoles(boolean bIsReportBasedOnCLMRoles) {
        this.bIsReportBasedOnCLMRoles = bIsReportBasedOnCLMRoles;
    }

    /**
     * Writes straight into the shared Utilities helper, not into a field of this class.
     * prepareBody then reads it, after localizeDataDurationTime has run, as the data duration
     * start shown in the body.
     */
    public synchronized void setEffectiveLocalizedStartDate(String strEffectiveLocalizedStartDate) {
        objUtilities.strEffectiveLocalizedStartDate = strEffectiveLocalizedStartDate;
    }

    /**
     * Leaving the end date null makes prepareBody use the most recent run time for both the start
     * and end dates, replacing any start date set here.
     */
    public synchronized void setEffectiveLocalizedEndDate(String strEffectiveLocalizedEndDate) {
        objUtilities.strEffectiveLocalizedEndDate = strEffectiveLocalizedEndDate;
    }

    /**
     * Kept only on this object until SendAnEmail copies it onto the Utilities helper for date
     * localization.
     */
    public synchronized void setTimeZoneDisplayName(String strClientTimeZoneDisplayName) {
        this.strClientTimeZoneDisplayName = strClientTimeZoneDisplayName;
    }

    public synchronized long getClientTimeZoneOffset() {
        return lClientTimeZoneOffset;
    }

    /**
     * Copied onto the Utilities helper by SendAnEmail along with the display name. Setting it
     * after SendAnEmail has run has no effect on that email.
     */
    public synchronized void setClientTimeZoneOffset(long lClientTimeZoneOffset) {
        this.lClientTimeZoneOffset = lClientTimeZoneOffset;
    }

    /**
     * The only public action. With a null or non-"Enabled" status, nothing is sent and no field
     * changes.
     */
    public synchronized void determineAndTakeActions() {
        if ((null != strEmailStatus)
                && (strEmailStatus.equals("Enabled"))) {
            SendAnEmail();
        }
    }

    /**
     * Runs the whole send in one pass: recipients, locale, subject, attachments, body, then
     * dispatch. The order matters: attachments and the body need objRequestLocale, which is set
     * midway through.
     */
    private synchronized void SendAnEmail() {
        // Every failure, including a malformed % escape that makes URLDecoder throw, lands in the
        // single catch below. Nothing is thrown to the caller, and the steps after the failing one
        // are skipped, so no mail is dispatched.
        try {
            // Entering the method.
            st_logger.trace("Entering the method");

            // Get an instance of the data structure.
            EmailSpecificationsBean objEmailSpecificationBean = EmailSpecificationsBean.getInstance();
            
            // Recipients (To)
            if (null != strListOfTORecipients) {
                st_logger.debug("The list of TO recipients is as follows.");
                st_logger.debug(strListOfTORecipients);
                // Decoding turns "+" into a space and %XX sequences into UTF-8 text. The result
                // replaces the field, so the getter afterwards returns decoded text.
                strListOfTORecipients = URLDecoder.decode(strListOfTORecipients, "UTF-8");
                st_logger.debug("The list of TO recipients is as follows.");
                st_logger.debug(strListOfTORecipients);
                strListOfTORecipients = URLDecoder.decode(strListOfTORecipients, "UTF-8");
                st_logger.debug(URLDecoder.decode(strListOfTORecipients, "UTF-8"));
                // String.split drops trailing empty strings. "a;b;" yields two entries, but "a;;b"
                // yields three, with an empty one in the middle, and that empty entry is added as
                // a recipient too.
                String[] strarrListOfTORecipients = strListOfTORecipients.split(";");

                // Store them in the email specifications.
                for (int iLoopCounter = 0; iLoopCounter < strarrListOfTORecipients.length; iLoopCounter++) {
                    // Each piece is added as it is, without trimming, so "a; b" adds " b" with its
                    // leading space.
                    objEmailSpecificationBean.addATORecipient(strarrListOfTORecipients[iLoopCounter]);
                    st_logger.debug("The list of TO recipients is as follows.");
                    st_logger.debug(strarrListOfTORecipients[iLoopCounter]);
                }
            }

            // Recipients (CC)
            if (null != strListOfCCRecipients) {
                st_logger.debug("The list of CC recipients is as follows.");
                st_logger.debug(strListOfCCRecipients);
                // The CC list goes through the same two decoding passes and split rule as the TO
                // list.
                strListOfCCRecipients = URLDecoder.decode(strListOfCCRecipients, "UTF-8");
                st_logger.debug(strListOfCCRecipients);
                strListOfCCRecipients = URLDecoder.decode(strListOfCCRecipients, "UTF-8");
                st_logger.debug(strListOfCCRecipients);
                String[] strarrListOfCCRecipients = strListOfCCRecipients.split(";");

                // Store them in the email specifications.
                for (int iLoopCounter = 0; iLoopCounter < strarrListOfCCRecipients.length; iLoopCounter++) {
                    objEmailSpecificationBean.addACCRecipient(strarrListOfCCRecipients[iLoopCounter]);
                    st_logger.debug("The list of CC recipients is as follows.");
                    st_logger.debug(strarrListOfCCRecipients[iLoopCounter].toString());
                }
            }

            // Recipients (BCC)
            if (null != strListOfBCCRecipients) {
                st_logger.debug("The list of BCC recipients is as follows.");
                st_logger.debug(strListOfBCCRecipients);
                // The BCC list follows the same steps as the TO and CC lists.
                strListOfBCCRecipients = URLDecoder.decode(strListOfBCCRecipients, "UTF-8");
                st_logger.debug(strListOfBCCRecipients);
                strListOfBCCRecipients = URLDecoder.decode(strListOfBCCRecipients, "UTF-8");
                st_logger.debug(strListOfBCCRecipients);
                String[] strarrListOfBCCRecipients = strListOfBCCRecipients.split(";");

                // Store them in the email specifications.
                for (int iLoopCounter = 0; iLoopCounter < strarrListOfBCCRecipients.length; iLoopCounter++) {
                    objEmailSpecificationBean.addABCCRecipient(strarrListOfBCCRecipients[iLoopCounter]);
                    st_logger.debug("The list of BCC recipients is as follows.");
                    st_logger.debug(strarrListOfBCCRecipients[iLoopCounter]);
                }
            }

            // The report's locale has to be stored by the utilities object.
            objUtilities.setBaseLanguageFromLocaleCode(strEmailLocale);
            // Built from the base language and variant that setBaseLanguageFromLocaleCode left on
            // the helper. The two-argument Locale constructor takes the second value as the
            // country part. This locale selects every resource-bundle text in the subject and
            // body.
            objUtilities.objRequestLocale = new Locale(objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);
            // prepareBody later checks the start of this value for "ar" or "he" to switch the body
            // to right-to-left.
            strEmailLocale = objUtilities.strBaseLanguage;
            st_logger.debug("Request Locale from the client is :- " + strEmailLocale);
            st_logger.debug("Request Locale after computation is :- " + objUtilities.objRequestLocale);

            // The timezone information has to be moved to the utilities data structure so that this time can be
            // used to localize all the date related entries correctly.
            objUtilities.lClientTimeZoneOffset = lClientTimeZoneOffset;
            // Copied onto the helper here because localizeDataDurationTime in prepareBody reads
            // the helper, not this object.
            objUtilities.strClientTimeZoneDisplayName = strClientTimeZoneDisplayName;

            // Subject line. The subject line will depend on whether the report was generated successfully. The report name will be included at the end of the subject line.
            strSubject = (true == bIsReportGenerationFine) ? GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale,
                    "emailSubjectSucceeded") : GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "emailSubjectFailed");
            
            // Decode its name from the UTF-8 format, once.
            if (false == bIsNameDecoded) {
                // The flag ensures a name is decoded only once even if SendAnEmail runs
                // repeatedly. For example, "Q1%2520sales" becomes "Q1%20sales" and then stays that
                // way. The decoded name also becomes part of attachment file paths.
                strName = java.net.URLDecoder.decode(this.strName, "UTF-8");
                bIsNameDecoded = true;
            }
            
            // Append report's name to the subject.
            strSubject = strSubject + " " + strName;
            // The subject is the localized success or failure text, a space, then the decoded
            // report name.
            objEmailSpecificationBean.setSubject(strSubject);
            
            // Does this report have to be generated taking into account the CLM roles of the user scheduling it?
            if (true == bIsReportBasedOnCLMRoles) {
                // The flag is only ever set to true here, never cleared. Once set on this object's
                // helper, it stays set for later sends.
                objUtilities.setJazzRoleInformationNeededFlag(true);
            }

            // Will files need to be attached to the email?
            if ((true == bIsReportGenerationFine)
                    && (null != strarrListOfAttachmentFormats)
                    && (0 < strarrListOfAttachmentFormats.size())) {
                // Yes, report generation has been successful and files need to be attached to the email that will be generated and sent off.
                // Setup the attachments.
                setupAttachmentsForGridBasedReports(objUtilities, objEmailSpecificationBean);
            }

            // The body of the email will also depend on whether the report was successfully generated or not.
            if (true == bIsReportGenerationFine) {
                // prepareBody can return "" when the server lists differ in size, or null when it
                // fails early. Either value is stored and sent as the body.
                strBody = prepareBody(objUtilities, GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "reportGenerationSucceeded"));
            } else {
                strBody = prepareBody(objUtilities, GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "reportGenerationFailed"));
            }
            // The body goes onto the bean after any attachments, and before the work horse is
            // fetched.
            objEmailSpecificationBean.setBody(strBody);

            // Finally send the email.
            IARTWorkHorse objEmailer = ARTWorkHorseFactory.getInstance(EnumARTAction.MAIL);
            // execute takes no arguments. This method gives it nothing directly: the recipients,
            // subject, body and attachments were all placed on the EmailSpecificationsBean
            // instance obtained at the start.
            objEmailer.execute();
        } catch (Exception e) {
            // An unknown error has occurred.
            st_logger.error("An unknown error has occurred.");
            // Logs the exception's message together with its stack trace.
            st_logger.error(e.getMessage(), e);
        }

        // Leaving the method.
        st_logger.trace("Leaving the method");
    }

    /**
     * Reads the HTML template and builds table rows for servers, products, chargeback groups and
     * license types. It localizes the metric, lists the attachment formats, settles the dates and
     * fills the template's numbered placeholders. It then hides template rows that do not apply to
     * the metric and flips the text direction for Arabic or Hebrew. Returns "" when the server
     * lists differ in size. If an exception occurs, it returns whatever strHTMLBody held at that
     * point.
     */
    private synchronized String prepareBody(Utilities objUtilities, String strReportGenerationStatus) {
        // Locally needed data.
        String strPathToBodyHTMLFile, strHTMLBody = null;
        StringBuilder strbldFileContents;
        StringBuilder strLicenseServersTable, strProductsTable, strChargebackGroupsTable, strLicenseTypeTable;
        String strLocalizedMetric;

        try {
            // Rows pair names and addresses by index, so the sizes must match. For example, three
            // addresses and two names return "" before the template is read. If either list was
            // never populated, the size call throws, and the method returns null from the catch.
            if (strarrListOfServerAddresses.size() != strarrListOfServerNames.size()) {
                return "";
            }

            // Prepare the file.
            strPathToBodyHTMLFile = System.getProperty("RCLADMIN_HOME") + File.separator + "apps" + File.separator + "expanded" + File.separator + "rcladmin.war"
                    + File.separator + "WEB-INF" + File.separator + "stylesheets" + File.separator + "ReportingSchedulerEmailBody.html";
            // The path is built from the RCLADMIN_HOME system property. If that property is unset,
            // Java string concatenation puts the text "null" at the front of the path.
            strbldFileContents = objUtilities.getFileContentInAString(strPathToBodyHTMLFile);
            strLicenseServersTable = new StringBuilder();

            // One row per server: the name cell comes first, then the address cell, each taking
            // half the width.
            for (int iLoopCounter = 0; iLoopCounter < strarrListOfServerAddresses.size(); iLoopCounter++) {
                strLicenseServersTable.append("<tr>");
                strLicenseServersTable.append("<td width='50%' style='text-align: center; border: 1px solid black'>" + strarrListOfServerNames.get(iLoopCounter) + "</td>");
                strLicenseServersTable.append("<td width='50%' style='text-align: center; border: 1px solid black'>" + strarrListOfServerAddresses.get(iLoopCounter)
                        + "</td>");
                strLicenseServersTable.append("</tr>");
            }

            strProductsTable = new StringBuilder();
            // One single-cell row per product, in the order the products were added.
            for (int iLoopCounter = 0; iLoopCounter < strarrListOfProducts.size(); iLoopCounter++) {
                strProductsTable.append("<tr>");
                strProductsTable.append("<td style='text-align: center; border: 1px solid black'>" + strarrListOfProducts.get(iLoopCounter) + "</td>");
                strProductsTable.append("</tr>");
            }

            strChargebackGroupsTable = new StringBuilder();
            // A null group list leaves this builder empty. Further down, that empty length is what
            // hides the chargeback row for the Chargeback metric.
            if (null != strarrListOfChargebackGroupNames) {
                for (int iLoopCounter = 0; iLoopCounter < strarrListOfChargebackGroupNames.size(); iLoopCounter++) {
                    strChargebackGroupsTable.append("<tr>");
                    strChargebackGroupsTable.append("<td style='text-align: center; border: 1px solid black'>" + strarrListOfChargebackGroupNames.get(iLoopCounter)
                            + "</td>");
                    strChargebackGroupsTable.append("</tr>");
                }
            }

            strLicenseTypeTable = new StringBuilder();
            // When license types exist, they become rows. When the list is null, the cell gets the
            // localized "notRequired" text instead of rows.
            if (null != strarrListOfLicenseTypes) {
                for (int iLoopCounter = 0; iLoopCounter < strarrListOfLicenseTypes.size(); iLoopCounter++) {
                    strLicenseTypeTable.append("<tr>");
                    strLicenseTypeTable.append("<td style='text-align: center; border: 1px solid black'>" + strarrListOfLicenseTypes.get(iLoopCounter) + "</td>");
                    strLicenseTypeTable.append("</tr>");
                }
            } else {
                strLicenseTypeTable.append(GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "notRequired"));
            }

            // Metric.
            strLocalizedMetric = null;
            // An exact match against seven English labels picks a resource key. An unlisted metric
            // leaves strLocalizedMetric null when it is passed into the template.
            if (strMetric.equals("License Details")) {
                strLocalizedMetric = GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "licenseDetails");
            } else if (strMetric.equals("Chargeback")) {
                strLocalizedMetric = GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "chargeback");
            } else if (strMetric.equals("Peak Denial")) {
                strLocalizedMetric = GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "peakDenial");
            } else if (strMetric.equals("Peak Usage")) {
                strLocalizedMetric = GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "peakUsage");
            } else if (strMetric.equals("User Based")) {
                strLocalizedMetric = GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "userBased");
            } else if (strMetric.equals("Token Value")) {
                strLocalizedMetric = GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "tokenValue");
            } else if (strMetric.equals("User Count")) {
                strLocalizedMetric = GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "userCount");
            }

            // Clean up and setup the rest of the data.
            if (bIsReportBasedOnCLMRoles) {
                // Adds a space and the localized role note after the metric text.
                strLocalizedMetric += " " + GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "reportBasedOnCLMRolesWithParentheses");
            }

            // Built only while strAttachments is still null, so it is computed once per object. If
            // setupAttachmentsForChartBasedReports has already stored a no-data message there,
            // that message is shown in place of the format list.
            if ((null != strarrListOfAttachmentFormats)
                    && (null == strAttachments)) {
                strAttachments = "";

                for (int iLoopCounter = 0; iLoopCounter < strarrListOfAttachmentFormats.size(); iLoopCounter++) {
                    // new Integer parses each code. A non-numeric code throws and ends in the
                    // catch. Numbers outside 0 to 4 add nothing.
                    switch (new Integer(strarrListOfAttachmentFormats.get(iLoopCounter))) {
                        case 0:
                            strAttachments += "; CSV";
                            break;

                        case 1:
                            strAttachments += "; JSON";
                            break;

                        case 2:
                            strAttachments += "; PDF";
                            break;

                        case 3:
                            strAttachments += "; XML";
                            break;

                        case 4:
                            strAttachments += "; TSV";
                            break;
                    }
                }

                // Here we need to clean up strAttachment
                if (0 == strAttachments.indexOf(";")) {
                    // Removes the leading separator. For example, formats ["2","0"] build "; PDF;
                    // CSV", and substring(1) plus trim leave "PDF; CSV". An empty string has
                    // indexOf -1, so it is left as "".
                    strAttachments = strAttachments.substring(1).trim();
                }
            }

            // The start and end dates need to be set up.
            if (null == objUtilities.strEffectiveLocalizedEndDate) {
                // No data duration has been set; use the most recent run time for both dates.
                objUtilities.strEffectiveLocalizedEndDate = (new SimpleDateFormat("MM/dd/yyyy/HH:mm")).format(new java.util.Date(lMostRecentRunTime));
                // With no effective end date, both dates become the most recent run time,
                // formatted as "MM/dd/yyyy/HH:mm" in the JVM's default time zone. A run time of 0
                // under UTC gives "01/01/1970/00:00". This replaces any start date that was set.
                objUtilities.strEffectiveLocalizedStartDate = objUtilities.strEffectiveLocalizedEndDate;
            }

            // Localize the date time stamps.
            objUtilities.localizeDataDurationTime();

            // Populate the file.
            Object[] objBodyParameters = new Object[] {
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyHeader"),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyReportDefinition"),
                strName,
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyCreatedBy"),
                strCreatorLoginId,
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyDateTime"),
                objUtilities.strEffectiveLocalizedEndDate,
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyReportGenerationStatus"),
                strReportGenerationStatus,
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyLicenseServers"),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyLicenseServerName"),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "server.service.treeBuilder.host") + "_"
                + GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "server.portnumber"),
                strLicenseServersTable.toString(),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyProducts"),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyLicenseServerName"),
                strProductsTable.toString(),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyMetric"),
                strLocalizedMetric,
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "chargebackGroups"),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyLicenseServerName"),
                strChargebackGroupsTable.toString(),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyLicenseTypes"),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyLicenseServerName"),
                strLicenseTypeTable.toString(),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyFrequency"),
                (null != strFrequency ? strFrequency : GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "notRequired")),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyDataDurationStartDate"),
                (null != objUtilities.strEffectiveLocalizedStartDate ? objUtilities.strEffectiveLocalizedStartDate : GetResourcesFromBundles.GetResource(
                        objUtilities.objRequestLocale, "notRequired")),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyDataDurationEndDate"),
                (null != objUtilities.strEffectiveLocalizedEndDate ? objUtilities.strEffectiveLocalizedEndDate : GetResourcesFromBundles.GetResource(
                        objUtilities.objRequestLocale, "notRequired")),
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyReportData"),
                strAttachments,
                GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "bodyPostScript")
            };

            // The parameter array has 33 entries, filling placeholders {0} through {32} in order.
            // Adding, removing or reordering an entry needs the same change to
            // ReportingSchedulerEmailBody.html. The server, product, chargeback and license type
            // tables are entries 12, 15, 20 and 23.
            strHTMLBody = MessageFormat.format(strbldFileContents.toString(), objBodyParameters);
            // Logs the filled body before any rows are hidden, for comparison with the debug log
            // at the end.
            st_logger.debug(strHTMLBody);

            // Clean up sections of the body that are not needed.
            if (strMetric.equals("License Details")) {
                // Rows are hidden by plain text replacement, so the template must contain these
                // opening tags exactly, with the same spacing and quotes. Otherwise the row stays
                // visible. License Details hides the license type, frequency, start date and end
                // date rows.
                strHTMLBody = strHTMLBody.replace("<tr id=\"trLicenseTypes\" style=\"display: block\">", "<tr id=\"trLicenseTypes\" style=\"display: none !important\">");
                strHTMLBody = strHTMLBody.replace("<tr id=\"trFrequency\" style=\"display: block\">", "<tr id=\"trFrequency\" style=\"display: none !important\">");
                strHTMLBody = strHTMLBody.replace("<tr id=\"trStartDate\" style=\"display: block\">", "<tr id=\"trStartDate\" style=\"display: none !important\">");
                strHTMLBody = strHTMLBody.replace("<tr id=\"trEndDate\" style=\"display: block\">", "<tr id=\"trEndDate\" style=\"display: none !important\">");
            } else if (strMetric.equals("Chargeback")) {
                // For Chargeback, the group row is hidden only when no group rows were built. The
                // frequency row is hidden every time.
                if (0 == strChargebackGroupsTable.length()) {
                    strHTMLBody = strHTMLBody.replace("<tr id=\"trChargebackGroups\" style=\"display: block\">",
                            "<tr id=\"trChargebackGroups\" style=\"display: none !important\">");
                }
                strHTMLBody = strHTMLBody.replace("<tr id=\"trFrequency\" style=\"display: block\">", "<tr id=\"trFrequency\" style=\"display: none !important\">");
            }

            // Every metric other than Chargeback loses the chargeback groups row, even when group
            // names were added.
            if (!(strMetric.equals("Chargeback"))) {
                strHTMLBody = strHTMLBody.replace("<tr id=\"trChargebackGroups\" style=\"display: block\">",
                        "<tr id=\"trChargebackGroups\" style=\"display: none !important\">");
            }

            // Only a null format list hides the report data row. A list that exists but is empty
            // keeps the row, with an empty attachment text.
            if (null == strarrListOfAttachmentFormats) {
                strHTMLBody = strHTMLBody.replace("<tr id=\"trReportData\" style=\"display: block\">",
                        "<tr id=\"trReportData\" style=\"display: none !important\">");
            }

            // strEmailLocale holds the base language set by SendAnEmail, so "ar…" or "he…"
            // switches every dir="ltr" in the body to right-to-left.
            if ((0 == strEmailLocale.indexOf("ar"))
                    || (0 == strEmailLocale.indexOf("he"))) {
                strHTMLBody = strHTMLBody.replace("dir=\"ltr\"", "dir=\"rtl\"");
            }

            // Logs the final body after the rows are hidden and the direction is set.
            st_logger.debug(strHTMLBody);
        } catch (Exception e) {
            // The method still returns strHTMLBody. That is null if the failure came before the
            // template was filled, or the partly processed body if it came later.
            st_logger.error("The HTML based email body could not be populated with data.");
            st_logger.error(e.getMessage(), e);
        }

        // Finalize and return.
        return (strHTMLBody);
    }

    /**
     * Works from a JSON data file rather than XML. A missing file is not an error. For Peak Usage
     * and Peak Denial, it stores a no-data message in strAttachments, which prepareBody shows
     * instead of the format list. Otherwise, the method localizes the data, converts it for each
     * requested format and attaches each file separately.
     */
    private synchronized void setupAttachmentsForChartBasedReports(Utilities objUtilities, EmailSpecificationsBean objEmailSpecificationBean) {
        // Entering the method.
        try {
            st_logger.trace("Entering the method");

            // For example, login "u1", name "Q1", metric "Peak Usage" and run time 12345 give
            // RCLADMIN_HOME/Reports/SavedReportData/Scheduled/u1/Q1_Peak Usage&12345. The
            // extensions are added below.
            String strPathToDataFile = System.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData/Scheduled" + File.separator + strCreatorLoginId
                    + File.separator + strName + "_" + strMetric + "&" + lMostRecentRunTime;
            // Stops if the login id or report name contains path parts that would resolve outside
            // the Scheduled folder, such as "../". Nothing is attached in that case.
            if (!isWithinScheduledReportsFolder(strPathToDataFile)) {
                st_logger.error("The report data path lies outside the scheduled reports folder.");
                return;
            }
            File fiJSONData = new File(ARTUtilities.validateFilePath(strPathToDataFile + ".json"));
            // A missing JSON file ends the method early with no attachments. Only the two peak
            // metrics leave a message for the email body.
            if (false == fiJSONData.exists()) {
                // File does not exist. Capture this. Special case with particular metrics. Ignore the file not being present otherwise.
                if (strMetric.equals("Peak Usage")) {
                    strAttachments = GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "noDataFoundForChargebackPeakUsageUserBasedReports");
                } else if (strMetric.equals("Peak Denial")) {
                    strAttachments = GetResourcesFromBundles.GetResource(objUtilities.objRequestLocale, "noDataFoundForPeakDenialReports");
                }

                return;
            }

            // Localize and create files.
            objUtilities.createAndLocalizeExportedData(strMetric, strFrequency, strPathToDataFile + ".json");

            for (int iLoopCounter = 0; iLoopCounter < strarrListOfAttachmentFormats.size(); iLoopCounter++) {
                String strCurrentFormat = strarrListOfAttachmentFormats.get(iLoopCounter);
                // Order matters for CSV: convertJSONToXML must produce the XML before
                // convertXMLToCSVTSV reads it. The attachment's display name drops "_Attachment",
                // while the file path keeps it.
                if (strCurrentFormat.equals("0")) {
                    // CSV has been opted for.
                    objUtilities.convertJSONToXML(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Attachment", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                    objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Attachment", "csv", ",", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                    objEmailSpecificationBean.addAnAttachment(strName + "_" + strMetric + "&" + lMostRecentRunTime + ".csv", strPathToDataFile + "_Attachment.csv");
                } else if (strCurrentFormat.equals("1")) {
                    // JSON has been opted for.
                    objEmailSpecificationBean.addAnAttachment(strName + "_" + strMetric + "&" + lMostRecentRunTime + ".json", strPathToDataFile + "_Attachment.json");
                } else if (strCurrentFormat.equals("2")) {
                    // PDF has been opted for. Nothing is attached for it.
                } else if (strCurrentFormat.equals("3")) {
                    // XML has been opted for.
                    objUtilities.convertJSONToXML(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Attachment", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                    objEmailSpecificationBean.addAnAttachment(strName + "_" + strMetric + "&" + lMostRecentRunTime + ".xml", strPathToDataFile + "_Attachment.xml");
                } else if (strCurrentFormat.equals("4")) {
                    // TSV has been opted for.
                    objUtilities.convertJSONToXML(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Attachment", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                    objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Attachment", "tsv", "\t", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                    objEmailSpecificationBean.addAnAttachment(strName + "_" + strMetric + "&" + lMostRecentRunTime + ".tsv", strPathToDataFile + "_Attachment.tsv");
                }
            }
        } catch (Exception e) {

        }
        // Leaving the method.
        st_logger.trace("Leaving the method");
    }

    /**
     * Always marks the helper as a scheduled definition, then takes one of three branches. With
     * chargeback groups present, it exports three XML levels, converts each requested format for
     * all three levels and sends them as one zip. For License Details, it exports Summary and
     * Detailed files and zips them. Otherwise, it attaches one exported file per format.
     */
    private synchronized void setupAttachmentsForGridBasedReports(Utilities objUtilities, EmailSpecificationsBean objEmailSpecificationBean) {
        // Entering the method.
        try {
            st_logger.trace("Entering the method");
            // Set before any export call so the helper's export and conversion steps run in
            // scheduled mode.
            objUtilities.bIsThisScheduledReportDefinition = true;
            
            // Chargeback report.
            if ((null != strarrListOfChargebackGroupNames)
                && (0 < strarrListOfChargebackGroupNames.size())) {
                // This branch is chosen by having groups, not by the metric name. The path starts
                // at the group level and is rewritten by text replacement for the product and user
                // levels.
                String strPathToDataFile = System.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData/Scheduled" + File.separator + strCreatorLoginId
                    + File.separator + strName + "_Group_Level_Chargeback&" + lMostRecentRunTime;
                if (!isWithinScheduledReportsFolder(strPathToDataFile)) {
                    st_logger.error("The report data path lies outside the scheduled reports folder.");
                    return;
                }

                // First the xml file of Group-level data is created.
                objUtilities.createAndLocalizeExportedData("Group_Level_Chargeback", null, strPathToDataFile + ".xml");

                // The product related report has to be captured.
                strPathToDataFile = strPathToDataFile.replace("Group_Level_Chargeback", "Product_Level_Chargeback");
                // The product-level XML is exported next to the group-level file, with the same
                // name, run time and login id.
                objUtilities.createAndLocalizeExportedData("Product_Level_Chargeback", null, strPathToDataFile + ".xml");

                // The user level report has to be captured.
                strPathToDataFile = strPathToDataFile.replace("Product_Level_Chargeback", "User_Level_Chargeback");
                // The user level is exported under the metric name "Chargeback", although its file
                // name says "User_Level_Chargeback".
                objUtilities.createAndLocalizeExportedData("Chargeback", null, strPathToDataFile + ".xml");

                // From the xml files, all the other files are then created.
                ArrayList<String> strarrListOfFileNames = new ArrayList<String>();
                for (int iLoopCounter = 0; iLoopCounter < strarrListOfAttachmentFormats.size(); iLoopCounter++) {
                    // String.replace changes every occurrence, including any inside strName or the
                    // login id. Each pass resets the path to the group level because the previous
                    // pass left it at the user level.
                    String strCurrentFormat = strarrListOfAttachmentFormats.get(iLoopCounter);
                    // Reset path.
                    strPathToDataFile = strPathToDataFile.replace("User_Level_Chargeback", "Group_Level_Chargeback");
                    strPathToDataFile = strPathToDataFile.replace("Product_Level_Chargeback", "Group_Level_Chargeback");
                    if (strCurrentFormat.equals("0")) {
                        // CSV has been opted for.
                        // Group_Level_Chargeback
                        objUtilities.convertXMLToCSVTSV(strName + "_Group_Level_Chargeback&" + lMostRecentRunTime + "_Attachment", "csv", ",", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        // The files are listed in group, product, user order. For example, formats
                        // ["0","3"] put six files into the zip.
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.csv");
                        // Product_Level_Chargeback
                        objUtilities.convertXMLToCSVTSV(strName + "_Product_Level_Chargeback&" + lMostRecentRunTime + "_Attachment", "csv", ",", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        strPathToDataFile = strPathToDataFile.replace("Group_Level_Chargeback", "Product_Level_Chargeback");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.csv");
                        // User_Level_Chargeback
                        objUtilities.convertXMLToCSVTSV(strName + "_User_Level_Chargeback&" + lMostRecentRunTime + "_Attachment", "csv", ",", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        strPathToDataFile = strPathToDataFile.replace("Product_Level_Chargeback", "User_Level_Chargeback");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.csv");
                    } else if (strCurrentFormat.equals("1")) {
                        // JSON has been opted for.
                        // Group_Level_Chargeback
                        objUtilities.convertXMLToJSON(strName + "_Group_Level_Chargeback&" + lMostRecentRunTime + "_Attachment", strCreatorLoginId, "2");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.json");
                        // Product_Level_Chargeback
                        objUtilities.convertXMLToJSON(strName + "_Product_Level_Chargeback&" + lMostRecentRunTime + "_Attachment", strCreatorLoginId, "2");
                        strPathToDataFile = strPathToDataFile.replace("Group_Level_Chargeback", "Product_Level_Chargeback");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.json");
                        // User_Level_Chargeback
                        objUtilities.convertXMLToJSON(strName + "_User_Level_Chargeback&" + lMostRecentRunTime + "_Attachment", strCreatorLoginId, "2");
                        strPathToDataFile = strPathToDataFile.replace("Product_Level_Chargeback", "User_Level_Chargeback");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.json");
                    } else if (strCurrentFormat.equals("3")) {
                        // XML has been opted for.
                        // Group_Level_Chargeback
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.xml");
                        // Product_Level_Chargeback
                        strPathToDataFile = strPathToDataFile.replace("Group_Level_Chargeback", "Product_Level_Chargeback");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.xml");
                        // User_Level_Chargeback
                        strPathToDataFile = strPathToDataFile.replace("Product_Level_Chargeback", "User_Level_Chargeback");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.xml");
                    } else if (strCurrentFormat.equals("4")) {
                        // TSV has been opted for.
                        // Group_Level_Chargeback
                        objUtilities.convertXMLToCSVTSV(strName + "_Group_Level_Chargeback&" + lMostRecentRunTime + "_Attachment", "tsv", "\t", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.tsv");
                        // Product_Level_Chargeback
                        objUtilities.convertXMLToCSVTSV(strName + "_Product_Level_Chargeback&" + lMostRecentRunTime + "_Attachment", "tsv", "\t", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        strPathToDataFile = strPathToDataFile.replace("Group_Level_Chargeback", "Product_Level_Chargeback");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.tsv");
                        // User_Level_Chargeback
                        objUtilities.convertXMLToCSVTSV(strName + "_User_Level_Chargeback&" + lMostRecentRunTime + "_Attachment", "tsv", "\t", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        strPathToDataFile = strPathToDataFile.replace("Product_Level_Chargeback", "User_Level_Chargeback");
                        strarrListOfFileNames.add(strPathToDataFile + "_Attachment.tsv");
                    }
                }

                // Create a zip file of all these to email out.
                strPathToDataFile = System.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData/Scheduled" + File.separator + strCreatorLoginId;
                // The zip is written directly in the creator's folder as <name>_Chargeback&<run
                // time>.zip, from whatever file names were collected. With no matching formats,
                // the list is empty.
                Utilities.createAZIPFile(strarrListOfFileNames, strPathToDataFile + File.separator + strName + "_Chargeback&" + lMostRecentRunTime + ".zip");

                // Now that the zip file is generated, add this file as an attachment to the email. 
                objEmailSpecificationBean.addAnAttachment(strName + "_Chargeback&" + lMostRecentRunTime + ".zip", strPathToDataFile + File.separator + strName + "_Chargeback&" + lMostRecentRunTime + ".zip");
            }
            // License Details report.
            else if (strMetric.equals("License Details")) {
                // Capture the report data.
                String strPathToDataFile = System.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData/Scheduled" + File.separator + strCreatorLoginId
                    + File.separator + strName + "_" + strMetric + "&" + lMostRecentRunTime;
                // The License Details path gets the same folder check as the other branches before
                // anything is exported.
                if (!isWithinScheduledReportsFolder(strPathToDataFile)) {
                    st_logger.error("The report data path lies outside the scheduled reports folder.");
                    return;
                }
                // Passes "" as the frequency, unlike the default branch, which passes
                // strFrequency.
                objUtilities.createAndLocalizeExportedData(strMetric, "", strPathToDataFile + ".xml");

                // Let us now convert this xml data file into the other formats.
                ArrayList<String> strarrListOfFileNames = new ArrayList<String>();

                // License Details report in the requested formats.
                for (int iLoopCounter = 0; iLoopCounter < strarrListOfAttachmentFormats.size(); iLoopCounter++) {
                    String strCurrentFormat = strarrListOfAttachmentFormats.get(iLoopCounter);
                    if (strCurrentFormat.equals("0")) {
                        // CSV has been opted for.
                        objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Summary_Attachment", "csv", ",", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        // Each format adds two files, a summary and a detailed one, so formats
                        // ["0","2"] put four files into the zip.
                        strarrListOfFileNames.add(strPathToDataFile + "_Summary_Attachment.csv");
                        objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Detailed_Attachment", "csv", ",", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        strarrListOfFileNames.add(strPathToDataFile + "_Detailed_Attachment.csv");
                    } else if (strCurrentFormat.equals("1")) {
                        // JSON has been opted for.
                        objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Summary_Attachment", "json", ",", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        // JSON is produced through the same conversion call as CSV, using the
                        // extension "json" and the separator ",".
                        strarrListOfFileNames.add(strPathToDataFile + "_Summary_Attachment.json");
                        objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Detailed_Attachment", "json", ",", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        strarrListOfFileNames.add(strPathToDataFile + "_Detailed_Attachment.json");
                    } else if (strCurrentFormat.equals("2")) {
                        // XML has been opted for.
                        strarrListOfFileNames.add(strPathToDataFile + "_Summary_Attachment.xml");
                        // XML needs no conversion, because the export step already wrote these
                        // files.
                        strarrListOfFileNames.add(strPathToDataFile + "_Detailed_Attachment.xml");
                    } else if (strCurrentFormat.equals("3")) {
                        // TSV has been opted for.
                        objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Summary_Attachment", "tsv", "\t", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        strarrListOfFileNames.add(strPathToDataFile + "_Summary_Attachment.tsv");
                        objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Detailed_Attachment", "tsv", "\t", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        strarrListOfFileNames.add(strPathToDataFile + "_Detailed_Attachment.tsv");
                    }
                }

                // Create a zip file of all these to email out.
                strPathToDataFile = System.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData/Scheduled" + File.separator + strCreatorLoginId;
                // The zip name follows the pattern <name>_<metric>&<run time>.zip, in the
                // creator's folder.
                Utilities.createAZIPFile(strarrListOfFileNames, strPathToDataFile + File.separator + strName + "_" + strMetric + "&" + lMostRecentRunTime + ".zip");

                // Now that the zip file is generated, add this file as an attachment to the email. 
                objEmailSpecificationBean.addAnAttachment(strName + "_" + strMetric + "&" + lMostRecentRunTime + ".zip", strPathToDataFile + File.separator + strName + "_"
                        + strMetric + "&" + lMostRecentRunTime + ".zip");
            } 
            // Grid based reports of all types except Chargeback and License Details.
            else {
                // Not chargeback. Simply obtain all the data of the grid.
                String strPathToDataFile = System.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData/Scheduled" + File.separator + strCreatorLoginId
                    + File.separator + strName + "_" + strMetric + "&" + lMostRecentRunTime;
                if (!isWithinScheduledReportsFolder(strPathToDataFile)) {
                    st_logger.error("The report data path lies outside the scheduled reports folder.");
                    return;
                }
                // One export, using the frequency, serves every requested format in the loop
                // below.
                objUtilities.createAndLocalizeExportedData(strMetric, strFrequency, strPathToDataFile + ".xml");

                // Capture and conversion of data.
                for (int iLoopCounter = 0; iLoopCounter < strarrListOfAttachmentFormats.size(); iLoopCounter++) {
                    String strCurrentFormat = strarrListOfAttachmentFormats.get(iLoopCounter);
                    if (strCurrentFormat.equals("0")) {
                        // CSV has been opted for.
                        objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Attachment", "csv", ",", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        // The display name uses "_" where the file path uses "&". For example, the
                        // file ".../Q1_Peak Usage&12345_Attachment.csv" is attached as "Q1_Peak
                        // Usage_12345.csv".
                        objEmailSpecificationBean.addAnAttachment(strName + "_" + strMetric + "_" + lMostRecentRunTime + ".csv", strPathToDataFile + "_Attachment.csv");
                    } else if (strCurrentFormat.equals("1")) {
                        // JSON has been opted for.
                        objUtilities.convertXMLToJSON(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Attachment", strCreatorLoginId, "2");
                        objEmailSpecificationBean.addAnAttachment(strName + "_" + strMetric + "_" + lMostRecentRunTime + ".json", strPathToDataFile + "_Attachment.json");
                    } else if (strCurrentFormat.equals("2")) {
                        // XML has been opted for.
                        objEmailSpecificationBean.addAnAttachment(strName + "_" + strMetric + "_" + lMostRecentRunTime + ".xml", strPathToDataFile + "_Attachment.xml");
                    } else if (strCurrentFormat.equals("3")) {
                        // TSV has been opted for.
                        objUtilities.convertXMLToCSVTSV(strName + "_" + strMetric + "&" + lMostRecentRunTime + "_Attachment", "tsv", "\t", strCreatorLoginId, objUtilities.objRequestLocale, "2");
                        objEmailSpecificationBean.addAnAttachment(strName + "_" + strMetric + "_" + lMostRecentRunTime + ".tsv", strPathToDataFile + "_Attachment.tsv");
                    }
                }
            }
        } catch (Exception e) {
            // Attachments added before the failure stay on the bean, and SendAnEmail goes on to
            // build the body and send.
            st_logger.error("The attachments for the email could not be set up.");
            st_logger.error(e.getMessage(), e);
        }
        // Leaving the method.
        st_logger.trace("Leaving the method");
    }

    /**
     * Both paths are canonicalized, which resolves "." and ".." segments and symbolic links.
     * Path.startsWith then compares whole name elements, so ".../Scheduled2/x" is outside
     * ".../Scheduled" even though the text prefix matches. An IOException from canonicalization
     * goes to the caller's catch.
     */
    private static boolean isWithinScheduledReportsFolder(String strPath) throws IOException {
        File fiBase = new File(System.getProperty("RCLADMIN_HOME") + "/Reports/SavedReportData/Scheduled").getCanonicalFile();
        File fiTarget = new File(strPath).getCanonicalFile();
        return fiTarget.toPath().startsWith(fiBase.toPath());
    }

    /**
     * Starts in the URL-encoded form given to setName, and holds the decoded form after the first
     * send.
     */
    private String strName = null;
    /**
     * Tells SendAnEmail whether strName has already been decoded. setName resets it to false.
     */
    private boolean bIsNameDecoded = false;
    private String strCreatorLoginId = null;
    /**
     * Epoch milliseconds. The default 0 would put "&0" into file names.
     */
    private long lMostRecentRunTime = 0;
    private String strMetric = null;
    private long lCreationTime = 0;
    private String strDescription = null;
    /**
     * Paired by index with strarrListOfServerNames, and both stay null until their first add.
     */
    private ArrayList<String> strarrListOfServerAddresses = null;
    private ArrayList<String> strarrListOfServerNames = null;
    private ArrayList<String> strarrListOfProducts = null;
    private ArrayList<String> strarrListOfChargebackGroupNames = null;
    private ArrayList<String> strarrListOfLicenseTypes = null;
    private String strFrequency = null;
    private String strColorCodesForProducts = null;
    private String strChartType = null;
    private String strChartWidth = null;
    private String strChartHeight = null;
    private String strLocaleCode = null;
    private String strOffset = null;
    private String strScheduleLifetimeStartDate = null;
    private String strScheduleLifetimeEndDate = null;
    private String strScheduleFrequencyType = null;
    private String strScheduleFrequencyCategory = null;
    private ArrayList<String> strScheduleFrequencyOptions = null;
    private String strScheduleNextRunTime = null;
    /**
     * Only the exact value "Enabled" triggers an email.
     */
    private String strEmailStatus = null;
    /**
     * Semicolon-separated and URL-encoded on input, replaced by its decoded text during sending.
     * The CC and BCC fields below follow the same rule.
     */
    private String strListOfTORecipients = null;
    private String strListOfCCRecipients = null;
    private String strListOfBCCRecipients = null;
    /**
     * Numeric format codes held as strings. null means no attachments, and also hides the report
     * data row in the body.
     */
    private ArrayList<String> strarrListOfAttachmentFormats = null;
    private String strSubject = null;
    private String strBody = null;
    /**
     * Given by the caller, then replaced by the base language, which the right-to-left check
     * reads.
     */
    private String strEmailLocale = null;
    /**
     * Defaults to false, so an unset status produces the failure subject and body and no
     * attachments.
     */
    private boolean bIsReportGenerationFine = false;
    /**
     * null means not yet built. prepareBody fills it once, unless
     * setupAttachmentsForChartBasedReports has already stored a no-data message.
     */
    private String strAttachments = null;
    /**
     * Created once per definition. It carries the locale, time zone, effective dates and flags
     * that SendAnEmail, prepareBody and the attachment methods pass to one another.
     */
    private Utilities objUtilities = new Utilities();
    private boolean bIsReportBasedOnCLMRoles = false;

    /**
     * Kept here until SendAnEmail copies it onto the helper.
     */
    private String strClientTimeZoneDisplayName = null;
    /**
     * Copied onto the helper during sending, along with the display name. The default is 0.
     */
    private long lClientTimeZoneOffset = 0;

    // Logger
    private static final Logger st_logger = LogManager.getLogger(SMTPServerSettingsBean.class);
}
