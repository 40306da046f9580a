/*
 * Holds one notification: title, content, url, created time and the hasRead flag.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * One notification sent to the driver; hasRead is set by the server and locally after reading.
 */
public class Notice {
    public long id;
    public String title;
    public String content;
    public String url;
    public long created;
    public boolean hasRead;
}
