/*
 * Marker interface that adds no members to LockOwner.
 */
package unnamed;

public interface SuspendLock extends LockOwner {}
