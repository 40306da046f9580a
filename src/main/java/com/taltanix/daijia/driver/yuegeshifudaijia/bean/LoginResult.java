/*
 * Holds the login answer: the employToken sent with later requests and its refresh time.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * Data of a successful login: the token for later requests and its refresh period.
 */
public class LoginResult {
    public String employToken;
    public int refreshTokenTime;
}
