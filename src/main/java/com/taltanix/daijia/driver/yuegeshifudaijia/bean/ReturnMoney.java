/*
 * Holds the time, amount and note of one rebate record.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * One rebate record of the driver.
 */
public class ReturnMoney {
    public long created;// 时间
    public double money;// 返利金额
    public String memo;// 备注
}
