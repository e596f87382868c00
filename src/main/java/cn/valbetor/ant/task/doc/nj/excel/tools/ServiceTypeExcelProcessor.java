/*
 * Turns a list of service types into an Excel workbook and saves it to the given file. The
 * workbook has an overview sheet that lists each type's services in two side-by-side name/code
 * column pairs, and one detail sheet per type that lists each service's input and output fields.
 * process builds the overview, then calls createServiceDetail to add the detail sheets, then
 * createLink to connect the overview's service codes to those sheets, and then writes the file.
 * The detail sheets must exist before createLink runs, because a row gets a link only when a sheet
 * named after its type is found. processField recurses into nested field groups and indents each
 * nested field id.
 */
package cn.valbetor.ant.task.doc.nj.excel.tools;

import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceElement;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceField;
import cn.valbetor.ltts.frw.model.datainterface.DataInterfaceFields;
import cn.valbetor.ltts.frw.model.tran.service.Service;
import cn.valbetor.ltts.frw.model.tran.service.ServiceType;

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

public class ServiceTypeExcelProcessor extends AbstractExcelProcessor<ServiceType> {
	/**
	 * Indentation unit of eight spaces; processField adds one more unit for each nesting level.
	 */
	private static final String SUOJIN = "        ";
	/**
	 * Connector placed between a nested field's indentation and its id.
	 */
	private static final String line = "└------------";

