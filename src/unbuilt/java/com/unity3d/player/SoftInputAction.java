/*
 * Passes a soft-keyboard result to the player's native callbacks: either a cancel or the entered
 * text, then a close notice when the close code is 1.
 */
package com.unity3d.player;

final class SoftInputAction extends UnityPlayer.f {
    final UnityPlayer owner;
    final boolean cancel;
    final String text;
    final int closeCode;

    SoftInputAction(UnityPlayer player, boolean cancel, String text, int closeCode) {
        player.super((byte) 0);
        this.owner = player;
        this.cancel = cancel;
        this.text = text;
        this.closeCode = closeCode;
    }

    @Override
    public final void a() {
        // Cancel wins over text; with no cancel, a null text sends nothing.
        if (cancel) {
            owner.nativeSoftInputCanceled();
        } else if (text != null) {
            owner.nativeSetInputString(text);
        }
        // This check runs whatever the branch above did.
        if (closeCode == 1) {
            owner.nativeSoftInputClosed();
        }
    }
}
