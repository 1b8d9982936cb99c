// Stand-in for the game: the link between the server and its one client, as two packet queues.
// Each packet is a task run on the receiving side when the queues are flushed.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

public final class Connection {
    private static final Deque<Runnable> SERVERBOUND = new ArrayDeque<>();
    private static final Deque<Runnable> CLIENTBOUND = new ArrayDeque<>();

    private Connection() {
    }

    public static void toServer(Runnable packet) {
        SERVERBOUND.add(packet);
    }

    public static void toClient(Runnable packet) {
        CLIENTBOUND.add(packet);
    }

    public static void flush() {
        while (!SERVERBOUND.isEmpty() || !CLIENTBOUND.isEmpty()) {
            while (!SERVERBOUND.isEmpty()) {
                SERVERBOUND.poll().run();
            }
            while (!CLIENTBOUND.isEmpty()) {
                CLIENTBOUND.poll().run();
            }
        }
    }
}
