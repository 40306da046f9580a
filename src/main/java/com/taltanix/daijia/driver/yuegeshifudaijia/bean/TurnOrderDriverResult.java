/*
 * Pairs a total element count with a list of TurnOrderBean entries.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.util.List;

public class TurnOrderDriverResult {
    public int totalElements;
    public List<TurnOrderBean> content;
}
