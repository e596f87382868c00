<?xml version="1.0" encoding="UTF-8"?>
<#if indexMap??>
<doc title="交易">
	<doc path="preface.man"/>
<#list indexMap?keys as id>
	<doc path="${id}" title="${configMap[id].longname}">
		<doc path="${id}.man"/>
<#list indexMap[id]?keys as cat>
		<doc path="${cat}" title="${categoryMap[cat].longname}">
			<doc path="${cat}.man"/>
<#list indexMap[id][cat] as m>
			<doc path="${help.getManFileName(m)}"/>
</#list>
		</doc>
</#list>
	</doc>
</#list>
</doc>
<#else>
<doc title="${title}">
	<doc path="preface.man"/>
<#list schemaMap?keys as id>
	<doc path="${id}" title="${schemaMap[id].longname!id}">
		<doc path="${id}.man"/>
<#list modelsOfSchema[id] as m>
		<doc path="${m.id}.man"/>
</#list>
	</doc>
</#list>
</doc>
</#if>
