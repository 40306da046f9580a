/*
 * Mirrors the nested weather JSON: getData() gives the city and the forecast list, one Forecast
 * per day, and any part missing from the answer stays null.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

import java.util.List;

/**
 * The weather answer: {data:{city, forecast:[...]}}.
 */
public class WeatherData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String city;
        private List<Forecast> forecast;

        public String getCity() {
            return city;
        }

        public List<Forecast> getForecast() {
            return forecast;
        }
    }
}
