<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://cj.com/ftag" prefix="f" %>
<%-- Relative paths resolve against this web application's root, the example folder. --%>
<!DOCTYPE html>
<html>
<head><title>File tags</title></head>
<body>
<h1>notes.txt</h1>
<p>isFile: <f:isFile source="notes.txt"/>, isDirectory: <f:isDirectory source="notes.txt"/></p>
<p>size: <f:size source="notes.txt"/> bytes, <f:size source="notes.txt" unit="K"/> KB</p>
<p>lastModified: <f:lastModified source="notes.txt" format="yyyy-MM-dd HH:mm:ss"/></p>
<h2>forEachLine</h2>
<ol><f:forEachLine source="notes.txt"><li>${line}</li></f:forEachLine></ol>
<h2>readFile</h2>
<f:readFile source="notes.txt" id="text"/>
<pre>${text}</pre>
</body>
</html>
