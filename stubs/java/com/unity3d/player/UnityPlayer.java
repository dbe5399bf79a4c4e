package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the engine ships the real class with the game): its
 * message call prints what the SDK sends to the game and keeps it in {@link #sent}.
 */
public class UnityPlayer {

    public static final List<String> sent = new ArrayList<>();

    /**
     * Unlike Unity's, this call reaches no game object; it only records and prints the message.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        synchronized (sent) {
            sent.add(line);
        }
        System.out.println("[game] " + line);
    }
}
