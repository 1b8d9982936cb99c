// Stand-in for the game: the en_us language files of the loaded mods.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.network.chat.Component;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public static void loadNamespace(String namespace) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                Map<String, String> loaded = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType());
                INSTANCE.entries.putAll(loaded);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Replaces %s and %N$s with the arguments, as the game does; an unknown key shows itself.
     */
    public String format(String key, Object[] args) {
        String pattern = entries.getOrDefault(key, key);
        StringBuilder result = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                result.append(c);
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                end++;
            }
            if (pattern.charAt(end) == '%') {
                result.append('%');
            } else {
                int index = end > i + 1 ? Integer.parseInt(pattern.substring(i + 1, end)) - 1 : next++;
                // A missing argument gives empty text here; the game shows the untranslated
                // pattern instead.
                Object arg = index < args.length ? args[index] : "";
                result.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
                if (pattern.charAt(end) == '$') {
                    end++;
                }
            }
            i = end;
        }
        return result.toString();
    }
}
