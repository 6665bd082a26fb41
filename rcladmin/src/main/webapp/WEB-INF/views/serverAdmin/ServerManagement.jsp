<%@ page contentType="text/html; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/views/Header.jspf" %>
<h1>Server administration</h1>
<p>Type is the server type; a redundant server has three nodes, ServerHost1..3 and AgentPort1..3.</p>
<h2>Saved servers</h2>
<form method="get" action="serverAdmin/servlets/GetSavedServerDetails" target="out">
<button type="submit">GetSavedServerDetails</button>
</form>
<h2>Validate a server</h2>
<form method="get" action="serverAdmin/servlets/ValidateLicenseServer" target="out" data-skip-empty>
<label>Name <input name="Name"></label><br>
<label>Type <input name="Type"></label><br>
<label>Host <input name="Host"></label><br>
<label>Port <input name="Port"></label><br>
<label>TestForEdit <input type="checkbox" name="TestForEdit" value="true"></label><br>
<button type="submit">ValidateLicenseServer</button>
</form>
<h2>Add, edit or remove a server</h2>
<form method="get" action="serverAdmin/servlets/LicenseServersManagement" target="out" data-skip-empty>
<label>Operation <select name="Operation"><option>ServerAdd</option><option>ServerEdit</option><option>ServerRemove</option></select></label><br>
<label>Name <input name="Name"></label><br>
<label>Type <input name="Type"></label><br>
<label>Host <input name="Host"></label> <label>Port <input name="Port"></label><br>
<label>ServerHost0 <input name="ServerHost0"></label> <label>AgentPort0 <input name="AgentPort0"></label> (ServerRemove)<br>
<label>ServerHost1 <input name="ServerHost1"></label> <label>AgentPort1 <input name="AgentPort1"></label><br>
<label>ServerHost2 <input name="ServerHost2"></label> <label>AgentPort2 <input name="AgentPort2"></label><br>
<label>ServerHost3 <input name="ServerHost3"></label> <label>AgentPort3 <input name="AgentPort3"></label><br>
<label>AgentPassword (ServerAdd; stored for all agents) <input type="password" name="AgentPassword"></label><br>
<button type="submit">LicenseServersManagement</button>
</form>
<h2>Add a server</h2>
<form method="get" action="serverAdmin/servlets/AddServer" target="out">
<label>Name <input name="Name"></label><br>
<label>Type <input name="Type"></label><br>
<label>Host <input name="Host"></label><br>
<label>Port <input name="Port"></label><br>
<label>AgentPassword (stored for all agents) <input type="password" name="AgentPassword"></label><br>
<button type="submit">AddServer</button>
</form>
<h2>Server status</h2>
<form method="get" action="serverAdmin/servlets/GetServerStatus" target="out">
<label>Name <input name="Name"></label><br>
<label>Type <input name="Type"></label><br>
<label>Host <input name="Host"></label><br>
<label>Port <input name="Port"></label><br>
<button type="submit">GetServerStatus</button>
</form>
<h2>Remove a server</h2>
<form method="get" action="serverAdmin/servlets/RemoveServer" target="out">
<label>Host <input name="Host"></label><br>
<label>Port <input name="Port"></label><br>
<button type="submit">RemoveServer</button>
</form>
<h2>Server operation</h2>
<form method="post" action="serverAdmin/servlets/LicenseServerOperation" target="out" enctype="multipart/form-data" data-skip-empty>
<label>Operation <select name="Operation"><option>ServerStart</option><option>ServerStop</option><option>ServerReread</option>
<option>startReporting</option><option>stopReporting</option><option>pauseReporting</option><option>resumeReporting</option><option>LicenseImport</option></select></label><br>
<label>Name <input name="Name"></label><br>
<label>Type <input name="Type"></label><br>
<label>Host <input name="Host"></label><br>
<label>Port <input name="Port"></label><br>
<label>file (LicenseImport) <input type="file" name="file"></label><br>
<label>restart (LicenseImport) <select name="restart"><option>false</option><option>true</option></select></label><br>
<button type="submit">LicenseServerOperation</button>
</form>
<h2>Import a license file</h2>
<form method="post" action="serverAdmin/servlets/ImportLicenseFile" target="out" enctype="multipart/form-data">
<label>Name <input name="Name"></label><br>
<label>Host <input name="Host"></label><br>
<label>Port <input name="Port"></label><br>
<label>file <input type="file" name="file"></label><br>
<label>overwrite <select name="overwrite"><option>false</option><option>true</option></select></label><br>
<label>restart <select name="restart"><option>false</option><option>true</option></select></label><br>
<button type="submit">ImportLicenseFile</button>
</form>
<h2>Last collected log index of the servers</h2>
<form method="get" action="serverAdmin/servlets/getLastCollectedLogIndexForServers" target="out">
<button type="submit">getLastCollectedLogIndexForServers</button>
</form>
</body>
</html>
