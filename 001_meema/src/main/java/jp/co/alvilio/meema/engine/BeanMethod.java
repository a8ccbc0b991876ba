/*
 * One step of the walk: a parent object (bean), the way a value is reached from it, and that value
 * (returnObject). The root constructor wraps the start object at depth 0. Each child constructor
 * takes the parent's returnObject as bean and depth plus one, then reads the value at once by
 * index, map key, iterator next or getter, storing the exception text if that read fails. Flags
 * set during construction tell Analyzer whether to report, recurse into or drop the value, and
 * getMethodString renders the access as a Java-like expression built on beanName.
 */
package jp.co.alvilio.meema.engine;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.alvilio.meema.util.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * メソッドとそれに付加する情報をまとめたクラス.
 *
 */
public class BeanMethod {
    /**
     * Filled by Analyzer.execObjectSub; stays empty for a value that was not expanded.
     */
    private List<BeanMethod> beanMethods = new LinkedList<BeanMethod>();
    /**
     * Set by Analyzer before expansion; false means the object was filtered or already seen, so no
     * children were collected.
     */
    private boolean isCheckOn;
    private boolean isArray = false;
    private boolean isList = false;
    private boolean isMap = false;
    /**
     * Set by checkReturnObj for null, String, BigDecimal and boxed numbers or Boolean, and never
     * reset once set.
     */
    private boolean isReturningWrapper = false;
    /**
     * When true, returnObject holds the exception's toString text, not the value.
     */
    private boolean isReturningException = false;
    /**
     * Left false by the Method constructor for methods that are not getters, which is how Analyzer
     * drops them.
     */
    private boolean isMethodGetter = false;
    /**
     * A zero-padded index, a map key, "next", or a name derived from a getter name.
     */
    private String propName;
    /**
     * Set only by the index constructor; getMethodString prints it for lists and arrays.
     */
    private Integer index;
    private int depth;
    /**
     * Null only on the root; getMethodString and the method branch of getReturnType read it.
     */
    private Method method;
    private Object bean;
    private Object returnObject;
    /**
     * Copied from the parent's returnObjectName, which is only assigned through
     * setReturnObjectName.
     */
    private String beanName;
    private String returnObjectName;

    /**
     * 指定のObjectへのアクセスするためのObject生成.
     * @param returnObject メソッドをつけたいObject
     * @throws Exception 何かしらのエラー
     */
    public BeanMethod(Object returnObject) throws Exception {
        this.depth = 0;
        this.returnObject = returnObject;
        checkReturnObj(returnObject);
    }

    /**
     * 配列またはListへのアクセス.
     * @param oyaBm 親の情報
     * @param index 配列またはListのインデックス
     * @throws Exception 何かのエラー
     */
    public BeanMethod(BeanMethod oyaBm, int index) throws Exception {
        // commonInit must run first because ifArray and ifList read bean.
        commonInit(oyaBm);
        this.index = new Integer(index);
        // Chosen by the parent's runtime class: arrays go through reflection and anything else is
        // cast to List, which throws to the caller if the parent is not a List.
        if (bean.getClass().isArray()) {
            ifArray(index);
        } else {
            ifList(index);
        }
    }

    private void ifArray(int index) throws SecurityException, NoSuchMethodException {
        int l = Array.getLength(bean);
        this.propName = addZeroToIndex(index, l);
        Class[] c = {Object.class, Integer.TYPE};
        // The recorded method is Array.get(Object, int), whose declared Object return type leads
        // getMethodString to add a cast for most non-null elements.
        this.method = Array.class.getMethod("get", c);
        this.isMethodGetter = true;
        try {
            returnObject = Array.get(bean, index);
            checkReturnObj(this.returnObject);
            if (returnObject != null) {
                // The result is discarded; calling toString here makes a failing toString get
                // caught and recorded as an exception.
                returnObject.toString();
            }
        } catch (Exception e) {
            // The value is replaced by the exception text; a warning is logged unless the cause is
            // an IllegalArgumentException.
            returnObject = e.toString();
            this.isReturningException = true;
            if (!(e.getCause() instanceof IllegalArgumentException)) {
                logger.warn("method:" + method.toString() + ":" + e.toString() + "/cause=" + e.getCause());
            }
        }
        this.isArray = true;
        
    }

