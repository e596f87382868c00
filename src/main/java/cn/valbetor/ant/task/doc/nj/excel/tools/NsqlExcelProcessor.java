/*
 * Builds an HSSF Excel workbook that describes groups of named SQL statements and writes it to the
 * given file. process lays out one overview sheet that lists each group's statement names and ids
 * in two side-by-side column pairs. createSqlDetail then adds one sheet per group with each
 * statement's settings, its SQL text per database type, its parameters and, for selects, its
 * result columns. createLink runs last because it finds a group's detail sheet by the name cut
 * from the overview's category cell, so the detail sheets must already exist. The workbook is
 * written to disk through the inherited writeFile and is also returned.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import cn.valbetor.ltts.frw.model.sql.Ddl;
import cn.valbetor.ltts.frw.model.sql.Delete;
import cn.valbetor.ltts.frw.model.sql.DynamicSelect;
import cn.valbetor.ltts.frw.model.sql.Insert;
import cn.valbetor.ltts.frw.model.sql.Parameter;
import cn.valbetor.ltts.frw.model.sql.Procedure;
import cn.valbetor.ltts.frw.model.sql.Result;
import cn.valbetor.ltts.frw.model.sql.Select;
import cn.valbetor.ltts.frw.model.sql.Sql;
import cn.valbetor.ltts.frw.model.sql.SqlGroup;
import cn.valbetor.ltts.frw.model.sql.Statement;
import cn.valbetor.ltts.frw.model.sql.Update;
import cn.valbetor.ltts.frw.model.sql.dynamic.DynamicSqlSqlNode;
import cn.valbetor.ltts.frw.model.util.ModelFactoryUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Implements the SqlGroup form of the inherited process step, using inherited style constants and
 * the inherited helpers createRow, writeFile and a four-argument createLink.
 */
public class NsqlExcelProcessor extends AbstractExcelProcessor<SqlGroup> {


