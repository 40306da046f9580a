/*
 * Holds one company a new driver can pick, with its id, name, age range and minimum driving time,
 * in the units given below.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * A company a new driver can apply to (one element of the settings' companys list). The age
 * limits are in years, the minimum driving age in months.
 */
public class RegisterCompanyInfo {
    public long id;
    public String name;
    public int employMinAge;
    public int employMaxAge;
    public int drivingMinAge;
}
