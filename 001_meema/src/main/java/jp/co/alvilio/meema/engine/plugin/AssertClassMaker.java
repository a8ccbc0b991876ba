/*
 * Builds the source of a JUnit 3 TestCase from the events a traversal sends to a Plugin.
 * objectBegin at depth 0 opens a test method whose parameter is the root object, and deeper
 * objectBegin calls emit local variable assignments. execElement emits one assertEquals line per
 * property value, and objectEnd at depth 0 closes the method and writes the whole class under
 * srcPath. Rows collect in the code list, imports in the keys of classNameMap, and variable names
 * in objNameMap and activeObjNameMap. setUp(Object[]) must run first because it creates these
 * collections and reads the suffix and package name.
 */
package jp.co.alvilio.meema.engine.plugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.alvilio.meema.engine.BeanMethod;
import jp.co.alvilio.meema.engine.LineOverException;
import jp.co.alvilio.meema.util.Service;
import jp.co.alvilio.meema.util.Util;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssertClassMaker implements Plugin {
	/** 出力しないアサーション */
	private Map<String, String> assertFilter = new HashMap<String, String>();
	/** 使用したオブジェクト名 */
	private Map<String, String> objNameMap;
	/** 現在有効なオブジェクト名 */
	private Map<String, String> activeObjNameMap;
	/** 使用したオブジェクトのクラス名 */
	private Map<String, String> classNameMap;
	/** ファイルの出力先パス */
	private String filePath;
	private static Log log = LogFactory.getLog(AssertClassMaker.class);
  /** テストメソッドに付ける接尾文字 */ 
  private String suffix;
  /** 変数名に付ける接頭辞 */
  private String prefix = "o";
	/** ''AssertEquals''の第１引数を格納するバッファ */
	private StringBuffer yosokuchi;
	/** 編集中の''AssertEquals''行を格納するバッファ */
	private StringBuffer assertRow;
	/** 最大ライン数 */
	private int lineLimit = 64000; 
	/** ライン数の限界越えのメッセージ */
	private String limitMsg = "最大ラインに達したので処理を終了します"; 
	/**　文字列の正規表現の利用 */
	private Map<String,String[]> regexMap = new HashMap<String,String[]>();
  /** サービスクラス */
  private Service service = new Service();
  /** パッケージ */
  private String packageName;
  /** クラス名 */
  private String className;
  /** ソースの配置位置   */
  private String srcPath;
  /**
   * 生成するテストメソッドのコード行
   */
  private List<StringBuffer> code;	

  /**
   * 初期化
   *
   */
  public void setUp(Object[] arg){
		// Fresh collections for each run; the private setUp(BeanMethod) clears only objNameMap, so
		// these instances last until this method is called again.
		objNameMap = new HashMap<String, String>();
		activeObjNameMap = new HashMap<String, String>();
		classNameMap = new HashMap<String, String>();
    code =  new ArrayList<StringBuffer>();
    // Arguments are read by position: arg[0] is the suffix for the test class and method names,
    // arg[1] is the package of the generated class; a missing or non-String element leaves the
    // earlier value.
    if(arg.length > 0 && arg[0] instanceof String) {
      suffix = (String)arg[0];
    }
    if(arg.length > 1 && arg[1] instanceof String) {
      packageName = (String)arg[1];
    }
  }
  
  /***
	 * テストの開始のタグを出力する。
	 * （メソッドの処理の始まり)
	 * @param bm BeanMethodオブジェクト
	 */
	public void objectBegin(BeanMethod bm) throws Exception {
    // Depth 0 is the root object, which opens the test method instead of declaring a variable.
    if (bm.getDepth() == 0) {
      setUp(bm);
      return;
    } 
		// Nested objects are written only when checking is on for them or the property is "next".
		if(!bm.isCheckOn() && !bm.getPropertyName().equals("next"))
			return;
		String className = bm.getReturnType().getSimpleName();
    // For example, a nested Foo met while oFoo is still in scope gets oFoo2.
    bm.setReturnObjectName(this.getUniqueObjectName(className));

    StringBuffer rowBuf = new StringBuffer("\t\t\t");
    // A name already declared in this method is assigned again without its type, so the generated
    // code never declares the same local twice: first "Foo oFoo = ...;", later "oFoo = ...;".
    if(objNameMap.get(bm.getReturnObjectName()) == null) {
      rowBuf.append(className);
      rowBuf.append(" ");
      objNameMap.put(bm.getReturnObjectName(),bm.getReturnObjectName());
    }	
		activeObjNameMap.put(bm.getReturnObjectName(), bm.getReturnObjectName());
    rowBuf.append(bm.getReturnObjectName() + " = " 
        + bm.getMethodString() + ";");
		code.add(rowBuf);
		if(bm.isArray())
			classNameMap.put(Array.class.getName(), null);
    // The return type goes into the import list so the declaration compiles.
    addClassName(bm.getReturnType());
  }
  
  /**
   * クラス名のタイプによって分けて登録する
   * @param c　クラス名
   */
  private void addClassName(Class<? extends Object> c) {
    // Primitive types need no import.
    if(c.isPrimitive()){
      return;
    }
    if(!c.isArray()){
      classNameMap.put(Util.getExAopName(c), null);
    } else {
      String s = c.getName().replaceFirst("^\\[+", "[");
      // Array class names look like "[Lpkg.Foo;" or "[[I"; after cutting the leading '[' to one,
      // stripping the first two characters and the trailing ';' leaves "pkg.Foo" for the import
      // list, and a primitive array such as "[I" adds nothing.
      if(s.length() > 2)
      classNameMap.put(s.substring(2, s.length() - 1), null);
    }
  }
	
	/**
	 * オブジェクト名を取得する。
	 * 同じ型のオブジェクトを作る場合にその最初のオブジェクト名と
	 * 重ならないように修正する。
	 * @param className　クラス名
	 * @return　そのクラスの名前
	 */
	private String getUniqueObjectName(String className){
		// Worked example: prefix "o" with "Foo[]" gives "oFoo[]", which is cut at "[]" and given
		// an "s" to make "oFoos".
		String name = prefix + className;
    if (name.indexOf("[]") > -1) {
      name = name.substring(0, name.indexOf("[]")) + "s";
    }
		int cnt = 2;
		// The counter is appended to the growing name, so repeated clashes give oFoo, oFoo2,
		// oFoo23 and so on; only names still in activeObjNameMap clash, so a name freed by
		// objectEnd can be used again.
		while ( activeObjNameMap.get(name) != null){
			name += cnt;
			cnt++;
		}

		// The name is reserved at once so that a sibling asked for before this object's objectEnd
		// gets a different one.
		activeObjNameMap.put(name,name);
		return name;
	}
	
	/**
	 * オブジェクトの処理終了。
	 * 最上位のオブジェクトならテスト終了を出力する。
	 * @param bm BeanMethodオブジェクト
	 */
	public void objectEnd(BeanMethod bm) throws Exception {
		if(!bm.isCheckOn() && !bm.getPropertyName().equals("next"))
			return;
    if (bm.getDepth() == 0) {
      this.tearDown(bm);
      return;
    } 
		// Freeing the name lets the next object of the same type take the same short name, while
		// objNameMap still remembers it so it is not declared again.
		activeObjNameMap.remove(bm.getReturnObjectName());
	}
	
	/**
	 * 要素の情報を取得して、''Assert''文を作成する。
	 * @param bm　BeanMethodオブジェクト
	 */
	public void execElement(BeanMethod bm) throws Exception {
		// Properties whose call ended in an exception get no assertion.
		if(!bm.isReturningException()){
	    yosokuchi = makeYosokuchi(bm);
	    //正規表現の場合
	    String[] regexs = regexMap.get(bm.getPropertyName());
    	// When patterns are registered for this property, the expected literal is edited here and
    	// the same replaceAll chain is appended to the actual expression below, so both sides get
    	// the same edits.
    	if(regexs != null){
    		yosokuchi  = new StringBuffer(this.doRegex(yosokuchi.toString(), regexs));
    	}
			assertRow = new StringBuffer();
			assertRow.append("\t\t\tassertEquals(").append(yosokuchi).append(",");
			// Float and Double need NaN handling and a delta; ifFloatOrDouble reads the yosokuchi
			// set above, so that assignment must come first.
			if(bm.getReturnObject() instanceof Float || bm.getReturnObject() instanceof Double){
				ifFloatOrDouble(assertRow, bm);
			} else {
				assertRow.append(bm.getMethodString());
	    		if(regexs != null) {
	    			assertRow.append(makeRegexStr(regexs));
	    		}
			}
			assertRow.append(");");
      // Rows that Util.isFiltering matches against the names added through setAsserFilter are
      // dropped.
      if(!Util.isFiltering(assertRow.toString(), assertFilter)) {
        code.add(assertRow);
      }
    /* アサーション行で使われているクラスをインポート対象に加える */
    setClassName(Util.class);
    setClassName(Array.class);
		}
	}

  /**
   * 必要なインポートをするためのクラス名をセット
   * @param c　クラス名
   */
  private void setClassName(Class c) {
    // A class counts as used when its simple name appears as a cast "(Util)", as a token between
    // spaces, or as a qualifier "Util."; its full name is then imported.
    if (assertRow.toString().indexOf("(" + c.getSimpleName() + ")") > -1 || 
        assertRow.toString().indexOf(" " + c.getSimpleName() + " ") > -1 ||  
        assertRow.toString().indexOf(c.getSimpleName() + ".") > -1) {
      classNameMap.put(c.getName(), null);
    }
  }

  /**
	 * プロパティに適用する正規表現を登録する
	 * @param prop　プロパティー名 
	 * @param regex　正規表現文
	 */
	public void addRegex(String prop,String[] regex){
		regexMap.put(prop, regex);
	}
	/**
	 * 正規表現文で編集する
	 * @param s　処理する文字列
	 * @param regexs　正規表現文
	 * @return　処理後の文字列
	 */
	private String doRegex(String s,String[] regexs){
		// regexs holds pattern and replacement pairs, and an odd last element is skipped; for
		// example {"\\d","#"} turns "a1" into "a#".
		for(int i=0;i<regexs.length;i+=2){
			if(regexs.length > i + 1)
				s = s.replaceAll(regexs[i], regexs[i+1]);
		}
		return s;
	}
	/**
	 * ソースを書く時に使う正規表現の処理文字列を作成する。
	 * @param regexs　正規表現文
	 * @return　処理後の文字列
	 */
	private String makeRegexStr(String[] regexs) {
		StringBuffer sb = new StringBuffer();
		// Emits the same pairs as Java source, such as .replaceAll("\\d","#") with escaped
		// strings, so the generated test applies them when it runs.
		for(int i=0;i<regexs.length;i+=2){
			if(regexs.length > i + 1)
				sb.append(".replaceAll(\"" 
					+ Util.escapeString(regexs[i]) + "\",\"" + Util.escapeString(regexs[i+1]) + "\")");
		}
		return sb.toString();
	}
	
	/**
	 * Float/Double型のAssert文を作る
	 */
	private void ifFloatOrDouble(StringBuffer row,BeanMethod bm){
		// "true" here is makeYosokuchi's mark for NaN, so the row becomes assertEquals(true, new
		// Double(x).isNaN()) and compares a boolean instead of a number.
		if(yosokuchi.toString().equals("true")){
			if(bm.getReturnObject() instanceof Float){
				row.append("new Float(");
			} else {
				row.append("new Double(");
			}
			row.append(bm.getMethodString()).append(").isNaN()");
		} else {
			// For primitive returns ",0" supplies JUnit's delta argument, so the values must match
			// exactly; wrapper returns use the Object comparison.
			if(bm.getMethod().getReturnType().isPrimitive()){
				row.append(bm.getMethodString()).append(",0");
			} else {
				row.append(bm.getMethodString());
			}
		}
	}
	
	/**
	 * 第一引数の文字列を作成する。
	 * @return　予測値
	 */
	private StringBuffer makeYosokuchi(BeanMethod bm) {
		StringBuffer yosokuchi = new StringBuffer();
		Object retObj = bm.getReturnObject();
		// Four cases: a String is quoted and escaped, null stays null, a primitive becomes a
		// literal, and any other object is rebuilt through a String constructor.
		if(retObj instanceof String) {
      yosokuchi.append("\"")
        .append(Util.escapeString((String)retObj))
        .append("\"");
		} else if(retObj == null) {
			yosokuchi.append("null");
		} else if(primitiveYosokuchi(bm)) {
			String r = retObj.toString();
      /* NaN  =>  isNaN() に変更する */
			if(r.equals("NaN")){
				r = "true";
      }
			yosokuchi.append(r);

      /* Long型はLを付ける */ 
			if(retObj instanceof Long){
				yosokuchi.append("L");
			}
      /* float型はFを付ける */
			if(retObj instanceof Float && !r.equals("true")){
				yosokuchi.append("F");
			}
		} else {
			// For example, a BigDecimal 1.50 becomes new BigDecimal("1.50"); this needs a
			// constructor that takes the class's own toString text, and the class is added to the
			// imports.
			yosokuchi.append("new ").append(retObj.getClass().getSimpleName())
			    .append("(\"").append(Util.escapeString(retObj.toString())).append("\")");
			classNameMap.put(Util.getExAopName(retObj.getClass()), null);
		}
		return yosokuchi;
	}
	
	/**
	 * 第一引数が基本型(プリミティブ)かどうかを判断
	 * @param bm　BeanMethodオブジェクト
	 * @return　予測値が基本型がどうか
	 */
	private boolean primitiveYosokuchi(BeanMethod bm) {
		return bm.getMethod().getReturnType().isPrimitive();
	}
	
	/**
	 * 前処理
	 */
  private void setUp(BeanMethod bm) throws Exception {
		// The root variable is the prefix plus the type with no counter, e.g. oFoo, and it is the
		// test method's parameter.
		objNameMap.clear();
		String rclassName = bm.getReturnType().getSimpleName();
		String objName = prefix + rclassName;
		objNameMap.put(objName, objName);
		activeObjNameMap.put(objName, objName);
    bm.setReturnObjectName(objName);

		this.makeHeader(bm,rclassName,objName);
		// The class name comes from the runtime class of the root, so Foo with suffix "01" gives
		// TestFoo01, while the parameter type uses the declared return type.
		className = "Test" + bm.getReturnObject().getClass().getSimpleName() + suffix;
		addClassName(bm.getReturnObject().getClass());
	}
   /**
	 * ソースのヘッダーの部分を書く
	 * @param bm　BeanMethodオブジェクト
	 */
	private void makeHeader(BeanMethod bm, String className,String objName) throws Exception{
		// The generated method takes the root object as its parameter and logs its start with that
		// object's toString.
		StringBuffer row = new StringBuffer("\t\tpublic void ");
		row.append(Util.getTestMethodName(bm.getReturnObject(), suffix));
		row.append("("+ className +" "+objName+")  throws Exception {");
		code.add(row);
		row = new StringBuffer("\t\t\tLog log = LogFactory.getLog(this.getClass());");
		code.add(row);
    row = new StringBuffer("\t\t\tlog.info(\"");
		row.append(Util.getTestMethodName(bm.getReturnObject(), suffix)); 
    row.append(" for \"  + " + objName + ".toString() + \" start!\");");
		code.add(row);
	}
	
	/**
	 * ソースのフッターの部分を書く
	 */
	private void tearDown(BeanMethod bm) throws Exception {
		StringBuffer row;
		// These rows close the generated method; makeSrcFile then writes the class around the
		// collected code.
		row = new StringBuffer("\t\t\tlog.info(\"check end! \");");
		code.add(row);
		row = new StringBuffer("\t\t}");
		code.add(row);
		makeSrcFile();
	}
	
	/**
	 * テストファイルの作成
	 * @throws LineOverException 
	 * @throws IOException 
	 */
  private void makeSrcFile() throws IOException, LineOverException {
    String javaFileName  = 
      (new File(this.getSrcPath() + "/" + this.className + ".java")).getAbsolutePath();
    // Creates the srcPath directories when they are missing.
    new File(javaFileName).getParentFile().mkdirs();
    BufferedWriter bwt = service.openFile(javaFileName);
    List<StringBuffer> rows = new ArrayList<StringBuffer>();
    rows.add(new StringBuffer("package ").append(this.packageName).append(";"));
    Map<String,String> simpleNameMap = new HashMap<String,String>();

    // Only the first name with a given simple name in the map's iteration order is imported, and
    // later ones are written commented out, so two classes such as a.Date and b.Date never clash.
    Iterator<String> it = classNameMap.keySet().iterator();
      while(it.hasNext()) {
        String name = it.next();
        String simpleName = name.substring(name.lastIndexOf(".") + 1);
        if(simpleNameMap.get(simpleName) == null){
        	simpleNameMap.put(simpleName, name);
        	rows.add(new StringBuffer("import ").append(name).append(";"));
        } else {
        	rows.add(new StringBuffer("//import ").append(name).append(";"));
        }
      }
    // TestCase, Log and LogFactory are always imported because the class header and the generated
    // logging lines name them.
    rows.add(new StringBuffer("import ").append(TestCase.class.getName()).append(";"));
    rows.add(new StringBuffer("import ").append(Log.class.getName()).append(";"));
    rows.add(new StringBuffer("import ").append(LogFactory.class.getName()).append(";"));
      rows.add(new StringBuffer("public class ").append(className).append(" extends TestCase {"));
    rows.addAll(code);
    Iterator<StringBuffer> it2 = rows.iterator();
    int cnt = 0;
    while(it2.hasNext()) {
      StringBuffer row = it2.next();
      bwt.write(row.toString(),0,row.length());
      bwt.newLine();
      bwt.flush();
      cnt++;
      // cnt counts written rows, so with lineLimit 64000 the exception comes after the 64001st row
      // and the file ends without its closing brace.
      if(cnt > lineLimit) {
        service.closeFile(bwt);
        log.info(limitMsg);
        throw new LineOverException("LineLimit");
      } 
   }
    // The class's closing brace is written only after every row.
    bwt.write("}",0,"}".length());
    bwt.newLine();
    bwt.flush();

   service.closeFile(bwt);
   log.info("TestClassMaker:java file '" + javaFileName + "' was written!"); 
  }
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String path) {
		this.filePath = path;
	}
	
	public void setAsserFilter(String objName){
		assertFilter.put(objName, objName);
	}
	
	public void removeAssetFilter(String objName){
		assertFilter.remove(objName);
	}

	public int getLineLimit() {
		return lineLimit;
	}

	public void setLineLimit(int lineLimit) {
		this.lineLimit = lineLimit;
	}

  public void setEncode(String encode) {
    service.setEncode(encode);  
  }
  /**
   * srcPathを取得する
   */
  public String getSrcPath() {
    return srcPath;
  }
 
  public void setSrcPath(String srcPath) {
    this.srcPath = srcPath;
  }


}
