/*
 * Helpers that parse XML into dom4j documents through one shared SAXReader configured not to load
 * external entities or DTDs. They also walk a directory tree to collect project directories whose
 * pom.xml mentions ltts-module. Read and parse failures are printed and turned into null or false
 * rather than thrown.
 */
package cn.valbetor.ant.task.doc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class DomUtil {

	/**
	 * Shared by every call: an encoding set by one call stays in effect for later calls that pass
	 * a null charset.
	 */
	private static SAXReader reader = new SAXReader();

	static {
		// 禁止解析外部实体
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	public static Document getDocFromStream(InputStream input, String charset) {
		if (charset != null)
			reader.setEncoding(charset);

		Document doc = null;
		try {
			doc = reader.read(input);
		} catch (DocumentException e) {			
			e.printStackTrace();
		}finally{
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return doc;
	}
	
	public static Document getDocFromFile(File file,String charset){
		try {
			return getDocFromStream(new FileInputStream(file), charset);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;	
	}
	
	/**
	 * Ltts工程是含有pom.xml文件，并且含有ltts-module节点．或子目录含有Ltts工程
	 */
	public static void getLttsModule(File f, List<File> lttsModules) {
		// Depth-first: a matching directory is added before its descendants, and the search still
		// descends into it, so nested modules are collected too; mng and hfbk-son subtrees are
		// skipped.
		if (f.isDirectory()) {
			if (!f.getName().equals("mng") && !f.getName().equals("hfbk-son")) {
				File pom = new File(f, "pom.xml");
				if (pom.exists() && DomUtil.isLttsModule(pom)) {
					lttsModules.add(f);
				}

				File childs[] = f.listFiles();
				if (childs == null)
					return;
				for (File c : childs) {
					getLttsModule(c, lttsModules);
				}
			}
		}
	}
	
	/**
	 * 判断是否为LTTS交易工程　
	 * 
	 * @param pom
	 *            工程的POM文件
	 */
	public static boolean isLttsModule(File pom) {
		try {
			String content;
			try (InputStream in = new FileInputStream(pom)) {
				content = IOUtils.toString(in);
			}
			// A plain substring test on the raw text, read in the platform default charset, so any
			// occurrence counts, even one inside an XML comment.
			if (content.indexOf("ltts-module") == -1) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
