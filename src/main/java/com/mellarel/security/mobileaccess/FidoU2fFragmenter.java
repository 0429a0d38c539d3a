package com.mellarel.security.mobileaccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *      A U2F packet is broken up into little packets and sent one at a time.
 *
 * <pre>
 *      Format Of A U2F Packet:
 *
 *      Initial Frame:
 *      ——————————————————————————————————————————— 3 Static Bytes ————————————————————————————————————————————————————————————
 *      | Packet Frame Id (1 byte) | Length Of Payload (2 bytes) | Payload (max fragment size - 3 bytes) |
 *      —————————————————————————————————————————————————————————————————————————————————————————————————————
 *
 *      Additional Frames:
 *      ————————————————————————————— 1 Static Byte ——————————————————————————————————
 *      | Frame Sequence Id (starts from 0, wraps to 0 after 127) | Payload (max fragment size - 1 bytes) |
 *      ——————————————————————————————————————————————————————————
 * </pre>
 */
class FidoU2fFragmenter
{
	private final int mMaxFragmentSize;

	FidoU2fFragmenter(int maxFragmentSize)
	{
		mMaxFragmentSize = maxFragmentSize;
	}

	// 0x83 = initial frame of a U2F command
	private static final byte PACKET_FRAME_COMMAND = (byte) 0x83;

	public int appendFragmentedFrames(byte[] frame, Collection<byte[]> enqueue)
	{
		// The length travels in 2 bytes; the assert below limits it to less than 32767.
		final short frameLength = ((Integer) frame.length).shortValue();
		final ByteArrayOutputStream outgoingStream = new ByteArrayOutputStream(mMaxFragmentSize);
		final ByteBuffer buffer = ByteBuffer.wrap(frame);
		int count = 1;
		byte sequenceNumber = 0x0;

		Util.Assert(frameLength < Short.MAX_VALUE);

		try
		{
			outgoingStream.write(PACKET_FRAME_COMMAND);
			// ByteBuffer defaults to big-endian, so the length is written high byte first.
			outgoingStream.write(ByteBuffer.allocate(2).putShort(frameLength).array());

			final int headerSize = 3;
			final int sequence_header_size = 1;

			// i counts the payload bytes already placed; the initial frame holds maxFragmentSize -
			// 3.
			int i = mMaxFragmentSize - headerSize;
			int head_array_size = mMaxFragmentSize - sequence_header_size;
			// If the first frame can fit the entire packet, send it as a single frame.
			if (frameLength <= i)
			{
				outgoingStream.write(frame);
				enqueue.add(outgoingStream.toByteArray());
				return 1;
			}

			// Copy the first part of the frame.
			byte[] head = new byte[i];
			buffer.get(head, 0, i);
			// Write the array with the size of the packet frame.
			outgoingStream.write(head);
			enqueue.add(outgoingStream.toByteArray());
			// Reset the stream so we can begin writing the fragments.
			outgoingStream.reset();

			// Repeat the following until we have no more bytes to send.
			while (i < frameLength)
			{
				// Set the sequence for the fragment.
				outgoingStream.write(sequenceNumber);
				// Get array of bytes to copy.
				// Check how long is left to write.
				int j = frameLength - i;
				// A remainder equal to a full body takes the else branch, so no empty trailing
				// fragment is produced.
				if (j < head_array_size)
				{
					// Copy the remainder to a new array and add to the write queue.
					byte[] body = new byte[j];

					buffer.get(body, 0, j);
					outgoingStream.write(body);

					i += j;
				}
				else
				{
					// Copy a full array and add it to the queue.
					byte[] body = new byte[head_array_size];

					buffer.get(body, 0, head_array_size);
					outgoingStream.write(body);

					i += head_array_size;
				}

				// Example with max 20 and 40 bytes: 17 in the initial frame, then 19 with sequence
				// 0 and 4 with sequence 1, giving 3 fragments.
				enqueue.add(outgoingStream.toByteArray());
				count++;

				// Increment the sequence (wrapping to 0 after 127) and reset.
				sequenceNumber = (byte) ((sequenceNumber + 1));
				// Incrementing 127 overflows the byte to -128, so it resets to 0.
				if (sequenceNumber < 0) sequenceNumber = 0;
				outgoingStream.reset();
			}
		}
		catch (IOException e)
		{
			throw new FatalError("Failed to fragment packet frame", e);
		}
		// The count includes the initial frame.
		return count;
	}

	public List<byte[]> getFragmentedFrames(byte[] frame)
	{
		final ArrayList<byte[]> result = new ArrayList<>();
		appendFragmentedFrames(frame, result);
		return result;
	}
}
