package alexey.tools.common.concurrent;

/**
 * A gate: await() blocks while it is closed, reset() closes it and signalAll() opens it for every
 * waiting thread. It starts open when given 0.
 */
public class Waiter {

	/**
	 * Any non-zero value means closed; only signalAll() sets it to 0.
	 */
	private int closed;

	public Waiter(int closed) {
		this.closed = closed;
	}

	/**
	 * The loop rechecks after every wakeup, so a reset() made before the waiter runs keeps it
	 * waiting.
	 */
	public synchronized void await() throws InterruptedException {
		while (closed != 0) wait();
	}

	public synchronized void reset() {
		closed = 1;
	}

	public synchronized void signalAll() {
		closed = 0;
		notifyAll();
	}
}
