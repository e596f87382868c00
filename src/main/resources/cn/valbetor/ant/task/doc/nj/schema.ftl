#title: ${vo.id} ${vo.longname!}

字典
	|| 编号 || 名称 || 基础类型 ||
<#list vo.restrictionTypes as r>
	|| ${r.id} || ${r.longname!"-"} || ${r.base!"-"} ||
</#list>

表
	|| 表名 || 名称 ||
<#list vo.tables as t>
	|| ${t.name!"-"} || ${t.longname!"-"} ||
</#list>
