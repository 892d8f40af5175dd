/**
 * Maps raw key codes through one of seven table rows, picked by reset. A code found at row
 * position 0 to 7 becomes -1, -2, -3, -4, -6, -7, -5 or -8; any other code passes through
 * unchanged.
 */
public final class KeyMapper {

	private static int keyMap[][] = new int[][] {
			{ -1, -2, -3, -4, -6, -7, -5, -8 }, { -1, -6, -2, -5, -21, -22, -20, 100 },
			{ 1, 6, 2, 5, 22, 21, 20, 100 }, { -1, -2, -3, -4, -21, -22, -5, 100 },
			{ -1, -2, -3, -4, -6, -7, -5, -8 }, { -1, -2, -3, -4, -7, -5, -5, -8 },
			{ -1, -2, -3, -4, -202, -203, -5, -8 } };

	private static int state = 0;

	/**
	 * Selects row v.
	 */
	public static void reset(int v) {
		state = v;
	}

	public static int mapKey(int keyCode) {
		// The first match wins: in row 5, -5 sits at positions 5 and 6, so it yields -7.
		if (keyCode == keyMap[state][0])
			return -1;
		else if (keyCode == keyMap[state][1])
			return -2;
		else if (keyCode == keyMap[state][2])
			return -3;
		else if (keyCode == keyMap[state][3])
			return -4;
		else if (keyCode == keyMap[state][4])
			return -6;
		else if (keyCode == keyMap[state][5])
			return -7;
		else if (keyCode == keyMap[state][6])
			return -5;
		else if (keyCode == keyMap[state][7])
			return -8;
		return keyCode;
	}
}
