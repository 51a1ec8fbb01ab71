package com.welnotix.android.framework.control.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide issue bus. Observers register for an IssueKey (optionally under an ObserverGroup);
 * a notify hands the issue and its data to every observer of that key on the main thread. A notify
 * on the main thread is delivered at once, one from another thread is posted to the main thread;
 * the post variants always go through the main thread's queue.
 */
public final class DataChangeNotification {

    private static DataChangeNotification instance;

    private final Map<IssueKey, List<OnDataChangeObserver>> observers =
            new EnumMap<IssueKey, List<OnDataChangeObserver>>(IssueKey.class);

    private final Map<ObserverGroup, List<GroupEntry>> groups = new HashMap<ObserverGroup, List<GroupEntry>>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private static final class GroupEntry {
        final IssueKey key;
        final OnDataChangeObserver observer;

        GroupEntry(IssueKey key, OnDataChangeObserver observer) {
            this.key = key;
            this.observer = observer;
        }
    }

    private DataChangeNotification() {
    }

    public static synchronized DataChangeNotification getInstance() {
        if (instance == null) {
            instance = new DataChangeNotification();
        }
        return instance;
    }

    // ---------------------------------------------------------------- registration

    /**
     * Registering the same observer twice for one key keeps one registration.
     */
    public synchronized void addObserver(IssueKey key, OnDataChangeObserver observer) {
        if (key == null || observer == null) {
            return;
        }
        List<OnDataChangeObserver> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<OnDataChangeObserver>();
            observers.put(key, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /**
     * Registers as addObserver(key, observer) and remembers it under group, so that
     * removeObserverGroup(group) removes it again.
     */
    public synchronized void addObserver(IssueKey key, OnDataChangeObserver observer, ObserverGroup group) {
        addObserver(key, observer);
        if (group != null && key != null && observer != null) {
            List<GroupEntry> entries = groups.get(group);
            if (entries == null) {
                entries = new ArrayList<GroupEntry>();
                groups.put(group, entries);
            }
            entries.add(new GroupEntry(key, observer));
        }
    }

    public void addGroupObserver(IssueKey key, OnDataChangeObserver observer, ObserverGroup group) {
        addObserver(key, observer, group);
    }

    public void register(IssueKey key, OnDataChangeObserver observer) {
        addObserver(key, observer);
    }

    public void register(IssueKey key, OnDataChangeObserver observer, ObserverGroup group) {
        addObserver(key, observer, group);
    }

    public void registerObserver(IssueKey key, OnDataChangeObserver observer) {
        addObserver(key, observer);
    }

    public void registerObserver(IssueKey key, OnDataChangeObserver observer, ObserverGroup group) {
        addObserver(key, observer, group);
    }

    /**
     * Removes the observer from every key and every group.
     */
    public synchronized void removeObserver(OnDataChangeObserver observer) {
        if (observer == null) {
            return;
        }
        for (List<OnDataChangeObserver> list : observers.values()) {
            list.remove(observer);
        }
        for (List<GroupEntry> entries : groups.values()) {
            Iterator<GroupEntry> it = entries.iterator();
            while (it.hasNext()) {
                if (it.next().observer == observer) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Removes the observer from one key only.
     */
    public synchronized void removeObserver(IssueKey key, OnDataChangeObserver observer) {
        List<OnDataChangeObserver> list = observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void unregister(OnDataChangeObserver observer) {
        removeObserver(observer);
    }

    public void unregisterObserver(OnDataChangeObserver observer) {
        removeObserver(observer);
    }

    /**
     * Removes every registration made under group.
     */
    public synchronized void removeObserverGroup(ObserverGroup group) {
        List<GroupEntry> entries = groups.remove(group);
        if (entries != null) {
            for (GroupEntry entry : entries) {
                List<OnDataChangeObserver> list = observers.get(entry.key);
                if (list != null) {
                    list.remove(entry.observer);
                }
            }
        }
    }

    public synchronized boolean hasObserver(IssueKey key) {
        List<OnDataChangeObserver> list = observers.get(key);
        return list != null && !list.isEmpty();
    }

    // ---------------------------------------------------------------- notification

    public void notifyDataChanged(IssueKey key) {
        notifyDataChanged(key, null);
    }

    /**
     * Hands key and data to each observer of key. Off the main thread the delivery is posted.
     */
    public void notifyDataChanged(final IssueKey key, final Object data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(key, data);
        } else {
            postIssue(key, data);
        }
    }

    public void notifyDataChange(IssueKey key, Object data) {
        notifyDataChanged(key, data);
    }

    public void notify(IssueKey key) {
        notifyDataChanged(key, null);
    }

    public void notify(IssueKey key, Object data) {
        notifyDataChanged(key, data);
    }

    public void notifyChange(IssueKey key) {
        notifyDataChanged(key, null);
    }

    public void notifyChange(IssueKey key, Object data) {
        notifyDataChanged(key, data);
    }

    public void notifyIssue(IssueKey key) {
        notifyDataChanged(key, null);
    }

    public void notifyIssue(IssueKey key, Object data) {
        notifyDataChanged(key, data);
    }

    public void notifyIssueWithData(IssueKey key, Object data) {
        notifyDataChanged(key, data);
    }

    public void notifyObserver(IssueKey key) {
        notifyDataChanged(key, null);
    }

    public void notifyObserver(IssueKey key, Object data) {
        notifyDataChanged(key, data);
    }

    public void notifyObservers(IssueKey key) {
        notifyDataChanged(key, null);
    }

    public void notifyObservers(IssueKey key, Object data) {
        notifyDataChanged(key, data);
    }

    public void issue(IssueKey key) {
        notifyDataChanged(key, null);
    }

    public void issue(IssueKey key, Object data) {
        notifyDataChanged(key, data);
    }

    public void publish(IssueKey key) {
        notifyDataChanged(key, null);
    }

    public void publish(IssueKey key, Object data) {
        notifyDataChanged(key, data);
    }

    public void postIssue(IssueKey key) {
        postIssue(key, null);
    }

    /**
     * Always delivers later, from the main thread's queue, even when called on the main thread.
     */
    public void postIssue(final IssueKey key, final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(key, data);
            }
        });
    }

    public void post(IssueKey key) {
        postIssue(key, null);
    }

    public void post(IssueKey key, Object data) {
        postIssue(key, data);
    }

    public void postChange(IssueKey key) {
        postIssue(key, null);
    }

    public void postChange(IssueKey key, Object data) {
        postIssue(key, data);
    }

    /**
     * Works on a copy, so observers may add or remove registrations while being notified; an
     * observer removed by an earlier one in the same round is skipped.
     */
    private void deliver(IssueKey key, Object data) {
        List<OnDataChangeObserver> copy;
        synchronized (this) {
            List<OnDataChangeObserver> list = observers.get(key);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<OnDataChangeObserver>(list);
        }
        for (OnDataChangeObserver observer : copy) {
            boolean stillRegistered;
            synchronized (this) {
                List<OnDataChangeObserver> list = observers.get(key);
                stillRegistered = list != null && list.contains(observer);
            }
            if (stillRegistered) {
                observer.onDataChanged(key, data);
            }
        }
    }
}
