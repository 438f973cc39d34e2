// Stand-in for Realm (io.realm): in-memory replacement, since Realm's native library runs only on Android.
package io.realm;

public class DynamicRealm {
}
