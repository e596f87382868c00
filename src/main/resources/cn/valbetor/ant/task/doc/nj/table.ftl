#title: ${model.name} ${model.longname!}

${model.name} ${model.longname!}
	所属: ${parent.id}
	|| 字段 || 中文名 || 类型 || 长度 || 可空 || 主键 ||
<#list model.fields as f>
	|| ${f.id} || ${f.longname!"-"} || ${f.type!"-"} || ${(f.fieldLength?c)!"-"} || ${f.nullable?c} || ${f.primarykey?c} ||
</#list>
