#title: ${vo.id} ${vo.longname!}

服务
	|| 编号 || 名称 ||
<#list vo.services as s>
	|| ${s.id} || ${s.longname!"-"} ||
</#list>
