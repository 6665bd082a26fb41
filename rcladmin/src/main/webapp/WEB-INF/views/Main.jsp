<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<script>
// The landing page is given as Main#/<page>: open that page.
if (location.hash.indexOf('#/') === 0) location.replace(location.hash.substring(2));
</script>
<h1>License administration</h1>
<ul>
<li><a href="serverAdmin">Server administration</a></li>
<li><a href="reporting">Reporting</a></li>
<li><a href="userManagement">User management</a></li>
<li><a href="globalSettings">Global settings</a></li>
<li><a href="databaseAdministration">Database administration</a></li>
<li><a href="setup">Setup</a></li>
<li><a href="dataMigration">Data migration</a></li>
</ul>
</body>
</html>
