/*
 * Checks EncodeLibrary's round trip. Punctuation is dropped when a sentence is split into words,
 * and each known word becomes a code of two UTF-8 bytes. Decoding gives the words back in
 * lowercase.
 */
package belneza.pondycrane.hotspotchat;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncodeLibraryTest {

	@Test
	public void wordsGoToTwoByteCodesAndBack() throws Exception {
		EncodeLibrary lib = new EncodeLibrary(RuntimeEnvironment.getApplication());
		ArrayList<String> words = EncodeLibrary.stringBreaking("Hello, see you at the park tomorrow!");
		assertEquals(Arrays.asList("Hello", "see", "you", "at", "the", "park", "tomorrow"), words);
		String codes = lib.wordsToString(words);
		// Seven words at two bytes each give 14 bytes.
		assertEquals(14, codes.getBytes("UTF-8").length);
		assertEquals("hello see you at the park tomorrow", EncodeLibrary.arrayListToString(lib.stringToWords(codes)));

		// An unknown word is inserted, and the codes must stay the same, so it adds nothing.
		words.add(2, "zyxwv");
		assertEquals(codes, lib.wordsToString(words));
	}
}
