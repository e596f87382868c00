/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.generator;

import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.dm.Enumeration;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Writes Java for a schema: a bean class per table, an enum per restriction type with enumerations. */
public class ModelJavaGenerator {

	public static class JavaClassModel {
		private final String packageName;
		private final String className;
		private final String javaContent;

		public JavaClassModel(String packageName, String className, String javaContent) {
			this.packageName = packageName;
			this.className = className;
			this.javaContent = javaContent;
		}

		public String getPackage() {
			return packageName;
		}

		public String getClassName() {
			return className;
		}

		public String getJavaContent() {
			return javaContent;
		}
	}

	private static final Map<String, String> JAVA_TYPES = new HashMap<String, String>();
	static {
		for (String id : new String[] { "string", "fixString", "dateString", "date", "dateTime", "time" })
			JAVA_TYPES.put(id, "String");
		JAVA_TYPES.put("int", "Integer");
		JAVA_TYPES.put("long", "Long");
		JAVA_TYPES.put("decimal", "java.math.BigDecimal");
		JAVA_TYPES.put("amount", "java.math.BigDecimal");
		JAVA_TYPES.put("boolean", "Boolean");
		JAVA_TYPES.put("timestamp", "java.sql.Timestamp");
	}

	public static List<JavaClassModel> generate(ModelFileAware model) {
		List<JavaClassModel> ret = new ArrayList<JavaClassModel>();
		if (!(model instanceof Schema))
			return ret;
		Schema schema = (Schema) model;
		String pkg = schema.getPackageName() == null ? "" : schema.getPackageName();
		for (RestrictionType r : schema.getRestrictionTypes())
			if (!r.getEnumerations().isEmpty())
				ret.add(new JavaClassModel(pkg, className(r.getId()), enumContent(pkg, r)));
		for (Table t : schema.getTables()) {
			StringBuilder fields = new StringBuilder();
			StringBuilder methods = new StringBuilder();
			for (Field f : t.getFields())
				property(fields, methods, javaType(f.getTypeObj()), f.getId(), f.getLongname());
			ret.add(new JavaClassModel(pkg, className(t.getId()), classContent(pkg, className(t.getId()), t.getLongname(), fields + methods.toString())));
		}
		return ret;
	}

	public static String className(String id) {
		return Character.toUpperCase(id.charAt(0)) + id.substring(1);
	}

	/** The Java type of a field of type: an enum's full class name, or that of its root simple type. */
	public static String javaType(ElementType type) {
		if (type instanceof RestrictionType) {
			RestrictionType r = (RestrictionType) type;
			if (!r.getEnumerations().isEmpty()) {
				String pkg = ((Schema) r.getOwner()).getPackageName();
				return (pkg == null || pkg.length() == 0 ? "" : pkg + ".") + className(r.getId());
			}
			type = r.getRootBaseType();
		}
		String ret = type == null ? null : JAVA_TYPES.get(type.getId());
		if (ret == null)
			throw new IllegalArgumentException("no Java type for " + (type == null ? "an unresolved type" : type.getId()));
		return ret;
	}

	/** Adds a private field with its getter and setter. */
	public static void property(StringBuilder fields, StringBuilder methods, String type, String name, String comment) {
		fields.append("\t/** ").append(comment == null ? name : comment).append(" */\n");
		fields.append("\tprivate ").append(type).append(' ').append(name).append(";\n\n");
		methods.append("\tpublic ").append(type).append(" get").append(className(name)).append("() {\n\t\treturn ").append(name)
				.append(";\n\t}\n\n");
		methods.append("\tpublic void set").append(className(name)).append('(').append(type).append(' ').append(name)
				.append(") {\n\t\tthis.").append(name).append(" = ").append(name).append(";\n\t}\n\n");
	}

	public static String classContent(String pkg, String name, String comment, String body) {
		return (pkg.length() == 0 ? "" : "package " + pkg + ";\n\n") + "/** " + (comment == null ? name : comment) + " */\npublic class "
				+ name + " {\n\n" + body + "}\n";
	}

	private static String enumContent(String pkg, RestrictionType r) {
		StringBuilder sb = new StringBuilder(pkg.length() == 0 ? "" : "package " + pkg + ";\n\n");
		sb.append("/** ").append(r.getLongname() == null ? r.getId() : r.getLongname()).append(" */\n");
		sb.append("public enum ").append(className(r.getId())).append(" {\n");
		List<Enumeration> enums = r.getEnumerations();
		for (int i = 0; i < enums.size(); i++) {
			Enumeration e = enums.get(i);
			sb.append('\t').append(e.getId()).append("(\"").append(e.getValue()).append("\", \"")
					.append(e.getLongname() == null ? "" : e.getLongname()).append("\")").append(i < enums.size() - 1 ? ",\n" : ";\n\n");
		}
		sb.append("\tprivate final String value;\n\tprivate final String longname;\n\n");
		sb.append('\t').append(className(r.getId())).append("(String value, String longname) {\n");
		sb.append("\t\tthis.value = value;\n\t\tthis.longname = longname;\n\t}\n\n");
		sb.append("\tpublic String getValue() {\n\t\treturn value;\n\t}\n\n");
		sb.append("\tpublic String getLongname() {\n\t\treturn longname;\n\t}\n}\n");
		return sb.toString();
	}
}
