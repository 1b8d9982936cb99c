// Stand-in for the game: draws fills and text into an image, and records every string drawn.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnStrings = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    public PoseStack pose() {
        return pose;
    }

    public BufferedImage image() {
        return image;
    }

    /**
     * Each string as "x,y text", in screen coordinates.
     */
    public List<String> drawnStrings() {
        return drawnStrings;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        int x1 = Math.max(0, Math.min(minX, maxX) + pose.offsetX());
        int x2 = Math.min(image.getWidth(), Math.max(minX, maxX) + pose.offsetX());
        int y1 = Math.max(0, Math.min(minY, maxY) + pose.offsetY());
        int y2 = Math.min(image.getHeight(), Math.max(minY, maxY) + pose.offsetY());
        int alpha = color >>> 24;
        for (int y = y1; y < y2; y++) {
            for (int x = x1; x < x2; x++) {
                int under = image.getRGB(x, y);
                int blended = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int channel = ((color >> shift & 0xFF) * alpha + (under >> shift & 0xFF) * (255 - alpha)) / 255;
                    blended |= channel << shift;
                }
                image.setRGB(x, y, blended);
            }
        }
    }

    /**
     * dropShadow is ignored and text uses a monospaced AWT font; the game draws its own glyphs
     * and, when asked, a shadow.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int screenX = x + pose.offsetX();
        int screenY = y + pose.offsetY();
        // Recording drawn strings is extra to this stub; the game's GuiGraphics keeps no such
        // list.
        drawnStrings.add(screenX + "," + screenY + " " + text);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        graphics.setFont(AWT_FONT);
        graphics.setColor(new java.awt.Color(color & 0xFFFFFF));
        graphics.drawString(text, screenX, screenY + 8);
        graphics.dispose();
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String value = text.getString();
        drawString(font, value, x - font.width(value) / 2, y, color, true);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (String line : font.wrap(text.getString(), lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }
}
