<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/><title>${title!}</title></head>
<body><h1>${title!}</h1></body>
</html>
