/*
 * Runs an already generated JUnit test against a target object. It builds the test class name from
 * the package, the target's simple class name and a suffix, then calls the matching method by
 * reflection. A missing class or method fails the test through Assert.fail.
 */
package jp.co.alvilio.meema.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.alvilio.meema.engine.plugin.Plugin;
import jp.co.alvilio.meema.util.Service;
import jp.co.alvilio.meema.util.Util;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * 
 *作成済みのテストクラスのメソッドを呼び出してテストを実行
 */
public class TestServiceTest extends TestServiceSuper {

	private static final String strTest = ".Test";

	protected Service service;

	/**
	 * コンストラクタ
	 */
	public TestServiceTest(String packageName) {
		this.service = new Service();
		setPackageName(packageName);
	}

	public void exec(Object target, String strExt) throws Exception {
		// For example, package jp.example, target class Order and suffix 1 give
		// jp.example.TestOrder1.
		String strTestClass = this.packageName + strTest + target.getClass().getSimpleName() + strExt;
		TestCase test;

		try {
			test = (TestCase) Class.forName(strTestClass).newInstance();
		} catch (ClassNotFoundException e) {
			Assert.fail("テストクラス:" + strTestClass + "が見つかりません！！");
			return;
		}

		String strTestMethod = Util.getTestMethodName(target, strExt);
		// The test method's single parameter type is the class named by Util.getExAopName for the
		// target's class, which may differ from the target's own class.
		Class[] classes = { getExAopClass(target.getClass()) };
		Method method;
		try {
			method = test.getClass().getMethod(strTestMethod, classes);
		} catch (NoSuchMethodException e) {
			Assert.fail("テストメソッド:" + strTestMethod + "が見つかりません！！");
			return;
		}
		Object[] params = { target };

		try {
			method.invoke(test, params);
		} catch (InvocationTargetException e) {
			// The cause is rethrown unwrapped, so assertion errors reach JUnit as failures rather
			// than as a reflection exception.
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			} else {
				throw (Exception) e.getCause();
			}
		}

	}

	private Class getExAopClass(Class targetClass) throws ClassNotFoundException {
		String name = Util.getExAopName(targetClass);
		return Class.forName(name);
	}

	/**
	 * No plugin is used when running tests, and the line-limit methods below do nothing: the
	 * getter returns 0 and the setter ignores its value.
	 */
	protected Plugin getPlugin() {
		return null;
	}

	public int getLineLimit() {

		return 0;
	}

	public void setLineLimit(int limit) {

	}

}
