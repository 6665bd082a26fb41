<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>Reporting</h1>
<p>Report_Type, ReportType and Type 1 mean a manual report, any other value a scheduled one. Lists of names, metrics and times are separated by !!!.</p>
<h2>License servers, products and groups</h2>
<form method="get" action="reporting/servlets/GetLicenseServers" target="out">
<button type="submit">GetLicenseServers</button>
</form>
<form method="get" action="reporting/servlets/GetProducts" target="out" data-query="reporting/servlets/GetProducts" data-skip-empty>
<label>Server_0 <input name="Server_0"></label> <label>Server_1 <input name="Server_1"></label>
<button type="submit">GetProducts</button>
</form>
<form method="get" action="reporting/servlets/GetProductsWithLicenseTypes" target="out">
<button type="submit">GetProductsWithLicenseTypes</button>
</form>
<form method="get" action="reporting/servlets/GetChargebackGroupInformation" target="out">
<button type="submit">GetChargebackGroupInformation</button>
</form>
<form method="get" action="reporting/servlets/GetLiveServerStatistics" target="out">
<button type="submit">GetLiveServerStatistics</button>
</form>
<h2>Report data in a grid</h2>
<form method="post" action="reporting/servlets/GetGridBasedReportData" target="out" data-skip-empty>
<label>Metric <select name="Metric"><option>License Details</option><option>Chargeback</option><option>Peak Usage</option>
<option>User Based</option><option>Token Value</option><option>User Count</option></select></label><br>
<%@ include file="/WEB-INF/views/reporting/ReportFields.jspf" %>
<button type="submit">GetGridBasedReportData</button>
</form>
<h2>Report data for a chart</h2>
<form method="post" action="reporting/servlets/GetChartBasedReportData" target="out" data-skip-empty>
<label>Metric <select name="Metric"><option>Available Licenses</option><option>Peak Denial</option><option>Peak Usage</option>
<option>Token Distribution</option></select></label><br>
<%@ include file="/WEB-INF/views/reporting/ReportFields.jspf" %>
<button type="submit">GetChartBasedReportData</button>
</form>
<h2>Group based chargeback data</h2>
<form method="post" action="reporting/servlets/GetGroupBasedChargebackData" target="out" data-skip-empty>
<%@ include file="/WEB-INF/views/reporting/ReportFields.jspf" %>
<button type="submit">GetGroupBasedChargebackData</button>
</form>
<h2>Group based chargeback data per user</h2>
<form method="post" action="reporting/servlets/GetGroupBasedChargebackUserData" target="out" data-skip-empty>
<%@ include file="/WEB-INF/views/reporting/ReportFields.jspf" %>
<button type="submit">GetGroupBasedChargebackUserData</button>
</form>
<h2>Report definitions</h2>
<form method="get" action="reporting/servlets/GetReportDefinitionsNames" target="out">
<button type="submit">GetReportDefinitionsNames</button>
</form>
<h3>Read a definition</h3>
<form method="get" action="reporting/servlets/ReadReportDefinitionDetails" target="out" data-skip-empty>
<label>Name <input name="Name"></label> <label>Metric <input name="Metric"></label> <label>Creation_Time <input name="Creation_Time"></label><br>
<label>Locale_Code <input name="Locale_Code" value="en-us"></label> <label>Offset <input name="Offset" value="0"></label> <label>TimeZoneID <input name="TimeZoneID" value="GMT"></label><br>
<button type="submit">ReadReportDefinitionDetails</button>
</form>
<h3>Save a definition</h3>
<form method="post" action="reporting/servlets/SaveReportDefinitionDetails" target="out" data-skip-empty>
<label>Metric <input name="Metric"></label> <label>Original_Metric <input name="Original_Metric"></label><br>
<label>Description <input name="Description"></label><br>
<label>Chargeback_Group_Name_0 <input name="Chargeback_Group_Name_0"></label> <label>No_Chargeback_Groups <input type="checkbox" name="No_Chargeback_Groups" value="true"></label><br>
<%@ include file="/WEB-INF/views/reporting/ReportFields.jspf" %>
<button type="submit">SaveReportDefinitionDetails</button>
</form>
<h3>Delete definitions</h3>
<form method="post" action="reporting/servlets/DeleteReportDefinitionsAndTheirData" target="out" data-query="reporting/servlets/DeleteReportDefinitionsAndTheirData">
<label>Names <input name="Names"></label> <label>Metrics <input name="Metrics"></label><br>
<label>Creation_Time <input name="Creation_Time"></label> <label>Schedule_Status (NA when not scheduled) <input name="Schedule_Status"></label><br>
<button type="submit">DeleteReportDefinitionsAndTheirData</button>
</form>
<h2>Scheduled report definitions</h2>
<form method="get" action="reporting/servlets/ReadScheduledReportDefinitionDetails" target="out" data-skip-empty>
<label>Name <input name="Name"></label> <label>Metric <input name="Metric"></label> <label>Schedule_Status <input name="Schedule_Status"></label> <label>Creation_Time <input name="Creation_Time"></label><br>
<label>Locale_Code <input name="Locale_Code" value="en-us"></label> <label>Offset <input name="Offset" value="0"></label> <label>TimeZoneID <input name="TimeZoneID" value="GMT"></label><br>
<button type="submit">ReadScheduledReportDefinitionDetails</button>
</form>
<h3>Save a schedule</h3>
<form method="post" action="reporting/servlets/SaveScheduledReportDefinitionDetails" target="out" data-skip-empty>
<label>Metric <input name="Metric"></label> <label>Original_Metric <input name="Original_Metric"></label><br>
<label>Original_Schedule_Status <input name="Original_Schedule_Status"></label> <label>Latest_Schedule_Status <input name="Latest_Schedule_Status"></label><br>
<label>Description <input name="Description"></label><br>
<label>Chargeback_Group_Name_0 <input name="Chargeback_Group_Name_0"></label> <label>No_Chargeback_Groups <input type="checkbox" name="No_Chargeback_Groups" value="true"></label><br>
<%@ include file="/WEB-INF/views/reporting/ReportFields.jspf" %>
<label>Lifetime_Start_Date <input name="Lifetime_Start_Date"></label> <label>Lifetime_End_Date <input name="Lifetime_End_Date"></label><br>
<label>Schedule_Frequency_Type <input name="Schedule_Frequency_Type"></label> <label>Schedule_Frequency_Category <input name="Schedule_Frequency_Category"></label><br>
<label>Schedule_Frequency_Option_0 <input name="Schedule_Frequency_Option_0"></label> <label>Schedule_Frequency_Option_1 <input name="Schedule_Frequency_Option_1"></label> <label>Schedule_Frequency_Option_2 <input name="Schedule_Frequency_Option_2"></label><br>
<label>ExportFormat_0 <input name="ExportFormat_0"></label> <label>Schedule_Email_Status <input name="Schedule_Email_Status"></label> <label>Email_Locale <input name="Email_Locale"></label><br>
<label>EmailToRecipients <input name="EmailToRecipients"></label> <label>EmailCCRecipients <input name="EmailCCRecipients"></label> <label>EmailBCCRecipients <input name="EmailBCCRecipients"></label><br>
<button type="submit">SaveScheduledReportDefinitionDetails</button>
</form>
<h2>Saved reports</h2>
<form method="get" action="reporting/servlets/GetSavedReportNames" target="out">
<button type="submit">GetSavedReportNames</button>
</form>
<h3>Save report data</h3>
<form method="post" action="reporting/servlets/SaveReportData" target="out">
<label>Name <input name="Name"></label> <label>Metric <input name="Metric"></label> <label>Creation_Time (ms) <input name="Creation_Time"></label><br>
<label>Configuration (the report's parameters, as a query string) <input name="Configuration"></label><br>
<button type="submit">SaveReportData</button>
</form>
<h3>Read saved report details</h3>
<form method="get" action="reporting/servlets/ReadSavedReportDetails" target="out">
<label>Type <input name="Type" value="1"></label> <label>Name <input name="Name"></label> <label>Metric <input name="Metric"></label> <label>Creation_Time <input name="Creation_Time"></label><br>
<label>Locale_Code <input name="Locale_Code" value="en-us"></label> <label>Offset <input name="Offset" value="0"></label> <label>TimeZoneID <input name="TimeZoneID" value="GMT"></label><br>
<button type="submit">ReadSavedReportDetails</button>
</form>
<h3>Read saved report data</h3>
<form method="post" action="reporting/servlets/ReadSavedReportData" target="out" data-skip-empty>
<label>Report_Type <input name="Report_Type" value="1"></label> <label>Name <input name="Name"></label> <label>Metric <input name="Metric"></label> <label>Save_Time <input name="Save_Time"></label><br>
<label>Frequency <input name="Frequency"></label> <label>Locale_Code <input name="Locale_Code" value="en-us"></label> <label>Offset <input name="Offset" value="0"></label> <label>TimeZoneID <input name="TimeZoneID" value="GMT"></label><br>
<button type="submit">ReadSavedReportData</button>
</form>
<h3>Delete saved reports</h3>
<form method="post" action="reporting/servlets/DeleteSavedReportsAndTheirData" target="out" data-query="reporting/servlets/DeleteSavedReportsAndTheirData">
<label>Report_Type <input name="Report_Type" value="1"></label> <label>Names <input name="Names"></label> <label>Metrics <input name="Metrics"></label> <label>Creation_Time <input name="Creation_Time"></label><br>
<button type="submit">DeleteSavedReportsAndTheirData</button>
</form>
<h2>Export</h2>
<form method="post" action="reporting/servlets/WriteExportedDataFiles" target="out" data-skip-empty>
<label>Name <input name="Name"></label> <label>Type <select name="Type"><option>csv</option><option>tsv</option><option>json</option></select></label> <label>Metric <input name="Metric"></label><br>
<label>Locale_Code <input name="Locale_Code" value="en-us"></label> <label>ReportType <input name="ReportType"></label> <label>IsReportBasedOnCLMRoles <input name="IsReportBasedOnCLMRoles"></label><br>
<button type="submit">WriteExportedDataFiles</button>
</form>
<form method="get" action="reporting/servlets/ExportReportData" target="out" data-skip-empty>
<label>Name (file name with extension) <input name="Name"></label> <label>ReportType <input name="ReportType"></label><br>
<button type="submit">ExportReportData</button>
</form>
</body>
</html>
