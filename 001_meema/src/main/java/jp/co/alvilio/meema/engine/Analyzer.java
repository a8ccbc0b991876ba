/*
 * Walks an object graph by reflection and hands what it finds to each registered plugin. exec runs
 * one separate walk per plugin. execObject and execObjectSub wrap each object's map entries, list
 * or array elements, iterator items and no-argument getters as BeanMethod children, report the
 * scalar children to the plugin, then recurse into the rest. objectList, shared within one walk,
 * keeps an already expanded object from being expanded again. filterMap, propFilterMap and
 * maxDepth prune whole objects, single properties and depth, and like the flags they are read
 * during the walk, so set them before exec.
 */
package jp.co.alvilio.meema.engine;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.alvilio.meema.engine.plugin.Plugin;
import jp.co.alvilio.meema.util.Util;

/**
 * Beanの解析担当.
 *
 */

public class Analyzer {
    /**
     * Keyed by the name given to addPlugin, so adding a second plugin under the same name replaces
     * the first; being a HashMap, exec visits plugins in no defined order.
     */
    private Map<String, Plugin> pluginMap = new HashMap<String, Plugin>();
    /**
     * Compared by saikiCheck with a child's depth; the root has depth 0, so the default of 7 lets
     * objects down to depth 6 be expanded.
     */
    private int maxDepth = 7;
    /**
     * Used as a set (key equals value) and passed to Util.isFiltering with the class name of each
     * object before it is expanded.
     */
    private Map<String, String> filterMap = new HashMap<String, String>();
    /**
     * Also a set; checked with the bare key for map entries, and with a class name, a dot and the
     * property name for getters.
     */
    private Map<String, String> propFilterMap = new HashMap<String, String>();
    /**
     * Objects already expanded in the current plugin's walk, compared by identity; exec clears it
     * before each plugin.
     */
    private List<Object> objectList = new LinkedList<Object>();
    /**
     * When false, Lists are not enumerated by index, though their getters are still followed.
     */
    private boolean getList = false;
    /**
     * When true, isCheckOn skips the repeat-object test, so the same instance is expanded each
     * time it is reached, within the depth limit.
     */
    private boolean sameObject = false;

    public Analyzer() {
        // Registered at construction, so this entry is in filterMap until removeObjectFilter drops
        // it.
        setObjectFilter(".*\\.Class");
    }
    
    /**
     * plugin追加.
     * @param pluginName pluginのclass名
     * @param plugin plugin
     */
    public void addPlugin(String pluginName, Plugin plugin) {
        pluginMap.put(pluginName, plugin);
    }

    /**
     * plugin削除.
     * @param pluginName クラス名
     */
    public void removePlugin(String pluginName) {
        pluginMap.remove(pluginName);
    }
    
    /**
     * return plugin.
     * @param pluginName plugin名
     * @return plugin
     */
    public Plugin getPlugin(String pluginName) {
        return pluginMap.get(pluginName);
    }

    /**
     * 解析対象からはずすObject指定.
     * @param objName クラス名
     */
    public void setObjectFilter(String objName) {
        filterMap.put(objName, objName);
    }

    /**
     * 解析対象からはずすObject指定を削除.
     * @param objName クラス名
     */
    public void removeObjectFilter(String objName) {
        filterMap.remove(objName);
    }

    /**
     * 解析しないプロパティ登録.
     * @param objName クラス名+"."+プロパティ名
     */
    public void setPropFilter(String objName) {
        propFilterMap.put(objName, objName);
    }

    /**
     * 解析しないプロパティ削除.
     * @param objName クラス名+"."+プロパティ名
     */
    public void removePropFilter(String objName) {
        propFilterMap.remove(objName);
    }
    
