/*
 * Carries one final int, type, fixed at construction for subscribers to read.
 */
package com.pelmenex.device_module.device_setting.wifi_scale.eventbus;

/**
 * Posted when a weight has been archived.
 */
public class EventbusFinish {
    public final int type;

    public EventbusFinish(int type) {
        this.type = type;
    }
}
