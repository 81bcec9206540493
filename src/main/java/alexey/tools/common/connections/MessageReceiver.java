/*
 * Dispatches each message read from a connection to the listeners registered for the message's
 * exact runtime class. Listeners are grouped per class in an identity map. register creates a
 * group on first use, and unregister leaves an emptied group in the map.
 */
package alexey.tools.common.connections;

import alexey.tools.common.collections.ObjectCollection;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MessageReceiver<R, W> implements Connection.Listener<R, W> {

	protected final Map<Class, ObjectCollection<Listener<R, W, ?>>> groups = new IdentityHashMap<>();

	// region Message Handling
	@Override
	public void onRead(@NotNull Connection<R, W> connection, @NotNull R message) {
		// The lookup uses the exact class, so a listener registered for a supertype or interface
		// is not called for subclass messages.
		ObjectCollection<Listener<R, W, ?>> listeners = groups.get(message.getClass());
		if (listeners == null) return;
		for (Listener listener : listeners) {
			//noinspection unchecked
			listener.process(connection, message);
		}
	}
	// endregion Message Handling

	// region Register
	public <T> void register(@NotNull Class<? extends T> type, @NotNull Listener<R, W, T> listener) {
		ObjectCollection<Listener<R, W, ?>> listeners = groups.get(type);
		if (listeners == null) {
			listeners = new ObjectCollection<>(2);
			groups.put(type, listeners);
		}
		listeners.add(listener);
	}

	public <T> void unregister(@NotNull Class<? extends T> type, @NotNull Listener<R, W, T> listener) {
		ObjectCollection<Listener<R, W, ?>> listeners = groups.get(type);
		if (listeners == null) return;
		listeners.removeReference(listener);
	}
	// endregion Register

	public interface Listener<R, W, M> {

		void process(Connection<R, W> connection, M message);
	}
}
