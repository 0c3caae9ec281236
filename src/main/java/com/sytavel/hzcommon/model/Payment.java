/*
 * Holds the details of one payment order as a serializable bean with public fields and matching
 * getters and setters, none of which validates its value; toString renders a subset of the fields.
 */
package com.sytavel.hzcommon.model;

import java.io.Serializable;

/**
 * Default serialization covers all twelve fields, since none is transient.
 */
public class Payment implements Serializable {
    /**
     * amount is an int while level, points and roleId are longs; setAmount stores whatever it is
     * given with no range check.
     */
    public int amount;
    public String discount;
    public long level;
    public String mode;
    public String outOrderNo;
    public long points;
    public String productId;
    /**
     * Only productName starts as an empty string, so an unset name prints as productName='' while
     * other unset strings print as 'null'.
     */
    public String productName = "";
    public long roleId;
    public String rolename;
    public String server;
    public String toten;

    public int getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }

    public long getLevel() {
        return level;
    }

    public String getMode() {
        return mode;
    }

    public String getOutOrderNo() {
        return outOrderNo;
    }

    public long getPoints() {
        return points;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getRoleId() {
        return roleId;
    }

    public String getRolename() {
        return rolename;
    }

    public String getServer() {
        return server;
    }

    public String getToten() {
        return toten;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOutOrderNo(String outOrderNo) {
        this.outOrderNo = outOrderNo;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setToten(String toten) {
        this.toten = toten;
    }

    @Override
    public String toString() {
        // Only eight fields appear; discount, mode, points and toten are left out. A null string
        // shows inside the quotes, as server='null'.
        return "Payment{" +
                "level=" + level +
                ", server='" + server + '\'' +
                ", rolename='" + rolename + '\'' +
                ", roleId=" + roleId +
                ", outOrderNo='" + outOrderNo + '\'' +
                ", amount=" + amount +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                '}';
    }
}
