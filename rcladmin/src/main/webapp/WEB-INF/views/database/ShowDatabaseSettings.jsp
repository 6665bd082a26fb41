<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>Database administration</h1>
<p>${sessionScope.Message == 'DATABASE_UNREACHABLE' ? 'The configured database cannot be reached: check and save the connection details.' : ''}
${sessionScope.Message == 'UPDATE_Db2_SCHEMA' ? 'The database schema has to be updated: create the database schema.' : ''}</p>
<%@ include file="/WEB-INF/views/database/DatabaseForms.jspf" %>
</body>
</html>
