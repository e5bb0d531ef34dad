/*
 * Declares a reader and a writer for each of an entity's two String fields, type and value.
 */
package io.realm;

public interface NotificationItemEntitiesRealmProxyInterface {
    String realmGet$type();

    String realmGet$value();

    void realmSet$type(String type);

    void realmSet$value(String value);
}
