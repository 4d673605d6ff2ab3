<%@ page contentType="text/html" %>
<%@ taglib prefix="sl" uri="/WEB-INF/securelink.tld" %>
<%!
    // a number parameter that is not given is -1, which the tag reads as unset
    static long number(String value){
        return (value==null || value.length()==0) ? -1 : Long.parseLong(value);
    }
%>
<sl:addLink cond="<%= request.getParameter(\"add\")!=null %>"
    source="<%= request.getParameter(\"source\") %>"
    target="<%= request.getParameter(\"target\") %>"
    maxCount="<%= number(request.getParameter(\"maxCount\")) %>"
    seconds="<%= number(request.getParameter(\"seconds\")) %>"
    expired="<%= new java.util.Date(number(request.getParameter(\"expired\"))) %>"/>
<sl:removeLink cond="<%= request.getParameter(\"remove\")!=null %>"
    source="<%= request.getParameter(\"source\") %>"/>
<html>
<head><title>Secure links example</title></head>
<body>
<table border="1">
<tr><th>Source</th><th>Target</th><th>Created</th><th>Expired</th><th>Hits</th><th>Max hits</th></tr>
<sl:forEachLink>
<tr><td><%= sourceURI %></td><td><%= targetURI %></td><td><%= created %></td><td><%= expired %></td><td><%= hits %></td><td><%= maxHits %></td></tr>
</sl:forEachLink>
</table>
</body>
</html>
