<html>
<body style="margin:0;background:#1565C0">
<a href="x;view;http://webservice.pelrovan.com/;301" style="color:#FFFFFF">نمونه تبلیغ</a>
</body>
</html>
