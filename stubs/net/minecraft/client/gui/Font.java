// Stand-in for the game: the GUI font, 6 pixels a character and 9 a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    /**
     * Splits text into lines no wider than maxWidth, breaking at spaces where it can.
     */
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && width(line + " " + word) > maxWidth) {
                lines.add(line.toString());
                line.setLength(0);
            }
            while (width(word) > maxWidth) {
                int fits = Math.max(1, maxWidth / 6 - line.length());
                lines.add(line + word.substring(0, fits));
                line.setLength(0);
                word = word.substring(fits);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(line.toString());
        return lines;
    }
}
