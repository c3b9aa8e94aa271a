package com.prirevik.bob.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Random;

import org.junit.Test;

/** The frame wrapper: zlib cut into chunks of at most 512 bytes, each behind its length. */
public class DeflateConnectionWrapperTest {
	@Test
	public void framesUnwrapAtTheOtherEndOneAfterAnother() throws Exception {
		DeflateConnectionWrapper sender = new DeflateConnectionWrapper();
		DeflateConnectionWrapper receiver = new DeflateConnectionWrapper();
		for (int size : new int[] {3000, 40}) {
			byte[] data = new byte[size];
			new Random(size).nextBytes(data);
			byte[] wrapped = sender.wrapOut(data.clone());
			int first = (wrapped[0] & 0xff) | (wrapped[1] & 0xff) << 8;
			assertTrue(first > 0 && first <= 512);
			assertEquals(0x78, wrapped[4] & 0xff);
			assertTrue(wrapped.length > 4 + first);
			assertArrayEquals(data, receiver.wrapIn(wrapped));
		}
	}

	@Test
	public void dataThatIsNotZlibIsAnIOException() {
		try {
			new DeflateConnectionWrapper().wrapIn(new byte[] {4, 0, 0, 0, 1, 2, 3, 4});
			fail("inflated");
		} catch (IOException expected) {
		}
	}
}
