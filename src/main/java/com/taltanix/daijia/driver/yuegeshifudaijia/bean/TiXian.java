/*
 * Holds one page of withdrawal requests; each ContentBean gives its status, creation time and
 * amount through getters, with no setters.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.util.List;

/**
 * One page of the driver's withdrawal requests.
 */
public class TiXian {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    /**
     * One request; status uses the codes below and money is the requested amount.
     */
    public static class ContentBean {
        //0待审核，1已通过，2已驳回
        private int status;
        private long created;
        private double money;

        public int getStatus() {
            return status;
        }

        public long getCreated() {
            return created;
        }

        public double getMoney() {
            return money;
        }
    }
}
