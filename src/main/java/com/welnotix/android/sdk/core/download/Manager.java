package com.welnotix.android.sdk.core.download;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Download queues by name. Each queue downloads its tasks one after the other on its own thread;
 * different queues run side by side. A task added to a queue not created yet creates it.
 */
public final class Manager {

    private static Manager instance;

    private final Map<String, ExecutorService> queues = new HashMap<String, ExecutorService>();

    private Manager() {
    }

    public static synchronized Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    public synchronized void createQueue(String name) {
        if (!queues.containsKey(name)) {
            queues.put(name, Executors.newSingleThreadExecutor());
        }
    }

    public void registerQueue(String name) {
        createQueue(name);
    }

    public void addGroup(String name) {
        createQueue(name);
    }

    public synchronized void addTask(String queueName, TaskInfo info, Task.Callback callback) {
        createQueue(queueName);
        queues.get(queueName).execute(new Task(info, callback));
    }
}
