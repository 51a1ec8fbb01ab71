package com.welnotix.android.framework.modules.socket;

/**
 * A socket.io packet, split into type, id, endpoint and data.
 */
class IOMessage {
    /**
     * Slots hold type, id, endpoint and data, in wire order.
     */
    private final String[] parts = new String[4];
    private int type;
    
    private IOMessage(int type, String endpoint, String data) {
        this.type = type;
        // Packets built here never carry an id.
        parts[1] = null;
        parts[0] = String.valueOf(type);
        parts[2] = endpoint;
        parts[3] = data;
    }
    
    /**
     * Creates a new IOMessage by parsing a socket.io packet.
     * @param data the packet string
     */
    public IOMessage(String data) {
        // Limit 4 keeps colons inside data: "3::/chat:a:b" gives type 3, empty id, endpoint
        // "/chat", data "a:b". Missing fields stay null; a non-numeric type throws
        // NumberFormatException.
        String[] parts = data.split(":", 4);
        for (int i = 0; i < parts.length; i++){
            this.parts[i] = parts[i];
            if (i == 0) this.type = Integer.parseInt(parts[i]);
        }
    }

    // the extra byte only distinguishes this constructor from the private one
    public IOMessage(int type, String endpoint, String data, byte marker) {
        this(type, endpoint, data);
    }
    
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // Null slots write as empty: type 3 and data "x" with the rest null gives "3:::x".
        for (int i = 0; i < parts.length; i++){
            sb.append(':');
            if (parts[i] != null) sb.append(parts[i]);
        }
        return sb.substring(1);
    }

    /**
     * Gets the packet type.
     */
    public final int getType() {
        return type;
    }

    /**
     * Gets the id attached to the packet.
     */
    public final String getId() {
        return parts[1];
    }

    /**
     * Gets the endpoint of this packet.
     */
    public final String getEndpoint() {
        return parts[2];
    }

    /**
     * Gets the payload data of the packet.
     */
    public final String getData() {
        return parts[3];
    }
}
