/*
 * Holds one sub-module of the documentation structure as DocCollector fills it from a directory:
 * its name, display name, list file name, the .man files it holds and the number that orders it
 * among its siblings.
 */
package cn.valbetor.ant.task.doc;

import java.util.ArrayList;
import java.util.List;

public class AssistSubModuleModel {
    private String fileName;
    private String longname;
    private String listManPath;
    //排序编号
    private int sortNo;
    public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	//该子模块下的man文件
    private List<AssistManModel> manFiles = new ArrayList<AssistManModel>();

		public String getFileName() {
		return fileName;
	}
	
	public List<AssistManModel> getManFiles() {
		return manFiles;
	}

	/**
	 * DocCollector passes null here when the directory cannot be listed.
	 */
	public void setManFiles(List<AssistManModel> manFiles) {
		this.manFiles = manFiles;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLongname() {
		return longname;
	}

	public void setLongname(String longname) {
		this.longname = longname;
	}

	public String getListManPath() {
		return listManPath;
	}

	public void setListManPath(String listManPath) {
		this.listManPath = listManPath;
	}
}
