/*
 * Pairs a total element count with a list of ReturnMoney entries.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.util.List;

public class SubRebateResult {

    public int totalElements;
    public List<ReturnMoney> content;

}
