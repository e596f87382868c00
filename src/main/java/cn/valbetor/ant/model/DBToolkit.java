/*
 * Gives access to an Oracle database in two ways. An instance holds a lazily opened JDBC
 * connection that its transaction and execute methods reuse. The static getSQLExec factories build
 * Ant SQLExec tasks, whose error messages go to the console, to a shared error.log and to the
 * static fail flag. The settings-file variants read the connection string, user and password from
 * a key-value settings map and put the Oracle thin driver prefix in front of the connection
 * string. To run inside a transaction, call beginTransation before executing, then commit or
 * rollback on the same open connection.
 */
package cn.valbetor.ant.model;

import cn.valbetor.ltts.config.template.DataUtil;
import cn.valbetor.ltts.frw.model.util.FileModelFile;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.SQLExec;

/**
 * 数据库工具类
 */
public class DBToolkit {
    
    private String url;
    private String username;
    private String password;
    private Connection conn = null;
    
    /**
     * The SQLExec listener sets this to true on any error-level message, and nothing in this class
     * resets it, so it stays true once any task has logged an error.
     */
    public static boolean fail=false;
    
    /**
     * Shared by all SQLExec instances; it is created on the first getSQLExec call and reused
     * afterwards.
     */
    private static File errorLog=null;
    
    /**
     * @return  DB标记，可用于判重用
     */
    public String getDBFlag(){
    	// For example, url jdbc:oracle:thin:@h:1521:db and user app give
    	// jdbc:oracle:thin:@h:1521:db@app; the password is not part of the flag.
    	return url + "@" + username;
    }
    
    public static DBToolkit getDBToolkit(File setting,String urlKey,String usernameKey,String passwordKey) throws Exception{
        DBToolkit db=null;
        Map<String, String> datas = DataUtil.getFileSettings(new FileModelFile(
                setting));
        db = new DBToolkit("jdbc:oracle:thin:@" + datas.get(urlKey),
             datas.get(usernameKey), datas.get(passwordKey));
        return db;
    }
    
