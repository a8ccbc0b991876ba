/*
 * Writes a local page with a timestamp and an items table, and fills an in-memory H2 table. Both
 * are recorded with SeleniumTester, and the recording is turned into a compiled test class
 * TestSeleniumTestercase01. SeleniumAssertExe then replays that case: it must pass while the page
 * and database match the recording, and fail once a table cell or a database row changes. The test
 * also checks that the written HTML keeps the data but loses the timestamp.
 */
package jp.co.alvilio.meema.selenium;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import com.thoughtworks.selenium.Selenium;
import com.thoughtworks.selenium.webdriven.WebDriverBackedSelenium;

import jp.co.alvilio.meema.service.TestServiceCode;
import jp.co.alvilio.meema.service.TestServiceCodeTest;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import org.openqa.selenium.htmlunit.HtmlUnitDriver;

/**
 * 画面とデータベースの状態からテストを作り、SeleniumAssertExeで確認する.
 */
public class SeleniumAssertExeTest extends TestCase {

	private static final String SQL = "select id, name from item order by id";

	private File page = new File("target/items.html");

	private Selenium selenium;

	private long time;

	private void openPage(String fruit) throws Exception {
		// The time is kept so the test can later assert that it was stripped from the HTML.
		time = System.currentTimeMillis();
		FileWriter w = new FileWriter(page);
		w.write("<html><head><title>Items</title></head><body><p>at " + time + "</p>"
				+ "<table id=\"items\"><tr><th>id</th><th>name</th></tr>"
				+ "<tr><td>1</td><td>" + fruit + "</td></tr></table></body></html>");
		w.close();
		selenium.open(page.toURI().toString());
	}

	public void testPageAndDatabase() throws Exception {
		// HtmlUnitDriver(true) enables JavaScript. The base URL is the page file itself.
		selenium = new WebDriverBackedSelenium(new HtmlUnitDriver(true), page.toURI().toString());
		openPage("apple");
		// An in-memory database named "meema" that exists only while a connection to it is open.
		// The page says "apple" and the table says "lemon", and each is checked only against its
		// own recording.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:meema");
		con.createStatement().execute("create table item(id int primary key, name varchar(20))");
		PreparedStatement ps = con.prepareStatement("insert into item values(?, ?)");
		ps.setInt(1, 1);
		ps.setString(2, "lemon");
		ps.executeUpdate();

		SeleniumTester tester = new SeleniumTester(selenium);
		tester.exec();
		tester.execTable("items");
		tester.execSql(SQL, con);
		// The generated class name is "Test" + "SeleniumTester" + "case01", in the shared source
		// directory and package.
		new TestServiceCode(TestServiceCodeTest.SRC, TestServiceCodeTest.PKG).exec(tester, "case01");
		TestServiceCodeTest.compile("TestSeleniumTestercase01");

		SeleniumAssertExe exe = new SeleniumAssertExe(selenium, TestServiceCodeTest.PKG);
		// For pages titled "Items", "at <millis>" is removed, so the output does not depend on the
		// time.
		exe.addHtmlRegex("Items", "at \\d+");
		exe.setMakeHtml(true);
		exe.setDirPath("target");
		// Rewriting the page gives a new timestamp but the same cells, so the replay should pass.
		// The chained calls return the object that exec is then run on.
		openPage("apple");
		exe.checkTable("items").execSql(SQL, con).makeHtml();
		exe.exec("case01");
		// makeHtml names its file after the case id: target/case01.html.
		String html = new String(Files.readAllBytes(new File("target/case01.html").toPath()), "UTF-8");
		assertTrue(html, html.contains("apple"));
		assertFalse(html, html.contains(String.valueOf(time)));

		// Only cell "items.1.1" changes (apple to pear), which must make the case fail.
		openPage("pear");
		assertFails(exe.checkTable("items").execSql(SQL, con));

		openPage("apple");
		// The page is back to "apple", so only the SQL result (lemon to lime) differs.
		ps = con.prepareStatement("update item set name = ? where id = ?");
		ps.setString(1, "lime");
		ps.setInt(2, 1);
		ps.executeUpdate();
		assertFails(exe.checkTable("items").execSql(SQL, con));
		con.close();
	}

	/**
	 * Only an AssertionFailedError counts as the expected failure. Any other exception propagates
	 * and errors the test.
	 */
	private static void assertFails(SeleniumAssert exe) throws Exception {
		try {
			exe.exec("case01");
		} catch (AssertionFailedError e) {
			return;
		}
		fail("case01 passed");
	}
}
