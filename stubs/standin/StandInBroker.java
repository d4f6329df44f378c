/*
 * Stand-in for the AWS IoT MQTT broker, in this process. Messages are delivered on the main looper, as a network
 * broker's would arrive later than the publish: a message on "cmd/<type>/roomcon-<mac>/..." goes to the stand-in
 * boiler attached under that thing name, and every message goes to the subscriptions whose filter matches its topic
 * ("+" stands for one level).
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInBroker {

    /** A device on the broker: gets the commands sent to its thing topic. */
    public interface Device {
        void onCommand(String topic, String payload);
    }

    public interface Subscriber {
        void deliver(String topic, String payload);
    }

    private static final class Subscription {
        final Object owner;
        final String filter;
        final Subscriber subscriber;

        Subscription(Object owner, String filter, Subscriber subscriber) {
            this.owner = owner;
            this.filter = filter;
            this.subscriber = subscriber;
        }
    }

    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final List<Subscription> subscriptions = new ArrayList<>();
    private static Handler handler;

    private StandInBroker() {
    }

    public static synchronized void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    /** thingTopic: "cmd/<type>/roomcon-<first 12 characters of the device id>". */
    public static synchronized void attach(String thingTopic, Device device) {
        devices.put(thingTopic, device);
    }

    /** Forgets every device and subscription (a fresh broker). */
    public static synchronized void reset() {
        devices.clear();
        subscriptions.clear();
        handler = null;
    }

    public static void publish(final String topic, final String payload) {
        post(new Runnable() {
            @Override
            public void run() {
                route(topic, payload);
            }
        });
    }

    private static void route(String topic, String payload) {
        List<Device> targets = new ArrayList<>();
        List<Subscriber> subscribers = new ArrayList<>();
        synchronized (StandInBroker.class) {
            for (Map.Entry<String, Device> e : devices.entrySet()) {
                if (topic.startsWith(e.getKey() + "/")) {
                    targets.add(e.getValue());
                }
            }
            for (Subscription s : subscriptions) {
                if (matches(s.filter, topic)) {
                    subscribers.add(s.subscriber);
                }
            }
        }
        for (Device d : targets) {
            d.onCommand(topic, payload);
        }
        for (Subscriber s : subscribers) {
            s.deliver(topic, payload);
        }
    }

    public static synchronized void subscribe(Object owner, String filter, Subscriber subscriber) {
        unsubscribe(owner, filter);
        subscriptions.add(new Subscription(owner, filter, subscriber));
    }

    public static synchronized void unsubscribe(Object owner, String filter) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            Subscription s = subscriptions.get(i);
            if (s.owner == owner && s.filter.equals(filter)) {
                subscriptions.remove(i);
            }
        }
    }

    public static synchronized void unsubscribeAll(Object owner) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i).owner == owner) {
                subscriptions.remove(i);
            }
        }
    }

    /**
     * A "#" level in a filter matches only a topic level that is "#" here, unlike MQTT and AWS
     * IoT, where it matches every remaining level.
     */
    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        if (f.length != t.length) {
            return false;
        }
        for (int i = 0; i < f.length; i++) {
            if (!f[i].equals("+") && !f[i].equals(t[i])) {
                return false;
            }
        }
        return true;
    }
}
