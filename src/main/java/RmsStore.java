/*
 * Stores and reads strings in named MIDP record stores. Every public call opens the named store,
 * does one job and closes it again, so callers never hold the store open between calls. The handle
 * from the latest open is kept in the shared store field, which each call overwrites. When a step
 * throws, closeAfterFailure closes that handle. Strings are turned into bytes either with the
 * platform's default charset (encoding 1) or with Big5, and they must be read back with the same
 * encoding they were written with.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.microedition.rms.RecordStore;

public class RmsStore {
    public RecordStore store = null;

    public RmsStore() {
    }

    /**
     * The open passes true as the create flag, so a missing store is made. The method returns
     * false only when the open or the close throws.
     */
    public boolean createRecordStore(String name) {
        try {
            this.store = RecordStore.openRecordStore(name, true);
            this.store.closeRecordStore();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * The open passes false as the create flag, so a store that does not exist makes the open
     * throw. Any exception here is reported as false, not only a missing store.
     */
    public boolean storeExists(String name) {
        try {
            this.store = RecordStore.openRecordStore(name, false);
            this.store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // encoding 1 uses the platform charset, anything else Big5
    public int addRecord(String name, String value, int encoding) {
        // The store is opened without the create flag, so adding to a missing store fails and
        // returns -1.
        OutputStreamWriter writer = null;
        byte[] data = null;
        ByteArrayOutputStream output = null;
        int result = -1;

        try {
            this.store = RecordStore.openRecordStore(name, false);
            if (encoding == 1) {
                data = value.getBytes();
            } else {
                output = new ByteArrayOutputStream();
                writer = new OutputStreamWriter(output, "Big5");
                writer.write(value);
                writer.flush();
                data = output.toByteArray();
            }

            // Returns the record ID that RecordStore.addRecord assigns to the new record. The
            // store is closed on this path only after the add succeeds.
            result = this.store.addRecord(data, 0, data.length);
            this.store.closeRecordStore();
        } catch (Exception e) {
            result = -1;
            closeAfterFailure();
        }

        data = null;
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
            }

            writer = null;
        }

        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
            }

            output = null;
        }

        return result;
    }

    /**
     * Replaces the whole contents of record recordId. The result is true only when both the set
     * and the close succeed; a missing store or an unknown ID gives false.
     */
    public boolean setRecord(String name, String value, int recordId, int encoding) {
        OutputStreamWriter writer = null;
        byte[] data = null;
        ByteArrayOutputStream output = null;
        boolean result = false;

        try {
            this.store = RecordStore.openRecordStore(name, false);
            if (encoding == 1) {
                data = value.getBytes();
            } else {
                output = new ByteArrayOutputStream();
                writer = new OutputStreamWriter(output, "Big5");
                writer.write(value);
                writer.flush();
                data = output.toByteArray();
            }

            this.store.setRecord(recordId, data, 0, data.length);
            this.store.closeRecordStore();
            result = true;
        } catch (Exception e) {
            result = false;
            closeAfterFailure();
        }

        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
            }

            writer = null;
        }

        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
            }

            output = null;
        }

        data = null;
        return result;
    }

    public String getRecord(String name, int recordId, int encoding) {
        InputStreamReader reader = null;
        byte[] data = null;
        ByteArrayInputStream input = null;
        char[] buffer = null;
        String value = "";

        try {
            this.store = RecordStore.openRecordStore(name, false);
            // Sizing the array from getRecordSize lets getRecord copy the whole record from offset
            // 0 in one call.
            data = new byte[this.store.getRecordSize(recordId)];
            // Big5 gives at most one character a byte, so the record's length is room enough.
            buffer = new char[data.length];
            this.store.getRecord(recordId, data, 0);
            if (encoding == 1) {
                value = new String(data);
            } else {
                input = new ByteArrayInputStream(data);
                reader = new InputStreamReader(input, "Big5");

                int total;
                int amount;
                // Each read fills the room left in the buffer and total grows by what it returns.
                // The loop ends once read returns -1 or 0. Example: a 6-byte record holding three
                // 2-byte Big5 characters ends with total 3, so only 3 of the 6 chars are turned
                // into the string.
                for(total = 0; (amount = reader.read(buffer, total, buffer.length - total)) > 0; total += amount) {
                }

                value = String.valueOf(buffer, 0, total);
                reader.close();
                input.close();
                reader = null;
                input = null;
            }

            this.store.closeRecordStore();
        } catch (Exception e) {
            // Any failure yields an empty string, not null, so callers can't tell an empty record
            // from an error.
            value = "";
            closeAfterFailure();
        }

        buffer = null;
        data = null;
        // These streams are still set only when an exception skipped the close inside the try.
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
            }

            input = null;
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
            }

            reader = null;
        }

        return value;
    }

    // Closes the store that a failed step left open. Where the open itself failed, the handle kept
    // from before is already closed, and closing it again throws, which is ignored.
    private void closeAfterFailure() {
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
