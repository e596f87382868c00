<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/><title>${title!}</title></head>
<body><iframe src="preface.html" width="100%" height="100%"></iframe></body>
</html>
