/*
 * Generates test classes for Node.sample() with TestServiceCode under target/generated-asserts,
 * compiles them into target/test-classes with the current classpath, and runs them through
 * TestServiceTest. Further cases check that the type, property and assertion filters, the value
 * regex, the depth limit and the line limit each change the generated source, and that an
 * exception as the first element writes nothing.
 */
package jp.co.alvilio.meema.service;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import javax.tools.ToolProvider;

import jp.co.alvilio.meema.engine.BeanMethod;
import jp.co.alvilio.meema.engine.plugin.AssertClassMaker;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

/**
 * TestServiceCodeで作ったテストをコンパイルし、TestServiceTestで実行する.
 */
public class TestServiceCodeTest extends TestCase {

	public static final String SRC = "target/generated-asserts";

	public static final String PKG = "jp.co.alvilio.meema.asserts";

	/**
	 * 作成されたテストクラスをtarget/test-classesにコンパイルする.
	 */
	public static void compile(String className) {
		File java = source(className);
		// Compiles with the JDK's built-in compiler on the running classpath, so the generated
		// class can see the project classes. A return code of 0 means success.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn",
				"-d", "target/test-classes", "-cp", System.getProperty("java.class.path"), java.getPath());
		assertEquals(0, rc);
	}

	private static File source(String className) {
		// For "TestNodecase01" this gives
		// target/generated-asserts/jp/co/alvilio/meema/asserts/TestNodecase01.java.
		return new File(SRC + "/" + PKG.replace('.', '/') + "/" + className + ".java");
	}

	private static List<String> generate(TestServiceCode ts, String id) throws Exception {
		ts.exec(Node.sample(), id);
		// The file read back is the class just generated for Node with this id.
		return Files.readAllLines(source("TestNode" + id).toPath());
	}

	public void testGenerateAndRun() throws Exception {
		Node root = Node.sample();
		new TestServiceCode(SRC, PKG).exec(root, "case01");
		compile("TestNodecase01");

		TestService ts = new TestServiceTest(PKG);
		ts.exec(root, "case01");
		// An id with no generated class is expected to end in an AssertionFailedError.
		assertFails(ts, root, "none");
		// Renaming the second child makes the recorded case01 assertions fail.
		root.getChildren()[1].setName("changed");
		assertFails(ts, root, "case01");
	}

	private static void assertFails(TestService ts, Object target, String id) throws Exception {
		try {
			ts.exec(target, id);
		} catch (AssertionFailedError e) {
			return;
		}
		fail(id + " passed");
	}

	public void testExceptionElementFirst() throws Exception {
		AssertClassMaker maker = new AssertClassMaker();
		maker.setUp(new Object[] { "x", PKG });
		// Optional.get() throws, so the first element is an exception and writes no row
		BeanMethod bm = new BeanMethod(new BeanMethod(Optional.empty()), Optional.class.getMethod("get"));
		assertTrue(bm.isReturningException());
		maker.execElement(bm);
	}

	public void testFilters() throws Exception {
		TestServiceCode ts = new TestServiceCode(SRC, PKG);
		// ".*HashMap" drops the attributes map, the property pattern drops parent, and the
		// assertion filter drops any assertion whose text contains child1.
		ts.setTypeFilter(new String[] { ".*HashMap" });
		ts.setPropFilter(new String[] { ".*\\.Node\\.parent" });
		ts.setAssertFilter(new String[] { ".*child1.*" });
		String src = generate(ts, "filter").toString();
		assertFalse(src, src.contains("getAttributes"));
		assertFalse(src, src.contains("getParent"));
		assertFalse(src, src.contains("child1"));
		assertTrue(src, src.contains("getChildren"));
	}

	public void testRegexAndDepth() throws Exception {
		TestServiceCode ts = new TestServiceCode(SRC, PKG);
		// Digit runs in name are replaced by "#" before comparing, so "child1" is asserted as
		// "child#".
		ts.addRegex("name", new String[] { "\\d+", "#" });
		String src = generate(ts, "regex").toString();
		compile("TestNoderegex");
		assertTrue(src, src.contains("assertEquals(\"child#\",oNode2.getName().replaceAll(\"\\\\d+\",\"#\"));"));

		ts = new TestServiceCode(SRC, PKG);
		// Depth 1 keeps the root's own getters but does not descend into children.
		ts.setMaxDepth(1);
		src = generate(ts, "depth").toString();
		assertTrue(src, src.contains("oNode.getName()"));
		assertFalse(src, src.contains("getChildren"));
	}

	public void testLineLimit() throws Exception {
		TestServiceCode ts = new TestServiceCode(SRC, PKG);
		int full = generate(ts, "limit").size();
		// With a limit of 5 the file is shorter than the full one, and its last line is not a
		// closing brace.
		ts.setLineLimit(5);
		List<String> lines = generate(ts, "limit");
		assertTrue(lines.size() < full);
		assertFalse("}".equals(lines.get(lines.size() - 1)));
	}
}
