// Stands in for controlP5's ControlTimer: counts time from its creation, speedOfTime times as fast.
package controlP5;

public class ControlTimer {

    long start = System.currentTimeMillis();
    int speedOfTime = 1;

    public void setSpeedOfTime(int speedOfTime) {
        this.speedOfTime = speedOfTime;
    }

    // The seconds part, 0 to 59, of the time counted.
    public int second() {
        return (int) ((System.currentTimeMillis() - start) * speedOfTime / 1000 % 60);
    }
}
