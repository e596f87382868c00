/*
 * Writes a list of transaction configurations into an Excel workbook and saves it to the given
 * file. process first fills an overview sheet that lists transactions in two side-by-side name/id
 * column pairs. createrTransDetail then adds one sheet per transaction with its header,
 * description and input and output interface fields. Only after that can createLink turn overview
 * id cells into links, because it looks up the target sheets by name. processField walks nested
 * field groups depth first, building rows as HSSFCellModel arrays that the inherited createRow
 * writes.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceElement;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceField;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceFields;
import cn.valbetor.ltts.frw.model.tran.FlowTransactionConf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * 交易接口文档说明
 *
 */
public class TransIntfExcelProcessor extends AbstractExcelProcessor<FlowTransactionConf>{



	/**
	 * Indent per nesting level in front of a nested field id; each deeper group adds another copy,
	 * so a field two groups deep starts with 16 spaces.
	 */
	private static final String SUOJIN = "        ";
	/**
	 * Tree marker placed between the indent and the id of every nested field row, but never on
	 * group rows.
	 */
	private static final String line = "└------------";







	@Override
	public HSSFWorkbook process(List<FlowTransactionConf> models, File fileName) {
		// 实例化HSSFWorkbook
		try {
			HSSFWorkbook book = new HSSFWorkbook();
			// The sheet prefix is the file name up to its first dot, e.g. "trans.xls" gives
			// "trans"; without a dot indexOf returns -1, substring throws and the catch below
			// rethrows it.
			String name = fileName.getName().substring(0, fileName.getName().indexOf("."));

			HSSFSheet overView = book.createSheet(name + "交易总览");// 总览sheet

			// Thin border, shared by all bordered styles below.
			short s = HSSFCellStyle.BORDER_THIN;// 边框粗细
			// 蓝色链接字体
			HSSFFont font = book.createFont();
			// Applied through style2 to the id cells, which createLink later turns into links to
			// detail sheets.
			font.setUnderline(UNDERLINE);
			font.setColor(HSSFColor.BLUE.index);
			// 黑色加粗字体
			HSSFFont font2 = book.createFont();
			font2.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			HSSFCellStyle style = book.createCellStyle();
			style.setBorderLeft(s);
			style.setBorderBottom(s);
			style.setBorderRight(s);
			style.setBorderTop(s);// 设置表格框线

			// Grey filled bordered style, used here only for the header row.
			HSSFCellStyle style3 = book.createCellStyle();
			style3.setBorderLeft(s);
			style3.setBorderBottom(s);
			style3.setBorderRight(s);
			style3.setBorderTop(s);
			style3.setFillPattern(FILLPATTERN);
			style3.setFillForegroundColor(FGC_GREY_25);

			HSSFCellStyle style2 = book.createCellStyle();
			style2.setBorderLeft(s);
			style2.setBorderBottom(s);
			style2.setBorderRight(s);
			style2.setBorderTop(s);
			style2.setFont(font);

			// Two name/id pairs because the list is split into a left and a right half below.
			HSSFRow title = overView.createRow(0);
			HSSFCell t_cell1 = title.createCell(0);
			t_cell1.setCellValue("交易名称");
			t_cell1.setCellStyle(style3);
			HSSFCell t_cell2 = title.createCell(1);
			t_cell2.setCellValue("交易码");
			t_cell2.setCellStyle(style3);
			HSSFCell t_cell3 = title.createCell(2);
			t_cell3.setCellValue("交易名称");
			t_cell3.setCellStyle(style3);
			HSSFCell t_cell4 = title.createCell(3);
			t_cell4.setCellValue("交易码");
			t_cell4.setCellStyle(style3);

			// 创建总览
			HSSFRow blank = overView.createRow(overView.getLastRowNum() + 1);
			// Row 1 stays as empty cells; createLink reads them as empty text and skips them.
			blank.createCell(0);
			blank.createCell(1);
			blank.createCell(2);
			blank.createCell(3);

			// The left half takes the rounded-up half: with 5 models, 5/2 + 5%2 = 3, so trans1
			// holds indices 0-2 and trans2 holds 3-4.
			List<FlowTransactionConf> trans1 = models.subList(0, models.size() / 2 + models.size() % 2);
			List<FlowTransactionConf> trans2 = null;
			// With 0 or 1 model there is no right half and trans2 stays null, so columns 2 and 3
			// get no values.
			if (models.size() > 1)
				trans2 = models.subList(models.size() / 2 + models.size() % 2, models.size());
			for (int i = 0; i < trans1.size(); i++) {
				if(i%20==0){
					blank.createCell(0);
					blank.createCell(1);
					blank.createCell(2);
					blank.createCell(3);
				}

				FlowTransactionConf ftc = trans1.get(i);
				// Each entry is appended after the last used row, so data rows start at row 2.
				HSSFRow row = overView.createRow(overView.getLastRowNum() + 1);// 创建行数
				HSSFCell cellName1 = row.createCell(0);
				// Uses the same getLongname conversion as the detail sheet names, which is what
				// lets createLink find a sheet by this cell's text.
				cellName1.setCellValue(getLongname(ftc.getLongname()));// 创建交易名称
				cellName1.setCellStyle(style);// 边框
				HSSFCell cellLname2 = row.createCell(1);
				cellLname2.setCellValue(ftc.getId());// 交易码链接
				cellLname2.setCellStyle(style2);// 边框
				HSSFCell cellName3 = row.createCell(2);
				cellName3.setCellStyle(style);// 边框
				// When the left half is one longer, its last row has no partner and columns 2 and
				// 3 keep only their border.
				if (trans2 != null && i <= trans2.size()-1)
					cellName3.setCellValue(getLongname(trans2.get(i).getLongname()));// 创建交易名称
				HSSFCell cellLname4 = row.createCell(3);
				cellLname4.setCellStyle(style2);// 边框
				if (trans2 != null && i <= trans2.size()-1)
					cellLname4.setCellValue(trans2.get(i).getId());// 交易码链接

			}
			//设置总览列宽
			overView.autoSizeColumn(0);
			overView.autoSizeColumn(1);
			overView.autoSizeColumn(2);
			overView.autoSizeColumn(3);

			// Detail sheets must exist before createLink runs, since it finds link targets with
			// book.getSheet and skips names it cannot find.
			createrTransDetail(book,models);

			// 创建链接
			createLink(book, overView);

			writeFile(fileName.getAbsolutePath(), book);


		} catch (Exception e) {
			// Any failure is printed and thrown on.
			e.printStackTrace();
			throw new RuntimeException(e);
		}


		// The workbook is only written to the file, and the return value is null on success.
		return null;
	}
	// 创建超链接
	private void createLink(HSSFWorkbook book,HSSFSheet overView) {

		// getLastRowNum is the last row index, hence the inclusive loop bound.
		int rows = overView.getLastRowNum();
		HSSFSheet desctSheet;
		String sheetName1=null;
		for(int j=0;j<=rows;j++){// 枚举所有行
			HSSFRow row=overView.getRow(j);
			if (row != null) {// 因为单独创建了行 列更新
				HSSFCell cell0 = row.getCell(0);
				HSSFCell cell1 = row.getCell(1);
				HSSFCell cell2 = row.getCell(2);
				HSSFCell cell3 = row.getCell(3);

				// 创建链接
				if (cell0 != null && cell0.getStringCellValue() != null && cell0.getStringCellValue().trim().length() > 0) {
					// The trimmed name in column 0 is taken as a sheet name; a cell whose text
					// matches no sheet gets no link.
					sheetName1 = cell0.getStringCellValue().trim();					
					desctSheet = book.getSheet(sheetName1);
					// 判断新建链接是否存在
					if (desctSheet != null) {
						// Links the id cell beside the name to that sheet through the inherited
						// four-argument createLink, passing 3 through unchanged.
						createLink(cell1,
								cell1.getStringCellValue(), desctSheet, 3);
					}
				}
				// Same lookup for the right-hand pair; the empty cells of an unpaired last row
				// fail the length check.
				if (cell2 != null && cell2.getStringCellValue() != null && cell2.getStringCellValue().trim().length() > 0) {
					sheetName1 = cell2.getStringCellValue().trim();					
					desctSheet = book.getSheet(sheetName1);
					// 判断链接是否存在
					if (desctSheet != null) {						
						createLink(cell3,cell3.getStringCellValue(), desctSheet, 3);
					}
				}
			}
		}
	}

