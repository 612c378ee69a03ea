/*
 * Builds a random string of the given length from ASCII letters and digits. Length zero gives an
 * empty string, and a negative length throws from the array allocation.
 */
package jp.milanor.shared.utility;

import java.util.Random;

public class RandomCharUtility {
	final static String alphabet	= "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	final static String number		= "0123456789";
	public static String createRandomCharNumber(int length)
	{
		var rnd = new Random();
		var retchar = new char[length];
		for (var i = 0; i < length; i++) {
			// A coin flip picks the set first, so digits fill about half the positions even though
			// they are only 10 of the 62 characters.
			if ( rnd.nextBoolean() ) {
				retchar[i] = number.charAt(rnd.nextInt(number.length()));
			}
			else {
				retchar[i] = alphabet.charAt(rnd.nextInt(alphabet.length()));
			}
		}
		return String.valueOf(retchar);
	}
}
