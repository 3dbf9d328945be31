package com.edu.attend.temp;

import android.content.Context;

import com.edu.attend.exception.TemperatureException;

/**
 * 温度检测设备接口.
 *
 **/
public interface TemperatureDevice {

    /**
     * 初始化.
     *
     * @param context Context
     * @throws TemperatureException 异常
     */
    void init(Context context) throws TemperatureException;


    /**
     * 获取温度，若温度检测设备已关闭，获取温度，则温度为空.
     *
     * @return Double
     * @throws TemperatureException 异常
     */
    Double getTemp() throws TemperatureException;

    /**
     * 关闭资源, 一般在销毁应用的时候调用.
     */
    void release();
}
