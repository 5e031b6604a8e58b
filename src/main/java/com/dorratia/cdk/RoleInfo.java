/*
 * Holds a game role's profile, filled through setters and read by Channel when it builds role
 * reports. Some getters replace a missing value and store the replacement in the field. getAreaId
 * and getRoleName turn null or empty into "", and getRoleLevel and getVipGrade turn null into 0.
 * setRoleId does the same substitution on write. Every other accessor passes values through
 * unchanged, so those getters can return null.
 */
package com.dorratia.cdk;

import android.text.TextUtils;

import java.util.Date;

public class RoleInfo{
    String snOpenId;
    String openId;
    /** //角色id
     *
     */
    String roleId;
    /**
     * //角色名称
     */
    String roleName;
    /**
     * //角色等级
     */
    Integer roleLevel;
    /**
     * //区服ID
     */
    String areaId;
    /**
     * //区服名称
     */
    String areaName;
    /**
     * //VIP等级
     */
    Integer vipGrade;
    /**
     * //帮派ID
     */
    String familyID;
    /**
     * //帮派名称
     */
    String familyName;
    /**
     * //转生
     */
    Integer roleTurnup;
    /**
     * //创建日期
     */
    Date createTime;
    /**
     * //战斗力
     */
    Integer rolePower;
    /**
     * //游戏币总余额
     */
    Integer moneyNum;
    /**
     * //当前使用道具id
     */
    String propId;
    /**
     * //当前使用道具名称
     */
    String propName;
    /**
     * //累计充值(游戏币)
     */
    String roleRecharge;
    /**
     * //最后登陆时间
     */
    Date roleLoginTime;


    /**
     * Changes the field itself, so after setAreaId(null) and one call here, areaId holds "" and
     * toString prints it that way.
     */
    public String getAreaId() {
        if (TextUtils.isEmpty(areaId)){
            areaId = "";
        }
        return areaId;
    }

    public String getAreaName() {
        // Unlike getAreaId, a missing area name comes back as null.
        return areaName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getFamilyID() {
        return familyID;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Integer getMoneyNum() {
        // Can return null, which Channel concatenates into the string "null".
        return moneyNum;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPropId() {
        return propId;
    }

    public String getPropName() {
        return propName;
    }

    public String getRoleId() {
        // setRoleId already normalises its input, but a RoleInfo whose id was never set still
        // returns null here.
        return roleId;
    }

    public Integer getRoleLevel() {
        // A level that was never set returns 0, and the field keeps 0 from then on.
        if (roleLevel == null){
            roleLevel = 0;
        }
        return roleLevel;
    }

    public Date getRoleLoginTime() {
        return roleLoginTime;
    }

    public String getRoleName() {
        // Null and "" both become "", and the field is overwritten with it.
        if (TextUtils.isEmpty(roleName))
            roleName = "";
        return roleName;
    }

    public Integer getRolePower() {
        return rolePower;
    }

    public String getRoleRecharge() {
        return roleRecharge;
    }

    public Integer getRoleTurnup() {
        return roleTurnup;
    }

    public String getSnOpenId() {
        return snOpenId;
    }

    /**
     * Same defaulting as getRoleLevel: null becomes 0 and is stored.
     */
    public Integer getVipGrade() {
        if (vipGrade == null){
            vipGrade = 0;
        }
        return vipGrade;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setMoneyNum(Integer moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPropId(String propId) {
        this.propId = propId;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public void setRoleId(String roleId) {
        // Null and "" are both stored as "", so getRoleId never returns null once this has run.
        this.roleId = TextUtils.isEmpty(roleId)?"":roleId;
    }

    public void setRoleLevel(Integer roleLevel) {
        // Accepts null, which getRoleLevel later replaces with 0.
        this.roleLevel = roleLevel;
    }

    public void setRoleLoginTime(Date roleLoginTime) {
        this.roleLoginTime = roleLoginTime;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRolePower(Integer rolePower) {
        this.rolePower = rolePower;
    }

    public void setRoleRecharge(String roleRecharge) {
        this.roleRecharge = roleRecharge;
    }

    public void setRoleTurnup(Integer roleTurnup) {
        this.roleTurnup = roleTurnup;
    }

    public void setSnOpenId(String snOpenId) {
        this.snOpenId = snOpenId;
    }

    public void setVipGrade(Integer vipGrade) {
        this.vipGrade = vipGrade;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so unset values print as null unless a defaulting getter has
        // already run.
        return "RoleInfo{" +
                "snOpenId='" + snOpenId + '\'' +
                ", openId='" + openId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", areaId='" + areaId + '\'' +
                ", areaName='" + areaName + '\'' +
                ", vipGrade=" + vipGrade +
                ", familyID='" + familyID + '\'' +
                ", familyName='" + familyName + '\'' +
                ", roleTurnup=" + roleTurnup +
                ", createTime=" + createTime +
                ", rolePower=" + rolePower +
                ", moneyNum=" + moneyNum +
                ", propId='" + propId + '\'' +
                ", propName='" + propName + '\'' +
                ", roleRecharge='" + roleRecharge + '\'' +
                ", roleLoginTime=" + roleLoginTime +
                '}';
    }
}
