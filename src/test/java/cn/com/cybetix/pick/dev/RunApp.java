package cn.com.cybetix.pick.dev;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric without Surefire: mvn -q test-compile exec:exec@run-app.
 * Robolectric's sandbox is only reachable through its JUnit runner, so this drives JUnitCore itself.
 */
public final class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "app session finished" : "app session failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
