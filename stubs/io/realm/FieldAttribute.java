// Stands in for Realm's io.realm.FieldAttribute (schema migrations).
package io.realm;

public enum FieldAttribute {
    REQUIRED, PRIMARY_KEY
}