	/**
	 * The file both names the overview sheet and gives the output path; the returned workbook is
	 * the same one that is written.
	 */
	@Override
	public HSSFWorkbook process(List<SqlGroup> models,File fileName) {
		
		HSSFWorkbook book = new HSSFWorkbook();
		
		// The file name must contain a dot, because the sheet name is the part before the first
		// dot, so 'a.b.xls' gives 'a'. A name without a dot makes substring(0, -1) throw
		// StringIndexOutOfBoundsException.
		String name = fileName.getName().substring(0,fileName.getName().indexOf("."));
		HSSFSheet overView = book.createSheet(name+"服务总览");
		short borderStyle = HSSFCellStyle.BORDER_THIN;
		// The blue underlined font is for the id cells that createLink later turns into links;
		// font2 is the bold font for the merged category column.
		HSSFFont font = book.createFont();
		font.setUnderline(UNDERLINE);
		font.setColor(HSSFColor.BLUE.index);
		
		HSSFFont font2 = book.createFont();
		font2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		
		// style gives bordered plain cells for names, style3 adds a grey fill for header cells,
		// and style2 adds the link font for id cells.
		HSSFCellStyle style = book.createCellStyle();
		style.setBorderLeft(borderStyle);
		style.setBorderBottom(borderStyle);
		style.setBorderRight(borderStyle);
		style.setBorderTop(borderStyle);
		
		HSSFCellStyle style3 = book.createCellStyle();
		style3.setBorderLeft(borderStyle);
		style3.setBorderBottom(borderStyle);
		style3.setBorderRight(borderStyle);
		style3.setBorderTop(borderStyle);
		style3.setFillPattern(FILLPATTERN);
		style3.setFillForegroundColor(FGC_GREY_25);
		
		HSSFCellStyle style2 = book.createCellStyle();
		style2.setBorderLeft(borderStyle);
		style2.setBorderBottom(borderStyle);
		style2.setBorderRight(borderStyle);
		style2.setBorderTop(borderStyle);
		style2.setFont(font);
		
		// Columns 1–2 and 3–4 repeat the same name and id titles because each data row holds two
		// statements.
		HSSFRow title = overView.createRow(0);
		HSSFCell  t_cell0 = title.createCell(0);
		t_cell0.setCellValue("命名SQL类别");
		t_cell0.setCellStyle(style3);
		
		HSSFCell  t_cell1 = title.createCell(1);
		t_cell1.setCellValue("命名SQL中文名称");
		t_cell1.setCellStyle(style3);
		
		HSSFCell  t_cell2 = title.createCell(2);
		t_cell2.setCellValue("命名SQLID");
		t_cell2.setCellStyle(style3);
		
		HSSFCell  t_cell3 = title.createCell(3);
		t_cell3.setCellValue("命名SQL中文名称");
		t_cell3.setCellStyle(style3);
		
		HSSFCell  t_cell4 = title.createCell(4);
		t_cell4.setCellValue("命名SQLID");
		t_cell4.setCellStyle(style3);
		
		
		HSSFCellStyle  cata = book.createCellStyle();
		cata.setWrapText(true);
		cata.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		cata.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cata.setFont(font2);
		for (SqlGroup group : models) {
			
			// The separator row is appended before the emptiness check, so a group with null or no
			// statements still leaves one cell-less row and nothing else.
			HSSFRow blank = overView.createRow(overView.getLastRowNum()+1);
			if(group.getSqls() == null || group.getSqls().size() == 0){
				continue;
			}
			blank.createCell(0);
			blank.createCell(1);
			blank.createCell(2);
			blank.createCell(3);
			blank.createCell(4);
			
			// The first half takes the extra statement when the count is odd. With 5 statements,
			// statement1 holds indexes 0–2, statement2 holds 3–4, and the group fills 3 rows.
			List<Statement> statement1= group.getSqls().subList(0, (group.getSqls().size()/2) +(group.getSqls().size()%2));
			// With a single statement, statement2 stays null and columns 3–4 get no values.
			List<Statement> statement2 =null;
			if(group.getSqls().size() >1){
				statement2= group.getSqls().subList( (group.getSqls().size()/2) +(group.getSqls().size()%2), group.getSqls().size());
			}
			// start is the group's first data row; it is used with end to merge column 0.
			int start = overView.getLastRowNum()+1;
			for (int i = 0; i < statement1.size(); i++) {
				
				
				int lastnm =overView.getLastRowNum()+1;
				HSSFRow row = overView.createRow(lastnm);
				HSSFCell  catagory=row.createCell(0);
				// Only the first row gets the 'longname(id)' label, and the merge covers the other
				// rows. createLink depends on this format because it cuts the text at '('.
				if(i == 0){
					catagory.setCellValue(group.getLongname()+"("+group.getId() +")");
				}
				catagory.setCellStyle(cata);
				
				HSSFCell  cellName1 =row.createCell(1);
				cellName1.setCellValue(statement1.get(i).getLongname());
				cellName1.setCellStyle(style); 
				HSSFCell  cellLname2 =row.createCell(2);
				cellLname2.setCellValue(statement1.get(i).getId());
				cellLname2.setCellStyle(style2);
				HSSFCell  cellName3 =row.createCell(3);
				cellName3.setCellStyle(style);
				// statement2 is never longer than statement1, so on the last row of an odd-sized
				// group the right-hand pair stays styled but empty. For example, with 5
				// statements, row i=2 has no statement2.get(2).
				if(statement2 != null && i <= statement2.size()-1){
					cellName3.setCellValue(statement2.get(i).getLongname());
				}
				
				HSSFCell  cellLname4 =row.createCell(4);
				cellLname4.setCellStyle(style2);
				if(statement2 != null && i <= statement2.size()-1){
					cellLname4.setCellValue(statement2.get(i).getId());
				}
			}
			
			// end is the last data row just written; with one statement, start equals end and the
			// merged region is a single cell.
			int end = overView.getLastRowNum();
			overView.addMergedRegion(new CellRangeAddress(start, end, 0,0));
		}
		overView.autoSizeColumn(0);       // 跟随列宽
		overView.autoSizeColumn(1);
		overView.autoSizeColumn(2);
		overView.autoSizeColumn(3);  
		overView.autoSizeColumn(4);
		// The detail sheets must exist before createLink, which looks them up by group longname.
		createSqlDetail(book,models);
		createLink(book,overView);
		writeFile(fileName.getAbsolutePath(),book);
		return book;
	}

