<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Session ended</title></head>
<body>
<h1>Session ended</h1>
<p>Your session has expired or you are not logged in.</p>
<p><a href="${pageContext.request.contextPath}/login">Log in</a></p>
</body>
</html>
