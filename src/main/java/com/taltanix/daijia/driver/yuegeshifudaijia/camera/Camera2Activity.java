package com.taltanix.daijia.driver.yuegeshifudaijia.camera;

/**
 * The document camera on API 21 and later. The camera is a device: here it is the same plain
 * stand-in screen as CameraActivity.
 */
public class Camera2Activity extends CameraActivity {
}
