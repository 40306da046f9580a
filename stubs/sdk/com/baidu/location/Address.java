// Stand-in for the Baidu location SDK's Address; a plain stand-in, not the vendor SDK.
package com.baidu.location;

public final class Address {
    public final String city;
    public final String street;
    public final String address;

    private Address(Builder b) {
        city = b.city;
        street = b.street;
        address = b.address != null ? b.address : b.street;
    }

    public static class Builder {
        private String city;
        private String street;
        private String address;

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder street(String street) {
            this.street = street;
            return this;
        }

        /** The whole address text (otherwise the street). */
        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Address build() {
            return new Address(this);
        }
    }
}
