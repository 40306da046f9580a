/*
 * Holds one page of referred drivers; totalElements counts all of them.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.util.List;

/**
 * One page of referred drivers with the total count.
 */
public class RefferResult {
    public int totalElements;
    public List<RefferBean> content;
}
