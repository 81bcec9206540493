package alexey.tools.common.connections;

import org.jetbrains.annotations.NotNull;

/**
 * A caller's transport that reads messages of type R and writes messages of type W.
 */
public interface Connection<R, W> {

	/**
	 * Gets the connection the message came on, so one listener can serve several connections.
	 */
	interface Listener<R, W> {

		void onRead(@NotNull Connection<R, W> connection, @NotNull R message);
	}
}
