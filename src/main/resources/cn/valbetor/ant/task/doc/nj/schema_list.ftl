#title: ${parent.id} ${parent.longname!}

${flag}
	|| 编号 || 名称 ||
<#list modelsOfSchema[parent.id] as m>
	|| <#if help.isSpecialType(m, "table")>${m.name}<#else>${m.id}</#if> || ${m.longname!"-"} ||
</#list>
