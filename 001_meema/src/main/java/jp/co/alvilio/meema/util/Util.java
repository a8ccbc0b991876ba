package jp.co.alvilio.meema.util;

import java.util.Iterator;
import java.util.Map;

/**
 * 解析とコード生成で共通に使う名前と文字列の処理.
 */
public class Util {

	/**
	 * AOPで付加された"$$"以降を除いたクラス名を返す.
	 * @param c クラス
	 * @return 完全修飾クラス名
	 */
	public static String getExAopName(Class c) {
		return cutAop(c.getName());
	}

	private static String cutAop(String s) {
		// Cuts at the first "$$": "a.B$$Proxy$$1" gives "a.B". An inner class name with a single
		// "$" is kept whole.
		int i = s.indexOf("$$");
		if (i != -1) {
			s = s.substring(0, i);
		}
		return s;
	}

	/**
	 * Objectのクラス名(AOPの部分を除く).
	 * @param o 対象Object
	 * @return 完全修飾クラス名
	 */
	public static String getClassName(Object o) {
		return getExAopName(o.getClass());
	}

	/**
	 * 文字列がフィルタのどれかの正規表現に一致するかどうか.
	 * @param s 対象文字列
	 * @param filterMap キーが正規表現のMap
	 * @return 一致した場合true
	 */
	public static boolean isFiltering(String s, Map<String, String> filterMap) {
		for (Iterator<String> it = filterMap.keySet().iterator(); it.hasNext();) {
			// matches needs the whole string to fit the regex. Only the keys are used, and an
			// empty map gives false.
			if (s.matches(it.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Javaの文字列リテラルに書けるようにエスケープする.
	 * @param s 文字列
	 * @return エスケープ後の文字列
	 */
	public static String escapeString(String s) {
		// The backslash must be doubled first, or the backslashes added for quotes and control
		// characters would be doubled again. For example a"b becomes a\"b.
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
			.replace("\r", "\\r").replace("\t", "\\t");
	}

	/**
	 * テストメソッド名("test" + クラス名 + 接尾辞).
	 * @param o 対象Object
	 * @param suffix 接尾辞
	 * @return テストメソッド名
	 */
	public static String getTestMethodName(Object o, String suffix) {
		// For example a Node with "case01" gives "testNodecase01".
		return "test" + cutAop(o.getClass().getSimpleName()) + suffix;
	}

	/**
	 * ファイルの拡張子の前に文字列を挿入する.
	 * @param path ファイルパス
	 * @param midfix 挿入する文字列
	 * @return 挿入後のパス
	 */
	public static String putMidfix(String path, String midfix) {
		// For example "graph.xls" with "case01" gives "graphcase01.xls". A path with no dot gets
		// the midfix at the end.
		int i = path.lastIndexOf(".");
		if (i == -1) {
			return path + midfix;
		}
		return path.substring(0, i) + midfix + path.substring(i);
	}
}
