/*
 * Holds four path lists (modify, add, delete, exclude) and fills them either from caller lists or
 * by parsing a UTF-8 diff list file. It can write those lists back out in the same sectioned
 * format, or build an incremental jar. The jar packs the added and modified files under root,
 * minus the exclude patterns. Its manifest records the delete, add and modify lists as
 * comma-joined attributes. createDiffJar may replace the exclude list, so a later createDiffTxt
 * call sees that change.
 */
package cn.valbetor.ant.tools.diff;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Manifest;
import org.apache.tools.ant.types.FileSet;

/**
 * 文件差异处理工具类.
 * 
 * diff清单
    #modify
  
    
    #add
    
        
    #delete
    
        
    #exclude

 */
public class DiffUtil {

	/**
	 * Each list keeps insertion order and duplicates; entries are paths relative to root and act
	 * as Ant include or exclude patterns when the jar is built.
	 */
	List<String> modifys = Lists.newArrayList();
	List<String> adds = Lists.newArrayList();
	List<String> deletes = Lists.newArrayList();
	List<String> excludes = Lists.newArrayList();
	
	public static final String line_separator = System.getProperty("line.separator");

	File root; // diff文件中的所有路径都是相对root的

	/**
	 * @param root
	 *            路径根目录
	 * @param modifys
	 *            相对路径
	 * @param adds
	 *            相对路径
	 * @param deletes
	 *            相对路径
	 * @param excludes
	 *            相对路径
	 */
	public DiffUtil(File root, List<String> modifys, List<String> adds,
			List<String> deletes, List<String> excludes) {
		// A null list counts as empty; elements are copied into this object's own lists, so later
		// changes to the caller's lists do not reach it.
		if (modifys!=null) this.modifys.addAll(modifys);
		if (adds!=null) this.adds.addAll(adds);
		if (deletes!=null) this.deletes.addAll(deletes);
		if (excludes!=null) this.excludes.addAll(excludes);
		this.root = root;
	}
	
	/**
	 * The lists are filled only by init; root itself is not checked here.
	 */
	public DiffUtil(File root, File diffFile) throws Exception {
		this.root = root;
		init(diffFile);
		
	}
	
	private void init(File diff_list_file) throws Exception {
		// A missing list file is printed and then raised as an unchecked exception.
		if (!diff_list_file.exists()) {
			System.out.println("差异清单不存在！" + diff_list_file.getAbsolutePath());
			throw new RuntimeException("差异清单不存在！"
					+ diff_list_file.getAbsolutePath());
		}
		List<String> lines = FileUtils.readLines(diff_list_file, "UTF-8");

		String tag = null;
		// A line starting with a section header switches the current section, and other lines go
		// to that section trimmed. Lines before the first header are dropped because tag is still
		// null. For example, "#add", "  a/B.class ", "#delete", "c.txt" gives adds [a/B.class] and
		// deletes [c.txt].
		for (String line : lines) {
			if (line != null && line.startsWith("#add"))
				tag = "add";
			else if (line != null && line.startsWith("#modify"))
				tag = "modify";
			else if (line != null && line.startsWith("#delete"))
				tag = "delete";
			else if (line != null && line.startsWith("#exclude"))
				tag = "exclude";
			// Header lines also reach this check, so they set the tag without being stored; blank
			// lines and any other line starting with # are skipped.
			if (StringUtils.isBlank(line)||(line != null && line.startsWith("#")))
				continue;
			
			line = line.trim();
			
			if ("add".equals(tag))
				adds.add(line);
			else if ("modify".equals(tag))
				modifys.add(line);
			else if ("delete".equals(tag))
				deletes.add(line);
			else if ("exclude".equals(tag))
				excludes.add(line);

		}

	}

