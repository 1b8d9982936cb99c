// Stand-in for the game: a one-line text field; typed characters and Backspace edit its end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean isEditable = true;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            setValue(this.value);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        if (this.responder != null) {
            this.responder.accept(this.value);
        }
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    private boolean canConsumeInput() {
        return this.visible && isFocused() && this.isEditable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // There is no cursor, so typing appends to the end and Backspace trims it; the game's box
        // edits at a movable cursor and handles more keys.
        if (!canConsumeInput() || codePoint < ' ' || this.value.length() >= this.maxLength) {
            return false;
        }
        setValue(this.value + codePoint);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (canConsumeInput() && keyCode == 259 && !this.value.isEmpty()) {
            setValue(this.value.substring(0, this.value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX() - 1, getY() - 1, getX() + this.width + 1, getY() + this.height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, 0xFF000000);
        // The text colour stays light when the box is not editable; the game greys it out.
        guiGraphics.drawString(this.font, this.value + (isFocused() ? "_" : ""), getX() + 4, getY() + (this.height - 8) / 2, 0xFFE0E0E0, true);
    }
}
