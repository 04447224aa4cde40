package app.upgrade;

/**
 * Posted once the result of an upgrade check has been handled.
 */
public final class UpgradeEvent {
}
