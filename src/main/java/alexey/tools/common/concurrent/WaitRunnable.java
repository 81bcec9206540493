/*
 * Runs the subclass action, then calls the inherited signalAll once it returns.
 */
package alexey.tools.common.concurrent;

public abstract class WaitRunnable extends Waiter implements Runnable {

	public WaitRunnable() {
		super(0);
	}

	public abstract void action();

	@Override
	public void run() {
		action();
		signalAll();
	}
}
