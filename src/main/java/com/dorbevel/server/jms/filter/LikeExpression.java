/*
 * Evaluates a SQL-style LIKE test of a string expression. The constructor compiles the pattern
 * once into tokens: literal characters, '_' for any one character, and '%' for any run. eval then
 * tracks a set of active tokens across the input, one character at a time, with processState
 * advancing them. A match gives true, or false under invert, and a null string gives null.
 */
package com.dorbevel.server.jms.filter;

import java.util.Vector;

import javax.jms.Message;

class LikeExpression extends BooleanExpression
{
   private boolean m_invert;
   private char m_escapeChar;
   private boolean m_useEscape;
   private String m_pattern;
   private IStringExpression m_strExpr;
   /**
    * Compiled pattern built by filterPattern. It is never empty, because an empty pattern throws.
    */
   private MatchToken[] m_matchArr;

   /**
    * One pattern position: a literal when both flags are false, '_' when m_isAny, '%' when
    * m_isAll. m_inState marks positions that may take the next character. m_isStuck keeps a
    * position active after it handles a character, which lets the token after a '%' wait through
    * the run.
    */
   class MatchToken
   {
      char m_matchChar;
      boolean m_isAny;
      boolean m_isAll;
      boolean m_inState;
      boolean m_isStuck;
      /**
       * The char overload builds a literal. filterPattern also uses it for escaped '_' and '%', so
       * those match only themselves.
       */
      MatchToken( char matchChar )
      {
         m_matchChar = matchChar;
      }
      MatchToken( boolean isAny )
      {
         m_isAny = isAny;
         m_isAll = ! isAny;
      }
   }

   LikeExpression( IStringExpression expr, boolean invert, String pattern, char escapeChar )
   throws QuerySemanticException
   {
      super( expr.toString() + ( invert ? " not like " : " like " )
         + "\'" + pattern + "\' escape \'" + escapeChar + "\'"
      );
      m_invert = invert;
      m_pattern = pattern;
      m_useEscape = true;
      m_escapeChar = escapeChar;
      m_strExpr = expr;
      filterPattern();
   }

   LikeExpression( IStringExpression expr, boolean invert, String pattern )
   throws QuerySemanticException
   {
      super( expr.toString() + ( invert ? "  not like \'" : " like \'" )
         + pattern + "\'",
         expr
      );
      m_invert = invert;
      m_pattern = pattern;
      m_useEscape = false;
      m_strExpr = expr;
      filterPattern();
   }

   public void eval( Message m )
   throws QueryTypeException
   {
      m_val = false;
      if ( m_strExpr.isNull() )
      {
         m_null = true;
         return;
      }

      m_null = false;

      String exprVal = m_strExpr.getStringVal();

      if ( exprVal == null )
      {
         m_null = true;
         return;
      }

      for ( int i = 1; i < m_matchArr.length; i++ )
      {
         m_matchArr[i].m_inState = false;
      }
      m_matchArr[0].m_inState = true;
      int exprLen = exprVal.length();
      // The loop stops early once no token is active, since no later character can revive one.
      for ( int exprIndex = 0; (exprIndex < exprLen) && setStates(); exprIndex++ )
      {
         char exprChar = exprVal.charAt( exprIndex );
         // start at the bottom of the array
         for ( int ci = m_matchArr.length - 1; ci >= 0; ci-- )
         {
            // Going from the last token down means a token switched on by a lower one in this pass
            // has already been skipped. It therefore waits for the next character instead of
            // consuming this one.
            MatchToken curState = m_matchArr[ci];
            if ( curState.m_inState )
            {
               // A true result is a complete match, so the scan ends here with the invert applied.
               if ( processState( curState, exprChar, exprLen, ci, exprIndex ) )
               {
                  if ( m_invert )
                  {
                     m_val = false;
                  }
                  else
                  {
                     m_val = true;
                  }
                  return;
               }
            }
         }
      }

      int last = m_matchArr.length - 1;

      // With the input used up, only an active trailing '%' counts as a match. Example: 'a%'
      // against 'a' matches, 'a_' against 'a' fails, and a lone '%' matches the empty string.
      if ( (m_matchArr[last].m_inState) && (m_matchArr[last].m_isAll) )
      {
         if ( m_invert )
         {
            m_val = false;
         }
         else
         {
            m_val = true;
         }
      }
      else
      {
         if ( m_invert )
         {
            m_val = true;
         }
         else
         {
            m_val = false;
         }
      }

   }

