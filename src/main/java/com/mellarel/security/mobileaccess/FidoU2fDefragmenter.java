/*
 * Rebuilds whole frames from U2F fragments pushed one at a time through enqueueFragment and
 * publishes each finished frame to subscribers through an internal PublishSubject. Fragments must
 * arrive in order: an initial 0x83 fragment that declares the total length, then continuation
 * fragments numbered 0, 1, up to 0x7f and back to 0. A ping fragment is passed straight through
 * and discards any partial frame. The stream, expected length, collected count and next sequence
 * number are shared state between calls.
 */
package com.mellarel.security.mobileaccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.PublishSubject;

/**
 * FidoU2fDefragmenter reassembles U2F packet fragments into whole packet frames.
 */
class FidoU2fDefragmenter extends
	Observable<byte[]>
{
	private ByteArrayOutputStream mStream = new ByteArrayOutputStream();
	/**
	 * Declared total payload length, taken from the initial fragment.
	 */
	private int mQueueBufferSize = 0;
	/**
	 * Number of payload bytes collected so far for the current frame.
	 */
	private int mQueueCurrentIndex = 0;
	private int mExpectedFragmentSequenceNum = 0;
	private final PublishSubject<byte[]> mSubjectDefragmentedFrame;
	private final int mMaxFragmentSize;

	private FidoU2fDefragmenter(int maxFragmentSize, OnSubscribe<byte[]> f,
			PublishSubject<byte[]> subjectDefragmentedFrame)
	{
		super(f);
		// The initial fragment spends 3 bytes on its header, so the fragment size must exceed 3 to
		// leave room for any payload.
		if (maxFragmentSize <= 3)
		{
			throw new IllegalArgumentException("maxFragmentSize must be at greater than 3");
		}
		mSubjectDefragmentedFrame = subjectDefragmentedFrame;
		mMaxFragmentSize = maxFragmentSize;
	}

	public static FidoU2fDefragmenter create(int maxFragmentSize)
	{
		final PublishSubject<byte[]> subject = PublishSubject.create();
		// Each subscriber is attached to the shared subject. As with any PublishSubject, it
		// receives only frames emitted after it subscribes.
		return new FidoU2fDefragmenter(maxFragmentSize, new OnSubscribe<byte[]>()
		{
			@Override
			public void call(Subscriber<? super byte[]> subscriber)
			{
				subject.subscribe(subscriber);
			}
		}, subject);
	}

	// 0x83 = initial frame of a U2F command
	private static final byte PACKET_FRAME_COMMAND = (byte) 0x83;
	static final byte PACKET_FRAME_PING = (byte) 0x81;

	public void enqueueFragment(byte[] fragment) throws FrameInvalidFragmentsException
	{
		final ByteBuffer buffer = ByteBuffer.wrap(fragment);
		// The first byte is the frame id or sequence number. An empty fragment makes this read
		// throw BufferUnderflowException.
		final byte command = buffer.get();
		try
		{
			if (command == PACKET_FRAME_COMMAND)
			{
				mStream.reset();
				mQueueCurrentIndex = 0;
				mExpectedFragmentSequenceNum = 0;
				// For example, length bytes 0x80 0x00 give 32768 instead of a negative count.
				mQueueBufferSize = buffer.getShort() & 0xFFFF;   // buffer.getShort() extends sign bit to int value
				// The initial payload is capped at maxFragmentSize - 3. With a size of 20 and a
				// length of 50, 17 bytes are read here. The fragment must actually contain that
				// many bytes, or buffer.get throws.
				byte[] bytes = new byte[mQueueBufferSize > (mMaxFragmentSize - 3) ? mMaxFragmentSize - 3 : mQueueBufferSize];
				buffer.get(bytes);
				mStream.write(bytes);
				mQueueCurrentIndex += bytes.length;
			}
			else if (command == PACKET_FRAME_PING)
			{
				// pass ping frames straight through and drop any partial packet
				mSubjectDefragmentedFrame.onNext(fragment);
				mStream.reset();
				mQueueCurrentIndex = 0;
				mQueueBufferSize = 0;
				mExpectedFragmentSequenceNum = 0;
				return;
			}
			else if (command == mExpectedFragmentSequenceNum)
			{
				// A continuation carries everything after its one sequence byte.
				byte[] bytes = new byte[fragment.length - 1];
				buffer.get(bytes);
				mStream.write(bytes);
				mQueueCurrentIndex += bytes.length;
				// Wraps after 0x7f, matching the sender's numbering; bytes 0x80 and above are left
				// for frame ids such as 0x81 and 0x83.
				if (++mExpectedFragmentSequenceNum > 0x7f) mExpectedFragmentSequenceNum = 0;
			}
			else
			{
				// Any other first byte, including a skipped or repeated sequence number, is
				// rejected.
				throw new FrameInvalidFragmentsException();
			}
		}
		catch (IOException e)
		{
			throw new FatalError("Failed to write frame to packet stream", e);
		}

		// Continuing the example, 17 + 19 + 14 bytes reach 50, and the frame is emitted.
		if (mQueueCurrentIndex == mQueueBufferSize)
		{
			byte[] frame = mStream.toByteArray();

			mSubjectDefragmentedFrame.onNext(frame);
			// toByteArray returned a copy, so clearing the stream does not alter the emitted
			// frame.
			mStream.reset();
		}
	}
}
