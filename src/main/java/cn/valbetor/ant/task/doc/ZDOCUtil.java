/*
 * Converts a directory of zdoc sources into one output per requested format by calling the nutz
 * Doc entry point once for each type, naming each output destFileDir plus a dot plus the type.
 */
package cn.valbetor.ant.task.doc;

import org.nutz.doc.Doc;

public class ZDOCUtil {
	
	public static void generateDestDoc(String zDocDir, String destFileDir, String[] docTypes) throws Exception{
		for(String type : docTypes){
			// For example, type html with zDocDir man and destFileDir out runs Doc.main with html,
			// man and out.html.
			Doc.main(new String[]{type, zDocDir, destFileDir + "." + type});
		}
	}
	
	public static void generateDestDoc(String zDocDir, String destFileDir, DocType... docTypes) throws Exception{
		for(DocType type : docTypes){
			Doc.main(new String[]{type.toString(), zDocDir, destFileDir + "." + type});
		}
	}
	
}