	@Override
	public HSSFWorkbook process(List<ServiceType> models, File fileName) {
		try {
			HSSFWorkbook book = new HSSFWorkbook();
			// Takes the file name up to its first dot, so "report.xls" gives "report" and the
			// sheet is named "report服务总览". A name with no dot gives indexOf -1, and substring then
			// throws; the catch below rethrows that as a RuntimeException.
			String name = fileName.getName().substring(0, fileName.getName().indexOf("."));
			HSSFSheet overView = book.createSheet(name + "服务总览");
			short borderStyle = HSSFCellStyle.BORDER_THIN;
			HSSFFont underlineFont = book.createFont();
			underlineFont.setUnderline(UNDERLINE);
			underlineFont.setColor(HSSFColor.BLUE.index);
			HSSFFont boldFont = book.createFont();
			boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			// 边框样式
			HSSFCellStyle style = book.createCellStyle();
			style.setBorderLeft(borderStyle);
			style.setBorderBottom(borderStyle);
			style.setBorderRight(borderStyle);
			style.setBorderTop(borderStyle);
			// 首行样式
			HSSFCellStyle headerStyle = book.createCellStyle();
			headerStyle.setBorderLeft(borderStyle);
			headerStyle.setBorderBottom(borderStyle);
			headerStyle.setBorderRight(borderStyle);
			headerStyle.setBorderTop(borderStyle);
			headerStyle.setFillPattern(FILLPATTERN);
			headerStyle.setFillForegroundColor(FGC_GREY_25);
			// 链接样式
			HSSFCellStyle linkStyle = book.createCellStyle();
			linkStyle.setBorderLeft(borderStyle);
			linkStyle.setBorderBottom(borderStyle);
			linkStyle.setBorderRight(borderStyle);
			linkStyle.setBorderTop(borderStyle);
			linkStyle.setFont(underlineFont);
			// 首行
			HSSFRow title = overView.createRow(0);
			HSSFCell t_cell0 = title.createCell(0);
			t_cell0.setCellValue("服务类型码");
			t_cell0.setCellStyle(headerStyle);
			HSSFCell t_cell1 = title.createCell(1);
			t_cell1.setCellValue("服务中文名称");
			t_cell1.setCellStyle(headerStyle);
			HSSFCell t_cell2 = title.createCell(2);
			t_cell2.setCellValue("服务码");
			t_cell2.setCellStyle(headerStyle);
			HSSFCell t_cell3 = title.createCell(3);
			t_cell3.setCellValue("服务中文名称");
			t_cell3.setCellStyle(headerStyle);
			HSSFCell t_cell4 = title.createCell(4);
			t_cell4.setCellValue("服务码");
			t_cell4.setCellStyle(headerStyle);
			HSSFCellStyle categoryStyle = book.createCellStyle();
			categoryStyle.setWrapText(true);
			categoryStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			categoryStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			categoryStyle.setFont(boldFont);

			for (ServiceType serviceType : models) {
				// A row is added before every type, even one with no services, so types are
				// separated by a spacer row. Because the header already occupies row 0, the first
				// spacer lands at row 1.
				HSSFRow blankRow = overView.createRow(overView.getLastRowNum() + 1);
				if (serviceType.getServices() == null || serviceType.getServices().size() == 0) {
					continue;
				}
				blankRow.createCell(0);
				blankRow.createCell(1);
				blankRow.createCell(2);
				blankRow.createCell(3);
				blankRow.createCell(4);
				// The first half receives ceil(n/2) services. For n=5, 5/2+5%2=3, so this half
				// holds indices 0-2 and service2 holds 3-4. For n=1, service2 stays null.
				List<Service> service1 = serviceType.getServices().subList(0,
						serviceType.getServices().size() / 2 + serviceType.getServices().size() % 2);
				List<Service> service2 = null;
				if (serviceType.getServices().size() > 1) {
					service2 = serviceType.getServices().subList(
							serviceType.getServices().size() / 2 + serviceType.getServices().size() % 2,
							serviceType.getServices().size());
				}
				// The first row of this type's block; the block is merged in column 0 after the
				// loop.
				int start = overView.getLastRowNum() + 1;
				for (int i = 0; i < service1.size(); i++) {
					int lastnm = overView.getLastRowNum() + 1;
					HSSFRow row = overView.createRow(lastnm);
					HSSFCell category = row.createCell(0);

					// The label goes only on the first row because the merged cell shows its
					// top-left value. createLink later parses the "longname(id)" form at the "("
					// to find the type's sheet.
					if (i == 0) {
						category.setCellValue(serviceType.getLongname() + "(" + serviceType.getId() + ")");
					}
					category.setCellStyle(categoryStyle);
					HSSFCell cellName1 = row.createCell(1);
					cellName1.setCellValue(service1.get(i).getLongname());
					cellName1.setCellStyle(style);
					HSSFCell cellLname2 = row.createCell(2);
					cellLname2.setCellValue(service1.get(i).getId());
					cellLname2.setCellStyle(linkStyle);
					HSSFCell cellName3 = row.createCell(3);
					cellName3.setCellStyle(style);
					// The second half can be one shorter than the first. For n=5, row i=2 has no
					// second-half entry, so cells 3 and 4 are styled but left empty.
					if (service2 != null && i <= service2.size() - 1) {
						cellName3.setCellValue(service2.get(i).getLongname());
					}
					HSSFCell cellLname4 = row.createCell(4);
					cellLname4.setCellStyle(linkStyle);
					if (service2 != null && i <= service2.size() - 1) {
						cellLname4.setCellValue(service2.get(i).getId());
					}

				}
				// end is the last row written for this type, and column 0 is merged from start to
				// end so the type label spans the whole block.
				int end = overView.getLastRowNum();
				overView.addMergedRegion(new CellRangeAddress(start, end, 0, 0));
			}

			// Autosizing runs after every row is filled, so the widths cover all the content.
			overView.autoSizeColumn(0);
			overView.autoSizeColumn(1);
			overView.autoSizeColumn(2);
			overView.autoSizeColumn(3);
			overView.autoSizeColumn(4);

			// Builds the detail sheets before the links, because createLink looks them up by name.
			createServiceDetail(book, models);
			createLink(book, overView);
			writeFile(fileName.getAbsolutePath(), book);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// Returns null on success; the workbook is only written to the file.
		return null;
	}

	/**
	 * Scans every overview row. sheetName carries over from row to row, so rows under a merged
	 * label use the most recently seen type name; the header row has no "(", so nothing is linked
	 * before the first label.
	 */
	private void createLink(HSSFWorkbook book, HSSFSheet overView) {
		int rows = overView.getLastRowNum();
		String sheetName = null;
		HSSFSheet desctSheet;
		for (int j = 0; j <= rows; j++) {
			HSSFRow row = overView.getRow(j);

			if (row != null) {
				HSSFCell cell = row.getCell(0);
				if (cell != null && cell.getStringCellValue() != null && cell.getStringCellValue().trim().length() > 0
						&& cell.getStringCellValue().trim().indexOf("(") != -1) {
					// The target sheet name is the text before "(", trimmed, so "Deposit(D01)"
					// gives "Deposit". This matches the sheet name that createServiceDetail takes
					// from getLongname.
					sheetName = cell.getStringCellValue().trim()
							.substring(0, cell.getStringCellValue().trim().indexOf("(")).trim();
				}
				if (sheetName != null) {
					desctSheet = book.getSheet(sheetName);
					if (desctSheet != null) {
						HSSFCell cell2 = row.getCell(2);
						if (cell2 != null) {
							// Hands the code cell, its text, the target sheet and 3 to the
							// inherited createLink overload.
							createLink(cell2, cell2.getStringCellValue(), desctSheet, 3);
						}

						HSSFCell cell4 = row.getCell(4);
						if (cell4 != null) {
							createLink(cell4, cell4.getStringCellValue(), desctSheet, 3);
						}
					}

				}
			}
		}
	}

	private void createServiceDetail(HSSFWorkbook book, List<ServiceType> models) {
		for (ServiceType serviceType : models) {
			// Types that share a longname get a single sheet; the first type with that name fills
			// it and later ones are skipped.
			if (book.getSheet(serviceType.getLongname()) != null) {
				continue;
			}
			// The sheet is created before the null check, so a type with no service list still
			// gets an empty sheet, and createLink can find it.
			HSSFSheet serviceSheet = book.createSheet(serviceType.getLongname());
			List<Service> serivces = serviceType.getServices();
			if (serivces == null) {
				continue;
			}
			// Rows are collected here and written together by the inherited createRow at the end.
			// Each element is one row of cells.
			List<HSSFCellModel[]> contents = new ArrayList<HSSFCellModel[]>();
			for (Service service : serivces) {

				// Each service block is a summary row, an input heading row with "NULL" fillers, a
				// column header row, the input field rows, the same three parts for the output,
				// and finally an empty array used as a spacer row.
				contents.add(new HSSFCellModel[] {
						new HSSFCellModel("服务中文名：", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel(service.getLongname(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel("服务码：", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel(service.getId(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel("服务类别：", ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY),
						new HSSFCellModel(serviceType.getKind().getLongName(), ALIGN_LEFT, FILLPATTERN, FGC_BLUE_GREY) });
				
				/*
				 * 处理输入接口
				 */
				contents.add(new HSSFCellModel[] { new HSSFCellModel("输入接口：", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25) });
				contents.add(new HSSFCellModel[] { new HSSFCellModel("字段码", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("类    型", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("字    典", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("默认值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("固定值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25) });
				//填充输入接口
				List<DataInterfaceElement> input = service.getDataInterface().getInput().getElements();
				// A service whose data interface, input or element list is null throws here, and
				// process turns that into a RuntimeException. Top-level elements pass a null
				// indent, so their ids are written without indentation.
				for (DataInterfaceElement ele : input) {
					processField(serviceSheet, ele, contents, null);
				}
				/*
				 * 处理输出接口
				 */
				contents.add(new HSSFCellModel[] { new HSSFCellModel("输出接口：", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("NULL", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25) });
				contents.add(new HSSFCellModel[] { new HSSFCellModel("字段名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("中文名", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("类    型", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("字    典", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("默认值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25),
						new HSSFCellModel("固定值", ALIGN_LEFT, FILLPATTERN, FGC_GREY_25) });
				//填充输出接口
				List<DataInterfaceElement> out = service.getDataInterface().getOutput().getElements();
				for (DataInterfaceElement ele : out) {
					processField(serviceSheet, ele, contents, null);
				}
				//空行
				contents.add(new HSSFCellModel[] {});
			}
			// Writes all collected rows into the sheet, and then the six used columns are
			// autosized.
			createRow(contents, serviceSheet);
			serviceSheet.autoSizeColumn(0);
			serviceSheet.autoSizeColumn(1);
			serviceSheet.autoSizeColumn(2);
			serviceSheet.autoSizeColumn(3);
			serviceSheet.autoSizeColumn(4);
			serviceSheet.autoSizeColumn(5);
		}
	}

	/**
	 * Adds rows for one element and its descendants to contents in depth-first order. suoJin is
	 * null at the top level and gains eight spaces for each level of nesting.
	 */
	private void processField(HSSFSheet sheet, DataInterfaceElement ele, List<HSSFCellModel[]> contents, String suoJin) {
		if (ele instanceof DataInterfaceField) {

			// A top-level field id is written as is. A field at depth 1 gets eight spaces, the
			// connector and then the id; a field at depth 2 gets sixteen spaces first.
			contents.add(new HSSFCellModel[] {
					new HSSFCellModel(suoJin == null ? ele.getId() : (suoJin + line + ele.getId()), ALIGN_LEFT, null,
							null),
					new HSSFCellModel(ele.getLongname(), ALIGN_LEFT, null),
					new HSSFCellModel(ele.getType(), ALIGN_LEFT, null),
					new HSSFCellModel(ele.getRef(), ALIGN_LEFT, null),
					new HSSFCellModel(ele.getDefaultValue(), ALIGN_LEFT, null),
					new HSSFCellModel(ele.getFixedValue(), ALIGN_LEFT, null) });
		} else {

			// A group row holds only the id and long name, and the group id is written without
			// indentation even when the group is nested.
			contents.add(new HSSFCellModel[] { new HSSFCellModel(ele.getId(), ALIGN_LEFT, null),
					new HSSFCellModel(ele.getLongname(), ALIGN_LEFT, null) });
			// Any element that is not a DataInterfaceField is cast to DataInterfaceFields, so any
			// other element type would throw a ClassCastException here.
			DataInterfaceFields fields = (DataInterfaceFields) ele;
			if (fields.getElements() != null) {
				List<DataInterfaceElement> childs = fields.getElements();
				for (DataInterfaceElement e : childs) {
					// Each child is indented one level deeper than the current suoJin.
					String path = suoJin == null ? SUOJIN : (suoJin + SUOJIN);
					processField(sheet, e, contents, path);
				}

			}
		}

	}

}
