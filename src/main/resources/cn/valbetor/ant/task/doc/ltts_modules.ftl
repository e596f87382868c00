#title: 应用模块

模块
	|| 模块 || 子模块 ||
<#list modulesMap?keys as id>
	|| ${id} || <#list modulesMap[id].subModules as s>${s.longname} </#list>||
</#list>
