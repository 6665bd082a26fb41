<%@ include file="/WEB-INF/views/DataMigration.jsp" %>
