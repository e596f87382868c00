/*
 * Cross-checks two records of the same change set: a changelog with Added/Modified and Deleted
 * sections, and a diff list with #add, #modify and #delete sections. The constructor parses both
 * files into four deduplicated path lists, keeping only paths accepted by the includes and
 * excludes suffix lists. match then compares the lists pairwise and prints every path found on one
 * side only.
 */
package cn.valbetor.ant.tools.diff;

import cn.valbetor.common.util.StringUtil;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ChangeCheck {
	public static final String add_modify="Added/Modified";
	public static final String delete="Deleted";
	/**
	 * Paths from the changelog; the lists below hold the diff list's paths, with add and modify
	 * merged because the changelog does not separate them.
	 */
	private List<String> addModify_change=Lists.newLinkedList();
	private List<String> delete_change=Lists.newLinkedList();
	public static final String add_diff="#add";
	public static final String modify_diff="#modify";
	public static final String delete_diff="#delete";
	private List<String> addModify_diff=Lists.newLinkedList();
	private List<String> deletediff=Lists.newLinkedList();
	public ChangeCheck(File changeLog, File diffFile, String includes, String excludes) throws IOException{
		init(changeLog, diffFile, includes, excludes);
	}
	private void init(File changeLog, File diffFile, String includes, String excludes) throws IOException{
		generateChangeLog(changeLog, includes, excludes);
		generateDiffFile(diffFile, includes, excludes);
	}
	
	/**   
	 * 分析svn diff文件中的所有变更
	 * @param diffFile
	 * @param includes
	 * @param excludes
	 * @throws IOException
	 */
	private void generateDiffFile(File diffFile, String includes, String excludes) throws IOException{
		// Read with the platform default charset, while the changelog is read as UTF-8.
		List<String> lines=FileUtils.readLines(diffFile);
		String tag=null;
		for(String line :lines){
			if(StringUtil.isEmpty(line) || StringUtil.isBlank(line))continue;
			
			// A header sets the section for the lines after it; the header itself is then skipped
			// by the # test, and lines before any header have a null tag and are dropped.
			if(line.startsWith(add_diff)){
				tag=add_diff;
			}else if(line.startsWith(modify_diff)){
				tag=modify_diff;
			}else if(line.startsWith(delete_diff)){
				tag=delete_diff;
			}
			if(line.startsWith("#")) continue;
			line=line.trim();
			if(add_diff.equals(tag) || modify_diff.equals(tag)){
				if(!addModify_diff.contains(line)){
					if(isValid(line, includes, excludes))
						addModify_diff.add(line);
				}
			}else if(delete_diff.equals(tag)){
				if(isValid(line, includes, excludes)){
					if(!deletediff.contains(line)){
						deletediff.add(line);
					}
				}
			}
		}
	}
	/**   
	 * 分析changelog文件中的所有变更
	 * @param changeLog
	 * @param includes
	 * @param excludes
	 * @throws IOException
	 */
	private void generateChangeLog(File changeLog, String includes, String excludes) throws IOException{
		List<String> lines=FileUtils.readLines(changeLog,"UTF-8");
		String tag=null;
		String line;
		for(int i=0;i<lines.size();i++){
			line=lines.get(i);
			if(StringUtil.isEmpty(line) || StringUtil.isBlank(line))continue;
			// A line containing the word anywhere switches the section, and Added/Modified is
			// tested first when both appear.
			if(line.indexOf(add_modify)!=-1){
				tag=add_modify;
			}else if(line.indexOf(delete)!=-1){
				tag=delete;
			}
			
			// Any line containing #, header or not, is skipped.
			if(line.indexOf("#") !=-1) continue;
			line=line.trim();
			if(tag==null){
				System.out.println("line num="+i);
				System.out.println("line:"+line);
			}
			// Backslashes become forward slashes so Windows-style paths compare with
			// slash-separated entries.
			if(line.indexOf("\\")!=-1)
				line=line.replace("\\", "/");
			if(add_modify.equals(tag)){
				if(isValid(line, includes, excludes)){
					if(!addModify_change.contains(line)){
						addModify_change.add(line);
					}
				}
			}
			if(delete.equals(tag)){
				if(isValid(line, includes, excludes)){
					if(!delete_change.contains(line)){
						delete_change.add(line);
					}
				}
			}
		}
	}
	
	/**
	 * Accepts a path that ends with at least one include suffix and with none of the exclude
	 * suffixes; empty includes reject everything. With includes "java,xml" and excludes
	 * "Test.java", a/B.java passes, while a/BTest.java matches java, is then cleared by Test.java,
	 * and matches no xml, so it fails.
	 */
	private boolean isValid(String line, String includes, String excludes){
		if(includes.trim().length()==0) return false;
		if(includes.trim().length()==0 && excludes.trim().length()==0) return false;
		String[] suffixs=includes.split(",");
		for(String subffix:suffixs){
			subffix=subffix.trim();
			boolean valid=false;
			if(excludes.trim().length()==0){
				valid= line.endsWith(subffix);
				if(valid)	return valid;
			}else{
				valid=line.endsWith(subffix);
				for(String exc:excludes.split(",")){
					exc=exc.trim();
					if(line.endsWith(exc))
						valid=false;
				}
				if(valid)	return valid;
			}
		}
		return false;
	}
	public boolean match(){
		// Natural string order; sorting in place lets List.equals compare contents regardless of
		// the order the lines appeared in.
		Comparator<String> com=new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		};
		
		Collections.sort(addModify_change, com);
		Collections.sort(addModify_diff, com);
		Collections.sort(delete_change, com);
		Collections.sort(deletediff, com);
		
		if(addModify_change.equals(addModify_diff) && delete_change.equals(deletediff))
			return true;
		
		// On a mismatch each side is checked against the other, so both missing and extra paths
		// are reported before false is returned.
		if(addModify_change.size()>0 || addModify_diff.size()>0){
			for(String change : addModify_change){
				if(!addModify_diff.contains(change))
					System.out.println("ERROR add/modify:" + "changelog文件中： " + change+ " 在增量包变更清单文件(add/modify)中不存在");
			}
			for(String change : addModify_diff){
				if(!addModify_change.contains(change))
					System.out.println("ERROR add/modify:" +"增量包中：" + change + " 在 changelog 文件(add/modify)中不存在");
			}
		}
		
		if(delete_change.size()>0 ||deletediff.size()>0){
			for(String change : delete_change){
				if(!deletediff.contains(change))
					System.out.println("ERROR delete:" +"changelog 文件中： " + change+ " 在增量包变更清单文件(delete)中不存在");
			}
			for(String change : deletediff){
				if(!delete_change.contains(change))
					System.out.println("ERROR delete:" +"增量包中：" + change + " 在 changelog 单文件(delete)中不存在");
			}
		}
		return false;
	}
	
	public static void main(String[] args) {
		String s="";
		// Prints 1 and an empty string: splitting an empty string yields one empty element.
		System.out.println(s.split(",").length + " " +s.split(",")[0]);
	}
}
