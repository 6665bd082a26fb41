<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>Setup</h1>
<p>Give the database connection details, test and save them, then create the database schema.</p>
<%@ include file="/WEB-INF/views/database/DatabaseForms.jspf" %>
</body>
</html>
