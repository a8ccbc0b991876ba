/*
 * Holds one product record: a code, name, unit price, category code, update counter and a link to
 * its maker. The three constructors set all fields, no fields, or only the code and maker, and any
 * field not passed stays null, including the boxed price and counter. Getters and setters read and
 * write the fields directly, without checks. Because equals and hashCode are not overridden, sets
 * such as the maker's product set compare instances by identity.
 */
package jp.co.alvilio.meema.test;

/**
 * 商品エンティティを表すクラス。
 */
public class Shohin
{
    /** 商品コード */
    private String shohinCd;

    /** 商品名 */
    private String shohinName;

    /** 単価 */
    private Double tanka;

    /** カテゴリーコード */
    private String categoryCd;

    /** 更新カウンタ */
    private Integer updcnt;

    /** 商品メーカー */
    private ShohinMaker shohinmaker;

    /**
     * コンストラクタ
     */
    public Shohin(String shohinCd, String shohinName, Double tanka, String categoryCd, Integer updcnt, ShohinMaker shohinMaker)
    {
        // The maker is stored as given, and the product is not added to the maker's set, so
        // callers must link both sides themselves, as the test does with setShohins.
        this.shohinCd = shohinCd;
        this.shohinName = shohinName;
        this.tanka = tanka;
        this.categoryCd = categoryCd;
        this.updcnt = updcnt;
        this.shohinmaker = shohinMaker;
    }

    /**
     * コンストラクタ
     */
    public Shohin()
    {
    }

    /**
     * コンストラクタ
     */
    public Shohin(String shohinCd, ShohinMaker shohinMaker)
    {
        // The name, price, category and counter remain null with this constructor.
        this.shohinCd = shohinCd;
        this.shohinmaker = shohinMaker;
    }

    /**
     * @return 商品コードを戻します。
     */
    public String getShohinCd()
    {
        return shohinCd;
    }
    
    /**
     * @param shohinCd 商品コードを設定します。
     */
    public void setShohinCd(String shohinCd)
    {
        this.shohinCd = shohinCd;
    }

    /**
     * @return 商品名を戻します。
     */
    public String getShohinName()
    {
        return shohinName;
    }

    /**
     * @param shohinName 商品名を設定します。
     */
    public void setShohinName(String shohinName)
    {
        this.shohinName = shohinName;
    }

    /**
     * @return 単価を戻します。
     */
    public Double getTanka()
    {
        return tanka;
    }

    /**
     * @param tanka 単価を設定します。
     */
    public void setTanka(Double tanka)
    {
        this.tanka = tanka;
    }

    /**
     * @return カテゴリーコードを戻します。
     */
    public String getCategoryCd()
    {
        return categoryCd;
    }

    /**
     * @param categoryCd カテゴリーコードを設定します。
     */
    public void setCategoryCd(String categoryCd)
    {
        this.categoryCd = categoryCd;
    }

    /**
     * @return 更新カウンタを戻します。
     */
    public Integer getUpdcnt()
    {
        return updcnt;
    }

    /**
     * @param updcnt 更新カウンタを設定します。
     */
    public void setUpdcnt(Integer updcnt)
    {
        this.updcnt = updcnt;
    }

    /**
     * @return 商品メーカーを戻します。
     */
    public ShohinMaker getShohinmaker()
    {
        // The returned maker's set can lead back to this product, forming a cycle that any
        // traversal of the graph must track.
        return shohinmaker;
    }

    /**
     * @param shohinmaker 商品メーカーを設定します。
     */
    public void setShohinmaker(ShohinMaker shohinmaker)
    {
        this.shohinmaker = shohinmaker;
    }
}