    private void ifList(int index) throws NoSuchMethodException {
        int l = ((List) bean).size();
        this.propName = addZeroToIndex(index, l);
        Class[] c = {Integer.TYPE};
        // get(int) is looked up on the list's runtime class, and a lookup failure is thrown to the
        // caller.
        this.method = bean.getClass().getMethod("get", c);
        this.isMethodGetter = true;
        try {
            returnObject = ((List) bean).get(index);
            checkReturnObj(this.returnObject);
            if (returnObject != null) {
                returnObject.toString();
            }
        } catch (Exception e) {
            returnObject = e.toString();
            this.isReturningException = true;
            if (!(e.getCause() instanceof IllegalArgumentException)) {
                logger.warn("method:" + method.toString() + ":" + e.toString() + "/cause=" + e.getCause());
            }
        }
        this.isList = true;
    }

    private void commonInit(BeanMethod oyaBm) {
        this.bean = oyaBm.getReturnObject();
        this.depth = oyaBm.getDepth() + 1;
        // The expression from getMethodString therefore starts with whatever name was set on the
        // parent.
        this.beanName = oyaBm.getReturnObjectName();
    }

    /**
     * Pads index to the digit count of l. Example: l = 120 gives width 3, and "000" + "7" = "0007"
     * is cut to its last three characters, "007"; l = 0 gives width 1.
     */
    private String addZeroToIndex(int index, int l) {
        int keta = Integer.toString(l).length();
        StringBuffer zeros = new StringBuffer();
        for (int i = 0; i < keta; i++) {
            zeros.append("0");
        }
        String s = zeros.append(Integer.toString(index)).toString();
        return s.substring(s.length() - keta);
    }

    /**
     * Map へのアクセス.
     * @param oyaBm 親の情報
     * @param key キー
     * @throws Exception 何かのエラー
     */
    public BeanMethod(BeanMethod oyaBm, String key) throws Exception {
        commonInit(oyaBm);
        this.propName = key;
        Class[] c = {Object.class};
        // If bean has no public get(Object) this throws; if bean is not a Map the value stays null
        // and counts as a scalar.
        this.method = bean.getClass().getMethod("get", c);
        this.isMethodGetter = true;
        try {
            if (bean instanceof Map) {
                returnObject = ((Map) bean).get(key);
            }
            checkReturnObj(this.returnObject);
            if (returnObject != null) {
                returnObject.toString();
            }
        } catch (Exception e) {
            returnObject = e.toString();
            this.isReturningException = true;
            if (!(e.getCause() instanceof IllegalArgumentException)) {
                logger.warn("method:" + method.toString() + ":" + e.toString() + "/cause=" + e.getCause());
            }
        }
        this.isMap = true;
    }

    /**
     * Iterator へのアクセス.
     * @param oyaBm 親の情報
     * @param it method情報を付加するiterator
     * @throws Exception 何かのエラー
     */
    public BeanMethod(BeanMethod oyaBm, Iterator it) throws Exception {
        commonInit(oyaBm);
        this.propName = "next";
        // Each instance takes the value with it.next(), advancing the iterator the parent also
        // holds by one element.
        this.method = it.getClass().getMethod("next", null);
        this.isMethodGetter = true;
        try {
            returnObject = it.next();
            checkReturnObj(this.returnObject);
            if (returnObject != null) {
                returnObject.toString();
            }
        } catch (Exception e) {
            returnObject = e.toString();
            this.isReturningException = true;
            if (!(e.getCause() instanceof IllegalArgumentException)) {
                logger.warn("method:" + method.toString() + ":" + e.toString() + "/cause=" + e.getCause());
            }
        }
        this.isMap = false;
    }

