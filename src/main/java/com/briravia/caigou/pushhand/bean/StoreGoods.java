/*
 * Holds one product record pushed to a store and lets it travel between Android components inside
 * a Parcel. The protected Parcel constructor and writeToParcel handle the same 29 fields in the
 * same order, and CREATOR is how the platform reaches that constructor. String getters pass their
 * field through StringUtil.getString, while the numeric and list getters return the stored value
 * as is. Setters store whatever they are given, with no checks.
 */
package com.briravia.caigou.pushhand.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.briravia.caigou.utils.StringUtil;

import java.util.List;

/**
 * Des 下发到门店的商品
 */

public class StoreGoods implements Parcelable {
    private int storeGoodsId; //门店商品id
    private int minAmount; //最小起订量
    private int goodsId; //商品ID
    private String goodsIcon; //商品缩略图
    /**
     * Boxed Double that starts at 0.0, like modifyPrice and freightPrice, so a fresh object can be
     * parcelled. writeDouble unboxes it, so these three must not be null when writeToParcel runs.
     */
    private Double initPrice = 0.0; //商品原价
    private int showInitPrice; //是否显示原价
    private Double modifyPrice = 0.0; //商品优惠信息
    private int goodsSales; //商品销量
    private String unitPcs; //包装单位
    private String createdTime; //创建时间
    private int userId; //所属用户
    private Double freightPrice = 0.0; //商品起送价
    private int stock; //商品库存
    private String depiction; //描述信息
    private String summary; //商品备注
    private String updatedTime; //最近一次的操作时间
    private String original; //产地
    private String unitName; //计量单位
    /**
     * The sale price is held as text, unlike the Double price fields, so it is parcelled with
     * writeString and read back unchanged.
     */
    private String salePrice; //商品价格
    private int storeId; //所属门店
    private int mgCatId; //一级分类
    private String mgCatName; //一级分类名称
    private String unitPcsName; //包装单位名称
    private int mgSecondCatId; //二级分类
    private String mgSecondCatName; //二级分类名称
    private String goodsName; //商品名称
    private int viewAmount; //查看的数量
    private String status; //商品的状态
    /**
     * Written with writeList and rebuilt with readArrayList, so a null list is still null after
     * crossing the Parcel.
     */
    private List<MediaResource> mediaResources; //视频或图片数组


    /**
     * Leaves the int fields at 0, the String fields and mediaResources null, and the three Double
     * prices at 0.0 until the setters fill them in.
     */
    public StoreGoods() {
    }

