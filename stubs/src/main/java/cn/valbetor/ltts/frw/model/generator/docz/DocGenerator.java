/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.generator.docz;

import cn.valbetor.ant.task.doc.nj.ManFileGenerator;
import cn.valbetor.ltts.frw.model.AbstractModelObject;
import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.ModuleConf;
import cn.valbetor.ltts.frw.model.component.ComponentSchema;
import cn.valbetor.ltts.frw.model.component.ComponentService;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceElement;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceFields;
import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.Enumeration;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;
import cn.valbetor.ltts.frw.model.tran.FlowTransactionConf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Writes the zdoc (nutzdoc's text format) of an application's models: a .man page per model, the
 * module preface, the index.xml that orders the pages, and a list page per kind of model.
 */
public class DocGenerator {

	public enum TYPE {
		tran, db, dict
	}

	/** A kind of model document: its sub-module id, model class, page template and title. */
	public static class Config {
		public String id;
		public Class<?> type;
		public String ftlName;
		public Object help;
		public String longname;

		Config(String id, Class<?> type, String ftlName, String longname) {
			this.id = id;
			this.type = type;
			this.ftlName = ftlName;
			this.longname = longname;
			this.help = new DocGenerator();
		}
	}

	public static List<Config> configs = new ArrayList<Config>(Arrays.asList(new Config("trans", FlowTransactionConf.class, "trans.ftl", "交易"),
			new Config("schema", Schema.class, "schema.ftl", "元数据"), new Config("componentSchema", ComponentSchema.class,
					"componentSchema.ftl", "服务组件")));
	public static List<Config> dbConfigs = new ArrayList<Config>(Arrays.asList(new Config("tables", Schema.class, "table.ftl", "表")));
	public static List<Config> dicts = new ArrayList<Config>(Arrays.asList(new Config("dict", Schema.class, "dict.ftl", "数据字典")));

	private static void write(File file, StringBuilder content) throws Exception {
		FileUtils.writeStringToFile(file, content.toString(), "UTF-8");
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/** One table row: || a || b ||. */
	private static StringBuilder row(StringBuilder sb, Object... cells) {
		sb.append("\t||");
		for (Object c : cells)
			sb.append(' ').append(c == null || c.toString().length() == 0 ? "-" : c).append(" ||");
		return sb.append('\n');
	}

	/** The page of one model: a transaction's interface, a schema's types and tables, a component's services. */
	public static void generate(ModelFileAware model, File file, TYPE type) throws Exception {
		StringBuilder sb = new StringBuilder("#title: " + model.getId() + " " + text(((AbstractModelObject) model).getLongname()) + "\n\n");
		if (model instanceof FlowTransactionConf && ((FlowTransactionConf) model).getDataInterface() != null) {
			FlowTransactionConf t = (FlowTransactionConf) model;
			fields(sb, "输入", t.getDataInterface().getInput());
			fields(sb, "输出", t.getDataInterface().getOutput());
		} else if (model instanceof Schema) {
			Schema s = (Schema) model;
			if (type != TYPE.dict)
				for (Table t : s.getTables()) {
					sb.append("表 ").append(t.getName()).append(' ').append(text(t.getLongname())).append('\n');
					row(sb, "字段", "中文名", "类型", "长度", "可空", "主键");
					for (Field f : t.getFields())
						row(sb, f.getId(), f.getLongname(), f.getType(), f.getFieldLength(), f.getNullable(), f.getPrimarykey());
				}
			if (type != TYPE.db)
				for (RestrictionType r : s.getRestrictionTypes()) {
					sb.append("字典 ").append(r.getId()).append(' ').append(text(r.getLongname())).append('\n');
					row(sb, "值", "中文名");
					for (Enumeration e : r.getEnumerations())
						row(sb, e.getValue(), e.getLongname());
				}
		} else if (model instanceof ComponentSchema) {
			sb.append("服务\n");
			row(sb, "服务", "中文名");
			for (ComponentService c : ((ComponentSchema) model).getServices())
				row(sb, c.getId(), c.getLongname());
		}
		write(file, sb);
	}

	private static void fields(StringBuilder sb, String title, DataInterfaceFields group) {
		sb.append(title).append('\n');
		row(sb, "字段", "中文名", "类型");
		if (group != null)
			for (DataInterfaceElement e : group.getElements())
				row(sb, e.getId(), e.getLongname(), e.getType());
	}

	/** The module's preface: its id, provider and version, and how many models of each kind it has. */
	public static void generateModule(ModuleConf conf, Map<String, List<DocAssist>> docs, File file, TYPE type) throws Exception {
		StringBuilder sb = new StringBuilder("#title: " + conf.getId() + "\n\n概述\n");
		row(sb, "模块", conf.getId());
		row(sb, "提供者", conf.getProvider());
		row(sb, "版本", conf.getVersion());
		for (Map.Entry<String, List<DocAssist>> e : docs.entrySet())
			row(sb, getConfigLongName(e.getKey()), e.getValue().size());
		write(file, sb);
	}

	/** index.xml: the preface, then a folder per kind of model holding its list page and model pages. */
	public static void generateIndexFile(Map<String, List<DocAssist>> docs, File file, TYPE type) throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<doc title=\"" + file.getParentFile().getName()
				+ "\">\n\t<doc path=\"ltts_preface.man\"/>\n");
		for (Map.Entry<String, List<DocAssist>> e : docs.entrySet()) {
			sb.append("\t<doc path=\"").append(e.getKey()).append("\" title=\"").append(getConfigLongName(e.getKey())).append("\">\n");
			sb.append("\t\t<doc path=\"").append(e.getKey()).append("_list.man\"/>\n");
			for (DocAssist d : e.getValue())
				sb.append("\t\t<doc path=\"").append(d.getManFileName()).append("\"/>\n");
			sb.append("\t</doc>\n");
		}
		write(file, sb.append("</doc>\n"));
	}

	/** The list page of one kind of model: id and long name of each. */
	public static void generateList(List<DocAssist> docs, String longName, File file) throws Exception {
		StringBuilder sb = new StringBuilder("#title: " + longName + "\n\n" + longName + "\n");
		row(sb, "编号", "名称");
		for (DocAssist d : docs)
			row(sb, d.getModel().getId(), ((AbstractModelObject) d.getModel()).getLongname());
		write(file, sb);
	}

	public static String getConfigLongName(String configId) {
		for (List<Config> list : Arrays.asList(configs, dbConfigs, dicts))
			for (Config c : list)
				if (c.id.equals(configId))
					return c.longname;
		return configId;
	}

	/** The page frame nutzdoc's html output uses, titled title. */
	public static void copyHtmlFont(String title, String zDocDir) throws Exception {
		ManFileGenerator.copyHtmlFont(title, zDocDir);
	}
}
