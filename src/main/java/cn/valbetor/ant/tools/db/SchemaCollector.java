/*
 * Finds schema XML files under a directory tree and parses them into model objects. collectSchemas
 * walks the tree recursively, keeping files that pass isValidFile and whose root element, read by
 * getRootName with dom4j, is named schema. collectModels then parses each collected file through
 * ModelFactoryUtil and adds the results to the given list.
 */
package cn.valbetor.ant.tools.db;

import cn.valbetor.ltts.frw.model.ModelFileAware;
import cn.valbetor.ltts.frw.model.ModelObject;
import cn.valbetor.ltts.frw.model.util.FileModelFile;
import cn.valbetor.ltts.frw.model.util.ModelFactoryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class SchemaCollector {
	private static final String FILE_TYPE = "schema";

	/**
	 * Any name ending in "xml" passes except server.xml, dev.xml, web.xml and pom.xml; the suffix
	 * check has no dot, so "fooxml" also passes.
	 */
	public static boolean isValidFile(String name) {
		if (name.endsWith("xml") && !name.endsWith("server.xml") && !name.endsWith("dev.xml")
				&& !name.endsWith("web.xml") && !name.endsWith("pom.xml")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 收集所有的Schema文件
	 * 
	 * @param dir
	 */
	public static void collectSchemas(File dir, List<File> schemas) {
		// 如果是个文件，判断是否是schema文件并添加到集合中
		if (dir.isFile()) {
			// 得到xml全名从全名中过滤
			String fileName = dir.getName();
			// The name check runs first, so only files with a passing name are opened and parsed.
			if (isValidFile(fileName) && FILE_TYPE.equals(getRootName(dir))) {
				schemas.add(dir);
			}
		} else {
			// 得到此文件夹中的所有文件和子文件夹
			File[] childs = dir.listFiles();
			// A directory that cannot be read lists nothing.
			if (childs == null) {
				return;
			}
			// 遍历儿子
			for (File c : childs) {
				// 递归收集
				collectSchemas(c, schemas);
			}
		}
	}

	/**
	 * Returns null for unreadable or malformed files, which then never equal schema.
	 */
	public static String getRootName(File file) {
		SAXReader reader = new SAXReader();

		Document doc = null;
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			doc = reader.read(stream);
			return doc.getRootElement().getName();
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					System.out.println(e.getLocalizedMessage());
				}
			}
		}
		return null;
	}

	public static void collectModels(List<File> files, List<ModelFileAware> collects) {
		for (File file : files) {
			try {
				ModelObject model = ModelFactoryUtil.parse(new FileModelFile(file));
				// Files that parse to null are reported and skipped; an exception in one file does
				// not stop the rest.
				if (model == null) {
					System.out.println("***无法解析：" + file.getAbsolutePath());
				} else {
					// The cast requires every parsed model to be a ModelFileAware; otherwise the
					// exception is printed and the file is skipped.
					collects.add((ModelFileAware) model);
				}
			} catch (Exception e) {
				System.out.println("***" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
