<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Log in</title></head>
<body>
<h1>Log in</h1>
<p>${sessionScope.loginFailed} ${sessionScope.unauthorizedUser}</p>
<form method="post" action="${pageContext.request.contextPath}/login">
<p><label>User name <input name="username"></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><button type="submit">Log in</button></p>
</form>
</body>
</html>
