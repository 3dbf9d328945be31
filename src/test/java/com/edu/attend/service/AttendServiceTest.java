/*
 * Runs AttendService against a local MQTT broker and plays the server's side with a plain Paho
 * client. The client subscribes to server/device to collect everything the device publishes, and
 * publishes to app/attend/device/<serialNo> to send commands. Each test stores a device, starts
 * the service and waits for its first heartbeat before checking one behaviour: reports and
 * reconnection, the sync after configUpdata, or storing and restarting after register. Results go
 * into copy-on-write lists because broker and listener callbacks add to them on their own threads
 * while the test thread polls.
 */
package com.edu.attend.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.edu.attend.Host;
import com.edu.attend.activity.SplashActivity;
import com.edu.attend.config.DeviceConfigTool;
import com.edu.attend.db.DbUtilsTest;
import com.edu.attend.db.dao.CardInfoDao;
import com.edu.attend.listener.MqttListener;
import com.edu.attend.utils.JsonUtils;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J9-J11: the service on Paho's MqttService against mosquitto on 127.0.0.1:1883. */
@RunWith(RobolectricTestRunner.class)
public class AttendServiceTest {

    /**
     * Holds every JSON message the service has published, whole; find extracts the data part.
     */
    private final List<JsonObject> published = new CopyOnWriteArrayList<>();
    /**
     * Listener callbacks in arrival order; only "message", "lost" and "reconnected" are recorded.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private MqttClient broker;

    @Before
    public void setUp() throws Exception {
        Host.keepJvm();
        DbUtilsTest.initDatabase();
        // A random client id keeps this client from taking over the service's own connection,
        // which uses attend-device-<serialNo>.
        broker = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        broker.connect();
        // The subscription exists before any service starts, so the first heartbeat cannot be
        // missed; MQTT does not deliver non-retained messages published before a subscription.
        broker.subscribe("server/device", (topic, message) ->
                published.add(JsonUtils.readJsonValue(new String(message.getPayload(), "UTF-8"))));
    }

    @After
    public void tearDown() throws Exception {
        // The service is torn down before this client disconnects.
        Host.reset();
        broker.disconnect();
        broker.close();
    }

    @Test
    public void busDeviceConnectsSubscribesAndReportsHeartbeatAndLocation() throws Exception {
        Host.device("ATT000002", 2);
        // The permission, an enabled GPS provider and a simulated fix are all in place before the
        // service starts, so its location report has coordinates to send.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.40);
        location.setLatitude(39.90);
        shadowOf(locationManager).simulateLocation(location);

        AttendService service = connectedService("ATT000002");
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("位置上报中", notification.extras.getString(Notification.EXTRA_TITLE));

        // The wait is for the location report; connectedService has already seen the heartbeat.
        assertTrue(Host.runUntil(() -> find("location", "ATT000002") != null, 10000));
        JsonObject heartbeat = find("heartbeat", "ATT000002");
        assertEquals(0, heartbeat.get("deviceType").getAsInt());
        assertEquals(3, heartbeat.get("appVersionCode").getAsInt());
        JsonObject report = find("location", "ATT000002");
        // Coordinates must be within 0.01 of the simulated fix.
        assertEquals(116.40, report.get("longitude").getAsDouble(), 0.01);
        assertEquals(39.90, report.get("latitude").getAsDouble(), 0.01);

        // the device topic is subscribed: a message from the server reaches the listener
        send("ATT000002", "{\"type\":\"none\"}");
        assertTrue(Host.runUntil(() -> events.contains("message"), 5000));
        // its client id is attend-device-<serialNo>: a second client with that id takes the
        // connection over, the service loses it and its timer reconnects
        MqttClient twin = new MqttClient("tcp://127.0.0.1:1883", "attend-device-ATT000002", new MemoryPersistence());
        twin.connect();
        // Both events must appear; "lost" alone would pass even if the reconnect never happened.
        assertTrue(Host.runUntil(() -> events.contains("lost") && events.contains("reconnected"), 10000));
        twin.close(true);

        // destroyed while its reconnect waits, the service retries no more: no timer runs on
        events.clear();
        twin = new MqttClient("tcp://127.0.0.1:1883", "attend-device-ATT000002", new MemoryPersistence());
        twin.connect();
        assertTrue(Host.runUntil(() -> events.contains("lost"), 10000));
        // The service is reset while its reconnect is still pending. The 3-second run gives any
        // scheduled retry time to start a thread.
        Host.reset();
        Host.run(3000);
        // java.util.Timer names an unnamed timer thread "Timer-<n>", so finding none means no
        // reconnect timer outlived the service.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-")));
        twin.disconnect();
        twin.close();
    }

    @Test
    public void configUpdataMessageRunsTheSync() throws Exception {
        Host.device("ATT000001", 0);
        connectedService("ATT000001");
        send("ATT000001", "{\"type\":\"configUpdata\"}");

        // The config update time is null until the sync has stored it. Thirty seconds are allowed
        // because the sync fetches its data over the network.
        assertTrue(Host.runUntil(() -> DeviceConfigTool.getDevice(Host.app()).getConfigUpdateTime() != null, 30000));
        // The card with this inner code only exists after the sync has filled the card table.
        assertEquals("李小明", new CardInfoDao().load("2000000001").getPersonName());
    }

    @Test
    public void registerMessageStoresDeviceAndRestarts() throws Exception {
        Host.device("ATT000001", 0);
        connectedService("ATT000001");
        send("ATT000001", "{\"type\":\"register\",\"data\":{\"serialNo\":\"ATT000009\",\"name\":\"西门\",\"type\":0}}");

        // Polls the device store until it holds the serial carried in the message's data.
        assertTrue(Host.runUntil(() -> "ATT000009".equals(DeviceConfigTool.getDevice(Host.app()).getSerialNo()), 5000));
        // After storing the device, the service starts the splash screen.
        Intent restart = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** Starts the service; its first heartbeat follows the connection and the subscription. */
    private AttendService connectedService(String serialNo) {
        AttendService service = Host.attendService();
        service.setMqttListener(new MqttListener() {
            public void onConnectSuccess() {
            }

            public void onReconnect() {
                events.add("reconnected");
            }

            public void onConnectFailure(Throwable throwable) {
            }

            public void onConnectionLost(Throwable throwable) {
                events.add("lost");
            }

            public void onMessageArrived(String s, MqttMessage mqttMessage) {
                events.add("message");
            }
        });
        // Returns only once a heartbeat with this serial has arrived. Callers may then send
        // commands, since the subscription is already in place.
        assertTrue(Host.runUntil(() -> find("heartbeat", serialNo) != null, 10000));
        return service;
    }

    private void send(String serialNo, String payload) throws Exception {
        // The topic ends with the serial, so only the service connected under that serial receives
        // the message.
        broker.publish("app/attend/device/" + serialNo, new MqttMessage(payload.getBytes("UTF-8")));
    }

    /**
     * Scans in publish order and returns the data object of the first message with the given type
     * and deviceNo, or null. A message lacking type, data or deviceNo throws NullPointerException.
     */
    private JsonObject find(String type, String deviceNo) {
        for (JsonObject message : published) {
            if (message.get("type").getAsString().equals(type)
                    && message.getAsJsonObject("data").get("deviceNo").getAsString().equals(deviceNo)) {
                return message.getAsJsonObject("data");
            }
        }
        return null;
    }
}
