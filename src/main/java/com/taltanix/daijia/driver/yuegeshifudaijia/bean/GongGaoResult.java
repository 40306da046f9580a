/*
 * Holds one page of announcements in content, with totalElements counting all of them.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.util.List;

/**
 * One page of announcements with the total count.
 */
public class GongGaoResult {
    public int totalElements;
    public List<GongGao> content;
}