   /**
    * Handles one active token for one input character and switches on the tokens that may take the
    * next character. It returns true only when the match is complete at this point.
    */
   private boolean processState( MatchToken curState, char exprChar, int exprLen, int stateIndex, int exprIndex )
   {
      if ( ! curState.m_isStuck )
      {
         curState.m_inState = false;
      }
      int lastState = m_matchArr.length - 1;
      int lastInput = exprLen - 1;
      // this state handles a % on input
      if ( curState.m_isAll )
      {
         // a trailing % matches the rest of the input
         if ( stateIndex == lastState )
         {
            // match found; invert is applied by the caller
            return true;
         }
         else
         {
            // The token after the '%' becomes stuck, so it stays active across the run. If it also
            // matches this character, the token after it is switched on, or the match ends when
            // that was the final token on the final character. Example: '%b' on 'xb' matches at
            // the second character.
            MatchToken nextState = m_matchArr[stateIndex+1];
            nextState.m_inState = true;
            nextState.m_isStuck = true;
            if ( (nextState.m_isAny) || (nextState.m_matchChar == exprChar) )
            {
               if ( stateIndex + 1 == lastState )
               {
                  if ( exprIndex == lastInput )
                  {
                     return true;
                  }
               }
               else
               {
                  MatchToken nextNextState = m_matchArr[stateIndex+2];
                  nextNextState.m_inState = true;
               }
            }
            return false;
         }
      }
      // this state matches any character on input
      else if ( (curState.m_isAny) || (curState.m_matchChar == exprChar ) )
      {
         // A matching last token completes the match only on the last input character. Example:
         // 'ab' against 'abc' fails.
         if ( stateIndex == lastState )
         {
            // we've matched on the last character
            if ( exprIndex == lastInput )
            {
               // match found; invert is applied by the caller
               return true;
            }
         }
         else
         {
            MatchToken nextState = m_matchArr[stateIndex+1];
            nextState.m_inState = true;
         }
      }
      return false;
   }

   public boolean equals( Object expr )
   {
      if ( expr instanceof LikeExpression )
      {
         LikeExpression lexpr = ( LikeExpression ) expr;
         // The raw pattern is compared, so 'a%%' and 'a%' aren't equal even though they compile
         // alike.
         return m_strExpr.equals( lexpr.m_strExpr )
               && m_invert == lexpr.m_invert
               && m_escapeChar == lexpr.m_escapeChar
               && m_pattern.equals( lexpr.m_pattern )
               && m_useEscape == lexpr.m_useEscape;
      }

      return false;
   }

   public Object depthFirstApply( Apply app )
   throws GeneralException
   {
      m_strExpr = ( IStringExpression ) app.apply( m_strExpr );
      return app.apply( this );
   }

   private boolean setStates()
   {
      for ( int i = 0; i < m_matchArr.length; i++ )
      {
         if ( m_matchArr[i].m_inState )
         {
            return true;
         }
      }
      return false;
   }

   private void filterPattern()
   throws QuerySemanticException
   {
      Vector tmp = new Vector();
      int patLen = m_pattern.length();
      int patIndex = 0;
      if ( patLen == 0 )
      {
         throw new QuerySemanticException( "the match pattern must have at least one character" );
      }
      while ( patIndex < patLen )
      {
         char patChar = m_pattern.charAt( patIndex );
         // Only '_' or '%' may follow the escape. Any other character, including a second escape
         // character, throws.
         if ( m_useEscape && (patChar == m_escapeChar) )
         {
            // the escape cannot be the last character
            if ( patIndex + 1 >= patLen )
            {
               throw new QuerySemanticException( "an escape character cannot end the match pattern" );
            }
            patIndex++;
            patChar = m_pattern.charAt( patIndex );
            if ( (patChar == '_') || (patChar == '%') )
            {
               tmp.addElement( new MatchToken( patChar ) );
            }
            else
            {
               throw new QuerySemanticException(
                  "'_' or '%' must follow escape character in pattern for like expression" );
            }
         }
         else if ( patChar == '_' )
         {
            tmp.addElement( new MatchToken( true ) );
         }
         else if ( patChar == '%' )
         {
            // Consecutive '%' collapse into one token, so 'a%%b' compiles to three tokens, not
            // four.
            int sz = tmp.size();
            boolean doit = true;
            if ( sz > 0 )
            {
               MatchToken last = (MatchToken)tmp.elementAt(sz - 1);
               if ( last.m_isAll )
               {
                  doit = false;
               }
            }
            if ( doit )
            {
               tmp.addElement( new MatchToken( false ) );
            }
         }
         else
         {
            tmp.addElement( new MatchToken( patChar ) );
         }
         patIndex++;
      }
      int sz = tmp.size();
      m_matchArr = new MatchToken[sz];
      for ( int i = 0; i < sz; i++ )
      {
         m_matchArr[i] = (MatchToken) tmp.elementAt( i );
      }
   }
}
