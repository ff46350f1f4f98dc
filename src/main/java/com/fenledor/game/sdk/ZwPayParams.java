/*
 * Holds one purchase as mutable fields with plain getters and setters: what is bought, its price,
 * the role and server buying it, an order id and free-form extension text. Nothing is checked or
 * defaulted on set, so unset strings stay null and unset numbers stay 0 until a caller fills them.
 */
package com.fenledor.game.sdk;

/**
 * What the game pays for: product, price in yuan, role and server, and the partner's order id.
 */
public class ZwPayParams {

    /**
     * Whole units as an int, so a fractional price cannot be held; if never set, it reads 0.
     */
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleName;
    /**
     * An int here, while ZwUserExtraData keeps the role level as a String, so a caller filling
     * both must convert.
     */
    private int roleLevel;
    private String serverId;
    private String serverName;
    private String orderID;
    /**
     * Opaque text carried as given; no format is read or enforced in this class.
     */
    private String extension;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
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

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
