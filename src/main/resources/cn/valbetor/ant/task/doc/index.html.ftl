<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/><title>应用文档</title></head>
<body><iframe src="ltts_modules.html" width="100%" height="100%"></iframe></body>
</html>
