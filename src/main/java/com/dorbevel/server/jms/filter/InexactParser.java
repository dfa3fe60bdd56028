/*
 * Recognizes a floating-point literal at a given position in a query string and returns it as a
 * Float or a Double. parse tries four state machines in turn: digits with a point, a leading
 * point, digits with an exponent, and digits with a type suffix. The first non-null result wins.
 * All four share the index field, which each resets to start and then advances, so after a
 * successful parse getIndex gives the position just past the literal, including any consumed f, F,
 * d or D. A Float comes back only when an f or F suffix is consumed; every other match yields a
 * Double.
 */
package com.dorbevel.server.jms.filter;

class InexactParser
{

    /**
     * Scan position shared by every attempt. It is meaningful to callers only after parse returns
     * non-null, because a failed attempt leaves it wherever it stopped.
     */
    private int index;

    int getIndex()
    {
        return index;
    }

    /**
     * Attempt to parse a float or a double.
     * <BR>
     * float := Digit+'.'Digit* Expon? [Ff]?
     * <BR>| '.' Digit+ Expon? [Ff]?
     * <BR>| Digit+ Expon [Ff]?
     * <BR>double := Digit+'.'Digit* Expon? [Dd]?
     * <BR>| '.'Digit+ Expon? [Dd]?
     * <BR>| Digit+ Expon? [Dd]
     * <BR>
     * <BR>Rules:
     * <BR> if there is no f/F or d/D at the end of the expon,
     * <BR> then use rules for double.
     *
     * @param buffer  String to parse.
     * @param start   Starting location within string.
     * @param length  Number of characters in String.
     * @return The parsed number, or null if no number is found.  Returned
     * type is a Float or a Double.
     */
    Object parse( String buffer, int start, int length )
            throws QuerySyntaxException
    {
        // The code compares length against index, which starts at start, so length acts as an
        // exclusive end position in buffer and not as a count from start.
        Object fRet = inexact1( buffer, start, length );

        if( fRet != null )
        {
            return fRet;
        }

        // Each attempt reassigns index to start, so an earlier failure does not shift where this
        // one begins.
        fRet = inexact2( buffer, start, length );

        if( fRet != null )
        {
            return fRet;
        }

        fRet = inexact3( buffer, start, length );

        if( fRet != null )
        {
            return fRet;
        }

        // When this attempt also fails, parse returns null and index holds no useful position.
        fRet = inexact4( buffer, start, length );

        return fRet;
    }

    // Digit+ '.' Digit* Expon? [FfDd]?
    private Object inexact1( String buffer, int start, int length )
            throws QuerySyntaxException
    {
        // An empty range, with start at or past length, matches nothing.
        if( start >= length )
        {
            return null;
        }

        // The scan allows one optional leading sign, then at least one digit, then a required
        // point, optional digits, an optional exponent and an optional suffix.
        final int STARTDIGITS = 0;
        final int SIGN = 1;
        final int LEFTDIGITS = 2;
        final int DECIMALPOINT = 3;
        final int RIGHTDIGITS = 4;
        final int EXPONENT = 5;
        final int EXPONENTSIGN = 6;
        final int EXPONENTDIGITS = 7;

        int state;

        char curChar;

        index = start;
        state = STARTDIGITS;

        // Each pass looks at one character and either moves to a new state, returns a result or
        // returns null. index advances only when the switch breaks out to the increment at the
        // bottom of the loop.
        while( index < length )
        {
            curChar = buffer.charAt( index );

            switch( state )
            {
                case STARTDIGITS:
                    // A character that is neither a sign nor a digit means this form does not
                    // start here, and a later form may still match.
                    if( (curChar == '-') || (curChar == '+') )
                    {
                        state = SIGN;
                    }
                    else if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = LEFTDIGITS;
                    }
                    else
                    {
                        return null;//Not necessarily a syntax error.
                    }

                    break;

                case SIGN:
                    // A sign must be followed directly by a digit, so "+.5" fails here and is left
                    // to inexact2.
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = LEFTDIGITS;
                    }
                    else
                    {
                        //+ or - start had better be followed by a digit!
                        return null;
                    }

                    break;

                // Only more digits or the point may follow the leading digits. Anything else means
                // an integer or another form, so the result is null.
                case LEFTDIGITS:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = LEFTDIGITS;
                    }
                    else if( curChar == '.' )
                    {
                        state = DECIMALPOINT;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // DECIMALPOINT and RIGHTDIGITS share handling because digits after the point are
                // optional, so "3." is already a complete literal.
                case DECIMALPOINT:
                case RIGHTDIGITS:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = RIGHTDIGITS;
                    }
                    else if( (curChar == 'e') || (curChar == 'E') )
                    {
                        // An 'e' commits to an exponent. If no digit follows, the whole attempt
                        // returns null instead of falling back to the text before 'e', so "1.5ex"
                        // matches nothing here.
                        state = EXPONENT;
                    }
                    else if( (curChar == 'f') || (curChar == 'F') )
                    {//Type float
                        // The suffix is consumed by moving index past it, but the substring ends
                        // before it. For "2.5f" at 0, index becomes 4 and "2.5" is parsed as a
                        // Float.
                        index += 1;
                        return extractFloat( start, index - 1, buffer );
                    }
                    else if( (curChar == 'd') || (curChar == 'D') )
                    {
                        index += 1;
                        return extractDouble( start, index - 1, buffer );
                    }
                    else
                    {
                        // Any other character ends the literal without being consumed. For "2.5)"
                        // at 0, the Double 2.5 is returned with index 3, still on ')'.
                        return extractDouble( start, index, buffer );
                    }

