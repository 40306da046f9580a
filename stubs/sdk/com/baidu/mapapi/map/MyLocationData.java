// Stand-in for the Baidu map SDK's MyLocationData (where the "my location" icon is drawn); a plain stand-in.
package com.baidu.mapapi.map;

public class MyLocationData {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final float direction;
    public final float speed;
    public final int satellitesNum;

    MyLocationData(double latitude, double longitude, float accuracy, float direction, float speed,
                   int satellitesNum) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.direction = direction;
        this.speed = speed;
        this.satellitesNum = satellitesNum;
    }

    public static class Builder {
        private double latitude;
        private double longitude;
        private float accuracy;
        private float direction;
        private float speed;
        private int satellitesNum;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder direction(float direction) {
            this.direction = direction;
            return this;
        }

        public Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder satellitesNum(int satellitesNum) {
            this.satellitesNum = satellitesNum;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(latitude, longitude, accuracy, direction, speed, satellitesNum);
        }
    }
}
