/*
 * Shifts UTF-8 text by dif so that it can be encoded and decoded, and trims text to a UTF-8 byte
 * budget. Within each multi-byte character only its last byte is shifted, and that byte is wrapped
 * to stay among continuation bytes. Single-byte characters are shifted and wrapped back when they
 * overflow.
 */
package belneza.pondycrane.hotspotchat;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class CustomEncrypt {

	// shift applied to the UTF-8 bytes
	int dif;
	
	public CustomEncrypt(int dif) {
		this.dif = dif;
	}
	
	public String encrypt(String input) throws UnsupportedEncodingException{
		byte[] strByte = input.getBytes(Charset.forName("UTF-8"));
		
		for(int i = 0; i < strByte.length;i++){
			if(strByte[i] < 0){
				// Jumps from the lead byte to the last byte of its sequence: 1 more for 110xxxxx,
				// 2 for 1110xxxx, else 3. That last byte is the only one shifted.
				i += (strByte[i]&224)==192 ? 1 : (strByte[i]&240)==224 ? 2 : 3;
				strByte[i] += dif;
				// A shifted continuation byte above -65 is pulled back by 64; with dif 3, -66
				// becomes -63 and then -127.
				if(strByte[i] > -65)
					strByte[i] -= 64;
			}else{
				strByte[i] += dif;
				if(strByte[i] < 0){
					strByte[i] += 127;
				}
			}
		}
		
		return new String(strByte,"UTF-8");
	}
	
	public String decrypt(String input) throws UnsupportedEncodingException{
		byte[] strByte = input.getBytes(Charset.forName("UTF-8"));
		
		for(int i = 0; i < strByte.length;i++){
			if(strByte[i] < 0){
				i += (strByte[i]&224)==192 ? 1 : (strByte[i]&240)==224 ? 2 : 3;
				// Undoes that wrap: -127 is below -125, so it becomes -127 + 64 - 3 = -66 again.
				if(strByte[i] < -128 + dif)
					strByte[i] = (byte) (strByte[i] + 64 - dif);
				else{
					strByte[i] -= dif;
				}
			}else{
				strByte[i] -= dif;
				if(strByte[i] < 0){
					strByte[i] -= 127;
				}
			}
		}
		
		return new String(strByte,"UTF-8");
	}
	
	// Cuts s so that its UTF-8 form fits in n bytes without splitting a character
	public static String cut(String s,int n){
		int charCount=0;
		int byteCount=0;
		byte[] utf8= s.getBytes(Charset.forName("UTF-8"));

		if(utf8.length < n)
			n = utf8.length;
		
		// A character counts only if its last byte fits in n. For "aé" and n 2, 'a' counts but é
		// would end at byte 3, so "a" is returned. A 4-byte character adds 2 because it is two
		// Java chars.
		while(byteCount<n){
			int advance=1;
			if((utf8[byteCount]&128)==0){
				byteCount=byteCount+1;
			}
			else if ((utf8[byteCount]&224)==192){
				byteCount=byteCount+2;
				}
			else if ((utf8[byteCount]&240)==224){
				byteCount=byteCount+3;
			}else{
				byteCount=byteCount+4; advance=2;
			}
			if(byteCount<=n){
				charCount=charCount+advance;
			}

		}
		return s.substring(0,charCount);
		
	}
}
