/*
 * Declares an empty public class with no fields or methods.
 */
package dev.miretix.weatheraddon;

public class CraftingPermissionHandler {
}
