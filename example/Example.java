import alexey.tools.common.collections.ObjectCollection;
import alexey.tools.common.concurrent.MessageCollector;
import alexey.tools.common.concurrent.ObjectCollector;
import alexey.tools.common.identity.ObjectProperties;
import alexey.tools.common.identity.TypeProperties;
import alexey.tools.common.misc.GroupManager;

import java.util.List;

/**
 * A short run through a few of the library's jobs; see the README for the command.
 */
public class Example {

	/**
	 * Prints each step's result; the comments say what each line shows.
	 */
	public static void main(String[] args) {
		// Messages are filed per type and become visible after swap().
		TypeProperties<String> chat = new TypeProperties<>(0);
		MessageCollector messages = new MessageCollector(0);
		messages.add(new ObjectProperties<>("hello", chat));
		messages.add(new ObjectProperties<>("world", chat));
		// Nothing has been swapped in yet, so this shows no messages.
		System.out.println("chat before swap: " + messages.get(chat));
		messages.swap();
		System.out.println("chat after swap: " + messages.get(chat));

		// Entities and groups are linked both ways.
		GroupManager groups = new GroupManager();
		groups.put(1, List.of("players", "red"));
		groups.put(2, "players");
		System.out.println("groups of entity 1: " + String.join(", ", groups.get(1)));
		System.out.println("entities in players: " + groups.get("players").size());
		// Removing the group also unlinks it from entity 1, which keeps only "red".
		groups.remove("players");
		System.out.println("groups of entity 1 after removing players: " + String.join(", ", groups.get(1)));

		// What was added before collect() is delivered once.
		ObjectCollector<String> collector = new ObjectCollector<>();
		collector.add("first");
		collector.add("second");
		ObjectCollection<String> collected = new ObjectCollection<>();
		collector.collect(collected);
		// The second collect() adds nothing, so each word appears once.
		collector.collect(collected);
		System.out.println("collected: " + String.join(", ", collected));
	}
}
