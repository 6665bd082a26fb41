<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>Global settings</h1>
<p>You are not allowed to access this section.${param.msg == '1' ? ' LDAP needs to be configured for group management.' : ''}</p>
</body>
</html>
