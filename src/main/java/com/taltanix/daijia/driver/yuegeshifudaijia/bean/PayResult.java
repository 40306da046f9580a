/*
 * Splits an Alipay result string on semicolons and keeps the text between resultStatus={ and that
 * part's last closing brace, e.g. 9000. A null input or a string with no such part leaves
 * resultStatus null.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * Alipay result string such as resultStatus={9000};result={...};memo={...}; only the status is
 * kept.
 */
public class PayResult {
    public String resultStatus;

    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
            }
        }
    }
}
