/*
 * Declares a bus where consumers register per event class and events are posted singly, under an
 * explicit class, or as a batch.
 */
package alexey.tools.common.event;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface EventBus {

	<T> void register(@NotNull Class<? extends T> cls, @NotNull Consumer<T> listener);

	<T> void unregister(@NotNull Class<? extends T> cls, @NotNull Consumer<T> listener);
	
	void post(@NotNull Object event);
	
	<T> void post(@NotNull T event, @NotNull Class<T> cls);

	<T> void post(@NotNull Iterable<? extends T> events, @NotNull Class<T> cls);
	
	void clear();
}
