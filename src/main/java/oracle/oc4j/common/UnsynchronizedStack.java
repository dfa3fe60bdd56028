package oracle.oc4j.common;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * A last-in first-out stack without locking, for state kept by one thread. peek on an empty
 * stack gives null; pop on an empty stack throws EmptyStackException.
 */
public class UnsynchronizedStack
{
   /**
    * The top of the stack is the end of the list, so push and pop stay cheap.
    */
   private ArrayList _elements = new ArrayList();

   public void push(Object o)
   {
      _elements.add(o);
   }

   public Object pop()
   {
      if (_elements.isEmpty())
         throw new EmptyStackException();
      return _elements.remove(_elements.size() - 1);
   }

   public Object peek()
   {
      // Because empty gives null, a pushed null cannot be told apart from an empty stack.
      return _elements.isEmpty() ? null : _elements.get(_elements.size() - 1);
   }

   public int size()
   {
      return _elements.size();
   }
}
