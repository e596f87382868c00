<?xml version="1.0" encoding="UTF-8"?>
<doc title="应用文档">
	<doc path="ltts_modules.man"/>
<#list modulesMap?keys as id>
<#assign m = modulesMap[id]>
	<doc path="${id}" title="${id}">
		<doc path="${m.lttsPrefaceManPath}"/>
<#list m.subModules as s>
		<doc path="${s.fileName}" title="${s.longname}">
			<doc path="${s.listManPath}"/>
<#list s.manFiles as man>
			<doc path="${man.fileName}"/>
</#list>
		</doc>
</#list>
	</doc>
</#list>
</doc>
