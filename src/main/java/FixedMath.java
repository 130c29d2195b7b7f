// Fast integer math helpers using shifts and table lookups
public class FixedMath {
	// Pre-computed sqrt table of 256 values
	private static final int[] sqrtTable = Viewport.readIntArray(256, "/sqrtt");

	/** Multiplies two 16.16 fixed-point values by shifting to 8.8 and back. */
	public static final int multiply(int a, int ans) {
		return (a >> 8) * (ans >> 8);
	}
	
	/** Integer square root using table lookup + Newton refinement */
	public static final int sqrt(int value) {
		// Each branch below shifts value right by an even count so that the table index lands in
		// 64..255, then rescales the entry by half that count: left shifts from 65536 up, right
		// shifts below it.
		if (value >= 65536) {

			int next;

			if (value >= 16777216) {
				int lowerBound;
				if (value >= 268435456) {
					if (value >= 1073741824) {
						lowerBound = sqrtTable[value >> 24] << 8;
					} else {
						lowerBound = sqrtTable[value >> 22] << 7;
					}
				} else if (value >= 67108864) {
					lowerBound = sqrtTable[value >> 20] << 6;
				} else {
					lowerBound = sqrtTable[value >> 18] << 5;
				}

				// Since >> binds after +, this is (lowerBound + 1 + value / lowerBound) >> 1, one
				// Newton step; this range takes two such steps and the range below takes one.
				next = lowerBound + 1 + value / lowerBound >> 1;
				int next2 = next + 1 + value / next >> 1;
				int next2sq = next2 * next2;

				return next2sq > value ? --next2 : next2;
			} else {
				int lowerBound;
				if (value >= 1048576) {
					if (value >= 4194304) {
						lowerBound = sqrtTable[value >> 16] << 4;
					} else {
						lowerBound = sqrtTable[value >> 14] << 3;
					}
				} else if (value >= 262144) {
					lowerBound = sqrtTable[value >> 12] << 2;
				} else {
					lowerBound = sqrtTable[value >> 10] << 1;
				}

				next = lowerBound + 1 + value / lowerBound >> 1;
				int nextsq = next * next;

				return nextsq > value ? --next : next;
			}
		}

		int intVal;
		if (value >= 256) {
			if (value >= 4096) {
				if (value >= 16384) {
					intVal = sqrtTable[value >> 8] + 1;
				} else {
					intVal = (sqrtTable[value >> 6] >> 1) + 1;
				}
			} else if (value >= 1024) {
				intVal = (sqrtTable[value >> 4] >> 2) + 1;
			} else {
				intVal = (sqrtTable[value >> 2] >> 3) + 1;
			}

			// The estimate can overshoot by one, so it is lowered by one when its square exceeds
			// value.
			int valsq = intVal * intVal;

			return valsq > value ? --intVal : intVal;
		} if (value >= 0) {
			// Values 0..255 index the table directly with no correction, and negative values
			// return -1.
			intVal = sqrtTable[value] >> 4;
		} else {
			intVal = -1;

		}

		return intVal;
	}
}
