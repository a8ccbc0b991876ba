/*
 * Builds a SeleniumTester around the given Selenium session and a TestServiceTest for the package,
 * with HTML output off until setMakeHtml(true) is called.
 */
package jp.co.alvilio.meema.selenium;

import com.thoughtworks.selenium.Selenium;

import jp.co.alvilio.meema.service.TestServiceTest;

public class SeleniumAssertExe extends SeleniumAssertBase {

	public SeleniumAssertExe(Selenium selenium, String packageName) {
		tester = new SeleniumTester(selenium);
		setMakeHtml(false);
		ts = new TestServiceTest(packageName);
	}

}