	private void createLink(HSSFWorkbook book, HSSFSheet overView) {

		// Walks every overview row, including the header and separator rows, and carries the
		// current group's sheet name from row to row.
		int rows = overView.getLastRowNum();
		String sheetName = null;
		for(int i=0;i<=rows;i++){
			HSSFRow row = overView.getRow(i);
			if(row == null){
				continue;
			}
			HSSFCell cell = row.getCell(0);
			// Only a cell whose trimmed text contains '(' starts a new group, and its text before
			// the first '(' is the group longname: 'Orders (g1)' gives 'Orders'. Later rows of the
			// group have an empty column 0, so sheetName carries over from the first row.
			if(cell != null && cell.getStringCellValue() != null &&cell.getStringCellValue().trim().length() >0 &&cell.getStringCellValue().trim().indexOf("(") != -1){
				sheetName = cell.getStringCellValue().trim().substring(0,cell.getStringCellValue().trim().indexOf("(")).trim();
			}
			// Rows before the first group label, such as the header, are skipped.
			if(sheetName == null){
				continue;
			}
			// A link is made only when createSqlDetail created a sheet with exactly that longname;
			// otherwise the row is skipped.
			HSSFSheet desctSheet = book.getSheet(sheetName);
			if(desctSheet == null){
				continue;
			}
			// Each id cell is passed, with its own text, the group's detail sheet and the value 3,
			// to the inherited createLink overload.
			HSSFCell cell2 =  row.getCell(2);
			if(cell2 != null){
				createLink(cell2,cell2.getStringCellValue(),desctSheet,3);
			}
			HSSFCell cell4 =  row.getCell(4);
			if(cell4 != null){
				createLink(cell4,cell4.getStringCellValue(),desctSheet,3);
			}
			
			
		}
		
	}

