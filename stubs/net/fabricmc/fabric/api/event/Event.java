// Stand-in for Fabric API's type of this name, not Fabric: it keeps the listeners so that the
// stand-in game can fire them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public class Event<T> {

    public final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }
}
