#title: ${config.longname} ${category.longname}

${category.longname}
	|| 编号 || 名称 || 文件 ||
<#list catModels as m>
	|| ${m.id} || ${m.longname!"-"} || ${help.getModelFileName(m)} ||
</#list>
