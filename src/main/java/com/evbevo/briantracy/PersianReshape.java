package com.evbevo.briantracy;

/**
 * Gives Persian text its joined letter forms (Arabic presentation forms), for devices that can't
 * shape it. Each letter takes its isolated, final, initial or medial form by whether it joins the
 * letter before it and the one after it.
 */
public class PersianReshape {
	private static final String LETTERS = "ءآأؤإئابةتثجحخدذرزسشصضطظعغفقكلمنهوىيپچژکگی";
	// The isolated form of each letter above; its final, initial and medial forms follow it.
	private static final char[] ISOLATED = { 0xFE80, 0xFE81, 0xFE83, 0xFE85, 0xFE87, 0xFE89, 0xFE8D,
			0xFE8F, 0xFE93, 0xFE95, 0xFE99, 0xFE9D, 0xFEA1, 0xFEA5, 0xFEA9, 0xFEAB, 0xFEAD, 0xFEAF,
			0xFEB1, 0xFEB5, 0xFEB9, 0xFEBD, 0xFEC1, 0xFEC5, 0xFEC9, 0xFECD, 0xFED1, 0xFED5, 0xFED9,
			0xFEDD, 0xFEE1, 0xFEE5, 0xFEE9, 0xFEED, 0xFEEF, 0xFEF1, 0xFB56, 0xFB7A, 0xFB8A, 0xFB8E,
			0xFB92, 0xFBFC };
	// Letters that join only the letter before them; hamza joins neither side.
	private static final String RIGHT_JOINING = "آأؤإادذرزةوىژ";

	// Every letter but hamza, the first of LETTERS.
	private static boolean joinsBefore(char c) {
		return LETTERS.indexOf(c) > 0;
	}

	private static boolean joinsAfter(char c) {
		return joinsBefore(c) && RIGHT_JOINING.indexOf(c) < 0;
	}

	public static String reshape(String text) {
		StringBuilder shaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int letter = LETTERS.indexOf(c);
			if (letter < 0) {
				shaped.append(c);
				continue;
			}
			boolean before = i > 0 && joinsBefore(c) && joinsAfter(text.charAt(i - 1));
			boolean after = i + 1 < text.length() && joinsAfter(c) && joinsBefore(text.charAt(i + 1));
			int form = before ? (after ? 3 : 1) : (after ? 2 : 0);
			shaped.append((char) (ISOLATED[letter] + form));
		}
		return shaped.toString();
	}
}
