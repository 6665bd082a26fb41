<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>Database configuration</h1>
<%@ include file="/WEB-INF/views/database/DatabaseForms.jspf" %>
</body>
</html>
