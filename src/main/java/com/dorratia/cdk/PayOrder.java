/*
 * Holds one pay order's fields, with every number boxed, so a field that was never set reads as
 * null rather than 0 and can be told apart from a real zero. openId, snOpenId, familyId,
 * familyName and rolePower are never assigned anywhere in this class, so their getters return null
 * on every instance. No value is validated or derived: amount, timestamp and sign are stored
 * exactly as passed, and nothing computes or checks the sign.
 */
package com.dorratia.cdk;

/**
 * The game's order, sent to the user center to create the pay order. openId, snOpenId, familyId,
 * familyName and rolePower have no setter: pay falls back to the SDK's ids and leaves the others
 * out.
 */
public class PayOrder {
    private String openId;
    private String snOpenId;
    private String areaId;
    private String areaName;
    private String familyId;
    private String familyName;
    private String roleId;
    private String roleName;
    /**
     * Integer rather than int, so an unset level is null, and unboxing it into an int would throw
     * NullPointerException.
     */
    private Integer roleLevel;
    private Integer vipGrade;
    /**
     * Never assigned in this class, so getRolePower always returns null.
     */
    private Integer rolePower;
    private String productId;
    private String productName;
    private String productDescribe;
    private String gameOrderNo;
    /**
     * Boxed like the other numbers: getAmount returns null until setAmount runs, and the amount is
     * stored in whatever unit the caller uses.
     */
    private Integer amount;
    private String extension;
    /**
     * An Integer, unlike the int timestamp in LoginParams, so it can stay null when unset.
     */
    private Integer timestamp;
    /**
     * Stored as given; this class never computes it from the other fields.
     */
    private String sign;

    public String getOpenId() {
        return openId;
    }

    public String getSnOpenId() {
        return snOpenId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public Integer getVipGrade() {
        return vipGrade;
    }

    public void setVipGrade(Integer vipGrade) {
        this.vipGrade = vipGrade;
    }

    public Integer getRolePower() {
        return rolePower;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescribe() {
        return productDescribe;
    }

    public void setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
    }

    public String getGameOrderNo() {
        return gameOrderNo;
    }

    public void setGameOrderNo(String gameOrderNo) {
        this.gameOrderNo = gameOrderNo;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
