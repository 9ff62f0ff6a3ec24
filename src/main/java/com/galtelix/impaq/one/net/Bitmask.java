package com.galtelix.impaq.one.net;

/**
 * Holds up to MAX_BIT_RANGE() flags in a long, with bit 0 at LSB().
 */
public class Bitmask {

	public long	mask;

	public	Bitmask() 							{ mask = 0 ; }
	public	Bitmask(long value) 				{ mask = value; }

	public void SetBit(int bitnum, boolean bitval) {
		// Bit numbers outside the range are ignored without error. MAX_BIT_RANGE() is 0x08 * 4 =
		// 32, so bits 0 to 31 are kept.
		if (bitnum < 0 || bitnum >= MAX_BIT_RANGE())		return;
		
		long	cmp	= 1L << bitnum;
		if (bitval)
			mask |= cmp;
		else
			mask &= ~cmp;
	}

	
	/**
	 * 
	 * @param bitval
	 * @param begin : beginning index number of bit to be set. ( include )
	 * @param end	: ending index number of bit to be set. ( excluded )
	 */
	public void SetBits(boolean bitval, int begin, int end) {
		// negative bounds fall back to the full range
		int	b = begin > -1? begin : LSB();
		int	e = end   > -1? end   : MAX_BIT_RANGE();
		if (b < 0 || e > MAX_BIT_RANGE() || b >= e)		return;
		
		for (int i=b; i<e; ++i)
			SetBit(i, bitval);
	}

	public boolean GetBit(int bitnum) {
		return  (mask & (1L << bitnum)) == 0 ? false : true;
	}

	/**
	 * Returns the index of the first bit equal to bitval, or -1 when no scanned bit matches.
	 */
	public int		GetFirstBitnum(boolean bitval, boolean fromLSB) {
		int	ret = -1;
		if (fromLSB) {
			for (int i=LSB(); i<=MSB(); ++i)
				if (IsMatch(i, bitval)) {
					ret = i;
					break;
				}
		} 
		else {
			for (int i=MSB(); i>=LSB(); --i)
				if (IsMatch(i, bitval)) {
					ret = i;
					break;
				}
		}

		return ret;
	}

	public boolean		IsMatch(int bitnum, boolean bitval)	{	return GetBit(bitnum) == bitval ? true : false;		}
	
	public boolean		IsAllMatch(boolean bitval, int begin, int end) {
		// An end of 0 yields false, while any other range with no bits to check (begin >= end)
		// yields true.
		boolean	ret = end == 0 ? false : true;
		for (int i=begin; i<end; ++i)
			if (!IsMatch(i, bitval)) {
				ret = false;
				break;
			}

		return ret;
	}
	


	private	static int MAX_BIT_RANGE() {	return 0x08 * 4;	}
	private	static int LSB() {	return 0;	}
	private	static int MSB() {	return MAX_BIT_RANGE() - 1;	}

}
