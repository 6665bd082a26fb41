<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>Status</h1>
<p>${sessionScope.Message == 'DATABASE_UNREACHABLE' ? 'The configured database cannot be reached. Ask the administrator to check the database settings.' : ''}
${sessionScope.Message == 'UPDATE_Db2_SCHEMA' ? 'The database schema has to be updated. Ask the administrator to update it.' : ''}</p>
</body>
</html>
