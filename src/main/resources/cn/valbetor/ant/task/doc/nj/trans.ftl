<#macro fields title group={}>
${title}
	|| 字段 || 中文名 || 类型 ||
<#list group.elements![] as e>
	|| ${e.id} || ${e.longname!"-"} || ${e.type!"-"} ||
</#list>
</#macro>
#title: ${vo.id} ${vo.longname!}

<#if vo.dataInterface??>
<@fields title="输入" group=vo.dataInterface.input!{}/>
<@fields title="输出" group=vo.dataInterface.output!{}/>
<@fields title="属性" group=vo.dataInterface.property!{}/>
</#if>
