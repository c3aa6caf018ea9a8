/*
 * Asks the JVM for garbage collection every five minutes on a daemon timer thread, beginning one
 * period after startTimer runs.
 */
package util;

import java.util.Timer;
import java.util.TimerTask;

public class GcUtil {
    Timer timer;
    private static int PERIOD = 5;
    // in minutes

    public void startTimer() {
        timer = new Timer(true);
        // 5 minutes gives 300000 milliseconds, used as both the first delay and the repeat
        // interval.
        long value = PERIOD * 60 * 1000;
        timer.schedule(new TimerTask() {
            public void run() {
                runTimerTask();
            }
        }, value, value);
    }

    private void runTimerTask() {
        System.gc();
    }

}
