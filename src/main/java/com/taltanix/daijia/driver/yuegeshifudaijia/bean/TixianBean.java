package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * One withdrawal record; money is a double, so it carries floating-point rounding.
 */
public class TixianBean {
    //0申请中， 1已拒绝，2已提现
    public int status;// (integer): 状态 ,
    public long created;// 提交时间 ,
    public double money;// (number): 提现金额 ,
    public String memo;// (string): 备注
}
