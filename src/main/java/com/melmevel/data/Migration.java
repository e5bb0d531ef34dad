/*
 * Upgrades the stored Realm schema one version at a time, starting from whatever version the file
 * was saved with. Each `if` block applies one step and then increments `oldVersion`, so later
 * blocks run in the same call. For example, a file at version 4 passes through blocks 4 to 8 and
 * ends at 9. Steps 0 to 5, 7 and 8 add a single field to `Feed`. Step 6 creates the notification
 * classes.
 */
package com.melmevel.data;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            RealmObjectSchema feedSchema = schema.get("Feed");
            // Adding a field with `REQUIRED` makes it non-nullable, so rows that already exist get
            // the type's default value.
            feedSchema.addField("index", int.class, FieldAttribute.REQUIRED);
            oldVersion++;
        }

        if (oldVersion == 1) {
            RealmObjectSchema feedSchema = schema.get("Feed");
            feedSchema.addField("webViewDefault", Boolean.class, FieldAttribute.REQUIRED);
            oldVersion++;
        }

        if (oldVersion == 2) {
            RealmObjectSchema feedSchema = schema.get("Feed");
            feedSchema.addField("extraSponsored", Boolean.class, FieldAttribute.REQUIRED);
            oldVersion++;
        }

        if (oldVersion == 3) {
            RealmObjectSchema feedSchema = schema.get("Feed");
            feedSchema.addField("extraInserts", Boolean.class, FieldAttribute.REQUIRED);
            oldVersion++;
        }

        if (oldVersion == 4) {
            RealmObjectSchema feedSchema = schema.get("Feed");
            feedSchema.addField("thumbnailMultiUrl", String.class);
            oldVersion++;
        }
        
        if (oldVersion == 5) {
            RealmObjectSchema feedSchema = schema.get("Feed");
            feedSchema.addField("extraContentType", String.class);
            oldVersion++;
        }
        
        if (oldVersion == 6) {
            RealmObjectSchema entitiesSchema = schema.get("NotificationItemEntities");
            // Each class is created only when the schema lacks it, so this step also passes on a
            // file that already has either class.
            if (entitiesSchema == null) {
                schema.create("NotificationItemEntities")
                        .addField("type", String.class)
                        .addField("value", String.class);
            }

            RealmObjectSchema notificationItemSchema = schema.get("NotificationItem");
            if (notificationItemSchema == null) {
                // `NotificationItemEntities` is handled first because the list field below looks
                // it up by name.
                schema.create("NotificationItem")
                        .addField("primaryKey", Long.class, FieldAttribute.PRIMARY_KEY)
                        .addField("discussionId", String.class)
                        .addField("discussionCommentId", String.class)
                        .addField("type", String.class)
                        .addField("read", Boolean.class, FieldAttribute.REQUIRED)
                        .addField("datetime", Date.class)
                        .addRealmListField("realmEntities", schema.get("NotificationItemEntities"));
            }
            // The increment is outside both null checks, so the version advances even when both
            // classes already existed.
            oldVersion++;
        }

        if (oldVersion == 7) {
            RealmObjectSchema feedSchema = schema.get("Feed");
            feedSchema.addField("discussionId", String.class);
            oldVersion++;
        }

        if (oldVersion == 8) {
            RealmObjectSchema feedSchema = schema.get("Feed");
            feedSchema.addField("openBrowser", Boolean.class, FieldAttribute.REQUIRED);
            oldVersion++;
        }
    }

}
