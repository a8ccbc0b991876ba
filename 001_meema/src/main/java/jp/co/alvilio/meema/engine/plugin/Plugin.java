package jp.co.alvilio.meema.engine.plugin;

import jp.co.alvilio.meema.engine.BeanMethod;

/**
 *  実行結果を出力するクラスに実装するべきインタフェースである。
 *
 */
public interface Plugin {
	
	/**
	 * 初期化
	 *
	 */
	public void setUp(Object[] arg);
	
	/**
	 * ﾌﾟﾛﾊﾟﾃｨーの処理
	 * @param bm BeanMethodオブジェクト
	 * @throws Exception
	 */
	public void execElement(BeanMethod bm) throws Exception;
	
	/**
	 * オブジェクトの処理開始
	 * @param bm BeanMethodオブジェクト
	 * @throws Exception
	 */
	public void objectBegin(BeanMethod bm) throws Exception;
	
	/**
	 * オブジェクトの処理終了
	 * @param bm BeanMethodオブジェクト
	 * @throws Exception
	 */
	public void objectEnd(BeanMethod bm) throws Exception;
	
	/**
	 * ファイルパスの設定
	 * @param filePath
	 */
	public void setFilePath(String filePath);
}
