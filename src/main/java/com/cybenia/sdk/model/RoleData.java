/*
 * Holds one role's fields as strings, set and read through accessors; no value is checked or
 * converted, so levels and balance keep the exact text the game passes.
 */
package com.cybenia.sdk.model;

/**
 * A game role as reported by the game (create, login, level up).
 */
public class RoleData {
    private String roleId;
    /**
     * Uid has only a setter in this class.
     */
    private String uid;
    private String roleName;
    private String serverId;
    private String serverName;
    // 游戏货币余额
    private String balance;
    private String roleLevel;
    private String vipLevel;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Returns serverName despite the spelling of the getter.
     */
    public String getServceName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Returns the balance stored by setBalance.
     */
    public String getUserMoney() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * The level is text, so callers that compare levels must parse it themselves.
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
