/*
 * Weather row whose text fields default to a placeholder and whose temperatures default to "0"
 * until the repository fills them.
 */
package com.rensalor.model;

import java.io.Serializable;

public final class WeatherInfo implements Serializable {
    public String city;
    public String date;//（时间）
    public String week;//（星期）
    public String cityId;//（城市代码）
    public String temp = "暂无数据";//（温度）
    public String maxTemp = "0";
    public String minTemp = "0";
    public String weather = "暂无数据";//（天气）
    public String wind = "暂无数据";//（风向）
    public String windLevel = "暂无数据";//（风力）

    public final String getAverageTemp(){
        String average = temp;
        try{
            // Integer mean, truncated: max 9 and min 4 give "6". If either value is not a plain
            // integer, temp is returned unchanged.
            average = (Integer.valueOf(maxTemp) + Integer.valueOf(minTemp))/2+"";
        }catch(NumberFormatException e){}
        return average;
    }
}
