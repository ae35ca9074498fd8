/* Stand-in for the Flutter engine's task run once the first frame shows (not served). */
package tasks;

public class DeferredTask implements Runnable {
    public boolean ran;

    @Override
    public void run() {
        ran = true;
    }
}
