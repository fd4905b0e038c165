// Stand-in for Fabric API's type of this name, not Fabric: the loader calls it once at start.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
