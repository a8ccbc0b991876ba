/*
 * Walks Node.sample() twice with an ExcelMaker plugin, then reads the second workbook back with
 * POI to check the sheet count, the header row and the rows of the Node sheet.
 */
package jp.co.alvilio.meema.engine.plugin;

import java.io.FileInputStream;

import jp.co.alvilio.meema.engine.Analyzer;
import jp.co.alvilio.meema.service.Node;

import junit.framework.TestCase;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 配列を含むグラフをエクセルに出力して読み戻す.
 */
public class ExcelMakerTest extends TestCase {

	public void testArrayOfBeans() throws Exception {
		Analyzer analyzer = new Analyzer();
		ExcelMaker maker = new ExcelMaker();
		analyzer.addPlugin("excel", maker);
		Node root = Node.sample();
		// a second walk of the same bean writes the whole graph again
		for (int i = 0; i < 2; i++) {
			// The output name is this path plus the case id, so the second pass writes
			// target/graphcase01.xls.
			maker.setFilePath("target/graph");
			analyzer.exec(root, new Object[] { "case0" + i });
		}

		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream("target/graphcase01.xls"));
		// Node, HashMap and Node[], whose cleaned name "Node" is taken
		assertEquals(3, wb.getNumberOfSheets());
		HSSFSheet sheet = wb.getSheet("Node");
		// Three "@" marker columns come first, then the bean's properties in alphabetical order.
		String[] header = { "@ParentName", "@Property", "@MyName", "attributes", "children", "class", "name", "parent", "weight" };
		for (int i = 0; i < header.length; i++) {
			assertEquals(header[i], sheet.getRow(0).getCell((short) i).getStringCellValue());
		}
		HSSFRow row = sheet.getRow(1);
		// Row 1 is the first child: "0" under "@Property", and its name under the "name" column.
		assertEquals("0", row.getCell((short) 1).getStringCellValue());
		assertEquals("child1", row.getCell((short) 6).getStringCellValue());
		// A header row plus one row for each of the three Nodes (the root and two children).
		assertEquals(4, sheet.getPhysicalNumberOfRows());
	}
}
