<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>User management</h1>
<h2>Users</h2>
<form method="get" action="userManagement/servlets/ReadUsersDetails" target="out">
<button type="submit">ReadUsersDetails</button>
</form>
<h2>Add or edit a user</h2>
<form method="post" action="userManagement/servlets/AddEditAUser" target="out" data-skip-empty>
<label>WhichFlow <select name="WhichFlow"><option>Add</option><option>Edit</option></select></label><br>
<label>UserID <input name="UserID"></label><br>
<label>FullName <input name="FullName"></label><br>
<label>Privilege <select name="Privilege"><option>RCLAdmin</option><option>RCLChargebackUser</option><option>RCLReportingUser</option></select></label><br>
<label>Password (empty keeps it on Edit) <input type="password" name="Password"></label><br>
<button type="submit">AddEditAUser</button>
</form>
<h2>Delete users</h2>
<form method="post" action="userManagement/servlets/DeleteUsers" target="out">
<label>UserIDs (separated by !!!) <input name="UserIDs"></label><br>
<button type="submit">DeleteUsers</button>
</form>
<h2>LDAP configuration</h2>
<form method="get" action="userManagement/servlets/ReadLDAPConfiguration" target="out">
<button type="submit">ReadLDAPConfiguration</button>
</form>
<p>UserPropertyMapping: userId=uid,name=cn. ARTToLDAPGroupMapping: RCLAdmin=group,RCLChargebackUser=group,RCLReportingUser=group.</p>
<h2>Test an LDAP connection</h2>
<form method="post" action="userManagement/servlets/TestLDAPConnection" target="out">
<label>LDAPURL <input name="LDAPURL"></label><br>
<label>Username <input name="Username"></label><br>
<label>Password <input type="password" name="Password"></label><br>
<label>BaseUserDN <input name="BaseUserDN"></label><br>
<label>UserPropertyMapping <input name="UserPropertyMapping"></label><br>
<label>BaseGroupDN <input name="BaseGroupDN"></label><br>
<label>ARTToLDAPGroupMapping <input name="ARTToLDAPGroupMapping"></label><br>
<label>GroupNameProperty <input name="GroupNameProperty"></label><br>
<label>GroupMemberProperty <input name="GroupMemberProperty"></label><br>
<button type="submit">TestLDAPConnection</button>
</form>
<h2>Save the LDAP configuration</h2>
<form method="post" action="userManagement/servlets/SaveLDAPConfiguration" target="out">
<label>LDAPURL <input name="LDAPURL"></label><br>
<label>Username <input name="Username"></label><br>
<label>Password <input type="password" name="Password"></label><br>
<label>BaseUserDN <input name="BaseUserDN"></label><br>
<label>UserPropertyMapping <input name="UserPropertyMapping"></label><br>
<label>BaseGroupDN <input name="BaseGroupDN"></label><br>
<label>ARTToLDAPGroupMapping <input name="ARTToLDAPGroupMapping"></label><br>
<label>GroupNameProperty <input name="GroupNameProperty"></label><br>
<label>GroupMemberProperty <input name="GroupMemberProperty"></label><br>
<label>IsADProperty <select name="IsADProperty"><option>false</option><option>true</option></select></label><br>
<label>ADDomainNameProperty <input name="ADDomainNameProperty"></label><br>
<button type="submit">SaveLDAPConfiguration</button>
</form>
</body>
</html>
