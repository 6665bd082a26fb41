<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" import="com.ibm.rcl.utilities.ARTUtilities" %>
<%
	// Page is one of the landing pages "/rcladmin/Main#/<page>"; validatePage turns any other value into the logout URL.
	String strPage = request.getParameter("Page");
	String strTarget = (null == strPage) ? "/rcladmin/Main" : ARTUtilities.validatePage(strPage).replace("Main#/", "");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta http-equiv="refresh" content="0; url=<%= strTarget %>"><title>Redirecting</title></head>
<body>
<p><a href="<%= strTarget %>">Continue</a></p>
</body>
</html>
