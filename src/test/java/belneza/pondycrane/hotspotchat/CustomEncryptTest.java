/*
 * Checks CustomEncrypt. A cipher built with 3 must change each line and decrypt it back exactly,
 * including Chinese text and a surrogate-pair emoji. cut must trim text to a UTF-8 byte budget
 * without splitting a character.
 */
package belneza.pondycrane.hotspotchat;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CustomEncryptTest {

	@Test
	public void decryptGivesTheLineBack() throws Exception {
		CustomEncrypt ce = new CustomEncrypt(3);
		for (String line : new String[] { "hello, world 42", "举丿 你好 ok", "café \uD83D\uDE00 à" }) {
			assertNotEquals(line, ce.encrypt(line));
			assertEquals(line, ce.decrypt(ce.encrypt(line)));
		}
	}

	@Test
	public void cutNeverSplitsACharacter() {
		assertEquals("hello", CustomEncrypt.cut("hello world", 5));
		assertEquals("ab", CustomEncrypt.cut("ab", 32));
		// 你 and 好 are 3 bytes each, so "a你" uses 4 of the 6 bytes and adding 好 would need 7.
		assertEquals("a你", CustomEncrypt.cut("a你好", 6));
		// The emoji is one 4-byte character made of two chars: "a" plus it fills 5 bytes exactly,
		// and with 4 bytes only "a" fits.
		assertEquals("a\uD83D\uDE00", CustomEncrypt.cut("a\uD83D\uDE00b", 5));
		assertEquals("a", CustomEncrypt.cut("a\uD83D\uDE00b", 4));
		assertTrue(CustomEncrypt.cut("你好", 5).getBytes(StandardCharsets.UTF_8).length <= 5);
	}
}
