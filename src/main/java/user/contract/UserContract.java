/*
 * Declares an empty interface with no members in this package.
 */
package user.contract;

public interface UserContract {}
