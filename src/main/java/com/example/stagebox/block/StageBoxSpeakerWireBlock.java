/*
 * Wired block whose only behaviour is marking the speaker network.
 */
package com.example.stagebox.block;

public class StageBoxSpeakerWireBlock extends StageBoxWiredBlock {
    public StageBoxSpeakerWireBlock(Properties properties) {
        super(properties);
    }
}
