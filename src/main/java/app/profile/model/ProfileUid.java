/*
 * Immutable wrapper holding a single user id as a long.
 */
package app.profile.model;

public final class ProfileUid {
    public final long uid;

    public ProfileUid(long uid) {
        this.uid = uid;
    }

    public final long getUid() {
        return this.uid;
    }
}
