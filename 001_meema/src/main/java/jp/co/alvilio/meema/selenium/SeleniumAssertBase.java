/*
 * Forwards each assertion call to a SeleniumTester, then passes that tester to a TestService,
 * which runs the matching test method. A subclass must set tester and ts before any method is
 * called.
 */
package jp.co.alvilio.meema.selenium;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import jp.co.alvilio.meema.service.TestService;

public abstract class SeleniumAssertBase implements SeleniumAssert {

	protected SeleniumTester tester;

	protected TestService ts;

	private boolean makeHtml;

	/**
	 * makeHtml() sets this and each exec clears it, so a requested HTML report covers only the
	 * next exec.
	 */
	private boolean htmlFlg = false;

	public void addHtmlRegex(String title, String regex) {
		tester.addHtmlRegex(title, regex);
	}

	/**
	 * 自動テスト実行
	 * <p>
	 * SeleniumTesterの実行後、makeHtmlが有効で{@link #makeHtml()}が呼ばれていれば
	 * 接尾辞をもとにHtmlを作成する。<br>
	 * その後、テストクラスの対応するメソッドを呼び出し、最後にSeleniumTesterをクリアする。
	 * 
	 * @param suffix
	 *            パターンライン特定接尾辞
	 * @throws Exception
	 */
	public void exec(String suffix) throws Exception {
		tester.exec();
		// A report is written only when both the setMakeHtml switch and the per-run request are
		// on.
		if (makeHtml && htmlFlg) {
			tester.makeHtml(suffix);
		}
		htmlFlg = false;

		ts.exec(tester, suffix);

		// Clearing happens after the test service runs, so the same tester can collect fresh
		// checks for the next suffix.
		tester.clear();
	}

	public SeleniumAssert execSql(String sql, Connection connection) throws SQLException {
		tester.execSql(sql, connection);
		return this;
	}

	public SeleniumAssert checkTable(String tableId) {
		tester.execTable(tableId);
		return this;
	}

	/**
	 * This only records the request; the HTML itself is written later, inside exec.
	 */
	public SeleniumAssert makeHtml() throws IOException {
		this.htmlFlg = true;
		return this;
	}

	public void setDirPath(String dirPath) {
		tester.setDirPath(dirPath);
	}

	public void setMakeHtml(boolean makeHtml) {
		this.makeHtml = makeHtml;
	}

}
