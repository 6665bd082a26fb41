<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>Data migration</h1>
<h2>Migrate the data</h2>
<form method="get" action="reporting/servlets/MigrateData" target="out">
<label>do (true to migrate, false to skip) <select name="do"><option>true</option><option>false</option></select></label><br>
<button type="submit">MigrateData</button>
</form>
<h2>Migration status</h2>
<form method="get" action="reporting/servlets/CheckMigrationStatus" target="out">
<button type="submit">CheckMigrationStatus</button>
</form>
</body>
</html>
