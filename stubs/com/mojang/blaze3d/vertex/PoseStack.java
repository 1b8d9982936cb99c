// Stand-in for the game: the drawing offset stack (2D translation only).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float x;
    private float y;

    public void pushPose() {
        stack.push(new float[] {x, y});
    }

    public void popPose() {
        float[] top = stack.pop();
        x = top[0];
        y = top[1];
    }

    /**
     * Ignores dz and keeps no matrix, unlike the game's 3D PoseStack.
     */
    public void translate(float dx, float dy, float dz) {
        x += dx;
        y += dy;
    }

    public int offsetX() {
        return (int) x;
    }

    public int offsetY() {
        return (int) y;
    }
}