                    break;

                // The exponent may carry one sign, and EXPONENTSIGN then insists on a digit.
                case EXPONENT:
                    if( (curChar == '+') || (curChar == '-') )
                    {
                        state = EXPONENTSIGN;
                    }
                    else if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = EXPONENTDIGITS;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                case EXPONENTSIGN:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = EXPONENTDIGITS;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // Trace for "12.5e3f" at 0: LEFTDIGITS, DECIMALPOINT, RIGHTDIGITS, EXPONENT,
                // EXPONENTDIGITS, then 'f' returns the Float 12500.0 parsed from "12.5e3" and sets
                // index to 7.
                case EXPONENTDIGITS:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = EXPONENTDIGITS;
                    }
                    else if( (curChar == 'f') || (curChar == 'F') )
                    {//Type float
                        index += 1;
                        return extractFloat( start, index - 1, buffer );
                    }
                    else if( (curChar == 'd') || (curChar == 'D') )
                    {
                        index += 1;
                        return extractDouble( start, index - 1, buffer );
                    }
                    else
                    {//It ends with the digits.
                        return extractDouble( start, index, buffer );
                    }

                    break;

                default:
                    return null;
            }

            index += 1;
        }

        // Input ran out. Only states where a complete literal has been seen succeed, so ending in
        // EXPONENT or EXPONENTSIGN, as with "1.5e", gives null.
        switch( state )
        {
            case DECIMALPOINT:
            case RIGHTDIGITS:
            case EXPONENTDIGITS:
                return extractDouble( start, index, buffer );

            default:
                return null;
        }
    }

    // '.' Digit+ Expon? [FfDd]?
    private Object inexact2(String buffer, int start, int length)
            throws QuerySyntaxException
    {
        // An empty range matches nothing.
        if( start >= length )
        {
            return null;
        }

        // An optional sign must be followed immediately by the point. After 'e', EXPONENTSIGN
        // accepts a digit or one sign, and a sign leads to EXPONENTDIGITS, which demands a digit.
        final int STARTDIGITS = 0;
        final int POSEXPONENTSIGN = 1;
        final int DOTPT = 2;
        final int APPENDDIGITSDF = 3;
        final int EXPONENTSIGN = 4;
        final int EXPONENTDIGITS = 5;
        final int APPENDEXPONENTDIGITS = 6;

        int state;

        char curChar;

        index = start;
        state = STARTDIGITS;

        while( index < length )
        {
            curChar = buffer.charAt( index );

            switch( state )
            {
                // Text that starts with a digit is rejected here, so this form never overlaps
                // inexact1.
                case STARTDIGITS:
                    if( (curChar == '+') || (curChar == '-') )
                    {
                        state = POSEXPONENTSIGN;
                    }
                    else if( curChar == '.' )
                    {
                        state = DOTPT;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                case POSEXPONENTSIGN:
                    if( curChar == '.' )
                    {
                        state = DOTPT;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // At least one digit must follow the point, so "." or "+." alone yields null.
                case DOTPT:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = APPENDDIGITSDF;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // A leading-point literal ends here: a suffix is consumed and excluded from the
                // parsed text, and any other character is left unconsumed.
                case APPENDDIGITSDF:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = APPENDDIGITSDF;
                    }
                    else if( (curChar == 'e') || (curChar == 'E') )
                    {
                        state = EXPONENTSIGN;
                    }
                    else if( (curChar == 'f') || (curChar == 'F') )
                    {
                        index += 1;
                        return extractFloat( start, index - 1, buffer );
                    }
                    else if( (curChar == 'd') || (curChar == 'D') )
                    {
                        index += 1;
                        return extractDouble( start, index - 1, buffer );
                    }
                    else
                    {
                        return extractDouble( start, index, buffer );
                    }

                    break;

                case APPENDEXPONENTDIGITS:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = APPENDEXPONENTDIGITS;
                    }
                    else if( (curChar == 'f') || (curChar == 'F') )
                    {
                        index += 1;
                        return extractFloat( start, index - 1, buffer );
                    }
                    else if( (curChar == 'd') || (curChar == 'D') )
                    {
                        index += 1;
                        return extractDouble( start, index - 1, buffer );
                    }
                    else
                    {
                        return extractDouble( start, index, buffer );
                    }

                    break;

                // Trace for "-.5e-2" at 0: POSEXPONENTSIGN, DOTPT, APPENDDIGITSDF, EXPONENTSIGN,
                // EXPONENTDIGITS, APPENDEXPONENTDIGITS. At end of input it returns the Double
                // -0.005 with index 6.
                case EXPONENTSIGN:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = APPENDEXPONENTDIGITS;
                    }
                    else if( (curChar == '+') || (curChar == '-') )
                    {
                        state = EXPONENTDIGITS;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // A signed exponent with no digit, as in ".5e+x", returns null instead of the part
                // before 'e'.
                case EXPONENTDIGITS:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = APPENDEXPONENTDIGITS;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                default:
                    return null;
            }

            index += 1;
        }

        // Only ending after mantissa digits or exponent digits succeeds. ".5e" or ".5e-" at the
        // end of input yields null.
        switch( state )
        {
            case APPENDDIGITSDF:
            case APPENDEXPONENTDIGITS:
                return extractDouble( start, index, buffer );

            default:
                return null;
        }
    }

    // Digit+ Expon [FfDd]?
    private Object inexact3(String buffer, int start, int length)
            throws QuerySyntaxException
    {
        // An empty range matches nothing.
        if( start >= length )
        {
            return null;
        }

        // This form requires an exponent: an optional sign, digits, then 'e' or 'E' directly after
        // them with no point.
        final int STARTDIGITS = 0;
        final int EXPONENTSIGN = 2;
        final int EXPONENTDIGITS = 3;
        final int APPENDDIGITSDFE = 5;
        final int POSEXPONENTSIGN = 6;
        final int POSEXPONENTDIGITS = 7;
        int state;

        char curChar;

        index = start;
        state = STARTDIGITS;

        while( index < length )
        {
            curChar = buffer.charAt( index );

            switch( state )
            {
                case STARTDIGITS:
                    if( (curChar == '+') || (curChar == '-') )
                    {
                        state = EXPONENTSIGN;
                    }
                    else if( (Query.isAsciiDigit( curChar, 10 ) != -1) )
                    {
                        state = APPENDDIGITSDFE;
                    }
                    else
                    {
                        return null;//Not necessarily a syntax error.
                    }

                    break;

                case EXPONENTSIGN:
                    if( (Query.isAsciiDigit( curChar, 10 ) != -1) )
                    {
                        state = APPENDDIGITSDFE;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // Without a point, only 'e' or 'E' may continue the digits. A suffix as in "12f",
                // a point, or any other character returns null and leaves the text to another
                // form.
                case APPENDDIGITSDFE:
                    if( (Query.isAsciiDigit( curChar, 10 ) != -1) )
                    {
                        state = APPENDDIGITSDFE;
                    }
                    else if( ((curChar == 'e') || (curChar == 'E')) )
                    {
                        state = POSEXPONENTSIGN;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                case EXPONENTDIGITS:
                    if( (Query.isAsciiDigit( curChar, 10 ) != -1) )
                    {
                        state = POSEXPONENTDIGITS;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // After 'e', one optional sign is allowed, and it must be followed by a digit.
                case POSEXPONENTSIGN:
                    if( ((curChar == '-') || (curChar == '+')) )
                    {
                        state = EXPONENTDIGITS;
                    }
                    else if( (Query.isAsciiDigit( curChar, 10 ) != -1) )
                    {
                        state = POSEXPONENTDIGITS;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // Trace for "7E+2 " at 0: the space ends the literal unconsumed, and the Double
                // 700.0 is returned with index 4.
                case POSEXPONENTDIGITS:
                    if( (Query.isAsciiDigit( curChar, 10 ) != -1) )
                    {
                        state = POSEXPONENTDIGITS;
                    }
                    else if( (curChar == 'f') || (curChar == 'F') )
                    {
                        index += 1;
                        return extractFloat( start, index - 1, buffer );
                    }
                    else if( (curChar == 'd') || (curChar == 'D') )
                    {
                        index += 1;
                        return extractDouble( start, index - 1, buffer );
                    }
                    else
                    {
                        return extractDouble( start, index, buffer );
                    }

                    break;

                default:
                    return null;
            }

            index += 1;
        }

        // Only a complete exponent at end of input succeeds, so "7E" or "7E+" yields null.
        switch( state )
        {
            case POSEXPONENTDIGITS:
                return extractDouble( start, index, buffer );

            default:
                return null;
        }
    }

    // Digit+ [FfDd] or Digit+ Expon [FfDd]? terminated by another character
    private Object inexact4( String buffer, int start, int length )
            throws QuerySyntaxException
    {
        // An empty range matches nothing.
        if( start >= length )
        {
            return null;
        }

        // The machine is the same as inexact3, except that plain digits may also end directly in a
        // type suffix.
        final int STARTDIGITS = 0;
        final int EXPONENTSIGN = 2;
        final int EXPONENTDIGITS = 3;
        final int APPENDDIGITSDFE = 5;
        final int POSEXPONENTSIGN = 6;
        final int POSEXPONENTDIGITS = 7;

        int state;

        char curChar;

        index = start;
        state = STARTDIGITS;

        while( index < length )
        {
            curChar = buffer.charAt( index );

            switch( state )
            {
                case STARTDIGITS:
                    if( (curChar == '+') || (curChar == '-') )
                    {
                        state = EXPONENTSIGN;
                    }
                    else if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = APPENDDIGITSDFE;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                case EXPONENTSIGN:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = APPENDDIGITSDFE;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // Plain digits must be followed by 'e', 'E' or a suffix to count as inexact.
                case APPENDDIGITSDFE:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = APPENDDIGITSDFE;
                    }
                    else if( (curChar == 'e') || (curChar == 'E') )
                    {
                        state = POSEXPONENTSIGN;
                    }
                    else if( (curChar == 'f') || (curChar == 'F') )
                    {
                        // For "12f" at 0 this gives the Float 12.0 with index 3, and "12d" gives
                        // the Double 12.0 in the same way.
                        index += 1;
                        return extractFloat( start, index - 1, buffer );
                    }
                    else if( (curChar == 'd') || (curChar == 'D') )
                    {
                        index += 1;
                        return extractDouble( start, index - 1, buffer );
                    }
                    else
                    {
                        // A digit run ended by anything else, such as "12 ", is not a
                        // floating-point literal, so the result is null.
                        return null;
                    }

                    break;

                case EXPONENTDIGITS:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = POSEXPONENTDIGITS;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                case POSEXPONENTSIGN:
                    if( (curChar == '-') || (curChar == '+') )
                    {
                        state = EXPONENTDIGITS;
                    }
                    else if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = POSEXPONENTDIGITS;
                    }
                    else
                    {
                        return null;
                    }

                    break;

                // After digits and an exponent, a suffix is consumed, and any other character ends
                // the literal without being consumed.
                case POSEXPONENTDIGITS:
                    if( Query.isAsciiDigit( curChar, 10 ) != -1 )
                    {
                        state = POSEXPONENTDIGITS;
                    }
                    else if( (curChar == 'f') || (curChar == 'F') )
                    {
                        index += 1;
                        return extractFloat( start, index - 1, buffer );
                    }
                    else if( (curChar == 'd') || (curChar == 'D') )
                    {
                        index += 1;
                        return extractDouble( start, index - 1, buffer );
                    }
                    else
                    {
                        return extractDouble( start, index, buffer );
                    }

                    break;

                default:
                    return null;
            }

            index += 1;
        }

        // Running out of input always yields null here, even in an exponent state, so a bare digit
        // run such as "12" at the end of the buffer never matches.
        return null;
    }

    /**
     * Parses buffer from start up to end, exclusive, as a Float.
     */
    private Object extractFloat( int start, int end, String buffer )
            throws QuerySyntaxException
    {
        // Bounds outside the buffer return null instead of letting substring throw.
        if( buffer == null ||
                start < 0 ||
                end < start ||
                end > buffer.length() )
        {
            return null;
        }

        String subStr = buffer.substring( start, end );

        try
        {
            // A magnitude beyond float range, such as "1e50", becomes an infinite Float and not an
            // error, following Java's float string parsing.
            return new Float( subStr );
        }
        catch( NumberFormatException nfe )
        {
            // Text that Java's parser rejects becomes a QuerySyntaxException tagged with the
            // literal's start position.
            throw new QuerySyntaxException( start,
                                            "could not parse as float ->" + subStr + "<-" );
        }
    }

    /**
     * Same contract as extractFloat, but produces a Double and uses the same bounds check and
     * error reporting.
     */
    private Object extractDouble( int start, int end, String buffer )
            throws QuerySyntaxException
    {
        if( buffer == null ||
                start < 0 ||
                end < start ||
                end > buffer.length() )
        {
            return null;
        }

        String subStr = buffer.substring( start, end );

        try
        {
            return new Double( subStr );
        }
        catch( NumberFormatException nfe )
        {
            throw new QuerySyntaxException( start,
                                            "could not parse as double ->" + subStr + "<-" );
        }
    }
}