	/**
	 * 生成sql的详细的在相应的sheet页
	 * @param book
	 * @param models
	 */
	private void createSqlDetail(HSSFWorkbook book, List<SqlGroup> models) {
		
		// Sheets are keyed by group longname, so a later group with the same longname is skipped
		// and its statements appear on no detail sheet.
		for (SqlGroup sqlGroup : models) {
			if(book.getSheet(sqlGroup.getLongname()) != null){
				continue;
			}
			HSSFSheet sheet = book.createSheet(sqlGroup.getLongname());
			// contents buffers six-cell rows for this sheet and starts empty for each group.
			List<HSSFCellModel[]> contents = new ArrayList<HSSFCellModel[]>();
			// A group with null statements keeps an empty sheet; the overview loop skips it too.
			if (sqlGroup.getSqls() == null) {
				continue;
			}
			for (Statement st : sqlGroup.getSqls()) {
				// The first row of each statement is filled blue-grey and holds the name and id,
				// padded to six cells with 'NULL' models.
				contents.add(new HSSFCellModel[]{
						new HSSFCellModel("中文名称：", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel(st.getLongname(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel("命名SQLID：", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel(st.getId(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY)
				});
				
				// These are the defaults for columns 3–6 of the settings row; they are replaced
				// below depending on the statement type.
				HSSFCellModel model1 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				HSSFCellModel model2 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				HSSFCellModel model3 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				HSSFCellModel model4 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				
				// Only selects show a cache type. For a non-null st, this test matches exactly
				// when st instanceof Select would.
				if(Select.class.isAssignableFrom(st.getClass())){
					Select select = (Select)st; 
					model1 = new HSSFCellModel("缓存类型：", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
					model2 = new HSSFCellModel(select.getCache().name(), ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				}
				
				// Inserts and DDL get no method cells. Every other type shows the result of
				// getMethods, which may be an empty string.
				if(!(st instanceof Insert) &&!(st instanceof Ddl)){
					model3 = new HSSFCellModel("方法：", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
					String methods = getMethods(st);
					model4 = new HSSFCellModel(methods, ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				}
				
				
				// A null timeout is shown as '0', right-aligned.
				contents.add(new HSSFCellModel[]{
						new HSSFCellModel("Sql超时时间：", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel(st.getTimeout()==null?"0":st.getTimeout().intValue()+"", ALIGN_RIGHT, FILLPATTERN, FGC_GREY_25),
						model1,model2,
						model3,model4
				});
				
				// The list is raw because dynamic selects yield DynamicSqlSqlNode items while
				// other statements yield Sql items. The loop casts each item by its runtime type,
				// so any other element type fails the Sql cast.
				List sqls = null;
				if(st instanceof DynamicSelect){
					DynamicSelect ds = (DynamicSelect)st;
					sqls = ds.getDynamicSqls();
				}else{
					sqls = st.getSqls();
				}
				// model9 and model10 stay 'NULL' fillers in every SQL row, while model5–model8 are
				// rebuilt for each SQL.
				HSSFCellModel model5 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				HSSFCellModel model6 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				HSSFCellModel model7 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				HSSFCellModel model8 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				HSSFCellModel model9 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				HSSFCellModel model10 = new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
				
				
				// Each SQL variant, typically one per database type, gets its own row; the rows
				// gathered so far are written before the merge, which then takes the sheet's last
				// row.
				for (Object sql : sqls) {
					model5= new HSSFCellModel("数据库类型：", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
					if(sql instanceof DynamicSqlSqlNode){
						DynamicSqlSqlNode dssn = (DynamicSqlSqlNode)sql;
						model6 = new HSSFCellModel(dssn.getType().name(), ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
					}else{
						Sql sqlStmt = (Sql)sql;
						model6 = new HSSFCellModel(sqlStmt.getType().name(), ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
					}
					model7 = new HSSFCellModel("sql：", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25);
					if(sql instanceof DynamicSqlSqlNode){
						DynamicSqlSqlNode dssn = (DynamicSqlSqlNode)sql;
						// A dynamic node has no plain SQL string, so its text is the serialized
						// node from dynamicSqlParse. The SQL cell has no fill.
						String content = dynamicSqlParse(dssn,null);
						model8 = new HSSFCellModel(content, ALIGN_LEFT, null, null);
					}else{
						Sql sqlStmt = (Sql)sql;
						model8 = new HSSFCellModel(sqlStmt.getSql(), ALIGN_LEFT, null, null);
					}
					
					// On the first iteration, the buffer still holds the name and settings rows,
					// so they are written with the first SQL row. If sqls is empty, those rows
					// wait for the createRow at the end of the statement.
					contents.add(new HSSFCellModel[]{
							model5,model6,model7,
							model8,model9,model10
					});
					// createRow appends below the sheet's last row, so the written rows are
					// dropped from the list to be written only once.
					createRow(contents, sheet);
					// Indexes 3–5 hold model8–model10, so the merge lets the SQL text span those
					// three cells.
					sheet.addMergedRegion(new CellRangeAddress(sheet.getLastRowNum(),sheet.getLastRowNum(),3,5));
					contents.clear();
				}
				
				// Starts the parameter section, which holds the parameter map's class, a title row
				// and one unfilled row per parameter. getParameterMap() is dereferenced directly,
				// so it must not be null.
				contents.add(new HSSFCellModel[]{
						new HSSFCellModel("参数类型:", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel(st.getParameterMap().getClazz(), ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25)
				});
				
				contents.add(new HSSFCellModel[]{
						new HSSFCellModel("字段名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("Java类型", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("字典ID", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("模式", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("数据库类型", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25)
				});
				
				// A null parameter list skips only the data rows; the title rows are still
				// written.
				List<Parameter> paras = st.getParameterMap().getParameters();
				if(paras != null){
					for (Parameter p : paras) {
						contents.add(new HSSFCellModel[]{
								new HSSFCellModel(p.getId(), ALIGN_LEFT, null, null),
								new HSSFCellModel(p.getJavaType(), ALIGN_LEFT, null, null),
								new HSSFCellModel(p.getLongname(), ALIGN_LEFT, null, null),
								new HSSFCellModel(p.getRef(), ALIGN_LEFT, null, null),
								new HSSFCellModel(p.getMode().name(), ALIGN_LEFT, null, null),
								new HSSFCellModel(p.getJdbcType().name(), ALIGN_LEFT, null, null),
						});
					}
				}
				// Starts the result section for selects: the result class, a title row and one row
				// per result. A null result list leaves just the two header rows.
				if(Select.class.isAssignableFrom(st.getClass())){
					Select select = (Select)st;
					contents.add(new HSSFCellModel[]{
							new HSSFCellModel("返回结果:", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
							new HSSFCellModel("类型", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
							new HSSFCellModel(select.getResultMap().getClazz(), ALIGN_LEFT, null, null),
							new HSSFCellModel("NULL", ALIGN_LEFT, null, null),
							new HSSFCellModel("NULL", ALIGN_LEFT, null, null),
							new HSSFCellModel("NULL", ALIGN_LEFT, null, null)
					});
					contents.add(new HSSFCellModel[]{
							new HSSFCellModel("Java属性名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
							new HSSFCellModel("数据库字段名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
							new HSSFCellModel("Java类型", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
							new HSSFCellModel("数据库类型", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
							new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
							new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25)
					});
					if(select.getResultMap().getResults()!=null){
						for (Result result : select.getResultMap().getResults()) {
							contents.add(new HSSFCellModel[]{
									new HSSFCellModel(result.getId(), ALIGN_LEFT, null, null),
									new HSSFCellModel(result.getColumn(), ALIGN_LEFT, null, null),
									new HSSFCellModel(result.getJavaType(), ALIGN_LEFT, null, null),
									new HSSFCellModel(result.getJdbcType().name(), ALIGN_LEFT, null, null),
									new HSSFCellModel(result.getLongname(), ALIGN_LEFT, null, null),
									new HSSFCellModel("NULL", ALIGN_LEFT, null, null)
							});
						}
					}
				}
				contents.add(new HSSFCellModel[]{});		//每条语句后空一行
				
				
				// Writes everything buffered since the last SQL row: parameters, results and the
				// blank separator.
				createRow(contents, sheet);
				contents.clear();
			}
			// The six columns are sized once the whole group is written. Groups with null
			// statements leave the loop earlier and skip this.
			for (int i= 0; i < 6; i++) {
				
				sheet.autoSizeColumn(i);       // 跟随列宽
			}
		}
	}

	/**
	 * Builds the method text for the settings row, checking types in this order. A select may have
	 * several methods, each id followed by a space, so ids q and count give 'q count '. Delete,
	 * Procedure and Update return the name of their single method enum. Any other type gives an
	 * empty string.
	 */
	private String getMethods(Statement st){
		String result= "";
		
		if(st instanceof Select){
			Select select =(Select)st;
			Select.Method[] ms = select.getMethod();
			for (Select.Method method : ms) {
				result += method.getId()+" ";
			}
		}
		if(st instanceof Delete){
			Delete de = (Delete)st;
			Delete.Method m  = de.getMethod();
			return m.name();
		}
		if(st instanceof Procedure){
			Procedure p = (Procedure)st;
			Procedure.Method m = p.getMethod();
			return m.name();
		}
		
		if(st instanceof Update){
			Update p = (Update)st;
			Update.Method m = p.getMethod();
			return m.name();
		}
		return result;
	}
	//将动态sql节点序列化为文本
	private String dynamicSqlParse(DynamicSqlSqlNode node ,StringBuffer sb ){
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        // The node is serialized by ModelFactoryUtil.xcm into an in-memory byte stream, and the
        // bytes are then decoded as text.
        ModelFactoryUtil.xcm.save(node,out);
        try {
        	// UTF-8 is a charset every Java platform must support, so the catch is not expected to
        	// run. If it did, the stack trace would be printed and null returned, leaving the SQL
        	// cell value null.
        	String content = out.toString("UTF-8");
        	return content;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return null;
	}
	
}
