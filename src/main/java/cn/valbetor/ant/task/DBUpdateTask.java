/*
 * Ant task that runs SQL script files against one or more databases. Each nested db element names
 * a settings file and the keys under which its URL, user and password are found. For each
 * database, every file from the nested sql file sets is run, in no fixed order, through its own
 * freshly built SQLExec. Driver, classpath reference, encoding, autocommit and onerror apply to
 * all runs, and when no encoding is given each file's encoding is detected on its own. The
 * deprecated excuteUseJdbc path instead runs all files in one JDBC transaction per database.
 */
package cn.valbetor.ant.task;

import cn.valbetor.ant.model.AntUtil;
import cn.valbetor.ant.model.DBToolkit;
import cn.valbetor.ant.model.EncodeUtil;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.SQLExec;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

public class DBUpdateTask extends Task {
	protected List<FileSet> sqls = Lists.newArrayList();
	protected List<DBConfig> configs = Lists.newArrayList();
	protected String encoding;
	protected String driver;
	private boolean autocommit = false;
	/**
	 * Name of an Ant path reference that is looked up in the project each time a SQLExec is built;
	 * defaults to build.classpath.
	 */
	private String classpath = "build.classpath";
	/**
	 * Static, so a value set by any instance is seen by every instance and by any code reading
	 * DBUpdateTask.tempdir.
	 */
	public static String tempdir;
	public void setTempdir(String tempdir) {
		DBUpdateTask.tempdir = tempdir;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	/**
	 * Stored as the text value of SQLExec.OnError and turned back into the enum in createSQLExec;
	 * defaults to abort.
	 */
	private String onError ="abort";
	public void setAutocommit(boolean autocommit) {
		this.autocommit = autocommit;
	}

	public void setOnerror(SQLExec.OnError action) {
		this.onError = action.getValue();
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void addDb(DBConfig config) {
		configs.add(config);
	}

	public void addSql(FileSet sql) {
		sqls.add(sql);
	}

	private Set<File> getSqls() {
		Set<File> ret = new HashSet<File>();
		for (FileSet fileSet : sqls) {
			ret.addAll(AntUtil.getIncludedFiles(fileSet, getProject()));
		}
		return ret;
	}

	void excuteUseAnt() throws BuildException {

		for (DBConfig c : configs) {
			try {
				Set<File> sqlFiles = getSqls();
				// An empty file list returns from the whole method on the first database, so no
				// database is touched and no error is raised.
				if (sqlFiles == null || sqlFiles.size() == 0) {
					System.out.println("没有需要执行的sql文件！");
					return;
				}
				SQLExec sqlExec = null;
				// getSqls is called again here, so the file sets are scanned a second time, and
				// the HashSet gives no fixed order across files.
				for (File sql : getSqls()) {
					try {
						// A new SQLExec per file keeps one file's src and detected encoding from
						// carrying over to the next, and any failure while building it stops the
						// task.
						sqlExec = createSQLExec(c);
					} catch (Exception e) {
						e.printStackTrace();
						throw new BuildException(e);
					}
					System.out.println("开始部署环境：" + sqlExec.getUrl() + "@"
							+ sqlExec.getUserId());
					// Runs only when no task-wide encoding is set, and it runs after
					// createSQLExec, so the detected value is not overwritten.
					if (encoding == null) {
						String _encoding = EncodeUtil.getFileEncode(sql
								.getAbsolutePath());
						sqlExec.setEncoding(_encoding);
						System.out.println("自动分析编码：" + _encoding);
					}
					System.out
							.println("执行Sql文件：" + sql.getAbsolutePath());
					sqlExec.setSrc(sql);
					try{
						sqlExec.execute();
						// DBToolkit.fail is a static flag shared across calls. It is reported
						// after each file and reset to false so the next file starts clear.
						if(DBToolkit.fail){
							System.out.println("error sql file:="+sql.getAbsolutePath());
						}
						DBToolkit.fail = false;
					}catch (BuildException e) {
						throw new BuildException(e);
					}
				}
			} catch (BuildException ex) {
				System.out.println("error2=="+ex.getMessage());
				throw new BuildException(ex);
			}
		}

	}

	/**
	 * Builds a SQLExec from the settings file keys through DBToolkit, then applies the task-wide
	 * options with caching turned off.
	 */
	private SQLExec createSQLExec(DBConfig c) throws Exception {
		SQLExec sqlExec = DBToolkit.getSQLExec(c.getSettingFile(),
				c.getUrlKey(), c.getUsernameKey(), c.getPasswordKey());
		sqlExec.setClasspath((Path) getProject().getReference(classpath));
		sqlExec.setDriver(driver);
		if (getEncoding() != null)
			sqlExec.setEncoding(encoding);
		sqlExec.setAutocommit(autocommit);
		sqlExec.setOnerror((SQLExec.OnError) EnumeratedAttribute.getInstance(
				SQLExec.OnError.class, onError));
		sqlExec.setCaching(false);
		return sqlExec;
	}

	public void execute() {
		excuteUseAnt();
	}

	/**
	 * Nested db element: a settings file plus the three keys used to read the connection URL, user
	 * name and password from it.
	 */
	public static class DBConfig {
		File settingFile;
		String urlKey;// 联机地址
		String usernameKey;// 用户名
		String passwordKey;// 密码

		public File getSettingFile() {
			return settingFile;
		}

		public void setSettingFile(File settingFile) {
			this.settingFile = settingFile;
		}

		public String getUrlKey() {
			return urlKey;
		}

		public void setUrlKey(String urlKey) {
			this.urlKey = urlKey;
		}

		public String getUsernameKey() {
			return usernameKey;
		}

		public void setUsernameKey(String usernameKey) {
			this.usernameKey = usernameKey;
		}

		public String getPasswordKey() {
			return passwordKey;
		}

		public void setPasswordKey(String passwordKey) {
			this.passwordKey = passwordKey;
		}
	}

	/**
	 * Loads the driver class first. For each database it then opens one transaction, runs every
	 * SQL file and commits. Any failure rolls back, and an opened connection is closed in finally.
	 */
	@Deprecated
	void excuteUseJdbc() {

		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		try {
			for (DBConfig c : configs) {
				DBToolkit db = null;
				try {
					db = DBToolkit.getDBToolkit(c.getSettingFile(),
							c.getUrlKey(), c.getUsernameKey(),
							c.getPasswordKey());
					System.out.println("开始部署环境：" + db.getDBFlag());
					db.beginTransation();
					for (File sql : getSqls()) {
						db.executeSqlFile(sql, getEncoding(), false);
					}
					db.commit();
				} catch (Exception ex) {
					if (db != null)
						db.rollback();
					throw new RuntimeException(ex);
				} finally {
					if (db != null)
						db.closeConnection();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

}
