/*
 * Pairs a total element count with a list of TixianBean entries.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.util.List;

public class TixianResult {
    public int totalElements;
    public List<TixianBean> content;
}
