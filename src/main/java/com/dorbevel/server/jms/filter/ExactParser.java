package com.dorbevel.server.jms.filter;

/**
 * Reads an integer literal from a start position. getIndex then tells how far it got.
 */
class ExactParser {
  private int index;

  int getIndex() {
    return index;
  }
  
  // parse an integer literal
  Object parse (String buffer,int start, int length) throws QuerySyntaxException {
    if (start >= length) return null;
    // decimal!!!
    int base = 10;
    
    char ch;
    int cc;
    // Negative values build downward so the minimum value can be reached without negating.
    long value = 0;
    boolean neg = false;
    int state = 0;
    long prev; //temp used for overflow checks

    // index lets the caller find out
    // how many characters we matched
    index = start;

    // sign opens the numeric literal
    // optionally followed by
    // integer constants: hex, octal, decimal
    // termination with either EOT or postfix "L"  
    while (index < length) {
      ch = buffer.charAt(index);
      switch (state) {
      case 0: // first char: sign, leading zero or decimal digit
	if (ch == '-') {
	  neg = true;
	  state = 1;
	} else if (ch == '+') {
	  state = 1;
	} else if (Query.isAsciiDigit(ch, 10) == 0) {
	  // A leading zero switches to octal. State 3 may then turn it into hex on an x.
	  base = 8;
	  state = 3;
	} else {
	  cc = Query.isAsciiDigit(ch, 10);
	  if (cc == -1) return null; // not a digit
	  value = value * base + cc;
	  state = 2;
	}
	break;
      case 1: // after a sign or hex prefix the next char must be a digit
	cc = Query.isAsciiDigit(ch, base);
	if (cc == -1) return null; // not a digit
	if (neg) {
	  prev = value;
	  value = value * base - cc;
	  // A negative step that increases the value means it wrapped past the long range.
	  if (value > prev) {throw new QuerySyntaxException(start,"overflow");}
	} else {
	  prev = value;
	  value = value * base + cc;
	  if (value < prev) {throw new QuerySyntaxException(start,"overflow");}	  
	}
	state = 2;
	break;
      // On a non-digit the index is not advanced, except past an L suffix, so the caller resumes
      // at that character.
      case 2: // we read atleast one digit, next char might be one of : digit / long-postfix /else: return integer
	cc = Query.isAsciiDigit(ch, base);
	if (cc != -1) {
	  if (neg) {
	    prev = value;
	    value = value * base - cc;
	    if (value > prev) {throw new QuerySyntaxException(start,"overflow");}
	  } else {
	    prev = value;
	    value = value * base + cc;
	    if (value < prev) {throw new QuerySyntaxException(start,"overflow");}
	  }
	  break;
	}
	// since character is not digit, check for long-postfix
	// in that case return long
	// otherwise: return int
	if (ch == 'l' || ch == 'L') {
	  index++;
	  return new Long(value);
	} else {
	  // Without the L suffix a literal is an int when it fits, a long otherwise, as at text end.
	  if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
	    return new Long(value);
	  }
	  return new Integer((int) value);
	}
      case 3: // a number starting with a 0
	// that could be hex
	if (ch == 'x' || ch == 'X') {
		base = 16;
		state = 1;
	} else {
	  cc = Query.isAsciiDigit(ch, base);
	  if (cc == -1) {
	    // we have reached a non-digit
	    if (ch == 'l' || ch == 'L') {

	      index++;
	      return new Long(value);
	    } else {
	      if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
		return new Long(value);
	      }
	      return new Integer((int) value);
	    }
	  }

	  if (neg) {
	    prev = value;
	    value = value * base - cc;
	    if (value > prev) {throw new QuerySyntaxException(start,"overflow");}
	  } else {
	    prev = value;
	    value = value * base + cc;
	    if (value < prev) {
	      throw new QuerySyntaxException(start,"overflow");
	    }
	  }
	}
	break;
      default:
	return null;
      }
      index++;
    }
    // Text ended after a sign or "0x" with no digit, so this is not a literal.
    if (state != 2 && state != 3) {
      return null;
    }
    // we have reached end of text
    if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
      return new Long(value);
    } else {
      return new Integer((int) value);
    }
  }    
}
