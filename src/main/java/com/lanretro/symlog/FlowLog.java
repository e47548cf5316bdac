/*
 * Three enums label log records: whether a record is a request or a response, which NMS or backend
 * component the flow belongs to, and whether its result succeeded or failed.
 */
package com.lanretro.symlog;

public class FlowLog {

    //日志类型
    public enum Type {
        REQUEST,    //请求
        RESPONSE    //响应
    }

    //流程类型
    public enum Entity {
        //nms
        NMS_PSL,
        NMS_WEBKITBRIDGE,
        NMS_MANAGEMENT,
        NMS_LIFECYCLE,
        NMS_OXYGEN,
        NMS_SPOC,
        //backend
        BACKEND_CC,
        BACKEND_XLS,
        BACKEND_SAS,
        BACKEND_SSO,
        BACKEND_OXYGEN,
        BACKEND_SPOC,
        BACKEND_SAS_SPOC,

    }

    //结果类型
    public enum ResponseType {
        SUCCESS,    //成功
        ERROR       //失败
    }
}
