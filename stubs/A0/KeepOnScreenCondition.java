// Stand-in for AndroidX SplashScreen.KeepOnScreenCondition.
package A0;

public interface KeepOnScreenCondition {
    boolean shouldKeepOnScreen();
}