    public int getMaxDepth() {
        return maxDepth;
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    /**
     * 解析実行.
     * @param bean 対象Object
     * @param arg 解析に使用するパラメータ
     * @throws Exception 何かエラーが発生した場合
     */
    public void exec(Object bean, Object[] arg) throws Exception {
        // Each plugin gets its own walk from a fresh root BeanMethod and an empty objectList, so
        // every plugin and every call walks the whole graph.
        Iterator<Plugin> it = pluginMap.values().iterator();
        while (it.hasNext()) {
            Plugin plugin = it.next();
            plugin.setUp(arg);
            objectList.clear();
            // A fresh root per plugin, at depth 0 with no method, so its getReturnType is the
            // runtime class of bean.
            BeanMethod bm = new BeanMethod(bean);
            try {
                execObject(bm, plugin);
            } catch (LineOverException e) {
                // pluginが出力を打ち切った場合はこのpluginの解析を終了する.
            }
        }
    }
    
    private void execObject(BeanMethod oyaBm, Plugin plugin) throws Exception {
        // ループ対策
        oyaBm.setCheckOn(isCheckOn(oyaBm.getReturnObject()));
        plugin.objectBegin(oyaBm);
        if (oyaBm.isCheckOn()) {
            execObjectSub(oyaBm, plugin);
        }
        plugin.objectEnd(oyaBm);
    }
    
    private void execObjectSub(BeanMethod oyaBm, Plugin plugin) throws Exception {
        // Children are appended to the parent's own list, so the parent carries its children after
        // this method.
        List<BeanMethod> beanMethods = oyaBm.getBeanMethods();
        if (oyaBm.getReturnObject() instanceof Map) {
            // Map の場合.
            Set s = ((Map) oyaBm.getReturnObject()).keySet();
            for (Iterator it = s.iterator(); it.hasNext();) {
                try {
                    // A non-String key makes this cast throw; the catch below then skips that
                    // entry.
                    String key = (String) it.next();
                    if (!Util.isFiltering(key, propFilterMap)) {
                        BeanMethod bm = new BeanMethod(oyaBm, key);
                        beanMethods.add(bm);
                    }
                } catch (Exception e) {
                    // 取得できない要素は無視する.
                }
            }
        }
        if (oyaBm.getReturnObject() instanceof List && getList) {
            // List の場合.
            for (int index = 0; index < ((List) oyaBm.getReturnObject()).size(); index++) {
                try {
                    BeanMethod bm = new BeanMethod(oyaBm, index);
                    beanMethods.add(bm);
                } catch (Exception e) {
                    // 取得できない要素は無視する.
                }
            }
        }
        // Each BeanMethod built here calls next, so this loop drains the iterator; it is skipped
        // when the iterator came from a Map.
        if (!(oyaBm.getBean() instanceof Map) &&
            oyaBm.getReturnObject() instanceof Iterator) {
            // Iterator の場合.
            Iterator it = (Iterator) oyaBm.getReturnObject();
            while (it.hasNext()) {
                try {
                    BeanMethod bm = new BeanMethod(oyaBm, it);
                    beanMethods.add(bm);
                } catch (Exception e) {
                    // 取得できない要素は無視する.
                }
            }
        }
        // Arrays are enumerated whatever getList says.
        if (oyaBm.getReturnObject().getClass().isArray()) {
            // 配列の場合.
            Object array = oyaBm.getReturnObject();
            for (int index = 0; index < Array.getLength(array); index++) {
                try {
                    BeanMethod bm = new BeanMethod(oyaBm, index);
                    beanMethods.add(bm);
                } catch (Exception e) {
                    // 取得できない要素は無視する.
                }
            }
        }
        // Getters are taken from getReturnType, which can be the declared type instead of the
        // runtime class; maps, lists and arrays get their public getters listed too.
        Method[] methods = oyaBm.getReturnType().getMethods();
        for (int i = 0; i < methods.length; i++) {
            try {
                // The Method constructor invokes accepted getters at once, so their side effects
                // happen here; methods that are not getters are built and then dropped by the
                // isMethodGetter test.
                BeanMethod bm = new BeanMethod(oyaBm, methods[i]);
                String cname = Util.getExAopName(bm.getBean().getClass());
                if (bm.isMethodGetter() &&
                    !Util.isFiltering(cname + "." + bm.getPropertyName(), propFilterMap)) {
                    beanMethods.add(bm);
                }
            } catch (Exception e) {
                // 取得できないメソッドは無視する.
            }
        }
        oyaBm.setBeanMethods(beanMethods);
        // First pass: scalar children (null, String, BigDecimal, boxed numbers and Boolean) go to
        // the plugin before any nested object is walked.
        Iterator<BeanMethod> it = beanMethods.iterator();
        while (it.hasNext()) {
            BeanMethod bm = it.next();
            if (bm.isReturningWrapper()) {
                plugin.execElement(bm);
            }
        }
        // Second pass: recurse into the remaining children; one whose value could not be read
        // carries the exception flag without the scalar flag, so it is normally reported in
        // neither pass.
        it = beanMethods.iterator();
        while (it.hasNext()) {
            BeanMethod bm = it.next();
            if (!bm.isReturningWrapper() && !bm.isReturningException() &&
                saikiCheck(bm)) {
                execObject(bm, plugin);
            }
        }
        
    }

    private boolean saikiCheck(BeanMethod bm) {
        // とりあえず無限ループ対策.
        if (bm.getDepth() >= maxDepth) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns false for a filtered class name and, unless sameObject is set, for an instance
     * already in objectList whose class name does not start with "java". Every object that passes
     * is recorded, so the first meeting expands it and later ones only get objectBegin and
     * objectEnd.
     */
    private boolean isCheckOn(Object o) {
        String className = Util.getClassName(o);
        if (Util.isFiltering(className, filterMap)) {
            return false;
        }
        try {
            if (!sameObject &&
                checkList(objectList, o) && !o.getClass().getName().startsWith("java")) {
                // すでに登録されているObjectの場合.
                return false;
            }
            objectList.add(o);
        } catch (Exception e) {
            // 例外が発生した場合は、とりあえずOKとする.
        }
        return true;
    }

    /**
     * Linear scan by identity: equal but distinct instances count as different, and the cost grows
     * with every object recorded in the walk.
     */
    private boolean checkList(List<Object> l, Object o) {
        for (Iterator<Object> it = l.iterator(); it.hasNext();) {
            Object x = it.next();
            if (x == o) {
                return true;
            }
        }
        return false;
    }

    public boolean isGetList() {
        return getList;
    }

    public void setGetList(boolean getList) {
        this.getList = getList;
    }

    public boolean isSameObject() {
        return sameObject;
    }

    public void setSameObject(boolean sameObject) {
        this.sameObject = sameObject;
    }
}
