// Stands in for Realm's io.realm.RealmObject: base class of the stored models.
package io.realm;

public abstract class RealmObject {
}
