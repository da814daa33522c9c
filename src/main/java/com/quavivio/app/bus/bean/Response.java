/*
 * Mutable result container with public fields: a success flag, a message, error fields and an
 * untyped data payload, plus request context such as city, server, ip, request type and message
 * id. Defaults describe an unsuccessful result, with errcode -101 and stateCode -1, until a caller
 * overwrites them.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;

public class Response implements Serializable {
    private static final long serialVersionUID = 1L;

    public String msg = "";
    public boolean success = false;
    public int errtab = 0;
    public int errcode = -101;
    public int stateCode = -1; //状态码(对应定位车会有，0上线，1离线)
    /**
     * Typed as Object, so consumers must cast it to the bean they expect.
     */
    public Object data = null;
    public Object dataCar;

    public City currCity;
    public String hotCities;
    public long tm = 0;
    public String debugUrl = "";
    public int totalHiiCar;
    public int wapType = 0; // 记录wap的类型
    public String htmlCode;
    public String htmlCodeBaseUrl; // 默认自己那边的地址
    public String server;
    public String ip;
    public boolean isLastTimeIpQuery = false;
    public int requestType; //请求类别
    //記錄發送請求返回的id,用于消除长连接多发的消息信息
    public int messageid;

	/**
	 * Prints every field except isLastTimeIpQuery.
	 */
	@Override
	public String toString() {
		return "Response [msg=" + msg + ", success=" + success + ", errtab="
				+ errtab + ", errcode=" + errcode + ", stateCode=" + stateCode
				+ ", data=" + data + ", dataCar=" + dataCar + ", currCity="
				+ currCity + ", hotCities=" + hotCities + ", tm=" + tm
				+ ", debugUrl=" + debugUrl + ", totalHiiCar=" + totalHiiCar
				+ ", wapType=" + wapType + ", htmlCode=" + htmlCode
				+ ", htmlCodeBaseUrl=" + htmlCodeBaseUrl + ", server=" + server
				+ ", ip=" + ip + ", requestType=" + requestType
				+ ", messageid=" + messageid + "]";
	}
    
}
