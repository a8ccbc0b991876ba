/*
 * Builds one maker with three products, links them both ways, then hands the first product to the
 * test service under the case name case01.
 */
package jp.co.alvilio.meema.test;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.co.alvilio.meema.service.TestService;
import jp.co.alvilio.meema.service.TestServiceCode;

import junit.framework.TestCase;

public class ShohinTest extends TestCase
{
    public void testShohin() throws Exception
    {
        TestService ts = new TestServiceCode(
                "src",
                "jp.co.alvilio.meema.test.asserts");

        // The set starts null because each product needs the maker before it exists.
        ShohinMaker maker = new ShohinMaker("01",null);
        Shohin shohin = new Shohin("001","abcd", new Double(1000),"b", new Integer(0),maker );
        Shohin shohin2 = new Shohin("002","xyz1", new Double(999.9),"x", new Integer(0),maker);
        Shohin shohin3 = new Shohin("003","opqr", new Double(777),"o", new Integer(0),maker);
        
        // LinkedHashSet keeps the insertion order 001, 002, 003, and with identity equality all
        // three entries are kept.
        Set set = new LinkedHashSet();
        set.add(shohin);
        set.add(shohin2);
        set.add(shohin3);

        // After this call each product reaches its siblings through the maker, closing the cycle.
        maker.setShohins(set);
                
        ts.exec(shohin, "case01");
    }
}
