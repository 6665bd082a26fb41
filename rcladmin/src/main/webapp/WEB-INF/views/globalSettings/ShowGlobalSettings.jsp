<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>Global settings</h1>
<h2>E-mail (SMTP) settings</h2>
<form method="get" action="reporting/servlets/ReadGlobalSMTPSettings" target="out">
<button type="submit">ReadGlobalSMTPSettings</button>
</form>
<h3>Save</h3>
<form method="post" action="reporting/servlets/SaveGlobalSMTPSettings" target="out" data-skip-empty>
<label>FQDN <input name="FQDN"></label><br>
<label>Port <input name="Port"></label><br>
<label>UserName <input name="UserName"></label><br>
<label>Password <input type="password" name="Password"></label><br>
<label>IsTLSRequired <select name="IsTLSRequired"><option>0</option><option>1</option></select></label><br>
<label>SendersName <input name="SendersName"></label><br>
<label>SendersMail <input name="SendersMail"></label><br>
<label>AttachmentSizeLimit <input name="AttachmentSizeLimit"></label><br>
<button type="submit">SaveGlobalSMTPSettings</button>
</form>
<h3>Send a test e-mail</h3>
<form method="post" action="reporting/servlets/TestGlobalSMTPSettings" target="out" data-skip-empty>
<label>FQDN <input name="FQDN"></label><br>
<label>Port <input name="Port"></label><br>
<label>UserName <input name="UserName"></label><br>
<label>Password <input type="password" name="Password"></label><br>
<label>IsTLSRequired <select name="IsTLSRequired"><option>0</option><option>1</option></select></label><br>
<label>SendersName <input name="SendersName"></label><br>
<label>SendersMail <input name="SendersMail"></label><br>
<label>ReceiverEmail <input name="ReceiverEmail"></label><br>
<label>Locale <input name="Locale" value="en"></label><br>
<button type="submit">TestGlobalSMTPSettings</button>
</form>
<h2>Cost settings</h2>
<form method="post" action="reporting/servlets/SaveGlobalCostSettings" target="out" data-skip-empty>
<label>Currency <input name="Currency"></label><br>
<label>Product_0 <input name="Product_0"></label> <label>Type_0 <input name="Type_0"></label> <label>Rate_0 <input name="Rate_0"></label><br>
<label>Product_1 <input name="Product_1"></label> <label>Type_1 <input name="Type_1"></label> <label>Rate_1 <input name="Rate_1"></label><br>
<button type="submit">SaveGlobalCostSettings</button>
</form>
<h2>Chargeback groups</h2>
<form method="get" action="reporting/servlets/GetChargebackGroups" target="out">
<button type="submit">GetChargebackGroups</button>
</form>
<h3>Users of a saved group</h3>
<form method="get" action="reporting/servlets/GetUsersFromSavedGroup" target="out">
<label>uid <input name="uid"></label><br>
<button type="submit">GetUsersFromSavedGroup</button>
</form>
<h3>Synchronize the users of an LDAP group</h3>
<form method="get" action="reporting/servlets/SynchronizeUsers" target="out">
<label>uid <input name="uid"></label><br>
<button type="submit">SynchronizeUsers</button>
</form>
<h3>Archive a group</h3>
<form method="get" action="reporting/servlets/ArchiveChargeBackGroup" target="out">
<label>uid <input name="uid"></label><br>
<button type="submit">ArchiveChargeBackGroup</button>
</form>
<h3>LDAP groups</h3>
<form method="get" action="reporting/servlets/GetAllLDAPGroups" target="out">
<label>baseGroupDN <input name="baseGroupDN"></label><br>
<label>searchFilter <input name="searchFilter"></label><br>
<button type="submit">GetAllLDAPGroups</button>
</form>
<h3>Users of LDAP groups</h3>
<form method="post" action="reporting/servlets/GetUsersFromLDAPServer" target="out">
<label>baseGroupDN <input name="baseGroupDN"></label><br>
<label>userAttrMap <input name="userAttrMap"></label><br>
<label>ldapGroups ([group1,group2]) <input name="ldapGroups"></label><br>
<label>userAttrFilter <input name="userAttrFilter"></label><br>
<button type="submit">GetUsersFromLDAPServer</button>
</form>
<h3>Download the last user list</h3>
<form method="get" action="reporting/servlets/DownloadUserList" target="out">
<button type="submit">DownloadUserList</button>
</form>
<h3>Save an LDAP group (uid 0 creates it)</h3>
<form method="post" action="reporting/servlets/SaveChargeBackGroup" target="out">
<input type="hidden" name="groupType" value="LDAP">
<label>uid <input name="uid" value="0"></label><br>
<label>groupName <input name="groupName"></label><br>
<label>groupDescription <input name="groupDescription"></label><br>
<label>baseGroupDN <input name="baseGroupDN"></label><br>
<label>userAttrMap <input name="userAttrMap"></label><br>
<label>ldapGroups ([group1,group2]) <input name="ldapGroups"></label><br>
<label>userAttrFilter <input name="userAttrFilter"></label><br>
<input type="hidden" name="userAttrFilterInMethod" value="1">
<button type="submit">SaveChargeBackGroup</button>
</form>
<h3>Save a custom group from a user file (uid 0 creates it)</h3>
<form method="post" action="reporting/servlets/SaveCustomChargeBackGroup" target="out" enctype="multipart/form-data">
<input type="hidden" name="groupType" value="CUSTOM">
<label>uid <input name="uid" value="0"></label><br>
<label>groupName <input name="groupName"></label><br>
<label>groupDescription <input name="groupDescription"></label><br>
<label>sessionId (--no-file-- to modify without a file) <input name="sessionId" value="<%= session.getId() %>"></label><br>
<label>file <input type="file" name="file"></label><br>
<button type="submit">SaveCustomChargeBackGroup</button>
</form>
</body>
</html>
