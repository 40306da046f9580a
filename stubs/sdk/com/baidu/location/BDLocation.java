// Stand-in for the Baidu location SDK's BDLocation (a located position); a plain stand-in, not the vendor SDK.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeOffLineLocationNetworkFail = 68;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private double altitude = Double.MIN_VALUE;
    private float radius;
    private float direction = -1f;
    private float speed;
    private int locType = TypeNone;
    private String time;
    private String coorType;
    private Address addr = new Address.Builder().build();

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
        radius = other.radius;
        direction = other.direction;
        speed = other.speed;
        locType = other.locType;
        time = other.time;
        coorType = other.coorType;
        addr = other.addr;
    }

    protected BDLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        radius = in.readFloat();
        direction = in.readFloat();
        speed = in.readFloat();
        locType = in.readInt();
        time = in.readString();
        coorType = in.readString();
        addr = new Address.Builder().country(in.readString()).countryCode(in.readString())
                .province(in.readString()).city(in.readString()).cityCode(in.readString())
                .district(in.readString()).street(in.readString()).streetNumber(in.readString())
                .address(in.readString()).build();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeFloat(radius);
        dest.writeFloat(direction);
        dest.writeFloat(speed);
        dest.writeInt(locType);
        dest.writeString(time);
        dest.writeString(coorType);
        dest.writeString(addr.country);
        dest.writeString(addr.countryCode);
        dest.writeString(addr.province);
        dest.writeString(addr.city);
        dest.writeString(addr.cityCode);
        dest.writeString(addr.district);
        dest.writeString(addr.street);
        dest.writeString(addr.streetNumber);
        dest.writeString(addr.address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in);
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public Address getAddress() {
        return addr;
    }

    public void setAddr(Address addr) {
        this.addr = addr == null ? new Address.Builder().build() : addr;
    }

    public String getAddrStr() {
        return addr.address;
    }

    public String getCountry() {
        return addr.country;
    }

    public String getProvince() {
        return addr.province;
    }

    public String getCity() {
        return addr.city;
    }

    public String getCityCode() {
        return addr.cityCode;
    }

    public String getDistrict() {
        return addr.district;
    }

    public String getStreet() {
        return addr.street;
    }

    public String getStreetNumber() {
        return addr.streetNumber;
    }

    public boolean hasAddr() {
        return addr.address != null;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + " type=" + locType + " addr=" + addr.address + "}";
    }
}
