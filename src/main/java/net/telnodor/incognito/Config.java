/*
 * Declares every option as a static Value that registers itself in ENTRIES with its JSON key and a
 * one-letter type tag while the class initializes, in declaration order. load reads the JSON file
 * from the Fabric config directory and converts each key it finds through apply according to that
 * tag. It then has save rewrite the whole file from the current values, in registration order.
 * Callers keep the public Value references and call get, so a later load changes what they read
 * without fetching anything again. color, colored and isBlockedCommand turn the stored strings
 * into chat colors, styled text and command checks.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * File-backed configuration (fabric config dir / incognito.json).
 * After loading, every option is written back with its current value,
 * so a fresh install produces a complete file to edit.
 */
public final class Config {

	/** Mutable holder for a single option; references stay valid across loads. */
	public static final class Value<T> {
		/**
		 * Only set, which is package-private, changes this, so code outside the package can read
		 * options but not alter them.
		 */
		private T value;

		Value(T def) {
			this.value = def;
		}

		public T get() {
			return value;
		}

		void set(T v) {
			this.value = v;
		}
	}

	private static final List<Object[]> ENTRIES = new ArrayList<>(); // {key, Value, type}
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * The returned holder is the same object stored in ENTRIES, so when load sets it the change
	 * shows through the public field.
	 */
	private static Value<String> str(String key, String def) {
		Value<String> v = new Value<>(def);
		ENTRIES.add(new Object[] { key, v, "S" });
		return v;
	}

	private static Value<Boolean> bool(String key, boolean def) {
		Value<Boolean> v = new Value<>(def);
		ENTRIES.add(new Object[] { key, v, "B" });
		return v;
	}

	private static Value<Double> dbl(String key, double def) {
		Value<Double> v = new Value<>(def);
		ENTRIES.add(new Object[] { key, v, "D" });
		return v;
	}

	private static Value<Integer> intg(String key, int def) {
		Value<Integer> v = new Value<>(def);
		ENTRIES.add(new Object[] { key, v, "I" });
		return v;
	}

	/**
	 * The default is an immutable List.of; load replaces it with a new ArrayList instead of
	 * mutating it, so the default is never written to.
	 */
	private static Value<List<String>> list(String key, List<String> def) {
		Value<List<String>> v = new Value<>(def);
		ENTRIES.add(new Object[] { key, v, "L" });
		return v;
	}

	/**
	 * Color options hold ChatFormatting names, which color() resolves each time they are used.
	 */
	public static final Value<String> UNKNOWN_NAME = str("unknownName", "Unknown");
	public static final Value<String> UNKNOWN_COLOR = str("unknownColor", "GRAY");
	public static final Value<String> ACQUAINTED_MESSAGE = str("acquaintedMessage", "You met: %s");
	public static final Value<String> ACQUAINTED_COLOR = str("acquaintedColor", "GREEN");

	public static final Value<Double> CHAT_RADIUS = dbl("chatRadius", 40.0);
	public static final Value<Boolean> CROSS_DIMENSION = bool("crossDimension", false);
	public static final Value<Boolean> HIDE_UNKNOWN_IN_CHAT = bool("hideUnknownNamesInChat", true);
	public static final Value<String> NO_LISTENER_MESSAGE = str("noListenerMessage", "No one heard you");
	public static final Value<String> NO_LISTENER_COLOR = str("noListenerColor", "RED");
	public static final Value<List<String>> BLOCKED_COMMANDS = list("blockedCommands", List.of("msg", "tell", "w", "whisper", "teammsg", "tm", "me", "say"));
	public static final Value<String> BLOCKED_COMMAND_MESSAGE = str("blockedCommandMessage", "This command is disabled. Communicate with your voice within radius of hearing.");
	public static final Value<String> BLOCKED_COMMAND_COLOR = str("blockedCommandColor", "RED");

	public static final Value<Boolean> HIDE_JOIN_LEAVE = bool("hideJoinLeave", true);
	public static final Value<String> JOIN_MESSAGE = str("joinMessage", "%s joined the game");
	public static final Value<String> LEAVE_MESSAGE = str("leaveMessage", "%s left the game");
	public static final Value<String> JOIN_LEAVE_COLOR = str("joinLeaveColor", "YELLOW");
	public static final Value<Boolean> HIDE_UNKNOWN_IN_DEATH = bool("hideUnknownInDeathMessages", true);
	public static final Value<Boolean> HIDE_UNKNOWN_IN_ADVANCEMENTS = bool("hideUnknownInAdvancements", true);