    public static SQLExec getSQLExec(String url,String username,String password){
        Project p=new Project();
        p.addBuildListener(new BuildListener() {

            public void taskStarted(BuildEvent event) {
            }
            
            public void taskFinished(BuildEvent event) {
            }
            
            public void targetStarted(BuildEvent event) {
            }
            
            public void targetFinished(BuildEvent event) {
            }
            
            // Only error and info priorities are handled; messages of other levels are dropped. An
            // error prints its exception's stack trace if there is one, appends the message after
            // a blank line to error.log when that file exists, and raises the shared fail flag.
            public void messageLogged(BuildEvent event) {
                if(event.getPriority()==Project.MSG_ERR){
                    if(event.getException()!=null){
                        event.getException().printStackTrace();
                    }
                    System.out.println("ERROR=: "+event.getMessage());
                    try{
                        if(errorLog.exists()){
                            // The whole log is read and written back with the new message
                            // appended, so each error costs a full read and rewrite of the file.
                            String content = FileUtils.readFileToString(errorLog);
                            content+="\n\n"+event.getMessage();
                            FileUtils.writeStringToFile(errorLog, content);
                        }
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                    DBToolkit.fail=true;
                }else if(event.getPriority()==Project.MSG_INFO){
                    System.out.println(event.getMessage());
                }
                
            }
            
            public void buildStarted(BuildEvent event) {
            }
            
            public void buildFinished(BuildEvent event) {
            }
        });
        SQLExec sqlExec=new SQLExec();
        sqlExec.setProject(p);
        sqlExec.setUrl(url);
        sqlExec.setUserid(username);
        sqlExec.setPassword(password);
        
        // Only the first call creates the log, in the base directory of that call's new Project;
        // later calls reuse the same file even though each of them gets a new Project.
        if(errorLog==null){
            errorLog=new File(sqlExec.getProject().getBaseDir(),"error.log");
            try {
                // createNewFile leaves an existing file untouched, so earlier log content is kept.
                errorLog.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }   
        }
        
        return sqlExec;
    }
    
    public static SQLExec getSQLExec(File setting,String urlKey,String usernameKey,String passwordKey) throws Exception{
        Map<String, String> datas = DataUtil.getFileSettings(new FileModelFile(
                setting));
        return getSQLExec("jdbc:oracle:thin:@" + datas.get(urlKey),
             datas.get(usernameKey), datas.get(passwordKey));
    }
    
    /**
     * 默认会开启事务自提交，请自行修改
     * @param url JDBC连接串
     * @param username 用户名
     * @param password 密码
     */
    public DBToolkit(String url,String username,String password) {
        this.url=url;
        this.username=username;
        this.password=password;
    }
    
    /**
     * 开启事务，并取消自提交
     */
    public void beginTransation(){
        try {
            getConnection().setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 提交事务
     */
    public void commit(){
        try {
            getConnection().commit();
        } catch (SQLException e) {
             throw new RuntimeException(e);
        }
    }

    /**
     * 回退事务
     */
    public void rollback(){
        try {
            getConnection().rollback();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Opens a connection on first use and again whenever the cached one has been closed; otherwise
     * every call shares the same connection.
     */
    public Connection getConnection() throws SQLException {
        if(conn==null || conn.isClosed()){
            conn=DriverManager.getConnection(url, username, password);
        }
        return conn;
}
    
    /**
     * The Statement closes with the returned ResultSet, or with the connection.
     */
    public ResultSet executeQuery(String staticSql) throws SQLException{
        ResultSet rs = null;
        Statement stmt  = getConnection().createStatement();
        stmt.closeOnCompletion();
        rs = stmt.executeQuery(staticSql);
        return rs;
    }
    
    public void executeSQL(String staticSql) throws SQLException{
        Statement stmt = getConnection().createStatement();
        try {
            stmt.execute(staticSql);
        } finally {
            stmt.close();
        }
    }
    
    /**
     * All statements go into one JDBC batch on a single Statement and are sent together by
     * executeBatch.
     */
    public void executeBatchSQL(List<String> sqlList) throws SQLException{
        Statement stmt = getConnection().createStatement();
        try {
            for(String sql:sqlList){
                stmt.addBatch(sql);
            }
            stmt.executeBatch();
        } finally {
            stmt.close();
        }
    }
    
    /**
     * ORACLE静态SQL执行<br>
     * sql脚本以 ;\r\n 或 ;\n 分隔
     * @param sqlFile
     * @param encoding 编码 utf-8
     * @param debug 是否调试模式
     * @throws Exception
     */
    public void executeSqlFile(File sqlFile,String encoding,boolean debug) throws Exception{
        System.out.println("执行脚本："+sqlFile.getAbsolutePath());
        String content=FileUtils.readFileToString(sqlFile,encoding);
        if(debug){
            System.out.println(content);
        }
        String[] sqls;
        if(SystemUtils.IS_OS_WINDOWS){
            // One or more repeats of a semicolon, optional whitespace and a line break count as
            // one separator, so blank lines between statements yield no empty pieces. A semicolon
            // with no line break after it stays inside its statement. Example: a;\r\n\r\nb;\r\n
            // splits into a and b.
            sqls=content.split("(;\\s*\\r\\n)+");
            System.out.println("Window系统");
        }else{
            sqls=content.split("(;\\s*\\n)+");
            System.out.println("非Window系统");
        }
        List<String> list_sql=Lists.newArrayList();
        for(String s:sqls){
            // Strips "--" to end of line after trimming; a "--" inside a string literal is cut
            // too. What is left of a piece holding only comments is not run.
            String sql = s.trim().replaceAll("--.*","");
            if(sql.trim().length() > 0){
                list_sql.add(sql);
            }
        }
        // The remaining statements run as one batch on the cached connection, in auto-commit mode
        // unless beginTransation was called first.
        this.executeBatchSQL(list_sql);
    }

    /**
     * getConnection opens a connection if none is cached, so this method always ends with the
     * cached connection closed; a later call opens a new one.
     */
    public void closeConnection() throws SQLException{
        if(getConnection() == null){
            return;
        }
        if(!getConnection().isClosed()){
            getConnection().close();
        }
    }

	public static void main(String[] args) throws SQLException {

	}

}
