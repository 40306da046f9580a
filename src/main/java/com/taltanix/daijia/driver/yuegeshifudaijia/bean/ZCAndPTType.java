/*
 * Holds a type's id, name, area id, destination flag and selection state.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.bean;

public class ZCAndPTType {

   public long id;
    public String typeName; //类型名称
    public long areaId; //区域id
    public boolean endAddress; //是否要求目的地
    public boolean isSelected;
}
