/*
 * Holds the filter, depth and line-limit settings, plus exec, which takes a target object and an
 * id. The implementations shown either generate assertion classes or run already generated tests.
 */
package jp.co.alvilio.meema.service;

/**
 * テストの実行を管理するサービスのインターフェース<br>
 * これを継承したクラスはテスト作成か、テスト実行のどちらかを担当する。
 * 
 */
public interface TestService {

	public String[] getTypeFilter();

	public void setTypeFilter(String[] typeFilter);

	public String[] getPropFilter();
	
	public void setPropFilter(String[] propFilter);

	public void setAssertFilter(String[] assertFilter);

	/**
	 * TestServiceTest uses id as the suffix appended to the test class name.
	 */
	public void exec(Object target, String id) throws Exception;

	/**
	 * @return maxDepth
	 */
	public int getMaxDepth();

	/**
	 * @param maxDepth
	 *            セットする maxDepth
	 */
	public void setMaxDepth(int maxDepth);

	public int getLineLimit();

	public void setLineLimit(int limit);
}
