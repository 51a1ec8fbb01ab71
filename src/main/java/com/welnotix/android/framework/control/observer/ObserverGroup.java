package com.welnotix.android.framework.control.observer;

/**
 * A handle that observers are registered under, so that all of them can be removed at once with
 * DataChangeNotification.removeObserverGroup. The shared groups live as long as the process; a
 * screen that needs its own lifetime creates one with create(), or with createDefaultGroup(),
 * which the views it inflates next register under as getLiveRoomGroup().
 */
public final class ObserverGroup {

    private static final ObserverGroup DEFAULT_GROUP = new ObserverGroup("default");
    private static final ObserverGroup SHARED_GROUP = new ObserverGroup("shared");
    private static final ObserverGroup IMAGE_GROUP = new ObserverGroup("image");
    private static final ObserverGroup FRAGMENT_GROUP = new ObserverGroup("fragment");
    private static final ObserverGroup FAMILY_GROUP = new ObserverGroup("family");
    private static ObserverGroup liveRoomGroup = new ObserverGroup("live_room");

    private final String name;

    private ObserverGroup(String name) {
        this.name = name;
    }

    public static ObserverGroup create() {
        return new ObserverGroup("group@" + System.nanoTime());
    }

    /**
     * A new group of its own, named after the default one; getLiveRoomGroup() answers it from now on.
     */
    public static ObserverGroup createDefaultGroup() {
        liveRoomGroup = new ObserverGroup(DEFAULT_GROUP.name + "@" + System.nanoTime());
        return liveRoomGroup;
    }

    public static ObserverGroup getDefaultGroup() {
        return DEFAULT_GROUP;
    }

    public static ObserverGroup getGroup() {
        return DEFAULT_GROUP;
    }

    public static ObserverGroup getShared() {
        return SHARED_GROUP;
    }

    public static ObserverGroup getImageGroup() {
        return IMAGE_GROUP;
    }

    public static ObserverGroup getFragmentGroup() {
        return FRAGMENT_GROUP;
    }

    public static ObserverGroup getFamilyGroup() {
        return FAMILY_GROUP;
    }

    public static ObserverGroup getLiveRoomGroup() {
        return liveRoomGroup;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ObserverGroup(" + name + ")";
    }
}
