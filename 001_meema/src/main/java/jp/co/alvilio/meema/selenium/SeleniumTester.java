/*
 * Records a snapshot of a Selenium-driven page and of a database so that tests can later be
 * created from it or checked against it. The snapshot holds the page title, every cell of each
 * requested table keyed by a "tableId.row.col" address, and the rows each SQL query returned, all
 * read back through the getters. exec, execTable and execSql each add to state that persists
 * across calls until clear resets those three parts. The HTML regex map and the output directory
 * are not reset by clear. makeHtml writes the current page source under dirPath, after deleting
 * what the regex registered for the page title matches.
 */
package jp.co.alvilio.meema.selenium;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.thoughtworks.selenium.Selenium;

import jp.co.alvilio.meema.util.Service;

/**
 * 画面(タイトル、テーブル)とデータベース(SQLの結果)の状態を記録する.
 * <p>
 * 記録した状態はgetterで取得でき、テストの作成と実行の対象になる。
 */
public class SeleniumTester {

	private Selenium selenium;

	private String title;

	/** テーブルID → (セルのアドレス"tableId.row.col" → 値) */
	private Map<String, Map<String, String>> tables = new TreeMap<String, Map<String, String>>();

	/** SQL → 行(列ラベル → 値)の配列 */
	private Map<String, Map[]> sqlResults = new TreeMap<String, Map[]>();

	/** ページのタイトル → Html出力時に除く正規表現 */
	private Map<String, String> htmlRegexMap = new HashMap<String, String>();

	private String dirPath;

	private Service service = new Service();

	public SeleniumTester(Selenium selenium) {
		this.selenium = selenium;
	}

	/**
	 * 現在のページのタイトルを記録する.
	 */
	public void exec() {
		title = selenium.getTitle();
	}

	/**
	 * 指定IDのテーブルの全セルを記録する.
	 * @param tableId テーブルのID
	 */
	public void execTable(String tableId) {
		// TreeMap sorts addresses as strings, so "t.10.0" comes before "t.2.0".
		Map<String, String> cells = new TreeMap<String, String>();
		// The parentheses make the later [n] index count rows across the whole table in document
		// order, not by position under each parent, so rows in separate sections share one
		// numbering.
		String rowPath = "(//table[@id='" + tableId + "']//tr)";
		int rows = selenium.getXpathCount(rowPath).intValue();
		for (int row = 0; row < rows; row++) {
			int cols = selenium.getXpathCount(rowPath + "[" + (row + 1) + "]/*").intValue();
			for (int col = 0; col < cols; col++) {
				String address = tableId + "." + row + "." + col;
				cells.put(address, selenium.getTable(address));
			}
		}
		// Recording the same table ID again replaces its earlier cells completely.
		tables.put(tableId, cells);
	}

	/**
	 * SQLを実行し、結果の行を記録する.
	 * @param sql SQL
	 * @param connection 接続
	 * @throws SQLException SQLのエラー
	 */
	public void execSql(String sql, Connection connection) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Statement st = connection.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new TreeMap<String, Object>();
				// JDBC columns start at 1. The label (alias) is the key, so two columns with the
				// same label keep only the later value.
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
			rs.close();
		} finally {
			// The statement is closed even when the query throws, and in that case nothing is
			// stored for this SQL.
			st.close();
		}
		// Keyed by the SQL text, so re-running the same query replaces its result. A query with no
		// rows stores a zero-length array.
		sqlResults.put(sql, rows.toArray(new Map[rows.size()]));
	}

	/**
	 * Html出力時に除く正規表現をページごとに登録する.
	 * @param title ページのタイトル
	 * @param regex 正規表現
	 */
	public void addHtmlRegex(String title, String regex) {
		htmlRegexMap.put(title, regex);
	}

	/**
	 * 現在のページのHtmlを"接尾辞.html"に出力する.
	 * @param suffix 接尾辞
	 * @throws IOException 出力のエラー
	 */
	public void makeHtml(String suffix) throws IOException {
		String html = selenium.getHtmlSource();
		// The regex is looked up by the browser's current title, not by the recorded one. With "at
		// \\d+" registered for "Items", "at 1700" is removed from the output.
		String regex = htmlRegexMap.get(selenium.getTitle());
		if (regex != null) {
			html = html.replaceAll(regex, "");
		}
		// The file is dirPath/suffix.html; for suffix "case01" this is "case01.html" in that
		// directory.
		BufferedWriter bw = service.openFile(new File(dirPath, suffix + ".html").getPath());
		bw.write(html);
		service.closeFile(bw);
	}

	/**
	 * 記録した状態を消去する.
	 */
	public void clear() {
		title = null;
		tables.clear();
		sqlResults.clear();
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	public String getTitle() {
		return title;
	}

	public Map<String, Map<String, String>> getTables() {
		return tables;
	}

	public Map<String, Map[]> getSqlResults() {
		return sqlResults;
	}
}
