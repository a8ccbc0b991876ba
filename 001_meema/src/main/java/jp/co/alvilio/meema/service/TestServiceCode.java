/*
 * Sets up an AssertClassMaker plugin that writes assertion classes into the package's directory
 * under a source root, and adjusts the inherited filter and exec steps for it. The plugin is
 * created once and reused. Line-limit and regex settings go straight to it.
 */
package jp.co.alvilio.meema.service;

import jp.co.alvilio.meema.engine.Analyzer;
import jp.co.alvilio.meema.engine.plugin.AssertClassMaker;
import jp.co.alvilio.meema.engine.plugin.Plugin;

public class TestServiceCode extends TestServiceSuper {

	private String[] assertFilter;

	protected AssertClassMaker classMaker;

	public TestServiceCode(String srcDirPath, String packageName) {
		setSrcPath(srcDirPath);
		setPackageName(packageName);
		// This call has to come before classMaker is used below, because getPlugin creates it on
		// the first call.
		getPlugin();
		// Dots in the package become path separators, so src/test and jp.example give
		// src/test/jp/example.
		classMaker.setSrcPath(srcDirPath + "/" + packageName.replace('.', '/'));
	}

	public TestServiceCode(String srcDirPath, String packageName, String encode) {
		this(srcDirPath, packageName);
		classMaker.setEncode(encode);
	}

	public String[] getAssertFilter() {
		return assertFilter;
	}

	public void setAssertFilter(String[] assertFilter) {
		this.assertFilter = assertFilter;
	}

	public Plugin getPlugin() {
		if (classMaker == null) {
			classMaker = new AssertClassMaker();
		}
		return classMaker;
	}

	protected void setFilter(Plugin plugin, Analyzer analyzer) {
		super.setFilter(plugin, analyzer);
		// After the inherited filters, each assertFilter entry is passed to the plugin in order; a
		// null array adds none. Because of the cast, the plugin must be an AssertClassMaker.
		if (assertFilter != null) {
			for (int i = 0; i < assertFilter.length; i++) {
				((AssertClassMaker) plugin).setAsserFilter(assertFilter[i]);
			}
		}

	}

	protected void exec(Object target, Plugin plugin, Object[] args) throws Exception {
		// Only the first argument is kept, and the package name is added as the second, so args
		// must have at least one element.
		Object[] extArgs = { args[0], this.packageName };
		super.exec(target, plugin, extArgs);
	}

	public int getLineLimit() {
		return classMaker.getLineLimit();
	}

	public void setLineLimit(int limit) {
		classMaker.setLineLimit(limit);
	}

	public void addRegex(String title, String[] substitution) {
		classMaker.addRegex(title, substitution);
	}

}
