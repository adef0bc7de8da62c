/*
 * Turns words into short byte codes and back, using a word table deserialized from a raw resource.
 * The constructor loads the byte[]-to-word map and rebuilds it into two lookups: word to code, and
 * the code's Arrays.toString text to word. stringBreaking splits text into word tokens, and
 * wordsToString joins their codes into one UTF-8 string. stringToWords reads such a string back
 * two bytes at a time.
 */
package belneza.pondycrane.hotspotchat;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EncodeLibrary{
	
	/**
	 * byte[] keys hash by identity, so this map cannot be looked up by content; it is only
	 * iterated once, in reverseHashMap, and then dropped.
	 */
	HashMap<byte[], String> wordlib = new HashMap<byte[], String>();
	/**
	 * Keyed by Arrays.toString of a code, such as "[12, -5]", so codes with equal contents give
	 * equal keys.
	 */
	HashMap<String, String> wordlibpos = new HashMap<String, String>();
	HashMap<String, byte[]> wordlibrev = new HashMap<String, byte[]>();

	public EncodeLibrary(Context context) {
		wordlib = readHashMap(context); 
		reverseHashMap();
	}

	/**
	 * Prints each byte as 8 bits, most significant first; "A" prints "01000001 ".
	 */
	public static void charToBinary(String word){
		byte[] bytes = word.getBytes(Charset.forName("utf-8"));
		StringBuilder binary = new StringBuilder();
		for (byte b : bytes)
		{
		   int val = b;
		   for (int i = 0; i < 8; i++)
		   {
		      binary.append((val & 128) == 0 ? 0 : 1);
		      val <<= 1;
		   }
		   binary.append(' ');
		}
		System.out.println("'" + word + "' to binary: " + binary);
		
	}

	public static String byteToString(int bytes) throws UnsupportedEncodingException{
		byte[] b2 = new byte[1];
		b2[0] = (byte) bytes;
		String s = new String(b2,"UTF-8");
		return s;
	}

	/**
	 * Returns null if the resource cannot be read or the stored class is unknown.
	 */
	public static HashMap<byte[], String> readHashMap(Context context){
		HashMap<byte[], String> mapread = null;
		try
		{
			InputStream is = context.getResources().openRawResource(R.raw.wordlib);
			ObjectInputStream ois = new ObjectInputStream(is);
			mapread = (HashMap<byte[], String>) ois.readObject();
			ois.close();
			is.close();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}catch(ClassNotFoundException c){
			System.out.println("Class not found");
			c.printStackTrace();
		}
		return mapread;
	}

	private void reverseHashMap(){
		for (Map.Entry<byte[], String> entry : wordlib.entrySet()) {
			wordlibrev.put(entry.getValue(), entry.getKey());
			wordlibpos.put(Arrays.toString(entry.getKey()), entry.getValue());
		}
		wordlib = null;
	}
	
	/**
	 * A one-character token counts only if it is a letter or digit; longer tokens count unless
	 * they are all whitespace.
	 */
	private static boolean isWord(String token)
	{
	    boolean retVal=false;      
	    if(token.length()==1)
	        retVal=Character.isLetterOrDigit(token.charAt(0));
	    else if(!"".equals(token.trim()))
	        retVal=true;
	    return retVal;
	}

	/**
	 * For "Hi, you!" the boundaries give "Hi", ",", " ", "you" and "!", and only "Hi" and "you"
	 * are kept.
	 */
	public static ArrayList<String> stringBreaking(String target) {
		ArrayList<String> result = new ArrayList<String>();
		BreakIterator bi = BreakIterator.getWordInstance();
		bi.setText(target);
		int lastIndex = bi.first();
		while (lastIndex != BreakIterator.DONE) {
			int firstIndex = lastIndex;
			lastIndex = bi.next();
			if (lastIndex != BreakIterator.DONE) {
				if(isWord(target.substring(firstIndex, lastIndex))){
					result.add(target.substring(firstIndex, lastIndex));
				}
			}
		}
		return result;
	}
	
	public String wordsToString(ArrayList<String> words) throws UnsupportedEncodingException{
		StringBuilder sb =new StringBuilder();
		for(int i = 0; i < words.size();i++){
			try{
				// Words are looked up in lower case; for an unknown word get returns null and the
				// String constructor throws, so that word is skipped.
				sb.append(new String(wordlibrev.get(words.get(i).toLowerCase()),"UTF-8"));
			}catch(NullPointerException a){
				// words missing from the library are skipped
			}
		}
		return sb.toString();
	}
	
	public ArrayList<String> stringToWords(String s){
		ArrayList<String> result = new ArrayList<String>();
		
		byte[] bts = s.getBytes(Charset.forName("UTF-8"));
		// Reads the bytes in pairs; a pair not in the table adds null to the result.
		for(int i = 0; i < bts.length; i = i + 2){
			try {
				byte[] temp = new byte[]{bts[i],bts[i+1]};
				result.add(wordlibpos.get(Arrays.toString(temp)));
			} catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
				// an odd trailing byte is ignored
			}
		}
		
		return result;
	}
	
    /**
     * Joins the items with single spaces, with none after the last.
     */
    public static String arrayListToString(ArrayList<String> a) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i< a.size(); i++)
            if (i != a.size()-1)
                sb.append(a.get(i) + " ");
            else
                sb.append(a.get(i));
        return sb.toString();
    }
}
