/*
 * Abstract base that leaves getUserId from Identifiable to subclasses.
 */
package user.contract.model;

public abstract class AbstractUserInfo implements Identifiable {

}
