#title: ${config.longname}

${config.longname}
	共 ${size} 个
	|| 分类 || 数量 ||
<#list mapBusi?keys as cat>
	|| ${categoryMap[cat].longname} || ${mapBusi[cat]?size} ||
</#list>
