// Stand-in for SQLCipher's Cursor: Android's own cursor interface.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
