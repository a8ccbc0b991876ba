/*
 * Wraps the running JVM's system properties and passes the wrapper to the test service under the
 * case name SysProp.
 */
package jp.co.alvilio.meema.test;

import jp.co.alvilio.meema.service.TestService;
import jp.co.alvilio.meema.service.TestServiceCode;

import junit.framework.TestCase;

public class SysPropertiesTest extends TestCase
{
    public void testSysprop() throws Exception
    {
        TestService ts = new TestServiceCode(
                "src",
                "jp.co.alvilio.meema.test.asserts");

        // The wrapper's map depends on the machine that runs the test.
        PropertiesWrapper wrapper = new PropertiesWrapper(System.getProperties());

        ts.exec(wrapper,"SysProp");
    }
}
