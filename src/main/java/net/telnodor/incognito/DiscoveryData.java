/*
 * Keeps, for one world, the set of player UUIDs each viewer has discovered and a count of pending
 * forget notices per target, saved as incognito-discovery.json in the world root. get creates a
 * single cached instance and reads the file into it. discover, forget, queueForgetNotice and
 * takeForgetNotices rewrite the whole file after they change something. clearCache writes once
 * more and drops the instance, so the next get reads from disk again. Instance methods are
 * synchronized on the store, which guards both maps and the file writes.
 */
package net.telnodor.incognito;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Per-world JSON store: who each player has discovered, plus pending forget notices. */
public class DiscoveryData {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * volatile, so a store that get publishes is visible to known on other threads.
	 */
	private static volatile DiscoveryData cached;

	private final Map<UUID, Set<UUID>> discovered = new HashMap<>();
	private final Map<UUID, Integer> pendingForget = new HashMap<>(); // target -> count
	private final Path file;

	private DiscoveryData(Path file) {
		this.file = file;
	}

	public static DiscoveryData get(MinecraftServer server) {
		DiscoveryData d = cached;
		if (d != null) return d;
		Path file = server.getWorldPath(LevelResource.ROOT).resolve("incognito-discovery.json");
		d = new DiscoveryData(file);
		// The file is read before the store is published to cached, so known never sees a store
		// that is only half loaded.
		d.read();
		cached = d;
		return d;
	}

	/**
	 * Discovery check against the cached store; a player always knows
	 * themselves, otherwise false while nothing is loaded.
	 */
	public static boolean known(UUID viewer, UUID target) {
		// Checked before the cache, so a player knows themselves even when no store is loaded.
		if (viewer.equals(target)) return true;
		DiscoveryData d = cached;
		return d != null && d.knows(viewer, target);
	}

	public static void clearCache() {
		DiscoveryData d = cached;
		// Pending changes are written before the store is dropped; the cache is cleared even if
		// that write fails, and the failure is only logged.
		if (d != null) d.write();
		cached = null;
	}

	private synchronized void read() {
		try {
			// A missing file leaves both maps empty.
			if (!Files.exists(file)) return;
			JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
			if (root.has("discovery") && root.get("discovery").isJsonObject()) {
				JsonObject disc = root.getAsJsonObject("discovery");
				for (String key : disc.keySet()) {
					try {
						UUID viewer = UUID.fromString(key);
						Set<UUID> set = new HashSet<>();
						// If the value is not an array, the cast throws inside the outer try, so
						// that whole viewer is skipped.
						for (JsonElement el : disc.getAsJsonArray(key)) {
							try {
								set.add(UUID.fromString(el.getAsString()));
							} catch (RuntimeException ignored) {
								// skip malformed entry
							}
						}
						discovered.put(viewer, set);
					} catch (RuntimeException ignored) {
						// malformed key -> skip
					}
				}
			}
			if (root.has("pendingForget") && root.get("pendingForget").isJsonObject()) {
				JsonObject forget = root.getAsJsonObject("pendingForget");
				for (String key : forget.keySet()) {
					try {
						// A count that is not a number throws NumberFormatException and only that
						// entry is skipped.
						pendingForget.put(UUID.fromString(key), forget.get(key).getAsInt());
					} catch (RuntimeException ignored) {
						// malformed entry -> skip
					}
				}
			}
		} catch (Exception e) {
			IncognitoMod.LOGGER.error("[incognito] failed to read discovery data", e);
		}
	}

	private synchronized void write() {
		try {
			JsonObject root = new JsonObject();
			JsonObject disc = new JsonObject();
			// Both maps are written out in full each time. A viewer whose set has been emptied by
			// forget stays as an empty array.
			discovered.forEach((viewer, set) -> {
				JsonArray arr = new JsonArray();
				set.forEach(target -> arr.add(target.toString()));
				disc.add(viewer.toString(), arr);
			});
			root.add("discovery", disc);
			JsonObject forget = new JsonObject();
			pendingForget.forEach((uuid, count) -> forget.addProperty(uuid.toString(), count));
			root.add("pendingForget", forget);
			Files.createDirectories(file.getParent());
			Files.writeString(file, GSON.toJson(root));
		} catch (Exception e) {
			IncognitoMod.LOGGER.error("[incognito] failed to write discovery data", e);
		}
	}

	/** @return true if this is a new discovery. */
	public synchronized boolean discover(UUID viewer, UUID target) {
		// A new viewer gets an empty set first. Adding a target already known returns false and
		// skips the write.
		boolean added = discovered.computeIfAbsent(viewer, k -> new HashSet<>()).add(target);
		if (added) write();
		return added;
	}

	public synchronized boolean knows(UUID viewer, UUID target) {
		if (viewer.equals(target)) return true;
		Set<UUID> set = discovered.get(viewer);
		return set != null && set.contains(target);
	}

	/** @return true if the entry existed and was removed. */
	public synchronized boolean forget(UUID viewer, UUID target) {
		Set<UUID> set = discovered.get(viewer);
		if (set != null && set.remove(target)) {
			write();
			return true;
		}
		return false;
	}

	public synchronized Set<UUID> knownSet(UUID viewer) {
		Set<UUID> set = discovered.get(viewer);
		// Returns a copy, so the caller cannot change the store or iterate while it changes; a
		// viewer with no entries gets an immutable empty set.
		return set == null ? Set.of() : new HashSet<>(set);
	}

	/** Adds one pending forget notice for the target. */
	public synchronized void queueForgetNotice(UUID target) {
		// An absent target starts at 1 and each later call adds 1, so two queued notices give 2.
		pendingForget.merge(target, 1, Integer::sum);
		write();
	}

	/** Removes and returns the target's pending forget-notice count. */
	public synchronized int takeForgetNotices(UUID target) {
		Integer count = pendingForget.remove(target);
		// A stored 0 can only come from the file. It is removed here without a write and reported
		// as no notices.
		if (count == null || count == 0) return 0;
		write();
		return count;
	}
}
