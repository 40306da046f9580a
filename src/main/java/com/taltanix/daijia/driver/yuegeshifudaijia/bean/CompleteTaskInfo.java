/*
 * Fields are doubles, a String and a boolean, so default Java serialization carries the whole
 * object with no custom code.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.io.Serializable;

/**
 * Completion info of a finished order as the server sends it for the settlement screen; passed to
 * the customer detail dialog as a Serializable argument.
 */
public class CompleteTaskInfo implements Serializable {

    public double preyMoney;//预付款
    public double couponMoney;//优惠券金额
    public double discount;//折扣（几折）
    public String passengerType;//客户类型
    public double virtual;//客户余额
    public boolean overdraw;//是否允许签单
}
