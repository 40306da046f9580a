// Stand-in for the Baidu location SDK's BDLocation (a located position); a plain stand-in, not the vendor SDK.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private float direction = -1f;
    private int locType;
    private Address addr = new Address.Builder().build();

    public BDLocation() {
    }

    protected BDLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
        direction = in.readFloat();
        locType = in.readInt();
        addr = new Address.Builder().city(in.readString()).street(in.readString())
                .address(in.readString()).build();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeFloat(direction);
        dest.writeInt(locType);
        dest.writeString(addr.city);
        dest.writeString(addr.street);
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

    public int getLocType() {
        return locType;
    }

    /**
     * Package-private here, so app code cannot set it; the SDK's BDLocation has a public
     * setLocType.
     */
    void setLocType(int locType) {
        this.locType = locType;
    }

    public void setAddr(Address addr) {
        this.addr = addr == null ? new Address.Builder().build() : addr;
    }

    public String getAddrStr() {
        return addr.address;
    }

    public String getCity() {
        return addr.city;
    }

    public String getStreet() {
        return addr.street;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + " type=" + locType + " addr=" + addr.address + "}";
    }
}