    /**
     * getterメソッドへのアクセス.
     * @param oyaBm 親の情報
     * @param method method情報を付加するメソッド
     */
    public BeanMethod(BeanMethod oyaBm, Method method) {
        commonInit(oyaBm);
        this.method = method;
        // Derived before the getter test, so rejected methods also carry a property name.
        this.propName = getPropNameFromGetterName(method.getName());
        String methodName = method.getName();
        // Accepted only with zero parameters and a name starting with "get" or "is", a name equal
        // to "size", or a declared return type of Iterator; getClass qualifies through its "get"
        // prefix.
        if (!(methodName.startsWith("get") || methodName.startsWith("is") ||
              methodName.equals("size") ||
              method.getReturnType() == Iterator.class) ||
            method.getParameterTypes().length != 0) {
            // Leaves isMethodGetter false, returnObject null and the scalar flag unset.
            return;
        }
        this.isMethodGetter = true;
        try {
            // Invoked on the parent's value with no arguments; a getter's own exception arrives
            // wrapped, and its cause decides whether a warning is logged.
            returnObject = method.invoke(bean, null);
            checkReturnObj(returnObject);
            if (returnObject != null) {
                returnObject.toString();
            }
        } catch (Exception e) {
            returnObject = e.toString();
            this.isReturningException = true;
            if (!(e.getCause() instanceof IllegalArgumentException)) {
                logger.warn("method:" + this.method.toString() + ":" + e.toString() + "/cause=" + e.getCause());
            }
        }
    }

    /**
     * Examples: "getName" gives "name", "isEmpty" gives "empty", while "get" and "size" come back
     * unchanged.
     */
    private String getPropNameFromGetterName(String getterName) {
        if (getterName.startsWith("get") &&
            getterName.length() > 3) {
            return getterName.substring(3, 4).toLowerCase() + getterName.substring(4);
        }
        if (getterName.startsWith("is") &&
            getterName.length() > 2) {
            return getterName.substring(2, 3).toLowerCase() + getterName.substring(3);
        }
        return getterName;
    }

    /**
     * Only ever sets the flag; Character, BigInteger and every other type are treated as objects
     * to recurse into.
     */
    private void checkReturnObj(Object returnObject) {
        if (returnObject instanceof BigDecimal) {
            this.isReturningWrapper = true;
        } else if (returnObject instanceof Boolean) {
            this.isReturningWrapper = true;
        } else if (returnObject instanceof Byte) {
            this.isReturningWrapper = true;
        } else if (returnObject instanceof Short) {
            this.isReturningWrapper = true;
        } else if (returnObject instanceof Integer) {
            this.isReturningWrapper = true;
        } else if (returnObject instanceof Long) {
            this.isReturningWrapper = true;
        } else if (returnObject instanceof Float) {
            this.isReturningWrapper = true;
        } else if (returnObject instanceof Double) {
            this.isReturningWrapper = true;
        } else if (returnObject instanceof String) {
            this.isReturningWrapper = true;
        } else if (returnObject == null) {
            this.isReturningWrapper = true;
        }
    }

