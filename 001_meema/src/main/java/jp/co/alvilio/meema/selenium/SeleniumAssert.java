/*
 * Declares the chaining assertion API for a Selenium-driven test: execSql, checkTable and makeHtml
 * return the same object, and exec runs the collected checks under a suffix.
 */
package jp.co.alvilio.meema.selenium;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public interface SeleniumAssert {

	public void addHtmlRegex(String title, String regex);

	public void exec(String suffix) throws Exception;

	public SeleniumAssert execSql(String sql, Connection connection) throws SQLException;

	public SeleniumAssert checkTable(String tableId);

	public SeleniumAssert makeHtml() throws IOException;

	public void setMakeHtml(boolean makeHtml);

	public void setDirPath(String dirPath);

}