	public static final Value<String> OFFER_MESSAGE = str("offerMessage", "You offered to get acquainted.");
	public static final Value<String> OFFER_COLOR = str("offerColor", "GRAY");
	public static final Value<String> REQUEST_MESSAGE = str("requestMessage", "Someone wants to get acquainted with you.");
	public static final Value<String> REQUEST_COLOR = str("requestColor", "YELLOW");
	public static final Value<String> YES_BUTTON = str("yesButton", "[Yes]");
	public static final Value<String> YES_HOVER = str("yesHover", "Accept");
	public static final Value<String> YES_COLOR = str("yesColor", "GREEN");
	public static final Value<String> NO_BUTTON = str("noButton", "[No]");
	public static final Value<String> NO_HOVER = str("noHover", "Decline");
	public static final Value<String> NO_COLOR = str("noColor", "RED");
	public static final Value<String> DECLINE_SELF_MESSAGE = str("declineSelfMessage", "You declined the acquaintance.");
	public static final Value<String> DECLINE_SELF_COLOR = str("declineSelfColor", "RED");
	public static final Value<String> DECLINED_MESSAGE = str("declinedMessage", "Your acquaintance request was declined.");
	public static final Value<String> DECLINED_COLOR = str("declinedColor", "RED");
	public static final Value<String> EXPIRED_MESSAGE = str("expiredMessage", "This acquaintance request is no longer valid.");
	public static final Value<Integer> REQUEST_COOLDOWN_SECONDS = intg("requestCooldownSeconds", 10);
	public static final Value<String> COOLDOWN_MESSAGE = str("cooldownMessage", "You can offer to get acquainted again in %s s.");
	public static final Value<String> COOLDOWN_COLOR = str("cooldownColor", "RED");
	public static final Value<String> OFFER_SOUND = str("offerSound", "minecraft:block.note_block.pling");
	public static final Value<Double> OFFER_SOUND_VOLUME = dbl("offerSoundVolume", 1.0);
	public static final Value<Double> OFFER_SOUND_PITCH = dbl("offerSoundPitch", 1.0);
	public static final Value<String> ACCEPT_SOUND = str("acceptSound", "minecraft:entity.experience_orb.pickup");
	public static final Value<Double> ACCEPT_SOUND_VOLUME = dbl("acceptSoundVolume", 1.0);
	public static final Value<Double> ACCEPT_SOUND_PITCH = dbl("acceptSoundPitch", 1.0);
	public static final Value<String> DECLINE_SOUND = str("declineSound", "minecraft:entity.villager.no");
	public static final Value<Double> DECLINE_SOUND_VOLUME = dbl("declineSoundVolume", 1.0);
	public static final Value<Double> DECLINE_SOUND_PITCH = dbl("declineSoundPitch", 1.0);
	public static final Value<String> YES_BUTTON_SOUND = str("yesButtonSound", "minecraft:ui.button.click");
	public static final Value<Double> YES_BUTTON_SOUND_VOLUME = dbl("yesButtonSoundVolume", 1.0);
	public static final Value<Double> YES_BUTTON_SOUND_PITCH = dbl("yesButtonSoundPitch", 1.0);
	public static final Value<String> NO_BUTTON_SOUND = str("noButtonSound", "minecraft:ui.button.click");
	public static final Value<Double> NO_BUTTON_SOUND_VOLUME = dbl("noButtonSoundVolume", 1.0);
	public static final Value<Double> NO_BUTTON_SOUND_PITCH = dbl("noButtonSoundPitch", 1.0);
	public static final Value<Integer> REQUEST_TIMEOUT_SECONDS = intg("requestTimeoutSeconds", 60);

	public static final Value<String> FORGET_SELF_MESSAGE = str("forgetSelfMessage", "You broke off acquaintance with %s.");
	public static final Value<String> FORGET_SELF_COLOR = str("forgetSelfColor", "YELLOW");
	public static final Value<String> FORGET_OTHER_MESSAGE = str("forgetOtherMessage", "%s broke off acquaintance with you.");
	public static final Value<String> FORGET_OTHER_COLOR = str("forgetOtherColor", "RED");
	public static final Value<String> FORGET_OFFLINE_MESSAGE = str("forgetOfflineMessage", "Someone broke off acquaintance with you.");
	public static final Value<String> FORGET_OFFLINE_COLOR = str("forgetOfflineColor", "RED");
	public static final Value<String> NOT_ACQUAINTED_MESSAGE = str("notAcquaintedMessage", "You are not acquainted with %s.");
	public static final Value<String> NOT_ACQUAINTED_COLOR = str("notAcquaintedColor", "RED");
	public static final Value<String> FORGET_SOUND = str("forgetSound", "minecraft:entity.item.break");
	public static final Value<Double> FORGET_SOUND_VOLUME = dbl("forgetSoundVolume", 1.0);
	public static final Value<Double> FORGET_SOUND_PITCH = dbl("forgetSoundPitch", 1.0);

