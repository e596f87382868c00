<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/><title>应用文档</title></head>
<body><h1>应用文档</h1></body>
</html>
