/*
 * Holds the settings shared by the services that create and run tests (package, source path, type
 * and property filters, maximum depth) and runs an Analyzer with them. exec(target, id) obtains
 * the output plugin from the subclass and passes the id as the plugin's only argument. Each run
 * builds a new Analyzer, so filters registered in one run never carry into the next. Assertion
 * filters are accepted but ignored at this level.
 */
package jp.co.alvilio.meema.service;

import jp.co.alvilio.meema.engine.Analyzer;
import jp.co.alvilio.meema.engine.plugin.Plugin;

/**
 * テスト作成とテスト実行のサービスに共通する設定と解析の実行.
 */
public abstract class TestServiceSuper implements TestService {

	protected String packageName;

	private String srcPath;

	private String[] typeFilter;

	private String[] propFilter;

	/** Analyzerの既定値と同じ */
	private int maxDepth = 7;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String[] getTypeFilter() {
		return typeFilter;
	}

	public void setTypeFilter(String[] typeFilter) {
		this.typeFilter = typeFilter;
	}

	public String[] getPropFilter() {
		return propFilter;
	}

	public void setPropFilter(String[] propFilter) {
		this.propFilter = propFilter;
	}

	/**
	 * アサーションのフィルタはテスト作成のサービスだけが使う.
	 */
	public void setAssertFilter(String[] assertFilter) {
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	/**
	 * @return 解析結果を出力するplugin
	 */
	protected abstract Plugin getPlugin();

	public void exec(Object target, String id) throws Exception {
		// The plugin receives exactly one argument, the id, for example "case01".
		Object[] args = { id };
		exec(target, getPlugin(), args);
	}

	/**
	 * 解析を実行する.
	 * @param target 対象Object
	 * @param plugin 出力するplugin
	 * @param args pluginに渡すパラメータ
	 */
	protected void exec(Object target, Plugin plugin, Object[] args) throws Exception {
		// A new Analyzer per call keeps earlier filters and plugins out of this run.
		Analyzer analyzer = new Analyzer();
		setFilter(plugin, analyzer);
		// The plugin is registered under its class name, so one Analyzer holds one plugin of each
		// class.
		analyzer.addPlugin(plugin.getClass().getName(), plugin);
		analyzer.exec(target, args);
	}

	/**
	 * フィルタと最大深さをAnalyzerに設定する.
	 */
	protected void setFilter(Plugin plugin, Analyzer analyzer) {
		// Null filters add nothing. Each pattern is registered separately, one call per array
		// element.
		if (typeFilter != null) {
			for (int i = 0; i < typeFilter.length; i++) {
				analyzer.setObjectFilter(typeFilter[i]);
			}
		}
		if (propFilter != null) {
			for (int i = 0; i < propFilter.length; i++) {
				analyzer.setPropFilter(propFilter[i]);
			}
		}
		// The depth is always passed on, so the default of 7 applies unless setMaxDepth changed
		// it.
		analyzer.setMaxDepth(maxDepth);
	}
}