	/**
	 * Keys absent from the file keep their current value. That is the default on first load, but
	 * on a reload it is whatever was loaded before. After a read failure the file is left as it is.
	 */
	public static void load() {
		Path file = FabricLoader.getInstance().getConfigDir().resolve("incognito.json");
		try {
			// With no file, no key is applied, the defaults stay, and save below creates a
			// complete file.
			if (Files.exists(file)) {
				JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
				for (Object[] e : ENTRIES) {
					String key = (String) e[0];
					// Only known keys are applied. Unknown keys in the file are ignored and then
					// dropped, because save writes only what ENTRIES holds.
					if (json.has(key)) {
						apply((String) e[2], castValue(e[1]), json.get(key));
					}
				}
			}
			// Runs after a successful read too, so missing keys are added and a key whose value
			// could not be converted is written back with the value it kept.
			save(file);
		} catch (Exception ex) {
			// Reached when reading or parsing fails, or when the top level is not an object; save
			// catches its own write errors, so they never land here.
			IncognitoMod.LOGGER.error("[incognito] failed to read config, using defaults", ex);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Value<Object> castValue(Object v) {
		return (Value) v;
	}

	private static void apply(String type, Value<Object> value, JsonElement el) {
		try {
			switch (type) {
				// A JSON number is taken as its text, so 5 becomes "5"; a JSON object throws, and
				// the key keeps its value.
				case "S" -> value.set(el.getAsString());
				// A non-boolean primitive is read through its text, so "true" gives true while
				// "yes" or 1 gives false rather than failing.
				case "B" -> value.set(el.getAsBoolean());
				case "D" -> value.set(el.getAsDouble());
				case "I" -> value.set(el.getAsInt());
				case "L" -> {
					List<String> out = new ArrayList<>();
					// A nested array or object as an element throws before value.set runs, so the
					// whole list keeps its previous value rather than being partly replaced.
					el.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
					value.set(out);
				}
				default -> {
				}
			}
		} catch (Exception ignored) {
			// keep default for this key
		}
	}

	@SuppressWarnings("unchecked")
	private static void save(Path file) {
		// Rebuilt from scratch on each save, so the file always lists exactly the registered keys,
		// in registration order.
		JsonObject json = new JsonObject();
		for (Object[] e : ENTRIES) {
			String key = (String) e[0];
			Object val = ((Value<?>) e[1]).get();
			switch ((String) e[2]) {
				case "S" -> json.addProperty(key, (String) val);
				case "B" -> json.addProperty(key, (Boolean) val);
				case "D" -> json.addProperty(key, (Double) val);
				case "I" -> json.addProperty(key, (Integer) val);
				case "L" -> {
					JsonArray arr = new JsonArray();
					((List<String>) val).forEach(arr::add);
					json.add(key, arr);
				}
				default -> {
				}
			}
		}
		try {
			// Creates the config directory if it is missing; the parent is never null here because
			// the path was resolved inside that directory.
			Files.createDirectories(file.getParent());
			// A failed write is only logged; the values in memory stay in effect.
			Files.writeString(file, GSON.toJson(json));
		} catch (Exception ex) {
			IncognitoMod.LOGGER.error("[incognito] failed to write config", ex);
		}
	}

	/** Resolve a color name; if the value is not a valid color, use the fallback. */
	public static ChatFormatting color(String name, ChatFormatting fallback) {
		if (name == null) return fallback;
		// For example, " green " is trimmed and upper-cased to "GREEN" and gives GREEN, while an
		// unknown name gives null and falls back.
		ChatFormatting c = ChatFormatting.getByName(name.trim().toUpperCase(Locale.ROOT));
		// Formatting codes such as BOLD exist but are not colors, so isColor rejects them and the
		// fallback is used.
		return (c != null && c.isColor()) ? c : fallback;
	}

	/** Build a styled component straight from two config values. */
	public static MutableComponent colored(Value<String> text, Value<String> colorName, ChatFormatting fallback) {
		// Both values are read at call time, so text and color changed by a reload apply to the
		// next message.
		return Component.literal(text.get()).withStyle(color(colorName.get(), fallback));
	}

	public static boolean isBlockedCommand(String name) {
		if (name == null) return false;
		// Each entry must equal the whole name, ignoring case: "Tell" matches "tell", but
		// "tellraw" does not. Null entries are skipped, and an empty list blocks nothing.
		for (String b : BLOCKED_COMMANDS.get()) {
			if (b != null && b.equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	/**
	 * Only static members are used, so no instances are created.
	 */
	private Config() {
	}
}
