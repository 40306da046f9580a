package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

/**
 * Location upload payload. All fields except run are objects, so they may be left null even where
 * the doc marks them required.
 */
public class UploadBean {
    /**
     * 1，代驾进行中；0，非代驾进行中
     */
    public int run;

    /**
     * 普通行车位置 ,

     ORDER: 订单相关位置 ,

     NONE: 下线
     */
    public String locType;

    /**
     * 行车方向 0-360度
     */
    public Float direction;

    /**
     * 时间 1970到现在毫秒数
     * required: true
     * type: integer
     */
    public Long locDate;

    /**
     * 经度
     * required: true
     * type: number
     */
    public Double longitude;

    /**
     * 纬度
     * required: true
     * type: number
     */
    public Double latitude;

    /**
     * 半径
     * required: true
     * type: number
     */
    public Float radius;
    /**
     * 司机
     * required: true
     * type: number
     */
    public Long id;

    public String orderType;
    public String orderIds;
}
