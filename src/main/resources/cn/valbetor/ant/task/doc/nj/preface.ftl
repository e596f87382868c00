#title: 前言

<#if summaryMap??>
概述
	|| 类别 || 数量 ||
<#list summaryMap?keys as id>
	|| ${configMap[id].longname} || ${summaryMap[id]} ||
</#list>
<#else>
${flag}概述
	|| 编号 || 名称 || 数量 ||
<#list schemaMap?keys as id>
	|| ${id} || ${schemaMap[id].longname!"-"} || ${modelsOfSchema[id]?size} ||
</#list>
</#if>
