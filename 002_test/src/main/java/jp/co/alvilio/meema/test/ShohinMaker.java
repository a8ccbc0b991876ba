/*
 * Holds a maker record with a code, a name and a raw Set of products; in the test, each product in
 * that set points back to this maker. The constructors and setters store the given set reference
 * itself, so later changes to that set show up here, and a null set stays null.
 */
package jp.co.alvilio.meema.test;

import java.util.Set;

/**
 * 商品メーカーエンティティを表すクラス。
 */
public class ShohinMaker
{
    /** 商品メーカーコード */
    private String shohinMakerCd;

    /** 商品メーカー名 */
    private String shohinMakerName;

    /** 商品コレクション */
    private Set shohins;

    /**
     * コンストラクタ
     */
    public ShohinMaker(String shohinMakerCd, String shohinMakerName, Set shohins)
    {
        this.shohinMakerCd = shohinMakerCd;
        this.shohinMakerName = shohinMakerName;
        this.shohins = shohins;
    }

    /**
     * コンストラクタ
     */
    public ShohinMaker()
    {
    }

    /**
     * コンストラクタ
     */
    public ShohinMaker(String shohinMakerCd, Set shohins)
    {
        // The name stays null here; the test passes null for the set and fills it later with
        // setShohins.
        this.shohinMakerCd = shohinMakerCd;
        this.shohins = shohins;
    }

    /**
     * @return 商品メーカーコードを戻します。
     */
    public String getShohinMakerCd()
    {
        return shohinMakerCd;
    }

    /**
     * @param shohinMakerCd 商品メーカーコードを設定します。
     */
    public void setShohinMakerCd(String shohinMakerCd)
    {
        this.shohinMakerCd = shohinMakerCd;
    }

    /**
     * @return 商品メーカー名を戻します。
     */
    public String getShohinMakerName()
    {
        return shohinMakerName;
    }

    /**
     * @param shohinMakerName 商品メーカー名を設定します。
     */
    public void setShohinMakerName(String shohinMakerName)
    {
        this.shohinMakerName = shohinMakerName;
    }

    /**
     * @return 商品コレクションを戻します。
     */
    public Set getShohins()
    {
        // Returns the stored set itself, or null if none was set, so callers can change its
        // contents directly.
        return shohins;
    }

    /**
     * @param shohins 商品コレクションを設定します。
     */
    public void setShohins(Set shohins)
    {
        this.shohins = shohins;
    }


}
