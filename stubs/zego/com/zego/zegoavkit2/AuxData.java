// Stand-in for the Zego video SDK's com.zego.zegoavkit2.AuxData: one round of accompaniment audio
// the app mixes into its stream.
package com.zego.zegoavkit2;

public class AuxData {
    public byte[] dataBuf;
    public int channelCount;
    public int sampleRate;
}
