/*
 * A test bean whose sample graph has an array of two children, each pointing back to the root,
 * plus a map and a float, so that traversal, cycles and string escaping can be exercised.
 */
package jp.co.alvilio.meema.service;

import java.util.HashMap;
import java.util.Map;

/**
 * テスト用のBean: 子の配列、親への循環参照、文字列キーのMap、floatの値を持つ.
 */
public class Node {
	private String name;
	private Node parent;
	private Node[] children;
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public Node(String name, Node parent) {
		this.name = name;
		this.parent = parent;
	}

	/**
	 * 子を2つ持つrootを作る.
	 */
	public static Node sample() {
		Node root = new Node("root", null);
		// The second name contains a quote, a newline and a backslash, so generated code must
		// escape all three.
		Node[] children = { new Node("child1", root), new Node("say \"hi\"\n\\", root) };
		root.setChildren(children);
		// The map mixes an Integer value and a string containing a tab.
		root.getAttributes().put("count", new Integer(2));
		root.getAttributes().put("memo", "a\tb");
		return root;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Node getParent() {
		return parent;
	}

	public Node[] getChildren() {
		return children;
	}

	public void setChildren(Node[] children) {
		this.children = children;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public float getWeight() {
		// A constant float with no backing field or setter.
		return 1.1f;
	}
}
