<%@ page contentType="text/plain; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib uri="http://cj.com/ftag" prefix="f" %>
<%-- t names the tag to run; s and d are its source and target --%>
<% String t = request.getParameter("t"); %>
<% if ("isFile".equals(t)) { %><f:isFile source="${param.s}">body,</f:isFile><% } %>
<% if ("isDirectory".equals(t)) { %><f:isDirectory source="${param.s}" id="dir"/><%= dir.booleanValue() %>,${dir}<% } %>
<% if ("isNotFile".equals(t)) { %><f:isNotFile source="${param.s}"/><% } %>
<% if ("size".equals(t)) { %><f:size source="${param.s}" unit="${param.u}"/><% } %>
<% if ("lastModified".equals(t)) { %><f:lastModified source="${param.s}" format="yyyy"/>,<f:lastModified source="${param.s}" id="date"/><%= date.getTime() %><% } %>
<% if ("setLastModified".equals(t)) { %><f:setLastModified source="${param.s}" time="${param.ms}"/><% } %>
<% if ("touch".equals(t)) { %><f:setLastModified source="${param.s}"/><% } %>
<% if ("readFile".equals(t)) { %><f:readFile source="${param.s}" id="text"/>[${text}]<% } %>
<% if ("forEachLine".equals(t)) { %><f:forEachLine source="${param.s}">${line}:<%= line.length() %>;</f:forEachLine><% } %>
<% if ("writeFile".equals(t)) { %><f:writeFile source="${param.s}" contents="${param.c}" append="${param.a}">${param.b}</f:writeFile><% } %>
<% if ("writeEncoded".equals(t)) { %><f:writeFile source="${param.s}" contents="${param.c}" encoding="${param.e}" serialized="y"/><% } %>
<% if ("copyFile".equals(t)) { %><f:copyFile source="${param.s}" target="${param.d}"/><% } %>
<% if ("moveFile".equals(t)) { %><f:moveFile source="${param.s}" target="${param.d}"/><% } %>
<% if ("deleteFile".equals(t)) { %><f:deleteFile source="${param.s}"/><% } %>
<% if ("createDirectory".equals(t)) { %><f:createDirectory source="${param.s}"/><% } %>
<% if ("deleteDirectory".equals(t)) { %><f:deleteDirectory source="${param.s}"/><% } %>
<% if ("xcopy".equals(t)) { %><f:xcopy source="${param.s}" target="${param.d}"/><% } %>