    /**
     * Rebuilds an instance by reading the fields in exactly the order writeToParcel wrote them.
     * Adding, removing or reordering a field in one method without the other makes every later
     * read pick up another field's data.
     */
    protected StoreGoods(Parcel in) {
        storeGoodsId = in.readInt();
        minAmount = in.readInt();
        goodsId = in.readInt();
        goodsIcon = in.readString();
        initPrice = in.readDouble();
        showInitPrice = in.readInt();
        modifyPrice = in.readDouble();
        goodsSales = in.readInt();
        unitPcs = in.readString();
        createdTime = in.readString();
        userId = in.readInt();
        freightPrice = in.readDouble();
        stock = in.readInt();
        depiction = in.readString();
        summary = in.readString();
        updatedTime = in.readString();
        original = in.readString();
        unitName = in.readString();
        salePrice = in.readString();
        storeId = in.readInt();
        mgCatId = in.readInt();
        mgCatName = in.readString();
        unitPcsName = in.readString();
        mgSecondCatId = in.readInt();
        mgSecondCatName = in.readString();
        goodsName = in.readString();
        viewAmount = in.readInt();
        status = in.readString();
        // MediaResource's class loader is passed so the list elements can be re-created as
        // MediaResource objects rather than failing to resolve their class.
        mediaResources = in.readArrayList(MediaResource.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Writes the fields in declaration order, the only order the Parcel constructor expects. The
     * flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(storeGoodsId);
        dest.writeInt(minAmount);
        dest.writeInt(goodsId);
        dest.writeString(goodsIcon);
        dest.writeDouble(initPrice);
        dest.writeInt(showInitPrice);
        dest.writeDouble(modifyPrice);
        dest.writeInt(goodsSales);
        dest.writeString(unitPcs);
        dest.writeString(createdTime);
        dest.writeInt(userId);
        dest.writeDouble(freightPrice);
        dest.writeInt(stock);
        dest.writeString(depiction);
        dest.writeString(summary);
        dest.writeString(updatedTime);
        dest.writeString(original);
        dest.writeString(unitName);
        dest.writeString(salePrice);
        dest.writeInt(storeId);
        dest.writeInt(mgCatId);
        dest.writeString(mgCatName);
        dest.writeString(unitPcsName);
        dest.writeInt(mgSecondCatId);
        dest.writeString(mgSecondCatName);
        dest.writeString(goodsName);
        dest.writeInt(viewAmount);
        dest.writeString(status);
        // writeList stores each element through Parcel.writeValue, so every MediaResource in the
        // list must be a type that writeValue accepts.
        dest.writeList(mediaResources);
    }

    /**
     * The Android Parcelable contract requires this field. createFromParcel hands the Parcel to
     * the protected constructor, and newArray allocates an array of the requested size with every
     * slot null.
     */
    public static final Creator<StoreGoods> CREATOR = new Creator<StoreGoods>() {
        @Override
        public StoreGoods createFromParcel(Parcel in) {
            return new StoreGoods(in);
        }

        @Override
        public StoreGoods[] newArray(int size) {
            return new StoreGoods[size];
        }
    };

    public int getStoreGoodsId() {
        return storeGoodsId;
    }

    public void setStoreGoodsId(int storeGoodsId) {
        this.storeGoodsId = storeGoodsId;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * Because of the StringUtil.getString wrapping, the value read here may differ from what was
     * passed to setGoodsIcon. writeToParcel, by contrast, writes the raw field.
     */
    public String getGoodsIcon() {
        return StringUtil.getString(goodsIcon);
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    /**
     * Returns the boxed field itself, which is null if setInitPrice(null) was called.
     */
    public Double getInitPrice() {
        return initPrice;
    }

    public void setInitPrice(Double initPrice) {
        this.initPrice = initPrice;
    }

    /**
     * Kept as an int rather than a boolean, and nothing here restricts it to particular values.
     */
    public int getShowInitPrice() {
        return showInitPrice;
    }

    public void setShowInitPrice(int showInitPrice) {
        this.showInitPrice = showInitPrice;
    }

    public Double getModifyPrice() {
        return modifyPrice;
    }

    public void setModifyPrice(Double modifyPrice) {
        this.modifyPrice = modifyPrice;
    }

    public int getGoodsSales() {
        return goodsSales;
    }

    public void setGoodsSales(int goodsSales) {
        this.goodsSales = goodsSales;
    }

    public String getUnitPcs() {
        return StringUtil.getString(unitPcs);
    }

    public void setUnitPcs(String unitPcs) {
        this.unitPcs = unitPcs;
    }

    public String getCreatedTime() {
        return StringUtil.getString(createdTime);
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Double getFreightPrice() {
        return freightPrice;
    }

    public void setFreightPrice(Double freightPrice) {
        this.freightPrice = freightPrice;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getDepiction() {
        return StringUtil.getString(depiction);
    }

    public void setDepiction(String depiction) {
        this.depiction = depiction;
    }

    public String getSummary() {
        return StringUtil.getString(summary);
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUpdatedTime() {
        return StringUtil.getString(updatedTime);
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getOriginal() {
        return StringUtil.getString(original);
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getUnitName() {
        return StringUtil.getString(unitName);
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Unlike the Double price getters, this returns text, so a caller doing arithmetic on the sale
     * price must parse it first.
     */
    public String getSalePrice() {
        return StringUtil.getString(salePrice);
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getUnitPcsName() {
        return StringUtil.getString(unitPcsName);
    }

    public void setUnitPcsName(String unitPcsName) {
        this.unitPcsName = unitPcsName;
    }

    public int getMgSecondCatId() {
        return mgSecondCatId;
    }

    public void setMgSecondCatId(int mgSecondCatId) {
        this.mgSecondCatId = mgSecondCatId;
    }

    public String getGoodsName() {
        return StringUtil.getString(goodsName);
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getViewAmount() {
        return viewAmount;
    }

    public void setViewAmount(int viewAmount) {
        this.viewAmount = viewAmount;
    }

    public String getStatus() {
        return StringUtil.getString(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getMgCatId() {
        return mgCatId;
    }

    public void setMgCatId(int mgCatId) {
        this.mgCatId = mgCatId;
    }

    public String getMgCatName() {
        return StringUtil.getString(mgCatName);
    }

    public void setMgCatName(String mgCatName) {
        this.mgCatName = mgCatName;
    }

    public String getMgSecondCatName() {
        return StringUtil.getString(mgSecondCatName);
    }

    public void setMgSecondCatName(String mgSecondCatName) {
        this.mgSecondCatName = mgSecondCatName;
    }

    /**
     * Returns the stored list reference, so changes made through it affect this object and what
     * writeToParcel later writes.
     */
    public List<MediaResource> getMediaResources() {
        return mediaResources;
    }

    /**
     * Keeps the caller's list by reference and accepts null.
     */
    public void setMediaResources(List<MediaResource> MediaResources) {
        this.mediaResources = MediaResources;
    }
}
