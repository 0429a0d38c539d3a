/*
 * Reads one slice of a file, starting at a byte offset, and wraps it in a FileChunk that frames
 * the slice for over-the-air writes. readFileChunk checks the offset and chunk index, seeks the
 * stream's channel and trims the buffer when a read comes back short; an IOException is logged and
 * yields the shared empty chunk. FileChunk prefixes its bytes with a 6-byte little-endian header
 * (4-byte offset, 2-byte length) in buildChunkOtaData, and getOtaOffset and getOtaSize read those
 * fields back out of that framed output. buildL2CapFilePayload instead copies a raw sub-range of
 * the data with no header.
 */
package co.rallaro.sdk.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import timber.log.Timber;

public class BleOtaFileSplitter {

    /**
     * chunkSize must be positive. Example: a 1000-byte file with offset 100 and chunkSize 256
     * gives ceil(900/256) = 4 chunks, indices 0–3; chunk 3 starts at 100 + 768 = 868 and reads the
     * last 132 bytes.
     */
    static FileChunk readFileChunk(File file, int chunkNumber, int chunkSize, long initialOffset) {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // An offset equal to the file length passes this check but yields zero chunks, so the
            // next check then rejects every chunkNumber.
            if (initialOffset > file.length()) {
                throw new IllegalArgumentException("Invalid initial offset. It is larger than the file length.");
            }

            int totalNumberOfChunks = (int) Math.ceil((double) (file.length() - initialOffset) / chunkSize);
            if (chunkNumber >= totalNumberOfChunks) {
                throw new IllegalArgumentException("Invalid requested chunk " + chunkNumber + ". For chunkSize " +
                        chunkSize + " and offset " + initialOffset + " there are only " + totalNumberOfChunks + " chunks");
            }

            byte[] buffer = new byte[chunkSize];
            long startPosition = initialOffset + chunkNumber * chunkSize;

            // Seeking through the channel moves the stream itself, so the read below starts at
            // startPosition and not at byte 0.
            inputStream.getChannel().position(startPosition);
            int size = inputStream.read(buffer, 0, chunkSize);

            // A shorter read, such as the last chunk, is copied to its exact size so
            // chunkDataBytes.length always equals thisChunkSize.
            if (size == buffer.length) {
                return new FileChunk(chunkNumber, size, chunkSize, totalNumberOfChunks, buffer);
            } else {
                byte[] finalBuffer = Arrays.copyOf(buffer, size);
                return new FileChunk(chunkNumber, size, chunkSize, totalNumberOfChunks, finalBuffer);
            }
        } catch (IOException exception) {
            Timber.e(exception, "Error reading file for OTA update [%s]", file);
        }
        // Reached only after an IOException; callers get zero sizes and an empty data array rather
        // than null.
        return FileChunk.EMPTY;
    }

    static class FileChunk {
        static final FileChunk EMPTY = new FileChunk(0, 0, 0, 0, new byte[0]);

        final int chunkNumber;
        final int thisChunkSize;
        final int totalChunks;
        private final int maxChunkSize;
        final byte[] chunkDataBytes;

        FileChunk(int chunkNumber, int thisChunkSize, int chunkSize, int totalChunks, byte[] chunkDataBytes) {
            this.chunkNumber = chunkNumber;
            this.thisChunkSize = thisChunkSize;
            this.maxChunkSize = chunkSize;
            this.totalChunks = totalChunks;
            this.chunkDataBytes = chunkDataBytes;
        }

        byte[] buildChunkOtaData() {
            // The offset is derived from the index alone, e.g. chunk 2 with maxChunkSize 200 gives
            // 400; the initialOffset given to readFileChunk is not added.
            return buildChunkOtaData(chunkNumber * maxChunkSize);
        }

        /**
         * The length is clamped to what is left before bytesToWrite. Example: index 180,
         * bytesToWrite 200, chunkSize 64 copies only 20 bytes.
         */
        byte[] buildL2CapFilePayload(int currentIndexInChunk, int chunkSize, int bytesToWrite) {
            int remaining = bytesToWrite - currentIndexInChunk;
            if (chunkSize > remaining) {
                Timber.d("buildL2CapFilePayload remaining amount of data is less than maxTransmitSize, allocating=" + remaining);
                chunkSize = remaining;
            }

            byte[] range = Arrays.copyOfRange(chunkDataBytes, currentIndexInChunk, currentIndexInChunk + chunkSize);
            ByteBuffer finalPayload = ByteBuffer.allocate(chunkSize);
            finalPayload.put(range);
            return finalPayload.array();
        }

        int getOtaOffset() {
            // Bytes 0–3 of the framed output are the offset field.
            return ByteBuffer.wrap(buildChunkOtaData(), 0, 4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getInt();
        }

        int getOtaSize() {
            // Bytes 4–5 are the length field, read as a signed short, so lengths above 32767 come
            // back negative.
            return ByteBuffer.wrap(buildChunkOtaData(), 4, 2)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getShort();
        }

        @Override
        public String toString() {
            byte[] data = buildChunkOtaData();
            return "FileChunk{" +
                    "chunkNumber=" + chunkNumber +
                    ", chunkSize=" + thisChunkSize +
                    ", totalChunks=" + totalChunks +
                    ", chunkWriteData= (" + data.length + " bytes) " + Arrays.toString(data) +
                    '}';
        }

        /**
         * Layout: 4-byte little-endian offset, then putChar writes the low 16 bits of
         * thisChunkSize, then the data, giving 6 + data length bytes in total.
         */
        byte[] buildChunkOtaData(int offsetFromFileStart) {
            ByteBuffer buffer = ByteBuffer.allocate(BleOtaFileSplitter.HEADER_SIZE);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(offsetFromFileStart);
            buffer.putChar((char) thisChunkSize);

            ByteBuffer byteBuffer = ByteBuffer.allocate(HEADER_SIZE + chunkDataBytes.length);
            byteBuffer.put(buffer.array());
            byteBuffer.put(chunkDataBytes);
            return byteBuffer.array();
        }
    }


    /**
     * Equals the 4 offset bytes plus 2 length bytes written in buildChunkOtaData.
     */
    static private final int HEADER_SIZE = 6;

}
