/*
 * Writes the values of checked objects into an Excel workbook through POI, with one sheet per
 * simple class name of the returned object and one row per object. objectBegin at the root clears
 * the sheet map, objectEnd turns the children of a checked BeanMethod into a row, and objectEnd at
 * depth 0 writes the workbook to filePath. setUp(Object[]) must come first because it creates the
 * workbook and map and reads the suffix; execElement does nothing.
 */
package jp.co.alvilio.meema.engine.plugin;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import jp.co.alvilio.meema.engine.BeanMethod;
import jp.co.alvilio.meema.util.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * エクセルファイルの出力
 *
 */
public class ExcelMaker implements Plugin {
	/** シートの現在のインデックス */
	private int sheetIdx;
	/** シートのカラムの名前 */
	private static String parentColumnName = "@ParentName";
	private static String propertyColumnName = "@Property";
	private static String myNameColumnName = "@MyName";
	
	/** ファイルの出力先パス */
	private String filePath;
  private String suffix;
	private Map<String, HSSFSheet> classNameMap;
	/** 出力する行*/
	private Map<String, String> row;
	private HSSFWorkbook wb;

	private static Log log = LogFactory.getLog(ExcelMaker.class);
	/**
	 * 初期化
	 */
	public void setUp(Object[] arg) {
		classNameMap = new HashMap<String, HSSFSheet>();
		wb = new HSSFWorkbook();
		sheetIdx = 0;
    // Expects at least one element; arg[0] is the optional suffix put into the file name.
    if(arg[0] != null && arg[0] instanceof String){ 
      suffix = (String)arg[0];
    }
	}
	
	public void execElement(BeanMethod bm) throws Exception {
	}

	
	/**
	 * オブジェクトの処理開始。最上位なら前処理を行う。
	 * @param bm　BeanMethodオブジェクト
	 */
	public void objectBegin(BeanMethod bm) throws Exception {
		if(bm.getDepth() == 0) {
			setUp(bm);
		}
	}
	
	/**
	 * 子要素の値を1行としてクラスごとのシートに出力する。
	 * @param bm　BeanMethodオブジェクト
	 */
	public void objectEnd(BeanMethod bm) throws Exception {
		if(!bm.isCheckOn())
			return;
		// The TreeMap sorts by property name, so header columns and values come out in the same
		// order; later rows line up with the header only when their objects have the same property
		// set.
		row = new TreeMap<String,String>();
		Iterator<BeanMethod> it = bm.getBeanMethods().iterator();
		while(it.hasNext()){
			BeanMethod koBm = it.next();
			// Null values are kept so the property still takes a column.
			if(koBm.getReturnObject() != null ){
				row.put(koBm.getPropertyName(), koBm.getReturnObject().toString());
			} else {
				row.put(koBm.getPropertyName(), null);
			}
		}
		// An object with no children writes nothing here, but the depth 0 check below still runs.
		if(!row.isEmpty()){
			String returnClassName = bm.getReturnObject().getClass().getSimpleName();
			HSSFSheet sheet = classNameMap.get(returnClassName);
			if(sheet == null) {
				sheet = wb.createSheet();
				// Characters Excel does not allow in sheet names are removed, so "Foo[]" becomes
				// "Foo".
				String sheetName = returnClassName.replaceAll("/", "");
				sheetName = sheetName.replaceAll("\\\\", "");
				sheetName = sheetName.replaceAll("\\*", "");
				sheetName = sheetName.replaceAll("\\?", "");
				sheetName = sheetName.replaceAll("\\[", "");
				sheetName = sheetName.replaceAll("\\]", "");
				// Excel limits sheet names to 31 characters; longer names are cut to 30.
				if(sheetName.length() > 31) {
					sheetName = sheetName.substring(0,30);
				}
				// A name already taken gets sheetIdx appended, trimmed to stay within 31, e.g.
				// "Foo" at index 3 becomes "Foo3".
				if(wb.getSheetIndex(sheetName) != -1) {
					sheetName = sheetName.substring(0, Math.min(sheetName.length(), 31 - String.valueOf(sheetIdx).length())) + sheetIdx;
				}
				// sheetIdx counts the sheets created so far, so it is the index of the sheet just
				// made.
				wb.setSheetName(sheetIdx,sheetName,HSSFWorkbook.ENCODING_UTF_16);
				sheetIdx++;
				classNameMap.put(returnClassName,sheet);
				// The header holds three fixed columns, then one per property starting at column
				// 3.
				HSSFRow headerRow = sheet.createRow(0);
				this.setToCell(headerRow, 0, parentColumnName);
				this.setToCell(headerRow, 1, propertyColumnName);
				this.setToCell(headerRow, 2, myNameColumnName);
				Iterator<String> it2 = row.keySet().iterator();
				int i = 3;
				while(it2.hasNext()) {
					this.setToCell(headerRow, i, it2.next());
					i++;
				}
			}
			// Appends below the last row, so the first value row is 1, under the header at 0.
			HSSFRow valueRow = sheet.createRow(sheet.getLastRowNum() + 1);
			if(bm.getBean() != null){
				this.setToCell(valueRow, 0, bm.getBean().toString());
			}
			if(bm.getReturnObject() != null){
				this.setToCell(valueRow, 1, bm.getPropertyName());
			}
			if(bm.getReturnObject() != null){
				this.setToCell(valueRow, 2, bm.getReturnObject().toString());
			}
			Iterator<String> it2 = row.values().iterator();
			int i = 3;
			while(it2.hasNext()) {
				this.setToCell(valueRow, i, it2.next());
				i++;
			}
		}
    // The root's own row is written before the workbook is saved.
    if(bm.getDepth() == 0) {
      tearDown(bm);
    }   
	}
	
	private HSSFCell setToCell(HSSFRow row,int i,String val){
		HSSFCell cell = row.createCell((short)i);
		cell.setEncoding(HSSFWorkbook.ENCODING_UTF_16);
		cell.setCellValue(val);
		return cell;
	}
	

	/**
	 * 前処理
	 */
	private void setUp(BeanMethod bm) throws Exception{
		classNameMap.clear();
	}
	
	/**
	 * 後処理
	 */
	private void tearDown(BeanMethod bm) throws Exception {
    // For example "out" becomes "out.xls", then Util.putMidfix adds the suffix.
    if(!filePath.endsWith("xls")){
      filePath += ".xls";
    }
		if(suffix != null)  {
      filePath = Util.putMidfix(filePath,suffix);
    }
    FileOutputStream fos = new FileOutputStream(filePath);
		wb.write(fos);
		fos.close();
		log.info("ExcelMaker:excel file '" + filePath + "' was written!"); 
	}

	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String path) {
		this.filePath = path;
	}

}
