/*
 * Wraps the page in a notice object, so the answer is read as notice.content and
 * notice.totalElements.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.util.List;

/**
 * The data of queryNotice: one page of notices with the total count.
 */
public class NoticeResult2 {
    public NoticePage notice;

    public static class NoticePage {
        public int totalElements;
        public List<Notice> content;
    }
}
