/*
 * Copies just two system properties, the VM version and the user country, into a sorted map that
 * callers read back through getPropertyMap.
 */
package jp.co.alvilio.meema.test;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class PropertiesWrapper
{
    /** 条件データ内プロパティマップ */
    private Map propertyMap = new TreeMap();

    /**
     * コンストラクタ
     *
     * @param props システムプロパティ
     */
    public PropertiesWrapper(Properties props)
    {
        // A missing key gives null from get; TreeMap accepts null values, so the key is still
        // stored.
        propertyMap.put("java.vm.version", props.get("java.vm.version"));
        propertyMap.put("user.country", props.get("user.country"));
    }

    /**
     * プロパティマップを取得する。
     *
     * @return プロパティマップ
     */
    public Map getPropertyMap() {
        return propertyMap;
    }


}