	// 创建详细表格
	private void createrTransDetail(HSSFWorkbook book,List<FlowTransactionConf> models) {
		List<HSSFCellModel[]> contents;
		// When two transactions map to the same sheet name, only the first gets a detail sheet;
		// later ones are skipped entirely.
		for (FlowTransactionConf st : models) {
			// 当前sheet如果存在则跳过
			if (book.getSheet(getLongname(st.getLongname())) != null) {
				continue;
			}
			HSSFSheet transSheet = book.createSheet(getLongname(st.getLongname()));
			contents = new ArrayList<HSSFCellModel[]>();

			// Row 0 holds name, id and business kind; every row built here has 7 cells, matching
			// the 7 columns sized at the end.
			contents.add(new HSSFCellModel[] {
							new HSSFCellModel("交易中文名：", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
							new HSSFCellModel(st.getLongname(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
							new HSSFCellModel("交易ID：", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
							new HSSFCellModel(st.getId(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY, new FontModel(null, null, null, null, null, UNDERLINE)),
							new HSSFCellModel("业务类别：", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
							new HSSFCellModel(st.getKind().getLongname(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
							new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY) });

			// Row 1 holds the description; the merge right after it spans columns 1-6 and uses its
			// index in contents, 1, as the sheet row.
			contents.add(new HSSFCellModel[] { new HSSFCellModel("交易描述：", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
					new HSSFCellModel(st.getDescription(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY) });
			//合并单元格
			transSheet.addMergedRegion(new CellRangeAddress(contents.size()-1, contents.size()-1, 1, 6));

			// Input section title, followed by the column header row and then one or more rows per
			// input element.
			contents.add(new HSSFCellModel[] { new HSSFCellModel("输入接口：", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25) });
			//新增行
			contents.add(new HSSFCellModel[] {
					new HSSFCellModel("字段码", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("类    型", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("是否必输", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("列表值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("默认值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("固定值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25) });
			//循环输入接口字段
			List<DataInterfaceElement> input = st.getDataInterface().getInput().getElements();
			// Top-level elements get a null indent, so their ids appear without prefix or marker.
			for (DataInterfaceElement e : input) {
				processField(transSheet, e, contents, null);
			}
			// Output section mirrors the input section and is appended after all input rows, so
			// its position depends on how many rows the inputs produced.
			contents.add(new HSSFCellModel[] {
					new HSSFCellModel("输出接口：", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25) });
			//新增行
			contents.add(new HSSFCellModel[] {
					new HSSFCellModel("字段名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("类    型", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("是否必输", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("列表值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("默认值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
					new HSSFCellModel("固定值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25) });
			//循环输出接口字段
			List<DataInterfaceElement> out = st.getDataInterface().getOutput().getElements();
			for (DataInterfaceElement e : out) {
				processField(transSheet, e, contents, null);
			}
			//创建行
			createRow(contents, transSheet);
			// Columns are sized after createRow has filled them, since sizing measures the written
			// cell contents.
			transSheet.autoSizeColumn(0);
			transSheet.autoSizeColumn(1);
			transSheet.autoSizeColumn(2);
			transSheet.autoSizeColumn(3);
			transSheet.autoSizeColumn(4);
			transSheet.autoSizeColumn(5);
			transSheet.autoSizeColumn(6);
		}
	}

	/**
	 * Maps the required flag to yes/no text; null is treated the same as false.
	 */
	public static String getBooleanValue(Boolean b){
		if(b==null)
			return "否";

		return b? "是": "否";
	}


	// 按字段生成行，字段组递归处理并加缩进
	private void processField(HSSFSheet sheet, DataInterfaceElement ele, List<HSSFCellModel[]> contents, String suoJin) {

		// Plain fields produce one or more rows; any other element is handled as a group in the
		// else branch.
		if (ele instanceof DataInterfaceField) {
			DataInterfaceField field = (DataInterfaceField) ele;
			// Only more than one enumeration value triggers the merged layout; one or none takes
			// the single-row branch with "NULL" in the list column.
			if (getEnumerationList(field).size() > 1) {
				// Example: with 10 entries already in contents and 3 values, rows 10-12 are added
				// and columns 0-3 are merged over 10-12, so id, name, type and required show once
				// beside the three values.
				int start = contents.size();
				for (String list : getEnumerationList(field)) {
					contents.add(new HSSFCellModel[] {
							new HSSFCellModel(suoJin==null?ele.getId():(suoJin + line + ele.getId()), ALIGN_LEFT, VERTICAL_CENTER),
							new HSSFCellModel(ele.getLongname(), ALIGN_LEFT, VERTICAL_CENTER),
							new HSSFCellModel(getRootType(ele.getTypeObj()), ALIGN_LEFT, VERTICAL_CENTER),
							new HSSFCellModel(getBooleanValue(field.getRequired()), ALIGN_LEFT, VERTICAL_CENTER),
							new HSSFCellModel(list, ALIGN_JUSTIFY, null) ,
							new HSSFCellModel(ele.getDefaultValue(), ALIGN_LEFT, null),
							new HSSFCellModel(ele.getFixedValue(), ALIGN_LEFT, null) });
				}
				int end = contents.size() - 1;
				// Merges take contents indices as sheet rows, the same mapping used for the
				// description merge.
				sheet.addMergedRegion(new CellRangeAddress(start, end, 0, 0));
				sheet.addMergedRegion(new CellRangeAddress(start, end, 1, 1));
				sheet.addMergedRegion(new CellRangeAddress(start, end, 2, 2));
				sheet.addMergedRegion(new CellRangeAddress(start, end, 3, 3));
			} else {
					contents.add(new HSSFCellModel[] {
					new HSSFCellModel(suoJin==null?ele.getId():(suoJin + line + ele.getId()), ALIGN_LEFT, null, null),
					new HSSFCellModel(ele.getLongname(), ALIGN_LEFT, null),
					new HSSFCellModel(getRootType(ele.getTypeObj()), ALIGN_LEFT, null),
					new HSSFCellModel(getBooleanValue(field.getRequired()), ALIGN_LEFT, null),
					new HSSFCellModel("NULL", ALIGN_LEFT, null) ,
					new HSSFCellModel(ele.getDefaultValue(), ALIGN_LEFT, null),
					new HSSFCellModel(ele.getFixedValue(), ALIGN_LEFT, null) });			
			}
		} else {
			// A group gets a two-cell row with its own id and name, unindented even when nested.
			contents.add(new HSSFCellModel[] {
					new HSSFCellModel(ele.getId(), ALIGN_LEFT, null),
					new HSSFCellModel(ele.getLongname(), ALIGN_LEFT, null) });
			// Every element that is not a DataInterfaceField is cast here; another subtype would
			// raise ClassCastException, which process rethrows.
			DataInterfaceFields fields = (DataInterfaceFields) ele;
			// A group with a null element list contributes only its own row.
			if (fields.getElements() != null) {
				List<DataInterfaceElement> childs = fields.getElements();
				for (DataInterfaceElement e : childs) {
					// Children of a top-level group get one indent, grandchildren two; recursion
					// is depth first, so each group's rows directly follow its own row.
					String path = suoJin==null?SUOJIN:suoJin+SUOJIN;
					//带缩进 并深度搜索
					processField(sheet, e, contents, path );
				}
			}
		}
	}

}
