/*
 * Holds the driver's rebate total and one page of rebate records.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * The rebate total of the driver and one page of rebate records.
 */
public class RebateResult {
    public double totalMoney;
    public SubRebateResult page;
}
