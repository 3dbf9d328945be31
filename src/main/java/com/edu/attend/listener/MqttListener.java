/*
 * Callbacks for an Eclipse Paho MQTT client's connect, reconnect, failure, lost-connection and
 * incoming-message events.
 */
package com.edu.attend.listener;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttListener {

    void onConnectSuccess();

    void onReconnect();

    void onConnectFailure(Throwable throwable);

    void onConnectionLost(Throwable throwable);

    void onMessageArrived(String topic, MqttMessage mqttMessage);
}
