package com.group.AlMullaOAS.model;

import java.util.List;

/**
 * Request body {"topic": [...]}: the push topics the device has subscribed to.
 */
public class SubscribeCustomerRequest {
    List<String> topic;

    public void setTopic(List<String> topic) {
        this.topic = topic;
    }
}
