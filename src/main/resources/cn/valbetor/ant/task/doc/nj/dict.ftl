#title: ${model.id} ${model.longname!}

${model.id} ${model.longname!}
	所属: ${parent.id}，基础类型: ${model.base!"-"}
	|| 值 || 编号 || 中文名 ||
<#list model.enumerations as e>
	|| ${e.value} || ${e.id} || ${e.longname!"-"} ||
</#list>