    /**
     * メソッド文字列を返却.
     * @return binding文字列.
     */
    public String getMethodString() {
        // A cast prefix is added when the declared return type is not primitive and differs from
        // the runtime class; for example, a getter declared as List returning an ArrayList gives
        // "(ArrayList) name.getX()".
        String returnClassName = null;
        Class c = method.getReturnType();
        if (returnObject != null &&
            !c.equals(returnObject.getClass()) && !c.isPrimitive()) {
            // 型が違う場合はキャストが必要.
            returnClassName = getReturnType().getSimpleName();
        }
        StringBuffer sb = new StringBuffer();
        if (returnClassName != null) {
            // キャストが必要.
            sb.append("(" + returnClassName + ") ");
        }
        // Branch order is list, map, array, then a method call; iterator entries take the last
        // branch and print next().
        if (isList()) {
            sb.append(getBeanName() + ".get(" + index + ")");
        } else if (isMap()) {
            sb.append(getBeanName() + ".get(\"" +
                      Util.escapeString(propName) + "\")");
        } else if (isArray()) {
            sb.append("Array.get(" + getBeanName() +
                      "," + index + ")");
        } else {
            sb.append(getBeanName() + "." +
                      getExAopMethodName(method) + "()");
        }
        return sb.toString();
    }
    
    /**
     * Example: "getName$$x" becomes "getName"; a name without "$$" is returned unchanged.
     */
    private String getExAopMethodName(Method m) {
        String s = m.getName();
        int i = s.indexOf("$$");
        if (i != -1) {
            s = s.substring(0, i);
        }
        return s;
    }
    
    /**
     * メソッドbinding時の型.
     * @return 戻り値の型
     */
    public Class<? extends Object> getReturnType() {
        // The declared type is kept unless it is Object or an interface. In that case the runtime
        // class is used, except that a local or member class keeps the declared type. Without a
        // method, as on the root, the runtime class is always used, and Analyzer lists getters
        // from this result.
        if (method != null) {
            Class c = method.getReturnType();
            if (c == Object.class || c.isInterface()) {
                if (getReturnObject().getClass().isLocalClass() ||
                    getReturnObject().getClass().isMemberClass()) {
                    return c;
                }
                return getReturnObject().getClass();
            }
            return c;
        }
        return getReturnObject().getClass();
    }

    public Object getReturnObject() {
        return returnObject;
    }

    public String getPropertyName() {
        return propName;
    }

    public Method getMethod() {
        return method;
    }

    public Object getBean() {
        return bean;
    }
    
    /**
     * 
     * @return メソッドのパターンが自動判定された結果.
     */
    public boolean isMethodGetter() {
        return isMethodGetter;
    }

    /**
     * リターンしたオブジェクトが単体Objectか、複数のObjectかを判断するためのモノ.
     * @return リターンが簡単なObjectの場合true
     */
    public boolean isReturningWrapper() {
        return isReturningWrapper;
    }

    /**
     * 
     * @return List&lt;Object&gt;の場合true
     */
    public boolean isList() {
        return isList;
    }

    /**
     * 
     * @return Map&lt;String, Object&gt;の場合true
     */
    public boolean isMap() {
        return isMap;
    }

    public int getDepth() {
        return depth;
    }

    public Integer getIndex() {
        return index;
    }

    public String getBeanName() {
        return beanName;
    }

    public String getReturnObjectName() {
        return returnObjectName;
    }

    public void setBeanName(String string) {
        beanName = string;
    }

    public void setReturnObjectName(String string) {
        returnObjectName = string;
    }

    /**
     * 配下のBeanMethodのList.
     * @return 配下のBeanMethodのList
     */
    public List<BeanMethod> getBeanMethods() {
        return beanMethods;
    }

    public void setBeanMethods(List<BeanMethod> list) {
        beanMethods = list;
    }

    /**
     * リターンが例外だったかどうか.
     * @return リターンが例外だったかどうか
     */
    public boolean isReturningException() {
        return isReturningException;
    }

    /**
     * 配列へのアクセスかどうか.
     * @return 配列へのアクセスかどうか
     */
    public boolean isArray() {
        return isArray;
    }

    public boolean isCheckOn() {
        return isCheckOn;
    }

    public void setCheckOn(boolean isCheckOn) {
        this.isCheckOn = isCheckOn;
    }

    /**
     * Shared by all instances for the warnings logged when a value cannot be read.
     */
    private static Log logger = LogFactory.getLog(BeanMethod.class);
}
