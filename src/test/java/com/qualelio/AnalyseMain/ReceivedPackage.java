/*
 * Decodes a statistics body as little-endian data. It reads an int pkg_len, skips a header up to
 * byte 32, and reads a string table. Then come session records and the same number of message
 * records, whose text fields are 16-bit indices into that table. Fields are read strictly in
 * order, so this layout must match the sender's byte for byte, and any byte left over throws.
 */
package com.qualelio.AnalyseMain;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A statistics package read as the server reads it: the pkg_len header, the string table, and each
 * session's and message's fields looked up in that table by the indices that its record gives.
 */
public class ReceivedPackage {
    public final int length;
    public final int pkgLen;
    public final List<String> strings = new ArrayList<String>();
    public final List<Map<String, String>> sessions = new ArrayList<Map<String, String>>();
    public final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
    private final ByteBuffer in;

    public ReceivedPackage(byte[] body) {
        length = body.length;
        in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        pkgLen = in.getInt();
        in.position(32);
        // getChar reads an unsigned 16-bit value, so counts, lengths and indices range from 0 to
        // 65535; each string is its byte length followed by UTF-8 bytes.
        for (int count = in.getChar(); count > 0; count--) {
            byte[] bytes = new byte[in.getChar()];
            in.get(bytes);
            strings.add(new String(bytes, StandardCharsets.UTF_8));
        }
        int records = in.getChar();
        String[] fields = {"udid", "user_id", "device_type", "carrier_name", "game_name", "game_version",
                "channel_name", "firmware_version", "age, gender", "language", "region", "jailbroken", "OS_name",
                "resolution_name"};
        for (int i = 0; i < records; i++) {
            Map<String, String> session = new LinkedHashMap<String, String>();
            session.put("session_id", "" + (int) in.getChar());
            for (String field : fields) {
                // The single age, gender entry takes one 2-byte short and jailbroken takes one
                // byte; neither goes into the map.
                if (field.startsWith("age")) {
                    in.getShort();
                } else if (field.equals("jailbroken")) {
                    in.get();
                } else {
                    session.put(field, string());
                }
            }
            sessions.add(session);
        }
        for (int i = 0; i < records; i++) {
            Map<String, String> message = new LinkedHashMap<String, String>();
            // The leading int and the 8 bytes after the session id are skipped; parameters are
            // pairs of key and value indices.
            in.getInt();
            message.put("session", "" + (int) in.getChar());
            in.position(in.position() + 8);
            for (int params = in.getChar(); params > 0; params--) {
                message.put(string(), string());
            }
            messages.add(message);
        }
        if (in.hasRemaining()) {
            throw new IllegalStateException(in.remaining() + " bytes left after the records");
        }
    }

    private String string() {
        return strings.get(in.getChar());
    }

    @Override
    public String toString() {
        return length + " bytes (pkg_len " + pkgLen + "), strings " + strings + ", messages " + messages;
    }
}
