/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.generator;

import cn.valbetor.ant.tools.db.TableStructGenerator;
import cn.valbetor.ltts.frw.model.db.DbIndex;
import cn.valbetor.ltts.frw.model.db.DbType;
import cn.valbetor.ltts.frw.model.db.Field;
import cn.valbetor.ltts.frw.model.db.Table;
import cn.valbetor.ltts.frw.model.dm.ElementType;
import cn.valbetor.ltts.frw.model.dm.RestrictionType;
import cn.valbetor.ltts.frw.model.dm.SubEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes table scripts: create table with columns typed as TableStructGenerator.TYPE_MAPPING maps
 * them, a primary key constraint PK_&lt;table&gt;, the indexes and, when asked, comments. The
 * scripts are written for the DbType kinds (Oracle).
 */
public class DdlGenerator {

	/** The simple type id at the root of type's restriction chain, null when it does not resolve. */
	public static String getDbType(ElementType type) {
		if (type instanceof RestrictionType)
			return getDbType(((RestrictionType) type).getBaseTypeObj());
		if (type instanceof SubEnum)
			return getDbType(((SubEnum) type).getBaseTypeObj());
		return type == null ? null : type.getId();
	}

	public static String generateIndex(List<Table> tables, DbType dbType) {
		StringBuilder sb = new StringBuilder();
		for (Table t : tables)
			appendIndexes(sb, t);
		return sb.toString();
	}

	/**
	 * haselist puts a comment listing the columns before each table, hasedesc adds table and column
	 * comments; drop and haseCommList are not used.
	 */
	public static String generateDDL(List<Table> tables, DbType dbType, boolean hasedesc, boolean haselist, boolean drop,
			boolean haseCommList) {
		StringBuilder sb = new StringBuilder();
		for (Table t : tables) {
			String name = t.getName().toUpperCase();
			if (haselist) {
				sb.append("-- ").append(name).append(' ').append(text(t.getLongname())).append('\n');
				for (Field f : t.getFields())
					sb.append("--   ").append(f.getId().toUpperCase()).append(' ').append(text(f.getLongname())).append('\n');
			}
			List<String> columns = new ArrayList<String>();
			List<String> keys = new ArrayList<String>();
			for (Field f : t.getFields()) {
				columns.add("\t" + f.getId().toUpperCase() + " " + columnType(f) + (Boolean.FALSE.equals(f.getNullable()) ? " not null" : ""));
				if (Boolean.TRUE.equals(f.getPrimarykey()))
					keys.add(f.getId().toUpperCase());
			}
			if (!keys.isEmpty())
				columns.add("\tconstraint PK_" + name + " primary key (" + String.join(", ", keys) + ")");
			sb.append("create table ").append(name).append(" (\n").append(String.join(",\n", columns)).append("\n");
			sb.append(");\n");
			appendIndexes(sb, t);
			if (hasedesc) {
				sb.append("comment on table ").append(name).append(" is '").append(quote(t.getLongname())).append("';\n");
				for (Field f : t.getFields())
					sb.append("comment on column ").append(name).append('.').append(f.getId().toUpperCase()).append(" is '")
							.append(quote(f.getLongname())).append("';\n");
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void appendIndexes(StringBuilder sb, Table t) {
		for (DbIndex index : t.getIndex())
			sb.append("create ").append(index.getType() == DbIndex.IndexType.unique ? "unique " : "").append("index ")
					.append(index.getId().toUpperCase()).append(" on ").append(t.getName().toUpperCase()).append(" (")
					.append(index.getFields().replace(" ", "").toUpperCase().replace(",", ", ")).append(");\n");
	}

	/** The column type with its length: the field's (its own, else its type's), else the default for its type. */
	private static String columnType(Field f) {
		String key = getDbType(f.getTypeObj());
		String type = TableStructGenerator.TYPE_MAPPING.get(key);
		if (type == null)
			throw new IllegalArgumentException(f.getFullId() + ": no column type for " + f.getType());
		Integer length = f.getFieldLength();
		Integer fraction = f.getFieldFraction();
		if (length != null && length.intValue() != 0)
			return type + "(" + length + (fraction != null && fraction.intValue() != 0 ? "," + fraction : "") + ")";
		String defaultLength = TableStructGenerator.LENGTH_MAPPING.get(key);
		return defaultLength == null ? type : type + defaultLength;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static String quote(String s) {
		return text(s).replace("'", "''");
	}
}
