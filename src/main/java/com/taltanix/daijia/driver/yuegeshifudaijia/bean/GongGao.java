/*
 * Carries one announcement; toString lists id, title, url and created but leaves out content.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * One company announcement.
 */
public class GongGao {
    public long id;
    public String title;
    public String content;
    public String url;
    public long created;

    @Override
    public String toString() {
        return "GongGao{id=" + id + ", title=" + title + ", url=" + url + ", created=" + created + "}";
    }
}
