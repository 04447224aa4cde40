/*
 * Contract for any object able to report a string user id.
 */
package user.contract.model;

public interface Identifiable {
    String getUserId();
}
