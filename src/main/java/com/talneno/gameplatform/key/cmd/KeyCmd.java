/*
 * Base for device commands: a subclass supplies an id and content, KeyCmdExecutor builds a frame
 * with getData or getOTAData, and the reply passed to setResponse updates result through
 * handleResponse.
 */
package com.talneno.gameplatform.key.cmd;

public abstract class KeyCmd {

    protected int id;

    protected int result = -1;

    protected byte[] content;

    protected int length;

    protected byte[] response;

    private static byte SN;

    protected KeyCmd(int id) {
        this.id = id;
    }

    /**
     * The length byte counts the whole frame, so two content bytes give the five-byte frame [5,
     * id, c0, c1, sn]. Null content yields null.
     */
    public byte[] getData() {
        byte[] content = getContent();
        if (content == null) {
            return null;
        }

        int length = content.length + 3;
        byte[] data = new byte[length];

        // fill length
        data[0] = (byte) (length & 0xFF);

        // fill id
        data[1] = (byte) (id & 0xFF);

        // fill sn
        data[length - 1] = (byte) (getSN() & 0xFF);

        // fill content
        System.arraycopy(content, 0, data, 2, content.length);

        return data;
    }

    public byte[] getOTAData() {
        byte[] content = getContent();
        if (content == null) {
            return null;
        }
        int length = content.length + 3;
        byte[] data = new byte[length];
        // fill length
        data[0] = (byte) (length & 0xFF);
        // fill id
        data[1] = (byte) (id & 0xFF);
        // The id's high byte goes in byte 2, so content starts one byte later than in getData, and
        // no sequence number is appended.
        data[2] = (byte) (((id & 0xFF00) >> 8) & 0xFF);
        // fill content
        System.arraycopy(content, 0, data, 3, content.length);
        return data;
    }

    public int getId() {
        return this.id;
    }

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
        handleResponse(response);
    }

    public int getResult() {
        return result;
    }

    protected byte[] getContent() {
        return content;
    }

    protected void handleResponse(byte[] response){
        result = response[2] & 0xFF;
    }

    /**
     * One counter is shared by every command under the class lock. The byte wraps from 127 to
     * -128, which getData writes as 128, so sequence numbers cycle through 0 to 255.
     */
    private static synchronized byte getSN() {
        return SN++;
    }
}