	/**
	 * Sections are written in the order modify, add, delete, exclude, each led by its header and
	 * left out when empty. Every section after modify is preceded by two blank lines, which init
	 * skips, so the file reads back into the same lists.
	 */
	public void createDiffTxt(File diffFile) throws IOException {

		StringBuilder diffInfo = new StringBuilder();
		if (modifys.size() > 0) {
			diffInfo.append("#modify" + line_separator);
			for (String s : modifys) {
				diffInfo.append(s + line_separator);
			}
		}
		if (adds.size() > 0) {
			diffInfo.append(line_separator);
			diffInfo.append(line_separator);
			diffInfo.append("#add" + line_separator);
			for (String s : adds) {
				diffInfo.append(s + line_separator);
			}
		}
		if (deletes.size() > 0) {
			diffInfo.append(line_separator);
			diffInfo.append(line_separator);
			diffInfo.append("#delete" + line_separator);
			for (String s : deletes) {
				diffInfo.append(s + line_separator);
			}
		}
		if (excludes.size() > 0) {
			diffInfo.append(line_separator);
			diffInfo.append(line_separator);
			diffInfo.append("#exclude" + line_separator);
			for (String s : excludes) {
				diffInfo.append(s + line_separator);
			}
		}

		FileUtils.writeStringToFile(diffFile, diffInfo.toString(), "UTF-8");
		System.out.println("差异清单：" + diffFile);
	}

	/**
	 * 生成diff包.
	 * 
	 * @param diffJar
	 *            生成增量包的文件
	 * @throws Exception
	 *             异常
	 */
	public void createDiffJar(File diffJar) throws Exception {
		// An existing jar is deleted first, and the printed boolean is the result of that delete.
		if (diffJar.exists())
			System.out.println("删除已有的增量包:" + diffJar.getAbsolutePath() + "  "
					+ diffJar.delete());

		// Ant tasks need a Project before use; the FileSet shares it and is rooted at root, so
		// list entries resolve relative to that folder.
		Project prj = new Project();
		Jar jar = new Jar();
		jar.setProject(prj);
		jar.setDestFile(diffJar);
		jar.setEncoding("UTF-8");
		FileSet fileSet = new FileSet();
		fileSet.setProject(prj);
		fileSet.setDir(root);

		List<String> changes = new ArrayList<String>();
		changes.addAll(adds);
		changes.addAll(modifys);
		// With no adds or modifies the FileSet would have no includes and take every file under
		// root. Excludes is therefore replaced with a match-all pattern, giving a jar with only
		// the manifest; this overwrites the instance field.
		if (changes.size()==0) {
			excludes.clear();
			excludes.add("**/*");
		}
		fileSet.appendIncludes(changes.toArray(new String[0]));
		fileSet.appendExcludes(excludes.toArray(new String[0]));
		jar.addFileset(fileSet);
		
		
		Manifest manifes = new Manifest();
		// Values are comma-joined with a trailing comma, e.g. [a, b] gives "a,b,", and an empty
		// list gives an empty value.
		manifes.addConfiguredAttribute(new Manifest.Attribute("delete-files",toString(deletes)));
		// add-files and modify-files drop entries equal to an exclude string, while delete-files
		// is written unfiltered.
		manifes.addConfiguredAttribute(new Manifest.Attribute("add-files",toString(generAdds(adds,excludes))));
		manifes.addConfiguredAttribute(new Manifest.Attribute("modify-files",toString(generAdds(modifys,excludes))));
		jar.addConfiguredManifest(manifes);
		
		jar.execute();
		System.out.println("生成增量包：" + jar.getDestFile());

	}

	/**
	 * 生成调整过的 adds,去掉exclude
	 * @param adds
	 * @param excludes
	 * @return
	 */
	private List<String> generAdds(List<String> adds,
			List<String> excludes) {
		// Works on a copy so the field lists stay untouched. Only exact string matches are
		// removed, one occurrence per exclude, so wildcard patterns never match. For example, adds
		// [x, y, x] with excludes [x] gives [y, x].
		List<String> temp = Lists.newArrayList();
		temp.addAll(adds);
		for (String s:excludes){
			if (temp.contains(s)){
				temp.remove(s);
			}
		}
		return temp;
	}
	
	/**
	 * Appends a comma after every element, including the last.
	 */
	public String toString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<list.size();i++) {
			sb.append(list.get(i)+",");
		}
		return sb.toString();
	}

}
